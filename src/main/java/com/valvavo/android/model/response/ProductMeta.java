package com.valvavo.android.model.response;

import java.util.HashMap;

/**
 * Read-only model. attributes may be null when not populated.
 */
public class ProductMeta {
    private String name;
    private String brand;
    private HashMap<String, String> attributes;

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }
}
