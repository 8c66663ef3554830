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
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.CartLine;
import com.valvavo.android.model.response.ItemCollection;
import com.valvavo.android.model.response.NamedCount;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ResponseMeta;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.network.InterceptorRegistry;
import com.valvavo.android.parser.impl.AutoSuggestParser;
import com.valvavo.android.parser.impl.TinyUrlParser;
import com.valvavo.android.parser.impl.TopBrandsParser;
import com.valvavo.android.parser2.CacheEntryParser;
import com.valvavo.android.returns.parsers.ReturnsListParser;
import com.valvavo.android.parser2.ETagCacheInterceptor;
import com.valvavo.android.parser2.ErrorParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.network2.RetryInterceptor;
import com.valvavo.network3.HttpClientFactory;
import com.valvavo.network3.PersistentCookieJar;
import com.valvavo.stub.BackendServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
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
 * The data layer against the backend stand-in: requests sent by the app's request tasks through
 * its Volley queue and parsed into models, the parser rules, the ETag cache, and the token
 * refresh on a 401.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private BackendServer server;
    private Context context;

    /** Sends its tasks the way OrderApiService does. */
    static class Chain extends ChainedRequest<Chain> {
        @Override
        protected void performRequest(BaseRequest task) {
            task.onFinish();
        }
    }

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

    /** Runs the chain and waits on the main looper, where Volley delivers, for its callback. */
    @SuppressWarnings("unchecked")
    private <T extends ChainedRequest> T run(T chain) throws InterruptedException {
        AtomicReference<ChainedRequest> done = new AtomicReference<>();
        chain.setCallback(done::set).execute();
        return (T) await(done);
    }

    /** Starts a page load and waits for the loader's callback. */
    private ChainedRequest load(java.util.function.Consumer<ChainedRequest.ResultCallback2> start) throws InterruptedException {
        AtomicReference<ChainedRequest> done = new AtomicReference<>();
        start.accept(done::set);
        return await(done);
    }

    private <T> T await(AtomicReference<T> done) throws InterruptedException {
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
    public void requestsReachTheStandInAndItsErrorsReachTheErrorPath() throws Exception {
        // The search box's suggestions, as fetchAutoSearchSuggest sends them.
        Chain search = new Chain();
        ChainedRequest.RequestTask task = new ChainedRequest.RequestTask(context, search.getResponse());
        String url = AppHelper.appendQueryParams(ApiEndpoint.getAutoSearchSuggest.getApiUrl(context), "q", "Kes");
        assertTrue(url.startsWith(server.baseUrl()));
        task.createRequest(url, "search").setListener(new AutoSuggestParser()).executeNoBody();
        Chain ok = run(search.setTasks(task));
        assertEquals(6, ok.getResponse().getMaxRetries());
        LinkedHashSet<SearchSuggestion> found = (LinkedHashSet<SearchSuggestion>) ok.getResponseData();
        assertEquals(1, found.size());
        assertEquals("Kestrel", found.iterator().next().getShortLabel().trim());

        // A short link for nothing: the server answers 400 {code,httpCode,message}.
        Chain share = new Chain();
        ChainedRequest.PrefixedUrlTask tiny = new ChainedRequest.PrefixedUrlTask(context, share.getResponse());
        tiny.createRequest("/v1/tinyurl", "share").setListener(new TinyUrlParser()).setBody(new JSONObject().toString()).execute();
        Chain failed = run(share.setTasks(tiny));
        assertNotEquals(6, failed.getResponse().getMaxRetries());
        assertEquals("url missing", failed.getResponse().getRequestId());
    }

    @Test
    public void aRoutedRequestFillsItsModelAndARefusalReachesTheErrorPath() throws Exception {
        // The product screen's add to bag: CacheRouter hands it to OrderApiService, CartParser reads the bag.
        HashMap<String, String> item = new HashMap<>();
        item.put("sku", "1001");
        item.put("simple_sku", "100101");
        ChainedRequest added = run(CacheRouter.getInstance().addToCart(context, item, "pdp"));
        assertEquals(added.getResponse().getRequestId(), 6, added.getResponse().getStatusCode());
        CartData bag = (CartData) added.getResponseData();
        assertEquals("1", bag.getCount());
        assertEquals("100101", bag.getItems().get(0).getSkuCode());
        assertEquals("Northline Men Navy Solid Round Neck T-Shirt", bag.getItems().get(0).getProductName());

        // A sold-out size: the server's 400 reaches the screen as the parser's error status (not the
        // HTTP code) with the server's message.
        item.put("simple_sku", "100103");
        ChainedRequest refused = run(CacheRouter.getInstance().addToCart(context, item, "pdp"));
        assertEquals(5, refused.getResponse().getStatusCode());
        assertFalse(refused.hasError());
        assertTrue(refused.getResponse().getRequestId(), refused.getResponse().getRequestId().contains("left in size L"));
    }

    @Test
    public void aPageLoadsThroughApiLoaderIsServedAgainFromTheCacheAndItsSegmentKeyExpires() throws Exception {
        ApiLoader loader = new ApiLoader(context);
        AppPreferences prefs = AppPreferences.getInstance(context);
        String template = NavigationHelper.buildUrlTemplate(context, "home");
        // The splash prefetch: with no segment key yet, pre-init keys the page first.
        ChainedRequest first = load(cb -> loader.loadCategory(template, "home", cb));
        String key = prefs.getString("catCacheKey");
        assertTrue(key, key.startsWith("cat-"));
        assertFalse(first.getResponse().getCached());
        assertEquals("home", ((ProductGroup[]) first.getResponseData())[0].getTitle());

        // Loaded again, the kept page is served from the cache by its ETag.
        ChainedRequest again = load(cb -> loader.loadCategory(template, "home", cb));
        assertTrue(again.getResponse().getCached());
        assertEquals("home", ((ProductGroup[]) again.getResponseData())[0].getTitle());

        // The segment page checks the pre-init lifetime: within it the key stays although the
        // catalogue changed, after it pre-init runs again and the page is fetched under the new key.
        MobileAppsConfig.getMobileAppsStorage().putScopedString("configuration", "page_keys", template);
        MobileAppsConfig.getMobileAppsStorage().commit();
        server.store().skus.get(100102).inventory--;
        load(cb -> loader.loadPage(template, "home", cb));
        assertEquals(key, prefs.getString("catCacheKey"));
        prefs.putLong("preinit_ttl", System.currentTimeMillis() - 1000);
        ChainedRequest refetched = load(cb -> loader.loadPage(template, "home", cb));
        assertNotEquals(key, prefs.getString("catCacheKey"));
        assertFalse(refetched.getResponse().getCached());
        assertTrue(prefs.getLong("preinit_ttl", 0) > System.currentTimeMillis());
    }

    @Test
    public void twoPagesAskedBeforePreInitAnswersAreBothLoaded() throws Exception {
        ApiLoader loader = new ApiLoader(context);
        // The splash prefetch asks two pages with no segment key yet: both wait for pre-init.
        AtomicReference<ChainedRequest> home = new AtomicReference<>();
        AtomicReference<ChainedRequest> men = new AtomicReference<>();
        loader.loadCategory(NavigationHelper.buildUrlTemplate(context, "home"), "home", home::set);
        loader.loadCategory(NavigationHelper.buildUrlTemplate(context, "men"), "men", men::set);
        assertEquals(6, await(home).getResponse().getMaxRetries());
        assertEquals(6, await(men).getResponse().getMaxRetries());
    }

    @Test
    public void theReturnsParserReadsPickupServiceabilityForItsOwnSizeOnly() throws Exception {
        // The return's pickup check as the return address screen sends it through CacheRouter.
        JSONObject body = new JSONObject().put("pincode", "560038")
                .put("items", new org.json.JSONArray().put(new JSONObject().put("skuId", 100101)));
        ItemCollection pickup = (ItemCollection) run(CacheRouter.getInstance().fetchAddressServiceability(context, body, "returns", "100101")).getResponseData();
        assertTrue(pickup.isPickupAvailable());
        assertEquals("PICKUP", pickup.getServiceTypes().get(0).getServiceType());
        // Another size's entries are not this item's.
        ItemCollection other = (ItemCollection) run(CacheRouter.getInstance().fetchAddressServiceability(context, body, "returns", "100102")).getResponseData();
        assertTrue(other.getServiceTypes().isEmpty());
        // A pincode the courier does not serve.
        body.put("pincode", "560001");
        ItemCollection none = (ItemCollection) run(CacheRouter.getInstance().fetchAddressServiceability(context, body, "returns", "100101")).getResponseData();
        assertFalse(none.isPickupAvailable());
    }

    @Test
    public void aBagLineWithoutImagesOrSizesStillLeavesTheBagReadable() {
        // A product with no pictures and no sizes is read as a saved item; the rest of the bag parses.
        CartData bag = (CartData) new com.valvavo.android.parser2.CartParser(new com.valvavo.android.model.response.messages.MessagesModel(), context)
                .parse(0, "{\"count\":\"1\",\"products\":[{\"id\":\"1001\",\"skuId\":\"100101\",\"name\":\"Plain Tee\",\"quantity\":1}]}", null)
                .getRawData();
        assertNotNull(bag);
        assertEquals("1", bag.getCount());
        assertEquals(1, bag.getSavedItems().size());
    }

    @Test
    public void pickupServiceabilityForTwoSizesKeepsTheFirstSizesEntry() {
        // The answer has one entry per size sent; the later size is not the one asked about.
        ItemCollection pickup = (ItemCollection) new com.valvavo.android.returns.parsers.ServiceabilityParser("100101").parse(0,
                "{\"serviceable\":true,\"itemServiceabilityEntries\":["
                + "{\"skuId\":\"100101\",\"serviceabilityEntries\":[{\"serviceType\":\"PICKUP\",\"availablePaymentModes\":[\"ONLINE\"]}]},"
                + "{\"skuId\":\"100102\",\"serviceabilityEntries\":[{\"serviceType\":\"PICKUP\",\"availablePaymentModes\":[\"ONLINE\"]}]}]}", null)
                .getRawData();
        assertTrue(pickup.isPickupAvailable());
        assertEquals(1, pickup.getServiceTypes().size());
        assertEquals("PICKUP", pickup.getServiceTypes().get(0).getServiceType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parsersKeepTheirRulesOnGoodAndBadAnswers() {
        // A body that is not JSON ends in an error holder, not an exception.
        assertEquals(5, new TopBrandsParser().parse(0, "<html>", null).getMaxRetries());

        ResponseHolder brands = new TopBrandsParser().parse(223,
                "{\"brands\":[{\"name\":\"Kestrel\",\"url\":\"kestrel\",\"count\":3},{\"name\":\"Arbor Lane\",\"url\":\"arbor-lane\",\"count\":1}]}", null);
        assertEquals(6, brands.getMaxRetries());
        ArrayList<FilterOption> options = (ArrayList<FilterOption>) brands.getRawData();
        assertEquals(2, options.size());
        assertEquals("kestrel", options.get(0).getKey());
        assertEquals(3, options.get(0).getCount());

        // The server's code is kept for a rejected call.
        ResponseHolder rejected = new ErrorParser().parseLegacy(0,
                "{\"code\":1020,\"httpCode\":400,\"message\":\"Enter a 10-digit mobile number\"}", null);
        assertNotEquals(6, rejected.getMaxRetries());
        assertEquals(1020, ((NamedCount) rejected.getRawData()).getCount());

        // A return made at 12:30 keeps its hour (12 is not read as midnight).
        CartLine returns = (CartLine) new ReturnsListParser().parse(0, "{\"totalReturns\":\"1\",\"totalPages\":\"1\",\"data\":[{\"id\":\"9001\","
                + "\"createdOn\":\"2026-12-19T12:30:00.000" + new java.text.SimpleDateFormat("Z").format(new java.util.Date()) + "\",\"product\":{},"
                + "\"status\":{\"code\":\"Q\"},\"returnRefundDetailsEntry\":{}}]}", null).getRawData();
        assertEquals("19 Dec 2026 12:30", returns.getOptions().get(0).getReturnDate());
    }

    @Test
    public void cacheEntriesExpireAndETagsServeTheKeptPage() throws Exception {
        // Pre-init lifetime: an absolute "ttl" instant is kept, a missing one is now plus the default.
        ResponseMeta fixed = (ResponseMeta) new CacheEntryParser(60000).parse(185,
                "{\"data\":{\"key\":\"cat-1\",\"ttl\":1700000000000}}", null).getRawData();
        assertEquals("cat-1", fixed.getCode());
        assertEquals(1700000000000L, fixed.getTimestamp());

        // The page feed: the first fetch is fresh, the same ETag afterwards is answered 304.
        ETagCacheInterceptor page = new ETagCacheInterceptor(context, 1, "home");
        InterceptorRegistry.getInstance().register(page);
        ArrayList<Interceptor> app = new ArrayList<>();
        app.add(InterceptorRegistry.getInstance().getLowPriorityInterceptor());
        OkHttpClient client = HttpClientFactory.createClient(null, null, app, PersistentCookieJar.getInstance(context)).build();
        String url = server.baseUrl() + "/v1/cms/page?platform=android&key=home";
        Response first = client.newCall(new Request.Builder().url(url).tag(page.getKey()).build()).execute();
        assertEquals(200, first.code());
        String etag = first.header("ETag");
        assertNotNull(etag);
        assertFalse(page.parse(0, first.body().string(), null).getCached());

        Response again = client.newCall(new Request.Builder().url(url).tag(page.getKey())
                .header("If-None-Match", etag).build()).execute();
        assertEquals(304, again.code());
        assertEquals(etag, again.header("ETag"));
        InterceptorRegistry.getInstance().unregister(page);
    }

    @Test
    public void aRejectedTokenIsRefreshedOnceAndFailedCallsAreRetried() throws Exception {
        Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/auth/v1/login")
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

        // With a refresh token the server does not know, the 401 is handed back.
        TokenStore.getInstance().setRefreshToken("unknown");
        Response refused = client.newCall(orders.newBuilder().header("At", "other-stale").build()).execute();
        assertEquals(401, refused.code());
        assertNull(refused.request().header("authorization"));

        // The direct OkHttp client's retry: a failed call goes out once more, a 401 only when asked to,
        // a good one once.
        AtomicInteger sent = new AtomicInteger();
        Interceptor count = chain -> {
            sent.incrementAndGet();
            return chain.proceed(chain.request());
        };
        OkHttpClient retrying = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(1)).addNetworkInterceptor(count).build();
        assertEquals(404, retrying.newCall(new Request.Builder().url(server.baseUrl() + "/v1/nothing").build()).execute().code());
        assertEquals(2, sent.getAndSet(0));
        OkHttpClient keeps401 = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(1, false)).addNetworkInterceptor(count).build();
        assertEquals(401, keeps401.newCall(orders.newBuilder().header("At", "other").build()).execute().code());
        assertEquals(1, sent.getAndSet(0));
        assertEquals(200, retrying.newCall(new Request.Builder().url(server.baseUrl() + "/v1/abtests").build()).execute().code());
        assertEquals(1, sent.get());
    }

    // ---- An order item's amount as the order screens read it ----

    @Test
    public void anOrderItemsPaymentsAreItsStockDetailsAndTheirTotalIsTheAmountPaid() throws Exception {
        ResponseHolder order = new com.valvavo.android.parser2.OrderResponseParser(new com.valvavo.android.model.response.messages.MessagesModel())
                .parseObject(0, new JSONObject("{\"order\":{\"id\":\"7000002\",\"items\":[{\"id\":\"1\",\"payments\":{\"amount\":129900}}]}}"), null);
        com.valvavo.android.model.response.ReturnDetails details =
                ((ArrayList<com.valvavo.android.model.response.ReturnDetails>) order.getRawData()).get(0);
        com.valvavo.android.model.response.OrderItem item = details.getItemsByGroup().values().iterator().next().get(0);
        // What the cancel screen shows as the order total and the return screen sends as the item's value.
        assertEquals(AppHelper.formatPaise(129900), item.getStockDetails().getTotal());
    }
}
