/*
 * Wraps the Facebook SDK's AppEventsLogger. Each of the three static methods builds a new logger
 * from the given context and app id, then forwards one call: a plain event, an event with a
 * numeric value, or a purchase. The public static strings are the parameter keys and fixed values
 * that FbEvents puts into its event bundles.
 */
package com.valvavo.android.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FbAnalytics {

    public static String orderValue = "OrderValue";
    public static String category = "Category";
    public static String device = "Device";
    public static String productFeedId = "Product Feed Id";
    public static String productCategory = "ProductCategory";
    public static String product = "product";
    public static String productGroup = "product_group";
    public static String productFeedIdValue = "YOUR_PRODUCT_FEED_ID";
    public static String platform = "Android";

    public static void logEvent(Context context, String event, Bundle values) {

        AppEventsLogger logger = AppEventsLogger.newLogger(context, "YOUR_FACEBOOK_APP_ID");
        logger.logEvent(event, values);
    }

    /**
     * The double goes to the SDK's value-to-sum overload, so it is logged as the event's numeric
     * value rather than as a bundle entry.
     */
    public static void logValueEvent(Context context, String event, double values, Bundle bundle) {

        AppEventsLogger logger = AppEventsLogger.newLogger(context, "YOUR_FACEBOOK_APP_ID");
        logger.logEvent(event, values, bundle);
    }

    public static void logPurchase(Context context, BigDecimal amount, Currency currency, Bundle bundle) {

        AppEventsLogger logger = AppEventsLogger.newLogger(context, "YOUR_FACEBOOK_APP_ID");
        logger.logPurchase(amount, currency, bundle);
    }

}
