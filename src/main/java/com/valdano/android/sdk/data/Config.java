/*
 * Keeps SDK settings in the app's default shared preferences, alongside a MerchantConfig and a
 * ConfigStore that it only hands back or delegates to. Each getter reads one preference key with a
 * fixed default, and each save or set method writes the same key through apply, so a value written
 * here is what the next read returns. The user id and the token check skip the preferences and go
 * to the ConfigStore instead.
 */
package com.valdano.android.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdano.phonepecore.data.preference.ConfigStore;

/**
 * Configuration store.
 */

public class Config {
    /**
     * Starts with a letter, then at least two letters, digits, hyphens or dots, then @ and at
     * least one letter, digit, underscore, hyphen or dot; for example ab1@x fits.
     */
    public final String VPA_FULL_PATTERN_DEFAULT = "^[a-zA-Z][A-Za-z0-9\\-\\.]{2,}@[A-Za-z0-9_\\-\\.]{1,}";
    public static final int PASSWORD_LENGTH = 4;
    private SharedPreferences preferences;
    private MerchantConfig merchantConfig;
    private ConfigStore coreConfig;

    public Config(Context context, MerchantConfig merchantConfig, ConfigStore coreConfig) {
        this.merchantConfig = merchantConfig;
        this.coreConfig = coreConfig;
        // The default shared preferences are one file for the whole app, so the key names used
        // here must not clash with other code writing to that file.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getCollectCallPollingDurationInMs() {
        // Stored as an int and widened to long; with the defaults, 90000 ms divided by 2000 ms
        // gives 45 intervals.
        return preferences.getInt("sdk_collectCallPollingDurationInMs", 90000);
    }

    public long getCollectCallPollingIntervalInMs() {
        // This key spelling, with a lower-case i, must match the one written in
        // saveCollectCallPollingIntervalInMs.
        return preferences.getInt("sdk_collectCallPollingintervalInMs", 2000);
    }

    public Long getCollectCallWaitTimeInMs() {
        // Fixed at 90 seconds; no stored value overrides it.
        return 90000L;
    }

    public ConfigStore getCoreConfig() {
        return coreConfig;
    }

    public String getCurrencyCode() {
        String code = preferences.getString("currency_code", "INR");
        return code;
    }

    public MerchantConfig getMerchantConfig() {
        return merchantConfig;
    }

    public int getMerchantServiceVersion() {
        return preferences.getInt("sdk_merchant_service_version", 0);
    }

    public String getMobile() {
        // Null until saveMobile has stored a number.
        return preferences.getString("sdk_key_mobile_number", null);
    }

    public long getPaymentPollingDuration() {
        return preferences.getInt("sdk_payment_polling_duration", 90000);
    }

    public long getPaymentPollingInterval() {
        return preferences.getInt("sdk_payment_polling_interval", 2000);
    }

    public int getPaymentServiceVersion() {
        return preferences.getInt("payment_server_version", 0);
    }


    public String getPhonePeUserId() {
        // Read from the ConfigStore, not the preferences; setPhonePeUserId writes to the same
        // store.
        return coreConfig.getUserId(true);
    }

    public String getPhonePeUserVPA() {
        return preferences.getString("sdk_key_phonepe_user_vpa", null);
    }


    public int getUpiErrorCodeVersion() {
        return preferences.getInt("upi_server_version", 0);
    }

    public String getUserName() {
        // Falls back to the literal Unknown when no name has been saved.
        return preferences.getString("sdk_key_user_name", "Unknown");
    }

    /**
     * Returns VPA pattern for given app
     *
     * @return VPA pattern String.
     */
    public String getVPAPattern() {
        String pattern = preferences.getString("vpa_full_pattern", VPA_FULL_PATTERN_DEFAULT);
        return pattern;
    }

    public boolean isIntentPaymentAllowed() {
        return preferences.getBoolean("key_is_intent_allowed", true);
    }

    public boolean isTokenValid() {
        return coreConfig.isTokenValid();
    }

    public void saveCollectCallPollingDurationInMs(int dur) {
        // apply updates the in-memory value at once and writes to disk in the background, so later
        // getters see the new value immediately.
        preferences.edit().putInt("sdk_collectCallPollingDurationInMs", dur).apply();
    }

    public void saveCollectCallPollingIntervalInMs(int interval) {
        preferences.edit().putInt("sdk_collectCallPollingintervalInMs", interval).apply();
    }

    public void saveCurrencyCode(String code) {
        preferences.edit().putString("currency_code", code).apply();
    }

    public void saveMobile(String number) {
        preferences.edit().putString("sdk_key_mobile_number", number).apply();
    }

    public void savePaymentPollingDurationInMs(int dur) {
        preferences.edit().putInt("sdk_payment_polling_duration", dur).apply();
    }

    public void savePaymentPollingIntervalInMs(int interval) {
        preferences.edit().putInt("sdk_payment_polling_interval", interval).apply();
    }

    public void saveUpiErrorCodeVersion(int versionCode) {
        preferences.edit().putInt("upi_server_version", versionCode).apply();
    }

    public void saveUserName(String name) {
        preferences.edit().putString("sdk_key_user_name", name).apply();
    }

    public void setIntentAllowedStatus(boolean isIntentAllowed) {
        preferences.edit().putBoolean("key_is_intent_allowed", isIntentAllowed).apply();
    }

    public void setMerchantServiceVersion(int version) {
        preferences.edit().putInt("sdk_merchant_service_version", version).apply();
    }

    public void setPaymentServiceVersion(int version) {
        preferences.edit().putInt("payment_server_version", version).apply();
    }

    public void setPhonePeUserId(String userId) {
        coreConfig.setUserId(userId);
    }

    public void setPhonePeUserVPA(String vpa) {
        preferences.edit().putString("sdk_key_phonepe_user_vpa", vpa).apply();
    }

    /**
     * Sets VPA pattern for given app.
     *
     * @param pattern {@link String} VPA pattern String.
     */
    public void setVPAPattern(String pattern) {
        preferences.edit().putString("vpa_full_pattern", pattern).apply();
    }
}
