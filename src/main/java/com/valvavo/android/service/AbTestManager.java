/*
 * Keeps A/B test values as a string map and refreshes them through the prompt scheduler. refresh()
 * schedules a HIGH-priority prompt request whose listener is this singleton, so when the scheduler
 * calls onPromptReady, fetchAbTests runs and its result comes back through executeResult, which
 * only logs failures. The map starts empty and a background thread fills it from a JSON object
 * stored in AppPreferences. setCache can replace the map, and the loader publishes its own map
 * only if no replacement happened first.
 */
package com.valvavo.android.service;

import android.content.Context;

import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.PromptConfig;
import com.valvavo.android.util.PromptRequest;
import com.valvavo.android.util.PromptScheduler;
import com.valvavo.android.util.StringHelper;
import com.valvavo.switchmanager.config.RemoteConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTestManager implements ChainedRequest.ResultCallback2, PromptScheduler.PromptListener {

    private Context            context;
    /**
     * Volatile so a map swapped in by the loader thread or by setCache is seen by readers of
     * getCache without locking.
     */
    private volatile HashMap<String, String> cache;

    private static volatile AbTestManager instance = null;

    private AbTestManager() {
        cache = new HashMap<>(5);
        context = Valvavo.getInstance();
        loadCache(cache);
    }

    public static void refresh() {
        PromptRequest request = AppHelper.buildFilterRequest(AbTestManager.getInstance().getClass().getName(), PromptConfig.PromptPriority.HIGH, AbTestManager.getInstance().getRefreshInterval
                (), AbTestManager.getInstance(), true);
        PromptScheduler.getInstance().schedule(request, false);
    }

    public static AbTestManager getInstance() {

        if (instance == null) {

            // Double-checked locking on a volatile instance field.
            synchronized (AbTestManager.class) {

                if (instance == null) {

                    instance = new AbTestManager();
                }
            }
        }

        return instance;
    }

    private int getRefreshInterval() {

        // Returns milliseconds, treating the configured interval as minutes, so the default of 15
        // becomes 15 * 60 * 1000 = 900000. The interval for the empty key, itself defaulting to
        // 15, is the fallback for the abtest_ key.
        return RemoteConfig.getInterval("abtest_", RemoteConfig.getInterval("", 15)) * 60 * 1000;
    }

    private void fetchAbTests() {
        CacheRouter.getInstance()
                .fetchAbTests(context, "abtests")
                .setRequestId(232)
                .setCallback(this)
                .execute();
    }

    @Override
    public void executeResult(ChainedRequest result) {
        // A getMaxRetries() value of 6 counts as success here, and any other value is logged as a
        // failed fetch. On success the response data must be Boolean true; otherwise the
        // missing-data case is logged.
        if (result.getResponse().getMaxRetries() != 6) {
            Logger.log(new Exception("AbTest data failed."));
        } else {
            Object object = result.getResponseData();
            if (object == null || !(Boolean) object) {
                Logger.log(new Exception("AbTest data is not there in response."));
            }
        }
    }

    /**
     * <p>Load cached data from {@link AppPreferences} to initialize
     * the {@link AbTestManager#cache}</p>
     */
    private void loadCache(final Map<String, String> cache) {

        // Loads entries on a background thread and then publishes the filled map, so early
        // readers may see it empty.
        if (cache.size() <= 0) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    HashMap<String, String> loaded = new HashMap<>();
                    String ads = AppPreferences.getInstance().getString("ad_test_DATA_key");
                    if (!StringHelper.isBlank(ads)) {

                        try {

                            JSONObject object = new JSONObject(ads);
                            Iterator<String> iterator = object.keys();
                            while (iterator.hasNext()) {

                                String key = iterator.next();
                                String value = object.optString(key);
                                // optString renders non-string values as text, so numbers and
                                // booleans from the stored object end up as strings in the map.
                                if (key != null && value != null) {

                                    loaded.put(key, value);
                                }
                            }
                            synchronized (AbTestManager.this) {
                                // Publishes the loaded map only if the field still holds the map
                                // passed to loadCache. If setCache ran in the meantime, that newer
                                // map is kept and the loaded one is dropped. Locking on the
                                // instance matches setCache's synchronized method.
                                if (AbTestManager.this.cache == cache) {
                                    AbTestManager.this.cache = loaded;
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed stored string leaves the cache as the empty map it
                            // started with.
                            Logger.log(e);
                        }
                    }
                }
            }).start();
        }
    }


    public HashMap<String, String> getCache() {
        return cache;
    }

    public synchronized void setCache(HashMap<String, String> cache) {
        this.cache = cache;
    }

    @Override
    public void onPromptReady(PromptConfig promptConfig) {
        fetchAbTests();
    }
}
