/*
 * Robolectric tests that pin four behaviours of the analytics library: blocking an event per tool
 * through the event spec, gzip compression of outgoing bodies and their counted size, expiry and
 * version separation in ObjectCache, and the idle limit of a session. Each test starts from
 * MynacoTestState.reset(), so singletons changed by an earlier test don't leak in. Effects are
 * checked through the GA tracker's hits, the persistent MA batch queue, a captured OkHttp request,
 * cache reads and the session id.
 */
package com.jalrafen.mynaco;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.config.AToolConfigurator;
import com.jalrafen.mynaco.config.GAToolConfigurator;
import com.jalrafen.mynaco.config.GATracker;
import com.jalrafen.mynaco.config.MAToolConfigurator;
import com.jalrafen.mynaco.network.MynacoOKHttpClient;
import com.jalrafen.mynaco.network.services.MAService;
import com.jalrafen.mynaco.network.services.impl.EventSpecConfigService;
import com.jalrafen.mynaco.utils.GZIPCompression;
import com.jalrafen.mynaco.utils.MetaDataHelper;
import com.jalrafen.mynaco.utils.queue.PersistentObjectQueue;
import com.jalrafen.objectcache.ObjectCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The rules the analytics jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MynacoRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MynacoTestState.reset();
    }

    @Test
    public void theSpecKeepsABlockedEventFromThatToolOnly() {
        Map<String, AToolConfigurator> tools = new HashMap<>();
        tools.put("GA", GAToolConfigurator.instance());
        tools.put("MA", MAToolConfigurator.instance().apiEndPoint("http://127.0.0.1:9/").setClientId("c"));
        MynACo.instance().initialize(app, tools, Arrays.asList("GA", "MA"));
        // The spec blocks "ga-off" for GA and "ma-off" for MA only; the FB list is empty.
        new EventSpecConfigService(app).parseJson("{\"gaEvents\":[\"ga-off\"],\"maEvents\":[\"ma-off\"],\"fbEvents\":[]}");
        Tracker tracker = GATracker.getTracker(app, GATracker.TrackerName.APP_TRACKER, GoogleAnalytics.getInstance(app));
        // Hits are counted from this baseline, so hits sent during initialisation don't affect the
        // assertions.
        int hits = tracker.getHits().size();
        PersistentObjectQueue batch = PersistentObjectQueue.getBatchEventsQueue(app, new TypeToken<List<MAEventResultSet>>() {
        }.getType());

        MynACoDispatcher.dispatchRequest(MynacoEventBuilder.with().type("ma-off").category("c").action("a").build(), app);
        // An event blocked for MA still reaches GA: one more hit, and the MA batch stays empty.
        assertEquals(hits + 1, tracker.getHits().size());
        assertEquals(0, batch.size());

        MynACoDispatcher.dispatchRequest(MynacoEventBuilder.with().type("ga-off").category("c").action("a").build(), app);
        assertEquals(hits + 1, tracker.getHits().size());
        // A fresh queue instance is read back, showing that the event blocked for GA was stored
        // for MA while GA got no new hit.
        assertEquals(1, PersistentObjectQueue.getBatchEventsQueue(app, new TypeToken<List<MAEventResultSet>>() {
        }.getType()).size());
    }

    @Test
    public void gzipRoundTripsAndTheSentBytesAreCounted() throws Exception {
        String json = "[{\"_t\":\"ScreenLoad\",\"screen\":\"Home\"}]";
        assertEquals(json, GZIPCompression.decompress(GZIPCompression.compress(json)));

        Request[] sent = new Request[1];
        // Added after the client's own interceptors, this one sees the request as they left it. It
        // answers with a made-up 200, so nothing goes over the network.
        OkHttpClient client = MynacoOKHttpClient.getBuilder().addInterceptor(chain -> {
            sent[0] = chain.request();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build();
        }).build();
        client.newCall(new Request.Builder().url("http://127.0.0.1:9/track")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
        assertEquals("gzip", sent[0].header("Content-Encoding"));
        Buffer body = new Buffer();
        sent[0].body().writeTo(body);
        // The compressed byte count, which contentLength must report instead of the JSON's length.
        long gzipped = body.size();
        assertEquals(json, Okio.buffer(new GzipSource(body)).readUtf8());
        assertEquals(gzipped, new MAService().contentLength(sent[0].body()));
    }

    @Test
    public void cachedEntriesExpireAndAnotherAppVersionStartsEmpty() throws Exception {
        ObjectCache cache = ObjectCache.cacheInstance(app.getCacheDir(), "rules", 1, 1024 * 1024);
        cache.write("kept", "batch-1", 60000);
        // The 20 ms sleep outlasts a lifetime of 1 but not one of 60000, so afterwards only
        // "expiring" is gone.
        cache.write("expiring", "batch-2", 1);
        Thread.sleep(20);
        assertEquals("batch-1", cache.fetch("kept", String.class));
        assertNull(cache.fetch("expiring", String.class));
        // A new instance on the same folder with version 1 reads the entry back from disk, while
        // version 2 starts empty.
        assertEquals("batch-1", ObjectCache.cacheInstance(app.getCacheDir(), "rules", 1, 1024 * 1024).fetch("kept", String.class));
        assertNull(ObjectCache.cacheInstance(app.getCacheDir(), "rules", 2, 1024 * 1024).fetch("kept", String.class));
    }

    @Test
    public void aSessionEndsAfterThirtyIdleMinutes() {
        MetaDataHelper helper = MetaDataHelper.getSharedInstance();
        long now = System.currentTimeMillis();
        helper.updateSessionTime(now, app);
        String session = helper.getSessionId(app);
        // Moving the last activity 29 minutes back keeps the session id; moving it 31 minutes
        // back, past the thirty-minute idle limit, yields a new one.
        helper.updateSessionTime(now - 29 * 60 * 1000L, app);
        assertEquals(session, helper.getSessionId(app));
        helper.updateSessionTime(now - 31 * 60 * 1000L, app);
        assertNotEquals(session, helper.getSessionId(app));
    }
}
