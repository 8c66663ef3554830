package com.valvavo.android.model.response;

public class ProductDetail {
    private String deliveryDate;
    private String originalPrice;
    private String size;
    private String imageUrl;
    private String productId;
    private boolean freeItem;
    private String quantity;
    private String sku;
    private String brand;
    private String name;
    private String availabilityMessage;
    private String shippingMessage;
    private String shippingLabel;
    private String skuId;
    private String brickName;
    private String content;
    private String qty;
    private String price;
    private String contentId;
    public static final String CREATOR = "creator";

    public String getContentId() {
        return contentId;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getContent() {
        return content;
    }

    public String getBrickName() {
        return brickName;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setShippingLabel(String shippingLabel) {
        this.shippingLabel = shippingLabel;
    }

    public void setShippingMessage(String shippingMessage) {
        this.shippingMessage = shippingMessage;
    }

    public void setAvailabilityMessage(String availabilityMessage) {
        this.availabilityMessage = availabilityMessage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setFreeItem(boolean freeItem) {
        this.freeItem = freeItem;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }
}
