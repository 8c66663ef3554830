/*
 * Keeps network values in a private SharedPreferences file named networkPreferences. The referral
 * value is read and written directly. Header values and session state go through
 * PreferencesEditor, and each of its setters applies its change at once.
 */
package com.valdano.android.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

public class NetworkPreferences {
    private static final String KEY_HEADER_APP_ID = "key_header_app_id";
    private static final String KEY_HEADER_VERSION = "key_header_version";

    /**
     * Key for storing the referral value
     */
    private static final String KEY_REFERRAL_VALUE = "key_referral_value";
    private SharedPreferences preferences;

    public NetworkPreferences(Context context) {
        // MODE_PRIVATE limits the preferences file to the calling app.
        preferences = context.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE);
    }

    public String getHeaderAppId() {
        // Returns null when no app id has been stored.
        String headerAppId = preferences.getString(KEY_HEADER_APP_ID, null);
        return headerAppId;
    }

    public void setReferralValue(String value) {
        preferences.edit().putString(KEY_REFERRAL_VALUE, value).apply();
    }

    /**
     * Each call wraps a fresh editor; its put methods apply on their own, so no separate apply
     * call is needed after them.
     */
    public PreferencesEditor edit() {
        return new PreferencesEditor(preferences.edit());
    }

    public String getReferralValue() {
        return preferences.getString(KEY_REFERRAL_VALUE, null);
    }

    public void clearReferralValue() {
        // Storing null removes the key, so getReferralValue then falls back to its null default.
        preferences.edit().putString(KEY_REFERRAL_VALUE, null).apply();
    }

    public static class PreferencesEditor {
        SharedPreferences.Editor editor;

        PreferencesEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * apply updates the in-memory values at once and writes to disk in the background; every
         * put method below calls it after its change.
         */
        public void apply() {
            editor.apply();
        }

        public void putHeaderVersion(int version) {
            editor.putInt(KEY_HEADER_VERSION, version);
            apply();
        }

        public void putHeaderAppId(String appId) {
            editor.putString(KEY_HEADER_APP_ID, appId);
            apply();
        }

        public void putHeaderMerchantId(String merchantId) {
            editor.putString("key_header_merchant_id", merchantId);
            apply();
        }

        /**
         * 1 once the SDK was initialised for this app.
         */
        public void setSessionState(int state) {
            editor.putInt("key_session_state", state);
            apply();
        }


    }
}
