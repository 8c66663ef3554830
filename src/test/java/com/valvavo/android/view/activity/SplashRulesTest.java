package com.valvavo.android.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash's clean-up when the app's version changes: the switch feeds cached by another version are
 * dropped (fetched again), those of this version kept; and the resolution it stores on the first launch. In a JVM of its own, so that no earlier start's
 * feed requests are still under way.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSplashDropsTheSwitchesOfAnotherVersionOnly() throws Exception {
        SwitchStorage promotions = SwitchManager.getStorage("promotional-messages");
        AppPreferences prefs = AppPreferences.getInstance(app);
        int version = Valvavo.getVersionCode(app);

        prefs.putInt("cacheCurrentAppVersion", version);
        promotions.saveSwitchData(new JSONObject("{\"sale\": \"on\"}"));
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals("same version: kept", "on", promotions.getString2("sale", "gone"));

        prefs.putInt("cacheCurrentAppVersion", version + 1);
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals("another version: dropped", "gone", promotions.getString2("sale", "gone"));
        assertEquals(version, prefs.getIntOrDefault("cacheCurrentAppVersion", 0));
        assertEquals(version + 1, prefs.getIntOrDefault("prev_app_version_code", 0));
    }

    /** The first launch, with no resolution stored yet, stores the screen's resolution. */
    @Test
    public void theFirstLaunchStoresTheScreenResolution() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.remove("pref_resolution");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(AppHelper.getScreenSize(splash), prefs.getString("pref_resolution"));
    }
}
