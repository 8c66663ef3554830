/*
 * Receives event data in start intents and hands each intent to a new BigDataThread, which calls
 * back onFinished when it is done.
 */
package com.valvavo.android.bigdata.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BigDataTrackerService extends Service implements BigDataThread.OnFinishedListener {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String requestData = intent.getStringExtra("big_data_req_data");
            String email = intent.getStringExtra("email_encrypted");
            BigDataThread bigDataThread = new BigDataThread(this, requestData, email, startId);
            bigDataThread.setListener(this);
            bigDataThread.start();
        }

        // If the process dies before stopSelf, Android restarts the service and redelivers the
        // last intent; a null intent starts no thread.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onFinished(int startId) {
        // in any case stop self
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
