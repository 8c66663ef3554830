/*
 * Handles the open-app action of a rich push. It reads the serialized message from the payload,
 * opens its deep link or the app's root link, records the open, and then sets campaign data for
 * analytics.
 */
package com.valvavo.android.broadcasts;

import android.content.Context;
import android.os.Bundle;

import com.taltavia.rich_push.Message;
import com.taltavia.rich_push.RichPushActionReceiver;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.util.NavigationHelper;

public class NotificationHandler extends RichPushActionReceiver {

    @Override
    public void openApp(Context context, Bundle payloadData) {
        Message message = (Message) payloadData.getSerializable("message");
        String deepLinkUrl;
        if (context != null) {
            deepLinkUrl = message.getDeepLinkUrl();
            NavigationHelper.openDeepLinkIntent(context, !AppUtils.isValidDeepLink(deepLinkUrl) ? "valvavo://in/" : deepLinkUrl, null, false, true);
            trackAppOpen(context, message);
        }
        // Runs even when context is null, so campaign data is set whether or not navigation
        // happened.
        trackUtm(message);
    }

    private void trackUtm(Message message) {
        // An explicit "utm" entry in the message data wins. Otherwise campaign pushes get a
        // campaign of experiment UUID and user UUID joined by "_", and other pushes get only
        // source and medium.
        if (message.getData() != null && message.getData().get("utm") != null) {
            AnalyticsTracker.setCampaignData(message.getData().get("utm").toString());
        } else {
            if (message.isCampaignPush()) {
                AnalyticsTracker.setCampaignData(AppUtils.formatUtm("utm_source=push&utm_medium=blueshift&utm_campaign=" + message
                        .getBsftExperimentUuid() + "_" + message.getBsftUserUuid()));
            } else {
                AnalyticsTracker.setCampaignData(AppUtils.formatUtm("utm_source=push&utm_medium=blueshift"));
            }
        }
    }
}
