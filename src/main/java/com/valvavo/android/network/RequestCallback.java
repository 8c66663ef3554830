package com.valvavo.android.network;

/**
 * Receives a request of the older request stack once it has run.
 */
public interface RequestCallback {

    void executeResult(ServiceRequest serviceRequest);
}
