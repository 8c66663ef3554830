/*
 * Holds a height and a width as ints with plain getters and setters; both start at 0, and no
 * setter rejects zero or negative values.
 */
package com.valvavo.android.model;

public class Size {
    private int height;
    private int width;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
