/*
 * Keeps one manager per tag in a static map and loads remote switch data into the storage its
 * provider supplies. init must run for a tag before getInstance or getStorage, which throw
 * IllegalStateException otherwise. loadSwitches calls onReady at once when stored data exists,
 * otherwise hands the callback to the provider. In both cases it requests the provider's url with
 * placeholders filled and a tenant header. The response's "data" object is saved through the
 * storage, which is then committed.
 */
package com.valvavo.switchmanager;

import static com.valvavo.switchmanager.SwitchConstants.SWITCH_DATA_TAG_KEY;
import static com.valvavo.switchmanager.SwitchConstants.SWITCH_KEY;
import static com.valvavo.switchmanager.SwitchConstants.TENANT_ID_HEADER;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valvavo.network2.ApiCallback;
import com.valvavo.network2.HttpClient;
import com.valvavo.network2.HttpClient.RequestBuilder;
import com.valvavo.switchmanager.storage.SwitchStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwitchManager {
    private SwitchStorage storage;
    private static Map<String, SwitchManager> instances = new HashMap<>(3);
    private Context context;
    private SwitchDataProvider provider;
    private SwitchUpdateListener listener;

    /**
     * Initialize switch manager. By initializing, it means the storage engine is made
     * available to all callers who can then access any switch data that is
     * fetched
     * @param context Context
     * @param tag Tag
     * @param provider Data provider
     */
    public static void init(Context context, String tag, SwitchDataProvider provider) {
        // A repeated init for a tag keeps the first manager and ignores the new context and
        // provider.
        if(instances.get(tag) == null) {
            instances.put(tag, new SwitchManager(context, provider));
        }
    }

    private SwitchManager(Context context, SwitchDataProvider provider) {
        // Only the application context is kept, since the manager lives on in the static map.
        this.context = context.getApplicationContext();
        this.storage = provider.getStorage(this.context);
        this.provider = provider;
    }

    public static SwitchManager getInstance(String tag) {
        SwitchManager instance = instances.get(tag);
        if(instance == null) {
            throw new IllegalStateException("Please initialize switch manager manager with " +
                    "application context.");
        }
        return instance;
    }

    public static SwitchStorage getStorage(String tag) {
        SwitchManager switchManager = getInstance(tag);
        return switchManager.storage;
    }

    public void loadSwitches(SwitchReadyCallback callback) {

        /*
         * Stored switches are used right away if present; otherwise the provider populates
         * the data. The switches are then fetched again asynchronously.
         */
        if(storage.hasSwitchData()) {
            if(callback != null) {
                callback.onReady();
            }
        } else {
            // The provider receives the callback and decides when onReady is called.
            provider.populateData(context, callback);
        }

        fetchSwitchData(provider.getSwitchUrl(context));
    }

    private void fetchSwitchData(String url) {
        // Placeholders are filled before onFormatUrl, so the provider sees the finished url; for
        // example "?p={platform}" with map entry "{platform}" → "android os" becomes
        // "?p=android%20os".
        String completeUrl = replacePlaceholders(url);
        completeUrl = provider.onFormatUrl(context, completeUrl);

        RequestBuilder requestBuilder =
                new RequestBuilder(completeUrl)
                        .setHeaders(buildHeaders());

        requestBuilder.setTag(SWITCH_DATA_TAG_KEY);

        // Storage is written only in parseBody; onSuccess and onError do nothing.
        HttpClient.getDefaultInstance()
                .execute(requestBuilder, new ApiCallback() {
                    @Override
                    public Object parseBody(String body, HashMap<String, String> headers) {
                        try {
                            JSONObject switchJson = new JSONObject(body);
                            // A body without a "data" object passes null, which
                            // SharedPrefsStorage.saveSwitchData ignores.
                            storage.saveSwitchData(switchJson.optJSONObject("data"));
                        } catch (JSONException e) {
                            Log.e(SWITCH_KEY, "Json parsing", e);
                        } finally {
                            // Runs on a parse failure too, so pending edits are applied either
                            // way.
                            storage.commit();
                            if(listener != null) {
                                listener.onSwitchesUpdated();
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onSuccess(Object parsedObject, HashMap<String, String> headers) {

                    }

                    @Override
                    public void onError(int errorCode, String errorResponse) {

                    }
                });
    }

    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // Every switch request carries this fixed tenant-id value.
        headers.put(TENANT_ID_HEADER, "valvavo");
        return headers;
    }

    private String replacePlaceholders(String url) {
        HashMap<String, Object> params = provider.getUrlFormationMap(context);
        if(params != null) {

            for(Map.Entry<String, Object> entry : params.entrySet()) {
                // String.replace swaps every occurrence of the literal key. Each value is turned
                // into text with toString, so map values must not be null, and is then
                // percent-encoded.
                url = url.replace(entry.getKey(), Uri.encode(entry.getValue().toString()));
            }
        }
        return url;
    }

    /**
     * With SharedPrefsStorage this also drops the switch-data flag, so the next loadSwitches goes
     * to the provider again.
     */
    public void clear() {
        storage.clear();
    }

    public interface SwitchReadyCallback {
        void onReady();
    }

    public interface SwitchUpdateListener {
        void onSwitchesUpdated();
    }
}
