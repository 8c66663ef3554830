/*
 * Static helpers shared across the app, kept from being instantiated by a private constructor.
 * Switch-backed settings flow through getConfig into getSwitchValue, which reads the
 * "configuration" group of the "mobileapps" storage and falls back to the caller's default;
 * isConfigOn and getConfigInt build typed readers on top of it. User details, wallet links, rating
 * state and points live under fixed keys in AppPreferences: saveLoginDetails and saveWallet write
 * them, and logout and clearAccountPrefs remove them. The screen starters build intents by class
 * name and add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. Two static fields carry
 * state between calls: the soft-upgrade marker and the current render widget.
 */
package com.valvavo.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonElement;
import com.valvavo.android.R;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.login.LoginListenerHub;
import com.valvavo.android.model.ReturnReasons;
import com.valvavo.android.model.Address;
import com.valvavo.android.model.Address2;
import com.valvavo.android.model.response.CheckoutItem;
import com.valvavo.android.model.response.FormField;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ProductOption;
import com.valvavo.android.model.response.address.ContactInfo;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.PaymentDetails;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.storage.RecentSearchesStore;
import com.valvavo.android.view.activity.callbacks.IndexListener;
import com.valvavo.android.view.widget.render.RenderWidget;
import com.valvavo.beacon.BeaconConfig;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The app's central static helpers: formatting of prices and dates, dp/px conversion, toasts,
 * keyboard, network state, string and JSON checks, the signed-in user's stored details, switch
 * ("mobileapps" configuration) flags and the screens other parts open by intent.
 */
public class AppHelper {

    /**
     * Tag of this class's log output, used for JSON, network and SDK errors.
     */
    private static final String TAG = "AppHelper";

    // keys of the signed-in user's details in the default preferences
    static final String KEY_USER_ID = "user_uidx_key";
    /**
     * Filled by saveLoginDetails from the profile's description field and removed on logout.
     */
    static final String KEY_USER_FIRST_NAME = "user_name_key";
    /**
     * Filled by saveLoginDetails from the profile's image URL field and removed on logout.
     */
    static final String KEY_USER_LAST_NAME = "user_lastname_key";
    /**
     * Email of the signed-in user. logout copies it to KEY_PREVIOUS_EMAIL before removing it, and
     * trackSignUpDetails fills it from the form when the profile left it blank.
     */
    static final String KEY_USER_EMAIL = "user_email_id_key";
    /**
     * Phone number of the user; the beacon record and the pay-later request read it through
     * getUserPhoneNumber.
     */
    static final String KEY_USER_PHONE = "user_phone_no_key";
    /**
     * A boolean taken from the profile's isAvailable flag, and also set true by markPhoneVerified.
     */
    static final String KEY_USER_PHONE_VERIFIED = "user_phone_verified_key";
    /**
     * Gender, from the profile's link field or, after a sign-up, from the form's second value.
     */
    static final String KEY_USER_GENDER = "user_gender_key";
    static final String KEY_USER_IMAGE = "user_image_key";
    /**
     * Taken from the profile's isSale flag, and forced to true after a sign-up.
     */
    static final String KEY_NEW_USER = "is_new_user_key";
    /**
     * Not in logout's removal list, so getPreviousCustomerEmail can still offer the last account's
     * email after logging out.
     */
    static final String KEY_PREVIOUS_EMAIL = "previous_user_email_key";
    /**
     * A random id that getUserToken makes on first use; logout does not remove it, so it lasts for
     * the installation.
     */
    static final String KEY_INSTALLATION_ID = "installation_id_key";
    /**
     * Written once by fetchAndStoreAdvertisingId and left alone by logout.
     */
    static final String KEY_ADVERTISING_ID = "ad_id_key";

    /** Screens opened by class name, so this helper does not depend on each screen's build. */
    static final String WEB_VIEW_SCREEN = "com.valvavo.android.view.activity.StaticUrlWebViewActivity";
    /**
     * restartToSplash starts this screen in a cleared task.
     */
    static final String SPLASH_SCREEN = "com.valvavo.android.view.activity.SplashActivity";
    /**
     * Both openLoginFragment and openLoginWithMessage open this screen.
     */
    static final String AUTH_SCREEN = "com.valvavo.android.login.ValvavoAuthActivity";

    /** Colour of highlighted parts of a text (the policy names of the cancel screens). */
    static final int HIGHLIGHT_COLOR = 0xFFFF3F6C;

    /**
     * Local part of 1 to 256 letters, digits or + . _ % -, then "@", a domain label starting with
     * a letter or digit, and at least one further dot-separated label.
     */
    private static final String EMAIL_REGEX = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

    /**
     * The class holds static members only, so no instance is needed.
     */
    private AppHelper() {
    }

    // ------------------------------------------------------------------ configuration switches

    /**
     * A value of the "configuration" group of the "mobileapps" switch feed, or the default when
     * the feed is not loaded or has no such key.
     */
    public static String getConfig(String key, String defaultValue) {
        // Fixes the group to "configuration", so every setting read through getConfig comes from
        // one switch group.
        return getSwitchValue("configuration", key, defaultValue);
    }

    /**
     * A blank value (empty or only spaces) counts as missing, so it yields the default just as an
     * absent key does.
     */
    static String getSwitchValue(String group, String key, String defaultValue) {
        // getStorage throws IllegalStateException before the switch manager is set up; the catch
        // lets settings be read that early with their defaults.
        try {
            SwitchStorage storage = SwitchManager.getStorage("mobileapps");
            String value = storage == null ? null : storage.getScopedString(group, key, null);
            return StringHelper.isBlank(value) ? defaultValue : value;
        } catch (IllegalStateException e) {
            // switch manager not initialised yet
            return defaultValue;
        }
    }

    /**
     * The default applies only when the key is missing or blank. Otherwise "true", "yes", "y" and
     * "on" in any case, or exactly "1", mean on, and any other text means off: "ON " trims to "ON"
     * and is on, while "2", "0" and "false" are off.
     */
    public static boolean isConfigOn(String key, boolean defaultValue) {
        String value = getConfig(key, null);
        if (value == null) return defaultValue;
        value = value.trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value)
                || "y".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
    }

    /**
     * Parses as a double before narrowing, so "4000.0" gives 4000 and "2.9" gives 2; text that
     * does not parse gives the default.
     */
    static int getConfigInt(String key, int defaultValue) {
        String value = getConfig(key, null);
        if (value == null) return defaultValue;
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A missing or blank key gives "", so callers test for empty text rather than null.
     */
    public static String getConfigValue(Context context, String key) {
        return getConfig(key, "");
    }

    /**
     * Reads the same "configuration" group as getConfigValue, with the same "" fallback.
     */
    public static String getCommonDataValue(Context context, String key) {
        return getConfig(key, "");
    }

    public static int getWishlistLimit(Context context) {
        // most products a guest may shortlist before being asked to log in
        return getConfigInt("wishlist_limit", 100);
    }

    /** The catalogue's filter names, from the "filter_keys" setting (comma separated). */
    public static String[] getConfigSplitItems(Context context) {
        // A missing or blank setting falls back to the seven built-in filter names.
        String value = getConfig("filter_keys", null);
        if (StringHelper.isBlank(value)) return getDefaultFilterKeys();
        ArrayList<String> items = new ArrayList<>();
        // Pieces are trimmed and blank ones dropped: " Brand, ,Size" gives {"Brand", "Size"}.
        for (String item : value.split(",")) {
            if (!StringHelper.isBlank(item)) items.add(item.trim());
        }
        return items.toArray(new String[0]);
    }

    /**
     * A new array on each call, so a caller may change it without affecting later calls.
     */
    public static String[] getDefaultFilterKeys() {
        return new String[]{"Brand", "Categories", "Gender", "Price", "Color", "Size", "Discount"};
    }

    /**
     * The remaining points as text; "0" when the switch is unset or blank.
     */
    public static String getPrimaryConfig(Context context) {
        return getConfig("gtp_remaining_points", "0");
    }

    /**
     * Returned as text for the caller to parse; a blank switch value gives "30".
     */
    public static String getOtpResendDelay(Context context) {
        return getConfig("otp_resend_delay", "30");
    }

    public static String getOtpTimerSeconds(Context context) {
        return getConfig("otp_timer_seconds", "60");
    }

    /**
     * Attempt limits are text as well and default to "3".
     */
    public static String getResendAttemptLimit(Context context) {
        return getConfig("otp_resend_attempt_limit", "3");
    }

    public static String getVerifyCallAttemptLimit(Context context) {
        return getConfig("verify_call_attempt_limit", "3");
    }

    /**
     * Read through getConfigInt, so "3.0" reads as 3 and unreadable text falls back to 3.
     */
    public static int getLowStockThreshold(Context context) {
        return getConfigInt("low_stock_threshold", 3);
    }

    public static int getSessionTimeout(Context context) {
        // minutes
        return getConfigInt("session_timeout", 30);
    }

    /**
     * The banner and carousel intervals are read from separate keys with the same default of 4000,
     * so each can be tuned on its own.
     */
    public static int getAutoScrollInterval(Context context) {
        return getConfigInt("auto_scroll_interval", 4000);
    }

    public static int getCarouselScrollInterval(Context context) {
        return getConfigInt("carousel_scroll_interval", 4000);
    }

    public static String getShakeRange(Context context) {
        return getConfig("shake_range", "");
    }

    public static int getPdpSizeChartPosition() {
        return getConfigInt("pdp_size_chart_position", 0);
    }

    /**
     * A new, empty ReturnReasons on each call; no switch is read.
     */
    public static ReturnReasons getReturnReasonsType() {
        return new ReturnReasons();
    }

    /**
     * Off unless the switch holds one of isConfigOn's on values.
     */
    public static boolean isAddressScoreEnabled() {
        return isConfigOn("address_score_enabled", false);
    }

    public static boolean isMobikwikEnabled() {
        return isConfigOn("mobikwik_enabled", false);
    }

    public static boolean isPaytmEnabled() {
        return isConfigOn("paytm_enabled", false);
    }

    /**
     * Unlike the payment flags above, this one is on when the key is missing or blank.
     */
    public static boolean isWalletEnabled(Context context) {
        return isConfigOn("wallet_enabled", true);
    }

    /**
     * Off unless the "dev_logs" switch turns it on.
     */
    public static boolean isDevFlagEnabled() {
        return isConfigOn("dev_logs", false);
    }

    public static boolean isCarouselAutoScrollEnabled(Context context) {
        // The carousel and banner auto-scroll flags default to on.
        return isConfigOn("carousel_auto_scroll", true);
    }

    public static boolean isAutoScrollEnabled(Context context) {
        return isConfigOn("auto_scroll", true);
    }

    public static boolean isCouponCodeExpanded() {
        return isConfigOn("coupon_code_expanded", false);
    }

    public static boolean isThumbnailPreloadEnabled(Context context) {
        return isConfigOn("image_thumbnail_preload", false);
    }

    public static boolean isSmartLockEnabled(Context context) {
        return isConfigOn("smart_lock_enabled", false);
    }

    public static boolean isGuessThePriceEnabled(Context context) {
        return isConfigOn("gtp_enabled", false);
    }

    public static boolean isExchangeEnabled(Context context) {
        return isConfigOn("exchange_enabled", true);
    }

    public static boolean isGeoFilterEnabled() {
        return isConfigOn("geo_filter_enabled", false);
    }

    public static boolean isLocationFilterEnabled() {
        return isConfigOn("location_filter_enabled", false);
    }

    public static boolean isLocationFilterEnabled(Context context) {
        // The context overload reads the same switch as the no-argument form.
        return isLocationFilterEnabled();
    }

    public static boolean isPincodeEnabled() {
        return isConfigOn("pincode_filter_enabled", false);
    }

    public static boolean isIfscValid() {
        return isConfigOn("ifsc_lookup_enabled", false);
    }

    public static boolean isInterestIndicatorEnabled(Context context) {
        return isConfigOn("interest_indicator_enabled", false);
    }

    public static boolean isSellingIndicatorEnabled(Context context) {
        return isConfigOn("selling_indicator_enabled", false);
    }

    public static boolean isJpPartialPayment(Context context) {
        return isConfigOn("jp_partial_payment", false);
    }

    /**
     * isPartialPayment and isPartialPaymentEnabled read the same "partial_payment" key, so they
     * always agree.
     */
    public static boolean isPartialPayment(Context context) {
        return isConfigOn("partial_payment", false);
    }

    public static boolean isPartialPaymentEnabled(Context context) {
        return isConfigOn("partial_payment", false);
    }

    /**
     * Off by default like most flags in this group.
     */
    public static boolean isJuiceEnabled(Context context) {
        return isConfigOn("juice_enabled", false);
    }

    public static boolean isNotificationEnabled(Context context) {
        return isConfigOn("notification_tab_enabled", true);
    }

    public static boolean isShakeEnabled(Context context) {
        return isConfigOn("shake_enabled", false);
    }

    public static boolean isMobileVerificationEnabled() {
        // isMobileVerificationEnabled and isVerificationEnabled read the same key and so always
        // agree.
        return isConfigOn("mobile_verification_enabled", false);
    }

    public static boolean isVerificationEnabled() {
        return isConfigOn("mobile_verification_enabled", false);
    }

    public static boolean isOtpEnabled() {
        return isConfigOn("otp_enabled", false);
    }

    public static boolean isNewCategoryEnabled(Context context) {
        // isNewCategoryEnabled and isNewCategoryNav share the "new_category_enabled" key.
        return isConfigOn("new_category_enabled", false);
    }

    public static boolean isNewCategoryNav(Context context) {
        return isConfigOn("new_category_enabled", false);
    }

    public static boolean isOnboardingEnabled() {
        return isConfigOn("onboarding_enabled", false);
    }

    public static boolean isPeekOffsetEnabled(Context context) {
        return isConfigOn("peek_enabled", false);
    }

    public static boolean isPointsWidgetEnabled(Context context) {
        return isConfigOn("enable_points", false);
    }

    public static boolean isPullToRefreshEnabled(Context context) {
        // Pull to refresh defaults to on.
        return isConfigOn("pull_to_refresh_enabled", true);
    }

    public static boolean isReferEnabled(Context context) {
        // isReferEnabled and isReferralEnabled both read "referral_enabled".
        return isConfigOn("referral_enabled", false);
    }

    public static boolean isReferralEnabled(Context context) {
        return isConfigOn("referral_enabled", false);
    }

    public static boolean isRgb565Enabled(Context context) {
        return isConfigOn("rgb565_enabled", false);
    }

    public static boolean isSelfShipEnabled(Context context) {
        return isConfigOn("self_ship_enabled", false);
    }

    public static boolean isVersionFlagEnabled(Context context) {
        return isConfigOn("show_new_version_tag", false);
    }

    public static boolean isVideoEnabled() {
        // Video defaults to on when the switch is missing.
        return isConfigOn("video_enabled", true);
    }

    public static boolean isWishlistEnabled(Context context) {
        return isConfigOn("wishlist_enabled", true);
    }

    public static boolean isAutoApproveEnabled(Context context) {
        // The three payment-page flags below read keys with a "payu_" prefix and default to off.
        return isConfigOn("payu_auto_approve", false);
    }

    public static boolean isAutoSelectOtpEnabled(Context context) {
        return isConfigOn("payu_auto_select_otp", false);
    }

    public static boolean isMerchantSmsPermissionEnabled(Context context) {
        return isConfigOn("payu_merchant_sms_permission", false);
    }

    public static boolean isTrackingDisabled(Context context) {
        // True means tracking is off; the switch is phrased in the negative.
        return isConfigOn("otp_tracking_disabled", false);
    }

    public static boolean isExpressCheckoutEnabled(Context context) {
        return isConfigOn("express_checkout_enabled", false);
    }

    public static String getRequirementLabel() {
        // Runtime permissions came with API 23 (M); below it the label says none is needed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "Permission Required" : "Permission Not Required";
    }

    /**
     * The main API's base URL. It is the AppConstants setting (SettingsActivity's host, or the
     * server the start command and the tests point the app at), so requests follow a change at once.
     */
    public static String getBaseUrl() {
        return AppConstants.secureBaseUrl;
    }

    /** The host of the main API, whose cookies the web pages get. */
    public static String getHostName(Context context) {
        // Uri.getHost returns null when it cannot read a host from the base URL, and "" is
        // returned then.
        String host = Uri.parse(getBaseUrl()).getHost();
        return host == null ? "" : host;
    }

    public static String getSwitchPath() {
        // Delegates to AppUtils for the API path prefix.
        return AppUtils.getApiPathPrefix();
    }

    // ------------------------------------------------------------------ user details

    static AppPreferences prefs(Context context) {
        // Shared accessor for the AppPreferences singleton that the preference helpers below use.
        return AppPreferences.getInstance(context);
    }

    static String prefString(Context context, String key) {
        // A null context gives "" rather than an exception, so the user getters read as empty
        // without a context.
        if (context == null) return "";
        return prefs(context).getStringOrDefault(key, "");
    }

    public static String getUserId(Context context) {
        return prefString(context, KEY_USER_ID);
    }

    /**
     * getUidx, getLoggedInUidx and getCustomerId all return the same stored user id.
     */
    public static String getUidx(Context context) {
        return getUserId(context);
    }

    public static String getLoggedInUidx(Context context) {
        return getUserId(context);
    }

    public static String getCustomerId(Context context) {
        return getUserId(context);
    }

    /** A user counts as logged in while a user id (uidx) is stored for them. */
    public static boolean isLoggedIn(Context context) {
        return !StringHelper.isBlank(getUserId(context));
    }

    public static boolean isUserLoggedIn(Context context) {
        return isLoggedIn(context);
    }

    public static String getUserEmail(Context context) {
        return prefString(context, KEY_USER_EMAIL);
    }

    public static String getCustomerEmail(Context context) {
        return getUserEmail(context);
    }

    public static String getPreviousCustomerEmail(Context context) {
        return prefString(context, KEY_PREVIOUS_EMAIL);
    }

    public static String getEmailEncrypted(Context context) {
        // A blank email gives "" without hashing.
        String email = getUserEmail(context);
        if (StringHelper.isBlank(email)) return "";
        try {
            // MD5 over the trimmed, lower-cased email, so case and surrounding spaces do not
            // change the result; the 16-byte digest becomes 32 hex characters.
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(email.trim().toLowerCase(Locale.US).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // "%02x" keeps the leading zero of small bytes, so the hex text is always 32
            // characters long.
            for (byte b : hash) hex.append(String.format(Locale.US, "%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserFirstName(Context context) {
        return prefString(context, KEY_USER_FIRST_NAME);
    }

    public static String getUserGender(Context context) {
        return prefString(context, KEY_USER_GENDER);
    }

    public static String getUserPhoneNumber(Context context) {
        return prefString(context, KEY_USER_PHONE);
    }

    public static boolean isNewUser(Context context) {
        // A null context reads as false, the same as an unset flag.
        return context != null && prefs(context).getBooleanOrDefault(KEY_NEW_USER, false);
    }

    public static boolean isUserPhoneVerified(Context context) {
        return context != null && prefs(context).getBooleanOrDefault(KEY_USER_PHONE_VERIFIED, false);
    }

    public static boolean isPhoneVerified(Context context) {
        return isUserPhoneVerified(context);
    }

    public static boolean isMobileVerified(Context context) {
        return isUserPhoneVerified(context);
    }

    public static void markPhoneVerified(Context context) {
        // Only sets the flag; the next saveLoginDetails overwrites it with the profile's value.
        prefs(context).setBoolean(KEY_USER_PHONE_VERIFIED, true);
    }

    /** The installation id of this app copy: made once and kept. */
    public static String getUserToken(Context context) {
        // Returns null for a null context, unlike the string getters, which return "".
        if (context == null) return null;
        String id = prefs(context).getString(KEY_INSTALLATION_ID);
        // Made on the first call and reused afterwards; logout leaves it in place.
        if (StringHelper.isBlank(id)) {
            id = UUID.randomUUID().toString();
            prefs(context).putString(KEY_INSTALLATION_ID, id);
        }
        return id;
    }

    /** Drops the access and refresh tokens, in memory and stored. */
    public static void clearUserToken(Context context) {
        TokenStore.getInstance().clearTokens(context);
    }

    /** Forgets the signed-in user: their details, tokens, linked wallets and saved pincode. */
    public static void logout(Context context) {
        AppPreferences preferences = prefs(context);
        // The email is read before the loop removes it, so it survives as the previous email.
        String email = getUserEmail(context);
        if (!StringHelper.isBlank(email)) preferences.putString(KEY_PREVIOUS_EMAIL, email);
        // Removes the user keys, the CSRF token and the saved pincode; the installation,
        // advertising and previous-email keys stay.
        for (String key : new String[]{KEY_USER_ID, KEY_USER_FIRST_NAME, KEY_USER_LAST_NAME, KEY_USER_EMAIL,
                KEY_USER_PHONE, KEY_USER_PHONE_VERIFIED, KEY_USER_GENDER, KEY_USER_IMAGE, KEY_NEW_USER,
                "csrf_token", "pincode"}) {
            preferences.remove(key);
        }
        // Wallet state and tokens are cleared before the listeners are told, so a listener that
        // reads the stored state sees the logged-out user.
        clearAccountPrefs(context);
        clearUserToken(context);
        LoginListenerHub.getInstance().notifyListeners(null, false);
    }

    /** Drops the linked-wallet and gift card state of the account. */
    public static void clearAccountPrefs(Context context) {
        AppPreferences preferences = prefs(context);
        // Link, mobile and balance entries of the wallets, the wallet phone number, the gift card
        // link flag and the points values are removed.
        for (String key : new String[]{"paytm_wallet_link", "paytm_mobile", "paytm_balance", "mobikwik_wallet_link",
                "mobikwik_mobile", "mobikwik_balance", "phonepe_wallet_link", "phonepe_balance",
                "user_phone_no_wallet_key", "gc_linked", "points_value", "conversion_factor"}) {
            preferences.remove(key);
        }
    }

    // ------------------------------------------------------------------ stored preferences

    public static boolean getBoolPreference(Context context, String key) {
        // A missing key reads as false.
        return prefs(context).getBooleanOrDefault(key, false);
    }

    public static void saveBoolPreference(Context context, String key, boolean value) {
        prefs(context).putBoolean(key, value);
    }

    public static String getSavedPincode(Context context) {
        // Stored under "pincode", which logout removes.
        return prefString(context, "pincode");
    }

    public static void savePincode(Context context, String pincode) {
        prefs(context).putString("pincode", pincode);
    }

    public static void saveRefineFlag(boolean value, Context context) {
        // onAppResumed resets this flag to false.
        prefs(context).putBoolean("refine_applied", value);
    }

    public static String getPointsValue(Context context) {
        // Points and the conversion factor are kept as text, "0" when unset; clearAccountPrefs
        // removes both.
        return prefs(context).getStringOrDefault("points_value", "0");
    }

    public static void savePointsValue(Context context, String value) {
        prefs(context).putString("points_value", value);
    }

    public static String getConversionFactor(Context context) {
        return prefs(context).getStringOrDefault("conversion_factor", "0");
    }

    public static void saveConversionFactor(Context context, String value) {
        prefs(context).putString("conversion_factor", value);
    }

    /** Points are fetched again once the last fetch is older than the points refresh interval. */
    public static boolean shouldFetchPoints(Context context) {
        // A missing timestamp reads as 0, so the first call returns true.
        long last = prefs(context).getLong("points_fetch_time", 0);
        long now = System.currentTimeMillis();
        // With the default of 30 minutes, more than 1,800,000 ms must pass since the last true
        // result.
        if (now - last > TimeUnit.MINUTES.toMillis(getConfigInt("points_refresh_minutes", 30))) {
            // The time is recorded as the check says yes, so a second call right after returns
            // false: the check also marks the fetch as done.
            prefs(context).putLong("points_fetch_time", now);
            return true;
        }
        return false;
    }

    public static void saveGcLinked(Context context, boolean linked) {
        prefs(context).putBoolean("gc_linked", linked);
    }

    public static void setGiftCardApplied(boolean applied, Context context) {
        prefs(context).putBoolean("gift_card_applied", applied);
    }

    public static void setValvavoPointsApplied(boolean applied, Context context) {
        prefs(context).putBoolean("valvavo_points_applied", applied);
    }

    public static boolean isValvavoPointsApplied(Context context) {
        return prefs(context).getBooleanOrDefault("valvavo_points_applied", false);
    }

    public static boolean isValvavoPointsUsed(Context context) {
        return isValvavoPointsApplied(context);
    }

    public static String getImageModePreference(Context context) {
        // "zoom" when unset; hasImageModePreference tells whether a mode was ever stored.
        return prefs(context).getStringOrDefault("image_mode", "zoom");
    }

    public static boolean hasImageModePreference(Context context) {
        return !StringHelper.isBlank(prefs(context).getString("image_mode"));
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getIntOrDefault("launch_count", 0);
    }

    public static int getInAppLaunchCount(Context context) {
        // -1 when never saved, so callers can tell an unset count from zero.
        return prefs(context).getIntOrDefault("inapp_launch_count", -1);
    }

    public static void saveInAppLaunchCount(Context context, int count) {
        prefs(context).putInt("inapp_launch_count", count);
    }

    public static String getDptValue(Context context) {
        return prefs(context).getStringOrDefault("dpt", "");
    }

    /** The ids of the scratch cards seen last, oldest first, as saved by saveMongoIds. */
    public static Queue<String> loadMongoIds(Context context) {
        // A LinkedList keeps the JSON array's order, with the oldest id at the head.
        Queue<String> ids = new LinkedList<>();
        String saved = prefs(context).getString("scratch_mongo_ids");
        // Nothing saved gives an empty queue.
        if (StringHelper.isBlank(saved)) return ids;
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) ids.add(array.getString(i));
        } catch (JSONException e) {
            Log.e(TAG, "loadMongoIds", e);
        }
        return ids;
    }

    public static void saveMongoIds(Collection<String> ids, Context context) {
        // Written as a JSON array in iteration order; null stores "", which loadMongoIds reads as
        // an empty queue.
        prefs(context).putString("scratch_mongo_ids", ids == null ? "" : new JSONArray(ids).toString());
    }

    // ------------------------------------------------------------------ rating prompt

    public static String getRatingCount(Context context) {
        // The count as text, "0" before the first prompt.
        return String.valueOf(prefs(context).getIntOrDefault("rating_shown_count", 0));
    }

    public static void incrementRatingCount(Context context) {
        // A read followed by a write; each call adds one to the stored count.
        prefs(context).putInt("rating_shown_count", prefs(context).getIntOrDefault("rating_shown_count", 0) + 1);
    }

    public static void saveRatingShownTime(Context context, long time) {
        prefs(context).putLong("rating_shown_time", time);
    }

    public static void setPlayStoreRated(Context context, boolean rated) {
        prefs(context).putBoolean("play_store_rated", rated);
    }

    /** The first rating prompt is shown until it has been shown the configured number of times. */
    public static boolean isRatingCountReached(Context context) {
        // With the default rating_prompt_count of 1 this is true before the first
        // incrementRatingCount and false after it; a user marked as rated gets false.
        return !prefs(context).getBooleanOrDefault("play_store_rated", false)
                && prefs(context).getIntOrDefault("rating_shown_count", 0) < getConfigInt("rating_prompt_count", 1);
    }

    /** A further prompt is due once the configured days have passed since the last one. */
    public static boolean isRatingReviewDue(Context context) {
        if (prefs(context).getBooleanOrDefault("play_store_rated", false)) return false;
        // A saved time of 0 means the prompt was never shown, so no repeat is due before a first
        // time has been saved.
        long shown = prefs(context).getLong("rating_shown_time", 0);
        // With the default of 30 days, a repeat is due once 2,592,000,000 ms have passed since the
        // saved time.
        return shown > 0 && System.currentTimeMillis() - shown >= TimeUnit.DAYS.toMillis(getConfigInt("rating_prompt_days", 30));
    }

    public static boolean shouldShowRating(Context context) {
        return isRatingCountReached(context);
    }

    public static boolean shouldPromptRatingAgain(Context context) {
        return isRatingReviewDue(context);
    }

    // ------------------------------------------------------------------ wallets

    public static boolean isWalletLinked(String walletName, Context context) {
        if (StringHelper.isBlank(walletName)) return false;
        // The name is lower-cased, so "Wallet" and "wallet" both read "wallet_wallet_link", the
        // form of key that saveWallet writes.
        return prefs(context).getBooleanOrDefault(walletName.toLowerCase(Locale.US) + "_wallet_link", false);
    }

    public static boolean isWalletLinkedById(String walletId, Context context) {
        // Takes an id but reads it through the same lower-cased key as a name.
        return isWalletLinked(walletId, context);
    }

    public static String getWalletBalance(String walletName, Context context) {
        if (StringHelper.isBlank(walletName)) return "0";
        // The stored balance gets two decimals: "250" gives "250.00". A blank name gives "0"
        // unformatted, and unreadable stored text gives "".
        return formatTwoDecimals(prefs(context).getStringOrDefault(walletName.toLowerCase(Locale.US) + "_balance", "0"));
    }

    public static String getWalletMobile(String walletName, Context context) {
        if (StringHelper.isBlank(walletName)) return "";
        return prefs(context).getStringOrDefault(walletName.toLowerCase(Locale.US) + "_mobile", "");
    }

    public static boolean hasSufficientBalance(String balance, String amount) {
        // Commas are stripped and unreadable text counts as 0: ("1,500", "1200") is true, and an
        // unreadable amount is covered by any balance of 0 or more.
        return parseDoubleOrDefault(balance, 0) >= parseDoubleOrDefault(amount, 0);
    }

    public static boolean isAmountSufficient(String balance, String amount) {
        return hasSufficientBalance(balance, amount);
    }

    // ------------------------------------------------------------------ device and network

    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no network, and a network that is still connecting has
        // isConnected false, so both read as disconnected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** "wifi", "2G", "3G", "4G" or "NA" when there is no connection. */
    public static String getNetworkTypeName(Context context) {
        if (context == null) return "NA";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "NA";
        // A Wi-Fi connection reports "wifi" whatever its subtype.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        switch (info.getSubtype()) {
            // These subtypes are 2G and LTE is 4G; any subtype not listed falls to "3G".
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "3G";
        }
    }

    public static String getNetworkOperatorName(Context context) {
        // Needs a non-null context; a missing telephony service or operator name gives "".
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getNetworkOperatorName() == null ? "" : manager.getNetworkOperatorName();
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // False without a telephony service, and when the SIM is absent, locked or otherwise not
        // ready.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getLocalIpAddress() {
        try {
            // Walks the interfaces in the order the platform lists them and returns the first IPv4
            // address that is not loopback; IPv6 addresses are skipped.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> addresses = en.nextElement().getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A socket error is logged and ends the search with "".
            Log.e(TAG, "getLocalIpAddress", e);
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure may return null, and "" is returned then.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        // Returns the same value as getAndroidId.
        return getAndroidId(context);
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAdvertisingId(Context context) {
        return prefString(context, KEY_ADVERTISING_ID);
    }

    /**
     * Keeps an advertising id for the analytics headers. No advertising-id service is bundled, so
     * the installation's own random id stands for it.
     */
    public static void fetchAndStoreAdvertisingId(final Context context) {
        // Written only when nothing is stored, so the id stays the same across calls and launches.
        if (StringHelper.isBlank(getAdvertisingId(context))) {
            prefs(context).putString(KEY_ADVERTISING_ID, UUID.randomUUID().toString());
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppBuildNumberString(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode as text, "0" when the package info cannot be read.
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    /**
     * Any failure gives null; the two callers turn that into "" or "0".
     */
    static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String buildUserAgent(Context context, String userAgent) {
        // A blank agent falls back to the system "http.agent" property, or "" when it is unset,
        // and the app token is appended after it.
        String base = StringHelper.isBlank(userAgent) ? System.getProperty("http.agent", "") : userAgent;
        // trim removes the leading space left when the base agent is empty.
        return (base + " ValvavoRetailAndroid/" + getAppVersionName(context) + " (Phone, " + getDeviceModel()
                + "; Android " + Build.VERSION.RELEASE + ")").trim();
    }

    public static String getClientInfo(Context context) {
        // Pipe-separated: "Android", release, device model and version name.
        return "Android|" + Build.VERSION.RELEASE + "|" + getDeviceModel() + "|" + getAppVersionName(context);
    }

    public static String getDeviceInfo(Context context) {
        return getDeviceModel() + "|Android " + Build.VERSION.RELEASE;
    }

    public static String getNetworkInfo(Context context) {
        return getNetworkTypeName(context) + "|" + getNetworkOperatorName(context);
    }

    public static String getCampaignInfo(Context context) {
        return prefs(context).getStringOrDefault("utm_campaign", "");
    }

    public static String getChannelInfo(Context context) {
        String source = prefs(context).getStringOrDefault("utm_source", "");
        String medium = prefs(context).getStringOrDefault("utm_medium", "");
        // Both parts blank gives ""; a single blank part still yields "source|" or "|medium".
        return StringHelper.isBlank(source) && StringHelper.isBlank(medium) ? "" : source + "|" + medium;
    }

    public static JSONObject getDeviceData(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("deviceId", getAndroidId(context));
            // Calling getUserToken creates the installation id if it does not exist yet.
            data.put("installationId", getUserToken(context));
            data.put("model", getDeviceModel());
            data.put("os", "Android " + Build.VERSION.RELEASE);
            data.put("appVersion", getAppVersionName(context));
            data.put("network", getNetworkTypeName(context));
        } catch (JSONException e) {
            Log.e(TAG, "getDeviceData", e);
        }
        return data;
    }

    public static boolean isJellyBeanOrAbove() {
        // API 16 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSdkAtLeast17() {
        // API 17 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the false case.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageLaunchable(Context context, String packageName) {
        // Needs a launcher entry, so an installed app without one counts as not launchable.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static Currency getIndianCurrency() {
        // ISO 4217 code for the Indian rupee.
        return Currency.getInstance("INR");
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    // ------------------------------------------------------------------ screen and views

    public static int dpToPx(int dp) {
        // Uses the system resources' density, so no context is needed: 4 dp at density 2.75 gives
        // round(11.0) = 11 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        // The same conversion through the context's display metrics.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPixels(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPixelsAlt(int dp) {
        return dpToPx(dp);
    }

    public static int pixelsToDp(int px) {
        // The inverse of dpToPx, rounded: 11 px at density 2.75 gives 4 dp.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity includes the user's font scale, so the result follows the system text size
        // setting.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Densities above xxhdpi are treated as xxhdpi when picking image sizes. */
    public static int capDensity(int densityDpi) {
        // 640 gives DENSITY_XXHIGH (480); lower densities pass through unchanged.
        return Math.min(densityDpi, DisplayMetrics.DENSITY_XXHIGH);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen resolution as "width x height". */
    public static String getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return dimenByName(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimenByName(context, "navigation_bar_height");
    }

    public static int getNavigationBarWidth(Context context) {
        return dimenByName(context, "navigation_bar_width");
    }

    static int dimenByName(Context context, String name) {
        Resources resources = context.getResources();
        // Looks the dimension up by name in the framework's "android" package; a device without it
        // gives 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getOrientationType(Activity activity) {
        // Only landscape maps to the landscape constant; portrait, square and undefined
        // configurations all give the portrait constant.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getThemeAttrResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveAttribute follows references, so a resource id means a colour resource is read;
        // otherwise the raw value, such as a literal colour in the theme, is returned.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId) : value.data;
    }

    /** Image width in px for a catalogue grid cell: half the screen. */
    public static String getProductImageSize(Context context) {
        // Integer half of the width: 1080 px and 1081 px both give "540".
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels / 2);
    }

    public static String getCatalogImageSize(Context context) {
        return getProductImageSize(context);
    }

    public static String getProductImageType(Context context) {
        int density = capDensity(context.getResources().getDisplayMetrics().densityDpi);
        // Devices at xhdpi (320) or denser get the larger transform, the rest the smaller one.
        return density >= DisplayMetrics.DENSITY_XHIGH ? "h_1440,q_90,w_1080" : "h_960,q_80,w_720";
    }

    public static void hideKeyboard(Context context) {
        // Non-Activity contexts are ignored, as they have no window to take a token from.
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies a window token, so the keyboard still
        // hides.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard when it is hidden and closes it when it is shown.
        if (manager != null) manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /** Enables or disables a view and every view inside it. */
    public static void setViewTreeEnabled(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses depth-first, so nested groups are covered too.
                setViewTreeEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static void setVisibleOrGone(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space.
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the text, or hides the view when it is blank (or "NA" when hideNa is set). */
    public static void setTextOrHide(TextView view, String text, boolean hideNa) {
        if (view == null) return;
        // With hideNa, "NA" in any case and with surrounding spaces also hides the view.
        if (StringHelper.isBlank(text) || (hideNa && "NA".equalsIgnoreCase(text.trim()))) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /** As setTextOrHide, but the row holding the text is shown or hidden with it. */
    public static void setTextAndVisibility(View layout, TextView view, String text, boolean hideNa) {
        // The text is not set while hidden, so the view keeps its old text until a visible call.
        boolean hide = StringHelper.isBlank(text) || (hideNa && "NA".equalsIgnoreCase(text.trim()));
        if (layout != null) layout.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (view != null && !hide) view.setText(text);
    }

    public static void focusAndScrollTo(final View view) {
        if (view == null) return;
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the current layout pass; requestChildFocus asks the
                // parent, such as a ScrollView, to bring the view into sight.
                view.getParent().requestChildFocus(view, view);
            }
        });
    }

    public static void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                // Checking isShowing first avoids dismissing a window that is already closed.
                popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                // the window's activity is already gone
            }
        }
    }

    /** Sizes a list view inside a scroll view so that all its rows show. */
    public static void setListViewHeightToContent(ListView listView) {
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter == null) return;
        // Before layout the list has no width yet, so the screen width bounds the rows instead.
        int available = listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels;
        int width = View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, and measured with unbounded height.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so there is one fewer than rows: three rows of 100 px with 2
        // px dividers give 304.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** Drops the drawables of a view tree that is going away, so their bitmaps can be freed. */
    public static void recycleViewTree(View view, boolean recursive) {
        if (view == null) return;
        // setCallback(null) detaches the background, so the drawable no longer refers back to the
        // view.
        if (view.getBackground() != null) view.getBackground().setCallback(null);
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
        // Children of AdapterViews are not walked.
        if (recursive && view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleViewTree(group.getChildAt(i), true);
            }
        }
    }

    public static Bitmap viewToBitmap(View view, int width, int height) {
        // Measured and laid out at the exact size, so a view that was never attached can still be
        // drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // A size of 0 becomes 1, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A plain tile with the text centred on it, used where a bank or wallet logo fails. */
    public static BitmapDrawable createTextDrawable(Context context, String text, float textSize, int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = text == null ? "" : text;
        // Centres the text vertically: ascent is negative, so with ascent -30 and descent 8 the
        // baseline sits 11 px below the middle.
        float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        // Align.CENTER makes x the horizontal centre of the text.
        canvas.drawText(label, width / 2f, y, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void setActionBarEmbeddedTabs(ActionBar actionBar, boolean embedded) {
        // Embedded gives a 4 dp elevation, otherwise 0.
        if (actionBar != null) actionBar.setElevation(embedded ? dpToPx(4) : 0);
    }

    public static void styleActionBar(ActionBar actionBar, boolean withShadow) {
        setActionBarEmbeddedTabs(actionBar, withShadow);
    }

    public static void styleSearchText(TextView searchText) {
        if (searchText == null) return;
        searchText.setTextColor(Color.BLACK);
        searchText.setHintTextColor(Color.GRAY);
    }

    public static SpannableStringBuilder colorizeSubstring(Context context, SpannableStringBuilder builder, String text, String part) {
        // Blank text or a blank part returns the builder untouched.
        if (builder == null || StringHelper.isBlank(text) || StringHelper.isBlank(part)) return builder;
        // Only the first occurrence in text is coloured, and its index is used on the builder, so
        // the builder must hold the same text.
        int start = text.indexOf(part);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start,
                    start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** Trend arrows for the interest levels 1 to 3 of catalogue and bag items. */
    public static int getTrendingIcon(int level, boolean small) {
        // Levels outside 1 to 3 give 0, meaning no icon; only level 1 has a separate small icon.
        switch (level) {
            case 1:
                return small ? android.R.drawable.star_on : android.R.drawable.star_big_on;
            case 2:
                return android.R.drawable.arrow_up_float;
            case 3:
                return android.R.drawable.ic_menu_recent_history;
            default:
                return 0;
        }
    }

    public static int getSellingIndicatorIcon(int type, boolean small) {
        return getTrendingIcon(type, small);
    }

    public static String getTrendMessage(Context context, int level) {
        // The texts come from the switches with fixed defaults; other levels give "".
        switch (level) {
            case 1:
                return getConfig("trend_msg_1", "Selling fast");
            case 2:
                return getConfig("trend_msg_2", "Trending");
            case 3:
                return getConfig("trend_msg_3", "Popular");
            default:
                return "";
        }
    }

    // ------------------------------------------------------------------ messages

    public static void showToast(Context context, String message) {
        // A null context or blank text shows nothing.
        if (context == null || StringHelper.isBlank(message)) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToastResource(context, resId);
    }

    public static void showToastResource(Context context, int resId) {
        if (context != null) Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    /** Shows the message as a snackbar on the view, or as a toast when there is no view. */
    public static void showMessage(String message, View view, Context context) {
        // A snackbar needs a view; a blank message with a view goes to showToast, which drops it.
        if (view != null && !StringHelper.isBlank(message)) {
            android.support.design.widget.Snackbar.make(view, message, android.support.design.widget.Snackbar.LENGTH_LONG).show();
        } else {
            showToast(context, message);
        }
    }

    /** Shows the message, or the common error text when there is none. */
    public static void showErrorIfEmpty(String message, Context context) {
        if (context == null) return;
        // A blank message is replaced by the common error string.
        showToast(context, StringHelper.isBlank(message) ? context.getString(R.string.common_error_msg) : message);
    }

    public static String defaultErrorMessage(String message) {
        return StringHelper.isBlank(message) ? "Please enter a valid value" : message;
    }

    /** A two-button alert; the positive button hands the action id to the listener. */
    public static void showAlertDialog(Context context, String title, String message, String positive, String negative,
                                       final IndexListener listener, final int actionId) {
        // No dialog for a finishing activity; a non-Activity context is still tried.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) return;
        // The negative button passes a null listener, so it only closes the dialog; only the
        // positive button reaches the listener.
        new android.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (listener != null) listener.onIndex(actionId);
                    }
                })
                .setNegativeButton(negative, null).show();
    }

    public static void logException(String message, boolean report) {
        // A null message is logged as the text "null".
        Log.e(TAG, message == null ? "null" : message);
    }

    public static void logError(String message, boolean report) {
        Log.e(TAG, message == null ? "null" : message);
    }

    // ------------------------------------------------------------------ starting screens

    /** Opens a web page in the app's web view screen. */
    public static void openWebPage(Context context, String url, String title) {
        if (context == null || StringHelper.isBlank(url)) return;
        Intent intent = new Intent().setClassName(context, WEB_VIEW_SCREEN);
        // The isMobileApp flag is added unless the URL already carries it.
        intent.putExtra("static_web_page_url", appendMobileAppFlag(url));
        intent.putExtra("title", title);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; the
        // other starters below follow the same rule.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWebPageFromActivity(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }

    public static void openWebView(Context context, String url, String title) {
        openWebPage(context, url, title);
    }

    /** Opens the login screen on the given fragment (sign up, forgot password, ...). */
    public static void openLoginFragment(Context context, String fragmentName) {
        if (context == null) return;
        Intent intent = new Intent().setClassName(context, AUTH_SCREEN);
        // openLoginScreen passes null for the fragment name.
        intent.putExtra("fragName", fragmentName);
        // from the auth screen itself the fragment opens in it (onNewIntent), whose extras (cpnname) stay
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openLoginScreen(Context context) {
        openLoginFragment(context, null);
    }

    /** Opens the login screen with a message telling why logging in is needed. */
    public static void openLoginWithMessage(Context context, String message, boolean forResult) {
        if (context == null) return;
        Intent intent = new Intent().setClassName(context, AUTH_SCREEN);
        intent.putExtra("login_message", message);
        // Request code 1001 is used only when the caller is an Activity and asks for a result;
        // otherwise the screen starts normally.
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1001);
        } else {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void restartToSplash(Activity activity) {
        Intent intent = new Intent().setClassName(activity, SPLASH_SCREEN);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so the splash screen starts a
        // fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void dialPhone(Context context, String number) {
        if (context == null || StringHelper.isBlank(number)) return;
        try {
            // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.telephony_not_supported));
        }
    }

    public static void callNumber(Context context, String number) {
        dialPhone(context, number);
    }

    public static void copyToClipboard(Context context, String text) {
        // A null text copies nothing; an empty text is copied.
        if (context == null || text == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            showToast(context, "Copied to clipboard");
        }
    }

    public static boolean openPlayStore(Context context) {
        // Uses the market: scheme; returns false when no installed app handles it.
        return startIfPossible(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static boolean openPlayStoreListing(Context context) {
        return openPlayStore(context);
    }

    public static boolean shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getConfig("share_app_text", "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        return startIfPossible(context, Intent.createChooser(intent, "Share"));
    }

    public static void sendFeedbackEmail(Context context) {
        // A blank feedback address still opens a mail composer, with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getConfig("feedback_email", "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: Android app " + getAppVersionName(context));
        // Two blank lines at the start leave room above the client details.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + getClientInfo(context));
        startIfPossible(context, intent);
    }

    static boolean startIfPossible(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    static final String CATALOG_SCREEN = "com.valvavo.android.view.activity.CatalogActivity";
    static final String HOME_SCREEN = "com.valvavo.android.view.activity.ValvavoMainActivity";
    static final String APP_SERVICE = "com.valvavo.android.service.ValvavoService";

    /** Opens the catalogue with the search results of a spoken query. */
    public static void startVoiceSearch(Context context, String query, String method, String callerType) {
        if (context == null || StringHelper.isBlank(query)) return;
        Intent intent = new Intent().setClassName(context, CATALOG_SCREEN);
        // The trimmed query serves as the catalogue url and as each search string.
        intent.putExtra("url", query.trim());
        intent.putExtra("action_bar_header_value1", "");
        intent.putExtra("action_bar_header_value2", "");
        intent.putExtra("is_search", true);
        intent.putExtra("search_string", query.trim());
        intent.putExtra("recent_search_string", query.trim());
        intent.putExtra("ga_search_action_key", method);
        intent.putExtra("source_activity", callerType);
        intent.putExtra("extra_source_activity", " url: " + query.trim());
        // setFlags replaces any earlier flags, and CLEAR_TOP closes screens above an existing
        // catalogue screen; NEW_TASK is added afterwards so it is kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A spoken search: kept among the recent searches, then opened as a catalogue search. */
    public static void handleVoiceResult(Context context, String query, String method, String callerType) {
        if (context == null || StringHelper.isBlank(query)) return;
        // Saved before the screen opens, so the new query is already among the recent searches.
        saveRecentSearch(context, query);
        startVoiceSearch(context, query, method, callerType);
    }

    /**
     * Shows the update dialog on the home screen when the "versioncontrol" switch feed asks for
     * an update: always for a forced update, once a run for a suggested one.
     */
    public static void checkForceUpgrade(Activity activity) {
        if (activity == null) return;
        String force;
        String soft;
        String message;
        try {
            SwitchStorage storage = SwitchManager.getStorage("versioncontrol");
            if (storage == null) return;
            // The three values are read inside the try, so a feed that is not set up ends the
            // check quietly.
            force = storage.getString2("forceUpdate", "false");
            soft = storage.getString2("softUpdate", "false");
            message = storage.getString2("message", "");
        } catch (IllegalStateException e) {
            // the version feed is not set up
            return;
        }
        boolean forced = "true".equalsIgnoreCase(force);
        // A forced update ignores the marker. A soft update shows once per process, because
        // softUpgradeShown is static and nothing here resets it.
        if (!forced && (!"true".equalsIgnoreCase(soft) || softUpgradeShown)) return;
        // Also set for forced updates, so after a forced dialog a later soft-only update is not
        // shown in this process.
        softUpgradeShown = true;
        Intent intent = new Intent().setClassName(activity, HOME_SCREEN);
        intent.putExtra("is_force_upgrade", forced);
        intent.putExtra("upgrade_message", message);
        // CLEAR_TOP with SINGLE_TOP hands the intent to the existing home screen instead of
        // creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Static, so it lasts as long as the process.
     */
    private static boolean softUpgradeShown;

    /** Keeps the campaign of an app open from a link or a push notification. */
    public static void trackAppOpen(Intent intent, Activity activity) {
        if (intent == null || activity == null) return;
        Uri data = intent.getData();
        // Only links with a query carry campaign data; storeUtmParams then keeps the three utm
        // keys.
        if (data != null && data.getQuery() != null) {
            storeUtmParams(data.getQuery(), activity);
        }
    }

    /** Recent searches of the search screen, newest first. */
    public static LinkedHashSet<SearchSuggestion> getRecentSearches(Context context) {
        RecentSearchesStore store = new RecentSearchesStore(context);
        // The store is closed in finally, even when reading fails.
        try {
            return store.getRecentSearches();
        } finally {
            store.close();
        }
    }

    public static void saveRecentSearch(Context context, String query) {
        RecentSearchesStore store = new RecentSearchesStore(context);
        try {
            store.addRecentSearch(query);
        } finally {
            store.close();
        }
    }

    public static void saveRecentItem(Context context, String query) {
        saveRecentSearch(context, query);
    }

    /**
     * Runs one of the app service's jobs: 2 bag and wishlist summaries, 4 and 16 user details,
     * 8 metadata, 32 product attributes, 64 payment options.
     */
    public static void startServiceTask(Context context, int serviceId) {
        Intent intent = new Intent().setClassName(context, APP_SERVICE);
        intent.putExtra("com.valvavo.service_name", serviceId);
        // Every job uses JobIntentService job id 1000 with the same component; the job kind
        // travels in the "com.valvavo.service_name" extra.
        JobIntentService.enqueueWork(context.getApplicationContext(), new ComponentName(context, APP_SERVICE), 1000, intent);
    }

    /**
     * Runs the job now when the network is up and queueing is not asked for; otherwise keeps it
     * among the pending service hits that the home screen runs later.
     */
    public static void startServiceOrQueue(Context context, int serviceId, boolean queue) {
        if (!queue && isNetworkConnected(context)) {
            startServiceTask(context, serviceId);
        } else {
            AppPreferences preferences = prefs(context);
            // Queued jobs are OR-ed into a bit mask: queuing 2 and then 64 stores 66, and queuing
            // 2 twice still stores 2.
            preferences.putInt("valvavo_sevice_api_hits", preferences.getIntOrDefault("valvavo_sevice_api_hits", 0) | serviceId);
        }
    }

    /** Bag and wishlist summaries. */
    public static void startPrimarySync(Context context) {
        startServiceTask(context, 2);
    }

    /** Payment options. */
    public static void startSecondarySync(Context context) {
        startServiceTask(context, 64);
    }

    /** The account metadata (early access slot and the rest) after a login. */
    public static void startSlotSync(Context context) {
        startServiceTask(context, 8);
    }

    public static boolean isFacebookEmailGranted() {
        // False when nobody is logged in with Facebook or the token has no permission set.
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.getPermissions() != null && token.getPermissions().contains("email");
    }

    public static void logOutFacebook() {
        try {
            LoginManager.getInstance().logOut();
        } catch (RuntimeException e) {
            // the Facebook SDK was never initialised
            Log.w(TAG, "logOutFacebook", e);
        }
    }

    /** The parameters of a wishlist add or remove: the style, its size and the shortlist entry. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static HashMap buildTrackingMap(String sku, String simpleSku, Object shortlist) {
        HashMap params = new HashMap();
        params.put("sku", sku);
        params.put("simple_sku", simpleSku);
        params.put("shortlist", shortlist);
        return params;
    }

    /**
     * The parameters of moving a wishlist item to the bag, under the names the wishlist request
     * reads (style, size sku); the entry comes back as the response's payload.
     */
    public static HashMap<String, Object> buildMoveToCartParams(String itemId, String skuId, Object entry) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sku", itemId);
        params.put("simple_sku", skuId);
        params.put("shortlist", entry);
        return params;
    }

    /** The X-VALVAVO-APP header of web pages: the app family and version, and the bag's SKUs. */
    public static String buildAppFamilyHeader(Context context, ArrayList skus) {
        // Semicolon-separated fields; the SKUs are joined with commas and left out when the list
        // is null or empty.
        StringBuilder header = new StringBuilder("appFamily=ShopappRetailAndroid;appVersion=")
                .append(getAppVersionName(context)).append(";deviceId=").append(getAndroidId(context));
        if (skus != null && !skus.isEmpty()) header.append(";skus=").append(TextUtils.join(",", skus));
        return header.toString();
    }

    /** The title of the page shown when the bag is closed outside a sale slot. */
    public static String buildCartBlockInfo(int saleMode) {
        // A title for the sale mode is looked for first, e.g. "cart_block_title_2", then the
        // general title, then the built-in text.
        return getConfig("cart_block_title_" + saleMode, getConfig("cart_block_title", "Sale is not live yet"));
    }

    /** The image name of a filter value: "header_value_key.png", or "" when a part is missing. */
    public static String buildImageName(String header, String value, String imageKey) {
        if (StringHelper.isBlank(value) || StringHelper.isBlank(imageKey)) return "";
        // ("Color", "Navy Blue", "sq") gives "Color_Navy Blue_sq", which is lower-cased and has
        // each run of other characters turned into one "_": "color_navy_blue_sq.png".
        String name = (StringHelper.isBlank(header) ? "" : header + "_") + value + "_" + imageKey;
        return name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_") + ".png";
    }

    public static String getValvavoCreditsText(Context context) {
        // No credits stored gives ""; otherwise the amount gets Indian grouping, e.g. "1500" shows
        // as "1,500" after the label.
        String credits = prefs(context).getStringOrDefault("valvavo_credits", "");
        return StringHelper.isBlank(credits) ? "" : "Valvavo Credit: Rs. " + formatPrice(credits);
    }

    /**
     * Whether a tap on a category row asks the catalogue to keep the category tree ("mct"):
     * true when it moves up above the deepest selected level.
     */
    public static boolean isProductSelectable(RefineAttribute categoryFilter, int position) {
        // A max index of -1 means nothing is selected and gives false; with max index 2, rows 0
        // and 1 give true.
        return categoryFilter != null && categoryFilter.getMaxIndex() != -1 && position < categoryFilter.getMaxIndex();
    }

    /** The stored path of the user's picture; "" when there is none. */
    public static String getUserImagePath(Context context) {
        return prefString(context, KEY_USER_IMAGE);
    }

    /** The user's picture: the stored picture URL, else the default (initial) drawable. */
    public static void loadUserImage(Activity activity, ImageView imageView, Drawable defaultDrawable) {
        if (activity == null || imageView == null) return;
        String url = prefString(activity, KEY_USER_IMAGE);
        if (StringHelper.isBlank(url)) {
            imageView.setImageDrawable(defaultDrawable);
        } else {
            // The default drawable serves as placeholder and error image, so a failed load still
            // shows it; the picture is cropped to a circle.
            Glide.with(activity).load(url).apply(RequestOptions.placeholderOf(defaultDrawable).error(defaultDrawable)
                    .circleCrop()).into(imageView);
        }
    }

    /** The first screen of an instant app about to ask for the install: keeps where it was. */
    public static void prepareInstantAppInstall(Activity activity) {
        // Stores "" when the launching intent has no data, replacing any earlier link.
        prefs(activity).putString("deferred_deeplink", activity.getIntent() != null && activity.getIntent().getData() != null
                ? activity.getIntent().getData().toString() : "");
    }

    public static void showInstallPrompt(Activity activity) {
        prepareInstantAppInstall(activity);
    }

    /** The catalogue screen came back: forget a pending refine. */
    public static void onAppResumed(Context context) {
        if (context != null) prefs(context).putBoolean("refine_applied", false);
    }

    /**
     * Builds the prompt request of a switch feed or a periodic job for the prompt scheduler.
     */
    public static PromptRequest buildFilterRequest(String key, PromptConfig.PromptPriority priority, long delayMs,
                                                   PromptScheduler.PromptListener callback, boolean repeatable) {
        PromptConfig config = new PromptConfig();
        config.setKey(key);
        config.setPriority(priority);
        // The delay is clamped to 0..Integer.MAX_VALUE before the int cast: -5 gives 0 and
        // 3,000,000,000 gives 2,147,483,647.
        config.setDelayMs((int) Math.min(Integer.MAX_VALUE, Math.max(0, delayMs)));
        config.setRepeatable(repeatable);
        PromptRequest request = new PromptRequest();
        request.setConfig(config);
        request.setCallback(callback);
        return request;
    }

    static final String DEEP_LINK_SCREEN = "com.valvavo.android.view.activity.DeepLinkActivity";

    /** The render widget (video or YouTube) that plays or played last on the page. */
    private static RenderWidget currentWidget;

    /**
     * pauseVideoWidget and refreshYoutubeWidget act on whatever widget was set last.
     */
    public static RenderWidget getCurrentWidget() {
        return currentWidget;
    }

    public static void setCurrentWidget(RenderWidget widget) {
        currentWidget = widget;
    }

    /** Pauses the video of the current widget, if it plays one, and shows its play button again. */
    public static void pauseVideoWidget() {
        // A null widget or view finds no video, and nothing happens.
        View view = currentWidget == null ? null : currentWidget.getView();
        VideoView video = findVideoView(view);
        if (video != null) {
            if (video.isPlaying()) video.pause();
            // The preview controls are shown even when the video was already paused.
            showPreviewControls(view);
        }
    }

    /** Puts an embedded YouTube widget back to its preview: preview image and play button shown. */
    public static void refreshYoutubeWidget() {
        View view = currentWidget == null ? null : currentWidget.getView();
        // Only a widget with no VideoView in its tree is reset here.
        if (view != null && findVideoView(view) == null) showPreviewControls(view);
    }

    static VideoView findVideoView(View view) {
        // Depth-first, so the first VideoView in child order is returned.
        if (view instanceof VideoView) return (VideoView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoView found = findVideoView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void showPreviewControls(View view) {
        // Every ImageView in the tree is made visible; other views keep their visibility.
        if (view instanceof ImageView) {
            view.setVisibility(View.VISIBLE);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) showPreviewControls(group.getChildAt(i));
        }
    }

    /** The analytics label of a banner or widget item: its id and the number given ("id|3"). */
    public static String buildProductLabel(CatalogNode item, int value) {
        // The name comes first, then the slug; when both are blank the label is "NA|" plus the
        // number, e.g. "NA|3".
        String id = item == null ? null : firstNonEmpty(item.getName(), item.getSlug());
        return (StringHelper.isBlank(id) ? "NA" : id) + "|" + value;
    }

    /** A voice command that names a page: opens its deep link ("url" or "deeplink" entity). */
    public static void handleDeepLink(Context context, HashMap<String, JsonElement> params) {
        if (context == null || params == null) return;
        // An entry under "url" wins even when "deeplink" is also present.
        JsonElement link = params.containsKey("url") ? params.get("url") : params.get("deeplink");
        // A missing or JSON-null value, or an object or array, ends the call.
        if (link == null || link.isJsonNull() || !link.isJsonPrimitive()) return;
        String url = link.getAsString();
        if (StringHelper.isBlank(url)) return;
        // setClassName sends the VIEW intent to this app's deep link screen instead of letting the
        // system choose.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())).setClassName(context, DEEP_LINK_SCREEN);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The Google sign-in result as the login form field: its id token (or the server auth code). */
    public static FormField buildGoogleAuth(GoogleSignInAccount account, String serverAuthCode) {
        FormField field = new FormField();
        field.setName("idToken");
        String token = account == null ? null : account.getIdToken();
        // A blank id token falls back to the server auth code, which may itself be null.
        field.setValue(StringHelper.isBlank(token) ? serverAuthCode : token);
        return field;
    }

    public static void putIdTokenParam(FormField field, HashMap<String, String> params) {
        if (field != null && params != null) params.put("idToken", field.getValue());
    }

    /** The Facebook login parameters: the access token, and the profile read from the graph call. */
    public static void fillUserTrackingParams(PaymentDetails fbUser, String accessToken, String url,
                                              HashMap<String, String> params, String referralCode) {
        if (params == null) return;
        // The access token goes in even when null; the other values go in only when not blank.
        params.put("FBAccessToken", accessToken);
        if (url != null) params.put("url", url);
        if (fbUser != null) {
            // the profile parser keeps id, names, gender and email in these fields
            putIfSet(params, "fbId", fbUser.getCardType());
            putIfSet(params, "firstName", fbUser.getCardNumber());
            putIfSet(params, "lastName", fbUser.getExpiry());
            putIfSet(params, "gender", fbUser.getHolderName());
            putIfSet(params, "email", fbUser.getBank());
        }
        putIfSet(params, "referralCode", referralCode);
    }

    static void putIfSet(Map<String, String> params, String key, String value) {
        if (!StringHelper.isBlank(value)) params.put(key, value);
    }

    /**
     * Stores the signed-in user's profile (the login or profile response): uidx, names, email,
     * phone and its verification, gender, picture and whether the account is new.
     */
    public static void saveLoginDetails(CheckoutDetails details, int requestId, String source, Context context, boolean isExpress) {
        if (details == null || context == null) return;
        AppPreferences preferences = prefs(context);
        // A response with a blank title keeps the uidx already stored, so isLoggedIn does not
        // change on such a refresh.
        String uidx = firstNonEmpty(details.getTitle(), getUserId(context));
        preferences.putString(KEY_USER_ID, uidx);
        // putPref skips nulls but writes empty strings, so a null field keeps its old value while
        // an empty one clears it.
        putPref(preferences, KEY_USER_FIRST_NAME, details.getDescription());
        putPref(preferences, KEY_USER_LAST_NAME, details.getImageUrl());
        putPref(preferences, KEY_USER_EMAIL, details.getSubtitle());
        putPref(preferences, KEY_USER_PHONE, details.getPrice());
        putPref(preferences, KEY_USER_GENDER, details.getLink());
        putPref(preferences, KEY_USER_IMAGE, details.getCategory());
        // Both booleans are written on each save, replacing what markPhoneVerified or an earlier
        // login stored.
        preferences.putBoolean(KEY_USER_PHONE_VERIFIED, details.isAvailable());
        preferences.putBoolean(KEY_NEW_USER, details.isSale());
        preferences.putString("login_source", source == null ? "" : source);
        preferences.putBoolean("express_login", isExpress);
    }

    static void putPref(AppPreferences preferences, String key, String value) {
        if (value != null) preferences.putString(key, value);
    }

    /**
     * A login went through: the profile is stored, the bag and wishlist summaries are fetched
     * again and the screens that follow the login state are told.
     */
    public static void onLoginSuccess(CheckoutDetails details, int requestId, String source, Context context, boolean isExpress) {
        if (details == null || context == null) return;
        // The profile is stored first, so the bag sync and the listeners see the new user.
        saveLoginDetails(details, requestId, source, context, isExpress);
        // Bag and wishlist job 2 runs now when online, or is queued in the pending mask.
        startServiceOrQueue(context, 2, false);
        // the drawer, bag and home widgets follow the login state
        LoginListenerHub.getInstance().notifyListeners(details, true);
    }

    /**
     * A sign-up went through: the email and gender typed into the form ({email, gender}) stand in
     * for those the profile response left out, and the account counts as new.
     */
    public static void trackSignUpDetails(CheckoutDetails details, String source, Context context, String[] formValues) {
        if (context == null) return;
        // A null profile skips the save, but the form values and the new-user flag are still
        // stored.
        if (details != null) saveLoginDetails(details, 0, source, context, false);
        AppPreferences preferences = prefs(context);
        // Form values fill the email and gender only when the stored ones are still blank after
        // the save.
        if (formValues != null && formValues.length > 0 && StringHelper.isBlank(getUserEmail(context))) {
            putPref(preferences, KEY_USER_EMAIL, formValues[0]);
        }
        if (formValues != null && formValues.length > 1 && StringHelper.isBlank(getUserGender(context))) {
            putPref(preferences, KEY_USER_GENDER, formValues[1]);
        }
        // Set after saveLoginDetails, which may have written false from the profile.
        preferences.putBoolean(KEY_NEW_USER, true);
    }

    /** The push beacon's installation record of this device and user. */
    public static BeaconConfig buildBeaconConfig(Context context) {
        BeaconConfig config = new BeaconConfig();
        config.setUserId(getUserId(context));
        config.setClientVersion(getAppBuildNumberString(context));
        config.setMobileNumber(getUserPhoneNumber(context));
        config.setGcmSenderId(getConfig("gcm_sender_id", ""));
        // the key the beacon service checks
        config.setMagasinKey(context.getPackageName());
        // Creates the installation id if none exists yet.
        config.setInstallationId(getUserToken(context));
        // Reads "access_token" straight from AppPreferences; "" when not stored.
        config.setAccessToken(prefs(context).getStringOrDefault("access_token", ""));
        // The beacon is on unless the switch turns it off.
        config.setEnabled(isConfigOn("beacon_enabled", true));
        config.setActive(true);
        return config;
    }

    public static BeaconConfig getInstallationUserId(Context context) {
        return buildBeaconConfig(context);
    }

    /** Shows the messages of a response as one toast, a line each. */
    public static void showJoinedMessages(Context context, List<String> messages) {
        if (messages == null || messages.isEmpty()) return;
        ArrayList<String> lines = new ArrayList<>();
        for (String message : messages) {
            // Blank lines are dropped and the rest trimmed; if none is left the joined text is
            // blank and showToast shows nothing.
            if (!StringHelper.isBlank(message)) lines.add(message.trim());
        }
        showToast(context, TextUtils.join("\n", lines));
    }

    /** Shows a failed response's warnings, or its message when it has none. */
    public static void showJoinedMessages(Context context, ResponseHolder holder) {
        if (holder == null) return;
        // Warnings take priority over the message.
        if (holder.getWarnings() != null && !holder.getWarnings().isEmpty()) {
            showJoinedMessages(context, holder.getWarnings());
        } else if (context != null) {
            showToast(context, StringHelper.isBlank(holder.getMessage()) ? context.getString(R.string.common_error_msg) : holder.getMessage());
        }
    }

    /** Most products a guest may keep in the pending wishlist before being asked to log in. */
    public static boolean isShowMoreCoachEnabled(Context context) {
        // On unless the switch holds an off value.
        return isConfigOn("show_more_coach_enabled", true);
    }

    /**
     * An offer text whose coupon code is shown bold in the highlight colour, after the icon
     * (a scissor for coupons) sized to the text.
     */
    public static CharSequence highlightTextWithIcon(Context context, String text, String code, int iconRes, float textSize, int color) {
        String plain = text == null ? "" : text;
        SpannableStringBuilder builder = new SpannableStringBuilder(plain);
        // Without a code, the plain text is returned with no spans.
        if (StringHelper.isBlank(code)) return builder;
        int start = plain.indexOf(code.trim());
        String part = code.trim();
        // A code not found in the text is appended at the end, untrimmed, and highlighted there.
        if (start < 0) {
            start = builder.length();
            builder.append(code);
            part = code;
        }
        // Text "Use SAVE10 now" with code "SAVE10" gives start 4 and end 10, so colour and bold
        // cover "SAVE10".
        int end = start + part.length();
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable icon = iconRes == 0 ? null : context.getResources().getDrawable(iconRes);
        if (icon != null) {
            // The icon is square, with the text size in px rounded as its side, at least 1.
            int size = Math.max(1, Math.round(textSize));
            icon.setBounds(0, 0, size, size);
            // The icon's space is inserted at the code's start; the colour and bold spans are
            // exclusive at both ends, so they shift to 5..11 and stay on the code.
            builder.insert(start, " ");
            builder.setSpan(new android.text.style.ImageSpan(icon, android.text.style.ImageSpan.ALIGN_BASELINE), start, start + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence highlightTextWithIcon(Context context, String text, String code, int iconRes, float textSize, String color) {
        // Colour text that does not parse falls back to HIGHLIGHT_COLOR.
        return highlightTextWithIcon(context, text, code, iconRes, textSize, parseColorOrDefault(color, HIGHLIGHT_COLOR));
    }

    static final String PAYMENT_SCREEN = "com.valvavo.android.view.activity.PaymentWebViewActivity";

    /**
     * The payment page screen for a payment method's result: the bank's page to post to
     * ("webviewurl" with the "map" fields) or the page the server sent ("html_string").
     */
    public static Intent buildPaymentIntent(Context context, Bundle bundle) {
        Intent intent = new Intent().setClassName(context, PAYMENT_SCREEN);
        if (bundle != null) {
            intent.putExtras(bundle);
            // All extras are copied, and the "pm_title" value also becomes the web view title.
            intent.putExtra("webview_title", bundle.getString("pm_title"));
        }
        return intent;
    }

    /** The address form as the address add and edit requests read it. */
    public static HashMap<String, String> buildAddressMap(String id, String name, String mobile, String city, String stateName,
                                                         String stateCode, String pincode, String streetAddress, String locality,
                                                         String addressType, boolean isDefault, Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("mobile", mobile);
        map.put("city", city);
        map.put("stateName", stateName);
        map.put("stateCode", stateCode);
        map.put("pincode", pincode);
        map.put("streetAddress", streetAddress);
        map.put("locality", locality);
        map.put("addressType", addressType);
        // isDefault travels as "true" or "false" text, and the email comes from the stored user.
        map.put("isDefault", String.valueOf(isDefault));
        map.put("email", getUserEmail(context));
        return map;
    }

    /**
     * The fields of the order form posted to the payment options' form URL: the delivery address,
     * the session and form tokens, the payment method, the method's own fields, the client
     * details and the buyer's email.
     */
    public static HashMap<String, String> buildCheckoutParams(ProductItem address, String accessToken, String userId, String csrfToken,
                                                              String paymentMethod, HashMap<String, String> methodParams,
                                                              String clientDetails, String email) {
        HashMap<String, String> params = new HashMap<>();
        // A null address leaves addressId out, and blank values are left out as well.
        if (address != null) putIfSet(params, "addressId", address.getZone());
        putIfSet(params, "at", accessToken);
        putIfSet(params, "uidx", userId);
        putIfSet(params, "csrfToken", csrfToken);
        putIfSet(params, "paymentMethod", paymentMethod);
        // Method fields go in after the core fields and replace any with the same name;
        // clientDetails and email come later and replace a method field of the same name when not
        // blank.
        if (methodParams != null) params.putAll(methodParams);
        putIfSet(params, "clientDetails", clientDetails);
        putIfSet(params, "email", email);
        return params;
    }

    /** The cash-on-delivery order form: the same fields as the other payment methods. */
    public static HashMap<String, String> buildPaymentParams(ProductItem address, String accessToken, String userId, String csrfToken,
                                                             String paymentMethod, HashMap<String, String> methodParams,
                                                             String clientDetails, String email) {
        return buildCheckoutParams(address, accessToken, userId, csrfToken, paymentMethod, methodParams, clientDetails, email);
    }

    /** The pay-later (ICB) eligibility request: the buyer, the delivery address and the order. */
    public static Map<String, Object> buildPaymentParams(ProductItem address, String companyName, String productList, String userId,
                                                         String amount, Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uidx", userId);
        params.put("email", getUserEmail(context));
        params.put("mobile", getUserPhoneNumber(context));
        params.put("companyName", companyName);
        params.put("productList", productList);
        params.put("amount", amount);
        if (address != null) {
            // The address's zone and colour fields supply the address id and the pincode.
            params.put("addressId", address.getZone());
            params.put("pincode", address.getColor());
        }
        return params;
    }

    /**
     * The delivery button of the address list: enabled only for an address whose score is valid
     * (a blank score counts as valid).
     */
    public static void updateDeliverButton(Button button, String addressScore) {
        if (button == null) return;
        // Blank, "VALID" or "true" in any case counts as valid; "INVALID" disables the button.
        boolean valid = StringHelper.isBlank(addressScore) || "VALID".equalsIgnoreCase(addressScore.trim())
                || "true".equalsIgnoreCase(addressScore.trim());
        button.setEnabled(valid);
        // A disabled button is drawn at half opacity.
        button.setAlpha(valid ? 1f : 0.5f);
    }

    /** A bag item moved to the wishlist: the wishlist and bag summaries are fetched again. */
    public static void onCartWishlistUpdate(String price, String size, String message, Context context) {
        if (context == null) return;
        if (!StringHelper.isBlank(message)) showToast(context, message);
        startServiceOrQueue(context, 2, false);
    }

    /**
     * A gift card was added: its balance is kept for the drawer and the gift card dialog.
     * (The add-gift-card screen calls it under this name.)
     */
    public static void buildUserAgent(Context context, float giftCardBalance) {
        if (context == null) return;
        // Written to the default SharedPreferences with apply, so the write completes in the
        // background; it does not go through AppPreferences.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat(AppConstants.KEY_GIFT_CARD_BALANCE, giftCardBalance).apply();
    }

    // wallets: "<wallet>_wallet_link", "<wallet>_mobile" and "<wallet>_balance" in the default preferences

    static void saveWallet(Context context, String wallet, boolean linked, String balance, String mobile) {
        if (context == null) return;
        AppPreferences preferences = prefs(context);
        // The link flag is written on every call with a context; a blank balance or mobile keeps
        // what was stored.
        preferences.putBoolean(wallet + "_wallet_link", linked);
        if (!StringHelper.isBlank(balance)) preferences.putString(wallet + "_balance", balance);
        if (!StringHelper.isBlank(mobile)) preferences.putString(wallet + "_mobile", mobile);
    }

    public static void savePaytmWallet(Context context, CheckoutItem item) {
        // Only the link flag changes; balance and mobile stay as stored.
        saveWallet(context, "paytm", true, null, null);
    }

    public static void saveMobikwikWallet(Context context, CheckoutItem item) {
        saveWallet(context, "mobikwik", true, null, null);
    }

    public static void savePhonePeWallet(Context context, CheckoutItem item) {
        saveWallet(context, "phonepe", true, null, null);
    }

    public static void savePaytmWalletSnapshot(Context context, Address address) {
        saveWallet(context, "paytm", true, null, null);
    }

    public static void saveMobikwikWalletSnapshot(Context context, Address address) {
        saveWallet(context, "mobikwik", true, null, null);
    }

    /** A wallet the payment options report as linked: its balance is kept. */
    public static void savePaytmWalletMigrated(Context context, ProductOption option) {
        // A null option marks the wallet linked without touching the balance.
        saveWallet(context, "paytm", true, option == null ? null : option.getValue(), null);
    }

    public static void saveMobikwikWalletMigrated(Context context, ProductOption option) {
        saveWallet(context, "mobikwik", true, option == null ? null : option.getValue(), null);
    }

    public static void savePhonePeMigrated(Context context, ProductOption option) {
        saveWallet(context, "phonepe", true, option == null ? null : option.getValue(), null);
    }

    /**
     * The PhonePe link was started: its transaction id (the parser's alias) is kept for the status
     * update that follows the SDK's result.
     */
    public static void saveLinkData(Context context, ContactInfo info) {
        if (info != null && context != null) prefs(context).putString("phonepe_trancationid", info.getAlias());
    }

    public static void processLinkResponse(Context context, ContactInfo info) {
        saveLinkData(context, info);
    }

    /** The PhonePe link went through. */
    public static void saveLinkStatus(Context context, Address2 status) {
        // WalletRedirectParser keeps the balance in line 1 and the mobile number in line 2.
        if (status != null) saveWallet(context, "phonepe", true, status.getLine1(), status.getLine2());
    }

    public static void processStatusResponse(Context context, Address2 status) {
        saveLinkStatus(context, status);
    }

    public static void showJoinedMessages(Context context, String message) {
        showToast(context, message);
    }

    // ------------------------------------------------------------------ numbers and prices

    public static int parseIntSafe(String value) {
        if (value == null) return 0;
        try {
            // Whole numbers are tried first; "12.7" falls through to the double parse and gives
            // 12, and "abc" gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                // The double-to-int cast saturates, so "99999999999" gives Integer.MAX_VALUE.
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static long parseLongSafe(String value) {
        if (value == null) return 0;
        try {
            // No decimal fallback here: "12.5" gives 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float parseFloatSafe(String value) {
        if (value == null) return 0f;
        try {
            // Commas are removed first: "1,299.50" gives 1299.5.
            return Float.parseFloat(value.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static double parseDoubleOrDefault(String value, double defaultValue) {
        if (value == null) return defaultValue;
        try {
            return Double.parseDouble(value.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        return parseDoubleOrDefault(value, defaultValue);
    }

    public static BigDecimal parseBigDecimal(String value) {
        try {
            // Null text makes trim throw, which is caught, so null and unreadable text both give
            // BigDecimal.ZERO.
            return new BigDecimal(value.trim().replace(",", ""));
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static int toInt(String value) {
        // The cast truncates toward zero: "9.9" gives 9 and "-9.9" gives -9.
        return (int) parseDoubleOrDefault(value, 0);
    }

    public static float toFloat(String value) {
        return parseFloatSafe(value);
    }

    /** The leading digits of a quantity text ("2 items" gives 2), or 0. */
    public static int parseDigitsFlag(String value) {
        if (value == null) return 0;
        // Finds the first run of digits anywhere: "Qty 3" gives 3, "2 items" gives 2, and text
        // with no digits gives 0.
        java.util.regex.Matcher matcher = Pattern.compile("\\d+").matcher(value);
        return matcher.find() ? parseIntSafe(matcher.group()) : 0;
    }

    public static boolean isNumeric(String value) {
        // ASCII digits only, after trimming: "12" is numeric, "-12" and "1.5" are not.
        return value != null && value.trim().length() > 0 && value.trim().matches("\\d+");
    }

    /** The text before the first dot: "199.00" gives "199". */
    public static String getPrefixBeforeDot(String value) {
        if (value == null) return "";
        int dot = value.indexOf('.');
        return dot >= 0 ? value.substring(0, dot) : value;
    }

    public static String doubleStringToIntString(String value) {
        // "199.99" gives "199"; unreadable text gives "0".
        return String.valueOf((long) parseDoubleOrDefault(value, 0));
    }

    /** A money value with two decimals: "899" gives "899.00"; a blank or bad value gives "". */
    public static String formatTwoDecimals(String value) {
        if (StringHelper.isBlank(value)) return "";
        try {
            // Commas are stripped before parsing, so "1,299" gives "1299.00"; DecimalFormat uses
            // the default locale's symbols.
            return new DecimalFormat("0.00").format(Double.parseDouble(value.trim().replace(",", "")));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String formatDouble(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    public static String formatFloat(float value) {
        // Up to two decimals with no trailing zeros: 2.5 gives "2.5" and 3.0 gives "3".
        return new DecimalFormat("0.##").format(value);
    }

    /** A size in cm or inches with one decimal: "10.16" gives "10.2", "10.0" gives "10". */
    public static String formatOneDecimal(String value) {
        if (StringHelper.isBlank(value)) return "";
        try {
            // Unreadable text is returned unchanged, unlike formatTwoDecimals, which returns "".
            return new DecimalFormat("0.#").format(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** An amount in paise shown in rupees: 129900 gives "1299.00". */
    public static String formatPaise(double paise) {
        return new DecimalFormat("0.00").format(paise / 100d);
    }

    /** A rupee amount without needless decimals and with Indian digit grouping: "1299.0" gives "1,299". */
    public static String formatPrice(String value) {
        if (StringHelper.isBlank(value)) return "";
        try {
            double amount = Double.parseDouble(value.trim().replace(",", ""));
            return groupIndian(amount);
        } catch (NumberFormatException e) {
            // Unreadable text is shown as given.
            return value;
        }
    }

    public static String formatPrice(double amount) {
        return groupIndian(amount);
    }

    static String groupIndian(double amount) {
        boolean negative = amount < 0;
        // The sign is set aside so grouping works on the digits only; up to two decimals are kept.
        String plain = new DecimalFormat("0.##").format(Math.abs(amount));
        String whole = plain;
        String fraction = "";
        int dot = plain.indexOf('.');
        if (dot >= 0) {
            whole = plain.substring(0, dot);
            fraction = plain.substring(dot);
        }
        StringBuilder grouped = new StringBuilder();
        int length = whole.length();
        if (length <= 3) {
            grouped.append(whole);
        } else {
            String head = whole.substring(0, length - 3);
            for (int i = 0; i < head.length(); i++) {
                grouped.append(head.charAt(i));
                // Commas go between pairs of digits in the part before the last three: 1234567.5
                // gives head "1234", grouped "12,34", then ",567" and the fraction, "12,34,567.5".
                if ((head.length() - i - 1) % 2 == 0 && i < head.length() - 1) grouped.append(',');
            }
            grouped.append(',').append(whole.substring(length - 3));
        }
        return (negative ? "-" : "") + grouped + fraction;
    }

    public static String formatRupeeAmount(String value) {
        return "Rs. " + formatPrice(value);
    }

    public static String formatAmount(String value) {
        return formatPrice(value);
    }

    // ------------------------------------------------------------------ dates and times

    /**
     * Formats a server timestamp (epoch millis, ISO-8601 text, or a "dd MMM yyyy" date as
     * formatTimestampDate writes it) with the given pattern; a blank or unreadable value gives "".
     */
    public static String formatTimestampWithPattern(String timestamp, String pattern) {
        Date date = parseTimestamp(timestamp);
        // Locale.ENGLISH keeps month and weekday names in English whatever the device language.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static String formatTimestampDate(String timestamp) {
        return formatTimestampWithPattern(timestamp, "dd MMM yyyy");
    }

    public static String formatTimestampTime(String timestamp) {
        return formatTimestampWithPattern(timestamp, "hh:mm a");
    }

    static Date parseTimestamp(String timestamp) {
        if (StringHelper.isBlank(timestamp)) return null;
        String value = timestamp.trim();
        // An all-digit value is read as an epoch number.
        if (value.matches("\\d+")) {
            long time = Long.parseLong(value);
            // seconds rather than millis
            if (time < 100000000000L) time *= 1000;
            // 1500000000 (10 digits) is below 10^11 and becomes 1500000000000 ms; 13-digit values
            // pass through unchanged.
            return new Date(time);
        }
        // Tried in order, most specific first; the first pattern that parses wins.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy", "dd MMM yyyy"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            // A quoted 'Z' is matched as a literal, not read as a zone, so those patterns are set
            // to UTC; the others use the device zone unless they carry an offset (XXX).
            if (pattern.endsWith("'Z'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strict parsing rejects values such as month 13 instead of rolling them over.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException | IllegalArgumentException ignored) {
                // next pattern
            }
        }
        // No pattern matched.
        return null;
    }

    /** "5th Jan 2019" style date of a server timestamp. */
    public static String formatDateWithSuffix(String timestamp) {
        Date date = parseTimestamp(timestamp);
        if (date == null) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // 11, 12 and 13 take "th"; otherwise the last digit decides: 1st, 22nd, 23rd, 24th.
        String suffix = (day >= 11 && day <= 13) ? "th" : day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : day % 10 == 3 ? "rd" : "th";
        return day + suffix + " " + new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(date);
    }

    /** A delivery date and a time slot shown together: "Tue, 05 Mar | 10:00 AM - 1:00 PM". */
    public static String formatDeliveryDateTime(String date, String time) {
        // Text that is not a readable timestamp is shown as given.
        String formatted = formatTimestampWithPattern(date, "EEE, dd MMM");
        if (StringHelper.isBlank(formatted)) formatted = date == null ? "" : date;
        if (StringHelper.isBlank(time)) return formatted;
        // A date with no slot gives the date alone; a slot with no date gives the slot alone.
        return StringHelper.isBlank(formatted) ? time : formatted + " | " + time;
    }

    /** A time of day of an epoch-millis timestamp: "10:30 AM". */
    public static String formatTimeOfDay(long time) {
        // 12-hour clock in the device time zone.
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(time));
    }

    /** Minutes left until the timestamp (epoch millis), as "12 mins". */
    public static String formatMinutesLeft(long time) {
        // Past times give 0, and toMinutes truncates, so 90 seconds left shows "1 min".
        long minutes = Math.max(0, TimeUnit.MILLISECONDS.toMinutes(time - System.currentTimeMillis()));
        return minutes + (minutes == 1 ? " min" : " mins");
    }

    /** A duration in seconds as "HH:MM:SS". */
    public static String formatDurationHms(long seconds) {
        seconds = Math.max(0, seconds);
        // 3725 seconds gives "01:02:05"; 100 hours or more widen the hour field.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** Whole days from the timestamp to now. */
    public static int getDaysSince(String timestamp) {
        Date date = parseTimestamp(timestamp);
        if (date == null) return 0;
        // Whole days, truncated; a future timestamp gives a negative count, and unreadable text
        // gives 0.
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime());
    }

    /** Epoch millis of a date of birth given as day, month (1-12) and year. */
    public static long dateToMillis(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight in the device time zone.
        calendar.clear();
        // Calendar months start at 0, hence month - 1.
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    // ------------------------------------------------------------------ strings

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static String firstNonEmpty(String first, String second) {
        // A blank first value (null, empty or spaces) yields second, which may itself be blank.
        return StringHelper.isBlank(first) ? second : first;
    }

    public static String capitalizeFirst(String text) {
        if (StringHelper.isBlank(text)) return text;
        // Only the first character changes; the rest keeps its case.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** A section title from the title, or "Label | title" when both are given. */
    public static String buildSectionTitle(String label, String title) {
        if (StringHelper.isBlank(label)) return title == null ? "" : title;
        if (StringHelper.isBlank(title)) return label;
        // ("New", "Tops") gives "New | Tops"; a blank title gives the label alone.
        return label + " | " + title;
    }

    public static String formatTitle(String title) {
        if (StringHelper.isBlank(title)) return "";
        StringBuilder result = new StringBuilder();
        // Underscores become spaces and each word is capitalised with the rest lower-cased:
        // "NET_BANKING" gives "Net Banking".
        for (String word : title.replace('_', ' ').trim().split("\\s+")) {
            if (result.length() > 0) result.append(' ');
            result.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1).toLowerCase(Locale.getDefault()));
        }
        return result.toString();
    }

    /** Fills the "{0}"/"%s"/"{value}" placeholder of a message with the value. */
    public static String formatMessage(String message, String value) {
        return replaceCategoryPlaceholder(message, value);
    }

    /**
     * Puts the value into a message's placeholder: "{0}", "%s", "%d", "{value}", "{length}" or
     * "{category}". A message without one is returned unchanged.
     */
    public static String replaceCategoryPlaceholder(String message, String value) {
        if (message == null) return "";
        String replacement = value == null ? "" : value;
        // Every placeholder form is replaced in one pass, including any "{...len...}" name, and
        // quoteReplacement keeps "$" and "\" in the value literal: "Enter {length} digits" with
        // "6" gives "Enter 6 digits".
        return message.replaceAll("\\{0\\}|%s|%d|\\{value\\}|\\{length\\}|\\{category\\}|\\{\\w*len\\w*\\}",
                java.util.regex.Matcher.quoteReplacement(replacement));
    }

    /** Replaces each "{key}" of the template with its value; keys and values come in pairs. */
    public static String replacePlaceholders(String template, String... keysAndValues) {
        if (template == null) return "";
        String result = template;
        // An odd last key with no value is ignored; null keys are skipped and null values become
        // "".
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i] == null) continue;
            String value = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];
            // Plain replacement of every occurrence: ("Size {size}", "size", "M") gives "Size M".
            result = result.replace("{" + keysAndValues[i] + "}", value);
        }
        return result;
    }

    /** The text after the first occurrence of the character, or "" when it is absent. */
    public static String getPartAfterChar(String text, char ch) {
        if (text == null) return "";
        int index = text.indexOf(ch);
        return index >= 0 ? text.substring(index + 1) : "";
    }

    /** The style id of a seller SKU such as "1234567-M": its part before the first dash. */
    public static String getFirstSegmentBeforeDash(String sku) {
        if (sku == null) return "";
        int index = sku.indexOf('-');
        return index >= 0 ? sku.substring(0, index) : sku;
    }

    public static String formatSku(String sku) {
        // Trimmed first, so " 123-M " gives "123".
        return getFirstSegmentBeforeDash(sku == null ? null : sku.trim());
    }

    /** Shows only the last four digits: "XXXX XXXX 1234". */
    public static String maskCardNumber(String number) {
        if (number == null) return "";
        // Whitespace is removed before masking; four digits or fewer come back as they are.
        String digits = number.replaceAll("\\s", "");
        if (digits.length() <= 4) return digits;
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < digits.length() - 4; i++) {
            masked.append('X');
            // A space follows each fourth X: 16 digits give "XXXX XXXX XXXX " and then the last
            // four.
            if ((i + 1) % 4 == 0) masked.append(' ');
        }
        return masked.append(digits.substring(digits.length() - 4)).toString();
    }

    /** The size labels, each followed by a comma: "S,M,L,". */
    public static String joinAttributeValues(List<Option> values) {
        if (values == null) return "";
        StringBuilder joined = new StringBuilder();
        for (Option value : values) {
            // Null entries and blank labels are skipped; each label keeps its trailing comma, so a
            // non-empty result ends with one.
            if (value != null && !StringHelper.isBlank(value.getLabel())) joined.append(value.getLabel().trim()).append(',');
        }
        return joined.toString();
    }

    public static boolean containsHtmlTags(String text) {
        // A tag needs a letter after "<" and an optional "/": "<br/>" matches, "a < b" does not.
        return text != null && Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>").matcher(text).find();
    }

    public static boolean matchesRegex(String text, String regex) {
        if (text == null) return false;
        // A blank pattern accepts any text.
        if (StringHelper.isBlank(regex)) return true;
        try {
            // matches() requires the whole text to match, not just a part of it.
            return Pattern.compile(regex).matcher(text).matches();
        } catch (java.util.regex.PatternSyntaxException e) {
            // A pattern that fails to compile also accepts the text.
            return true;
        }
    }

    public static boolean matchesPattern(String text, String regex) {
        return matchesRegex(text, regex);
    }

    public static boolean isValidEmail(String email) {
        return email != null && matchesRegex(email.trim(), EMAIL_REGEX);
    }

    /** An Indian pin code: six digits, not starting with 0. */
    public static boolean isValidPinCode(String pinCode) {
        // Six digits, not starting with 0, checked after trimming.
        return pinCode != null && pinCode.trim().matches("[1-9][0-9]{5}");
    }

    public static boolean isPincodeLength6(String pinCode) {
        // Unlike isValidPinCode, this accepts a leading 0, e.g. "012345".
        return pinCode != null && pinCode.trim().length() == 6 && isNumeric(pinCode);
    }

    /** A card number of 12 to 19 digits that passes the Luhn check. */
    public static boolean isValidCardNumber(String number) {
        if (number == null) return false;
        // Spaces and dashes are removed, and 12 to 19 digits must remain.
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) return false;
        int sum = 0;
        boolean doubleIt = false;
        // Luhn check: from the right, every second digit is doubled and 9 taken off when the
        // result passes 9 (7 becomes 14, then 5); the total must end in 0.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /** A CVV for the card (its number or type; 4 digits for Amex, else 3) made of digits. */
    public static boolean isValidCvv(String card, String cvv) {
        if (cvv == null || !cvv.matches("\\d+")) return false;
        // Four digits when the text mentions "amex" or is a 15-digit number starting with 34 or
        // 37; three otherwise, including for a null card.
        int length = card != null && (card.toLowerCase(Locale.US).contains("amex")
                || card.replaceAll("[\\s-]", "").matches("3[47]\\d{13}")) ? 4 : 3;
        return cvv.length() == length;
    }

    public static String getPaymentModeLabel(String mode) {
        if (mode == null) return "";
        // Matched case-insensitively; unknown modes are title-cased, e.g. "paylater" gives
        // "Paylater".
        switch (mode.toLowerCase(Locale.US)) {
            case "cod":
                return "Cash on Delivery";
            case "cc":
            case "creditcard":
                return "Credit Card";
            case "dc":
            case "debitcard":
                return "Debit Card";
            case "nb":
            case "netbanking":
                return "Net Banking";
            case "emi":
                return "EMI";
            case "savedcard":
                return "Saved Cards";
            case "wallet":
                return "Wallet";
            case "upi":
                return "UPI";
            default:
                return formatTitle(mode);
        }
    }

    // ------------------------------------------------------------------ JSON

    public static boolean hasJsonArray(JSONObject json, String key) {
        // A key holding something other than an array counts as absent.
        return json != null && json.optJSONArray(key) != null;
    }

    public static boolean isJsonObject(Object value) {
        return value instanceof JSONObject;
    }

    /** The number under the key, or 0 when it is missing or not a number. */
    public static double optDoubleFromJson(JSONObject json, String key) {
        if (json == null) return 0;
        // Text such as "NaN" parses to NaN; that is turned into 0 as well.
        double value = json.optDouble(key, 0);
        return Double.isNaN(value) ? 0 : value;
    }

    public static long getLongOrDefault(JSONObject json, String key, long defaultValue) {
        return json == null ? defaultValue : json.optLong(key, defaultValue);
    }

    public static String[] jsonArrayToStringArray(JSONArray array) {
        if (array == null) return new String[0];
        String[] values = new String[array.length()];
        // Numbers and booleans come back as their text.
        for (int i = 0; i < array.length(); i++) values[i] = array.optString(i);
        return values;
    }

    public static int parseColorOrDefault(String color, int defaultColor) {
        if (StringHelper.isBlank(color)) return defaultColor;
        try {
            // Accepts "#RRGGBB", "#AARRGGBB" and the framework's named colours; anything else
            // gives the default.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /** The body for adding a product to the bag: {"id":..,"skuId":..,"quantity":..}, "id" naming the style. */
    public static String buildCartItemsJson(String styleId, String skuId, String quantity) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", styleId);
            body.put("skuId", skuId);
            // A quantity of 0, a negative one or unreadable text becomes 1.
            body.put("quantity", parseIntSafe(quantity) > 0 ? parseIntSafe(quantity) : 1);
        } catch (JSONException e) {
            Log.e(TAG, "buildCartItemsJson", e);
        }
        return body.toString();
    }

    /** The body naming one bag item: {"id":..,"skuId":..,"itemId":..}. */
    public static String buildItemJson(String id, String skuId, String itemId) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", id);
            body.put("skuId", skuId);
            body.put("itemId", itemId);
        } catch (JSONException e) {
            Log.e(TAG, "buildItemJson", e);
        }
        return body.toString();
    }

    public static String buildStyleJson(String styleId, String skuId) {
        JSONObject body = new JSONObject();
        try {
            body.put("styleId", styleId);
            body.put("skuId", skuId);
        } catch (JSONException e) {
            Log.e(TAG, "buildStyleJson", e);
        }
        return body.toString();
    }

    public static String buildCouponJson(HashMap<String, String> entity) {
        // A null map gives an empty JSON object.
        return entity == null ? "{}" : new JSONObject(entity).toString();
    }

    public static HashMap<String, String> buildCouponRequestMap(String action, String couponCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("coupon", couponCode);
        return map;
    }

    // ------------------------------------------------------------------ URLs

    public static String urlEncode(String value) {
        if (value == null) return "";
        try {
            // Form encoding: a space becomes "+", and other reserved characters become %XX.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    static String urlDecode(String value) {
        try {
            // A malformed escape such as "%zz" returns the text unchanged.
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** Joins path segments with single slashes: ("a/", "/b", "c") gives "a/b/c". */
    public static String appendPathSegments(String base, String... segments) {
        StringBuilder url = new StringBuilder(base == null ? "" : base);
        if (segments == null) return url.toString();
        for (String segment : segments) {
            if (StringHelper.isBlank(segment)) continue;
            String part = segment.trim();
            while (part.startsWith("/")) part = part.substring(1);
            while (url.length() > 0 && url.charAt(url.length() - 1) == '/') url.setLength(url.length() - 1);
            // Blank segments are skipped without adding a slash.
            url.append('/').append(part);
        }
        return url.toString();
    }

    /**
     * Adds name=value pairs to the URL's query; a pair whose value is null is left out. The value
     * goes in as given: the callers encode theirs (a search text, the assisted-filter values).
     */
    public static String appendQueryParams(String url, String... namesAndValues) {
        StringBuilder result = new StringBuilder(url == null ? "" : url);
        if (namesAndValues == null) return result.toString();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String name = namesAndValues[i];
            String value = namesAndValues[i + 1];
            // Blank names and null values are skipped; an empty value still adds "name=".
            if (StringHelper.isBlank(name) || value == null) continue;
            // The separator depends on the URL: with no "?" one is added, after a trailing "?" or
            // "&" none is needed, otherwise "&" is added; "p?x=1" plus ("b", "2") gives
            // "p?x=1&b=2".
            char last = result.length() == 0 ? '?' : result.charAt(result.length() - 1);
            if (result.indexOf("?") < 0) {
                result.append('?');
            } else if (last != '?' && last != '&') {
                result.append('&');
            }
            // Only the name is encoded here.
            result.append(urlEncode(name)).append('=').append(value);
        }
        return result.toString();
    }

    public static String appendQueryParam(String url, String[] nameAndValue) {
        return appendQueryParams(url, nameAndValue);
    }

    /** Marks a web page URL as opened from the app, so the site leaves out its own app banners. */
    public static String appendMobileAppFlag(String url) {
        // A URL already carrying "isMobileApp=" is returned as it is, so the flag is not doubled.
        if (StringHelper.isBlank(url) || url.contains("isMobileApp=")) return url;
        return appendQueryParams(url, "isMobileApp", "true");
    }

    public static String appendMobileVersion(String url, String version) {
        return appendQueryParams(url, "mobile_version", version);
    }

    public static String formatUrl(String url) {
        if (StringHelper.isBlank(url)) return "";
        String trimmed = url.trim();
        if (!trimmed.toLowerCase(Locale.US).startsWith("http")) trimmed = "https://" + trimmed.replaceFirst("^/+", "");
        return appendMobileAppFlag(trimmed);
    }

    public static String getFormattedUrl(String url) {
        return formatUrl(url);
    }

    public static String prepareWebUrl(String url) {
        return appendMobileAppFlag(url);
    }

    /** Drops leading and trailing slashes of a path. */
    public static String trimSlashes(String path) {
        if (path == null) return "";
        String result = path.trim();
        while (result.startsWith("/")) result = result.substring(1);
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    /** The app's own deep links: the "valvavo" scheme. */
    public static boolean isValvavoDeepLink(String url) {
        // Trimmed and lower-cased first, so case and surrounding spaces do not matter.
        return url != null && url.trim().toLowerCase(Locale.US).startsWith("valvavo://");
    }

    public static boolean isDeepLink(String url) {
        return isValvavoDeepLink(url);
    }

    public static boolean isAppDeepLink(String url) {
        return isValvavoDeepLink(url);
    }

    /** A web address (http or https): shown in the app's web page screen. */
    public static boolean isExternalHttpUrl(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * A link the app hands to another app: a scheme other than the web's and the app's own
     * (market:, tel:, mailto:, intent:, ...), or a web address marked "external=true".
     */
    public static boolean isMyntraExternalUrl(String url) {
        if (StringHelper.isBlank(url)) return false;
        String lower = url.trim().toLowerCase(Locale.US);
        // A web address counts only with "external=true" somewhere in it.
        if (isExternalHttpUrl(lower)) return lower.contains("external=true");
        int colon = lower.indexOf(':');
        // Otherwise a valid scheme must come before the first colon: "tel:123" is true, while the
        // app's own scheme and text without a colon are false.
        return colon > 0 && lower.substring(0, colon).matches("[a-z][a-z0-9+.-]*") && !isValvavoDeepLink(lower);
    }

    public static String encodeUrlParam(Context context, String query, boolean forPath) {
        if (query == null) return "";
        String trimmed = query.trim();
        // forPath lower-cases the text and turns runs of whitespace into "-": "Red Shirts" gives
        // "red-shirts"; without it the trimmed text is form-encoded as "Red+Shirts".
        return forPath ? urlEncode(trimmed.toLowerCase(Locale.US).replaceAll("\\s+", "-")) : urlEncode(trimmed);
    }

    /** A search term as the catalogue URL part: spaces become dashes; with forPath it is lower-cased too. */
    public static String formatSearchTerm(Context context, String term, boolean forPath) {
        return encodeUrlParam(context, term, forPath);
    }

    public static HashMap<String, String> parseQueryString(String query) {
        // LinkedHashMap keeps the query's order; a repeated name keeps its last value, and a name
        // without "=" maps to "".
        HashMap<String, String> params = new LinkedHashMap<>();
        if (StringHelper.isBlank(query)) return params;
        for (String pair : query.split("&")) {
            if (StringHelper.isBlank(pair)) continue;
            int eq = pair.indexOf('=');
            String name = urlDecode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? urlDecode(pair.substring(eq + 1)) : "";
            params.put(name, value);
        }
        return params;
    }

    public static Map<String, String> parseUtmParams(String query) {
        return parseQueryString(query);
    }

    public static boolean isUtmKey(String key) {
        return key != null && key.trim().toLowerCase(Locale.US).startsWith("utm_");
    }

    /** Only the utm_* pairs of a query, joined again with "&". */
    public static String extractUtmParams(String query) {
        StringBuilder utm = new StringBuilder();
        for (Map.Entry<String, String> entry : parseQueryString(query).entrySet()) {
            // Keys are matched case-insensitively; values are encoded again, names are not.
            if (!isUtmKey(entry.getKey())) continue;
            if (utm.length() > 0) utm.append('&');
            utm.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
        }
        return utm.toString();
    }

    public static String buildUtmQuery(String text) {
        if (text == null) return "";
        int question = text.indexOf('?');
        // Only the part after the first "?" is read; text without one is read whole.
        return extractUtmParams(question >= 0 ? text.substring(question + 1) : text);
    }

    /** Keeps the campaign of the last deep link for the registration and analytics calls. */
    public static void storeUtmParams(String query, Context context) {
        HashMap<String, String> params = parseQueryString(query);
        // Only these three keys are kept; a key missing from the query leaves the stored value
        // unchanged.
        for (String key : new String[]{"utm_source", "utm_medium", "utm_campaign"}) {
            if (params.containsKey(key)) prefs(context).putString(key, params.get(key));
        }
    }

    public static String getUtmCampaign(String url) {
        if (url == null) return "";
        int question = url.indexOf('?');
        String campaign = parseQueryString(question >= 0 ? url.substring(question + 1) : url).get("utm_campaign");
        return campaign == null ? "" : campaign;
    }

    /** Adds utm_source=push and utm_medium=source to a utm query unless they are set. */
    public static String appendPushUtm(String utm, String medium) {
        StringBuilder result = new StringBuilder(utm == null ? "" : utm);
        // "" with medium "x" gives "utm_source=push&utm_medium=x".
        if (result.indexOf("utm_source=") < 0) result.append(result.length() > 0 ? "&" : "").append("utm_source=push");
        if (result.indexOf("utm_medium=") < 0) result.append("&utm_medium=").append(medium);
        return result.toString();
    }

    /** A push notification's deep link with utm_source=push and utm_medium=notification unless set. */
    public static String appendUtmSourceAndMedium(String url) {
        // Null stays null.
        if (url == null) return null;
        String result = url;
        if (!result.contains("utm_source=")) result = appendQueryParams(result, "utm_source", "push");
        if (!result.contains("utm_medium=")) result = appendQueryParams(result, "utm_medium", "notification");
        return result;
    }

    public static String getGaTagFromUrl(String url) {
        String campaign = getUtmCampaign(url);
        // No campaign gives "NA".
        return StringHelper.isBlank(campaign) ? "NA" : campaign;
    }

    /** Screen names of the instant app carry an "Instant_" prefix (once). */
    public static String prefixInstant(String screenName) {
        if (screenName == null) return "Instant_";
        return screenName.startsWith("Instant_") ? screenName : "Instant_" + screenName;
    }

    // ------------------------------------------------------------------ images

    /**
     * Fills the "($height)", "($width)" and "($qualityPercentage)" placeholders of an image URL
     * template. A size that is not positive removes its "h_(..)" or "w_(..)" part.
     */
    public static String buildImageUrl(String url, int height, int width) {
        if (StringHelper.isBlank(url)) return url;
        String result = url;
        // A non-positive height removes "h_($height)" with its commas; MATCH_PARENT and
        // WRAP_CONTENT are negative, so layout sizes like these count as missing.
        result = height > 0 ? result.replace("($height)", String.valueOf(height)) : result.replaceAll(",?h_\\(\\$height\\),?", ",");
        result = width > 0 ? result.replace("($width)", String.valueOf(width)) : result.replaceAll(",?w_\\(\\$width\\),?", ",");
        // The quality comes from the switch, "90" when unset.
        result = result.replace("($qualityPercentage)", getConfig("max_image_quality_percentage", "90"));
        // Commas left next to a slash or doubled are tidied up:
        // ".../h_($height),q_($qualityPercentage),w_($width)/x.jpg" with height 0, width 720 and
        // the default quality gives ".../q_90,w_720/x.jpg".
        result = result.replace("/,", "/").replace(",/", "/").replace(",,", ",");
        return result;
    }

    public static String buildImageUrl(Context context, String url, int height, int width) {
        return buildImageUrl(url, height, width);
    }

    /** The image URL sized for the view's layout size. */
    public static String buildImageUrl(String url, View view, Context context) {
        // Without layout params both sizes are dropped from the URL.
        if (view == null || view.getLayoutParams() == null) return buildImageUrl(url, 0, 0);
        return buildImageUrl(url, view.getLayoutParams().height, view.getLayoutParams().width);
    }

    public static String buildImageUrlForView(String url, View view, Context context) {
        return buildImageUrl(url, view, context);
    }

    public static String buildImageUrlForView(Context context, String url, int height, int width) {
        return buildImageUrl(url, height, width);
    }

    public static String buildProductImageUrl(String url, View view, Context context) {
        return buildImageUrl(url, view, context);
    }

    public static String buildCatalogImageUrl(String url, View view, Context context) {
        return buildImageUrl(url, view, context);
    }

    /** Replaces the image name (the last path segment) of an image URL. */
    public static String withImageNameReplaced(String url, String imageName) {
        if (StringHelper.isBlank(url) || StringHelper.isBlank(imageName)) return url;
        int slash = url.lastIndexOf('/');
        // ("a/b/c.jpg", "d.png") gives "a/b/d.png"; a URL with no slash is replaced by the name.
        return slash >= 0 ? url.substring(0, slash + 1) + imageName : imageName;
    }

    /** Points an absolute image URL at another image host, keeping its path. */
    public static String replaceImageBase(String url, String base) {
        if (StringHelper.isBlank(url) || StringHelper.isBlank(base)) return url;
        // A relative URL is appended to the base as it is.
        if (!url.toLowerCase(Locale.US).startsWith("http")) return appendPathSegments(base, url);
        Uri uri = Uri.parse(url);
        // Only the encoded path is kept, so the query and fragment of the old URL are not carried
        // over.
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        return appendPathSegments(base, path);
    }

    // Members of the launch path (home, bag and drawer). -------------------------------------

    /**
     * Shows the voice-search prompt under the anchor while the screen listens; the popup is
     * returned so the screen can dismiss it.
     */
    public static android.widget.PopupWindow showVoicePopup(View anchor, Context activity,
                                                            com.valvavo.android.voice.VoiceListener listener) {
        // the voice sheet: it tells the listener what the recogniser heard
        com.valvavo.android.view.widget.VoiceActionView voiceView = new com.valvavo.android.view.widget.VoiceActionView(
                listener, activity, listener.getClass().getSimpleName());
        // The last argument makes the popup focusable.
        android.widget.PopupWindow popup = new android.widget.PopupWindow(voiceView,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Shown only when the anchor is attached to a window; listening starts either way.
        if (anchor != null && anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
        }
        voiceView.startListening();
        return popup;
    }

    /**
     * In sale mode with no sale running, the bag is opened once the pending sale message has been
     * shown: the callback's listener is told at once, as nothing is pending on this device.
     */
    public static void handlePushMessage(Context context, PendingCallback callback) {
        // The listener gets the callback's tag unless the context is a finishing Activity.
        if (callback != null && callback.getListener() != null
                && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            callback.getListener().onSuccess(callback.getTag());
        }
    }
}
