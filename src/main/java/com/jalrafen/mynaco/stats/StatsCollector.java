/*
 * Keeps running totals of success, failure and retry counts, bytes and time in a static in-memory
 * map, and records when counting began. The map is loaded lazily from the preferences returned by
 * MynACo.getStatsSharedPreferences. After each change it writes all six values back in one
 * snapshot. The increment methods log and drop any exception rather than passing it to the caller;
 * the getters return the boxed map values directly.
 */
package com.jalrafen.mynaco.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalrafen.mynaco.MynACo;

import java.util.Date;
import java.util.HashMap;

/**
 * Anon Stats for MynACo
 */
public class StatsCollector {

    /**
     * Name of the private preferences file that getStatsPreference opens; init and persistMetrics
     * instead read and write whatever MynACo.getStatsSharedPreferences returns.
     */
    private static final String PREF_NAME = "com.mynaco.stats";

    private static final String START_DATE = "START_DATE";
    private static final String SUCCESS = "SUCCESS";
    private static final String FAILURE = "FAILURE";
    private static final String BYTES = "BYTES";
    private static final String RETRY = "RETRY";
    private static final String TIME_TAKEN = "TIME_TAKEN";

    /**
     * In-memory copy of all six values, loaded once by getStats and kept for the life of the
     * process; each increment changes it first and then writes the whole map out.
     */
    private static HashMap<String, Long> stats;

    public static SharedPreferences getStatsPreference(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any exception from the load or save is logged under STATS and dropped, so the count is
     * simply not updated; the other increment methods follow the same pattern.
     */
    public static void incrementSuccessCount() {
        try {
            incrementMetric(SUCCESS);
        } catch (Exception e) {
            Log.e("STATS", e.getMessage(), e);
        }
    }

    public static void incrementFailureCount() {
        try {
            incrementMetric(FAILURE);
        } catch (Exception e) {
            Log.e("STATS", e.getMessage(), e);
        }
    }

    public static void incrementRetryCount() {
        try {
            incrementMetric(RETRY);
        } catch (Exception e) {
            Log.e("STATS", e.getMessage(), e);
        }
    }

    /**
     * Adds to the running byte total, e.g. 1,000 stored plus 500 gives 1,500, then saves every
     * value.
     */
    public static void incrementBytes(long bytes) {
        try {
            long existing = getStats().get(BYTES);
            existing += bytes;
            getStats().put(BYTES, existing);
            persistMetrics();
        } catch (Exception e) {
            Log.e("STATS", e.getMessage(), e);
        }
    }

    public static void incrementTimeTaken(long timeTaken) {
        try {
            long existing = getStats().get(TIME_TAKEN);
            existing += timeTaken;
            getStats().put(TIME_TAKEN, existing);
            persistMetrics();
        } catch (Exception e) {
            Log.e("STATS", e.getMessage(), e);
        }
    }

    /**
     * Shared by the three count methods: reads the boxed value, adds one (4 becomes 5) and
     * persists the full snapshot.
     */
    private static void incrementMetric(String key) {
        long existing = getStats().get(key);
        existing = existing + 1;
        getStats().put(key, existing);
        persistMetrics();
    }

    /**
     * Reported counts are the stored counts, e.g. 7 stored successes read back as 7;
     * bytes and time are returned unscaled.
     */
    public static Long getSuccessCount() {
        return getStats().get(SUCCESS);
    }

    public static Long getFailureCount() {
        return getStats().get(FAILURE);
    }

    public static Long getRetryCount() {
        return getStats().get(RETRY);
    }

    public static Long getBytesSent() {
        return getStats().get(BYTES);
    }

    public static Long getTimeTaken() {
        return getStats().get(TIME_TAKEN);
    }

    /**
     * START_DATE holds epoch milliseconds; until the first persist it is the time this process
     * first loaded the stats, so it moves forward on each restart until some metric has been
     * saved.
     */
    public static Date getDateSince() {
        return new Date(getStats().get(START_DATE));
    }

    /**
     * Loads on first use; if init returns null the field stays null and the load is tried again on
     * the next call.
     */
    private static HashMap<String, Long> getStats() {
        if (stats == null) {
            stats = init();
        }
        return stats;
    }

    private static HashMap<String, Long> init() {
        SharedPreferences statsSharedPreferences = MynACo.getStatsSharedPreferences();
        if (statsSharedPreferences != null) {
            HashMap<String, Long> stats = new HashMap<>();
            stats.put(SUCCESS, statsSharedPreferences.getLong(SUCCESS, 0));
            stats.put(FAILURE, statsSharedPreferences.getLong(FAILURE, 0));
            stats.put(RETRY, statsSharedPreferences.getLong(RETRY, 0));
            stats.put(TIME_TAKEN, statsSharedPreferences.getLong(TIME_TAKEN, 0));
            stats.put(BYTES, statsSharedPreferences.getLong(BYTES, 0));
            // A missing start date defaults to now rather than zero, so the first load on a fresh
            // install marks the start of counting.
            stats.put(START_DATE, statsSharedPreferences.getLong(START_DATE, System.currentTimeMillis()));
            return stats;
        }
        return null;
    }

    /**
     * Writes all six keys, not just the one that changed; apply updates the in-memory preferences
     * at once and writes to disk in the background.
     */
    private static void persistMetrics() {
        SharedPreferences statsSharedPreferences = MynACo.getStatsSharedPreferences();
        if (statsSharedPreferences != null) {
            SharedPreferences.Editor editor = statsSharedPreferences.edit();
            if(editor != null){
                editor.putLong(SUCCESS, getStats().get(SUCCESS));
                editor.putLong(FAILURE, getStats().get(FAILURE));
                editor.putLong(RETRY, getStats().get(RETRY));
                editor.putLong(TIME_TAKEN, getStats().get(TIME_TAKEN));
                editor.putLong(BYTES, getStats().get(BYTES));
                editor.putLong(START_DATE, getStats().get(START_DATE));
                editor.apply();
            }
        }
    }

}
