package com.valvavo.android.view.activity.callbacks;

/**
 * Callback invoked when ready.
 */
public interface ReadyListener {

    /**
     * Called when ready.
     */
    void onReady();
}
