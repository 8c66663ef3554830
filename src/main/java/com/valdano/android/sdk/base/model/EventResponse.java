/*
 * Holds only a message, which is readable only through toString.
 */
package com.valdano.android.sdk.base.model;

import java.io.Serializable;

public class EventResponse implements Serializable{

    private String message;

    @Override
    public String toString() {
        return "EventResponse{" +
                message +
                '}';
    }
}
