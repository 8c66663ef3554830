package com.valvavo.android.model.response;

public class Address {
    private String price;
    private String subtitle;
    private String sku;
    private String region;
    private String material;
    private String details;
    private String zone;
    private String color;
    private String category;
    private String brand;
    private String title;
    private String size;
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
