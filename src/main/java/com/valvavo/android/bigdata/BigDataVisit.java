/*
 * Collects device, network and app details into a "visit" object and attaches it to a caller's
 * request JSON. The user id "uid" is added only when a non-blank encrypted email is stored, while
 * the other fields are put on each call.
 */
package com.valvavo.android.bigdata;

import android.content.Context;
import android.os.Build;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.storage.BigDataPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BigDataVisit {

    /**
     * Holds the codes "PRC" and "ORD", the same "pt" values BigDataEvents uses for push-received
     * and order events.
     */
    public static String[] pageTypes = {"PRC", "ORD"};

    public static void putVisit(JSONObject request, Context context) throws JSONException {

        JSONObject visit = new JSONObject();
        String emailEncrypted = BigDataPreferences.getInstance(context).getEncryptedEmail();

        if (!StringHelper.isBlank(emailEncrypted)) {
            visit.put("uid", emailEncrypted);
        }

        String bid = AppHelper.getAndroidId(context);
        visit.put("bid", bid);

        String networkOperatorName = AppHelper.getNetworkOperatorName(context);
        visit.put("nc", networkOperatorName);

        String dpt = AppHelper.getDptValue(context);
        visit.put("pst", dpt);

        String ipAddress = AppHelper.getLocalIpAddress();
        visit.put("ip", ipAddress);

        visit.put("d", "android");

        // "tablet" when the app flags a large screen, otherwise "mobile".
        String udt = Valvavo.isLargeScreen ? "tablet" : "mobile";
        visit.put("udt", udt);

        String ua = AppHelper.getDeviceModel();
        visit.put("ua", ua);

        String ic = AppHelper.getNetworkTypeName(context);
        visit.put("ic", ic);

        // The SDK level is appended to a fixed prefix, so API level 28 gives "android28".
        String osv = "android" + Build.VERSION.SDK_INT;
        visit.put("osv", osv);

        String mav = AppHelper.getAppBuildNumberString(context);
        visit.put("mav", mav);

        request.put("visit", visit);
    }
}
