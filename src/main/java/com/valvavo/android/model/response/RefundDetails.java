/*
 * Carries two strings through a Parcel, linkedAccount first and then mobileNumber. The Parcel
 * constructor and writeToParcel both keep that order. The class has getters but no setters, so
 * values arrive only through a Parcel or direct field filling.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/** A refund mode's details: the wallet account linked for it and that account's mobile number. */
public class RefundDetails implements Parcelable {
    private String linkedAccount;
    private String mobileNumber;

    public RefundDetails() {
    }

    /**
     * Reading mobileNumber before linkedAccount here would swap the two silently, because Parcel
     * strings carry no names.
     */
    protected RefundDetails(Parcel in) {
        linkedAccount = in.readString();
        mobileNumber = in.readString();
    }

    public String getLinkedAccount() {
        return linkedAccount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(linkedAccount);
        dest.writeString(mobileNumber);
    }

    /**
     * Android looks up this static CREATOR field by name when rebuilding RefundDetails.
     */
    public static final Creator<RefundDetails> CREATOR = new Creator<RefundDetails>() {
        @Override
        public RefundDetails createFromParcel(Parcel in) {
            return new RefundDetails(in);
        }

        @Override
        public RefundDetails[] newArray(int size) {
            return new RefundDetails[size];
        }
    };
}
