package com.valvavo.android.model;

public class ProductDetail {
    private String name;
    private String badge;
    private String brand;
    private String color;
    private String category;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setName(String name) {
        this.name = name;
    }
}
