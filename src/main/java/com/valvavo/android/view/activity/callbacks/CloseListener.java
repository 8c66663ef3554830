package com.valvavo.android.view.activity.callbacks;

/**
 * Called when closed.
 */
public interface CloseListener {
    /**
     * Called on close.
     */
    void onDone();
}
