package com.valvavo.android.model;

public class BankOption {
    private boolean selected;
    private String name;
    private String id;
    public static final String CREATOR = "creator";

    public void writeToParcel(Parcel arg0, int arg1) {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
