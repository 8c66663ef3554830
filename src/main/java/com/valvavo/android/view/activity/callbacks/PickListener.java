package com.valvavo.android.view.activity.callbacks;

/**
 * Callback receiving a chosen string.
 */
public interface PickListener {

    /**
     * string value of choice returned
     *
     * @param choice
     */
    void onPick(String choice);

}
