/*
 * Holds a size label with a width and height in whole numbers; the ints stay 0 until their setters
 * run, and no getters are declared.
 */
package com.valvavo.android.model.response.details;

public class Size {
    private int width;
    private String label;
    private int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
