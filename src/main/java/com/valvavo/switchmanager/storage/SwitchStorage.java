/*
 * Storage contract used by SwitchManager and by callers: switch-data flag, commit and clear, plain
 * and scoped strings, JSON-backed objects and lists, and change listeners. The default methods add
 * nothing of their own. The three-argument getters read getScopedString and saveValue writes
 * putScopedString. The other save methods forward to the matching put, and isDeepLinkEnabled reads
 * one configuration value.
 */
package com.valvavo.switchmanager.storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SwitchStorage {

    boolean hasSwitchData();

    /**
     * SharedPrefsStorage builds these by reflection, so implementations need a public no-argument
     * constructor.
     */
    public interface ObjectConvertible {
        void convertToObject(JSONObject object);
    }

    /**
     * SharedPrefsStorage passes itself as storage, and a null key after a clear.
     */
    public interface StorageChangeListener {
        void onStorageChanged(SwitchStorage storage, String key);
    }

    void commit();

    void clear();

    void putString(String key, String value);

    /**
     * In SharedPrefsStorage the host is appended to the key after an underscore.
     */
    void putScopedString(String key, String host, String value);

    String getString2(String key,String defaultVal);

    String getScopedString(String key, String host, String defaultValue);

    void addChangeListener(StorageChangeListener listener);

    void removeChangeListener(StorageChangeListener listener);

    /**
     * SwitchManager passes the response's "data" object here, which may be null.
     */
    void saveSwitchData(JSONObject data);

    ArrayList<String> getStringList(String key, ArrayList<String> defaultValue);

    <T extends ObjectConvertible> T getObject(String key, ObjectConvertible defaultValue);

    void putJsonObject(String key, JSONObject object);

    void putJsonArray(String key, JSONArray array);

    <E extends ObjectConvertible> ArrayList<E> getObjectArray(String key, ArrayList<E> defaultValue);

    void putObjectArray(String key, Class name, JSONArray array);

    void putObject(String key, Class aClass, JSONObject object);

    /**
     * Lists stored with putObjectArray come back as objects, other stored arrays as strings.
     */
    ArrayList getList(String key, ArrayList defaultValue);

    // The callers' names for the section ("configuration", "messages", "endpoints", ...) and
    // plain lookups and saves above: a section value is a scoped string.

    default String getString(String key, String defaultValue) {
        // The two-argument forms read the unscoped key.
        return getString2(key, defaultValue);
    }

    default String getStringOrDefault(String key, String defaultValue) {
        return getString2(key, defaultValue);
    }

    /**
     * With SharedPrefsStorage, getString("messages", "welcome", "Hi") reads key "messages_welcome"
     * and returns "Hi" when it is absent.
     */
    default String getString(String section, String key, String defaultValue) {
        return getScopedString(section, key, defaultValue);
    }

    default String getStringOrDefault(String section, String key, String defaultValue) {
        return getScopedString(section, key, defaultValue);
    }

    default String getValue(String section, String key, String defaultValue) {
        return getScopedString(section, key, defaultValue);
    }

    default String getConfigValue(String section, String key, String defaultValue) {
        return getScopedString(section, key, defaultValue);
    }

    default String getConfigString(String section, String key, String defaultValue) {
        return getScopedString(section, key, defaultValue);
    }

    default String getSectionString(String section, String key, String defaultValue) {
        return getScopedString(section, key, defaultValue);
    }

    default String getMessage(String section, String key, String defaultValue) {
        return getScopedString(section, key, defaultValue);
    }

    /**
     * Deep links are routed inside the app unless the "configuration" switch enable_deeplink is
     * "0".
     */
    default boolean isDeepLinkEnabled() {
        // Only the exact text "0" disables deep links: a missing value reads the default "1" and
        // gives true, and "false" also gives true.
        return !"0".equals(getScopedString("configuration", "enable_deeplink", "1"));
    }

    default void saveValue(String section, String key, String value) {
        // Writes the key that getValue with the same section and key reads.
        putScopedString(section, key, value);
    }

    default void saveString(String key, String value) {
        putString(key, value);
    }

    default void saveObject(String key, Class aClass, JSONObject object) {
        putObject(key, aClass, object);
    }

    default void saveList(String key, Class aClass, JSONArray array) {
        // Pairs with getObjectArray on the same key.
        putObjectArray(key, aClass, array);
    }

    default void saveJsonObject(String key, JSONObject object) {
        putJsonObject(key, object);
    }

    default void saveJsonArray(String key, JSONArray array) {
        putJsonArray(key, array);
    }
}
