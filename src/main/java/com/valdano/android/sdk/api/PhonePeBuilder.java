/*
 * Collects SDK configuration, mainly from the app's manifest meta-data, checks it and creates the
 * PhonePe instance. The constructor reads the merchant id, app id and the debug and pre-cache
 * flags; setAppId, setMerchantId and setPreCacheEnabled can override them before build. build
 * rejects a missing or empty merchant or app id, copies the values into a new PhonePe, writes the
 * ids and a session state to NetworkPreferences, registers an activity lifecycle listener that
 * records campaign deep links, and starts PreCacheService when pre-caching is on.
 */
package com.valdano.android.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdano.android.sdk.data.NetworkPreferences;
import com.valdano.android.sdk.device.CryptoUtils;
import com.valdano.android.sdk.ui.service.PreCacheService;

/**
 * Reads the MerchantID from the application manifest and builds the SDK instance.
 */

public class PhonePeBuilder {

    /**
     * Always the application context, so holding it keeps no Activity alive and the Application
     * cast in registerDeepLinkListener applies to the same object it checks.
     */
    private final Context context;
    private NetworkPreferences bridge;

    private String merchantId;
    private String appId;
    private boolean preCacheEnabled = false;
    /**
     * Set only from manifest meta-data; no setter changes it.
     */
    private boolean debuggable = false;

    /**
     * @param context should NOT be {@code null}
     */
    public PhonePeBuilder(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        this.context = context.getApplicationContext();
        this.bridge = new NetworkPreferences(context.getApplicationContext());

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null) {

                // With no meta-data the ids stay null and build fails later; Bundle.getBoolean
                // gives false for an absent key, so both flags default off.
                if (ai.metaData != null) {

                    merchantId = ai.metaData.getString("com.valdano.android.sdk.MerchantId");
                    appId = ai.metaData.getString("com.valdano.android.sdk.AppId");
                    debuggable = ai.metaData.getBoolean("com.valdano.android.sdk.Debuggable");
                    preCacheEnabled = ai.metaData.getBoolean("com.valdano.android.sdk.PreCacheEnabled");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package becomes an illegal argument; the caught exception is not attached
            // as the cause.
            throw new IllegalArgumentException("Failed to retrieve MerchantId MetaData from manifest.");
        }

    }

    /**
     * Writes the ids in force at build time, so setter overrides win over the manifest values.
     */
    private void initBridge() {
        // store the merchant and app ids
        bridge.edit().putHeaderMerchantId(merchantId);
        bridge.edit().putHeaderAppId(appId);
        bridge.edit().setSessionState(1);
    }

    private void registerDeepLinkListener() {
        // Any stored referral is cleared before listening, so only a deep link seen after this
        // build is kept.
        bridge.clearReferralValue();

        // Each call to build adds one more listener; none is removed in this class.
        if (context != null && context.getApplicationContext() != null &&
                context.getApplicationContext() instanceof Application)
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    if (activity != null && activity.getIntent() != null && activity.getIntent().getData() != null) {
                        String data = activity.getIntent().getData().toString();
                        // Only URIs that CryptoUtils.hasCampaignId accepts are kept, and the whole
                        // URI string is stored, replacing an earlier referral.
                        if (CryptoUtils.hasCampaignId(data)) {
                            bridge.setReferralValue(data);
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
    }

    private void startPreCacheService() {
        Intent cacheIntent = new Intent(context, PreCacheService.class);
        context.startService(cacheIntent);
    }

    public PhonePe build() {

        // TextUtils.isEmpty already treats null as empty, so both an absent entry and "" fail
        // here.
        if (merchantId == null || TextUtils.isEmpty(merchantId)) {
            throw new RuntimeException("MerchantID cannot be null or empty");
        }
        if (appId == null || TextUtils.isEmpty(appId)) {
            throw new RuntimeException("AppID cannot be null or empty");
        }

        PhonePe phonePe = new PhonePe();
        phonePe.setDebuggable(debuggable);
        phonePe.setContext(context);
        phonePe.setMerchantId(merchantId);
        // Runs after validation, so rejected configuration never reaches the preferences.
        initBridge();

        registerDeepLinkListener();

        // True when the manifest flag is set or setPreCacheEnabled(true) was called.
        if(preCacheEnabled) startPreCacheService();
        return phonePe;

    }

    public PhonePeBuilder setAppId(String appId) {
        this.appId = appId;
        // Assigns before checking, so a rejected null still replaces the manifest value and build
        // then fails on that id.
        if(this.appId == null) {
            throw new IllegalArgumentException("AppId cannot be null.");
        }
        return this;
    }

    public PhonePeBuilder setMerchantId(String merchantId) {
        this.merchantId = merchantId;

        if(this.merchantId == null) {
            throw new IllegalArgumentException("MerchantId cannot be null.");
        }
        return this;
    }

    public PhonePeBuilder setPreCacheEnabled(boolean preCacheEnabled) {
        this.preCacheEnabled = preCacheEnabled;
        return this;
    }


}
