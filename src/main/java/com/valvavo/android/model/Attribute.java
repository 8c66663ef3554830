/*
 * Holds the display strings of one attribute: a name, label, value with its unit, hint, extra text
 * and image reference. Each field is set through its own setter with no checks or conversion, so
 * any field never set reads as null.
 */
package com.valvavo.android.model;

public class Attribute {
    private String unit;
    private String value;
    private String extra;
    private String hint;
    private String label;
    private String image;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public String getValue() {
        return value;
    }

    public String getHint() {
        return hint;
    }

    public String getUnit() {
        return unit;
    }

    public String getExtra() {
        return extra;
    }
}
