package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CatalogIdentifiers extends SearchRequest implements Parcelable {

    public CatalogIdentifiers() {
    }

    public CatalogIdentifiers(CatalogIdentifiers other) {
    }

    protected CatalogIdentifiers(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<CatalogIdentifiers> CREATOR = new Creator<CatalogIdentifiers>() {
        @Override
        public CatalogIdentifiers createFromParcel(Parcel in) {
            return new CatalogIdentifiers(in);
        }

        @Override
        public CatalogIdentifiers[] newArray(int size) {
            return new CatalogIdentifiers[size];
        }
    };
}
