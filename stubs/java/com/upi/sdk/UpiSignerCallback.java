package com.upi.sdk;

import com.upi.remote.UpiSigner;

/**
 * STAND-IN for the UPI common library's callback that hands out a ready signer.
 */
public interface UpiSignerCallback {
    void onSignerReady(UpiSigner upiSigner);
}
