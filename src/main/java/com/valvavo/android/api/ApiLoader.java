/*
 * Builds and sends page and category requests, and holds some of them back until a pre-init call
 * has refreshed the stored segment key and its expiry time. loadPage and loadCategory pick a
 * response handler and decide whether the load may wait. Waiting loads form a chain of LoaderTask
 * objects headed by pendingLoader. When the stored expiry has passed, preInit is sent with this
 * object as its callback. executeResult then stores the new key and expiry through cacheSegment
 * before starting every waiting task, and each task reads the key just before it builds its URL.
 */
package com.valvavo.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.instantapps.InstantApps;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ResponseMeta;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.parser.ResponseHandler;
import com.valvavo.android.parser2.ETagCacheInterceptor;
import com.valvavo.android.parser2.OfflineCacheInterceptor;
import com.valvavo.android.parser2.PageInitParser;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.ServerClock;
import com.valvavo.android.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiLoader implements ChainedRequest.ResultCallback2 {

    /**
     * Base URL for page and category loads, read once in the constructor; each LoaderTask adds its
     * own query parameters to it.
     */
    private String pageUrl;
    private Context context;
    /**
     * Version code given to each response handler built here; 0 when it cannot be read.
     */
    private int appVersion;
    /**
     * Newest waiting task, with older ones reached through its next field; null when nothing
     * waits.
     */
    private LoaderTask pendingLoader;

    public ApiLoader(Context context) {
        this.context = context;
        this.appVersion = readAppVersion();
        this.pageUrl = ApiEndpoint.getPageApi.getApiUrl(context);
    }

    public void loadPage(String page, String apiName, ChainedRequest.ResultCallback2 callback) {
        // Only the init page gets the OfflineCacheInterceptor and goes through startLoad, where it
        // can be held for pre-init; any other page gets a PageInitParser and is sent at once.
        boolean isInit = matchesSegment(context, page);
        OfflineCacheInterceptor handler = isInit ? new OfflineCacheInterceptor(context, appVersion, apiName) : new PageInitParser(context, appVersion, apiName);
        dispatch(pageUrl, page, apiName, handler, callback, isInit);
    }

    public void loadCategory(String page, String apiName, ChainedRequest.ResultCallback2 callback) {
        ResponseHandler handler = new ETagCacheInterceptor(context, appVersion, apiName);
        AppPreferences prefs = AppPreferences.getInstance(context);
        String segmentVersion = prefs.getString("catCacheKey");
        // A blank or missing key sends the load through startLoad, so it waits when pre-init is
        // due; once cacheSegment has stored a key, category loads skip that check and start at
        // once.
        boolean useCache = StringHelper.isBlank(segmentVersion);
        dispatch(pageUrl, page, apiName, handler, callback, useCache);
    }

    private void dispatch(String url, String page, String apiName, ResponseHandler handler, ChainedRequest.ResultCallback2 callback, boolean useCache) {
        if (useCache) {
            startLoad(url, page, apiName, handler, callback);
        } else {
            new LoaderTask(url, page, apiName, handler, callback).start();
        }
    }

    /**
     * Static, so it needs only a Context; a null page gives false, and the key is read from
     * RemoteConfig on each call.
     */
    public static boolean matchesSegment(Context context, String page) {
        return page != null && page.equalsIgnoreCase(RemoteConfig.getInstance(context).getPageKeys());
    }

    private void startLoad(String url, String page, String apiName, ResponseHandler handler, ChainedRequest.ResultCallback2 callback) {
        // Deferred until pre-init finishes when its TTL has passed
        LoaderTask task = new LoaderTask(url, page, apiName, handler, callback);
        // Deferred loads are chained. A second call made before pre-init returns keeps the first,
        // and both are started.
        task.next = pendingLoader;
        // The new task becomes the head before preInitIfExpired runs, so executeResult can find
        // it. When no pre-init is due, the task starts here and, being the head, removes itself in
        // buildAndFetch, which leaves pendingLoader at the older tasks chained behind it.
        pendingLoader = task;
        if (!preInitIfExpired()) {
            task.start();
        }
    }

    private boolean preInitIfExpired() {
        if (isPreInitExpired(context)) {
            // Returning true leaves the new task waiting; it starts only from executeResult once
            // the pre-init answer arrives.
            preInit(ApiLoader.this);
            return true;
        }
        return false;
    }

    /**
     * Request id 185 is also written into the response's page index, which is how cacheSegment
     * recognizes this answer. CacheRouter keeps the result for the session timeout. A caller may
     * pass another callback, but cacheSegment runs only when this ApiLoader is the callback.
     */
    public void preInit(ChainedRequest.ResultCallback2 callback) {
        int sessionTimeout = AppHelper.getSessionTimeout(context);

        CacheRouter.getInstance().fetchWithCacheTtl(
                context, appendLaunchParams(ApiEndpoint.getPreInitApi.getApiUrl(context)),
                getClassName(), sessionTimeout
        ).setRequestId(185
        ).setCallback(callback
        ).execute();
    }

    private static boolean isPreInitExpired(Context context) {
        // With nothing stored, the default is ten milliseconds before the device's current time,
        // so the check is made against a moment that has just gone by.
        long ttl = AppPreferences.getInstance(context).getLong(
                "preinit_ttl", System.currentTimeMillis() - 10);

        return ServerClock.getInstance().hasPassed(ttl);
    }

    private int readAppVersion() {
        int versionCode;
        try {
            versionCode = Valvavo.getVersionCode(context);
        } catch (Exception e) {
            Logger.logError(e);
            // The failure is logged and construction goes on with version 0.
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * page is the format string and the segment key its argument, so "home_%s" with key "v3" gives
     * "home_v3"; a page with no format specifier comes back unchanged.
     */
    private String formatUrl(String url, String segmentVersion) {
        return String.format(url, segmentVersion);
    }

    /**
     * Adds launch-specific parameters
     */
    private String appendLaunchParams(String url) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // launch_count defaults to 1, so launch=1 is sent when nothing is stored; lastSession is
        // sent only for a positive stored time, so the -1 default leaves it out.
        int launchCount = prefs.getInt("launch_count", 1);
        long lastLaunch = prefs.getLong("_PREF_APP_LAST_LAUNCH", -1);
        String utmCampaign = prefs.getString("utm_campaign", null);
        String utmSource = prefs.getString("utm_source", null);

        try {
            if (launchCount > 0) {
                url = AppHelper.appendQueryParams(url,
                        "launch",
                        URLEncoder.encode(String.valueOf(launchCount), "UTF-8"));
            }
            if (lastLaunch > 0) {
                url = AppHelper.appendQueryParams(url,
                        "lastSession",
                        URLEncoder.encode(String.valueOf(lastLaunch), "UTF-8"));
            }
            // The session count goes out under the name cartCount, and only when it is positive.
            if (Valvavo.sessionCount > 0) {
                url = AppHelper.appendQueryParams(url,
                        "cartCount",
                        URLEncoder.encode(String.valueOf(Valvavo.sessionCount), "UTF-8"));
            }

            // The UTM values are sent only when non-blank, and each is URL-encoded, so a space
            // becomes a plus sign.
            if (!StringHelper.isBlank(utmCampaign)) {
                url = AppHelper.appendQueryParams(url,
                        "utmCampaign",
                        URLEncoder.encode(utmCampaign, "UTF-8"));
            }

            if (!StringHelper.isBlank(utmSource)) {
                url = AppHelper.appendQueryParams(url,
                        "utmSource",
                        URLEncoder.encode(utmSource, "UTF-8"));
            }


        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run; if it did, the
            // URL would keep the parameters added before the failure.
            Logger.logError("urlComposer", e);
        }

        return url;
    }

    private void cacheSegment(ResponseHolder holder) {
        int pageIndex = holder.getPageIndex();

        // 185 is the id preInit sets, so answers to other requests are ignored here.
        if (185 == pageIndex) {
            AppPreferences prefs = AppPreferences.getInstance(context);
            // Defaults to "segment", the same default buildAndFetch uses, so both read the same
            // key.
            String segmentVersion = prefs.getStringOrDefault("catCacheKey", "segment");
            // Only a holder with status value 6 and raw data updates anything. An offline holder
            // from ChainedRequest keeps page index 185 but has status 8, so it stores nothing. The
            // raw data must be a ResponseMeta, or the cast fails.
            if (holder.getMaxRetries() == 6 &&
                    holder.getRawData() != null) {
                ResponseMeta meta = (ResponseMeta) holder.getRawData();
                // The timestamp from the answer becomes the next expiry that isPreInitExpired
                // checks.
                prefs.putLong("preinit_ttl", meta.getTimestamp());
                String currentSegment = meta.getCode();

                if (!segmentVersion.equalsIgnoreCase(currentSegment)) {
                    prefs.putString("catCacheKey", currentSegment);

                }
            }
        }
    }

    public String getClassName() {
        return getClass().getName();
    }

    /**
     * next points to the task that was head before this one, so a chain runs from newest to
     * oldest.
     */
    private class LoaderTask implements ChainedRequest.ResultCallback2 {
        private String url;
        private String page;
        private String apiName;
        private ChainedRequest.ResultCallback2 callback;
        private ResponseHandler listener;
        private LoaderTask next;

        public LoaderTask(String url,
                          String page,
                          String apiName,
                          ResponseHandler listener,
                          ChainedRequest.ResultCallback2 callback) {

            this.url = url;
            this.page = page;
            this.apiName = apiName;
            this.listener = listener;
            this.callback = callback;
        }

        private void start() {
            buildAndFetch(url, page, apiName, listener, callback);
        }

        private void buildAndFetch(String url,
                                   String page,
                                   String apiName,
                                   ResponseHandler listener,
                                   ChainedRequest.ResultCallback2 callback) {
            // executeResult starts the head first, so as each task in the chain starts, the head
            // moves one step down until pendingLoader is null.
            if (pendingLoader == this) {
                pendingLoader = next;
            }
            AppPreferences prefs = AppPreferences.getInstance(context);
            // The key is read when the task starts rather than when it was made, so a task held
            // for pre-init uses the key cacheSegment has just stored.
            String segmentVersion = prefs.getStringOrDefault("catCacheKey", "segment");
            // Page "home_%s" with key "v3" adds platform=android and key=home_v3.
            String url2 = AppHelper.appendQueryParams(url,
                    "platform", "android",
                    "key", formatUrl(page, segmentVersion));

            if (InstantApps.isInstantApp(context)) {
                url2 = AppHelper.appendQueryParams(url2,
                        "instant", "1");
            }

            enqueue(context, url2, page, apiName, listener, callback);
        }

        private void enqueue(Context context,
                             String url,
                             String page,
                             String apiName,
                             ResponseHandler listener,
                             ChainedRequest.ResultCallback2 callback) {

            // Page and category loads carry request id 218. The page is attached as the payload,
            // which ChainedRequest uses as the holder's extra when the response has none.
            CacheRouter
                    .getInstance()
                    .fetchWithListener(context, url, getClassName(),
                            page, listener
                    ).setRequestId(218
                    ).setCallback(callback
                    ).setPayload(page
                    ).execute();
        }



        /**
         * Starts this task and passes the same result down the chain, so every task linked behind
         * it starts too.
         */
        @Override
        public void executeResult(ChainedRequest request) {
            start();
            if (next != null) {
                next.executeResult(request);
            }
        }
    }

    /**
     * Runs when the pre-init answer arrives. cacheSegment must come first so that the waiting
     * tasks read the new key.
     */
    @Override
    public void executeResult(ChainedRequest chainedRequest) {
        cacheSegment(chainedRequest.getResponse());
        if (pendingLoader != null) {
            pendingLoader.executeResult(chainedRequest);
        }
    }


}
