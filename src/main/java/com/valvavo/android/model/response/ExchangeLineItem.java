/*
 * Order line offered for exchange, carrying ids, sku data, quantity, discount and warehouse lists.
 * As a ChoiceProvider it is shown by supplyType, which getValue and getSupplyType also return.
 * getItemIdentifier prefers variantSku over itemIdentifier. The three warehouse lists have getters
 * but no setters here, while thumbnail, tags and available are set but never read back.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;
public class ExchangeLineItem implements com.valvavo.android.view.activity.callbacks.ChoiceProvider {

    /** A size variant is chosen by its size label, which the exchange screen keeps as the supply type. */
    @Override
    public String getChoice() {
        return supplyType;
    }

    private String thumbnail;
    private String orderLineId;
    /**
     * Kept as a String, so callers must parse it before any arithmetic.
     */
    private String quantity;
    private String itemIdentifier;
    private boolean available;
    private String sellerId;
    private ArrayList<String> tags;
    private String styleId;
    private String variantSku;
    private String sku;
    private String supplyType;
    /**
     * Also a String, stored and returned as given with no parsing.
     */
    private String discount;
    private ArrayList<String> availableInWarehouses;
    /**
     * No member here assigns the three warehouse lists, so on an instance built with setters alone
     * they stay null.
     */
    private ArrayList<String> availableWarehouses;
    private String productId;
    private ArrayList<String> warehouses;

    public ArrayList<String> getWarehouses() {
        // Returns the list itself, so changes made by a caller show up in this object.
        return warehouses;
    }

    public String getProductId() {
        return productId;
    }

    public ArrayList<String> getAvailableWarehouses() {
        return availableWarehouses;
    }

    public ArrayList<String> getAvailableInWarehouses() {
        return availableInWarehouses;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setSupplyType(String supplyType) {
        this.supplyType = supplyType;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setVariantSku(String variantSku) {
        this.variantSku = variantSku;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getSku() {
        return sku;
    }

    /** A line is named by its variant's sku (type "SKU"), else by the order item's identifier. */
    public String getItemIdentifier() {
        // variantSku wins whenever it is non-null, even when empty: a variantSku of "" with an
        // itemIdentifier of "42" still returns "".
        return variantSku != null ? variantSku : itemIdentifier;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSupplyType() {
        return supplyType;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getOrderLineId() {
        return orderLineId;
    }

    public String getDiscount() {
        return discount;
    }

    public String getValue() {
        // Same field as getChoice and getSupplyType, so all three always agree.
        return supplyType;
    }

    public void setOrderLineId(String orderLineId) {
        this.orderLineId = orderLineId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setItemIdentifier(String itemIdentifier) {
        this.itemIdentifier = itemIdentifier;
    }
}
