/*
 * Static helpers for the in-app web view. They start the web view activity with URL and title
 * extras. They route links tapped inside a WebView: tel: links open the dialer, mailto: links open
 * a matching app, app deep links are opened internally, and anything else is left for the WebView
 * to load. They build request headers and pull a SKU out of a URL. They copy cookies between the
 * persistent OkHttp cookie jar and the WebView CookieManager in both directions: syncCookies goes
 * jar to WebView, and storeCookies goes WebView to jar. They also keep a migration flag and token
 * in default SharedPreferences; the save and clear methods write the same two keys that the
 * getters read.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.valvavo.android.R;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.cookie.CookieSyncHelper;
import com.valvavo.android.model.response.StockStatus;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;
import com.valvavo.network3.PersistentCookieJar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.internal.http.HttpDate;

public class WebHelper {

    /**
     * Open a new {@link Intent} to display the Web page
     *
     * @param urlForPage  web page url
     * @param headerTitle web header title
     * @param context     {@link Context}
     */
    public static void openWebPage(final String urlForPage, final String headerTitle,
                                   Context context) {
        Intent intent = new Intent(context, ValvavoWebViewActivity.class);
        // The URL passes through appendMobileAppFlag before it is stored, so the extra holds the
        // modified URL.
        intent.putExtra("static_web_page_url", AppHelper.appendMobileAppFlag(urlForPage));
        intent.putExtra("web_page_header_title", headerTitle);
        context.startActivity(intent);
    }

    /**
     * Same extras as openWebPage, plus the SKU list under "simple_sku". A raw ArrayList goes
     * through the putExtra(String, Serializable) overload.
     */
    public static void openWebPageWithSkus(final String urlForPage, final String headerTitle,
                                           ArrayList skus,
                                           Context context) {
        Intent intent = new Intent(context, ValvavoWebViewActivity.class);
        intent.putExtra("static_web_page_url", AppHelper.appendMobileAppFlag(urlForPage));
        intent.putExtra("web_page_header_title", headerTitle);
        intent.putExtra("simple_sku", skus);
        context.startActivity(intent);
    }

    /**
     * Open the dialer for a phone number, or show a message when no SIM card is ready
     *
     * @param fragment   {@link Fragment}
     * @param phone1User phone number as a tel: URI
     */
    protected static void dialPhone(Fragment fragment, String phone1User) {
        // getActivity() is dereferenced directly, so this must be called while the fragment is
        // attached.
        TelephonyManager telMgr = (TelephonyManager) fragment.getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone1User));
            fragment.startActivity(intent);
            return;
        }
        AppHelper.showToast(fragment.getActivity(),
                fragment.getResources().getString(R.string.telephony_not_supported));
    }


    /**
     * Open the given URI with a matching activity, if there is one
     *
     * @param fragment           {@link Fragment}
     * @param mailToAddressOrUrl mailto: address or URL
     */

    protected static void openUri(Fragment fragment, String mailToAddressOrUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mailToAddressOrUrl));
        // resolveActivity returns null when no app handles the URI; starting the intent then would
        // throw ActivityNotFoundException, so nothing happens instead.
        if (fragment.getActivity() != null &&
                intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }


    /**
     * Callback to check the current URL and do the desired operation
     *
     * @param view WebView
     * @param url  current URL string
     * @return boolean  true if the URL was handled here
     */
    public static boolean shouldOverrideUrl(Fragment fragment, WebView view,
                                            String url, Bundle extras) {
        // Returning false lets the WebView load the URL itself.
        if (StringHelper.isBlank(url)) {
            return false;
        }
        // Checks run in order: tel:, then mailto:, then deep links. Each match returns true so the
        // WebView does not also try to load the URL.
        if (url.startsWith("tel:")) {
            WebHelper.dialPhone(fragment, url);
            return true;
        } else if (url.startsWith("mailto:")) {
            WebHelper.openUri(fragment, url);
            return true;
        } else if (shouldHandleExternally(url)) {
            NavigationHelper.openInternal(fragment.getContext(), url, (Parcelable) null);
            // we have handled it here
            return true;
        }
        return false;
    }

    public static boolean shouldHandleExternally(String url) {
        return AppHelper.isValvavoDeepLink(url);
    }

    /**
     * Build headers for the URL make a network call
     *
     * @param url     URL the headers are meant for
     * @param context {@link Context}
     * @return headers in the map format
     */
    public static Map<String, String> buildHeaders(String url, Context context, ArrayList skus) {
        Map<String, String> headers = new HashMap<>();
        // The map holds a single header whose value comes from the context and the SKU list.
        headers.put("X-VALVAVO-APP", AppHelper.buildAppFamilyHeader(context,
                skus));
        return headers;
    }

    public static boolean isUserMigrated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_user_migrated", false);
    }

    public static String getMigratedToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("migrated_token", "");
    }

    /**
     * Example: "p?sku=AB12" gives "AB12", but "p?sku=AB12&x=1" gives null because anything
     * following the SKU contains "&". When both casings appear, lowercase wins, and indexOf uses
     * the first occurrence.
     */
    public static String extractSku(String url) {
        // returns the SKU of the product
        String urlString = new String(url);
        String skuPrefix = null;
        String intSku;
        String sku = null;
        if (!StringHelper.isBlank(urlString)) {
            if (urlString.contains("sku=")) {
                skuPrefix = "sku=";
            } else if (urlString.contains("SKU=")) {
                skuPrefix = "SKU=";
            }
            if (skuPrefix != null && urlString.contains(skuPrefix)) {
                intSku = urlString.substring(urlString.indexOf(skuPrefix));
                if (!StringHelper.isBlank(intSku) && !intSku.contains("&")) {
                    // replace removes every occurrence of the prefix in the remainder, not just
                    // the leading one.
                    sku = intSku.replace(skuPrefix, "");
                }
            }
        }
        return sku;
    }

    public static void syncCookies(String url, Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<String> cookies = getCookieStrings(context);
        // Every jar cookie is set against the app host with a leading dot.
        String host = "." + AppHelper.getHostName(context);
        for (String c : cookies) {
            // A failure on one cookie is logged and the remaining cookies are still set.
            try {
                cookieManager.setCookie(host, c);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        if (!FeatureFlags.isEnabled()) {
            // The legacy CookieSyncManager flush runs only when the feature flag is off.
            CookieSyncManager.createInstance(context.getApplicationContext());
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Save cookie strings into {@link Cookie} and persist them into the app
     *
     * @param context       {@link Context}
     * @param cookieStrings URL whose WebView cookies are read
     */
    public static void storeCookies(Context context, String cookieStrings) {
        // The cookieStrings parameter is a URL: CookieManager.getCookie returns the WebView
        // cookies for it as one ";"-separated string.
        if (context != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(cookieStrings);
            if (StringHelper.isBlank(cookies)) {
                return;
            }
            List<String> cList = Arrays.asList(cookies.split(";"));
            if (cList.size() < 1) {
                return;
            }
            Cookie sessionCookie = null, registeredCookie = null;
            String apiHost = AppHelper.getHostName(context);
            Cookie cookieObj;
            List<Cookie> cookiesToStore = new ArrayList<>(cList.size());
            for (String c : cList) {
                cookieObj = null;
                try {
                    // Each piece is parsed against the app host, so cookies without a domain
                    // attribute are scoped to that host. Pieces that fail to parse are skipped.
                    cookieObj = Cookie.parse(HttpUrl.parse("http://" + apiHost), c);
                } catch (Exception e) {
                    Logger.log(e);
                }
                if (cookieObj == null) {
                    continue;
                }
                cookiesToStore.add(cookieObj);
                // If a name repeats, the last match wins, and either cookie may remain null.
                if ("_waj_".equalsIgnoreCase(cookieObj.name())) {
                    registeredCookie = cookieObj;
                } else if ("__at".equalsIgnoreCase(cookieObj.name())) {
                    sessionCookie = cookieObj;
                }
            }
            try {

                // Saving and restoring share one try, so restoreSession is skipped when saving
                // throws.
                PersistentCookieJar.getInstance(context).saveCookies(cookiesToStore);
                CookieSyncHelper.restoreSession(context, sessionCookie, registeredCookie);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Save the user migration state
     *
     * @param state   whether user is migrated or not
     * @param context {@link Context}
     */
    public static void saveMigrationData(StockStatus state, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The StockStatus active flag and name are reused as the migration flag and token.
        editor.putBoolean("is_user_migrated", state.isActive());
        editor.putString("migrated_token", state.getName());
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Remove the existing migration credential
     *
     * @param context {@link Context}
     */
    public static void clearMigrationData(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("is_user_migrated");
        editor.remove("migrated_token");
        editor.commit();
    }

    private static List<String> getCookieStrings(Context context) {
        List<String> cookieStrings = new ArrayList<>();
        List<Cookie> cookies = PersistentCookieJar.getInstance(context).getValidCookies();
        for (Cookie cookie : cookies) {
            // Expired cookies are filtered out here. OkHttp gives session cookies a far-future
            // expiresAt, so those pass.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookieStrings.add(formatCookie(cookie));
            }
        }
        return cookieStrings;
    }

    /**
     * Builds a Set-Cookie style string. Example: a persistent, host-only cookie a=1 with path "/"
     * becomes "a=1; expires=<HTTP date>; path=/". An expiresAt of Long.MIN_VALUE is written as
     * "max-age=0" instead of a date.
     */
    private static String formatCookie(Cookie cookie) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(cookie.name());
        stringBuilder.append('=');
        stringBuilder.append(cookie.value());
        if (cookie.persistent()) {
            if (cookie.expiresAt() == Long.MIN_VALUE) {
                stringBuilder.append("; max-age=0");
            } else {
                stringBuilder.append("; expires=").append(HttpDate.format(new Date(cookie.expiresAt())));
            }
        }
        if (!cookie.hostOnly()) {
            stringBuilder.append("; domain=");
            stringBuilder.append(cookie.domain());
        }
        stringBuilder.append("; path=").append(cookie.path());
        if (cookie.secure()) {
            stringBuilder.append("; secure");
        }
        if (cookie.httpOnly()) {
            stringBuilder.append("; httponly");
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the third comma-separated field, so "x,y,60" passes "60" to parseIntSafe. A null input
     * or fewer than three fields gives 0.
     */
    private static int parseMaxAge(String cookie) {
        int maxAge;
        if (cookie == null) {
            return 0;
        }
        String[] splits = cookie.split(",");
        if (splits.length > 2) {
            maxAge = AppHelper.parseIntSafe(splits[2]);
        } else {
            maxAge = 0;
        }
        return maxAge;
    }
}
