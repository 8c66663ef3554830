package com.valvavo.android.model;

public class DeliveryInfo {
    public static final String CREATOR = "creator";

    public void writeToParcel(Parcel arg0, int arg1) {
    }
}
