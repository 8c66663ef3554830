/*
 * Holds one process-wide disk cache of strings in a folder under the app's cache directory,
 * created on first use. Callers write and fetch event lists by key, with each entry given a
 * one-day expiry.
 */
package com.jalrafen.mynaco.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jalrafen.objectcache.ObjectCache;

public class EventCache {
    /**
     * volatile together with the double-checked lock in getObjectCache, so the cache is built at
     * most once and other threads see the finished instance.
     */
    private static volatile ObjectCache objectCache;
    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    private static final long EXPIRY_TIME = 1000 * 60 * 60 * 24;
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 2; // 2MB on Disk
    private static final String FOLDER_NAME = "eventCache";

    public static ObjectCache getObjectCache(Context context) {
        if (objectCache == null) {
            synchronized (EventCache.class) {
                if (objectCache == null) {
                    // Built from the first caller's Context; later contexts are ignored. The
                    // installed app's version code is passed in as the cache version.
                    objectCache = ObjectCache.cacheInstance(context.getCacheDir(), FOLDER_NAME, getAppVersion(context), DISK_CACHE_SIZE);
                }
            }
        }
        return objectCache;
    }

    /**
     * value is the cache key and eventList the string stored under it.
     */
    public static void write(Context context, final String value, final String eventList) {
        getObjectCache(context).write(value, eventList, EXPIRY_TIME);
    }

    public static String getEventList(Context context, String value) {
        return getObjectCache(context).fetch(value, String.class);
    }

    private static int getAppVersion(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("EventCache", e.getMessage(), e);
        }
        return packageInfo.versionCode;
    }
}
