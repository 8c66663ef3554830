/*
 * Checks LaunchConfig's launch counter and flag bits, which it keeps in AppPreferences under
 * "launch_count" and "launch_config". The Kotlin companion functions are reached from Java through
 * Companion. The steps depend on order, since each one reads the bits left by the step before it.
 */
package com.valvavo.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valvavo.android.R;
import com.valvavo.android.model.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchConfigTest {

    @Test
    public void launchArmsAllFlagsAndClearingTakesOnlyWhollySetFlags() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Valvavo", context.getString(R.string.app_name));
        AppPreferences prefs = AppPreferences.getInstance(context);

        // Two launches count to 2 and leave the config at 3, meaning two flag bits are set (1 |
        // 2).
        LaunchConfig.Companion.recordLaunch(prefs);
        LaunchConfig.Companion.recordLaunch(prefs);
        assertEquals(2, prefs.getIntOrDefault("launch_count", 0));
        assertEquals(3, prefs.getIntOrDefault("launch_config", 0));

        // Clearing the first flag alone removes bit 1: 3 & ~1 = 2.
        LaunchConfig.Companion.clearLaunchFlags(LaunchConfig.Companion.getFirstFlag(), context);
        assertEquals(2, prefs.getIntOrDefault("launch_config", 0));
        // the first flag is no longer set, so clearing both leaves the config as it is
        LaunchConfig.Companion.clearLaunchFlags(LaunchConfig.Companion.getAllFlags(), context);
        // clearLaunchFlags clears only when every requested bit is set. Here 2 & 3 is 2, not 3, so
        // nothing changes.
        assertEquals(2, prefs.getIntOrDefault("launch_config", 0));
    }
}
