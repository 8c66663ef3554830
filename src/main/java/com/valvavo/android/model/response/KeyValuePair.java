package com.valvavo.android.model.response;

public class KeyValuePair {
    private String key;
    private String value;
    public static final String CREATOR = "creator";

    public void writeToParcel(Parcel arg0, int arg1) {
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
