/*
 * Carries one order item being prepared for return: order identifiers, offered and chosen reasons,
 * a custom reason, comments, and confirmation, eligibility and auto-selection flags. Its parcel
 * format puts the parent ReturnOrderSingleItem's fields first and its own after them in a fixed
 * order, read back by the private Parcel constructor. Selecting exactly one reason also makes it
 * the secondary reason, which clears the custom reason.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.utils.AppUtils;

import java.util.ArrayList;

public class InitiateReturnItem extends ReturnOrderSingleItem {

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
     * Runs the parent's no-argument constructor implicitly; both reason lists start empty from
     * their initializers.
     */
    public InitiateReturnItem() {

    }

    /**
     * Reads the parent's fields first, then its own in the order writeToParcel writes them; both
     * sides must change together.
     */
    private InitiateReturnItem(Parcel in) {
        super(in);
        reasonList = new ArrayList<>();
        selectedReasons = new ArrayList<>();
        orderItemId = in.readString();
        orderNumber = in.readString();
        awbNumber = in.readString();
        customReason = in.readString();
        comments = in.readString();
        // readList adds to the given list, which is why both lists are recreated empty just above.
        in.readList(reasonList, getClass().getClassLoader());
        in.readList(selectedReasons, getClass().getClassLoader());
        primaryReason = in.readParcelable(getClass().getClassLoader());
        secondaryReason = in.readParcelable(getClass().getClassLoader());
        // Each flag was written as 1 or 0; any value but 1 becomes false.
        confirmed = in.readInt() == 1;
        eligible = in.readInt() == 1;
        autoSelected = in.readInt() == 1;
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
     * Example: with a list of one Reason r, secondaryReason becomes r and customReason becomes
     * null; with two or more reasons neither changes; a list AppUtils.isEmpty judges empty is
     * stored and nothing else happens.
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

    /**
     * Clears customReason even when the new secondary reason is null, so custom text must be set
     * after this call to survive.
     */
    public void setSecondaryReason(Reason secondaryReason) {
        this.secondaryReason = secondaryReason;
        this.customReason = null;
    }

    public static final Parcelable.Creator<InitiateReturnItem> CREATOR = new Parcelable.Creator() {

        @Override
        public InitiateReturnItem createFromParcel(Parcel src) {
            return new InitiateReturnItem(src);
        }

        @Override
        public InitiateReturnItem[] newArray(int size) {
            return new InitiateReturnItem[size];
        }
    };
}
