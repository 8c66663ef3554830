/*
 * Starts the event-spec config fetch and passes on its completion. initialize stores the caller's
 * listener and hands this singleton to EventSpecConfigService as its listener. When that service
 * calls onComplete, the fetch status is saved and the stored listener is called. It also reads
 * bundled asset files as strings.
 */
package com.jalrafen.mynaco.network.services;

import android.content.Context;
import android.util.Log;

import com.jalrafen.mynaco.network.services.impl.EventSpecConfigService;
import com.jalrafen.mynaco.utils.MynACoUtility;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MynacoConfigService implements IMynacoServiceUpdate {
    private static final String TAG = "MynacoConfigService";
    /**
     * Holds 1440, from 24 * 60; this class does not read it.
     */
    public static final Integer CACHE_DURATION = 24 * 60;
    public static final String EVENT_SPEC_CONFIG = "event-spec.json";
    private static MynacoConfigService mInstance;
    private IMynacoServiceUpdate mMynacoServiceUpdate;

    private MynacoConfigService() {
    }

    public synchronized static MynacoConfigService getInstance() {
        if(mInstance == null) {
            mInstance = new MynacoConfigService();
        }
        return mInstance;
    }

    /**
     * Reads an asset file fully into a string and returns null if the file cannot be opened or
     * read. The stream is closed either way.
     */
    public static String getConfigDataFromLocal(String jsonFile, Context context) {
        try (InputStream inputStream = context.getAssets().open(jsonFile)) {
            return IOUtils.toString(inputStream);
        } catch (IOException e) {
            Log.e(TAG,e.getMessage(), e);
            return null;
        }
    }

    public void initialize(IMynacoServiceUpdate listener, Context context) {
        mMynacoServiceUpdate = listener;
        new EventSpecConfigService(context).sendRequest(this);
    }

    @Override
    public void onComplete(Context context) {
        MynACoUtility.saveConfigFetchStatus(true,context);
        // initialize must run before this, because the stored listener is used without a null
        // check. A second initialize replaces the listener for later completions.
        mMynacoServiceUpdate.onComplete(context);
    }
}
