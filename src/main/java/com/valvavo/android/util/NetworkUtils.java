/*
 * Reads the active network from ConnectivityManager and classifies it as missing, connected or
 * fast. Each check fetches the network info afresh, so no state is kept between calls.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state checks of the web view, gallery and analytics code.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context or a missing connectivity service yields null, which every check below
        // treats as offline.
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** Wi-Fi, or a mobile network of 3G speed or more. */
    public static boolean isFastNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) return false;
        // Wi-Fi counts as fast outright; any other type goes to the mobile check, which rejects
        // non-mobile types such as Ethernet.
        return info.getType() == ConnectivityManager.TYPE_WIFI || isFastMobileNetwork(context);
    }

    /** A connected mobile network that is not 2G. */
    public static boolean isFastMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) return false;
        // The listed 2G-era subtypes and UNKNOWN are slow; every other subtype, newer ones such as
        // LTE included, falls to the default and counts as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
