/*
 * Loads the trending search keywords from mobile apps storage on a background thread and keeps the
 * last list, so a restarted loader can show it at once. loadInBackground parses the stored JSON.
 * Every delivery, including the framework's own, goes through publishResult, which caches the list
 * and forwards it only while the loader is started.
 */
package com.valvavo.android.service;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.valvavo.android.util.MobileAppsConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingSearchLoader extends AsyncTaskLoader<ArrayList> {

    private ArrayList<String> cachedResults = null;

    @Override
    public void deliverResult(ArrayList data) {
        publishResult(data);
    }

    @Override
    public ArrayList loadInBackground() {
        return fetchTrending();
    }

    @Override
    public void onCanceled(ArrayList results) {
        onCanceledResult(results);
    }

    public TrendingSearchLoader(Context context) {

        super(context);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {

        if (cachedResults != null) {
            publishResult(cachedResults);
        }

        // Reloads when content changed since the last start or when nothing is cached yet. With a
        // cached list, the old keywords are shown first and the fresh ones follow.
        if (takeContentChanged()
                || cachedResults == null) {

            forceLoad();
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList fetchTrending() {

        // Expects an object with a search array: for {"search":["shoes","","bags"]} the result is
        // [shoes, bags], because empty entries are skipped. Missing or blank data gives an empty
        // list, and a parse error keeps whatever was added before it.
        ArrayList trendingList = new ArrayList<String>();
        String data = MobileAppsConfig.getMobileAppsStorage()
                .getStringOrDefault("search_trending_search", "");

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.optJSONArray("search");
                if (jsonArray !=  null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String keyWord = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(keyWord)) {
                            trendingList.add(keyWord);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return trendingList;
    }

    public void publishResult(ArrayList results) {

        // Results arriving after a reset are dropped, so they cannot refill the cache that onReset
        // cleared.
        if (isReset()) {

            return;
        }

        cachedResults = results;

        if (isStarted()) {

            super.deliverResult(results);
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {

        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    public void onCanceledResult(ArrayList results) {

        super.onCanceled(results);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();
        if (cachedResults != null) {
            cachedResults = null;
        }
    }
}
