package com.valvavo.android.model.response.details;

import java.util.ArrayList;

/**
 * A gallery entry of a product page: its level (0 image, 2 size chart), the image or label in
 * name, and the album's items and videos.
 */
public class Category {
    private int level;
    private String name;
    private String code;
    private ArrayList<ProductVideo> tags;
    private ArrayList<Label> items;

    public Category() {
    }

    public Category(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes the entry's name from the detail's title and returns it.
     */
    public String setName(ItemDetail detail) {
        this.name = detail == null ? null : detail.getTitle();
        return this.name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Label> getItems() {
        return items;
    }

    public void setItems(ArrayList<Label> items) {
        this.items = items;
    }

    public ArrayList<ProductVideo> getTags() {
        return tags;
    }

    public void setTags(ArrayList<ProductVideo> tags) {
        this.tags = tags;
    }
}
