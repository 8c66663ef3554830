// Stand-in for the Accengage (Ad4Screen) SDK (not served): a push service is not rebuilt. Its push
// receiver gets the message and processes it; with no Accengage backend behind it, processing
// shows nothing.
package com.ad4screen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onPushReceive(context, intent);
    }

    protected void onPushReceive(Context context, Intent intent) {
        processPush(context, intent);
    }

    protected void processPush(Context context, Intent intent) {
    }
}
