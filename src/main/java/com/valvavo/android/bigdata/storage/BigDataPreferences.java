/*
 * Stores big data settings in the private SharedPreferences file "big_data_pref": a time index
 * held between 1 and 12, a send timestamp and an encrypted email string. Every write uses commit,
 * so it finishes on the calling thread before returning. All methods lock on the one shared
 * instance and read preferences through that instance's context.
 */
package com.valvavo.android.bigdata.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class BigDataPreferences {

    private static BigDataPreferences instance;
    private Context context;

    private static final Object lock = new Object();

    private BigDataPreferences(Context context) {
        // The context from the first getInstance call is kept, and contexts passed later are
        // ignored.
        this.context = context;
    }

    public static synchronized BigDataPreferences getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new BigDataPreferences(context);
            }
            return instance;
        }
    }

    // increments the time index until it reaches 12
    public synchronized void incrementTimeIndex() {
        // The stored index climbs one step per call and stops at 12; starting from the default of
        // 1, eleven calls reach it.
        int index = getTimeIndex();
        if (index < 12) {
            index++;
            saveTimeIndex(index);
        }
    }

    public synchronized void resetTimeIndex() {
        // Returns the index to the same value that an unset preference reads as.
        int index = 1;
        saveTimeIndex(index);
    }

    private synchronized void saveTimeIndex(int timeIndex) {
        // commit writes to disk synchronously, so callers on the main thread wait for it.
        SharedPreferences.Editor preferencesEditor = instance.context.getSharedPreferences("big_data_pref", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("time_index", timeIndex);
        preferencesEditor.commit();
    }

    public synchronized int getTimeIndex() {
        SharedPreferences preferences = instance.context.getSharedPreferences("big_data_pref", Context.MODE_PRIVATE);
        return preferences.getInt("time_index", 1);
    }

    public synchronized void saveTimestamp(long timestamp) {
        SharedPreferences.Editor preferencesEditor = instance.context.getSharedPreferences("big_data_pref", Context.MODE_PRIVATE).edit();
        preferencesEditor.putLong("big_data_timestamp", timestamp);
        preferencesEditor.commit();
    }

    public synchronized String getEncryptedEmail() { // get encrypted mail id
        SharedPreferences preferences = instance.context.getSharedPreferences("big_data_pref", Context.MODE_PRIVATE);
        // An empty string comes back when no email has been saved.
        return preferences.getString("encrypted_email", "");
    }

    public synchronized void saveEncryptedEmail(String emailId) {
        SharedPreferences.Editor preferencesEditor = instance.context.getSharedPreferences("big_data_pref", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("encrypted_email", emailId);
        preferencesEditor.commit();
    }

    public synchronized long getTimestamp() {
        SharedPreferences preferences = instance.context.getSharedPreferences("big_data_pref", Context.MODE_PRIVATE);
        // Reads 0 until saveTimestamp has been called once.
        return preferences.getLong("big_data_timestamp", 0);
    }
}
