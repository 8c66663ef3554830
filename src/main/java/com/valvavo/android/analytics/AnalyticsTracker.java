package com.valvavo.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.instantapps.InstantApps;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;

/**
 * utility class for firing page events and tracking events
 */
public class AnalyticsTracker {
    public static boolean loggingEnabled;
    public static String userType = "Guest";
    public static String defaultListName = "List";
    public static String listName = "List";
    public static String lastSource = "";

    public static void setUserType(String argUserType) {
        userType = argUserType;
    }

    public static void setLoggingEnabled(boolean argLoggingEnabled) {
        loggingEnabled = argLoggingEnabled;
    }

    /**
     * @return String to denote user type logged in/guest
     */
    public static String getUserType() {
        return userType;
    }

    /**
     * The bundle argument is unused. The screen view hit is sent before the data layer pushes and
     * the "openScreen" event.
     */
    public static void trackScreenView(Bundle bundle, String screenName,Context context) {

        AppPreferences preferences = AppPreferences.getInstance(Valvavo.getAppContext());
        String cpmgParam = preferences.getString("cpmgParam");
        String abTestId = preferences.getString("ad_test_id_key");
        Tracker tracker = Valvavo.getTracker();
        // Instant-app sessions get a prefixed screen name, so both the hit and the remote-config
        // page key use that name.
        if (InstantApps.isInstantApp(context)) {
            screenName = AppHelper.prefixInstant(screenName);
        }
        tracker.setScreenName(screenName);

        HitBuilders.ScreenViewBuilder builder =
                new HitBuilders.ScreenViewBuilder();

        EcommerceTracker.pushCampaignFromPreferences(context);

        // Stored campaign params are sent once with the screen view and then removed
        if (!StringHelper.isBlank(cpmgParam)) {
            builder.setCampaignParamsFromUrl(cpmgParam);
            preferences.delete("cpmgParam");
        }

        if (!StringHelper.isBlank(abTestId)) {
            // Custom dimension 7 holds the A/B test id.
            builder.setCustomDimension(7, abTestId);
        }

        tracker.send(builder.build());

        if (AppHelper.isLoggedIn(context)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored value is pushed as "user_id" even when it is null.
            String userEmail = sharedPref.getString("email_encrypted", null);
            Valvavo.getDataLayer().push("user_id", userEmail);
        }

        DataLayer dataLayer = Valvavo.getDataLayer();

        // dataLayer.get returns an Object, so this matches only the exact string "true".
        if("true".equals(dataLayer.get("tvc_cp_present") )) {
            EcommerceTracker.scheduleCampaignReset(context);
        }

        if(!StringHelper.isBlank(abTestId)) {
            dataLayer.push("ab_test", abTestId);
        }

        trackDataLayerEvent("openScreen",screenName);

        RemoteConfig.getInstance(context).setPageKey(screenName);
    }

    public static void setUserId(String userId) {
        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            // "&uid" is the Analytics user id field; a null tracker skips it silently.
            tracker.set("&uid", userId);
        }
    }

    public static Product createProduct(String productId, int quantity) {
        return new Product().setId(productId).setQuantity(quantity);
    }

    public static void trackAppView(String url) {
        HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
        builder.setCampaignParamsFromUrl(url);
        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            tracker.send(builder.build());
        }
    }

    /**
     * @param bundle
     * @param category , mandatory
     * @param action , optional
     */
    public static void trackEvent(Bundle bundle, String category, String action) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);

        if (action != null) {
            builder.setAction(action);
        }

        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            tracker.send(builder.build());
        }

        if (SessionFlags.sessionActive) {
            Log.d("Analytics ", category + " " + action);
        }
    }

    /**
     * @param bundle
     * @param category , mandatory
     * @param action , optional
     * @param label , optional
     * @param value , optional
     */
    public static void trackEvent(Bundle bundle, String category, String action, String label,
                                  Long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);

        if (action != null) {
            builder.setAction(action);
        }

        if (label != null) {
            builder.setLabel(label);
        }

        // Value is sent only when non-null, so a null value differs from 0.
        if (value != null) {
            builder.setValue(value);
        }

        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            tracker.send(builder.build());
        }

        if (SessionFlags.sessionActive) {
            Log.d("Analytics ", category + " " + action + " " + label + " " + value);
        }
    }

    /**
     * @param bundle for firing event
     * @param category , category
     * @param action , action
     * @param label , label
     */
    public static void trackEvent(Bundle bundle, String category, String action, String label) {
        trackEvent(bundle, category, action, label, false);
    }

    /**
     * @param bundle for firing event
     * @param category , category
     * @param action , action
     * @param label , label
     * @param nonInteraction - A boolean that indicates a non-interaction event. For tracking
     * app screen views the {@link #trackScreenView(Bundle,String,Context)} method should be used
     * instead of an event.
     */
    public static void trackEvent(Bundle bundle, String category, String action, String label,
                                  boolean nonInteraction) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);

        // The flag is set only when true, leaving the builder default otherwise.
        if (nonInteraction) {
            builder.setNonInteraction(nonInteraction);
        }

        if (action != null) {
            builder.setAction(action);
        }

        if (label != null) {
            builder.setLabel(label);
        }

        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            tracker.send(builder.build());
        }

        if (SessionFlags.sessionActive) {
            Log.d("Analytics ", category + " " + action + " " + label);
        }
    }

    /**
     * Creates an event with a custom dimension value.
     *
     * @param category, the event category (mandatory).
     * @param action the event action (optional).
     * @param label the event label (optional).
     * @param index the custom dimension index.
     * @param dimension the custom dimension value (optional).
     * @param value the event value (optional).
     */
    public static void trackEvent(String category, String action, String label, int index,
                                  String dimension,
                                  Long value) {

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);

        if (action != null) {
            builder.setAction(action);
        }

        if (label != null) {
            builder.setLabel(label);
        }

        if (value != null) {
            builder.setValue(value);
        }

        // The custom dimension is added only when a value is given, and index must be a valid
        // dimension slot.
        if (dimension != null) {
            builder.setCustomDimension(index, dimension);
        }

        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            tracker.send(builder.build());
        }

        if (SessionFlags.sessionActive) {
            Log.d("Analytics ", category + " " + action + " " + label + " " + value + " " + dimension);
        }
    }

    /**
     * @param transactionId
     * @param storeName
     * @param pricePaid
     * @param tax
     * @param shipping
     */
    public static void trackTransaction(String transactionId, String storeName,
                                        double pricePaid, double tax,
                                        double shipping) {

        // Unlike the other methods this does not check for a null tracker. Amounts are reported in
        // INR.
        Tracker tracker = Valvavo.getTracker();
        tracker.send(new HitBuilders.TransactionBuilder()
                .setAffiliation(storeName)
                .setTransactionId(transactionId)
                .setCurrencyCode("INR")
                .setRevenue(pricePaid)
                .setShipping(shipping)
                .setTax(tax)
                .build());
    }

    public static void trackItem(String transId, String name, String sku, String category,
                                 double price, long quantity) {
        HitBuilders.ItemBuilder builder = new HitBuilders.ItemBuilder();
        if (transId != null) {
            builder.setTransactionId(transId);
        }

        if (name != null) {
            builder.setName(name);
        }

        if (sku != null) {
            builder.setSku(sku);
        }

        if (category != null) {
            builder.setCategory(category);
        }

        // Currency is always INR, whatever the caller's values are.
        builder.setCurrencyCode("INR");

        builder.setQuantity(quantity);

        builder.setPrice(price);

        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            tracker.send(builder.build());
        }
    }

    /**
     * Every event carries the cached client id, which may be null.
     */
    public static void trackDataLayerEvent(String eventType, String screenName){

        String clientId = RemoteConfig.getCachedId();
        DataLayer dataLayer = Valvavo.getDataLayer();

        if(dataLayer != null) {
            dataLayer.pushEvent(eventType,
                    DataLayer.mapOf("screenName", screenName, "tvc_client_id", clientId));
        }
    }

    /**
     * These product and promotion hooks do nothing; calling them has no effect.
     */
    public static void onProductImpression(Product product) {
        // Nothing put
    }

    /**
     * @param product The product with the action & impression data
     * @param action the product action
     */
    public static void onProductAction(Product product, ProductAction action) {
        // Nothing put
    }

    /**
     * @param product Product that is created externally
     * @param list List source value
     */
    public static void onProductImpressionList(Product product, String list) {
        // Nothing put
    }

    public static void onPromotionView(String id, int position) {
        // Nothing put
    }

    public static void onPromotion(String kname, String value, String id) {
        // Nothing put
    }

    /**
     * @param product Product that is created externally
     */
    public static void onProductDetail(Product product) {
        // Nothing put
    }

    /**
     * @param product Product that is created externally
     * @param source source
     */
    public static void onProductClick(Product product, String source) {
        // Nothing put

    }

    public static void onProductAddToCart(Product product, String source) {
        // Nothing put

    }

    /**
     * To create a product object.
     *
     * @param id product id
     * @param name product name
     * @param categoryName category name
     * @param brand brand name
     * @param variantName variant name
     * @param position position of the product
     * @return product
     */
    public static Product createProduct(String id, String name, String categoryName,
                                        String brand, String variantName, int position) {
        // A blank id returns an empty Product with no fields set, not even position.
        Product product = new Product();
        if (!StringHelper.isBlank(id)) {
            product.setId(id);
            if (!StringHelper.isBlank(name)) {
                product.setName(name);
            }
            if (!StringHelper.isBlank(categoryName)) {
                product.setCategory(categoryName);
            }
            if (!StringHelper.isBlank(brand)) {
                product.setBrand(brand);
            }
            if (!StringHelper.isBlank(variantName)) {
                product.setVariant(variantName);
            }
            product.setPosition(position);
        }
        return product;
    }

    /**
     * To create a product object.
     *
     * @param id product id
     * @param name product name
     * @param categoryName category name
     * @param brand brand name
     * @param unitPrice price
     * @param quantity quantity
     * @param couponCode coupon code if applied (null if not applied)
     * @return product
     */
    public static Product createProduct(String id, String name, String categoryName,
                                        String brand, String unitPrice, int quantity, String couponCode) {
        Product product = new Product();
        if (!StringHelper.isBlank(id)) {
            product.setId(id);
            if (!StringHelper.isBlank(name)) {
                product.setName(name);
            }
            if (!StringHelper.isBlank(categoryName)) {
                product.setCategory(categoryName);
            }
            if (!StringHelper.isBlank(brand)) {
                product.setBrand(brand);
            }
            if (!StringHelper.isBlank(couponCode)) {
                product.setCouponCode(couponCode);
            }
            // Price is set only when it parses to a positive value; for example "0" or "" leaves
            // it unset.
            float price = AppHelper.parseFloatSafe(unitPrice);
            if (price > 0) {
                product.setPrice(price);
            }
            product.setQuantity(quantity);
        }
        return product;
    }

    /**
     * To create the purchase action.
     *
     * @param orderId order id
     * @param totalAmount total amount
     * @param cartDiscount discount applied
     * @param shippingCharges shipping charges
     * @return ProductAction
     */
    public static ProductAction createPurchaseAction(String orderId, String totalAmount,
                                                     String cartDiscount, String shippingCharges) {

        // Revenue, discount and shipping are each set only when they parse to a positive value, so
        // zero amounts are omitted.
        ProductAction purchaseAction = new ProductAction(ProductAction.ACTION_PURCHASE);

        if (!StringHelper.isBlank(orderId)) {
            purchaseAction.setTransactionId(orderId);
        }

        float amount = AppHelper.parseFloatSafe(totalAmount);
        if (amount > 0) {
            purchaseAction.setTransactionRevenue(amount);
        }
        float orderDiscount = AppHelper.parseFloatSafe(cartDiscount);
        if (orderDiscount > 0) {
            // The cart discount is reported in the tax field.
            purchaseAction.setTransactionTax(orderDiscount);
        }

        float shippingCost = AppHelper.parseFloatSafe(shippingCharges);
        if (shippingCost > 0) {
            purchaseAction.setTransactionShipping(shippingCost);
        }
        purchaseAction.setTransactionAffiliation("Google Store - Online");
        return purchaseAction;
    }

    /**
     * Sends the campaign parameters of an opened link ("utm_source=..&utm_medium=..") to GA with a
     * screen hit, so the session is attributed to that campaign.
     */
    public static void setCampaignData(String utmParams) {
        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCampaignParamsFromUrl("http://storefront.example/?" + utmParams).build());
        }
    }

    /**
     * Exceptions sent through this entry point are always non-fatal.
     */
    public static void trackException(String message, String...
            params) {
        boolean isFatal = false;
        trackException(message, isFatal, params);
    }

    private static void trackException(String message, boolean isFatal, String... params) {

        HitBuilders.ExceptionBuilder builder =
                new HitBuilders.ExceptionBuilder()
                        .setDescription(buildDescription(message == null ? "" : message, params))
                        .setFatal(isFatal);

        Tracker tracker = Valvavo.getTracker();
        if (tracker != null) {
            tracker.send(builder.build());
        }
        Logger.log(message);
    }

    /**
     * Joins the message and params with "|", for example "fail" with ("a","b") gives "fail|a|b"; a
     * null param appears as "null".
     */
    private static String buildDescription(String message, String... params) {
        StringBuilder builder = new StringBuilder(message);
        if (params != null) {
            for (String s : params) {
                builder.append("|").append(s);
            }
        }
        return builder.toString();
    }
}
