package com.valvavo.android.view.activity.callbacks;

/**
 * Callback receiving a string value and a position.
 */
public interface StringIntListener {

    /**
     * @param data
     * @param position
     */
    void onQuestionRated(String data, int position);
}
