/*
 * Turns a JSON config string from the web view into a URL config and hands it to a BridgeCallback.
 */
package com.valdano.android.sdk.bridge;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.data.internal.ConfigResponse;
import com.valdano.android.sdk.data.rest.NetworkConstants;

public class BaseBridgeHandler {

    public void dispatchUrl(Context context, String mJsData, BridgeCallback bridgeCallback, Gson gson) {

        // Empty data or a missing callback or Gson makes the call a no-op; malformed JSON makes
        // Gson throw, and nothing here catches it.
        if (mJsData != null && mJsData.length() > 0 && bridgeCallback != null && gson != null) {

            if (PhonePe.isDebuggable())
                Log.d(BaseBridgeHandler.class.getSimpleName(), "mJsData: " + mJsData);

            ConfigResponse configResponse = gson.fromJson(mJsData, ConfigResponse.class);

            if (PhonePe.isDebuggable() && configResponse != null && configResponse.getUrlConfig() != null)
                Log.d(BaseBridgeHandler.class.getSimpleName(), "final Url: " + configResponse.getUrlConfig().buildUrl(NetworkConstants.getApiBaseUrl(context)));

            // onUrlReady fires only when the parsed response carries a URL config; otherwise
            // nothing is reported.
            if (configResponse != null && configResponse.getUrlConfig() != null)
                bridgeCallback.onUrlReady(configResponse.getUrlConfig());
        }
    }
}
