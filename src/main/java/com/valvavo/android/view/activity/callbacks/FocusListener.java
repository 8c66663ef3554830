package com.valvavo.android.view.activity.callbacks;

import android.view.View;

/**
 *
 * Interface that broadcasts if the state of the view has been changed to be in focus or not-in-focus.
 *
 *
 */
public interface FocusListener {

    /**
     * a focus change has occurred, boolean hasFocus returned.
     *
     * @param view
     * @param isInFocus
     */
    void onFocusChanged(View view, boolean isInFocus);
}
