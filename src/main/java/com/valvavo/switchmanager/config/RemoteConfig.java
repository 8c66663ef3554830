package com.valvavo.switchmanager.config;

import com.valvavo.switchmanager.SwitchManager;

/**
 * Remote settings of the switch feeds themselves: the path each feed is fetched from and how
 * many minutes its data stays fresh. They come from the "configuration" section of the
 * "mobileapps" switches ("<feed>_url", "<feed>_interval"; without a feed name, "url" and
 * "interval" apply to all feeds), and fall back to the caller's default.
 */
public class RemoteConfig {

    private static final String SECTION = "configuration";

    /**
     * @param prefix the feed name followed by "_", or "" for the value shared by all feeds
     */
    public static String getUrl(String prefix, String defaultUrl) {
        String url = read(prefix + "url");
        return url == null || url.trim().isEmpty() ? defaultUrl : url.trim();
    }

    /**
     * @param name the feed name (with or without the trailing "_"), or "" for the interval
     *             shared by all feeds
     * @return minutes
     */
    public static int getInterval(String name, int defaultMinutes) {
        String prefix = name.isEmpty() || name.endsWith("_") ? name : name + "_";
        String value = read(prefix + "interval");
        try {
            return value == null ? defaultMinutes : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultMinutes;
        }
    }

    /** The shared interval in milliseconds, 5 minutes unless configured. */
    public static int getDefaultInterval() {
        return getInterval("", 5) * 60 * 1000;
    }

    private static String read(String key) {
        try {
            return SwitchManager.getStorage("mobileapps").getScopedString(SECTION, key, null);
        } catch (IllegalStateException notInitialised) {
            return null;
        }
    }
}
