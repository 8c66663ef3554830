/*
 * Groups the string keys shared across the library into nested interfaces: analytic tool
 * identifiers, shared-preference names and keys, event attribute names, GA event fields and event
 * type values. A few keys sit at the top level as well. Callers read them through their group, for
 * example MynacoKeys.SharedPref.SESSION_UUID, so the same literal is not repeated in every class.
 */
package com.jalrafen.mynaco.constants;

/**
 * Used to store the keys associated with Mynaco event
 */
public class MynacoKeys {

    /**
     * Fields declared in an interface are implicitly public static final, so each entry here is a
     * compile-time constant without any modifiers. GATracker uses GA as the key for MynACo's tool
     * configurator map.
     */
    public interface AnalyticTools {
        String GA = "GA";
        String FB = "FB";
        String MA = "MA";
    }

    /**
     * PREFS_NAME and INSTALLATION_PREFS_NAME are package-style strings, while the others are short
     * snake_case keys. The exception is GOOGLE_ADVERTISING_ID, which also uses the package-style
     * prefix.
     */
    public interface SharedPref {
        String PREFS_NAME = "com.jalrafen.mynaco";

        String GA_PROPERTY_ID = "ga_property_id";
        String INSTALLATION_PREFS_NAME = "com.jalrafen.installation";
        String LAST_AUTO_INCREMENT_ID = "last_auto_increment_id";
        String LAST_UPDATED_SESSION_TIME = "last_updated_session_time";
        String GOOGLE_ADVERTISING_ID = "com.jalrafen.googleAdvertisingId";
        String LAST_UPDATED_SESSION_ID = "last_updated_session_id";
        String SESSION_START_TIME = "session_start_time";
        String CONFIG_FETCH_COMPLETION = "config_fetch_completion_status";
        String CONFIG_FETCH_COMPLETION_COUNT = "config_fetch_completion_count";
        String SESSION_UUID = "session_uuid";
        String EVENT_SPEC_JSON = "event_spec_json";
        String EVENT_SPEC_JSON_LAST_UPDATE_TIME = "event_spec_json_last_update_time";
    }

    /**
     * Some keys are hyphenated, such as "event-type", and others camel case, such as "screenName".
     * They must be matched exactly, because a key is only a plain string.
     */
    public interface Attributes {

        String OFFSET = "offset";
        String UIDX = "uidx";
        String EVENT_TYPE = "event-type";
        String CONTENT_TYPE = "content-type";
        String SCREEN_NAME = "screenName";
        String RU_LOGIN_ID = "ruLoginID";
        String CUSTOMER_LOGGED_IN = "isLoggedIn";
        String CUSTOMER_LOGIN = "custLogin";
        String ABTEST = "abTest";
        String MRP_PRICE = "MRP_PRICE";
        String INSTALLATION_ID = "installationID";
        String APP_NAME = "appName";
        String HTTP_REFERER = "httpReferer";
        String REQUEST_ID = "requestId";
        String CURRENCY = "currency";

    }

    public interface GAProperties {

        String CATEGORY = "category";
        String ACTION = "action";
        String LABEL = "label";
        String VALUE = "value";
    }

    public interface EventTypes {

        String EVENT = "event";
        String SCREEN = "screen-load";
        String ECOMMERCE_SCREEN = "ecommerce-screen-load";
        String ECOMMERCE = "ecommerce";
        String ORDER_PURCHASE = "order-purchase";
        String PRODUCT_EVENT = "product-event";
    }

    /**
     * The MA_ prefix groups these keys with the MA tool identifier above, but they sit at the top
     * level rather than in an interface.
     */
    public static final String MA_EVENT_TYPE = "eventType";
    public static final String MA_EVENT_CATEGORY = "eventCategory";
    public static final String MA_EVENT_NAME = "eventName";

    public static final String NAME = "name";
    public static final String META = "meta";


    /**
     * EMPTY holds the string "0" and not an empty string, so any check against it compares with
     * "0".
     */
    public static final String EMPTY = "0";
    public static final String SOURCE_URL = "url";
    public static final String VERSION = "version";
    public static final String ID = "id";
    public static final String SOURCE_CAMPAIGN = "referrer";
    public static final String SESSION_TIMEOUT = "sessiontimeout";

    public static final int K_JSON_FILE_COUNT = 1;
    public static final String ACTION_ON_ENTITY = "actionOnEntity";
}
