/*
 * Handles one tracker start's work off the main thread. It saves the encrypted email in
 * BigDataPreferences when it differs from the stored one. When there is request data and a network
 * connection, it stores the event in BigDataDatabase and starts BigDataService to upload. Whatever
 * happens, the OnFinishedListener then gets the startId this thread was built with.
 */
package com.valvavo.android.bigdata.service;

import android.content.Context;
import android.content.Intent;

import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.bigdata.storage.BigDataDatabase;
import com.valvavo.android.bigdata.storage.BigDataPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;

/**
 * Thread class for BigData processing
 */
public class BigDataThread extends Thread {

    public void setListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    protected OnFinishedListener listener;

    Context context;
    int startId;

    String requestData;
    String emailEncrypted;

    public BigDataThread(Context context, String requestData, String email, int startId) {
        this.context = context;
        this.requestData = requestData;
        this.emailEncrypted = email;
        this.startId = startId;
    }

    private static void startDataService(Context context) {
        Intent serviceIntent = new Intent(context, BigDataService.class);
        context.startService(serviceIntent);
    }

    @Override
    public void run() {
        super.run();

        // Any exception in this block is logged below and skips the remaining steps.
        try {
            if(!BigDataPreferences.getInstance(context).getEncryptedEmail().equalsIgnoreCase(emailEncrypted)) {
                BigDataPreferences.getInstance(context).saveEncryptedEmail(emailEncrypted);
            }

            if (!StringHelper.isBlank(requestData)) {
                // With no connection the event is not stored at all.
                if (AppHelper.isNetworkConnected(context)) {
                    int count = BigDataDatabase.getInstance(context).getCount();
                    // Once the table holds getMaxQueueSize() rows the new event is dropped, but
                    // the service is still started so it can upload what is stored; for example,
                    // with a limit of 500 and 500 stored events, nothing is inserted.
                    if (BigDataEvents.getMaxQueueSize() > count) {
                        BigDataDatabase.getInstance(context).insertEvent(requestData);
                    }
                    startDataService(context);
                }
            }
        } catch (Exception e){
            Logger.logError("EXCEPTION IN BIGDATABGTHREAD", e);
        } finally {
            // Runs in finally so the service is told to stop even after an exception.
            if (listener != null)
                listener.onFinished(startId);
        }
    }

    public interface OnFinishedListener {
        void onFinished(int startId);
    }

}
