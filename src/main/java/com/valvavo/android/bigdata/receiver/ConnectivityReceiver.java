/*
 * Starts BigDataService whenever a received broadcast's networkType extra equals
 * ConnectivityManager.TYPE_WIFI, so stored events are uploaded once Wi-Fi is reported.
 */
package com.valvavo.android.bigdata.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valvavo.android.bigdata.service.BigDataService;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isWifi(intent)){
            Intent serviceIntent = new Intent(context, BigDataService.class);
            try {
                context.startService(serviceIntent);
            } catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    private boolean isWifi(Intent intent) {
        // An intent with no extras, or with no networkType key, counts as not Wi-Fi.
        return intent.getExtras() != null && intent.getExtras().containsKey("networkType") && intent.getExtras().getInt("networkType") == ConnectivityManager.TYPE_WIFI;
    }

}
