package com.valvavo.android.view.activity.callbacks;

/**
 *
 * Basic interface for handling events that respond with a simple int value.
 *
 *
 */
public interface IntEventListener {

    /**
     * int responded from an event taking place
     *
     * @param result
     */
    void onIntEvent(int result);

    /**
     * intEvent triggered with arguments
     *
     * @param result
     * @param args
     */
    void onIntEventWithArgs(int result, Object[] args);

}
