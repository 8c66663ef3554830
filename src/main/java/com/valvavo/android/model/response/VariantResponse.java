package com.valvavo.android.model.response;

import java.util.HashMap;

/**
 * meta holds untyped values. Callers must cast each entry themselves, and getMeta may return null.
 */
public class VariantResponse {
    private HashMap<String, Object> meta;
    private String title;
    private String url;
    /**
     * Keyed map of ContactInfo entries. It stays null until set.
     */
    private HashMap<String, ContactInfo> variantMap;
    private String message;
    private String status;
    /**
     * The best-price line, built by applyRange from the discounted price kept in status.
     */
    private String voucherText;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public HashMap<String, Object> getMeta() {
        return meta;
    }

    public HashMap<String, ContactInfo> getVariantMap() {
        return variantMap;
    }

    public void setVariantMap(HashMap<String, ContactInfo> variantMap) {
        this.variantMap = variantMap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Builds the voucher text from the discounted price, for example "Get it for 999".
     */
    public void applyRange() {
        voucherText = "Get it for " + status;
    }

    public String getVoucherText() {
        return voucherText;
    }

    /**
     * The offer's message (title), shown after the voucher text.
     */
    public String getVoucherSuffix() {
        return title;
    }
}
