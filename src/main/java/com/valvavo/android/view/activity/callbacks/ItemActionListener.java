package com.valvavo.android.view.activity.callbacks;

import com.valvavo.android.model.response.ResponseHolder;

/**
 * Callback for item actions and list state changes.
 */
public interface ItemActionListener {

    /**
     * an item has been added
     *
     * @param holder
     * @param source
     */
    void onItemAdded(ResponseHolder holder, String source);

    /**
     * an item has been removed
     *
     * @param holder
     */
    void onItemRemoved(ResponseHolder holder);

    /**
     * Signals the start and end of a run of item changes.
     */
    void onBegin();

    void onEnd();

    void onResumed();

    void onPaused();

    /**
     * Reports whether loading is in progress.
     */
    void onLoadingChanged(boolean loading);

    void onRetry();
}
