/*
 * Gives the page's JavaScript put, get and remove over one private SharedPreferences file, so
 * values outlive the WebView and each page load.
 */
package com.valdano.android.sdk.data.internal.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.valdano.android.sdk.bridge.BridgeCallback;

/**
 * JavaScript interface "NativeStore": a key/value store the payment page keeps across loads.
 */
public class StoreBridge {

    private SharedPreferences preferences;
    private BridgeCallback callback;

    public StoreBridge(Context context, BridgeCallback callback) {
        // Every instance opens the same preferences file, so all pages using the bridge see the
        // same keys.
        this.preferences = context.getSharedPreferences("phonepe_sdk_store", Context.MODE_PRIVATE);
        this.callback = callback;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void put(String key, String value) {
        // apply writes to disk in the background; a get straight after still sees the new value
        // from the in-memory copy.
        preferences.edit().putString(key, value).apply();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String get(String key) {
        // JavaScript gets null when the key was never put or has been removed.
        return preferences.getString(key, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
