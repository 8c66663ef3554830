/*
 * Answers static queries about the device and the installed app by reading Android settings, the
 * package manager, build constants and the file system, and hands the push token request to
 * PushNotificationManager. Each method works on its own except for the shared appContext:
 * getDeviceId or getAppIdentifier must run before areNotificationsDisabled can report anything but
 * false. A failed package lookup becomes an empty string rather than an exception.
 */
package com.valvavo.beacon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;

import com.valvavo.callback.ResultCallback2;
import com.valvavo.notification.PushNotificationManager;

import java.io.File;

/**
 * Device and app facts sent in the installation record and the beacon headers.
 */
public class DeviceInfo {

    /**
     * Application context cached by getDeviceId and getAppIdentifier; it stays null until one of
     * them runs, and it holds the application context rather than the caller's context.
     */
    private static Context appContext;

    public static String getDeviceId(Context context) {
        appContext = context.getApplicationContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppIdentifier(Context context) {
        appContext = context.getApplicationContext();
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // A null label falls back to the package name, so the caller gets the package name instead
        // of null.
        return label != null ? label.toString() : context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // Empty string, not null, when the package lookup fails.
        return info != null ? info.versionName : "";
    }

    public static String getAppBuildNumber(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode as decimal text, so 42 gives "42"; empty when the lookup fails.
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    /** The push token the notification manager holds (cached or from Firebase). */
    public static String getDeviceToken(Context context) {
        return PushNotificationManager.getInstance().getPushToken(context);
    }

    /**
     * The advertising id comes from Google Play services, which this build does not carry: no id
     * is known, so none is stored.
     */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    public static void requestAdvertisingId(Context context, ResultCallback2 callback) {
        // Reports only an error, at once and on the calling thread, under the key "advertisingId"
        // with a null second argument.
        callback.onError("advertisingId", null, "Advertising id not available");
    }

    public static boolean isLimitAdTracking() {
        return false;
    }

    public static boolean areNotificationsDisabled() {
        // False while appContext is null, so a call before getDeviceId or getAppIdentifier says
        // notifications are enabled.
        return appContext != null && !NotificationManagerCompat.from(appContext).areNotificationsEnabled();
    }

    public static boolean isRooted() {
        // True as soon as an su file exists in any of these four directories, for example
        // /system/xbin/su; otherwise the build tags decide.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists())
                return true;
        }
        // Build.TAGS may be null, hence the guard; test-keys marks a build signed with test keys.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size from the current display metrics, width first, for example "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package data only; any failure yields null, which both
            // callers turn into an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
