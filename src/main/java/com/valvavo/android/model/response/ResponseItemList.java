package com.valvavo.android.model.response;

import java.util.ArrayList;
public class ResponseItemList {
    private ArrayList<ProductItem> items;
    public static final String CREATOR = "creator";

    public void writeToParcel(Parcel arg0, int arg1) {
    }

    public void setItems(ArrayList<ProductItem> items) {
        this.items = items;
    }
}
