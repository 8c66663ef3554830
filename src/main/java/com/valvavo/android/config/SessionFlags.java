package com.valvavo.android.config;

/**
 * Process-wide debug switches, off in a normal run: sessionActive turns on the start-up timing
 * logs, isDeveloperMode the developer-only deep links.
 */
public class SessionFlags {
    public static boolean sessionActive = false;
    public static boolean isDeveloperMode = false;
}
