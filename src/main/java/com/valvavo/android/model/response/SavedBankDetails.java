/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance round-trips through a Parcel as an empty object.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedBankDetails implements Parcelable {

    public SavedBankDetails() {
    }

    protected SavedBankDetails(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Builds each instance through the Parcel constructor, which consumes no bytes.
     */
    public static final Creator<SavedBankDetails> CREATOR = new Creator<SavedBankDetails>() {
        @Override
        public SavedBankDetails createFromParcel(Parcel in) {
            return new SavedBankDetails(in);
        }

        @Override
        public SavedBankDetails[] newArray(int size) {
            return new SavedBankDetails[size];
        }
    };
}
