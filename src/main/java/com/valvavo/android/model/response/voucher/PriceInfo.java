/*
 * Holds the price figures of one bag line: mrp and sale price as floats, with name, sku, free-item
 * text and a value string. The floats read 0.0 until set, and value has a getter but no setter
 * here.
 */
package com.valvavo.android.model.response.voucher;

public class PriceInfo {
    private String value;
    private float mrp;
    private float salePrice;
    private String freeItem;
    private String sku;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setFreeItem(String freeItem) {
        this.freeItem = freeItem;
    }

    public float getSalePrice() {
        return salePrice;
    }

    public float getMrp() {
        return mrp;
    }

    public void setMrp(float mrp) {
        this.mrp = mrp;
    }

    public void setSalePrice(float salePrice) {
        this.salePrice = salePrice;
    }

    public String getFreeItem() {
        return freeItem;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
