/*
 * Builds and sends the shop's Facebook app events for category views, product views, purchases and
 * add-to-cart. Each method checks its required arguments and returns silently when one is blank.
 * Otherwise it fills a Bundle with the product feed id, the platform name and event-specific
 * parameters, then hands it to FbAnalytics. Any exception is caught and passed to
 * AppHelper.logException with a message naming the method, so a failed event never reaches the
 * caller.
 */
package com.valvavo.android.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.math.BigDecimal;
import java.util.Currency;

public class FbEvents {

    /**
     * This event allows tracking which product categories people are viewing.
     */
    public static void sendProductCategoryEvent(Context context, String category) {

        try {

            if (StringHelper.isBlank(category)) {

                return;
            }

            // The event name is the custom ProductCategory key rather than an SDK constant, and
            // the category rides under the Category key.
            Bundle params = new Bundle();
            params.putString(FbAnalytics.category, category);
            params.putString(FbAnalytics.productFeedId, FbAnalytics.productFeedIdValue);
            params.putString(FbAnalytics.device, FbAnalytics.platform);

            FbAnalytics.logEvent(context, FbAnalytics.productCategory, params);
        } catch (Exception e) {

            // Only the message text is kept; the exception's stack trace is not passed on.
            String msg = "Error in FB event : sendProductCategoryEvent. Exception : " + e.getMessage();
            AppHelper.logException(msg, false);
        }
    }

    /**
     * This event allows to track products and associated details viewed by users.
     */
    public static void sendViewContentEvent(Context context, String productId) {

        try {

            if (StringHelper.isBlank(productId)) {

                return;
            }

            Bundle params = new Bundle();
            params.putString(FbAnalytics.productFeedId, FbAnalytics.productFeedIdValue);
            params.putString(FbAnalytics.device, FbAnalytics.platform);
            // The product id becomes the SDK content id, and the content type is the fixed string
            // product.
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);

            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, FbAnalytics.product);

            FbAnalytics.logEvent(context, AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
        } catch (Exception e) {

            String msg = "Error in FB event : sendViewContentEvent. Exception : " + e.getMessage();
            AppHelper.logException(msg, false);
        }
    }

    /**
     * Order purchased event on FB
     */
    public static void sendOrderEvent(Context context, String price, int items, String orderNumber) {

        try {

            // All three values are required, so zero or negative items, e.g. items 0, sends
            // nothing.
            if (StringHelper.isBlank(price) || StringHelper.isBlank(orderNumber) || items <= 0) {

                return;
            }

            Bundle params = new Bundle();
            // The item count is stored as an int here, while sendAddToCartEvent stores its
            // quantity as a string.
            params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, items);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderNumber);
            params.putString(FbAnalytics.productFeedId, FbAnalytics.productFeedIdValue);
            params.putString(FbAnalytics.device, FbAnalytics.platform);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, FbAnalytics.product);

            // If parsing the price or looking up the currency yields null, the purchase is dropped
            // with no log entry.
            BigDecimal bigDecimal = AppHelper.parseBigDecimal(price);
            Currency currency = AppHelper.getIndianCurrency();
            if (bigDecimal != null && currency != null) {

                FbAnalytics.logPurchase(context, bigDecimal, currency, params);
            }
        } catch (Exception e) {

            String msg = "Error in FB event : sendOrderEvent. Exception : " + e.getMessage();
            AppHelper.logException(msg, false);
        }
    }

    /**
     * Event for item added to cart
     */
    public static void sendAddToCartEvent(Context context, String name, String brand, String id, String category, String quantity, String price) {

        try {

            // Only name, id and price are required; brand, category and quantity may be null.
            if (StringHelper.isBlank(name) || StringHelper.isBlank(id) || StringHelper.isBlank(price)) {

                return;
            }

            Bundle params = new Bundle();
            params.putString(FbAnalytics.productFeedId, FbAnalytics.productFeedIdValue);
            params.putString(FbAnalytics.device, FbAnalytics.platform);
            // The currency is fixed to INR for this event, while the price parameter itself
            // carries no currency.
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
            params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, name + " " + brand);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, id);
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, FbAnalytics.product);
            params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, quantity + "");
            // A null category is sent as NA, but an empty one is sent unchanged.
            params.putString(FbAnalytics.category, category == null ? "NA" : category);

            // A price that does not parse as a number throws NumberFormatException, and the catch
            // below logs it and skips the event.
            double price1 = Double.parseDouble(price);

            // The parsed price becomes the event's value to sum, e.g. price "499.50" logs 499.5.
            FbAnalytics.logValueEvent(context, AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price1, params);
        } catch (Exception e) {

            String msg = "Error in FB event : sendAddToCartEvent. Exception : " + e.getMessage();
            AppHelper.logException(msg, false);
        }
    }
}
