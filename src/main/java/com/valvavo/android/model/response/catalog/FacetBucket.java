package com.valvavo.android.model.response.catalog;

public class FacetBucket {
    private String value;
    private String key;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
