/*
 * Wraps the app's default SharedPreferences in a lazily made singleton, with one shared editor
 * used by every write method. getInstance(Context) must run first, since only that path loads the
 * preferences. The no-argument getInstance and getDefaultInstance reuse that instance and take a
 * fresh editor from the stored preferences. Most writers put and apply at once, while
 * stagePutString only queues a value on the editor until a later apply. Null strings are stored as
 * empty text, and each getter has a fixed fallback when the key is absent.
 */
package com.valvavo.android.model.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private static AppPreferences instance;

    /**
     * Static, so they are shared by all callers and set once by the Context constructor.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    private AppPreferences() {}

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        // Takes a new editor on every call, so values staged with stagePutString on the previous
        // editor are not applied by writes through this one.
        editor = preferences.edit();
        return instance;
    }

    /** The instance set up by getInstance(Context), e.g. from the application. */
    public static AppPreferences getDefaultInstance() {
        return getInstance();
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton holds no activity. A later call with a
            // different context returns the first instance unchanged.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    // puts the value without applying it
    public void stagePutString(String key, String value) {
    	// A null value is stored as the empty string, so getString later returns "" rather than
    	// null for this key.
    	if(value == null) 
    	    value = "";
        editor.putString(key, value);
    }
    
    public void putString(String key, String value) {
    	if(value == null) 
    	    value = "";
        editor.putString(key, value);
        editor.apply();
    }
    
    public void putStringAndApply(String key, String value) {
    	if(value == null)
    	   value = "";
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }
    
    public void putLong(String key, long value) {
		editor.putLong(key, value);
		editor.apply();
	}

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }
    
    public void remove(String key) {
    	editor.remove(key);
		editor.apply();
	}

    public void delete(String key) {
        editor.remove(key);
        editor.apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getStringOrDefault(String key, String value) {
        return preferences.getString(key, value);
    }

    public int getInt(String key) {
        // Returns -1 when the key is absent, which a caller cannot tell apart from a stored -1.
        return preferences.getInt(key, -1);
    }

    public int getIntOrDefault(String key, int value) {
        return preferences.getInt(key, value);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }
    
    public long getLong(String key) {
        // Falls back to 0 when the key is missing.
        return getLong(key, 0L);
    }

    public long getLong (String key, long value) {
		return preferences.getLong(key, value);
	}
}
