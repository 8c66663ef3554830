/*
 * Holds the summary of a return (amount, date, reason, status, label) as plain strings and carries
 * it through an Android Parcel. All five values are strings, and writeToParcel turns null into an
 * empty string, so a summary rebuilt from a parcel never has null fields.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnSummary implements Parcelable {

    private String amount;
    private String date;
    private String reason;
    private String status;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReason() {
        return reason;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public ReturnSummary() {

    }

    public ReturnSummary(Parcel in) {
        // Read order is amount, date, status, reason, label, with status before reason unlike the
        // field declarations. It must stay identical to writeToParcel.
        this.amount = in.readString();
        this.date = in.readString();
        this.status = in.readString();
        this.reason = in.readString();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Example: amount null is written as "", so after a round trip getAmount returns ""
        // instead of null.
        dest.writeString(amount != null ? amount : "");
        dest.writeString(date != null ? date : "");
        dest.writeString(status != null ? status : "");
        dest.writeString(reason != null ? reason : "");
        dest.writeString(label != null ? label : "");
    }

    public static final Creator CREATOR = new Creator() {
        public ReturnSummary createFromParcel(Parcel in) {
            return new ReturnSummary(in);
        }

        public ReturnSummary[] newArray(int size) {
            return new ReturnSummary[size];
        }
    };
}
