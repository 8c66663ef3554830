package com.valvavo.android.model;

public class CatalogIdentifiers {
    public static final String CREATOR = "creator";

    public void writeToParcel(Parcel arg0, int arg1) {
    }
}
