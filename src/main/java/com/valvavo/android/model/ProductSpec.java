/*
 * Collects nine descriptive text fields of a product through setters, but has getters only for
 * size, description and name. The other six (care, color, type, brand, material, code) can be set,
 * and nothing in this class reads them back. No setter checks or trims its value, so null and
 * empty strings are stored as given.
 */
package com.valvavo.android.model;

public class ProductSpec {
    private String care;
    private String color;
    private String type;
    private String brand;
    private String description;
    private String name;
    private String material;
    private String size;
    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCare(String care) {
        this.care = care;
    }

    public String getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
