package com.valvavo.android.view.activity.callbacks;

/**
 * Receives an index.
 */
public interface IndexListener {

    void onIndex(int index);

}
