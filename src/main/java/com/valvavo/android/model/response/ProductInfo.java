package com.valvavo.android.model.response;

public class ProductInfo {
    private String label;
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
