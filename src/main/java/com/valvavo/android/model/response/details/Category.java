package com.valvavo.android.model.response.details;

import java.util.ArrayList;
public class Category {
    private ItemDetail name;
    private ArrayList<ProductVideo> tags;
    private ArrayList<Label> items;

    public void setItems(ArrayList<Label> items) {
        this.items = items;
    }

    public void setTags(ArrayList<ProductVideo> tags) {
        this.tags = tags;
    }

    public void setName(ItemDetail name) {
        this.name = name;
    }
}
