package com.valvavo.android.view.activity.callbacks;

/**
 * Callback for refresh events.
 */
public interface RefreshListener {

    /**
     * refresh event triggered
     */
    void onRefresh();
}
