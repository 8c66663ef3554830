/*
 * Posts a batch of MA events as JSON to the endpoint from the "MA" tool configurator, and can
 * first thin out search-screen batches by a sampling rate. It adds any non-empty custom headers,
 * records the time taken and the request size in StatsCollector, and returns the response with its
 * body already closed. All instances share one static OkHttpClient, which is created lazily with
 * defaults or replaced by with().
 */
package com.jalrafen.mynaco.network.services;

import android.util.Log;

import com.google.gson.Gson;
import com.jalrafen.mynaco.MynACo;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.config.AToolConfigurator;
import com.jalrafen.mynaco.config.MAToolConfigurator;
import com.jalrafen.mynaco.exceptions.MynacoException;
import com.jalrafen.mynaco.network.MynacoOKHttpClient;
import com.jalrafen.mynaco.stats.StatsCollector;

import com.jalrafen.mynaco.network.ByteCountingSink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class MAService {
    private static final String TRACK = "track";
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static Gson gson = new Gson();

    public static OkHttpClient client;

    /**
     * Replaces the shared client for every instance, not only the one returned, and later calls
     * keep these timeouts. The write timeout stays at the 30-second default from getBuilder.
     */
    public static MAService with(long connectTimeout, long readTimeout, TimeUnit unit) {
        client = MynacoOKHttpClient.newInstance(MynacoOKHttpClient.getBuilder()
                .connectTimeout(connectTimeout, unit)
                .readTimeout(readTimeout, unit));

        return new MAService();
    }

    public Response track(List<MAEventResultSet> arrayList, final String userAgent, final boolean isSearchScreenLoad) throws MynacoException {

        // Each event is logged at debug level before any check, so batches that end up not being
        // sent are logged too.
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            MAEventResultSet object = (MAEventResultSet) it.next();
            Log.d("MAService", "track object: " + object.toString());
        }

        AToolConfigurator toolConfigurator = (AToolConfigurator) MynACo.instance().getToolConfiguratorMap().get("MA");
        final MAToolConfigurator maToolConfigurator = toolConfigurator instanceof MAToolConfigurator ?
                (MAToolConfigurator) toolConfigurator : null;
        // Without an MA configurator the batch is not sent and null is returned, which MAJob
        // treats as a failure.
        if (maToolConfigurator == null) return null;

        String maEndPoint;
        try {
            maEndPoint = maToolConfigurator.getApiEndPoint();

            //Take few samples from search Event only as per the config
            if (isSearchScreenLoad) {
                int searchEventSamplingRate = maToolConfigurator.getSearchEventSamplingRate();

                // Keeps every fraction-th event, starting at index 0. A rate of 25 gives a
                // fraction of 4, so from 10 events it sends indices 0, 4 and 8. Integer division
                // means a rate of 30 gives 3, which keeps about a third.
                int fraction = 100 / searchEventSamplingRate;
                int index = 0;

                List<MAEventResultSet> samples = new ArrayList();
                while (index < arrayList.size()) {
                    samples.add(arrayList.get(index));
                    index += fraction;
                }
                arrayList = samples;
            }
        } catch (MynacoException e) {
            Log.e("MAService", e.getMessage(), e);
            return null;
        }

        try {

            // The URL is the endpoint string followed directly by "track", with no separator
            // added.
            Request.Builder builder = new Request.Builder()
                    .url(maEndPoint + TRACK).header("User-Agent", userAgent)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(arrayList)));

            Map<String, String> customHeaders = MynACo.instance().getCustomHeaders();

            if (customHeaders != null) {
                // header() replaces any earlier value of the same name, so a custom "User-Agent"
                // overrides the one set above. Keys or values that are null or empty are skipped.
                for (String key : customHeaders.keySet()) {
                    if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(customHeaders.get(key))) {
                        builder.header(key, customHeaders.get(key));
                    }
                }
            }

            long start = System.currentTimeMillis();
            // execute() is synchronous and blocks the calling thread. The measured time covers
            // connecting and receiving the response headers.
            Response response = initializeClient().newCall(builder.build()).execute();
            Log.d("MAService", "track: " + response);
            long end = System.currentTimeMillis();

            StatsCollector.incrementTimeTaken(end - start);

            // The body is closed before returning, so callers can use only the status and headers.
            response.body().close();

            // The request size is measured by writing the request body into a counting sink.
            long bytes = contentLength(response.request().body());
            StatsCollector.incrementBytes(bytes);

            if (!response.isSuccessful())
                Log.e("MAService", "Unexpected Madlytics Failure");

            return response;
        } catch (Exception e) {
            throw new MynacoException(e);
        }
    }

    private static OkHttpClient initializeClient() {
        // Lazily builds a default client from MynacoOKHttpClient, unless with() has already set
        // one.
        if (client == null) client = MynacoOKHttpClient.newInstance(null);
        return client;
    }

    /**
     * If writing fails, the stack trace is printed and the bytes counted up to that point are
     * returned.
     */
    public long contentLength(RequestBody input) {
        ByteCountingSink byteCountingSink = new ByteCountingSink();
        try {
            input.writeTo(byteCountingSink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteCountingSink.byteCount();
    }

}
