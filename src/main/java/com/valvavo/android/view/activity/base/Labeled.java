package com.valvavo.android.view.activity.base;

/**
 * An item that shows itself in a list or spinner by a label.
 */
public interface Labeled {
    String getLabel();
}
