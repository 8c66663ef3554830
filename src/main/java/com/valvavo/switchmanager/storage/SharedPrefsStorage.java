/*
 * Keeps switch data and other values in a private SharedPreferences file named storageName,
 * written through one reused editor. Put methods only mark the storage dirty, and every getter
 * first applies pending edits, so a read sees earlier writes. saveSwitchData flattens a JSON
 * object into keys. A registered class gets its class name plus suffixed JSON, a registered parser
 * takes over its key, and anything else becomes a string. Keys that existed before the save but
 * were not written again are removed. Preference changes reach change listeners with suffixes
 * stripped.
 */
package com.valvavo.switchmanager.storage;

import static com.valvavo.switchmanager.SwitchConstants.SWITCH_DATA_TAG_KEY;
import static com.valvavo.switchmanager.SwitchConstants.SWITCH_KEY;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsStorage implements SharedPreferences.OnSharedPreferenceChangeListener, SwitchStorage {

    private Context context;
    private String storageName;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean dirty = false;
    /**
     * Keys in the file when saveSwitchData started; each put removes its key, and whatever remains
     * is deleted. Null before the first saveSwitchData, which makes untrackKey a no-op.
     */
    private Set<String> cachedKeys;
    private Map<String, JsonParser> parsers = new HashMap<>();
    /**
     * Checked before parsers, so a key registered in both is stored as a class.
     */
    private Map<String, Class> classRegistry = new HashMap<>();

    private ArrayList<StorageChangeListener> changeListeners;

    public SharedPrefsStorage(Context context, String storageName) {
        this.context = context.getApplicationContext();
        this.storageName = storageName;
    }

    public String getName() {
        return storageName;
    }

    private SharedPreferences getPreferences() {
        if(preferences == null) {
            preferences = context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
            // Registered once, on first use; SharedPreferences holds listeners weakly, so
            // notifications last as long as this storage is reachable.
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
        return preferences;
    }

    private SharedPreferences.Editor getEditor() {
        if(editor == null) {
            editor = getPreferences().edit();
        }
        return editor;
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value);
        dirty = true;
        untrackKey(key);
    }

    /**
     * For example, key "configuration" and append "enable_deeplink" give
     * "configuration_enable_deeplink".
     */
    public void putScopedString(String key, String append, String value) {
        putString(key + "_" + append, value);
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
        untrackKey(key);
        dirty = true;
    }

    /**
     * Writes two entries: key holds the class name and key + "_object" holds the JSON text, which
     * getObject reads back together.
     */
    public void putObject(String key, Class object, JSONObject value) {
        getEditor().putString(key, object.getName());
        getEditor().putString(key + "_object", value.toString());
        dirty = true;
        untrackKey(key);
        untrackKey(key + "_object");
    }

    public void putObjectArray(String key, Class object, JSONArray array) {
        getEditor().putString(key, object.getName());
        // The "_array" entry is what getList checks to choose object lists over string lists.
        getEditor().putString(key + "_array", array.toString());
        dirty = true;
        untrackKey(key);
        untrackKey(key + "_array");
    }

    @Override
    public void putJsonObject(String key, JSONObject object) {
        // Follows the same rules as a value inside saveSwitchData: registered class first, then
        // parser, otherwise a plain string.
        saveObjectValue(key, object);
    }

    @Override
    public void putJsonArray(String key, JSONArray array) {
        saveArrayValue(key, array);
    }

    public String getString2(String key, String defaultValue) {
        commitIfDirty();
        return getPreferences().getString(key, defaultValue);
    }

    public String getScopedString(String key, String append, String defaultValue) {
        commitIfDirty();
        return getPreferences().getString(key + "_" + append, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        commitIfDirty();
        return getPreferences().getBoolean(key, defaultValue);
    }

    public ArrayList<String> getStringList(String key, ArrayList<String> defaultValue) {
        commitIfDirty();
        String array = getPreferences().getString(key, null);
        if(array != null) {
            try {
                JSONArray jsonArray = new JSONArray(array);
                ArrayList<String> result = new ArrayList<>(jsonArray.length());
                for(int i = 0, N = jsonArray.length(); i < N; ++i) {
                    // optString turns non-string elements into text, so stored ["a",1] reads as
                    // ["a","1"]; text that is not a JSON array yields defaultValue.
                    result.add(jsonArray.optString(i));
                }
                return result;
            } catch (JSONException e) {
                Log.e(SWITCH_KEY, "Exception getting object", e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public <T extends SwitchStorage.ObjectConvertible> T getObject(String key, SwitchStorage.ObjectConvertible defaultValue) {
        commitIfDirty();
        String className = getPreferences().getString(key, "");
        String object = getPreferences().getString(key + "_object", "");
        if(!"".equals(className)) {
            try {
                // Needs a public no-argument constructor; a missing "_object" entry reads as ""
                // and fails JSON parsing, so defaultValue is returned.
                T object1 = (T) Class.forName(className).getConstructor().newInstance();
                object1.convertToObject(new JSONObject(object));
                return object1;
            } catch (JSONException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
                Log.e(SWITCH_KEY, "Exception getting object", e);
                Log.e(SWITCH_KEY, "Exception getting object className is " + className);
                return (T) defaultValue;
            }
        }
        return (T) defaultValue;
    }

    public <E extends SwitchStorage.ObjectConvertible> ArrayList<E> getObjectArray(String key, ArrayList<E> defaultValue) {
        commitIfDirty();
        String array = getPreferences().getString(key + "_array", "");
        String className = getPreferences().getString(key, "");
        if(!"".equals(className)) {
            ArrayList<E> arrayList = new ArrayList<>();
            try {
                JSONArray array1 = new JSONArray(array);
                for(int i = 0; i < array1.length(); i++) {
                    E object = (E) Class.forName(className).getConstructor().newInstance();
                    // Elements that are not JSON objects are skipped, so [{"a":1},5] gives a
                    // one-item list; any exception discards the partial list and returns
                    // defaultValue.
                    if(array1.opt(i) instanceof  JSONObject) {
                        object.convertToObject(array1.optJSONObject(i));
                        arrayList.add(object);
                    }
                }
                return arrayList;
            } catch (JSONException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
                Log.e(SWITCH_KEY, "Exception getting array", e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public ArrayList getList(String key, ArrayList defaultValue) {
        commitIfDirty();
        if (getPreferences().contains(key + "_array")) {
            return getObjectArray(key, defaultValue);
        }
        return getStringList(key, defaultValue);
    }

    public void commit() {
        dirty = false;
        // apply updates the in-memory preferences at once and writes to disk later.
        getEditor().apply();
    }

    private void commitIfDirty() {
        if(dirty) {
            commit();
        }
    }

    public void clearAll() {
        dirty = false;
        // Editor.clear is applied before the editor's own pending puts, so values put since the
        // last apply survive the clear.
        getEditor().clear().apply();
    }

    public void addChangeListener(StorageChangeListener listener) {
        if(changeListeners == null) {
            changeListeners = new ArrayList<>(2);
        }
        // A listener added twice is notified twice.
        changeListeners.add(listener);
    }

    public synchronized void removeChangeListener(StorageChangeListener listener) {
        if(changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    public void registerParser(String key, JsonParser parser) {
        // Only affects saves made after registration; a later call for the same key replaces the
        // parser.
        parsers.put(key, parser);
    }

    public void registerClass(String key, Class aClass) {
        classRegistry.put(key, aClass);
    }

    @Override
    public synchronized void saveSwitchData(JSONObject data) {
        if(data != null) {
            // Every key in the file counts as stale here, including values saved by other put
            // calls, unless this save writes it again.
            cachedKeys = new HashSet<>(getPreferences().getAll().keySet());

            saveJsonObject(data, 0);
            putBoolean(SWITCH_DATA_TAG_KEY, true);
            untrackKey(SWITCH_DATA_TAG_KEY);
            // For example, old keys {a, b, flag} and new data {"a":"1"} leave {b}, which is
            // removed. The editor exists here because saveJsonObject ends with commit.
            removeKeys(cachedKeys);
        }
    }

    private synchronized void removeKeys(Set<String> keys) {
        if(keys != null && keys.size() > 0) {
            for(String key : keys) {
                editor.remove(key);
            }
            editor.apply();
        }
    }

    @Override
    public boolean hasSwitchData() {
        return getBoolean(SWITCH_DATA_TAG_KEY, false);
    }

    @Override
    public void clear() {
        clearAll();
    }

    /**
     * depth limits flattening to one level. With nothing registered, {"cfg":{"x":"1","y":{"z":2}}}
     * stores cfg as its JSON text, then x as "1" and y as the text {"z":2}, without descending
     * into y.
     */
    private void saveJsonObject(JSONObject object, int depth) {
        Iterator<String> keys = object.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if(value instanceof JSONObject) {
                JSONObject objectValue = (JSONObject) value;
                boolean processed = saveObjectValue(key, objectValue);
                if(!processed && depth < 1) {
                    saveJsonObject(objectValue, depth + 1);
                }
            }
            else if(value instanceof  JSONArray) {
                JSONArray arrayValue = (JSONArray) value;
                saveArrayValue(key, arrayValue);
            }
            else {
                // Numbers, booleans and JSONObject.NULL are stored as their toString text; for
                // example, true becomes "true".
                putString(key, value.toString());
            }
        }
        // Nested calls commit too, so each level is applied when it finishes.
        commit();
    }

    private boolean saveArrayValue(String key, JSONArray arrayValue) {
        if(classRegistry.containsKey(key)) {
            putObjectArray(key, classRegistry.get(key), arrayValue);
            return true;
        }
        else if(parsers.containsKey(key)) {
            try {
                // The parser's result is returned; an exception is logged and counts as not
                // processed.
                return parsers.get(key).parseArray(key, arrayValue);
            } catch (Exception e) {
                Log.e(SWITCH_KEY, "Parsing error", e);
            }
        }
        else {
            putString(key, arrayValue.toString());
        }
        return false;
    }

    private boolean saveObjectValue(String key, JSONObject objectValue) {
        if(classRegistry.containsKey(key)) {
            putObject(key, classRegistry.get(key), objectValue);
            // Returns true only for a registered class or a parser returning true. The
            // plain-string branch returns false, which is why saveJsonObject also flattens that
            // object.
            return true;
        }
        else if(parsers.containsKey(key)) {
            try {
                return parsers.get(key).parseObject(key, objectValue);
            } catch (Exception e) {
                Log.e(SWITCH_KEY, "Parsing error", e);
            }
        }
        else {
            putString(key, objectValue.toString());
        }
        return false;
    }

    private synchronized void untrackKey(String key) {
        if(cachedKeys != null && cachedKeys.size() > 0) {
            if(cachedKeys.contains(key)) {
                cachedKeys.remove(key);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Objects and arrays are stored under suffixed keys; listeners are notified
        // with the base key. A clear reports no key (null), which is passed on as it is.
        if (key != null) {
            // replace removes the suffix anywhere in the key: "promo_object" becomes "promo", and
            // "a_objects" becomes "as".
            key = key.replace("_object","").replace("_array","");
        }
        if(changeListeners != null) {
            for (StorageChangeListener listener : changeListeners) {
                listener.onStorageChanged(this, key);
            }
        }
    }

    /**
     * A true return stops saveJsonObject from flattening the object. The parser must store
     * anything it needs, because the storage writes nothing for its key.
     */
    public interface JsonParser {
        /**
         * Custom parsing of json objects
         * @param key key
         * @param object the json object
         * @return true if this was processed, false otherwise
         */
        boolean parseObject(String key, JSONObject object);
        boolean parseArray(String key, JSONArray array);
    }
}
