/*
 * Warms the platform HTTP response cache with the SDK's asset files whenever the server's asset
 * list changes. onHandleIntent runs on the IntentService worker thread and loads the asset stats.
 * If the HTTP cache is enabled and the stored hash differs from the response hash, it starts one
 * thread per asset URL and waits on a CountDownLatch until all of them finish. It then records the
 * new hash and flushes the cache. The hash kept in private preferences is the only state carried
 * between runs.
 */
package com.valdano.android.sdk.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Log;

import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.base.model.AssetStatsResponse;
import com.valdano.android.sdk.data.api.ApiService;
import com.valdano.android.sdk.device.CryptoUtils;
import com.valdano.android.sdk.device.Tls12SocketFactory;
import com.valdano.android.sdk.factory.DataObjectFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

public class PreCacheService extends IntentService {
    private static final String TAG = "PreCacheService";

    ApiService assetStatsRepository;
    SharedPreferences preCachePrefs;

    public PreCacheService() {
        super("PreCacheService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getAssetStats is called synchronously, which is allowed because onHandleIntent already
        // runs off the main thread. A null response ends the work with nothing cached and the
        // stored hash left untouched.
        assetStatsRepository = DataObjectFactory.getInstance(this).getDataRepository(this);
        final AssetStatsResponse response = assetStatsRepository.getAssetStats();

        if (response != null) {
            if (CryptoUtils.enableHttpCache(this)) {
                final HttpResponseCache responseCache = HttpResponseCache.getInstalled();
                preCachePrefs = getSharedPreferences("preCachePreference", MODE_PRIVATE);
                String hash = preCachePrefs.getString("key_asset_stats_hash", null);

                // Downloads run only when no hash is stored or the server hash changed. For
                // example, stored "a1" against response "a1" skips everything, while "a1" against
                // "b2" refetches every URL.
                if ((hash == null) || !hash.equals(response.getHash())) {
                    // The latch starts at the number of URLs. With an empty list the count is zero
                    // and await returns at once.
                    final CountDownLatch latch = new CountDownLatch(response.getAssetUrlList().size());

                    for (final String assetUrl : response.getAssetUrlList()) {
                        new Thread() {

                            @Override
                            public void run() {
                                super.run();
                                HttpsURLConnection urlConnection = null;
                                BufferedReader reader = null;
                                try {
                                    URL assetsUrl = new URL(assetUrl);
                                    urlConnection = (HttpsURLConnection) assetsUrl.openConnection();
                                    // Tls12SocketFactory is installed only above API 15
                                    // (ICE_CREAM_SANDWICH_MR1); older devices keep the
                                    // connection's default factory.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        urlConnection.setSSLSocketFactory(new Tls12SocketFactory());
                                    }
                                    urlConnection.setRequestMethod("GET");
                                    // Lets the installed HttpResponseCache serve this GET or store
                                    // its reply.
                                    urlConnection.setUseCaches(true);
                                    urlConnection.connect();
                                    InputStream in = urlConnection.getInputStream();
                                    reader = new BufferedReader(new InputStreamReader(in));
                                    StringBuilder builder = new StringBuilder();
                                    String line;
                                    // The body is read to the end and then discarded, so the whole
                                    // response passes through the connection where the cache can
                                    // hold it.
                                    while ((line = reader.readLine()) != null) {
                                        builder.append(line);
                                    }
                                    // The cache counters printed here are totals across all
                                    // download threads, not figures for this URL.
                                    if (PhonePe.isDebuggable()) {
                                        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();

                                        Log.d(TAG, "=====================================================================");
                                        Log.d(TAG, assetUrl);
                                        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                                            Log.d(TAG, entry.getKey() + ": " + entry.getValue());
                                        }
                                        Log.d(TAG, "Request Count: " + responseCache.getRequestCount());
                                        Log.d(TAG, "Network Count: " + responseCache.getNetworkCount());
                                        Log.d(TAG, "Hit Count: " + responseCache.getHitCount());
                                        Log.d(TAG, "=====================================================================\n");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (reader != null) {
                                        try {
                                            reader.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (urlConnection != null) {
                                        urlConnection.disconnect();
                                    }
                                    // Counted down in finally so a failed download still releases
                                    // the latch; otherwise await would block the worker forever.
                                    latch.countDown();
                                }
                            }
                        }.start();
                    }

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when downloads failed or the wait was interrupted, so the new
                        // hash is saved regardless and failed URLs are not retried until the
                        // server hash changes again.
                        SharedPreferences.Editor editor = preCachePrefs.edit();
                        editor.putString("key_asset_stats_hash", response.getHash());
                        editor.apply();

                        responseCache.flush();
                    }
                }
            }
        }
    }
}
