package com.taltavia.rich_push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Receives the taps on a rich push notification (action ACTION_OPEN_APP, the message in the
 * extra "message") and opens the app. Apps extend it to open their own screen.
 */
public class RichPushActionReceiver extends BroadcastReceiver {

    public static final String ACTION_OPEN_APP = "com.taltavia.rich_push.ACTION_OPEN_APP";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_OPEN_APP.equals(intent.getAction()) && intent.getExtras() != null) {
            openApp(context, intent.getExtras());
        }
    }

    /**
     * Opens the app's launcher screen.
     */
    public void openApp(Context context, Bundle payloadData) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
        Object message = payloadData.getSerializable("message");
        if (message instanceof Message) {
            trackAppOpen(context, (Message) message);
        }
    }

    /**
     * Counts the app opens that came from pushes, and keeps the last opened message.
     */
    protected void trackAppOpen(Context context, Message message) {
        SharedPreferences prefs = context.getSharedPreferences("rich_push", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("app_opens", prefs.getInt("app_opens", 0) + 1)
                .putString("last_message_uuid", message.getMessageUuid())
                .apply();
    }
}
