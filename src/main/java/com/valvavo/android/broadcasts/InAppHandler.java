/*
 * Receives broadcasts and turns accepted ones into an activity launch. It ignores any intent that
 * lacks the inbox-notifications category or the displayed action. The "u" extra becomes the
 * launched intent's data URI. The "utm" extra is formatted, given default source and medium, and
 * handed to the analytics tracker as campaign data. Any exception on that path is logged, not
 * rethrown.
 */
package com.valvavo.android.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.util.Logger;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.utils.AppUtils;

/**
 * handles the inapp events related to ad4push
 */
public class InAppHandler extends BroadcastReceiver{

    /**
     * Overwritten on every accepted broadcast, so they only hold the values of the latest one.
     */
    private String url;
    private String utm;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Handle intent

        if(intent == null || intent.getCategories() == null || !intent.getCategories().contains("com.ad4screen.sdk.intent.category.INBOX_NOTIFICATIONS") ||
                (!"com.ad4screen.sdk.intent.action.DISPLAYED".equals(intent.getAction()))) {
            // not a valid intent for us
            return;
        }
        // getExtras() may be null for an intent with no extras; that case ends in the catch below
        // and is only logged.
        try {
            url = intent.getExtras().getString("u");
            utm = intent.getExtras().getString("utm");
            Intent intentView = new Intent();
            if(!StringUtils.isEmpty(url)) {
                intentView.setData(Uri.parse(url));
            }
            if(!StringUtils.isEmpty(utm)) {
                String utmStr = AppUtils.formatUtm(utm);
                // Only missing parameters are appended; e.g. a formatted "utm_campaign=x" becomes
                // "utm_campaign=x&utm_source=push&utm_medium=referrer".
                if(!utmStr.contains("utm_source")) {
                    utmStr += "&utm_source=push";
                }
                if(!utmStr.contains("utm_medium")) {
                    utmStr += "&utm_medium=referrer";
                }
                AnalyticsTracker.setCampaignData(utmStr);
            }

            // NEW_TASK is required because the start comes from a receiver context rather than an
            // activity.
            intentView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentView.putExtra("_INTENT_EXTRA_FRESH", false);
            context.startActivity(intentView);
        }catch (Exception e){
            Logger.error("error in creating deeplink "+ e.getLocalizedMessage());
        }
    }

}
