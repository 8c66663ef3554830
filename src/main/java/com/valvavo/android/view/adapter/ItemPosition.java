/*
 * Pairs one adapter item with its position; the package-private constructor sets both once, and
 * the two getters only read them back.
 */
package com.valvavo.android.view.adapter;

/**
 * Utility class for storing adapter data details
 */

public class ItemPosition {

    private Object item;
    private int position;

    ItemPosition(Object item, int position) {
        this.item = item;
        this.position = position;
    }

    public Object getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

}
