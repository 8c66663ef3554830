/*
 * Describes one titled group of Facet items with a code, a subtitle and a visibility flag. items
 * starts as an empty list, but setItems stores whatever it is given, null included. getItems hands
 * back that same list rather than a copy, so a caller's edits change this section.
 */
package com.valvavo.android.model;

import java.util.ArrayList;
public class Section {
    private ArrayList<Facet> items = new ArrayList<>();
    private boolean visible;
    private String code;
    private String subtitle;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArrayList<Facet> getItems() {
        return items;
    }

    public void setItems(ArrayList<Facet> items) {
        this.items = items;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isVisible() {
        return visible;
    }
}
