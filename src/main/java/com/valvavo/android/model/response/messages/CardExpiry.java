/*
 * Adds one expiry string, starting empty and write-only here, to TextField's text.
 */
package com.valvavo.android.model.response.messages;

public class CardExpiry extends TextField {
    private String expiry = "";

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }
}
