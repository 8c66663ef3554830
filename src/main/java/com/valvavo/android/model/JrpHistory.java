/*
 * Represents one history entry with date, type, amount, status, description, points, reference and
 * note, and moves it through a Parcel. The Parcel constructor and writeToParcel share one fixed
 * order, with points as an int between the description and reference strings.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JrpHistory implements Parcelable {

    /**
     * Date and amount are stored as raw strings; nothing here parses them.
     */
    private String date;
    private String type;
    private String amount;
    private String status;
    private String description;
    private int points;
    private String reference;
    private String note;

    /**
     * Per-instance constants: successCode and initialCode both hold 1, failureCode and emptyCode
     * both hold 0, so comparing a value cannot tell the members of each pair apart. They are not
     * parceled.
     */
    public final int successCode = 1;
    public final int failureCode = 0;
    public final int initialCode = 1;
    public final int emptyCode = 0;

    public JrpHistory() {

    }

    /**
     * Reads seven strings and one int in writeToParcel's order, with points coming sixth.
     */
    public JrpHistory(Parcel in) {
        date = in.readString();
        type = in.readString();
        amount = in.readString();
        status = in.readString();
        description = in.readString();
        points = in.readInt();
        reference = in.readString();
        note = in.readString();
    }

    public static final Creator<JrpHistory> CREATOR = new Creator<JrpHistory>() {
        @Override
        public JrpHistory createFromParcel(Parcel in) {
            return new JrpHistory(in);
        }

        @Override
        public JrpHistory[] newArray(int size) {
            return new JrpHistory[size];
        }
    };

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(type);
        dest.writeString(amount);
        dest.writeString(status);
        dest.writeString(description);
        dest.writeInt(points);
        dest.writeString(reference);
        dest.writeString(note);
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
