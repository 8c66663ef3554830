/*
 * Subclasses the push SDK's GCM handler and overrides its receive and process hooks, each of which
 * only delegates to the superclass unchanged.
 */
package com.valvavo.android.adx;

import android.content.Context;
import android.content.Intent;

import com.ad4screen.sdk.GCMHandler;

public class ValvavoAd4Handler extends GCMHandler {

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
    }

    @Override
    protected void processPush(Context context, Intent intent) {
        super.processPush(context, intent);
    }


}
