/*
 * Carries the state of one order item being prepared for exchange: order identifiers, offered and
 * chosen reasons, free-text fields, flags, and a list of ExchangeLineItem entries with one
 * selected. It extends ReturnOrderSingleItem and chains its parcel format, writing the parent's
 * fields first and its own after them in a fixed order that the private Parcel constructor
 * replays. Choosing reasons drives the secondary reason and custom text: a single selected reason
 * becomes the secondary reason, which in turn empties the custom reason.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.utils.AppUtils;

import java.util.ArrayList;

public class InitiateExchangeItem extends ReturnOrderSingleItem {

    private String orderNumber;

    private String orderItemId;

    private String awbNumber;

    private ArrayList<Reason> reasonList = new ArrayList<>();

    private ArrayList<Reason> selectedReasons = new ArrayList<>();

    private Reason primaryReason;

    private Reason secondaryReason;

    private String customReason; // cleared whenever a secondary reason is set

    private boolean confirmed;

    private String comments;

    private boolean eligible;

    private boolean autoSelected;

    /**
     * items and selectedItem are not written to the parcel, so they are null in an instance
     * rebuilt by CREATOR.
     */
    private ArrayList<ExchangeLineItem> items;

    private ExchangeLineItem selectedItem;

    private String notes;

    private String trackingCode;

    public InitiateExchangeItem() {
        super();
    }

    /**
     * super(in) must run first because the parent's fields sit at the front of the parcel; the
     * reads below then follow writeToParcel one for one, so a new field has to be added at the
     * same position on both sides.
     */
    private InitiateExchangeItem(Parcel in) {
        super(in);
        // The lists are recreated empty because readList adds the parcelled entries to whatever
        // list it is given.
        reasonList = new ArrayList<>();
        selectedReasons = new ArrayList<>();
        orderItemId = in.readString();
        orderNumber = in.readString();
        awbNumber = in.readString();
        customReason = in.readString();
        comments = in.readString();
        in.readList(reasonList, getClass().getClassLoader());
        in.readList(selectedReasons, getClass().getClassLoader());
        // The class loader is passed so the Parcelable reason objects can be located and rebuilt.
        primaryReason = in.readParcelable(getClass().getClassLoader());
        secondaryReason = in.readParcelable(getClass().getClassLoader());
        // Booleans travel as ints written as 1 or 0; only 1 reads back as true.
        confirmed = in.readInt() == 1;
        eligible = in.readInt() == 1;
        autoSelected = in.readInt() == 1;
        notes = in.readString();
        trackingCode = in.readString();
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public ExchangeLineItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ExchangeLineItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public ArrayList<ExchangeLineItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ExchangeLineItem> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first so that super(in) in the Parcel constructor finds its fields at
        // the front.
        super.writeToParcel(dest, flags);
        dest.writeString(orderItemId);
        dest.writeString(orderNumber);
        dest.writeString(awbNumber);
        dest.writeString(customReason);
        dest.writeString(comments);
        dest.writeList(reasonList);
        dest.writeList(selectedReasons);
        dest.writeParcelable(primaryReason, 1);
        dest.writeParcelable(secondaryReason, 1);
        dest.writeInt(confirmed ? 1 : 0);
        dest.writeInt(eligible ? 1 : 0);
        dest.writeInt(autoSelected ? 1 : 0);
        dest.writeString(notes);
        dest.writeString(trackingCode);
    }

    public boolean isAutoSelected() {
        return autoSelected;
    }

    public void setAutoSelected(boolean autoSelected) {
        this.autoSelected = autoSelected;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public String getCustomReason() {
        return customReason;
    }

    public void setCustomReason(String customReason) {
        this.customReason = customReason;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAwbNumber() {
        return awbNumber;
    }

    public void setAwbNumber(String awbNumber) {
        this.awbNumber = awbNumber;
    }

    public ArrayList<Reason> getReasonList() {
        return reasonList;
    }

    public ArrayList<Reason> getSelectedReasons() {
        return selectedReasons;
    }

    /**
     * Stores the list as given and, when it holds exactly one reason, also makes that reason the
     * secondary one through setSecondaryReason, which drops any custom reason. With two or more
     * reasons the secondary reason and custom text stay as they were; a list AppUtils.isEmpty
     * judges empty returns right after being stored.
     */
    public void setSelectedReasons(ArrayList<Reason> selectedReasons) {
        this.selectedReasons = selectedReasons;
        if (AppUtils.isEmpty(selectedReasons)) {
            return;
        }
        if (selectedReasons.size() == 1) {
            setSecondaryReason(selectedReasons.get(0));
        }
    }

    public Reason getPrimaryReason() {
        return primaryReason;
    }

    public void setPrimaryReason(Reason primaryReason) {
        this.primaryReason = primaryReason;
    }

    public Reason getSecondaryReason() {
        return secondaryReason;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * customReason is cleared even when the new secondary reason is null, so custom text must be
     * set after this call to survive.
     */
    public void setSecondaryReason(Reason secondaryReason) {
        this.secondaryReason = secondaryReason;
        this.customReason = null;
    }

    /**
     * CREATOR is the only way outside the class to reach the private Parcel constructor.
     */
    public static final Parcelable.Creator<InitiateExchangeItem> CREATOR = new Parcelable.Creator() {

        @Override
        public InitiateExchangeItem createFromParcel(Parcel src) {
            return new InitiateExchangeItem(src);
        }

        @Override
        public InitiateExchangeItem[] newArray(int size) {
            return new InitiateExchangeItem[size];
        }
    };
}
