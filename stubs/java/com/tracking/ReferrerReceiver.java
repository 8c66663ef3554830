package com.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for an install-referrer tracking library that is not served: its receiver of the
 * install broadcast, which logs the referrer and sends nothing.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("ReferrerReceiver", "referrer " + intent.getStringExtra("referrer"));
    }
}
