package com.valvavo.remote.config;

import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;

/**
 * Refresh intervals in minutes from the switch feed: the "configuration" key
 * "<prefix>interval_minutes"; a missing or non-numeric value gives the default.
 */
public class IntervalConfig {

    public static int getInterval(String prefix, int defaultMinutes) {
        String value = MobileAppsConfig.getMobileAppsStorage().getValue("configuration",
                prefix + "interval_minutes", String.valueOf(defaultMinutes));
        int minutes = AppHelper.parseIntSafe(value);
        return minutes > 0 ? minutes : defaultMinutes;
    }
}
