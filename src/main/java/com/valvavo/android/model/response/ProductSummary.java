package com.valvavo.android.model.response;

public class ProductSummary {
    private String description;
    private String title;
    public static final String CREATOR = "creator";

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
