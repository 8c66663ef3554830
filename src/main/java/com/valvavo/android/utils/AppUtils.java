/*
 * Static helpers for the older order tracking, account, settings and offer screens. Most methods
 * pass straight to AppHelper, several under two or three names that give the same result. The rest
 * read AppPreferences, build a snackbar, or do small arithmetic and string checks. The log methods
 * write to logcat under the "AppUtils" tag, each at a fixed level, and the class holds no state.
 */
package com.valvavo.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;

import java.util.Collection;
import java.util.Locale;

/**
 * Static helpers of the older package, used by the order tracking, account, settings and offer
 * screens; they hand on to AppHelper, which holds the app's rules.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    public static boolean isLoggedIn(Context context) {
        return AppHelper.isLoggedIn(context);
    }

    public static boolean hasUserSession(Context context) {
        return AppHelper.isLoggedIn(context);
    }

    /** Logs the user out (settings and account screens). */
    public static void clearUserSession(Context context) {
        AppHelper.logout(context);
    }

    public static String getUserId(Context context) {
        return AppHelper.getUserId(context);
    }

    public static String getUserEmail(Context context) {
        return AppHelper.getUserEmail(context);
    }

    /** The user's first and last name. */
    public static String getUserName(Context context) {
        String first = AppPreferences.getInstance(context).getStringOrDefault("user_name_key", "");
        String last = AppPreferences.getInstance(context).getStringOrDefault("user_lastname_key", "");
        // Joining with a space and then trimming leaves no stray space when a part is missing: a
        // first name alone gives just that name, and neither part gives an empty string.
        return (first + " " + last).trim();
    }

    public static String getSessionId(Context context) {
        return AppPreferences.getInstance(context).getStringOrDefault("session_id", "");
    }

    public static String getA4pId(Context context) {
        return AppHelper.getUserToken(context);
    }

    public static String getValvavoCredits(Context context) {
        // The stored credits string, with "0" as the default, goes through AppHelper's price
        // formatter and gets a "Rs. " prefix.
        return "Rs. " + AppHelper.formatPrice(AppPreferences.getInstance(context).getStringOrDefault("valvavo_credits", "0"));
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppHelper.isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return AppHelper.isNetworkConnected(context);
    }

    public static boolean isSimReady(Context context) {
        return AppHelper.isSimReady(context);
    }

    public static void makeCall(Context context, String number) {
        AppHelper.dialPhone(context, number);
    }

    /** A screen came back to the front: the keyboard its last field left open is closed. */
    public static void onScreenResumed(Activity activity) {
        AppHelper.hideKeyboard(activity);
    }

    public static void hideKeyboard(Context context) {
        AppHelper.hideKeyboard(context);
    }

    public static void showToast(Context context, String message) {
        AppHelper.showToast(context, message);
    }

    /** A long snackbar with the message on the view (the screen's coordinator layout); it is shown and returned. */
    public static Snackbar showSnackbar(String message, View view, Activity activity) {
        // With no view to anchor the snackbar, the message falls back to a toast on the activity
        // and null is returned, so callers must check the result before using it.
        if (view == null) {
            AppHelper.showToast(activity, message);
            return null;
        }
        // The snackbar is shown before it is returned, so callers can only adjust or dismiss a bar
        // already on screen.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    public static void setViewEnabled(View view, boolean enabled) {
        AppHelper.setViewTreeEnabled(view, enabled);
    }

    public static void setActionBarShadow(ActionBar actionBar, boolean shadow) {
        AppHelper.setActionBarEmbeddedTabs(actionBar, shadow);
    }

    public static Bitmap createBitmapFromView(View view, int width, int height) {
        return AppHelper.viewToBitmap(view, width, height);
    }

    public static void setProfileImage(Activity activity, ImageView imageView, Drawable defaultDrawable) {
        // Only the default drawable is set, and only when both it and the view are non-null;
        // otherwise the image view is left as it was.
        if (imageView != null && defaultDrawable != null) imageView.setImageDrawable(defaultDrawable);
    }

    public static SpannableStringBuilder highlightText(Context context, SpannableStringBuilder builder, String text, String part) {
        return AppHelper.colorizeSubstring(context, builder, text, part);
    }

    public static void saveString(Context context, String key, String value) {
        AppPreferences.getInstance(context).putString(key, value);
    }

    public static boolean isEmpty(Collection<?> list) {
        // Null counts as empty, here and in the two helpers below, which give the same result.
        return list == null || list.isEmpty();
    }

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isHoneycombOrAbove() {
        // True on API 11 (Honeycomb) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean matchesPattern(String text, String regex) {
        return AppHelper.matchesRegex(text, regex);
    }

    public static int toInt(String value) {
        return AppHelper.toInt(value);
    }

    /** A positive amount. */
    public static boolean isValidAmount(String amount) {
        // The fallback 0 fails the > 0 test, so any input for which the parser returns its
        // fallback counts as invalid, as do "0" and negatives; "10.5" passes.
        return AppHelper.parseDoubleOrDefault(amount, 0) > 0;
    }

    public static boolean isDeepLinkUrl(String url) {
        return AppHelper.isValvavoDeepLink(url);
    }

    public static boolean isValidDeepLink(String url) {
        return AppHelper.isValvavoDeepLink(url);
    }

    public static boolean isExternalUrl(String url) {
        return AppHelper.isExternalHttpUrl(url);
    }

    public static String prepareUrl(String url) {
        return AppHelper.prepareWebUrl(url);
    }

    public static String getFullUrl(String url) {
        return AppHelper.formatUrl(url);
    }

    /** The utm pairs of a query, as the analytics campaign text. */
    public static String formatUtm(String utm) {
        return AppHelper.extractUtmParams(utm);
    }

    public static boolean isBankDetailsEnabled(Context context) {
        return AppHelper.isConfigOn("bank_details_enabled", true);
    }

    public static boolean isReferralProgramEnabled(Context context) {
        return AppHelper.isReferralEnabled(context);
    }

    public static int getImageSize(Context context) {
        // Integer division by four truncates: a size of 500 gives 125, and 503 gives 125 too.
        return AppHelper.parseIntSafe(AppHelper.getProductImageSize(context)) / 4;
    }

    /** Banner height for a full-width banner of 16:9. */
    public static int getBannerHeight(Context context) {
        // Multiplying before dividing keeps the integer rounding to one step: a screen 1080 pixels
        // wide gives 9720 / 16 = 607.
        return context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
    }

    public static String buildImagePath(String imageUrl, Context context) {
        // The full screen width in pixels is passed as the target width.
        return AppHelper.buildImageUrl(imageUrl, 0, context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String buildImageUrl(String url, String alt) {
        // Null gives an empty string. A URL starting with "http" in any case, which covers https,
        // is kept. Anything else, such as a relative path, is replaced by alt, which may itself be
        // null.
        return url == null ? "" : url.toLowerCase(Locale.US).startsWith("http") ? url : alt;
    }

    public static void log(String message, boolean report) {
        // This method and logError write at error level, logMessage at info, and reportIssue and
        // showMessage at warn; String.valueOf turns a null message into "null".
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message, boolean report) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logMessage(String message, boolean report) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void reportIssue(String message, boolean report) {
        Log.w(TAG, String.valueOf(message));
    }

    /** Writes a message to the log (offers screen parse errors). */
    public static void showMessage(String message, boolean report) {
        Log.w(TAG, String.valueOf(message));
    }
}
