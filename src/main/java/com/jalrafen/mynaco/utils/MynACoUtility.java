/*
 * Static helpers shared across the library. They cover Base64 encoding of strings and typed
 * lookups in a String-to-Object property map; these lookups log and swallow failures and fall back
 * to null, false, zero or an empty string. There is also a boolean flag kept in a private
 * preferences file, and an instance method that builds a user-agent string from the app version,
 * screen density and the WebView default agent.
 */
package com.jalrafen.mynaco.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebSettings;

import com.google.gson.JsonObject;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MynACoUtility {
    private static final String TAG = "MynACoUtility";

    /**
     * Encodes the given string to Base64 without line wraps.
     * <p></p>
     * @param aDecodedString String which has to be encoded.
     * @return encoded string, or the input itself if encoding fails.
     */
    public static String hashBase64(String aDecodedString) {
        // Null passes straight through, so callers may get null back.
        if (aDecodedString == null) {
            return null;
        }

        String encodeBase64 = aDecodedString;
        try {
            // The string's bytes come from the platform default charset. Base64 output is ASCII,
            // so reading it back as UTF-8 loses nothing; for example "ab" becomes "YWI=". With
            // NO_WRAP no newline is inserted, however long the result is.
            byte[] bytesEncoded = Base64.encode(aDecodedString.getBytes(), Base64.NO_WRAP);
            encodeBase64 = new String(bytesEncoded, "UTF-8");
        } catch (Exception e) {
            // On failure the original text is returned unencoded.
            Log.e(TAG, e.getMessage(), e);
        }
        return encodeBase64;
    }

    /**
     * Writes the flag that getFetchConfigStatus reads; both use the same file name and key, and
     * both lock on the class. apply() updates the in-memory preferences at once and writes to disk
     * in the background.
     */
    public static synchronized void saveConfigFetchStatus(boolean completionStatus, Context aContext) {
        SharedPreferences sharedPreferences =
                aContext.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("config_fetch_completion_status", completionStatus);
        editor.apply();
    }

    public static String getPropValueAsStringForKey(Map<String, Object> aProperties, String aKey) {
        try {
            if (aProperties != null && aProperties.containsKey(aKey)) {
                // A value of another type throws ClassCastException, which is caught below. The
                // caller then sees null, the same as for a missing key or a null map.
                return (String) aProperties.get(aKey);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public static JsonObject getPropValueAsJsonObject(Map<String, Object> aProperties, String key) {
        try {
            if (aProperties != null && aProperties.containsKey(key)) {
                // Unlike the other getters, this takes the entry out of the map, so a second call
                // with the same key returns null.
                return (JsonObject) aProperties.remove(key);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public static String setPropValueAsStringForKey(Map<String, Object> aProperties, String aKey, String aValue) {
        try {
            if (aProperties != null && aProperties.containsKey(aKey)) {
                // Only replaces an existing key; an absent key is not added. Returns the previous
                // value, or "" when the key is absent or the map is null. If the old value isn't a
                // String, the new value is still stored, but the cast fails and "" is returned.
                return (String) aProperties.put(aKey, aValue);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return "";
    }

    public static Long getPropValueAsLongForKey(Map<String, Object> props, String key) {
        try {
            // The instanceof check means an Integer or other numeric value gives null rather than
            // being converted.
            if (props != null && props.containsKey(key) && props.get(key) instanceof Long) {
                return (Long) props.get(key);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Same lookup as getPropValueAsLongForKey, but 0 stands for a missing or non-Long value.
     */
    public static long getPropValueAslongForKey(Map<String, Object> props, String key) {
        try {
            if (props != null && props.containsKey(key) && props.get(key) instanceof Long) {
                return (Long) props.get(key);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return 0;
    }

    public static Boolean getPropValueAsBooleanForKey(Map<String, Object> props, String key) {
        try {
            if (props != null && props.containsKey(key)) {
                // A null value unboxes into a NullPointerException and a non-Boolean into a
                // ClassCastException. Both are caught, so anything but a stored Boolean yields
                // false.
                return ((Boolean) props.get(key)).booleanValue();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }


    public static synchronized boolean getFetchConfigStatus(Context aContext) {
        SharedPreferences preferences =
                aContext.getSharedPreferences("com.jalrafen.mynaco", Context.MODE_PRIVATE);

        // Returns false until saveConfigFetchStatus has stored a value.
        return preferences.getBoolean("config_fetch_completion_status", false);
    }

    public String customUserAgent(Context aContext) {
        StringBuilder builder = new StringBuilder();
        // Density is the scale relative to 160 dpi, so a density of 2.0 gives 320.
        int dpi = (int) (MetaDataHelper.getSharedInstance().getDisplayMetric(aContext).density * 160f);
        String versionName;

        try {
            PackageInfo pInfo =
                    aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback version keeps the agent string well formed when the package lookup
            // fails.
            versionName = "1.0";
            Log.e(TAG, e.getMessage(), e);
        } catch (NullPointerException e) {
            versionName = "1.0";
            Log.e(TAG, e.getMessage(), e);
        }

        builder.append("MyntraAnalyticsAndroid/");
        builder.append(versionName);
        builder.append(" (");
        builder.append("Phone");
        builder.append(", ");
        builder.append(dpi);
        builder.append("dpi)");
        try {
            // WebSettings.getDefaultUserAgent needs API 17; older devices get only the app part.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // on jelly bean APIs, we use the WebKit routine for it, which will include
                // the appropriate device information
                String wvua = WebSettings.getDefaultUserAgent(aContext);
                if (StringUtils.isNotEmpty(wvua)) {
                    builder.append("; api;");
                    // The WebView agent comes first, then "; ", then the app part ending in
                    // "(Phone, 320dpi); api;" for a density of 2.0.
                    return wvua + "; " + builder.toString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // Any error from the WebView query still yields the app part, with the same suffix as
            // the plain path.
            builder.append("; api;");
            return builder.toString();
        }

        builder.append("; api;");
        return builder.toString();
    }

}
