/*
 * Firebase messaging service that passes each incoming message's data map and id to a fresh
 * PushMessageHandler for display, together with one shared Handler.
 */
package com.valvavo.android.gcm;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvavo.android.notification.PushMessageHandler;

public class ValvavoGCMListenerService extends FirebaseMessagingService {

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, so it binds to the thread running onCreate and is reused for every
        // later message.
        this.handler = new Handler();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PushMessageHandler messageHandler = new PushMessageHandler();
        messageHandler.show(this, remoteMessage.getData(), this.handler, remoteMessage.getMessageId());
    }
}
