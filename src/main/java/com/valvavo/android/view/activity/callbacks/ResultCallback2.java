package com.valvavo.android.view.activity.callbacks;

/**
 * Callback receiving a result flag, a status, a page and a length.
 */
public interface ResultCallback2 {

    /**
     * @param response
     * @param status
     * @param page
     * @param length
     */
    void onResult(boolean response, String status, int page, int length);
}
