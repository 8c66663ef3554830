/*
 * Holds a color and size filter: a title, subtitle, count and arrays of color and size strings.
 * The class has only getters, so nothing in it assigns these fields.
 */
package com.valvavo.android.model;

public class ColorSizeFilter {
    private String[] colors;
    private int count;
    private String[] sizes;
    private String subtitle;
    private String title;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String[] getSizes() {
        return sizes;
    }

    public int getCount() {
        return count;
    }

    public String[] getColors() {
        return colors;
    }
}
