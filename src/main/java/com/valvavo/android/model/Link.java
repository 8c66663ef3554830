/*
 * Holds a title and url pair through plain accessors; either field reads null until it is set.
 */
package com.valvavo.android.model;

public class Link {
    private String title;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
