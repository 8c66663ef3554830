package com.valvavo.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valvavo.android.auth.TokenAuthenticator;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.NamedCount;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.parser.impl.TopBrandsParser;
import com.valvavo.android.parser2.CacheEntryParser;
import com.valvavo.android.parser2.ErrorParser;
import com.valvavo.network3.HttpClientFactory;
import com.valvavo.network3.PersistentCookieJar;
import com.valvavo.stub.BackendServer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data layer against the backend stand-in: requests routed by CacheRouter to OrderApiService,
 * the parser rules they rest on, the pre-init cache lifetime, and the token refresh on a 401.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        AppConstants.setServerHost(server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the chained request and waits on the main looper until its callback fires. */
    private ChainedRequest run(ChainedRequest request) throws InterruptedException {
        AtomicReference<ChainedRequest> done = new AtomicReference<>();
        request.setCallback(done::set).execute();
        long end = System.currentTimeMillis() + 20000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer from the stand-in", done.get());
        return done.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void routedRequestsReachTheStandInAndItsErrorsReachTheErrorPath() throws Exception {
        // The search box's suggestions: CacheRouter.refresh is OrderApiService.fetchAutoSearchSuggest.
        ChainedRequest ok = run(CacheRouter.getInstance().refresh(context, "Kes", "search"));
        assertTrue(ok.getResponse().getMaxRetries() == 6);
        LinkedHashSet<SearchSuggestion> found = (LinkedHashSet<SearchSuggestion>) ok.getResponseData();
        assertEquals(1, found.size());
        assertEquals("Kestrel", found.iterator().next().getProductName());

        // A short link for nothing: the server answers 400 {code,httpCode,message}.
        ChainedRequest failed = run(CacheRouter.getInstance().store(context, "share", new JSONObject()));
        assertNotEquals(6, failed.getResponse().getMaxRetries());
        assertEquals("url missing", failed.getResponse().getRequestId());
    }

    @Test
    public void parsersKeepTheirRulesOnGoodAndBadAnswers() {
        // A body that is not JSON ends in an error holder, not an exception.
        ResponseHolder broken = new TopBrandsParser().parse(0, "<html>", null);
        assertEquals(5, broken.getMaxRetries());

        ResponseHolder brands = new TopBrandsParser().parse(223,
                "{\"brands\":[{\"name\":\"Kestrel\",\"url\":\"kestrel\",\"count\":3},{\"name\":\"Arbor Lane\",\"url\":\"arbor-lane\",\"count\":1}]}", null);
        assertEquals(6, brands.getMaxRetries());
        ArrayList<FilterOption> options = (ArrayList<FilterOption>) brands.getRawData();
        assertEquals(2, options.size());
        assertEquals("kestrel", options.get(0).getKey());
        assertEquals(3, options.get(0).getCount());

        // Pre-init: "ttl" is an instant; a cache key of its own.
        ResponseHolder entry = new CacheEntryParser(60000).parse(185,
                "{\"data\":{\"key\":\"cat-1\",\"ttl\":1700000000000}}", null);
        com.valvavo.android.model.response.ResponseMeta meta = (com.valvavo.android.model.response.ResponseMeta) entry.getRawData();
        assertEquals("cat-1", meta.getCode());
        assertEquals(1700000000000L, meta.getTimestamp());

        // The server's own message is kept for a rejected call.
        ResponseHolder rejected = new ErrorParser().parseLegacy(0, "{\"code\":1020,\"httpCode\":400,\"message\":\"Enter a 10-digit mobile number\"}", null);
        assertNotEquals(6, rejected.getMaxRetries());
        assertEquals(1020, ((NamedCount) rejected.getRawData()).getCount());
    }

    @Test
    public void preInitIsFetchedOnlyWhenItsLifetimeHasPassed() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.putLong("preinit_ttl", System.currentTimeMillis() - 1000);
        prefs.putString("catCacheKey", "");
        ApiLoader loader = new ApiLoader(context);
        AtomicReference<ChainedRequest> page = new AtomicReference<>();
        loader.loadCategory("home", "home", page::set);
        long end = System.currentTimeMillis() + 20000;
        while (page.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(page.get());
        long ttl = prefs.getLong("preinit_ttl", 0);
        assertTrue("pre-init stored its lifetime", ttl > System.currentTimeMillis());
        assertTrue(prefs.getString("catCacheKey").startsWith("cat-"));
    }

    @Test
    public void aRejectedTokenIsRefreshedOnceAndTheCallRepeated() throws Exception {
        OkHttpClient login = new OkHttpClient();
        Response r = login.newCall(new Request.Builder().url(server.baseUrl() + "/auth/v1/login")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"userId\":\"asha@example.com\",\"accessKey\":\"secret123\"}")).build()).execute();
        assertEquals(200, r.code());
        TokenStore.getInstance().setAccessToken(r.header("At"));
        TokenStore.getInstance().setRefreshToken(r.header("Rt"));

        OkHttpClient client = HttpClientFactory.createClient(TokenAuthenticator.getInstance(), null, null,
                PersistentCookieJar.getInstance(context)).build();
        Request orders = new Request.Builder().url(server.baseUrl() + "/v1/user/orders")
                .header("At", r.header("At") + "stale")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"page\":0}")).build();
        Response answer = client.newCall(orders).execute();
        assertEquals(200, answer.code());
        assertEquals("1", answer.request().header("authorization"));
        assertEquals(TokenStore.getInstance().getAccessToken(), answer.request().header("At"));

        // With a refresh token the server no longer knows, the 401 is handed back.
        TokenStore.getInstance().setRefreshToken("unknown");
        Response refused = client.newCall(orders.newBuilder().header("At", "other-stale").build()).execute();
        assertEquals(401, refused.code());
        assertNull(refused.request().header("authorization"));
    }
}
