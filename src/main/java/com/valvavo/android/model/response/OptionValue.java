package com.valvavo.android.model.response;

public class OptionValue {
    private ProductItem product;
    private boolean visible;
    private String statusText;
    private String inventoryLabel;
    private String brand;
    private String quantity;
    private String sku;
    private String createdOn;
    private String id;
    private String imageUrl;
    private String refundBy;
    private String refundMode;
    private String refundAmount;
    private String statusColor;
    private String refundStatus;
    private String productName;
    private String orderId;
    private String initiatedDate;
    private String returnId;
    private boolean returnActive;

    public boolean isReturnActive() {
        return returnActive;
    }

    public String getReturnId() {
        return returnId;
    }

    public String getInitiatedDate() {
        return initiatedDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public String getRefundMode() {
        return refundMode;
    }

    public String getRefundBy() {
        return refundBy;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSku() {
        return sku;
    }

    public void setInventoryLabel(String inventoryLabel) {
        this.inventoryLabel = inventoryLabel;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRefundMode(String refundMode) {
        this.refundMode = refundMode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setProduct(ProductItem product) {
        this.product = product;
    }
}
