package com.valdano.phonepecore.data.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Core settings of the payment screens, kept in the "phonepe_core_config" preferences.
 */
public class ConfigStore {

    private final SharedPreferences preferences;

    public ConfigStore(Context context) {
        preferences = context.getSharedPreferences("phonepe_core_config", Context.MODE_PRIVATE);
    }

    /**
     * The part of a URL that tells the payment page has returned to the merchant; by default the
     * gateway's end page ("/end").
     */
    public String getPaymentReturnUrl() {
        return preferences.getString("payment_return_url", "/end");
    }
}
