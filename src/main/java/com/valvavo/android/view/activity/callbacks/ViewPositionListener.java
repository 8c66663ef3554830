package com.valvavo.android.view.activity.callbacks;

import android.view.View;

/**
 * Callback receiving a view together with its position.
 */
public interface ViewPositionListener {

    /**
     * @param view
     * @param position
     */
    void onViewPosition(View view, int position);
}
