/*
 * A callback run when a peek ribbon item is released.
 */
package com.valvavo.android.peek;

public interface PeekAction {

    void perform();

}
