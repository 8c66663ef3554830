package com.valvavo.android.cache;

import android.content.Context;

import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Static store of recently put keys, capped at a size read from remote configuration; the first
 * key in the queue is the oldest and the first to be evicted.
 */
public class ScratchLruCache {

    private static Queue<String> recentKeys;

    private static int maxSize = 10;

    private static Context appContext;

    public static void put(String value, Context context) {
        appContext = context;
        // The cap is read again on every put, so a config change takes effect on the next call and
        // not earlier.
        maxSize = AppHelper.parseIntSafe(
                MobileAppsConfig.getMobileAppsStorage().getValue("configuration",
                        "scratch_lru_size", "10"));

        // The queue held in memory is replaced by the loaded one on each call, so any state kept
        // between calls comes only from what the load returns.
        recentKeys = AppHelper.loadMongoIds(appContext);

        if (recentKeys == null || recentKeys.size() == 0) {
            recentKeys = new LinkedList<String>();
            recentKeys.add(value);

            storeEntry(appContext, value);
            return;
        }
        // At or above the cap, a new key first drops the oldest key and its stored preference.
        // Adding then brings the size back to its old value; a key already held is only touched.
        if (recentKeys.size() >= maxSize) {
            if (!contains(value)) {
                removeEntry(appContext, recentKeys.peek());
                recentKeys.remove();
                recentKeys.add(value);
                storeEntry(appContext, value);
            } else {
                touch(value);
            }
        }
        // This check is not an else branch, but the block above leaves the size at or above the
        // cap, so it does not run after it.
        if (recentKeys.size() < maxSize) {
            if (!contains(value)) {
                recentKeys.add(value);
            } else {
                touch(value);
            }
        }
    }

    /**
     * Keys are compared without regard to case, so "Ab" and "ab" count as one entry.
     */
    private static boolean contains(String key) {
        for (String v : recentKeys) {
            if (StringHelper.equalsIgnoreCaseNullSafe(v, key)) {
                return true;
            }
        }

        return false;
    }

    // Moves the given key to the most recent end of the queue
    private static void touch(String key) {
        // Shifting the entries left over the matched slot and writing the key at the tail moves it
        // to the newest end. With [a, b, c] and key b the result is [a, c, b].
        List<String> tmp = new ArrayList<String>(recentKeys);
        int index = 0;

        for (int v = 0; v < tmp.size(); v++) {
            if (StringHelper.equalsIgnoreCaseNullSafe(tmp.get(v), key)) {
                index = v;
                break;
            }
        }

        for (int v = index; v < tmp.size() - 1; v++) {
            tmp.set(v, tmp.get(v + 1));
        }

        // If no entry matches, index stays 0, so the oldest entry is dropped and the key is
        // written at the tail.
        tmp.set(tmp.size() - 1, key);
        recentKeys = new LinkedList<String>(tmp);
    }

    private static void storeEntry(Context context, String key) {
        AppPreferences.getInstance(context).putBoolean(key, AppHelper.getBoolPreference(context, key));
    }

    private static void removeEntry(Context context, String key) {
        AppPreferences.getInstance(context).delete(key);
    }

    public static Queue<String> getRecentKeys() {
        return recentKeys;
    }
}
