package com.valvavo.android.view.activity.callbacks;

/**
 * Handler for index and item changes that reports whether it is active.
 *
 */
public interface SelectionHandler {

    /**
     * Reports whether the handler currently takes index and item changes.
     */
    boolean isActive();

    void onIndexChanged(int index);

    void onItemChanged(String key, int index);

    void onItemRemoved(String key, int index);

}
