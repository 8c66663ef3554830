package com.valvavo.android.network;

/**
 * A request of the older request stack: once it has run, it holds its response (an ApiResponse,
 * or null when no answer came).
 */
public abstract class ServiceRequest {

    protected Object response;

    public Object getResponse() {
        return response;
    }
}
