/*
 * Gathers device, app, network and location details and manages session and counter values for
 * outgoing events. Most getters compute a value once and cache it in an instance field; several
 * look it up again while the cached value is empty. Session state lives in the com.jalrafen.mynaco
 * preferences file. getSessionId compares the stored last-activity time with a 30-minute window
 * and either reuses the stored ID or creates and saves a new one, while updateSessionTime moves
 * that time forward.
 */
package com.jalrafen.mynaco.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MetaDataHelper {

    /**
     * Cached values; null or empty means not loaded yet, and most getters read again when they
     * find the field empty.
     */
    private String installationId = null;
    private String androidId = null;
    private String deviceName = null;
    private String androidVersion = null;
    private String screenResolution = null;

    private String ruLogin = null;
    private String deviceCategory = null;
    private String serviceProvider = null;
    private Integer versionCode = null;
    private String versionName = null;
    private String packageName = null;
    private String deviceIP = null;
    /**
     * Public, and filled only as a side effect of a location lookup through getAddress; they stay
     * null until one succeeds.
     */
    public String city = null;
    public String state = null;
    public String country = null;
    private String deviceArchitecture;

    private Integer deviceHeight, deviceWidth;

    /**
     * In seconds, since getSessionId adds it with Calendar.SECOND: 1800 s is 30 minutes.
     */
    private static final Integer K_SESSION_TIMEOUT = 1800;
    private boolean isFirstSession = false;

    private final String EMPTY = "";

    private static final String TAG = "MetaDataHelper";
    private static final String REACT_UPDATER_PREFS_NAME = "com.jalrafen.update.react";

    private static MetaDataHelper sharedInstance;

    /**
     * Created on first call; the public constructor still allows separate instances, each with its
     * own caches.
     */
    public static MetaDataHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MetaDataHelper();
        }
        return sharedInstance;
    }

    public MetaDataHelper() {
    }

    private static final String DEVICE_MOBILE = "Mobile";
    private static final String DEVICE_TABLET = "Tablet";
    private static final String DEVICE_OS = "Android";

    public synchronized String getEventVersion() {
        return "1.3.0";
    }

    public synchronized Long getTimestamp() {
        return System.currentTimeMillis();
    }

    public synchronized Integer getSessionTimeOut() {
        return K_SESSION_TIMEOUT;
    }

    /**
     * Returns the stored counter without changing it; 0 when nothing has been stored yet.
     */
    public Long getAutoIncrementId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);
        Long lastId = prefs.getLong("last_auto_increment_id", 0L);
        return lastId;
    }

    /**
     * Read-add-write, so a stored 4 becomes 5; apply updates the in-memory preferences at once, so
     * a following getAutoIncrementId sees 5.
     */
    public void updateAutoIncrementId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long incrementedId = 0;
        incrementedId = preferences.getLong("last_auto_increment_id", 0L);
        incrementedId++;
        editor.putLong("last_auto_increment_id", incrementedId);
        editor.apply();

    }

    /**
     * Example: last activity saved at 10:00:00 gives a deadline of 10:30:00, so a call at 10:30:01
     * makes a new ID and one at 10:20 reuses the stored ID. With no saved time, the default 0 puts
     * the deadline 30 minutes after the epoch, so the first call always creates an ID. This method
     * never moves the last-activity time; only updateSessionTime does.
     */
    public synchronized String getSessionId(Context context) {
        Calendar lastUpdatedSessionTimeCal = Calendar.getInstance();
        lastUpdatedSessionTimeCal.setTimeInMillis(getLastSessionTime(context));
        lastUpdatedSessionTimeCal.add(Calendar.SECOND, getSessionTimeOut());

        Calendar now = Calendar.getInstance();
        // after is strict, so a call exactly at the deadline keeps the current session.
        if (now.after(lastUpdatedSessionTimeCal)) {
            return createSessionId(context);
        }

        // Inside the window but with no stored ID, a new one is made.
        if (StringUtils.isNotEmpty(getLastSessionId(context))) {
            return getLastSessionId(context);
        } else {
            return createSessionId(context);
        }

    }

    private synchronized String getLastSessionId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);

        return prefs.getString("last_updated_session_id", "");
    }

    /**
     * A random UUID joined by a hyphen to the Android ID. It saves the ID and the start time but
     * not the last-activity time, so if that time had expired, each getSessionId makes another ID
     * until updateSessionTime is called.
     */
    private synchronized String createSessionId(Context context) {
        String sessionId = UUID.randomUUID() + "-" + getAndroidId(context);

        saveSessionId(sessionId, context);

        Long currentTime = System.currentTimeMillis();

        saveSessionStartTime(currentTime, context);

        return sessionId;
    }

    private synchronized void saveSessionId(String sessionId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("last_updated_session_id", sessionId);
        editor.apply();
    }

    private synchronized void saveSessionStartTime(Long startTime, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("session_start_time", startTime);
        editor.apply();
    }

    public synchronized Long getSessionStartTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);

        return prefs.getLong("session_start_time", 0L);
    }

    private synchronized Long getLastSessionTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);

        return prefs.getLong("last_updated_session_time",
                0L);
    }

    /**
     * getSessionId measures its window from the time stored here, so each call pushes the session
     * end to currentTime plus 30 minutes.
     */
    public synchronized void updateSessionTime(Long currentTime, Context context) {

        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("last_updated_session_time", currentTime);
        editor.apply();
    }

    /**
     * Cached after the first lookup, including the 0 used when the package lookup fails, so a
     * failure is not retried.
     */
    public synchronized Integer getCurrentAppVersionCode(Context context) {

        if (versionCode == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            versionCode = packageInfo != null ? packageInfo.versionCode : 0;
        }

        return versionCode;
    }

    /**
     * Unlike the version code, a null or empty name is looked up again on the next call.
     */
    public synchronized String getCurrentAppVersionName(Context context) {
        if (StringUtils.isEmpty(versionName)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            versionName = packageInfo != null ? packageInfo.versionName : null;
        }

        return versionName;
    }

    /**
     * Read through getPref on each call with no caching, so it reflects the currently stored
     * value; "" when absent.
     */
    public synchronized String getCurrentReactBundleVersion(Context context) {
        return getPref(context, "version", "");
    }

    public synchronized String getCurrentReactBundleName(Context context) {
        return getPref(context, "name", "");
    }

    /**
     * Reads from a separate preferences file, not the com.jalrafen.mynaco one.
     */
    private String getPref(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(REACT_UPDATER_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getString(key, defaultValue);
    }


    public synchronized String getAppName() {
        return "StoreFrontApp";
    }

    public synchronized String getAppPackageName(Context context) {
        if (StringUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        return packageName;
    }

    public synchronized String getOperatingSystem() {
        return DEVICE_OS;
    }

    /**
     * XLARGE screens count as Tablet; every other size class, LARGE included, counts as Mobile. On
     * an exception the field stays null and the next call tries again.
     */
    public synchronized String getDeviceCategory(Context context) {
        if (StringUtils.isEmpty(deviceCategory)) {
            try {
                int screenSize = context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;

                if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    deviceCategory = DEVICE_TABLET;
                } else {
                    deviceCategory = DEVICE_MOBILE;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return deviceCategory;
    }

    public synchronized Integer getOSApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public synchronized String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public synchronized String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public synchronized String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public synchronized String getDeviceBuild() {
        return android.os.Build.PRODUCT;
    }

    public synchronized String getConnectionType(Context context) {
        return ConnectivityHelper.getConnectionType(context);
    }

    /**
     * An empty carrier name is stored as "", which isEmpty treats as unset, so the operator is
     * queried again on each call until a name is found.
     */
    public synchronized String getServiceProvider(Context context) {

        try {
            if (StringUtils.isEmpty(serviceProvider)) {
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                String carrierName = manager.getNetworkOperatorName();
                if (StringUtils.isNotEmpty(carrierName)) {
                    serviceProvider = carrierName;
                } else {
                    serviceProvider = "";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return serviceProvider;
    }

    /**
     * Read from Settings.Secure once and reused while non-empty; it also forms the suffix of each
     * new session ID.
     */
    public synchronized String getAndroidId(Context context) {

        if (StringUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Example: manufacturer "maker" and model "tab s" give "Maker Tab s".
     */
    public synchronized String getDeviceName() {
        if (StringUtils.isEmpty(deviceName)) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            deviceName = capitalize(manufacturer) + " " + capitalize(model);
        }

        return deviceName;
    }

    /**
     * Pixel size from the current display metrics, cached after the first success; a failure
     * leaves null, which is returned and retried on the next call.
     */
    public synchronized Integer getDeviceHeight(Context context) {
        try {
            if (deviceHeight == null) {
                deviceHeight = getDeviceDimension(context).y;
            }
        } catch (Exception e) {
        }

        return deviceHeight;
    }

    public synchronized Integer getDeviceWidth(Context context) {
        try {
            if (deviceWidth == null) {
                deviceWidth = getDeviceDimension(context).x;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return deviceWidth;
    }

    private synchronized Point getDeviceDimension(Context context) {
        Point size = new Point();
        DisplayMetrics metrics = getDisplayMetric(context);
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;

        return size;
    }

    public synchronized DisplayMetrics getDisplayMetric(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Example: release "13" and SDK 33 give "Android 13 (API 33) Build/" followed by Build.ID.
     */
    public synchronized String getAndroidVersion() {
        if (StringUtils.isEmpty(androidVersion)) {
            String releaseVersion = Build.VERSION.RELEASE;
            String apilevel = "" + android.os.Build.VERSION.SDK_INT;
            androidVersion = "Android " + releaseVersion + " (API " + apilevel
                    + ") Build/" + Build.ID;
        }

        return androidVersion;
    }

    /**
     * formatIpAddress turns the Wi-Fi int address into dotted form; a failure stores "", so the
     * lookup runs again next time.
     */
    public synchronized String getIpAddress(Context context) {

        if (StringUtils.isEmpty(deviceIP)) {
            try {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                String ipString = Formatter.formatIpAddress(ip);
                deviceIP = ipString;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                deviceIP = "";
            }
        }

        return deviceIP;
    }

    /**
     * Takes the last fix from each enabled provider and keeps the one with the smallest accuracy
     * radius, e.g. 8 m over 25 m; null when no provider has a fix.
     */
    private Location getLastKnownLocation(Context context) {

        LocationManager mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Without location access the lookup may throw; callers catch this and fall back to 0.0.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }

        if (null != bestLocation) {
            // Geocodes the chosen fix as a side effect, which fills city, state and country.
            getAddress(bestLocation.getLatitude(), bestLocation.getLongitude(), context);
        }

        return bestLocation;
    }

    /**
     * Uses only the first result; when none comes back the previous city, state and country are
     * kept, while an exception clears all three.
     */
    private void getAddress(double lat, double lng, Context context) {

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (null != addresses && addresses.size() > 0) {
                this.city = addresses.get(0).getLocality();
                this.country = addresses.get(0).getCountryName();
                this.state = addresses.get(0).getAdminArea();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            this.city = null;
            this.state = null;
            this.country = null;
        }
    }

    private Double mLatitude = 0.0;
    private Double mLongitude = 0.0;

    /**
     * 0.0 counts as not yet known, so each call retries until a real value arrives. With no fix,
     * loc is null, the call on it throws and 0.0 is kept. Each retry also runs the geocode again.
     */
    public synchronized Double getCurrentLatitude(Context context) {
        if (mLatitude == null || mLatitude == 0.0) {
            try {
                Location loc = getLastKnownLocation(context);
                mLatitude = loc.getLatitude();
            } catch (Exception e) {
                mLatitude = 0.0;
            }
        }

        return mLatitude;
    }

    /**
     * Not cached: os.arch is read on every call, and this getter is not synchronized.
     */
    public String getDeviceArchitecture() {
        try {
        	deviceArchitecture = System.getProperty("os.arch");
		} catch (Exception e) {
			deviceArchitecture ="";
		}
        return deviceArchitecture;
    }

    /**
     * Same retry rule as getCurrentLatitude but cached separately, so each of the two may run its
     * own location lookup.
     */
    public synchronized Double getCurrentLongitude(Context context) {
        if (mLongitude == null || mLongitude == 0.0) {
            try {
                Location loc = getLastKnownLocation(context);
                mLongitude = loc.getLongitude();
            } catch (Exception e) {
                mLongitude = 0.0;
            }

        }

        return mLongitude;
    }

    /**
     * Removes only the session_uuid entry; the session ID and times that getSessionId reads stay
     * in place.
     */
    public void resetSessionUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("session_uuid");
        editor.apply();
    }

    private String gaPropId = null;

    public void saveGAPropertyId(Context context, String gaId) {
        SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ga_property_id", gaId);
        editor.apply();
    }

    /**
     * Once a non-empty ID is cached here, later saveGAPropertyId calls do not change what this
     * instance returns; the literal default is used when nothing was saved.
     */
    public String getGAPropertyId(Context context) {
        if (StringUtils.isEmpty(gaPropId)) {
            SharedPreferences prefs = context.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);
            gaPropId = prefs.getString("ga_property_id", "UA-00000000-0");
        }

        return gaPropId;
    }

    /**
     * Reads a separate preferences file on each call with no caching; "" when the value was never
     * stored.
     */
    public String getGoogleAdvertisingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.jalrafen.installation",
                Context.MODE_PRIVATE);
        String googleAdvertisingId = prefs.getString("com.jalrafen.googleAdvertisingId", "");

        return googleAdvertisingId;
    }

}
