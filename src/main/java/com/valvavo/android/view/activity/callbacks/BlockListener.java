package com.valvavo.android.view.activity.callbacks;

import com.valvavo.android.model.response.ResponseHolder;

/**
 * Callback receiving a ResponseHolder.
 */
public interface BlockListener {

    /**
     * @param holder
     */
    void onBlock(ResponseHolder holder);
}
