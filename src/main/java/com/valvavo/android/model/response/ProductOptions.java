package com.valvavo.android.model.response;

public class ProductOptions {
    private String summary;
    private String code;
    private String label;
    private boolean available;
    private String name;
    public static final String CREATOR = "creator";

    public void setName(String name) {
        this.name = name;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
