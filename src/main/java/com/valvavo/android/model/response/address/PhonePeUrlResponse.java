package com.valvavo.android.model.response.address;

public class PhonePeUrlResponse {
    private String redirectUrl;

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
