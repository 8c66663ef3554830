/*
 * Holds a URL and a redirect URL; only the redirect URL has a setter, and url has none in this
 * class.
 */
package com.valvavo.android.model.response.address;

public class PhonePeUrlResponse {
    private String url;
    private String redirectUrl;

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
