/*
 * Shared string keys for values placed in Android Bundles, whether intent extras or fragment
 * arguments, so that the code writing a value and the code reading it use the same name.
 */
package com.valdano.android.sdk.api.utils;

/**
 * Bundle constants to be used for bundles used as intents/arguments.
 */
public class BundleConstants {

    public final static String KEY_INTENT_INFO = "key_intent_info";
    public final static String KEY_USER_INFO = "key_user_info";
    public final static String KEY_SIGNUP_INFO = "key_signup_info";
    public final static String KEY_LAST_URL = "key_last_url";
    /**
     * The key strings are what end up in the Bundle, so changing one breaks any reader still using
     * the old text, even if the constant name stays the same.
     */
    public final static String KEY_TRANSACTION_STATUS = "key_txn_status";
    public final static String KEY_TRANSACTION_ID = "key_txn_id";
    public final static String KEY_TRANSACTION_RESULT = "key_txn_result";
    public final static String KEY_PROFILE_INFO = "key_profile_info";
    public final static String KEY_IS_DEBUGGABLE = "key_debuggable";
    public final static String KEY_MERCHANT_ID = "key_payment_merchant_id";
    public final static String KEY_MERCHANT_USER_ID = "key_payment_merchant_user_id";
    public final static String KEY_DEBIT_INFO = "key_debit_info";
    public final static String KEY_DEBIT_RESPONSE = "key_debit_response";
    /**
     * Unlike the other keys, this string has no "key_" prefix, so code must not derive keys by
     * adding a prefix.
     */
    public static final String KEY_IS_PHONEPE_ONBOARDING_SUCCESS = "is_phonepe_onboarding_success";
}
