/*
 * Maps the active network to a short label. It returns NONE when there is no connectivity service
 * or no connected network, and WIFI for Wi-Fi. Other non-mobile networks get the platform's type
 * name, and mobile networks get 2G, 3G or 4G based on their subtype.
 */
package com.jalrafen.mynaco.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Names the kind of the active connection: WIFI, 2G, 3G, 4G, another network's type name, or NONE.
 */
public class ConnectivityHelper {

    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Non-mobile, non-Wi-Fi networks report the platform's own name for the type, such as
            // ETHERNET for a wired link.
            return info.getTypeName();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                // Any mobile subtype not listed above, including unknown ones, counts as 3G.
                return "3G";
        }
    }
}
