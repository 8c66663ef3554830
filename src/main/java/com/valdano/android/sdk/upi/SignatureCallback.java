/*
 * Receives the signature string, which may be null, produced by SignatureFetcher.
 */
package com.valdano.android.sdk.upi;

public interface SignatureCallback {
    void onResult(String signature);
}
