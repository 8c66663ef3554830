/*
 * Shows a push notification with a large image. display loads the main image URL and, when
 * present, an icon URL through the inherited loadImages. When all images load, it builds the base
 * notification, adds a BigPictureStyle and large icon, and posts it. When any image fails, it
 * falls back to the plain show path. The class is a lazily created singleton, so data and
 * bitmapCache are shared across notifications.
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

public class BigPictureNotification extends PushNotification {
    private static volatile BigPictureNotification instance;

    /**
     * Double-checked locking on the volatile field yields one instance per process.
     */
    public static BigPictureNotification getInstance() {
        if (instance == null) {
            synchronized (BigPictureNotification.class) {
                if (instance == null) {
                    instance = new BigPictureNotification();
                }
            }
        }
        return instance;
    }


    private BigPictureNotification() {

    }

    @Override
    public void display(final Context context) {
        final ArrayList<String> urls = imageUrls();
        // Keeps the product this call was made for, because data on the singleton may be replaced
        // by a later notification before the images finish loading.
        final Product2 payload = data;

        loadImages(urls, new ResultCallback2() {
            @Override
            public void onSuccess(String tag, Object obj) {
                Product2 latest = data;
                // Swaps the captured product in for building and restores whatever was current
                // afterwards, so a newer notification's data is not overwritten.
                data = payload;
                try {
                    NotificationCompat.Builder builder = buildNotification(context);
                    addBigPicture(builder);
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
    public Product2 createData(JSONObject jsonObject) {
        return buildData(jsonObject);
    }

    private void addBigPicture(NotificationCompat.Builder builder) {
        // The picture is looked up by the product's currency field, which parseData fills from
        // imageURL; with no cached bitmap the notification keeps its default style.
        if (bitmapCache != null && bitmapCache.get(data.getCurrency()) != null ) {
            NotificationCompat.BigPictureStyle st = new NotificationCompat.BigPictureStyle();
            st.bigPicture(bitmapCache.get(data.getCurrency()));
            builder.setStyle(st);
        }

        Bitmap appIcon;

        // subtitle holds the icon URL; without a loaded icon the app icon is used.
        if (bitmapCache != null && bitmapCache.get(data.getSubtitle()) != null) {
            appIcon = bitmapCache.get(data.getSubtitle());
        } else {
            appIcon = PushNotificationManager.getInstance().getAppIconBitmap(builder.mContext);
        }

        builder.setLargeIcon(appIcon);

        // Request code 1 with the product attached; tapping broadcasts the big-picture fired
        // action.
        builder.setContentIntent(createPendingIntent("com.pushkar.android.BIG_PICTURE_NOTIFICATION_FIRED", builder.mContext, 1, data));
        postNotification(builder.mContext, builder);
    }


    private ArrayList<String> imageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        // The main image URL is always requested, even when empty; the icon URL is requested only
        // when non-empty.
        urls.add(data.getCurrency());
        if (!StringUtils2.isEmpty(data.getSubtitle())) {
            urls.add(data.getSubtitle());
        }
        return urls;
    }


    @Override
    public String getType() {
        return "BIG_PICTURE";
    }
}
