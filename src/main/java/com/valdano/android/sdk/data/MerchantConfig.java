/*
 * Stores the merchant's payment-method switches in a private preferences file of its own, separate
 * from the default preferences used by Config. Each flag has a getter with a fixed default and a
 * setter that writes it through apply, and setMerchantConfig copies a server reply into those
 * setters in one pass. Until something is written, flags default to true for account, wallet,
 * split payment and both UPI switches, and to false for credit, debit, EGV and net banking.
 */
package com.valdano.android.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdano.networkclient.rest.response.MerchantConfigResponse;

public class MerchantConfig {
    /**
     * This constant is the name of the preferences file, not a key inside it.
     */
    private static final String ANDROID_SDK_CONFIG_FILE_NAME = "key_config_name";
    private static final String CREDIT_ENABLED_KEY = "credit_enabled";
    private static final String DEBIT_ENABLED_KEY = "debit_enabled";
    private static final String EGV_ENABLED_KEY = "egv_enabled";
    private static final String ACCOUNT_ENABLED_KEY = "account_enabled";
    private static final String WALLET_ENABLED_KEY = "wallet_enabled";
    private static final String SPLIT_PAYMENT_ALLOWED = "split_payment_allowed";
    private static final String NET_BANKING_ENABLED_KEY = "net_banking_enabled";
    private static final String UPI_ENABLED_IN_PAYMENT = "upi_onboarding_enabled_in_payment_path";
    private static final String UPI_PAYMENT_ALLOWED_OUT_SIDE_LOGIN = "upi_payment_allowed_outside_login";
    private final SharedPreferences preferences;

    public MerchantConfig(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's uid.
        preferences = context.getSharedPreferences(ANDROID_SDK_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAccountEnabled() {
        // Defaults to true, so a merchant with no saved config sees accounts enabled.
        return preferences.getBoolean(ACCOUNT_ENABLED_KEY, true);
    }

    public boolean isCreditCardEnabled() {
        // Defaults to false, so card payments stay off until a config that says otherwise is
        // stored.
        return preferences.getBoolean(CREDIT_ENABLED_KEY, false);
    }

    public boolean isDebitCardEnabled() {
        return preferences.getBoolean(DEBIT_ENABLED_KEY, false);
    }

    public boolean isEGVEnabled() {
        return preferences.getBoolean(EGV_ENABLED_KEY, false);
    }

    public boolean isNetBankingEnabled() {
        return preferences.getBoolean(NET_BANKING_ENABLED_KEY, false);
    }

    public boolean isSplitPaymentEnabled() {
        return preferences.getBoolean(SPLIT_PAYMENT_ALLOWED, true);
    }

    public boolean isUPIPaymentAllowedOutSideLogin() {
        return preferences.getBoolean(UPI_PAYMENT_ALLOWED_OUT_SIDE_LOGIN, true);
    }

    public boolean isUpiEnabledInPaymentPath() {
        return preferences.getBoolean(UPI_ENABLED_IN_PAYMENT, true);
    }

    public boolean isWalletEnabled() {
        return preferences.getBoolean(WALLET_ENABLED_KEY, true);
    }

    public void setAccountEnabled(boolean enabled) {
        preferences.edit().putBoolean(ACCOUNT_ENABLED_KEY, enabled).apply();
    }

    public void setCreditCardEnabled(boolean enabled) {
        preferences.edit().putBoolean(CREDIT_ENABLED_KEY, enabled).apply();
    }

    public void setDebitCardEnabled(boolean enabled) {
        preferences.edit().putBoolean(DEBIT_ENABLED_KEY, enabled).apply();
    }

    public void setEGVEnabled(boolean enabled) {
        preferences.edit().putBoolean(EGV_ENABLED_KEY, enabled).apply();
    }

    /**
     * Copies seven flags, with one apply per setter; split payment and EGV are not copied from the
     * reply, so they keep whatever was stored before, or their defaults. A null argument throws
     * NullPointerException at the first getter call.
     */
    public void setMerchantConfig(MerchantConfigResponse merchantConfig) {
        setAccountEnabled(merchantConfig.isAccountEnabled());
        setWalletEnabled(merchantConfig.isWalletEnabled());
        setDebitCardEnabled(merchantConfig.isDebitCardEnabled());
        setCreditCardEnabled(merchantConfig.isCreditCardEnabled());
        setNetBankingEnabled(merchantConfig.isNetBankingEnabled());
        setUpiEnabledInPaymentPath(merchantConfig.isUpiEnabledInPaymentPath());
        setUPIPaymentAllowedOutSideLogin(merchantConfig.isUpiPaymentAllowedOutsideLogin());
    }

    public void setNetBankingEnabled(boolean enabled) {
        preferences.edit().putBoolean(NET_BANKING_ENABLED_KEY, enabled).apply();
    }

    /**
     * Sets whether split payment is allowed.
     *
     * @param enabled {@link Boolean} split payment change.
     */
    @SuppressWarnings("WeakerAccess")
    public void setSplitPaymentEnabled(boolean enabled) {
        preferences.edit().putBoolean(SPLIT_PAYMENT_ALLOWED, enabled).apply();
    }

    /**
     * Called from setMerchantConfig with the reply's isUpiPaymentAllowedOutsideLogin value.
     */
    public void setUPIPaymentAllowedOutSideLogin(boolean enabled) {
        preferences.edit().putBoolean(UPI_PAYMENT_ALLOWED_OUT_SIDE_LOGIN, enabled).apply();
    }

    public void setUpiEnabledInPaymentPath(boolean enabled) {
        preferences.edit().putBoolean(UPI_ENABLED_IN_PAYMENT, enabled).apply();
    }

    public void setWalletEnabled(boolean enabled) {
        preferences.edit().putBoolean(WALLET_ENABLED_KEY, enabled).apply();
    }
}
