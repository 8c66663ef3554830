package com.valvavo.android.view.activity.callbacks;

/**
 * Callback for scroll state changes.
 */
public interface ScrollListener {

    /**
     * scrolling state has changed
     *
     * @param isOnTop
     * @param isScrolling
     */
    void onScrollChanged(boolean isOnTop, boolean isScrolling);

    /**
     * Called when scrolling starts, ends and stops.
     */
    void onScrollStart();

    void onScrollEnd();

    void onScrollStopped();
}
