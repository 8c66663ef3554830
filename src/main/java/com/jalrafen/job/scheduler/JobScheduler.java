package com.jalrafen.job.scheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import java.util.Map;

/**
 * This is a wrapper on top of FirebaseJobDispatcher
 *
 * Right now it contains the logical implementation to store the job details in shared preference.
 * The job details are only stored when the application declares a meta-data entry
 * whose key is the preference name.
 */

public class JobScheduler {

    /**
     * Main entry point for the Jobs scheduler library
     */
    private static FirebaseJobDispatcher firebaseJobDispatcher;

    /**
     * We should only store Jobs which are scheduled in Debug mode
     */
    private static SharedPreferences sharedPreferences;
    /**
     * This name is both the meta-data key checked in init and the preferences file name.
     */
    private static final String PREFS_NAME = "com.jalrafen.job.scheduler.preference";

    /**
     * Initialize the FirebaseJobDispatcher library
     * @param context Context of the application
     */
    public static void init(Context context) {

        if (firebaseJobDispatcher == null) {
            firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }

        // Preferences are opened only in debug mode and only when the manifest meta-data holds
        // this key. Otherwise they stay null and every storage helper below does nothing.
        if (ifDebug() && sharedPreferences == null) {
            try {
                final ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                final String preferenceName = applicationInfo.metaData.getString(PREFS_NAME);
                if (preferenceName != null) {
                    sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                }
            } catch (Exception e) {
                // No meta-data present, so the jobs can't be stored
                Log.e("JobScheduler", e.getMessage(), e);
            }
        }
    }

    static FirebaseJobDispatcher getFirebaseJobDispatcher() {

        if (firebaseJobDispatcher == null) {
            // Thrown when neither init nor the context overload of with has run yet.
            throw new NullPointerException("firebaseJobDispatcher could not be initialized.");
        }
        return firebaseJobDispatcher;
    }

    private static SharedPreferences getSharedPreferences() {

        return sharedPreferences;
    }

    static Map<String, ?> getAll() {

        final SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getAll();
        }
        return null;
    }

    static void putPref(String key, String value) {

        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        editor.putString(key, value);
        // commit writes synchronously, so this blocks the calling thread until the write is done.
        editor.commit();
    }

    static String getPref(String key, String defaultValue) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return defaultValue;
        }
        return sharedPreferences.getString(key, defaultValue);
    }

    private static SharedPreferences.Editor getEditor() {

        SharedPreferences sharedPreferences = getSharedPreferences();
        if(sharedPreferences != null) {
            return sharedPreferences.edit();
        }
        return null;
    }

    static void clear() {

        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        editor.clear();
        editor.commit();
    }

    /**
     * This compares two fixed literals, so as shown it always returns false and nothing is stored.
     */
    static boolean ifDebug() {

        // The build type is fixed at compile time
        return "release".equalsIgnoreCase("qa");
    }
}
