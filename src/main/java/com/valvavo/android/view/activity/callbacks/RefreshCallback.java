package com.valvavo.android.view.activity.callbacks;

/**
 * Notified after a refresh completes.
 */
public interface RefreshCallback {

    /**
     * Called after a refresh.
     */
    void onRefreshed();
}
