package com.valvavo.android.view.activity.callbacks;

/**
 *
 * Basic interface for handling events that respond with a simple int value and object.
 *
 *
 */
public interface IndexedEventListener {

    /**
     * int responded from an event taking place
     *
     * @param result
     * @param data object data
     */
    void onIndexedEvent(int result, Object data);
}
