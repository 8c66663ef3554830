package com.valvavo.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Parcelable;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.valvavo.android.model.ProductInfo;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.model.response.CustomerInfo;
import com.valvavo.android.model.response.NamedEntry;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.model.response.ProductDetail;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.prefs.RemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerEvents {

    /**
     * Sets up attribution tracking and deep-link handling at startup; the stored customer id is
     * applied before the conversion callback is registered.
     */
    public static void initialize(final Context context, Application application) {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, context);
        AppsFlyerLib.getInstance().startTracking(application);

        AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_GCM_SENDER_ID");

        // Applies the saved customer id at startup; setCustomerId ignores a blank value, so the
        // default "" means no id is sent.
        setCustomerId(context, AppPreferences.getInstance(context).getStringOrDefault("dpt", ""));

        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Throws NullPointerException if the conversion data has no "is_first_launch"
                // entry. A deep link from the conversion data is opened only on the first launch,
                // so later launches do not reopen it.
                if (conversionData.get("is_first_launch").equalsIgnoreCase("true")) {
                    String dp = conversionData.get("af_dp");
                    if (!StringHelper.isBlank(dp)) {
                        // Opens the in-app destination using the context passed to initialize,
                        // which the callback holds for as long as the SDK keeps it.
                        NavigationHelper.openInternal(context, dp, (Parcelable) null);
                    }
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> deeplinkData) {
                // Unlike the conversion callback above, this path opens the deep link on any
                // launch, not only the first.
                String dp = deeplinkData.get("af_dp");
                if (!StringHelper.isBlank(dp)) {
                    NavigationHelper.openInternal(context, dp, (Parcelable) null);
                }
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        });
    }

    /**
     * Reports the given activity to the AppsFlyer SDK.
     * @param activity the Activity in which to invoke the SDK.
     */
    public static void trackActivity(Activity activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }

    /**
     * Sends the Customer User ID to the AppsFlyer SDK.
     * The Customer User ID is the unique customer's id in the app's system.
     * @param customerId (the uid for current user)
     */
    public static void setCustomerId(Context context, String customerId) {
        // A blank id is never forwarded, so an id set earlier is left in place rather than
        // cleared.
        if (!StringHelper.isBlank(customerId)) {
            AppsFlyerLib.getInstance().setCustomerIdAndTrack(customerId, context);
        }
    }

    /**
     * The method is used to report In-App Events specifying their type and/or their value.
     * @param eventName (name of the event which will be recorded)
     * @param eventValues (object of values that needs to be recorded)
     */
    private static void sendEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Every event passes through here. A null eventValues throws before the SDK is called, and
        // each event is also written to the app log.
        Logger.log("Appsflyer : AFEvent : ", eventName, eventValues.toString());
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
    }

    /**
     * trackLogin used to track login on different methods
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param loginMethod(method used to log in)
     * @param status(status of user login)
     * @param email(email of logged in user)
     * @param gender(gender of the logged in user)
     * @param customerId(customer id for logged in user)
     * @param uniqueness(uniqueness flag of the login)
     * @param mobile(mobile number for logged in user if available)
     */
    public static void trackLogin(Context context, String eventName, String loginMethod, String status, String email, String gender, String customerId, boolean uniqueness, String mobile) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("login_method", loginMethod);
        eventValues.put("status", status);
        // Compared ignoring case, so "Successful" also counts; personal fields are added only on
        // success, and a null status throws.
        if (status.equalsIgnoreCase("successful")) {
            eventValues.put("email_id", email);
            eventValues.put("gender", gender);
            eventValues.put("af_customer_user_id", customerId);
            eventValues.put("uniqueness", uniqueness);
            eventValues.put("mobile_number", mobile);
        }

        sendEvent(context, eventName, eventValues);
    }

    /**
     * trackRegistration used to track registration on different methods
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param registrationMethod(method used to register)
     * @param status(status of user creation)
     * @param email(email of registered user)
     * @param gender(gender of the registered user)
     * @param customerId(customer id for registered user)
     * @param mobile(mobile number for registered user if available)
     * @param referrerCode (referrer code of the registered user)
     * @param firstName (first name of the registered user)
     * @param lastName (last name of the registered user)
     */
    public static void trackRegistration(Context context, String eventName, String registrationMethod, String status, String email, String gender, String customerId, String mobile, String referrerCode, String firstName, String lastName) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_registration_method", registrationMethod);
        eventValues.put("status", status);
        // As with login, details go out only for a successful status. The referrer code is the
        // only field left out when blank; a blank first or last name is still sent.
        if (status.equalsIgnoreCase("successful")) {
            eventValues.put("email_id", email);
            eventValues.put("gender", gender);
            eventValues.put("af_customer_user_id", customerId);
            eventValues.put("mobile_number", mobile);
            if (!StringHelper.isBlank(referrerCode)) {
                eventValues.put("referrer_code", referrerCode);
            }
            eventValues.put("first_name", firstName);
            eventValues.put("last_name", lastName);
        }
        sendEvent(context, eventName, eventValues);
    }

    /**
     * Tracks an event carrying only the user id
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event which will be recorded)
     * @param uid(uid of the user who is currently logged in)
     */
    public static void trackUserEvent(Context context, String eventName, String uid) {
        Map<String, Object> eventValues = new HashMap<>();

        if (!StringHelper.isBlank(uid)) {
            eventValues.put("af_customer_user_id", uid);
        }
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This method is use for tracking search event
     * @param context (context which appsflyer is invoked)
     * @param eventName (name of the event)
     * @param searchString (user search string in search box)
     */
    public static void trackSearch(Context context, String eventName, String searchString) {
        Map<String, Object> eventValues = new HashMap<>();

        if (!StringHelper.isBlank(searchString)) {
            eventValues.put("af_search_string", searchString);
        }
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This method is use for tracking filter applied by the user for particular category
     * @param context(context which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param sortType(the order in which user has applied the sort)
     * @param filters(the filter which has been applied )
     * @param customerId(current customer id which has been logged in if available)
     * @param catalogUrl(url of the current catalog page for which the filter has been used)
     * @param searchFilters(filters whose titles are sent in lowercase)
     */
    public static void trackFilter(Context context, String eventName, String sortType, Map<String,
            ArrayList<String>> filters, String customerId, String catalogUrl, SearchFilters searchFilters) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("sort_type", sortType);
        // Each filter key is copied in as its own event field, so a filter named "sort_type"
        // replaces the sort value set just above, and one named "filters" is itself replaced by
        // the list built below.
        if (filters != null) {
            eventValues.putAll(filters);
        }

        if (!StringHelper.isBlank(customerId)) {
            eventValues.put("af_customer_user_id", customerId);
        }
        eventValues.put("catalog_url", catalogUrl);

        ArrayList<String> filtersKey = new ArrayList<>();
        if (searchFilters != null && searchFilters.getFilters() != null) {

            for (int i = 0; i < searchFilters.getFilters().size(); i++) {
                // Titles are lower-cased, so "Brand" and "brand" give the same entry. A null title
                // throws.
                filtersKey.add(searchFilters.getFilters().get(i).getTitle().toLowerCase());
            }
        }
        // Always sent, even when searchFilters is null, in which case the list is empty.
        eventValues.put("filters", filtersKey);
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This method tracks the viewing of a particular product by the user.
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param content(the brand name of the product)
     * @param contentType(type of content is viewing for example watches)
     * @param pincodeLocation(pincode, sent if available)
     * @param expDeliveryDate(expected delivery date, sent if available)
     */
    public static void trackProductView(Context context, String eventName, String content, String contentType, String subCategory, String contentId, String itemType, String brickName, String price, String mrp, String discount, String customerId, String pincodeLocation, String expDeliveryDate) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content", content);
        eventValues.put("af_content_type", contentType);
        eventValues.put("sub_category", subCategory);
        eventValues.put("af_content_id", contentId);
        eventValues.put("item_type", itemType);
        eventValues.put("brick_name", brickName);
        // Prices go out as floats through parseFloatSafe, while discount stays as the raw string.
        eventValues.put("af_price", AppHelper.parseFloatSafe(price));
        eventValues.put("mrp", AppHelper.parseFloatSafe(mrp));
        eventValues.put("discount", discount);
        if (!StringHelper.isBlank(customerId)) {
            eventValues.put("af_customer_user_id", customerId);
        }
        if (!StringHelper.isBlank(pincodeLocation)) {
            eventValues.put("pincode_location", pincodeLocation);
        }
        if (!StringHelper.isBlank(expDeliveryDate)) {
            eventValues.put("exp_delivery_date", expDeliveryDate);
        }

        eventValues.put("af_currency", "INR");
        sendEvent(context, eventName, eventValues);
    }

    /**
     * Tracking add to cart event
     * @param context (package context)
     * @param eventName (name of the event)
     * @param content(the brand name of the product)
     * @param brickName(brick name of the product)
     * @param itemType(item type of the product)
     * @param contentType(type of the product)
     * @param subCategory(sub category of the product)
     * @param contentId(sku id of the product)
     * @param price(price of the product)
     * @param customerId(active customer id)
     */
    public static void trackAddToCart(Context context, String eventName, String content, String brickName, String itemType, String contentType, String subCategory, String contentId, String price, String customerId) {
        Map<String, Object> eventValues = new HashMap<>();

        eventValues.put("af_content", content);
        eventValues.put("brick_name", brickName);
        eventValues.put("item_type", itemType);
        eventValues.put("af_content_type", contentType);
        eventValues.put("sub_category", subCategory);

        eventValues.put("af_content_id", contentId);
        eventValues.put("af_price", AppHelper.parseFloatSafe(price));

        // Unlike trackProductView, the customer id is sent even when blank or null.
        eventValues.put("af_customer_user_id", customerId);
        eventValues.put("af_currency", "INR");

        sendEvent(context, eventName, eventValues);
    }

    /**
     * Tracking update to cart event
     * @param context
     * @param eventName
     * @param content(the brand name of the product)
     * @param brickName(brick name of the product)
     * @param category(category of the product)
     * @param contentId(sku id of the product)
     * @param price(price of the product)
     * @param customerId(active customer id)
     */
    public static void trackQuantityChange(Context context, String eventName, String content, String brickName, String category, String contentId, String price, String customerId) {
        Map<String, Object> eventValues = new HashMap<>();

        eventValues.put("af_content", content);
        eventValues.put("brick_name", brickName);
        eventValues.put("category", category);

        eventValues.put("af_content_id", contentId);
        eventValues.put("af_price", AppHelper.parseFloatSafe(price));

        eventValues.put("af_customer_user_id", customerId);
        eventValues.put("af_currency", "INR");

        sendEvent(context, eventName, eventValues);
    }

    /**
     * Tracking product click event
     * @param context
     * @param eventName
     * @param content(the brand name of the product)
     * @param brickName(brick name of the product)
     * @param contentId(sku id of the product)
     * @param category(not sent)
     * @param price(price of the product)
     * @param customerId(active customer id)
     */
    public static void trackProductClick(Context context, String eventName, String content, String brickName, String contentId, String category, String price, String customerId) {
        Map<String, Object> eventValues = new HashMap<>();

        eventValues.put("af_content", content);
        eventValues.put("brick_name", brickName);
        eventValues.put("af_content_id", contentId);
        eventValues.put("af_price", AppHelper.parseFloatSafe(price));

        eventValues.put("af_customer_user_id", customerId);
        eventValues.put("af_currency", "INR");

        sendEvent(context, eventName, eventValues);
    }

    /**
     * Tracking 'Add to bag' event
     * @param context
     * @param eventName
     * @param content
     * @param brickName
     * @param itemType
     * @param contentType
     * @param subCategory
     * @param contentId
     * @param price
     * @param skuId
     * @param sizeSelect
     * @param mrp
     */
    public static void trackAddToBag(Context context, String eventName, String content, String brickName, String itemType, String contentType, String subCategory, String contentId, String price, String skuId, String sizeSelect, String mrp) {
        Map<String, Object> eventValues = new HashMap<>();

        eventValues.put("af_content", content);
        eventValues.put("brick_name", brickName);
        eventValues.put("item_type", itemType);
        eventValues.put("af_content_type", contentType);
        eventValues.put("sub_category", subCategory);
        eventValues.put("af_content_id", contentId);
        eventValues.put("af_price", AppHelper.parseFloatSafe(price));
        eventValues.put("sku_id", skuId);
        eventValues.put("size_select", sizeSelect);
        eventValues.put("mrp", AppHelper.parseFloatSafe(mrp));
        eventValues.put("af_currency", "INR");

        sendEvent(context, eventName, eventValues);
    }

    /**
     * Tracking 'Update bag' event
     * @param context
     * @param eventName
     * @param content
     * @param brickName
     * @param contentId
     * @param category
     * @param price
     * @param skuId
     * @param sizeSelect
     * @param mrp
     */
    public static void trackBagUpdate(Context context, String eventName, String content, String brickName, String contentId, String category, String price, String skuId, String sizeSelect, String mrp) {
        Map<String, Object> eventValues = new HashMap<>();

        eventValues.put("af_content", content);
        eventValues.put("brick_name", brickName);
        eventValues.put("af_content_id", contentId);
        eventValues.put("af_price", AppHelper.parseFloatSafe(price));
        eventValues.put("category", category);
        eventValues.put("sku_id", skuId);
        eventValues.put("size_select", sizeSelect);
        eventValues.put("mrp", AppHelper.parseFloatSafe(mrp));
        eventValues.put("af_currency", "INR");

        sendEvent(context, eventName, eventValues);
    }

    /**
     * trackSkuQuantity used to track sku quantity.
     *
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param content(brand name of the product)
     * @param brickName(brick name of the product)
     * @param sizeSelect
     * @param qty
     * @param contentId
     * @param skuId
     * @param customerId(customer id for logged in user)
     */
    public static void trackSkuQuantity(Context context, String eventName, String content, String brickName, String sizeSelect, String qty, String contentId, String skuId, String customerId) {
        Map<String, Object> eventValues = new HashMap<>();

        eventValues.put("af_content", content);
        eventValues.put("brick_name", brickName);
        eventValues.put("size_select", sizeSelect);
        // qty is sent as the raw string here, while the checkout and purchase events send
        // quantities as int arrays.
        eventValues.put("qty", qty);
        eventValues.put("af_content_id", contentId);
        eventValues.put("sku_id", skuId);

        if (!StringHelper.isBlank(customerId)) {
            eventValues.put("af_customer_user_id", customerId);
        }
        sendEvent(context, eventName, eventValues);
    }

    /**
     * Start checkout event
     * @param context (context in which appsflyer is invoked)
     * @param eventName (name of the event)
     * @param bagItems (items added in the cart)
     * @param customerId (customer id for logged in user)
     * @param couponCode (coupon code applied by the user)
     * @param deliveryMode (not sent)
     */
    public static void trackCheckout(Context context, String eventName, ArrayList<ProductDetail> bagItems, String customerId, String couponCode, String deliveryMode) {
        Map<String, Object> eventValues = new HashMap<>();
        // buildOrderItems tolerates a null list, but the array sizing below does not: a null
        // bagItems throws there.
        eventValues.put("af_content_list", buildOrderItems(bagItems));
        eventValues.put("af_customer_user_id", customerId);
        if (!StringHelper.isBlank(couponCode)) {
            eventValues.put("af_coupon_code", couponCode);
        }
        eventValues.put("af_currency", "INR");
        String[] contentIdFilterArray = new String[bagItems.size()];

        float[] priceFilterArray = new float[bagItems.size()];
        int[] quantityFilterArray = new int[bagItems.size()];
        String[] contentFilterArray = new String[bagItems.size()];

        for (int i = 0; i < bagItems.size(); i++) {
            contentIdFilterArray[i] = bagItems.get(i).getContentId();
            // The price is cut at its dot before parsing, so 1299.75 is sent as 1299.0; prices are
            // whole units only.
            priceFilterArray[i] = AppHelper.parseFloatSafe(AppHelper.getPrefixBeforeDot(String.valueOf(bagItems.get(i).getPrice())));
            quantityFilterArray[i] = AppHelper.parseDigitsFlag(bagItems.get(i).getQty());
            contentFilterArray[i] = bagItems.get(i).getContent();
        }

        // The four arrays are parallel: index i in each one describes the same bag item.
        eventValues.put("af_content_id", contentIdFilterArray);
        eventValues.put("af_price", priceFilterArray);
        eventValues.put("af_quantity", quantityFilterArray);
        eventValues.put("af_content", contentFilterArray);

        sendEvent(context, eventName, eventValues);
    }

    /**
     * Build order items for af_content_list
     * @param bagItems (bag items)
     * @return HashMap with bag items
     */
    private static Map<String, Object> buildOrderItems(ArrayList<ProductDetail> bagItems) {
        Map<String, Object> cartItems = new HashMap<>();
        if (bagItems != null) {
            for (int i = 0; i < bagItems.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("af_content", bagItems.get(i).getContent());
                item.put("brick_name", bagItems.get(i).getBrickName());
                item.put("qty", bagItems.get(i).getQty());
                item.put("sku_id", bagItems.get(i).getSkuId());
                item.put("af_content_id", bagItems.get(i).getContentId());
                item.put("af_price", AppHelper.parseFloatSafe(AppHelper.getPrefixBeforeDot(String.valueOf(bagItems.get(i).getPrice()))));
                // Items are keyed "item0", "item1" and so on in list order. The map is a HashMap,
                // so its iteration order is not that order.
                cartItems.put("item" + i, item);
            }
        }
        return cartItems;
    }

    /**
     * This event records when a customer purchases products in the app.
     * It is also sent as "new_sale" for a new user.
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param status(status of the order)
     * @param revenue(revenue of the order)
     * @param paymentMethod(payment method which is used)
     * @param checkoutItems(item details of the products)
     * @param orderId(order id of the transaction)
     * @param shippingCharges(shipping charges of the order)
     * @param productDiscount(product discount of the order)
     * @param couponDiscount(coupon discount of the order)
     * @param customerId(active customer id of the logged in user)
     */
    public static void trackPurchase(Context context, String eventName, String status, String revenue, String paymentMethod, String valvavoPoints, ArrayList<ProductInfo> checkoutItems, String orderId, String shippingCharges, String productDiscount, String couponDiscount, String customerId) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("status", status);
        // Unlike checkout, item prices below are parsed without truncation, so 1299.75 stays
        // 1299.75.
        eventValues.put("af_revenue", AppHelper.parseFloatSafe(revenue));
        eventValues.put("order_payment_type", paymentMethod);
        // Points are added only when present; shipping charges stay as the raw string.
        if (!StringHelper.isBlank(valvavoPoints)) {
            eventValues.put("valvavo_points", AppHelper.parseFloatSafe(valvavoPoints));
        }
        eventValues.put("af_order_id", orderId);
        // The order id is sent under two keys, one as the order id and one as the receipt id.
        eventValues.put("af_receipt_id", orderId);
        eventValues.put("shipping_charges", shippingCharges);
        eventValues.put("product_discount", AppHelper.parseFloatSafe(productDiscount));
        eventValues.put("coupon_discount", AppHelper.parseFloatSafe(couponDiscount));
        eventValues.put("af_customer_user_id", customerId);
        eventValues.put("af_content_list", buildCartItems(checkoutItems));

        eventValues.put("af_currency", "INR");

        String[] contentId = new String[checkoutItems.size()];
        float[] price = new float[checkoutItems.size()];
        int[] quantity = new int[checkoutItems.size()];
        String[] content = new String[checkoutItems.size()];

        for (int i = 0; i < checkoutItems.size(); i++) {
            contentId[i] = checkoutItems.get(i).getContentId();
            price[i] = AppHelper.parseFloatSafe(checkoutItems.get(i).getPrice());
            quantity[i] = AppHelper.parseDigitsFlag(checkoutItems.get(i).getQty());
            content[i] = checkoutItems.get(i).getContent();
        }

        eventValues.put("af_content_id", contentId);
        eventValues.put("af_price", price);
        eventValues.put("af_quantity", quantity);
        eventValues.put("af_content", content);

        sendEvent(context, eventName, eventValues);
        // The same map object is sent again under a fixed name, so both events carry identical
        // values.
        if (AppHelper.isNewUser(context)) {
            sendEvent(context, "new_sale", eventValues);
        }
    }

    /**
     * Build cart items
     * @param checkoutItems
     * @return hashmap of cart items
     */
    private static Map<String, Object> buildCartItems(ArrayList<ProductInfo> checkoutItems) {
        Map<String, Object> cartItems = new HashMap<>();
        if (checkoutItems != null) {
            for (int i = 0; i < checkoutItems.size(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("item_type", checkoutItems.get(i).getItemType());
                item.put("category", checkoutItems.get(i).getCategory());
                item.put("af_content_id", checkoutItems.get(i).getContentId());
                item.put("sku_id", checkoutItems.get(i).getSkuId());
                item.put("af_content", checkoutItems.get(i).getContent());
                item.put("brick_name", checkoutItems.get(i).getBrickName());
                item.put("af_price", AppHelper.parseFloatSafe(checkoutItems.get(i).getPrice()));
                item.put("qty", checkoutItems.get(i).getQty());
                cartItems.put("item" + i, item);
            }
        }
        return cartItems;
    }

    /**
     * Tracks a customer session event
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param uid(uid of the customer, sent if available)
     */
    public static void trackCustomerSession(Context context, String eventName, String uid) {
        Map<String, Object> eventValues = new HashMap<>();
        if (!StringHelper.isBlank(uid)) {
            eventValues.put("af_customer_user_id", uid);
        }
        sendEvent(context, eventName, eventValues);
    }

    /**
     * trackCouponApplied used to track coupon code usage
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param couponCode(coupon code used by the user)
     * @param status(status of the coupon code)
     */
    public static void trackCouponApplied(Context context, String eventName, String couponCode, String status) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_coupon_code", couponCode);
        eventValues.put("status", status);
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This event tells the checking of pincode validation.
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param pincode(checked pincode)
     * @param serviceable(boolean value for serviceable or not serviceable)
     * @param deliveryDate(delivery date text, sent from its sixth character on)
     */
    public static void trackPincodeCheck(Context context, String eventName, String pincode, boolean serviceable, String deliveryDate) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("pincode_location", pincode);
        eventValues.put("serviceable", serviceable);
        // Only text longer than five characters is used, and its first five characters are
        // dropped; for example "ABCDE12 Mar" gives "12 Mar".
        if (!StringHelper.isBlank(deliveryDate) && (deliveryDate.length() > 5)) {
            eventValues.put("exp_delivery_date", deliveryDate.substring(5));
        }
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This method tracks an impression of a particular product.
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param content(the brand name of the product)
     * @param contentType(type of content is viewing for example watches)
     */
    public static void trackProductImpression(Context context, String eventName, String content, String contentType, String subCategory, String contentId, String itemType, String brickName, String price, String mrp, String discount, String customerId) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content", content);
        eventValues.put("af_content_type", contentType);
        eventValues.put("sub_category", subCategory);
        eventValues.put("af_content_id", contentId);
        eventValues.put("item_type", itemType);
        eventValues.put("brick_name", brickName);
        eventValues.put("af_price", AppHelper.parseFloatSafe(price));
        eventValues.put("mrp", AppHelper.parseFloatSafe(mrp));
        eventValues.put("discount", discount);
        if (!StringHelper.isBlank(customerId)) {
            eventValues.put("af_customer_user_id", customerId);
        }
        eventValues.put("af_currency", "INR");
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This event records the items of a placed order.
     * @param context(context in which appsflyer is invoked)
     * @param eventName(name of the event)
     * @param orderItems(order items placed by the user)
     * @param customerId(active customer id if logged in)
     * @param deliveryMode(not sent)
     */
    public static void trackOrderPlaced(Context context, String eventName, ArrayList<ProductDetail> orderItems, String customerId, String deliveryMode) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content_list", buildOrderItems(orderItems));

        if (!StringHelper.isBlank(customerId)) {
            eventValues.put("af_customer_user_id", customerId);
        }
        eventValues.put("af_currency", "INR");
        String[] idFilterArray = new String[orderItems.size()];
        float[] priceFilterArray = new float[orderItems.size()];
        int[] quantityFilterArray = new int[orderItems.size()];
        String[] sizeFilterArray = new String[orderItems.size()];

        for (int i = 0; i < orderItems.size(); i++) {
            idFilterArray[i] = orderItems.get(i).getContentId();
            priceFilterArray[i] = AppHelper.parseFloatSafe(AppHelper.getPrefixBeforeDot(String.valueOf(orderItems.get(i).getPrice())));
            quantityFilterArray[i] = AppHelper.parseDigitsFlag(orderItems.get(i).getQty());
            // Despite the array's name, this holds the content (brand) values, not sizes.
            sizeFilterArray[i] = orderItems.get(i).getContent();
        }

        eventValues.put("af_content_id", idFilterArray);
        eventValues.put("af_price", priceFilterArray);
        eventValues.put("af_quantity", quantityFilterArray);
        eventValues.put("af_content", sizeFilterArray);

        sendEvent(context, eventName, eventValues);
    }

    /**
     * This event tracks the order cancel
     * @param context (context in which appsflyer is invoked)
     * @param eventName (name of the event)
     * @param reasonCancel (reason for cancellation)
     * @param content (content of order whose cancel action is performed)
     */
    public static void trackOrderCancel(Context context, String eventName, String reasonCancel, OrderItem content) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content", content.getContent());
        eventValues.put("brick_name", content.getBrickName());
        eventValues.put("size_select", content.getSizeSelect());
        eventValues.put("qty", content.getQty());
        eventValues.put("item_type", content.getItemType());
        eventValues.put("category", content.getCategoryName());
        eventValues.put("af_content_id", content.getContentId());
        eventValues.put("sku_id", content.getSkuId());
        // The user id comes from app state rather than from the order item.
        eventValues.put("af_customer_user_id", AppHelper.getUserId(context));
        eventValues.put("reason_cancel", reasonCancel);
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This event tracks the order return
     * @param context  (context in which appsflyer is invoked)
     * @param eventName (name of the event)
     * @param content (content of order whose return action is performed)
     * @param primaryReason (selected first reason for return)
     * @param secondaryReason (selected second reason for return)
     */
    public static void trackReturn(Context context, String eventName, NamedEntry content, ChoiceOption primaryReason,
                                   ChoiceOption secondaryReason) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content", content.getContent());
        eventValues.put("brick_name", content.getBrickName());
        eventValues.put("size_select", content.getSizeSelect());
        eventValues.put("qty", content.getQty());
        eventValues.put("item_type", content.getItemType());
        eventValues.put("category", content.getCategoryName());
        eventValues.put("af_content_id", content.getContentId());
        eventValues.put("sku_id", content.getSkuId());
        eventValues.put("af_customer_user_id", AppHelper.getUserId(context));
        if (primaryReason != null) {
            eventValues.put("reason_return_primary", primaryReason.getLabel());
        }
        if (secondaryReason != null) {
            eventValues.put("reason_return_secondary", secondaryReason.getLabel());
        }
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This event tracks the order Exchange
     * @param context (context in which appsflyer is invoked)
     * @param eventName (name of the event)
     * @param content (content of order whose exchange action is performed)
     * @param primaryReason (selected first reason for exchange)
     * @param secondaryReason (selected second reason for exchange)
     */
    public static void trackExchange(Context context, String eventName, CustomerInfo content, String primaryReason,
                                     String secondaryReason) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content", content.getContent());
        eventValues.put("brick_name", content.getBrickName());
        eventValues.put("size_select", content.getSizeSelect());
        eventValues.put("qty", content.getQty());
        eventValues.put("item_type", content.getItemType());
        eventValues.put("category", content.getCategoryName());
        eventValues.put("af_content_id", content.getContentId());
        eventValues.put("sku_id", content.getSkuId());
        eventValues.put("af_customer_user_id", AppHelper.getUserId(context));
        if (!StringHelper.isBlank(primaryReason)) {
            eventValues.put("reason_exchange_primary", primaryReason);
        }
        if (!StringHelper.isBlank(secondaryReason)) {
            eventValues.put("reason_exchange_secondary", secondaryReason);
        }
        sendEvent(context, eventName, eventValues);
    }

    /**
     * This event tracks the source page
     * @param context (context in which appsflyer is invoked)
     * @param eventName (name of the event)
     */
    public static void trackSourcePage(Context context, String eventName) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("source_page", RemoteConfig.getInstance(context).getPageKey());
        sendEvent(context, eventName, eventValues);
    }
}
