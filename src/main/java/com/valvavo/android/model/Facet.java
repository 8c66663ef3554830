/*
 * Describes one facet: a name, code, label, note, url, a minimum and a maximum quantity, and a
 * list of attribute values. All fields are filled through setters, but only values, code, url and
 * label have getters.
 */
package com.valvavo.android.model;

import java.util.ArrayList;
public class Facet {
    /**
     * Starts empty, so getValues returns null only after setValues is given null.
     */
    private ArrayList<Attribute> values = new ArrayList<>();
    private String label;
    private String note;
    private String url;
    private int maxQty;
    private int minQty;
    private String code;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Nothing ties minQty to maxQty; either may be set first and to any value.
     */
    public void setMinQty(int minQty) {
        this.minQty = minQty;
    }

    public void setMaxQty(int maxQty) {
        this.maxQty = maxQty;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<Attribute> getValues() {
        return values;
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public void setValues(ArrayList<Attribute> values) {
        this.values = values;
    }
}
