/*
 * Holds the data for a return's review step: its items, address, summary, refund modes and return
 * id. It carries that data across Android Parcel boundaries. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them: item count and items, address, summary,
 * return id, then refund-mode count and refund modes. A null or empty list is written as a count
 * of zero with no list body, and it is read back as null rather than an empty list.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReturnReviewDetails implements Parcelable {

    /**
     * Stays null unless setItems is called or a parcel carries a count above zero.
     */
    private ArrayList<ReturnItemsDetails> items;
    private ReviewReturnAddress address;
    private ReturnSummary summary;
    /**
     * Assigned only by the Parcel constructor in this class.
     */
    private ArrayList<RefundMode> refundModes;
    private String returnId;

    public ReturnReviewDetails() {

    }

    public ReturnReviewDetails(Parcel in) {

        // The count decides whether a list body follows, mirroring writeToParcel, so the
        // typed-list read happens only when items were actually written.
        int size = in.readInt();
        if (size > 0) {
            this.items = new ArrayList<>();
            in.readTypedList(items, ReturnItemsDetails.CREATOR);
        }

        this.address = in.readParcelable(ReviewReturnAddress.class.getClassLoader());
        this.summary = in.readParcelable(ReturnSummary.class.getClassLoader());
        this.returnId = in.readString();

        // Read after returnId because writeToParcel puts the refund modes last; moving either side
        // alone shifts every later read.
        int size1 = in.readInt();

        if (size1 > 0) {
            this.refundModes = new ArrayList<>();
            in.readTypedList(refundModes, RefundMode.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: items null gives size 0, so only the int 0 is written and the reader leaves
        // items null.
        int size = items != null ? items.size() : 0;
        dest.writeInt(size);
        if (size > 0) {
            dest.writeTypedList(items);
        }
        dest.writeParcelable(address, flags);
        dest.writeParcelable(summary, flags);
        dest.writeString(returnId);
        int size1 = refundModes != null ? refundModes.size() : 0;
        dest.writeInt(size1);

        if (size1 > 0) {
            dest.writeTypedList(refundModes);
        }
    }

    public void setAddress(ReviewReturnAddress address) {
        this.address = address;
    }

    public void setItems(ArrayList<ReturnItemsDetails> items) {
        this.items = items;
    }

    public void setSummary(ReturnSummary summary) {
        this.summary = summary;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public ArrayList<ReturnItemsDetails> getItems() {
        return items;
    }

    public ReturnSummary getSummary() {
        return summary;
    }

    public ReviewReturnAddress getAddress() {
        return address;
    }

    public static final Creator CREATOR = new Creator() {
        public ReturnReviewDetails createFromParcel(Parcel in) {
            return new ReturnReviewDetails(in);
        }

        public ReturnReviewDetails[] newArray(int size) {
            return new ReturnReviewDetails[size];
        }
    };
}
