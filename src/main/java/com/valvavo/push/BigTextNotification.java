/*
 * Shows a push notification whose body expands into long text. display loads only the optional
 * icon URL, then builds the base notification, applies a BigTextStyle and large icon, and posts
 * it. If the icon fails to load, it posts the plain notification instead. Like the picture
 * variant, it is a singleton that swaps its captured product into data while building.
 */
package com.valvavo.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.valvavo.callback.ResultCallback2;
import com.valvavo.data.Product2;
import com.valvavo.notification.PushNotificationManager;

import util.StringUtils2;

import java.util.ArrayList;

import org.json.JSONObject;

public class BigTextNotification extends PushNotification {
    private static volatile BigTextNotification instance;

    public static BigTextNotification getInstance() {
        if (instance == null) {
            synchronized (BigTextNotification.class) {
                if (instance == null) {
                    instance = new BigTextNotification();
                }
            }
        }
        return instance;
    }


    private BigTextNotification() {
        // Takes the manager's forwarding callback as the event tracker.
        tracker  = PushNotificationManager.getInstance().getForwardingCallback();
    }

    @Override
    public void display(final Context context) {
        // Captured so the callbacks build for this product even if data has since been changed on
        // the shared instance.
        final Product2 payload = data;
        // With no icon URL the list is empty and loadImages reports success right away, so the
        // expanded text is still shown.
        loadImages(imageUrls(), new ResultCallback2() {
            @Override
            public void onSuccess(String tag, Object obj) {
                Product2 latest = data;
                data = payload;
                try {
                    NotificationCompat.Builder builder = buildNotification(context);
                    addBigText(builder);
                } finally {
                    data = latest;
                }
            }

            @Override
            public void onError(String tag, Object obj, String reason) {
                Product2 latest = data;
                data = payload;
                try {
                    show(context);
                } finally {
                    data = latest;
                }
            }
        });
    }

    @Override
    public Product2 createData(JSONObject o) {
        return buildData(o);
    }

    private ArrayList<String> imageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        if (!StringUtils2.isEmpty(data.getSubtitle())) {
            urls.add(data.getSubtitle());
        }
        return urls;
    }

    private void addBigText(NotificationCompat.Builder builder) {
        NotificationCompat.BigTextStyle st = new NotificationCompat.BigTextStyle();
        // The summary shows subText (stored as image) and the expanded body shows the message
        // (stored as size), per parseData's mapping.
        st.setSummaryText(data.getImage());
        st.bigText(data.getSize());
        builder.setStyle(st);

        Bitmap appIcon;

        // Same icon choice as the picture variant: the loaded icon URL bitmap, or else the app
        // icon.
        if (bitmapCache != null && bitmapCache.get(data.getSubtitle()) != null) {
            appIcon = bitmapCache.get(data.getSubtitle());
        } else {
            appIcon = PushNotificationManager.getInstance().getAppIconBitmap(builder.mContext);
        }

        builder.setLargeIcon(appIcon);

        // Request code 1 plus the time-based type set in createPendingIntent keeps each tap intent
        // distinct.
        builder.setContentIntent(createPendingIntent("com.pushkar.android.BIG_TEXT_NOTIFICATION_FIRED", builder.mContext, 1, data));
        postNotification(builder.mContext, builder);
    }


    @Override
    public String getType() {
        return "BIG_TEXT";
    }
}
