/*
 * Read-only holder of product metadata: name, brand, url, a result string and two string maps.
 * With no setters or constructor of its own, each getter returns null until the fields are filled
 * directly.
 */
package com.valvavo.android.model.response;

import java.util.HashMap;

public class ProductMeta {
    private HashMap<String,String> params;
    private String url;
    private String result;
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

    public String getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String,String> getParams() {
        return params;
    }
}
