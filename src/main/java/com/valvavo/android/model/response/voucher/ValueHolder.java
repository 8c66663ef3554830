/*
 * Mutable holder for one string value, null until setValue is called.
 */
package com.valvavo.android.model.response.voucher;

public class ValueHolder {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
