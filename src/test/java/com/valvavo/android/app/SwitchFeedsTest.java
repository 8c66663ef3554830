/*
 * Exercises the switch-manager feeds against a BackendServer started for each test, with
 * AppConstants pointed at it so the feed requests reach it. The tests cover a feed fetched into
 * its SwitchStorage and the bundled mobileapps switches readable before the server's values
 * arrive. They also cover Valvavo.applyFeatureFlags running prompt requests at once or after their
 * interval on the main looper, the fallback order of RemoteConfig intervals, and
 * SharedPrefsStorage replacing its whole content on each save.
 */
package com.valvavo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonPrimitive;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.PromptConfig;
import com.valvavo.android.util.PromptRequest;
import com.valvavo.android.util.PromptScheduler;
import com.valvavo.stub.BackendServer;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.switchmanager.config.RemoteConfig;
import com.valvavo.switchmanager.storage.SharedPrefsStorage;
import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The switch feeds the app starts with: fetched from the stand-in server into their storage,
 * refreshed by the prompt requests once their interval has passed, and saved so that keys the
 * server dropped go away.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchFeedsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // start(0) lets the system pick a free port, and setServerHost must follow so that the
        // feed URLs are built on this server's baseUrl.
        server = new BackendServer().start(0);
        AppConstants.setServerHost(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Stopping the server after each test releases its port before the next setUp starts a new
        // one.
        server.stop();
    }

    @Test
    public void versionControlFeedIsFetchedIntoItsStorage() throws Exception {
        // this build is version 1; the server asks everything below 5 to update
        server.store().feeds.getAsJsonObject("versioncontrol").add("minVersionCode", new JsonPrimitive(5));
        // clear() empties the feed's storage, so the false hasSwitchData that follows proves the
        // data checked below came from this fetch.
        SwitchManager.getInstance("versioncontrol").clear();
        SwitchStorage storage = SwitchManager.getStorage("versioncontrol");
        assertFalse(storage.hasSwitchData());

        final boolean[] ready = {false};
        SwitchManager.getInstance("versioncontrol").loadSwitches(() -> ready[0] = true);

        // ready is already true when loadSwitches returns, but the storage fills later, so the
        // loop polls for up to ten seconds.
        assertTrue(ready[0]);
        long until = System.currentTimeMillis() + 10000;
        while (!storage.hasSwitchData() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(storage.hasSwitchData());
        // With minVersionCode 5 above this build's version 1, forceUpdate reads "true"; the
        // "false" passed in is only the value for an absent key.
        assertEquals("true", storage.getString2("forceUpdate", "false"));
    }

    @Test
    public void mobileAppsStartFromTheBundledSwitchesThenTheServers() throws Exception {
        SwitchManager.getInstance("mobileapps").clear();
        SwitchStorage storage = MobileAppsConfig.getMobileAppsStorage();
        final boolean[] ready = {false};
        SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);

        long until = System.currentTimeMillis() + 10000;
        // The mobileapps callback is delivered on the main looper, so the loop idles it until
        // ready is set, within the ten-second deadline.
        while (!ready[0] && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(ready[0]);
        // The bundled value is readable once ready fires; the same deadline then bounds the wait
        // for the server's endpoints key.
        assertEquals("Price: Low to High", storage.getString("messages", "price_asc", null));
        while (storage.getString("endpoints", "supported_bank", null) == null && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        // supported_bank is built on this server's base URL, which shows the value came from the
        // fetched feed.
        assertEquals(server.baseUrl() + "/switch/banks", storage.getString("endpoints", "supported_bank", null));
        assertEquals("orderid=(\\d+)", storage.getString("configuration", "payment_success_regex", null));
    }

    @Test
    public void featureFlagsRunAtOnceOrWhenTheirIntervalHasPassed() {
        List<String> ran = new ArrayList<>();
        PromptScheduler.PromptListener listener = config -> ran.add(config.getKey());
        // Both requests share a 60000 ms interval, so a second run within the test must wait a
        // full minute.
        PromptRequest now = request("feed-now", 60000, listener);
        PromptRequest later = request("feed-later", 60000, listener);
        HashMap<PromptRequest, Boolean> flags = new HashMap<>();
        flags.put(now, true);
        flags.put(later, false);

        // The flag set to true runs feed-now at once, and false schedules feed-later, which runs
        // only when the main looper is advanced six seconds.
        Valvavo.getInstance().applyFeatureFlags(flags);
        assertEquals(List.of("feed-now"), ran);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(List.of("feed-now", "feed-later"), ran);

        // both ran just now: a scheduled run waits out the interval of a minute
        ran.clear();
        flags.put(now, false);
        // Both flags are false now and both keys ran under a minute ago, so six seconds of looper
        // time runs neither.
        Valvavo.getInstance().applyFeatureFlags(flags);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(ran.isEmpty());
    }

    @Test
    public void intervalsFallBackFromFeedToSharedToDefault() {
        SwitchManager.getInstance("mobileapps").clear();
        SwitchStorage mobileApps = SwitchManager.getStorage("mobileapps");
        // With no configuration value the default interval is five minutes in milliseconds.
        assertEquals(5 * 60 * 1000, RemoteConfig.getDefaultInterval());
        mobileApps.putScopedString("configuration", "interval", "2");
        // With only the shared interval set to 2, the promotional-messages feed reads 2 rather
        // than the fallback of 5.
        assertEquals(2, RemoteConfig.getInterval("promotional-messages", RemoteConfig.getInterval("", 5)));
        mobileApps.putScopedString("configuration", "promotional-messages_interval", "30");
        // A feed's own key, its name plus "_interval", wins over the shared value: 30 rather than
        // 2.
        assertEquals(30, RemoteConfig.getInterval("promotional-messages", RemoteConfig.getInterval("", 5)));
        // The default follows the shared interval: 2 becomes 120000, so the shared value is read
        // in minutes.
        assertEquals(2 * 60 * 1000, RemoteConfig.getDefaultInterval());
    }

    @Test
    public void savedSwitchesReplaceTheOldOnes() throws Exception {
        // A separately named store keeps this test away from the feed storages.
        SharedPrefsStorage storage = new SharedPrefsStorage(RuntimeEnvironment.getApplication(), "test-switches");
        storage.saveSwitchData(new JSONObject("{\"a\":\"1\",\"gone\":\"x\",\"steps\":[\"packed\",\"shipped\"]}"));
        storage.saveValue("configuration", "enable_deeplink", "0");
        assertEquals("x", storage.getString("gone", null));
        // enable_deeplink set to "0" reads as disabled.
        assertFalse(storage.isDeepLinkEnabled());

        // The second save drops "gone", replaces the list with its single entry, and leaves
        // deeplinks no longer reading as disabled.
        storage.saveSwitchData(new JSONObject("{\"a\":\"2\",\"steps\":[\"packed\"]}"));
        assertEquals("2", storage.getString("a", null));
        assertEquals(null, storage.getString("gone", null));
        assertEquals(List.of("packed"), storage.getList("steps", null));
        assertTrue(storage.isDeepLinkEnabled());
    }

    /**
     * Builds a repeatable HIGH priority prompt whose delay is the interval; the listener records
     * the config key each time it runs.
     */
    private static PromptRequest request(String key, int intervalMs, PromptScheduler.PromptListener listener) {
        PromptConfig config = new PromptConfig();
        config.setKey(key);
        config.setPriority(PromptConfig.PromptPriority.HIGH);
        config.setDelayMs(intervalMs);
        config.setRepeatable(true);
        PromptRequest request = new PromptRequest();
        request.setConfig(config);
        request.setCallback(listener);
        return request;
    }
}
