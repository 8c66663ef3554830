/*
 * Callback that reports a two-state control's new value, true meaning on.
 */
package com.valvavo.android.view.widget;

public interface ToggleListener {
    void onChanged(boolean on);
}
