/*
 * Describes one size choice by sku, label and stock, with a selection flag. Stock is text rather
 * than a number, and only stock and selected can be changed through setters.
 */
package com.valvavo.android.model.response.product;

public class SizeOption {
    private String sku;
    private String label;
    private boolean selected;
    private String stock;

    public String getStock() {
        return stock;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSku() {
        return sku;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
