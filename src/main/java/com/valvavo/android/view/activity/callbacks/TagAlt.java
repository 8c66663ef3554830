package com.valvavo.android.view.activity.callbacks;

/**
 * Marker interface.
 */
public interface TagAlt {
}
