/*
 * Shared string keys: a log tag, the stored switch-data flag and request tag, url placeholder
 * tokens, and the tenant header name.
 */
package com.valvavo.switchmanager;

public class SwitchConstants {
    public static String SWITCH_KEY = "switch";
    /**
     * SwitchManager also tags the switch request with this key.
     */
    public static String SWITCH_DATA_TAG_KEY = "switch_data_tag";

    public static String PLATFORM_PLACEHOLDER = "{platform}";
    public static String OS_VERSION_PLACEHOLDER = "{os_v}";
    public static String APP_VERSION_PLACEHOLDER = "{app_v}";
    public static String LOGGED_IN_PLACEHOLDER = "{logged_in}";
    public static String DEVICE_MODEL_PLACEHOLDER = "{device_model}";
    public static String ROOTED_PLACEHOLDER = "{is_rooted}";

    public static String TENANT_ID_HEADER = "tenant-id";
}
