package com.valvavo.android.model.response.voucher;

public class PriceInfo {
    private String mrp;
    private String salePrice;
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

    public String getSalePrice() {
        return salePrice;
    }

    public String getMrp() {
        return mrp;
    }
}
