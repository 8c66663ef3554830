/*
 * Describes one refund option: type, label, status, amount, note and description, plus optional
 * nested RefundDetails. It is passed between components as a Parcelable. Because details may be
 * absent, writeToParcel emits a marker string in its place: "details" followed by the nested
 * payload, or "no_details" alone. The Parcel constructor reads the marker at the same position and
 * reads the nested object only when the marker says so. Both sides must therefore keep identical
 * field order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class RefundMode implements Parcelable {

    /**
     * Strings start as empty rather than null, but the setters accept null and writeToParcel
     * writes whatever is held.
     */
    private String type = "";
    private String label = "";
    private RefundDetails details;
    private String status = "";
    private String amount = "";
    private String note = "";
    private String description = "";

    public RefundMode() {}

    public void setDescription(String description) {
        this.description = description;
    }

    public RefundDetails getDetails() {
        return details;
    }

    public void setDetails(RefundDetails details) {
        this.details = details;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RefundMode(Parcel p) {
        this.type = p.readString();
        this.label = p.readString();
        this.status = p.readString();
        this.amount = p.readString();
        this.note = p.readString();
        // Compared case-insensitively. Any marker other than "details" leaves details null, and
        // reading moves straight on to description.
        if (p.readString().equalsIgnoreCase("details")) {
            // Reads the nested fields from the current Parcel position, where
            // details.writeToParcel put them.
            this.details = RefundDetails.CREATOR.createFromParcel(p);
        }
        this.description = p.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(label);
        dest.writeString(status);
        dest.writeString(amount);
        dest.writeString(note);
        if (details != null) {
            dest.writeString("details");
            details.writeToParcel(dest, flags);
        }else{
            dest.writeString("no_details");
        }
        dest.writeString(description);
    }

    public String getDescription() {
        return description;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public RefundMode createFromParcel(Parcel p) {
            return new RefundMode(p);
        }

        @Override
        public RefundMode[] newArray(int i) {
            return new RefundMode[i];
        }
    };
}
