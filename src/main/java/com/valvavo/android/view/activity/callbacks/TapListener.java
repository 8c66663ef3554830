package com.valvavo.android.view.activity.callbacks;

/**
 * Callback for tap events.
 */
public interface TapListener {

    /**
     * Tapped event fired
     */
    void onTap();
}
