/*
 * Describes one size of a bag line by label, sku id and inventory text; ProductDetails keeps a
 * list of these as its sizes. The inventory can be set but has no getter.
 */
package com.valvavo.android.model.response.voucher;

public class OptionItem {
    private String inventory;
    private String skuId;
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getLabel() {
        return label;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }
}
