/*
 * Mutable brand record of id, name and url, filled through setters. Each getter returns exactly
 * what was last set, or null if it was never set.
 */
package com.valvavo.android.model.response;

public class Brand {
    private String url;
    private String id;
    private String name;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
