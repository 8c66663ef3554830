/*
 * Animates a push notification by cycling through image frames. createData fills gifData with
 * image URLs from "gifItems" and an optional frame delay. display loads every image, then showGif
 * posts the first frame with sound, and after a further 3 × delay showFrame starts a loop on the
 * main-thread handler that reposts the notification with the next cached bitmap each delay. The
 * animating flag guards every step. Opening, dismissing or a new payload clears it, so the loop
 * stops at its next tick. remoteViews is shared between frames, and the static delay carries over
 * between notifications.
 */
package com.valvavo.push;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valvavo.callback.ResultCallback2;
import com.valvavo.data.Product2;
import com.valvavo.data.TaggedProduct;
import com.valvavo.resources.Resources2;
import com.valvavo.notification.PushNotificationManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifNotification extends PushNotification {

    private static volatile GifNotification instance;

    private RemoteViews remoteViews;
    /**
     * The loop guard. showGif sets it, while trackOpen, handleDismiss and a new payload clear it,
     * and each scheduled callback checks it before acting.
     */
    private boolean animating = false;
    private boolean clickable = true;
    private TaggedProduct gifData;
    /**
     * Tied to the main looper, so every frame callback runs on the main thread.
     */
    private Handler handler;
    /**
     * The frame interval in milliseconds as postDelayed uses it, 500 by default. Because it is
     * static, a positive payload delay stays for later notifications too. With "delay": 200 the
     * first frame appears 200 ms after loading and the loop starts 600 ms after that.
     */
    private static long delay = 500;

    public static GifNotification getInstance() {
        if (instance == null) {
            synchronized (GifNotification.class) {
                if (instance == null) {
                    instance = new GifNotification();
                }
            }
        }
        return instance;
    }

    private GifNotification() {
        // gifData starts empty so that getImageUrls and getCurrentFrame work before any payload is
        // parsed.
        gifData = new TaggedProduct();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setData(Product2 notificationData) {
        super.setData(notificationData);
        this.gifData = (TaggedProduct) notificationData;
    }

    @Override public Product2 createData(JSONObject gcmObject) {
        // Clearing animating ends any earlier animation, since its pending callbacks see false and
        // do not repost.
        if (data != null) {
            animating = false;
        }
        parseData(gcmObject, gifData);
        data.setPage(Category.gif.ordinal());
        try {
            JSONObject notificationObj = gcmObject.getJSONObject("notificationObj");
            // optLong returns 0 when "delay" is missing, and parseGifItems then keeps the current
            // static delay.
            parseGifItems(notificationObj.getJSONArray("gifItems"), notificationObj.optLong("delay"));
        } catch (JSONException e) {
            // if Data not present, then just return
        }
        return gifData;
    }

    @Override protected void trackOpen(Context context, String sku) {
        animating = false;
        super.trackOpen(context, sku);
    }

    /**
     * This locks on the same monitor that showFrame holds while posting, so a dismiss cannot land
     * between its animating check and the repost.
     */
    public void handleDismiss(Bundle extras) {
        synchronized (this) {
            animating = false;
            if (tracker != null) {
                data = extras.getParcelable("data");
                tracker.trackOnce(createEvent("Push Notification", "Dismissed",
                    data.getSku(), data.getSku(), true));
            }

        }
    }

    @Override protected PendingIntent createClearIntent(Context context) {
        return createPendingIntent("com.pushkar.android.GIF_CLEAR_NOTIFICATION", context, 1, gifData);
    }

    private void parseGifItems(JSONArray jsonArray, long frameDelay) throws JSONException {
        // The reused gifData is cleared first so that frames from an earlier payload do not pile
        // up.
        gifData.clearTags();
        gifData.setDuration(frameDelay);
        if (frameDelay > 0) {
            delay = frameDelay;
        }
        JSONObject jsonObj;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObj = jsonArray.getJSONObject(i);
            if (jsonObj != null) {
                gifData.addTag(jsonObj.optString("image"));
            }
        }
    }

    /**
     * After a successful load the first frame is scheduled. If loading fails, the base show path
     * is used with no animation.
     */
    @Override public void display(final Context context) {
        loadImages(getImageUrls(), new ResultCallback2() {
            @Override public void onSuccess(String id, Object object) {
                scheduleFrame(context);
            }

            @Override public void onError(String id, Object object, String errorMessage) {
                show(context);
            }
        });
    }

    private ArrayList<String> getImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (String url : gifData.getTags()) {
            imageUrls.add(url);
        }
        return imageUrls;
    }

    /**
     * Posts the first frame with sound through a builder created with shouldSendOnExpand true. The
     * repeating loop then starts at frame 0 after 3 × delay, using the "System Default" channel.
     */
    private void showGif(final Context context, Bitmap img) {
        remoteViews = new RemoteViews(context.getPackageName(), Resources2.Layout2.gif_notification_layout);
        setImages(context, remoteViews);
        setVisibilities(remoteViews);
        setFrame(img);
        setClickIntent(context, remoteViews);
        NotificationCompat.Builder builder = buildNotification(context, remoteViews, true);
        applySound(builder);
        animating = true;
        postNotification(context, builder);
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (animating) {
                    showFrame(buildNotification(context, remoteViews, false), 0);
                }
            }
        }, delay * 3L);
    }

    /**
     * When shouldSendOnExpand is false the builder is moved to the "System Default" channel, which
     * the repeated frame posts use.
     */
    private NotificationCompat.Builder buildNotification(Context context, RemoteViews remoteViews, boolean shouldSendOnExpand) {
        NotificationCompat.Builder builder = createBuilder(context);
        if (!shouldSendOnExpand)
            builder.setChannelId("System Default");
        builder.setContent(remoteViews);
        builder.setLargeIcon(PushNotificationManager.getInstance().getAppIconBitmap(builder.mContext));
        if (clickable) {
            builder.setContentIntent(createPendingIntent("com.pushkar.android.GIF_NOTIFICATION_FIRED", context, 1, gifData));
        }
        return builder;
    }

    private void scheduleFrame(final Context context) {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                showGif(context, getCurrentFrame());
            }
        }, delay);
    }

    /**
     * Returns only the first frame. It is null when there are no tags or that bitmap is not
     * cached, and setFrame then keeps the loader image.
     */
    private Bitmap getCurrentFrame() {
        Bitmap img = null;
        if (gifData.getTags().size() > 0) {
            String url = gifData.getTags().get(0);
            img = bitmapCache.get(url);
        }
        return img;
    }

    private void setImages(Context context, RemoteViews remoteViews) {
        remoteViews.setImageViewBitmap(Resources2.Id.ivAppIcon,
            PushNotificationManager.getInstance().getAppIconBitmap(context));
        remoteViews.setImageViewBitmap(Resources2.Id.ivImage, PushNotificationManager.getInstance().getLoaderImage(context));
    }

    private void setFrame(Bitmap img) {
        if (img != null) {
            remoteViews.setImageViewBitmap(Resources2.Id.ivImage, img);
        }
        setText(remoteViews, Resources2.Id.tvContent, data.getSize());
    }

    private void setVisibilities(RemoteViews remoteViews) {
        if (TextUtils.isEmpty(data.getSize())) {
            remoteViews.setViewVisibility(Resources2.Id.tvContent, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvContent, View.VISIBLE);
        }
    }

    /**
     * A tap on the image sends code 2, which handleIntent turns into a cancel as well as a tracked
     * open.
     */
    private void setClickIntent(Context context, RemoteViews remoteViews) {
        PendingIntent activityPendingIntent =
            createPendingIntent("com.pushkar.android.GIF_NOTIFICATION_FIRED", context, 2, gifData);
        remoteViews.setOnClickPendingIntent(Resources2.Id.ivImage, activityPendingIntent);
    }

    /**
     * Any exception, such as null extras or a missing product, is swallowed. trackOpen still runs
     * with whatever sku was read, which also stops the animation.
     */
    @Override public void handleIntent(Context context, Bundle extras) {
        String sku = "";
        try {
            data = extras.getParcelable("data");
            if (data instanceof TaggedProduct) {
                gifData = (TaggedProduct) data;
            }
            int itemClicked = extras.getInt("ItemClicked");
            sku = data.getSku();
            if (itemClicked == 2) {
                cancel(context);
            }
        } catch (Exception e) {
        }
        trackOpen(context, sku);

    }

    /**
     * animating is checked again when the callback fires, so a dismiss during the wait ends the
     * loop.
     */
    private void applyScheduledFrame(final NotificationCompat.Builder builder, final int index) {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (animating) {
                    builder.setChannelId("System Default");
                    showFrame(builder, index);
                }
            }

        }, delay);
    }

    /**
     * Each step shows the bitmap for the index, refreshes the click intent, posts under the lock
     * while animating, and advances to the next index with wrap-around before scheduling again.
     * With three tags the order is 0, 1, 2, 0 and so on. An exception skips the rescheduling, so
     * the loop ends silently.
     */
    private void showFrame(final NotificationCompat.Builder builder, final int currentIndex) {
        int index = currentIndex;
        if (gifData.getTags().size() > 0) {
            try {
                String url = gifData.getTags().get(index);
                Bitmap img = bitmapCache.get(url);
                if (img != null) {
                    remoteViews.setImageViewBitmap(Resources2.Id.ivImage, img);
                }
                setClickIntent(builder.mContext, remoteViews);
                synchronized (this) {
                    if (animating) {
                        postNotification(builder.mContext, builder);
                    }
                    // Loop back to the first frame after the last one.
                    if (++index == gifData.getTags().size()) {
                        index = 0;
                    }
                    if (animating) {
                        applyScheduledFrame(builder, index);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override public String getType() {
        return "GIF";
    }
}
