/*
 * Handles a plain push notification that has no custom layout. display defers to the base show
 * path and createData to buildData, while handleDismiss and handleOpen read the product back from
 * the extras and record dismiss or open analytics events.
 */
package com.valvavo.push;

import android.content.Context;
import android.os.Bundle;

import com.valvavo.data.AnalyticsEvent;
import com.valvavo.data.Option;
import com.valvavo.data.Product2;

import org.json.JSONObject;

public class DefaultNotification extends PushNotification {

    private static volatile DefaultNotification instance;

    public static DefaultNotification getInstance() {
        if (instance == null) {
            synchronized (DefaultNotification.class) {
                if (instance == null) {
                    instance = new DefaultNotification();
                }
            }
        }
        return instance;

    }

    private DefaultNotification() {
    }

    @Override public void display(Context context) {
        show(context);
    }

    @Override public Product2 createData(JSONObject gcmObject) {
        return buildData(gcmObject);
    }

    /**
     * The extras must hold a Product2 under "data". A null sku is sent as an empty string, and
     * nothing happens without a tracker.
     */
    public void handleDismiss(Bundle extras) {
        if (tracker != null) {
            data = extras.getParcelable("data");
            String sku = data.getSku() != null ? data.getSku() : "";
            tracker.trackOnce(createEvent("Push Notification", "Dismissed",
                sku, sku, true));
        }
    }

    public void handleOpen(Context context, Bundle extras) {
        if (tracker != null) {
            data = extras.getParcelable("data");
            // getInt returns 0 when the key is absent, which selects the first option. The
            // option's category then replaces the sku as the event label.
            int itemClicked = extras.getInt("ItemClicked");
            Option option = null;
            if (data.getOptions() != null) {
                option = (Option) data.getOptions().get(itemClicked);
            }
            String sku = data.getSku() != null ? data.getSku() : "";
            if (option != null) {
                sku = option.getCategory();
            }
            AnalyticsEvent event =
                createEvent("Push Notification", "Open", sku, sku
                    , false);
            // Cancelling happens inside the tracker check, so without a tracker the notification
            // stays.
            tracker.track(event);
            cancel(context);
        }
    }

    @Override public String getType() {
        return "DEFAULT";
    }
}
