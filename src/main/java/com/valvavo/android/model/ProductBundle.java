package com.valvavo.android.model;

import java.util.Collection;
import java.util.ArrayList;
import com.valvavo.android.model.response.ResponseStatusInfo;
public class ProductBundle {
    private String header;
    private Collection<?> items;
    private String secondaryItem;
    private String primaryItem;

    public String getPrimaryItem() {
        return primaryItem;
    }

    public String getSecondaryItem() {
        return secondaryItem;
    }

    public Collection<?> getItems() {
        return items;
    }

    public String getHeader() {
        return header;
    }
}
