/*
 * Static helpers for the older catalogue, gift card and switch feed code. Most calls pass straight
 * to AppHelper, while a few read preferences directly or do their own formatting and parsing. The
 * isConfigOn flags here all pass false as the fallback, and getApiPathPrefix feeds the switch URL
 * built in VersionControlConfig. No state is held beyond the log tag.
 */
package com.valvavo.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.storage.AppPreferences;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers of the older screens (catalogue, early access, gift card dialogs, switch feeds);
 * most hand on to AppHelper.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppUtils() {
    }

    /** The path that switch feeds ("mobileapps", "promotional-messages", ...) live under. */
    public static String getApiPathPrefix() {
        // "/switch" is the fallback handed to the config lookup; VersionControlConfig puts this
        // prefix between the secure API base URL and the feed path.
        return AppHelper.getConfig("switch_path_prefix", "/switch");
    }

    public static String appendPathSegments(String url, String[] segments) {
        return AppHelper.appendPathSegments(url, segments);
    }

    public static String getAppVersion(Context context) {
        return AppHelper.getAppVersionName(context);
    }

    public static String getDeviceModel() {
        return AppHelper.getDeviceModel();
    }

    public static boolean isLoggedIn(Context context) {
        return AppHelper.isLoggedIn(context);
    }

    public static String getUserId(Context context) {
        return AppHelper.getUserId(context);
    }

    public static int dpToPx(Context context, int dp) {
        return AppHelper.dpToPx(context, dp);
    }

    public static int getCartCount(Context context) {
        // Read straight from AppPreferences under "cart_count" with 0 as the default, not through
        // AppHelper.
        return AppPreferences.getInstance(context).getIntOrDefault("cart_count", 0);
    }

    public static int getWishListLimit(Context context) {
        return AppHelper.getWishlistLimit(context);
    }

    public static String getCurrencyCode(Context context) {
        return AppHelper.getIndianCurrency().getCurrencyCode();
    }

    public static String getFloatPref(Context context) {
        // Reads the gift card balance float from the default shared preferences, not from
        // AppPreferences, with 0f as the default; String.valueOf gives plain float text such as
        // "0.0" or "250.5", not a formatted amount.
        return String.valueOf(android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat(AppConstants.KEY_GIFT_CARD_BALANCE, 0f));
    }

    /** The bag changed on the catalogue: the bag and wishlist summaries are fetched again. */
    public static void onCartUpdated(Context context) {
        AppHelper.startServiceOrQueue(context, 2, false);
    }

    /** The parameters of a wishlist add or remove of a catalogue product. */
    public static HashMap<String, String> buildWishListParams(String sku, String simpleSku, Object product) {
        // Only the two SKUs go into the map, and each is stored even when null, since HashMap
        // accepts null values.
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", sku);
        params.put("simple_sku", simpleSku);
        return params;
    }

    public static boolean isAddCreditEnabled(Context context) {
        return AppHelper.isConfigOn("add_credit_enabled", false);
    }

    public static boolean isGenderFilterEnabled(Context context) {
        return AppHelper.isConfigOn("gender_filter_enabled", false);
    }

    public static boolean isShakeEnabled(Context context) {
        return AppHelper.isConfigOn("shake_enabled", false);
    }

    public static boolean isPhonePeEnabled(Context context) {
        return AppHelper.isConfigOn("phonepe_enabled", false);
    }

    public static boolean isPaytmEnabled() {
        return AppHelper.isPaytmEnabled();
    }

    public static boolean isMobikwikEnabled() {
        return AppHelper.isMobikwikEnabled();
    }

    /** A wallet balance with two decimals; an unreadable value shows as "0.00". */
    public static String formatBalance(String balance) {
        String formatted = AppHelper.formatTwoDecimals(balance);
        // A blank result from the two-decimal formatter is replaced, so the screen never shows an
        // empty balance.
        return StringHelper.isBlank(formatted) ? "0.00" : formatted;
    }

    public static String formatPrice(double amount) {
        return AppHelper.formatPrice(amount);
    }

    public static String formatFloat(float value) {
        return AppHelper.formatFloat(value);
    }

    /** Puts the price, without needless decimals, into the "{price}" (or "{0}") place of an HTML text. */
    public static String formatPriceInTemplate(String template, double price) {
        // The pattern "0.##" keeps at most two decimals and drops trailing zeros, using the
        // default locale's symbols and half-even rounding: 199.0 becomes "199", 199.5 stays
        // "199.5", and 199.456 becomes "199.46". With a null template this bare value is returned.
        String value = new DecimalFormat("0.##").format(price);
        if (template == null) return value;
        // All three placeholders get the same value, and every occurrence of each is replaced.
        return template.replace("{price}", value).replace("{value}", value).replace("{0}", value);
    }

    public static String formatTimeOfDay(long time) {
        return AppHelper.formatTimeOfDay(time);
    }

    /** A gift card validity date as "05 Jan 19". */
    public static String formatDateDdMmmYy(String timestamp) {
        return AppHelper.formatTimestampWithPattern(timestamp, "dd MMM yy");
    }

    public static double parseDoubleOrDefault(String value, double defaultValue) {
        return AppHelper.parseDoubleOrDefault(value, defaultValue);
    }

    /** Epoch millis of an HTTP "Date" header ("Tue, 15 Nov 1994 08:12:31 GMT"), or 0. */
    public static long parseRfc822Date(String date) {
        if (StringHelper.isBlank(date)) return 0;
        try {
            // Locale.US keeps the English day and month names parseable whatever the device
            // language; the input is trimmed first, and zone text such as GMT is read by the zzz
            // field.
            Date parsed = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(date.trim());
            return parsed == null ? 0 : parsed.getTime();
        } catch (Exception e) {
            // Any parse failure yields 0, the same value blank input gets, so callers cannot tell
            // the two apart.
            return 0;
        }
    }

    public static String replaceCategoryPlaceholder(String message, String value) {
        return AppHelper.replaceCategoryPlaceholder(message, value);
    }

    public static String replacePlaceholders(String template, String[] keysAndValues) {
        return AppHelper.replacePlaceholders(template, keysAndValues);
    }

    public static void showMessage(Context context, String message) {
        AppHelper.showToast(context, message);
    }

    public static void showAlertDialog(Activity activity, String message, boolean cancelable) {
        // A null or finishing activity is skipped, because a dialog cannot be attached to a window
        // that is going away.
        if (activity == null || activity.isFinishing()) return;
        // The OK button has no listener, so tapping it only dismisses the dialog; cancelable
        // decides whether back or an outside touch also closes it.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void logError(String message, boolean report) {
        Log.e(TAG, message == null ? "null" : message);
    }

    public static void logException(String message, boolean report) {
        // By operator precedence a null message logs just "null"; otherwise the SDK level is
        // appended, e.g. "timeout (sdk 28)".
        Log.e(TAG, message == null ? "null" : message + " (sdk " + Build.VERSION.SDK_INT + ")");
    }
}
