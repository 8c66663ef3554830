package com.valvavo.android.view.activity.callbacks;

/**
 * Callback for a state change at a position.
 */
public interface ToggleListener {

    /**
     * The position and current state of the Toggle
     *
     * @param position
     * @param state
     */
    void onToggle(int position, boolean state);
}
