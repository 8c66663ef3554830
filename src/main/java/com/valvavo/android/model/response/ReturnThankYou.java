/*
 * Holds what the return confirmation step shows: address, summary, headline, message and a list of
 * message lines, plus a return id. It is moved between components through an Android Parcel. Only
 * the address, summary, headline, message and messageList go through the parcel, in that order,
 * and the constructor reads them back in the same order. Nested address and summary objects are
 * written with writeParcelable and rebuilt by their own CREATOR.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ReturnThankYou implements Parcelable {

    private ReviewReturnAddress address;
    private ReturnSummary summary;
    private String headline;
    private String message;
    private ArrayList<String> messageList;
    /**
     * Not written to the parcel, so an instance rebuilt from one has this field null.
     */
    private String returnId;

    public void setAddress(ReviewReturnAddress address) {
        this.address = address;
    }

    public void setSummary(ReturnSummary summary) {
        this.summary = summary;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public ReturnSummary getSummary() {
        return summary;
    }

    public ReviewReturnAddress getAddress() {
        return address;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public void setMessageList(ArrayList<String> messageList) {
        this.messageList = messageList;
    }

    public ArrayList<String> getMessageList() {
        return messageList;
    }

    public ReturnThankYou() {

    }

    public ReturnThankYou(Parcel in) {

        // readParcelable uses the given class loader to find the nested class's CREATOR. A null
        // written by writeParcelable comes back as null.
        this.address = in.readParcelable(ReviewReturnAddress.class.getClassLoader());
        this.summary = in.readParcelable(ReturnSummary.class.getClassLoader());
        this.headline = in.readString();
        this.message = in.readString();
        // A fresh list is created first because readStringList fills an existing list instead of
        // returning one.
        this.messageList = new ArrayList<>();
        in.readStringList(messageList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
        dest.writeParcelable(summary, flags);
        // A null headline or message is written as "", so it is read back as an empty string.
        dest.writeString(headline != null ? headline : "");
        dest.writeString(message != null ? message : "");
        dest.writeStringList(messageList);
    }

    public static final Creator CREATOR = new Creator() {
        public ReturnThankYou createFromParcel(Parcel in) {
            return new ReturnThankYou(in);
        }

        public ReturnThankYou[] newArray(int size) {
            return new ReturnThankYou[size];
        }
    };

    public String getReturnId() {
        return returnId;
    }
}
