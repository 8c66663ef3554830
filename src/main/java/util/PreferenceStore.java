/*
 * A thin typed wrapper over one private SharedPreferences file, opened through the application
 * context, so every instance reads and writes the same data. Each put applies its own edit, so
 * later reads see the value at once while the disk write happens in the background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the push notification and beacon code.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("pushkar_preferences", Context.MODE_PRIVATE);
    }

    /** A light wrapper over the framework's cached preferences of the given context's app. */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String getStringOrDefault(String key, String defValue) {
        return preferences.contains(key) ? preferences.getString(key, defValue) : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        // A null key is ignored instead of being passed to the editor.
        if (key != null)
            preferences.edit().remove(key).apply();
    }
}
