/*
 * Receives Firebase Cloud Messaging events. Each incoming message is offered to
 * PushNotificationManager and to PushMessageHandler, and each new token goes to AppsFlyerEvents
 * and PushNotificationManager and is then saved in preferences.
 */
package com.valvavo.android.fcm;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.notification.PushMessageHandler;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.Logger;
import com.valvavo.notification.PushNotificationManager;

import java.util.Map;

public class ValvavoFirebaseMessagingService extends FirebaseMessagingService {
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, which runs on the main thread, so the handler posts to the main
        // looper when PushMessageHandler uses it.
        handler = new Handler();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> payload = remoteMessage.getData();
        // The two checks are independent, so a message that matches both is handled by both.
        if (PushNotificationManager.getInstance().isPushkarMessage(remoteMessage)){
            PushNotificationManager.getInstance().handleMessage(this,remoteMessage);
        }
        if (PushMessageHandler.isValvavoNotification(payload)){
            new PushMessageHandler().show(this, remoteMessage.getData(),handler,remoteMessage.getMessageId());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A failing step skips the ones after it and is only logged; the token is saved under
        // "dpt" last.
        try{
            Logger.debug("FirebaseMessaging: onNewToken() : Push Token "+token);
            AppsFlyerEvents.setCustomerId(getApplicationContext(),token);
            PushNotificationManager.getInstance().updateToken(getApplicationContext(),token);
            AppPreferences.getInstance(this).putString("dpt", token);
        }catch (Exception e){
            Logger.error("FirebaseMessaging: onNewToken() : Exception ", e);
        }
    }
}
