/*
 * Callback that receives a list of Notification2 items, an error message, or a signal that there
 * are no items.
 */
package com.valvavo.callback;

import com.valvavo.notification2.Notification2;

import java.util.ArrayList;

public interface ListCallback {
    public void onLoaded(ArrayList<Notification2> items);
    public void onError(String message);
    public void onEmpty();
}
