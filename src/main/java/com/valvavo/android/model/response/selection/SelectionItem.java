/*
 * One selectable option, holding a key, label and value, a selected flag, and optional catalog
 * Product2 details that start as null.
 */
package com.valvavo.android.model.response.selection;

import com.valvavo.android.model.response.catalog2.Product2;

public class SelectionItem {
    private String key;
    private String label;
    private String value;
    private Product2 details = null;
    private boolean selected;

    /**
     * SelectionGroup.setAllItems reads this to fill its selected map, so it must be set before the
     * item is handed over.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Product2 getDetails() {
        return details;
    }

    public void setDetails(Product2 details) {
        this.details = details;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The section's image, kept as the key by the page parser. */
    public String getImageUrl() {
        return key;
    }

    /** The section's title, kept as the label by the page parser. */
    public String getName() {
        return label;
    }
}
