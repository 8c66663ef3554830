/*
 * Holds a size's id, name and URL key as read-only strings; being Serializable, it can be put into
 * a Bundle or an Intent extra.
 */
package com.valvavo.android.model;

public class SizeOption implements java.io.Serializable {
    private String urlKey;
    private String name;
    private String id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrlKey() {
        return urlKey;
    }
}
