/*
 * Provides the SwitchDataProvider hooks for the "mobileapps" switch data. getSwitchUrl gives an
 * endpoint template with braced placeholders, getUrlFormationMap supplies device and app values
 * for them, and onFormatUrl adds an "instant" path segment inside instant apps. getStorage builds
 * a shared-preferences store and registers how named keys are parsed. populateData seeds storage
 * from a bundled raw JSON resource on an AsyncSwitchLoader and then fires the ready callback. The
 * static getters expose the storage SwitchManager keeps under "mobileapps", which
 * MenuSectionFactory queries for configuration values.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.R;
import com.valvavo.android.config.AppConstants;
import com.valvavo.beacon.DeviceInfo;
import com.valvavo.android.model.response.BankDetails;
import com.valvavo.android.model.response.GiftWrapOccassion;
import com.valvavo.android.model.response.ValvavoRefferalModel;
import com.valvavo.android.model.response.mainmenu.Drawer;
import com.valvavo.android.parser.ResponseHandlers.BankCardsHandler;
import com.valvavo.android.parser.ResponseHandlers.GlobalMessagesHandler;
import com.valvavo.android.parser.ResponseHandlers.KeyIconHandler;
import com.valvavo.android.parser.ResponseHandlers.KeyIconListHandler;
import com.valvavo.android.parser.ResponseHandlers.KeyValueListHandler;
import com.valvavo.network2.Converter2;
import com.valvavo.switchmanager.AsyncSwitchLoader;
import com.valvavo.switchmanager.SwitchConstants;
import com.valvavo.switchmanager.SwitchDataProvider;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.switchmanager.config.RemoteConfig;
import com.valvavo.switchmanager.storage.SharedPrefsStorage;
import com.valvavo.switchmanager.storage.SwitchStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAppsConfig implements SwitchDataProvider {

    /**
     * Looks up the storage by name on each call; getInstance returns the same thing.
     */
    public static SwitchStorage getMobileAppsStorage() {
        return SwitchManager.getStorage("mobileapps");
    }

    public static SwitchStorage getInstance() {
        return getMobileAppsStorage();
    }

    @Override
    public HashMap<String, Object> getUrlFormationMap(Context context) {
        HashMap<String, Object> urlFormationMap = new HashMap<>();
        urlFormationMap.put(SwitchConstants.OS_VERSION_PLACEHOLDER, Build.VERSION.SDK_INT);
        urlFormationMap.put(SwitchConstants.APP_VERSION_PLACEHOLDER, AppUtils.getAppVersion(context));
        urlFormationMap.put(SwitchConstants.LOGGED_IN_PLACEHOLDER, AppUtils.isLoggedIn(context));
        // The device model is URL-encoded because it is placed into a request URL and can contain
        // spaces.
        urlFormationMap.put(SwitchConstants.DEVICE_MODEL_PLACEHOLDER, URLEncoder.encode(AppUtils.getDeviceModel()));
        urlFormationMap.put(SwitchConstants.ROOTED_PLACEHOLDER, DeviceInfo.isRooted());
        urlFormationMap.put(SwitchConstants.PLATFORM_PLACEHOLDER, "android");
        return urlFormationMap;
    }

    @Override
    public SwitchStorage getStorage(Context context) {
        // "configuration" and "endpoints" share KeyValueListHandler, which is the data
        // MenuSectionFactory reads through getScopedString. The menu, referral, occasion and EMI
        // bank keys map to model classes instead of handlers.
        SharedPrefsStorage storage = new SharedPrefsStorage(context, "SWITCH_PREFS");
        storage.registerParser("staticmsg", new GlobalMessagesHandler());
        storage.registerParser("configuration", new KeyValueListHandler());
        storage.registerParser("card", new BankCardsHandler());
        storage.registerParser("wallet_images", new KeyIconListHandler());
        storage.registerParser("bank_images", new KeyIconHandler());
        storage.registerParser("endpoints", new KeyValueListHandler());
        storage.registerClass("menu", Drawer.class);
        storage.registerClass("jrp", ValvavoRefferalModel.class);
        storage.registerClass("occasion", GiftWrapOccassion.class);
        storage.registerClass("emi_banks", BankDetails.class);
        return storage;
    }

    @Override
    public String getSwitchUrl(Context context) {
        // The path comes from remote config under "mobileapps_", falling back to the generic ""
        // entry, and then to the literal template.
        return AppConstants.secureApiBaseUrl + AppUtils.getApiPathPrefix() + RemoteConfig.getUrl("mobileapps_", RemoteConfig.getUrl("", "/mobileapps/{platform}/{app_v}/{os_v}/r_{is_rooted}"));
    }

    public static int getCacheDurationMillis() {
        // The interval is in minutes: the "mobileapps" entry is tried first, then the generic one,
        // then 5, so the default is 5 * 60 * 1000 = 300000 ms.
        return RemoteConfig.getInterval("mobileapps", RemoteConfig.getInterval("", 5)) * 60 * 1000;
    }

    @Override
    public void populateData(final Context context, final SwitchManager.SwitchReadyCallback callback)
    {
        // Loads the bundled switch data from raw resources into the storage
        new AsyncSwitchLoader<Void>(new Converter2<String, Void>() {
            @Override
            public Void convert(String input)
            {
                try (InputStream is = context.getResources().openRawResource(R.raw.switchdata)) {
                    // Reads the resource until end of stream. Bytes are decoded with
                    // the platform default charset.
                    int size = Math.max(is.available(), 1024);
                    byte[] buffer = new byte[size];
                    ByteArrayOutputStream out = new ByteArrayOutputStream(size);
                    int n;
                    while ((n = is.read(buffer, 0, size)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    String json = new String(out.toByteArray());
                    JSONObject response = new JSONObject(json);
                    // The parsed bundle is saved through the "mobileapps" storage. On an IO or
                    // JSON error nothing is saved, and convert still returns null.
                    SwitchManager.getStorage("mobileapps").saveSwitchData(response);
                } catch (IOException | JSONException e) {
                    Log.e(SwitchConstants.SWITCH_KEY, "Json parsing", e);
                }
                return null;
            }

            @Override
            public void setActive(Void result, boolean isInstant)
            {
                // The callback is optional; a null callback just skips the notification.
                if (callback != null) {
                    callback.onReady();
                }
            }
        }).load("");
    }

    @Override
    public String onFormatUrl(Context context, String url) {
        // Inside an instant app, "instant" is appended as an extra path segment; otherwise the URL
        // is returned unchanged.
        if (InstantApps.isInstantApp(context)) {
            url = AppUtils.appendPathSegments(url, new String[]{"instant"});
        }

        return url;
    }

}
