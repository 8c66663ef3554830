package com.valvavo.android.cookie;

import android.content.Context;
import android.webkit.CookieManager;

import com.valvavo.android.util.AppHelper;

import okhttp3.Cookie;

/**
 * Puts the session cookies read back from a web page (the session "__at" and the registered-user
 * "_waj_" cookie) into the WebView cookie store for the API host, so later pages share the app's
 * session. A null cookie is skipped.
 */
public final class CookieSyncHelper {

    private CookieSyncHelper() {
    }

    public static void restoreSession(Context context, Cookie sessionCookie, Cookie registeredCookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        String host = "." + AppHelper.getHostName(context);
        for (Cookie cookie : new Cookie[]{sessionCookie, registeredCookie}) {
            if (cookie != null) {
                cookieManager.setCookie(host, cookie.toString());
            }
        }
    }
}
