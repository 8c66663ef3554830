/*
 * Pairs a title with a ShippingDetails object as its content, with no logic beyond get and set.
 */
package com.valvavo.android.model.response;

public class Section {
    private String title;

    private ShippingDetails content;

    public Section() {
    }

    public ShippingDetails getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(ShippingDetails content) {
        this.content = content;
    }
}
