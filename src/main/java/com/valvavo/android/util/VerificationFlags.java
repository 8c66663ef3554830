/*
 * Checks that every bit of flag is set in the configured verification value, default 0.
 */
package com.valvavo.android.util;

public class VerificationFlags {
    public static boolean isVerificationFlagSet(int flag) {
        return (AppHelper.parseIntSafe(MobileAppsConfig.getMobileAppsStorage().getConfigValue("configuration", "is_verification_enabled", "0")) & flag) == flag;
    }
}
