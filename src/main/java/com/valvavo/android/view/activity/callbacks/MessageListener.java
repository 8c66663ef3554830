/*
 * Callback that receives a single String message from its caller.
 */
package com.valvavo.android.view.activity.callbacks;

public interface MessageListener {

    void onMessage(String message);

}
