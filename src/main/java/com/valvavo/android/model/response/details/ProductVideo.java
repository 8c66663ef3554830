package com.valvavo.android.model.response.details;

public class ProductVideo {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
