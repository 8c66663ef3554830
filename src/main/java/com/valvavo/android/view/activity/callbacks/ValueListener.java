package com.valvavo.android.view.activity.callbacks;

/**
 * Callback receiving a string value.
 */
public interface ValueListener {
    /**
     * Called with a new value.
     *
     * @param value
     */
    void onValue(String value);

    /**
     * Called when done.
     */
    void onDone();
}
