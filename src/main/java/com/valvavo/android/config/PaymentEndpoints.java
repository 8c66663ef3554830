package com.valvavo.android.config;

import android.content.Context;

import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;

/**
 * URLs of the payment service: saved cards, bank details and the payment options. They come from
 * the switch group "payment_endpoints" (not the general "endpoints" one); a relative value gets
 * the API base URL in front, an absolute one is used as it is.
 */
public class PaymentEndpoints {

    public static String buildEndpointUrl(Context context, String key) {
        String path = MobileAppsConfig.getMobileAppsStorage().getStringOrDefault("payment_endpoints", key, getDefault(key));
        return path.startsWith("http") ? path : AppHelper.getBaseUrl() + path;
    }

    private static String getDefault(String key) {
        switch (key) {
            case "saved_cards":
                return "/v1/checkout/savedcards";
            case "bank_details":
                return "/v1/account/bankDetails";
            case "payment_methods":
                return "/v1/checkout/payment/methods";
            default:
                return "/v1/checkout/" + key;
        }
    }
}
