/*
 * Checks two start-up paths under Robolectric: AppConstants.restoreEnvironment, which reads an
 * environment index and a saved host from the default shared preferences, and RemoteConfig, which
 * holds back a SelectionGroup callback until a ResponseStore carrying a tree is set. Both tests
 * call the real singletons directly, with no server.
 */
package com.valvavo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.preference.PreferenceManager;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.store.ResponseStore;
import com.valvavo.android.prefs.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The hosts the app restores at start, and the category tree handed to screens once home loads. */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {

    @Test
    public void customHostSavedInSettingsIsRestoredPresetsAreNot() {
        Context context = RuntimeEnvironment.getApplication();
        // A known host is set first, so a restore that ignores the saved values shows up as
        // baseUrl staying equal to it.
        AppConstants.setServerHost("http://127.0.0.1:1");
        // commit writes synchronously, so restoreEnvironment sees both values straight afterwards.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(AppConstants.PREF_ENVIRONMENT_INDEX, 2)
                .putString(AppConstants.PREF_BASE_URL, "127.0.0.1:8080").commit();
        // With index 2 the saved host is not applied, and baseUrl keeps the host set above.
        AppConstants.restoreEnvironment(context);
        assertEquals("http://127.0.0.1:1", AppConstants.baseUrl);

        // Only the index changes; the host already saved under PREF_BASE_URL is reused.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(AppConstants.PREF_ENVIRONMENT_INDEX, 5).commit();
        AppConstants.restoreEnvironment(context);
        // The saved host comes back with the http scheme for baseUrl and the https scheme for
        // secureBaseUrl.
        assertEquals("http://127.0.0.1:8080", AppConstants.baseUrl);
        assertEquals("https://127.0.0.1:8080", AppConstants.secureBaseUrl);
    }

    @Test
    public void categoryTreeWaitsForTheHomePage() {
        RemoteConfig config = RemoteConfig.getInstance(RuntimeEnvironment.getApplication());
        List<SelectionGroup> got = new ArrayList<>();
        // A ResponseStore with no context set carries no tree, so the callback registered next
        // must not fire yet.
        config.setCardConfig(new ResponseStore());
        config.loadHomeModel(new RemoteConfig.Callback2<SelectionGroup>() {
            @Override
            public void onLoaded(SelectionGroup result) {
                got.add(result);
            }
        });
        assertEquals(0, got.size());

        ResponseStore home = new ResponseStore();
        SelectionGroup tree = new SelectionGroup();
        home.setContext(tree);
        // Setting a store that carries the tree delivers it to the waiting callback synchronously,
        // as the same instance, which assertSame checks.
        config.setCardConfig(home);
        assertEquals(1, got.size());
        assertSame(tree, got.get(0));
        // Once a tree is held, fetchSelectionGroup answers at once, before the call returns.
        config.fetchSelectionGroup(new RemoteConfig.Callback2<SelectionGroup>() {
            @Override
            public void onResult(SelectionGroup result) {
                got.add(result);
            }
        });
        assertEquals(2, got.size());
    }
}
