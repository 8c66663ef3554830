package com.valvavo.android.view.activity.callbacks;

import com.valvavo.android.model.response.catalog.RefineAttribute;

/**
 * Callback receiving an item and its position.
 */
public interface PositionListener {

    /**
     * @param item
     * @param position
     */
    void onPositionChanged(RefineAttribute item, int position);
}
