/*
 * Holds one filter group: its label, value, selection state, count, position and the
 * ReturnableItem entries under it.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;

public class FilterGroup {

    /**
     * Starts as an empty list, so getItems is non-null unless setItems is passed null; the getter
     * returns the live list, so changes made by callers show up here.
     */
    ArrayList<ReturnableItem> items = new ArrayList<ReturnableItem>();

    private String label;

    private String value;

    private boolean selected;

    /**
     * Has a setter but no getter in this class.
     */
    private int position;

    private int count;

    public ArrayList<ReturnableItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ReturnableItem> items) {
        this.items = items;
    }

    public FilterGroup() {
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
