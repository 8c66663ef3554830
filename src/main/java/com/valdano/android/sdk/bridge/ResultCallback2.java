/*
 * Receives one result as a numeric code plus error, context, transaction and client reference
 * strings.
 */
package com.valdano.android.sdk.bridge;

public interface ResultCallback2 {
    void onResult(int code, String errorCode, String errorMessage, String context, String transactionId, String clientRef);
}
