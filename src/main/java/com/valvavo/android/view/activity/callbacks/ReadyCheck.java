/*
 * A single query that returns whether the implementer reports itself ready.
 */
package com.valvavo.android.view.activity.callbacks;

public interface ReadyCheck {

    boolean isReady();

}
