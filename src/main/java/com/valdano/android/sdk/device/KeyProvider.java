package com.valdano.android.sdk.device;

import android.content.Context;

import com.valdano.android.sdk.data.NetworkPreferences;

/**
 * Supplies the key the page's cred-block requests are encrypted with: the app id the merchant
 * registered (the X-APP-ID header), known to the gateway and stored at init.
 */
class KeyProvider {

    static String getKey(Context context) {
        return new NetworkPreferences(context).getHeaderAppId();
    }
}
