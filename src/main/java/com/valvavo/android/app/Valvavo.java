package com.valvavo.android.app;

import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.util.ImageLoadCallback;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.jalrafen.mynaco.MynACo;
import com.jalrafen.mynaco.config.AToolConfigurator;
import com.jalrafen.mynaco.config.FBToolConfigurator;
import com.jalrafen.mynaco.config.GAToolConfigurator;
import com.jalrafen.mynaco.config.MAToolConfigurator;
import com.jalrafen.mynaco.constants.MynacoKeys;
import com.valdano.android.sdk.api.PhonePe;
import com.valvavo.android.R;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.ImageLoadCallback;
import com.valvavo.android.notification.PushEventTracker;
import com.valvavo.android.util.AppPackageProvider;
import com.valvavo.android.util.ImageLoaderImpl;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.PromotionalMessagesConfig;
import com.valvavo.android.util.PromptConfig;
import com.valvavo.android.util.PromptRequest;
import com.valvavo.android.util.PromptScheduler;
import com.valvavo.android.util.VersionControlConfig;
import com.valvavo.beacon.InstallationManager;
import com.valvavo.notification.PushNotificationManager;
import com.valvavo.switchmanager.SwitchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The Application: start-up wiring of the SDKs and switch feeds, and the process-wide state the
 * screens share (the wishlist SKUs, cart and inbox counts, screen size and foreground flags).
 */
public class Valvavo extends Application implements PromptScheduler.PromptListener {

    private static Valvavo instance;
    /** Process start, for the start-up timing logs. */
    public static long appStartTime = System.currentTimeMillis();

    /** SKUs on the user's wishlist, as last synced or toggled. */
    public static ArrayList<String> pendingMessages = new ArrayList<>();

    public static int sessionCount;
    public static int cartCount;
    public static int cartItemCount;
    private static int unreadCount;

    public static boolean isTablet;
    public static boolean isLargeTablet;
    public static boolean isLargeScreen;
    public static boolean isXLargeScreen;
    public static boolean galleryDisabled;

    private static Tracker tracker;
    private static boolean foreground;
    public static String lastBackgroundCheckTime;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AppPreferences.getInstance() without a context relies on this first call.
        AppPreferences.getInstance(this);
        AppConstants.restoreEnvironment(this);
        readScreenSize(getResources().getConfiguration());
        SwitchManager.init(this, "mobileapps", new MobileAppsConfig());
        SwitchManager.init(this, "promotional-messages", new PromotionalMessagesConfig());
        SwitchManager.init(this, "versioncontrol", new VersionControlConfig());
        loadBundledSwitches();
        ImageLoader2.init(new ImageLoadCallback());
        initAnalytics();
        ImageLoader2.init(new ImageLoadCallback());
        setUpPush();
        PhonePe.init(this);
    }

    /**
     * A link can open a screen (the sign-up form) before the first switch prompt runs: until switches are
     * stored, the bundled ones are, as the splash's first load stores them.
     */
    public void loadBundledSwitches() {
        if (!MobileAppsConfig.getMobileAppsStorage().hasSwitchData()) {
            try (java.util.Scanner in = new java.util.Scanner(getResources().openRawResource(R.raw.switchdata), "UTF-8")) {
                MobileAppsConfig.getMobileAppsStorage().saveSwitchData(new org.json.JSONObject(in.useDelimiter("\\A").next()));
            } catch (org.json.JSONException e) {
                Logger.logError(e);
            }
        }
    }

    /** The push SDK gets the beacon host, the app's image loader, the app's tracker and the channel it posts to. */
    private void setUpPush() {
        PushNotificationManager.getInstance().setListener(new AppPackageProvider());
        PushNotificationManager.getInstance().setStorage(new ImageLoaderImpl(this));
        PushNotificationManager.getInstance().setClientCallback(new PushEventTracker());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("System Default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** The analytics collector with its Google Analytics, own-backend (MA) and Facebook tools. */
    private void initAnalytics() {
        Map<String, AToolConfigurator> tools = new HashMap<>();
        tools.put(MynacoKeys.AnalyticTools.GA,
                GAToolConfigurator.instance().appTrackerResourceId(R.xml.app_tracker));
        tools.put(MynacoKeys.AnalyticTools.MA, MAToolConfigurator.instance()
                .apiEndPoint(AppConstants.analyticsEndPoint)
                .setClientId(AppConstants.analyticsAppId));
        tools.put(MynacoKeys.AnalyticTools.FB, FBToolConfigurator.instance());
        MynACo.instance().initialize(this, tools, Arrays.asList(MynacoKeys.AnalyticTools.GA,
                MynacoKeys.AnalyticTools.MA, MynacoKeys.AnalyticTools.FB));
    }

    public static MynACo getMynACo(Context context) {
        return MynACo.instance();
    }

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(getAppContext()).newTracker(R.xml.app_tracker);
        }
        return tracker;
    }

    public static DataLayer getDataLayer() {
        return TagManager.getInstance(getAppContext()).getDataLayer();
    }

    public static Valvavo getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private static void readScreenSize(Configuration configuration) {
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        isLargeScreen = size == Configuration.SCREENLAYOUT_SIZE_LARGE;
        isXLargeScreen = size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        isTablet = isLargeScreen || isXLargeScreen;
        isLargeTablet = isXLargeScreen;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            Logger.logError(e);
            return 0;
        }
    }

    /** Version name of the WebView the system uses, or the default label when it is unknown. */
    public static String getWebViewVersion(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo webView = WebView.getCurrentWebViewPackage();
            if (webView != null && webView.versionName != null) {
                return webView.versionName;
            }
        }
        return context.getString(R.string.default_system_web_version);
    }

    /**
     * Schedules the prompt requests; the value of each entry tells whether it runs now
     * (immediate) or once its interval has passed since it last ran.
     */
    public void applyFeatureFlags(Map<PromptRequest, Boolean> requests) {
        for (Map.Entry<PromptRequest, Boolean> entry : requests.entrySet()) {
            PromptScheduler.getInstance().schedule(entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
        }
    }

    /**
     * A switch feed is due: it is fetched again into its storage. The beacon's first call starts
     * the installation record and its daily schedule.
     */
    @Override
    public void onPromptReady(PromptConfig config) {
        switch (config.getKey()) {
            case "versioncontrol":
            case "promotional-messages":
            case "mobileapps":
                SwitchManager.getInstance(config.getKey()).loadSwitches(null);
                break;
            case "beacon_magasin_initialial_call":
                InstallationManager.start(AppHelper.buildBeaconConfig(this), this);
                break;
        }
    }

    // ---- Wishlist SKUs ----

    public static ArrayList<String> getPendingMessages() {
        return pendingMessages;
    }

    public static void setPendingMessages(ArrayList<String> skus) {
        pendingMessages = skus != null ? skus : new ArrayList<String>();
    }

    public static void addPendingMessage(String sku) {
        if (!pendingMessages.contains(sku)) {
            pendingMessages.add(sku);
        }
    }

    public static void removePendingMessage(String sku) {
        pendingMessages.remove(sku);
    }

    public static void clearPendingMessages() {
        pendingMessages.clear();
    }

    public static ArrayList<String> getShortlistedSkus() {
        return pendingMessages;
    }

    public static void addShortlistedSku(String sku) {
        addPendingMessage(sku);
    }

    public static void removeShortlistedSku(String sku) {
        removePendingMessage(sku);
    }

    public static ArrayList<String> getWishlist() {
        return pendingMessages;
    }

    // ---- Inbox ----

    public static int getUnreadCount() {
        return unreadCount;
    }

    public static void setUnreadCount(int count) {
        unreadCount = count;
    }

    // ---- Foreground state ----

    public static void setForeground(boolean value) {
        foreground = value;
    }

    public static boolean isForeground() {
        return foreground;
    }

    /** Whether the process is not the one the user sees now; the time of the check is kept. */
    public static boolean isAppInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        lastBackgroundCheckTime = String.valueOf(System.currentTimeMillis());
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
