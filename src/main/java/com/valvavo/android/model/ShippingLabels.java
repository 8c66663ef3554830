/*
 * Read-only holder for a shipping code, its label and a short label.
 */
package com.valvavo.android.model;

public class ShippingLabels {
    private String shortLabel;
    private String code;
    private String label;

    public String getShortLabel() {
        return shortLabel;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }
}
