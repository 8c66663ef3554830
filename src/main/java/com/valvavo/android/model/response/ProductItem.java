package com.valvavo.android.model.response;

public class ProductItem {
    public String sku;
    private String brand;
    private boolean visible;
    private boolean featured;
    private String note;
    private String region;
    private String thumbnail;
    private String size;
    private String sku;
    private String color;
    private String details;
    private String material;
    private String category;
    private String imageUrl;
    private String title;
    private String id;
    private String zone;
    private boolean inStock;
    public static final String CREATOR = "creator";

    public void writeToParcel(Parcel arg0, int arg1) {
    }

    public boolean isInStock() {
        return inStock;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
