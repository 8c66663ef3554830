package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Instant Apps client (not served). The app here always runs installed, so it
 * is never an instant app and the install prompt has nothing to show.
 */
public final class InstantApps {

    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return false;
    }

    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        return false;
    }
}
