/*
 * Builds and posts system notifications that open DeepLinkActivity when tapped, for plain,
 * big-text and big-picture messages. One shared instance holds the NotificationManager, the
 * default sound URI and the first Context it was given. Each show method prepares the tap intent
 * and a NotificationCompat.Builder synchronously, then queues image loads on the caller's main
 * Handler. The notification is posted only from an image-load callback, never directly; the
 * big-picture path chains two loads, small icon then big picture, before posting.
 */
package com.valvavo.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.DeepLinkActivity;

public class NotificationDispatcher {
    private final static Object lock = new Object();
    private static NotificationDispatcher instance;
    private NotificationManager notificationManager;
    private ImageLoadListener imageLoader;
    /**
     * Resolved once at construction and reused for every notification that asks for sound.
     */
    private final Uri defaultSound;
    private Context context;

    private NotificationDispatcher(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        imageLoader = new ImageLoadListener();
        defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static NotificationDispatcher getInstance(Context context) {
        // The lock makes creation happen once across threads. The context from the first call is
        // kept, and later context arguments are ignored.
        synchronized (lock) {
            if (instance == null) {
                instance = new NotificationDispatcher(context);
            }
            return instance;
        }
    }

    public void showNotification(int id, String title, String content, String bigContent, final String imageURL, String deepLinkUri, Handler mainHandler, String msgId, boolean showSound) {
        // Uses the app's notification drawable, no accent colour (-1) and cancel-on-tap. imageURL
        // becomes the large icon.
        showCustomNotification(id, title, content, R.drawable.j_notifications, -1, bigContent, imageURL, true, deepLinkUri, mainHandler, msgId, showSound);
    }

    public void showCustomNotification(final int id, String title, String content, int icon, int color, final String bigContent, final String imageURL, boolean cancelOnTap, String deepLinkUri, Handler mainHandler, String msgId, boolean showSound) {
        Intent linkIntent = new Intent(context, DeepLinkActivity.class);
        // The deep link passes through AppHelper.appendUtmSourceAndMedium before it becomes the
        // intent data. With a blank link, the activity opens with no data.
        if (!StringHelper.isBlank(deepLinkUri)) {
            linkIntent.setData(Uri.parse(AppHelper.appendUtmSourceAndMedium(deepLinkUri)));
        }
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // These extras let DeepLinkActivity tell that the launch came from a notification and
        // which message it was.
        linkIntent.putExtra("isFN", true);
        linkIntent.putExtra("msgId", msgId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adding the parent stack means Back from the opened screen returns through the activity's
        // declared parents.
        stackBuilder.addNextIntentWithParentStack(linkIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent has its
        // extras replaced by these.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setAutoCancel(cancelOnTap)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setChannelId("System Default");

        if (showSound) {
            builder.setSound(defaultSound);
        }
        // Style and colour are set before the load is queued, so the callback always builds with them.
        if (!StringHelper.isBlank(bigContent)) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(bigContent);
            builder.setStyle(bigStyle);
        }
        // -1 is the marker for no colour; any other int is applied as the accent colour.
        if (color != -1) {
            builder.setColor(color);
        }
        final ImageLoadListener loader = new ImageLoadListener();
        // Both callback variants post under the same id, so a later notification with that id
        // replaces this one. The bitmap variant also sets the image as the large icon, while the
        // other posts without one.
        loader.setCallback(new ImageLoadListener.Callback2() {
            @Override
            public void onLoaded(String targetUrl, Bitmap bitmap) {
                builder.setLargeIcon(bitmap);
                notificationManager.notify(id, builder.build());
            }

            @Override
            public void onLoaded(String targetUrl) {
                notificationManager.notify(id, builder.build());
            }
        });
        // The load runs when mainHandler processes this runnable, so the notification appears
        // after this method returns. If the loader never calls back, nothing is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.load(ImageLoader2.requestManager(context), loader, com.valvavo.android.util.AppHelper.buildImageUrl(context, imageURL, 0, 0));
            }
        });


    }

    public void showNotificationWithBigPicture(int id, String title, String content, String bigTitle, String bigContent, String bigImageURL, String smallImageURL, String deepLinkUri, Handler mainHandler, String msgId, boolean showSound) {
        showBigPictureNotification(id, title, content, R.drawable.j_notifications, -1, true, bigTitle, bigContent, bigImageURL, smallImageURL, deepLinkUri, mainHandler, msgId, showSound);
    }

    public void showBigPictureNotification(final int id, String title, String content, int icon, int color, boolean cancelOnTap, final String bigTitle, final String bigContent, final String bigImageURL, final String smallImageURL, String deepLinkUri, final Handler mainHandler, String msgId, boolean showSound) {
        Intent linkIntent = new Intent(context, DeepLinkActivity.class);
        if (!StringHelper.isBlank(deepLinkUri)) {
            linkIntent.setData(Uri.parse(AppHelper.appendUtmSourceAndMedium(deepLinkUri)));
        }
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        linkIntent.putExtra("isFN", true);
        linkIntent.putExtra("msgId", msgId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(linkIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setAutoCancel(cancelOnTap)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setChannelId("System Default");

        if (showSound) {
            builder.setSound(defaultSound);
        }
        if (color != -1) {
            builder.setColor(color);
        }

        // The style is attached only once the big picture has loaded. If that load ends without a
        // bitmap, the notification is posted with neither the picture nor bigTitle and bigContent.
        final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(bigTitle);
        style.setSummaryText(bigContent);


        final ImageLoadListener iconLoader = new ImageLoadListener();
        // The small-icon load always comes first. Whether or not it yields a bitmap, its callback
        // then queues the big-picture load, so the post happens only after both finish.
        iconLoader.setCallback(new ImageLoadListener.Callback2() {
            @Override
            public void onLoaded(String targetUrl, Bitmap bitmap) {
                // The icon bitmap goes into the expanded big-picture view only; this path never
                // calls setLargeIcon on the builder.
                style.bigLargeIcon(bitmap);
                final ImageLoadListener messageLoader = new ImageLoadListener();
                messageLoader.setCallback(new ImageLoadListener.Callback2() {
                    @Override
                    public void onLoaded(String targetUrl, Bitmap bitmap) {
                        style.bigPicture(bitmap);
                        builder.setStyle(style);
                        notificationManager.notify(id, builder.build());
                    }

                    @Override
                    public void onLoaded(String targetUrl) {
                        notificationManager.notify(id, builder.build());
                    }
                });
                // The second load is queued on mainHandler rather than started inside this
                // callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader2.load(ImageLoader2.requestManager(context), messageLoader, com.valvavo.android.util.AppHelper.buildImageUrl(context, bigImageURL, 0, 0));
                    }
                });
            }

            @Override
            public void onLoaded(String targetUrl) {

                // Same big-picture load as the branch above, only without an expanded-view icon.
                final ImageLoadListener messageLoader = new ImageLoadListener();
                messageLoader.setCallback(new ImageLoadListener.Callback2() {
                    @Override
                    public void onLoaded(String targetUrl, Bitmap bitmap) {
                        style.bigPicture(bitmap);
                        builder.setStyle(style);
                        notificationManager.notify(id, builder.build());
                    }

                    @Override
                    public void onLoaded(String targetUrl) {
                        notificationManager.notify(id, builder.build());
                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader2.load(ImageLoader2.requestManager(context), messageLoader, com.valvavo.android.util.AppHelper.buildImageUrl(context, bigImageURL, 0, 0));
                    }
                });
            }
        });

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.load(ImageLoader2.requestManager(context), iconLoader, com.valvavo.android.util.AppHelper.buildImageUrl(context, smallImageURL, 0, 0));
            }
        });
    }
}
