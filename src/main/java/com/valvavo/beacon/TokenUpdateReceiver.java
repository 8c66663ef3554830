/*
 * Schedules the installation sync job for every broadcast it receives, regardless of the intent's
 * content.
 */
package com.valvavo.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TokenUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MagasinJobScheduler.schedule(context);
    }
}
