package com.google.android.gms.safetynet;

import android.app.Activity;

/**
 * Stand-in for Play services SafetyNet (not served): hands out the client the app calls.
 */
public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
