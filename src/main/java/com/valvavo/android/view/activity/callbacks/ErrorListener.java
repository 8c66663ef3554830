package com.valvavo.android.view.activity.callbacks;

/**
 * Receives an error message.
 */
public interface ErrorListener {
    /**
     * string of the error message
     *
     * @param message
     */
    void onErrorMessage(String message);
}
