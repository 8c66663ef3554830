package com.valvavo.switchmanager.storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Key-value store for switch data; saved data replaces earlier switch keys except user-written
 * ones.
 */
public interface SwitchStorage {

    /**
     * True once saveSwitchData has completed with non-null data.
     */
    boolean hasSwitchData();

    public interface ObjectConvertible {
        /**
         * Implementations need a public no-arg constructor, since they are built by reflection.
         */
        void convertToObject(JSONObject object);
    }

    public interface StorageChangeListener {
        void onStorageChanged(SwitchStorage storage, String key);
    }

    void commit();

    void clear2();

    void putString2(String key, String value);

    /**
     * The host is appended to the key, giving per-host values of one setting.
     */
    void putScopedString(String key, String host, String value);

    String getString2(String key,String defaultVal);

    String getScopedString(String key, String host, String defaultValue);

    void addChangeListener(StorageChangeListener listener);

    /**
     * Null data is ignored and leaves existing values untouched.
     */
    void saveSwitchData(JSONObject data);

    ArrayList<String> getStringList(String key, ArrayList<String> defaultValue);

    <T extends ObjectConvertible> T getObject(String key, ObjectConvertible defaultValue);

    void putJsonObject(String key, JSONObject object);

    void putJsonArray(String key, JSONArray array);

    <E extends ObjectConvertible> ArrayList<E> getObjectArray(String key, ArrayList<E> defaultValue);

    void putObjectArray(String key, Class name, JSONArray array);

    void putObject(String key, Class aClass, JSONObject object);
}
