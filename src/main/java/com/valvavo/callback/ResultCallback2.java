/*
 * Success or error callback keyed by an id string; an error carries both an object and a message.
 */
package com.valvavo.callback;

public interface ResultCallback2 {
    public void onSuccess(String id, Object result);
    public void onError(String id, Object error, String message);
}
