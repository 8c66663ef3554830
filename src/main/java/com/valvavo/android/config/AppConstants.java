package com.valvavo.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App-wide constants: intent extra and preference keys, shortlist states, and the server hosts.
 * <p>
 * Every host is a setting. The defaults are the production hosts; {@link #setServerHost(String)}
 * points all of them at one server (tests and the start command use it, and so does the JVM
 * system property {@code valvavo.host}, read when this class loads), and
 * {@link #restoreEnvironment(Context)} re-applies the Custom host that SettingsActivity saved.
 */
public class AppConstants {

    // ---- Hosts (settings) ----
    public static final String HTTP_PREFIX = "http://";
    /** Main API, plain and secure variants; SettingsActivity sets both from its host. */
    public static String baseUrl = "http://gw.store.example";
    public static String secureBaseUrl = "https://gw.store.example";
    /** Switch feed (remote config) base. */
    public static String secureApiBaseUrl = "https://gw.store.example";
    /** Beacon ("magasin") base, handed to the push SDK by AppPackageProvider. */
    public static String secureApiHost = "https://gw.store.example";
    /** Web pages opened in the app's WebView; ends with a slash. */
    public static String WEB_BASE_URL = "https://www.store.example/";
    /** Base of the payment pages shown in the WebView, and the pay-later eligibility call. */
    public static String ppsBaseUrl = "https://www.store.example/";
    public static String ppsEligibilityUrl = ppsBaseUrl + "v1/payments/eligibility";
    /** The analytics collector (MynACo's own backend); events go to "<this>track". */
    public static String analyticsEndPoint = "https://analytics.store.example/mynaco/";
    /** The clickstream ("big data") collector. */
    public static String clickstreamUrl = "https://analytics.store.example/events/bulk";
    /** Image and asset hosts. */
    public static String assetsUrl = "https://assets.shopapp.example/";
    public static String staticAssetsUrl = "https://static.shop.example";
    public static String IMAGE_BASE_URL = "https://assets.shop.example/";
    /** A link that holds this is a short link, resolved through one redirect before it is routed. */
    public static String shortLinkHost = "jbo.ng";
    /** The voice assistant's (api.ai) query host; the SDK's own default. */
    public static String voiceServiceUrl = "https://api.api.ai/v1/";
    public static String serverPassword = "";
    public static boolean scEnabled = false;

    public static final String PREF_BASE_URL = "pref_base_url";
    public static final String PREF_SERVER_PASSWORD = "pref_server_password";
    public static final String PREF_ENVIRONMENT_INDEX = "pref_environment_index";
    /** SettingsActivity's spinner position of the Custom host. */
    private static final int CUSTOM_ENVIRONMENT = 5;

    static {
        String host = System.getProperty("valvavo.host");
        if (host != null && host.length() > 0) {
            setServerHost(host);
        }
    }

    /**
     * Points every server host at one origin, e.g. "http://127.0.0.1:8080" (no trailing slash).
     */
    public static void setServerHost(String origin) {
        baseUrl = origin;
        secureBaseUrl = origin;
        secureApiBaseUrl = origin;
        secureApiHost = origin;
        WEB_BASE_URL = origin + "/";
        ppsBaseUrl = origin + "/";
        ppsEligibilityUrl = ppsBaseUrl + "v1/payments/eligibility";
        analyticsEndPoint = origin + "/mynaco/";
        clickstreamUrl = origin + "/events/bulk";
        assetsUrl = origin + "/";
        staticAssetsUrl = origin;
        IMAGE_BASE_URL = origin + "/";
        shortLinkHost = origin.substring(origin.indexOf("://") + 3).toLowerCase() + "/s/";
        voiceServiceUrl = origin + "/apiai/v1/";
    }

    /**
     * Applies the Custom host that SettingsActivity saved, the way its apply button does, so the
     * choice outlives a restart. Preset environments are not saved and need nothing here.
     */
    public static void restoreEnvironment(Context context) {
        downloadDirectory = unusedString = new java.io.File(context.getFilesDir(), "downloads").getPath();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String host = prefs.getString(PREF_BASE_URL, "");
        if (prefs.getInt(PREF_ENVIRONMENT_INDEX, 0) == CUSTOM_ENVIRONMENT && host.trim().length() > 0) {
            baseUrl = "http://" + host;
            secureBaseUrl = "https://" + host;
            serverPassword = prefs.getString(PREF_SERVER_PASSWORD, "");
        }
    }

    // ---- Client identity ----
    public static final String analyticsAppId = "valvavo-android";
    public static final String prodFlavorName = "valvavo";
    public static final String apiSignatureKey = "valvavo-android";
    public static final String recaptchaKeyPrimary = "";
    public static final boolean isTestMode = false;

    // ---- Shortlist states ----
    /** Idle: nothing in flight for the item. */
    public static final int pendingRetryCount = 0;
    /** A shortlist request for the item is in flight. */
    public static final int IN_PROGRESS = 1;
    public static final int defaultMode = IN_PROGRESS;

    public static final int DEFAULT_DISPLAY_MODE = 0;
    public static final int DEFAULT_ITEM_TYPE = 0;
    public static final int DEFAULT_RECOMMENDATION_TYPE = 0;
    public static final String WISHLIST_SOURCE = "wishlist";
    public static final String UNAVAILABLE_SKU = "unavailable";

    // ---- Mutable session state ----
    public static boolean isFlagOff = false;
    public static int ordersOffset = 0;
    public static String loginScreenName = "Login";

    public static final long stopDelayMillis = 5000;
    /** Where the downloads go (the save path handed to DownloadManager) and where they are read: the app's files dir. */
    public static String unusedString = "downloads";
    public static String downloadDirectory = unusedString;
    public static final String mhrpiImageName = "mhrpi";
    public static final String textPrefix = "text_";
    public static final String linkPrefix = "link_";

    // ---- Preference keys ----
    public static final String cartCountKey = "cart_count";
    public static final String isSyncShortlistSuccessKey = "is_sync_shortlist_success";
    public static final String previouslyLoggedInKey = "previously_logged_in";
    public static final String bannerApiResponseKey = "banner_api_response";
    public static final String giftWrapKey = "gift_wrap";
    public static final String BRANDS_RESPONSE_KEY = "brands_response";
    public static final String KEY_UPI_ENABLED = "key_upi_enabled";
    public static final String upiEnabledKey = "upi_enabled";
    public static final String KEY_ADD_CREDIT_TEXT = "key_add_credit_text";
    public static final String KEY_GIFT_CARD_BALANCE = "key_gift_card_balance";

    // ---- Intent extra and bundle keys ----
    public static final String vizuryDeepLinkKey = "vizury_deeplink";
    public static final String cartIdKey = "cart_id";
    public static final String cartContextKey = "cart_context";
    public static final String codChargesKey = "cod_charges_key";
    public static final String leftBalanceKey = "left_balance";
    public static final String codApplicableKey = "cod_applicable";
    public static final String shippingAddressKey = "shipping_address";
    public static final String paymentOptionsKey = "payment_options";
    public static final String expressCheckoutKey = "express_checkout";
    public static final String availablePointsKey = "available_points";
    public static final String availableCreditsKey = "available_credits";
    public static final String giftWrapItemsCountKey = "gift_wrap_items_count";
    public static final String orderCancelThankYouKey = "order_cancel_thank_you";
    public static final String isFromCatalogScreenKey = "is_from_catalog_screen";
    public static final String catalogHeading = "catalog_heading";
    public static final String catalogFooter = "catalog_footer";
    public static final String catalogCouponCode = "catalog_coupon_code";
    public static final String pdpCallerImage = "pdp_caller_image";
    public static final String pdpCallerSku = "pdp_caller_sku";
    public static final String pdpCallerPrice = "pdp_caller_price";
    public static final String pdpCallerName = "pdp_caller_name";
    public static final String pdpCallerBrand = "pdp_caller_brand";
    public static final String pdpCallerSplPrice = "pdp_caller_spl_price";
    public static final String pdpCallerMaxSavePercent = "pdp_caller_max_save_percent";
    public static final String pdpSizeSelected = "pdp_size_selected";
    public static final String CANCELLED_ORDER = "cancelled_order";
    public static final String ORDER_SUMMARY = "order_summary";
    public static final String COD_CHARGES = "cod_charges";
    public static final String EXTRA_PRODUCT_NAME = "extra_product_name";
    public static final String EXTRA_PRODUCT_INFO = "extra_product_info";
    public static final String EXTRA_IMAGE_URL = "extra_image_url";
    public static final String EXTRA_DELIVERY_TIME = "extra_delivery_time";
    public static final String EXTRA_DISCOUNT = "extra_discount";
    public static final String EXTRA_DISCOUNT_PERCENT = "extra_discount_percent";
    public static final String EXTRA_ICON_NAME = "extra_icon_name";
    public static final String EXTRA_ORIGINAL_PRICE = "extra_original_price";
    public static final String EXTRA_RETURN_POLICY = "extra_return_policy";
    public static final String EXTRA_SALE_PRICE = "extra_sale_price";
    public static final String EXTRA_SUB_CATEGORY = "extra_sub_category";
    public static final String PRODUCT_URL_KEY = "product_url";
    public static final String PRODUCT_SKU_KEY = "product_sku";
    public static final String PRODUCT_PRICE_KEY = "product_price";
    public static final String PRODUCT_NAME_KEY = "product_name";
    public static final String PRODUCT_BRAND_KEY = "product_brand";
    public static final String KEY_PRODUCT_ID = "key_product_id";
    public static final String KEY_PRODUCT_NAME = "key_product_name";
    public static final String KEY_PRODUCT_BRAND = "key_product_brand";
    public static final String KEY_PRODUCT_PRICE = "key_product_price";
    public static final String KEY_PRODUCT_DISCOUNT_PRICE = "key_product_discount_price";
    public static final String KEY_PRODUCT_CURRENCY = "key_product_currency";
    public static final String KEY_PRODUCT_IMAGE_URL = "key_product_image_url";
}
