/*
 * Holds the behaviour shared by push notification types. A subclass parses an incoming JSON
 * payload through createData into a Product2 kept in data. display then builds a
 * NotificationCompat builder with channel, texts, actions and sound, and may first load images
 * into bitmapCache. It posts through NotificationManager, using the category ordinal as
 * notification id. Taps, actions and dismissals broadcast to PushkarEventReceiver with the product
 * attached, and handleIntent later restores it from that bundle to record an open. Most methods
 * read data, so it must be set through parseData or setData before building.
 */
package com.valvavo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.valvavo.callback.ResultCallback2;
import com.valvavo.callback.Tracker2;
import com.valvavo.data.AnalyticsEvent;
import com.valvavo.data.Option;
import com.valvavo.data.Product2;
import com.valvavo.notification.PushNotificationManager;
import com.valvavo.receivers.PushkarEventReceiver;

import util.StringUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PushNotification {

    protected String tag =  this.getClass().getName();
    /**
     * Raw JSON text of the last parsed payload.
     */
    protected String payload;

    /**
     * The order matters: applyCategory stores the ordinal as page, and page is the notification
     * id, so reordering constants changes which notifications replace each other.
     */
    public enum Category {
        engagement,
        marketing,
        sales,
        remarketing,
        transactional,
        rich,
        gif
    }

    protected Product2 data;
    /**
     * Bitmaps by URL, filled by loadImages, with a failed URL mapped to null; entries stay across
     * calls on the same instance.
     */
    protected HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    protected Tracker2 tracker;

    {
        // The instance initializer runs before any subclass constructor, so every type already has
        // a tracker when built.
        tracker = PushNotificationManager.getInstance().getForwardingCallback();
    }

    abstract public Product2 createData(JSONObject jsonObject);

    public void setData(Product2 product) {
        this.data = product;
        // Recomputes page from the product's description, so the notification id follows its
        // category.
        applyCategory(product.getDescription());
    }

    protected  Product2 buildData(JSONObject jsonObject) {
        return parseData(jsonObject, new Product2());
    }

    public abstract void display(Context context);


    protected Product2 parseData(JSONObject jsonObject, Product2 product2) {
        payload = jsonObject.toString();


        // The given product becomes data right away, so later getters see the object being filled.
        data = product2;

        if (jsonObject != null ) {
            // Payload keys land in Product2 fields of other names: soundUri goes to title (read by
            // applySound), action to brand, notificationId to color and utm to thumbnail.
            data.setTitle(jsonObject.optString("soundUri"));
            data.setBrand(jsonObject.optString("action"));
            data.setColor(jsonObject.optString("notificationId"));
            data.setThumbnail(jsonObject.optString("utm"));
            JSONObject js = jsonObject.optJSONObject("notificationObj");

            if (js != null) {
                String barCode = js.optString("channelId");
                // A missing or empty channelId falls back to the default channel name.
                if(StringUtils2.isEmpty(barCode))
                    barCode  = "System Default";

                data.setBarcode(barCode);
                data.setQuantity(js.optInt("_p"));
                // Likewise message lands in size, title in price, query in sku, subText in image,
                // notificationClass (lowercased) in description, imageURL in currency and
                // iconImageURL in subtitle; the builders read these fields back.
                data.setSize(js.optString("message"));
                data.setPrice(js.optString("title"));
                data.setSku(js.optString("query"));
                data.setImage(js.optString("subText"));
                data.setDescription(js.optString("notificationClass").toLowerCase());
                data.setCurrency(js.optString("imageURL"));
                data.setSubtitle(js.optString("iconImageURL"));
                data.setAvailable(js.optBoolean("isSilent"));
                // url records the concrete type string, such as BIG_TEXT.
                data.setUrl(getType());
                JSONArray jo = js.optJSONArray("actions");

                if (jo != null) {
                    // Each object entry becomes one action button, with name as its text, resName
                    // as its drawable name and query as its category; non-object entries are
                    // skipped.
                    for (int i=0; i< jo.length(); i++) {
                        JSONObject json = jo.optJSONObject(i);
                        if (json != null) {
                            Option option = new Option();
                            option.setValue(json.optString("name"));
                            option.setLabel(json.optString("resName"));
                            option.setCategory(json.optString("query"));
                            data.addOption(option);
                        }
                    }
                }
                applyCategory(data.getDescription());
            }
        }
        return data;
    }


    protected void applyCategory(String desc) {
        try {
            // Example: description sales maps to ordinal 2; an unknown or null value throws and is
            // ignored, leaving page as it was.
            data.setPage(Category.valueOf(desc.toLowerCase()).ordinal());
        } catch (Exception e) {
        }
    }


    protected PendingIntent createClearIntent(Context context) {
        // Fires when the user dismisses the notification.
        return createPendingIntent("com.pushkar.android.CLEAR_NOTIFICATION", context, 1, data);
    }


    protected void setText(RemoteViews views, int id, String text) {
        // The text is rendered as HTML markup.
        views.setTextViewText(id, Html.fromHtml(text));
    }

    public abstract String getType();

    public void handleIntent(Context context, Bundle bundle) {
        String sku = "";
        try {
            // Restores the product sent with the tapped PendingIntent; if the bundle lacks it, sku
            // stays empty and the open is still tracked.
            data = bundle.getParcelable("data");
            sku = data.getSku();
        } catch (Exception e) {
        }
        trackOpen(context, sku);
    }

    protected void trackOpen(Context context, String sku) {
        try {
            AnalyticsEvent event = createEvent("Push Notification", "Open", sku, sku, false);
            // Both calls receive the same event; failures are logged only in debug mode.
            tracker.track(event);
            tracker.trackOnce(event);
        } catch (Exception e) {
            if (PushNotificationManager.getInstance().isDebugMode())
                Log.e(getClass().getName(), e.getMessage());
        }
    }


    protected NotificationCompat.Builder createBuilder(Context context) {
        // Must run before the builder reads the channel id, so on Android O and later a channel
        // that is not registered is replaced by the default.
        ensureChannel(context);

       NotificationCompat.Builder builder = new NotificationCompat.Builder(context, data.getBarcode())
                .setSmallIcon(PushNotificationManager.getInstance().getSmallIconId(context))
                .setLargeIcon(PushNotificationManager.getInstance().getAppIconBitmap(context))
                .setContentTitle(Html.fromHtml(data.getPrice()))
               .setContentText(Html.fromHtml(data.getSize()))
               .setAutoCancel(true)
                .setDeleteIntent(createClearIntent(context))
                .setSubText(Html.fromHtml(data.getImage()));

        addActions(context, builder);

        // Resets the stored channel after use, so a later build from this product goes to the
        // default channel.
        data.setBarcode("System Default");

        if (data.getQuantity() > 0) {
            // Only positive quantities set the badge number.
            builder.setNumber(data.getQuantity());
        }
        return builder;
    }

    protected void ensureChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(data.getBarcode()) == null) {
            data.setBarcode("System Default");
        }
    }

    protected void addActions(Context context, NotificationCompat.Builder builder) {
        for (int i=0; i< data.getOptions().size(); i++) {
            int id = 0;
            Option opt = data.getOptions().get(i);
            // getIdentifier returns 0 when no drawable of that name exists in the app package.
            id =  context.getResources().getIdentifier(opt.getLabel(), "drawable", context.getApplicationContext().getPackageName());
            // The option index is the request code, so each button gets its own PendingIntent.
            builder.addAction(new NotificationCompat.Action(id, opt.getValue(), createPendingIntent("com.pushkar.android.ACTION_CLICKED", context, i, data)));
        }
    }

    protected NotificationCompat.Builder buildNotification(Context context) {
        NotificationCompat.Builder builder = createBuilder(context);
        applySound(builder);
        return builder;
    }


    protected void applySound(NotificationCompat.Builder builder) {
        Uri path =null;
        if (!StringUtils2.isEmpty(data.getTitle()))
            path = Uri.parse("android.resource://" + builder.mContext.getPackageName() + data.getTitle());
        if (path == null) {
            // An empty title means the system default sound.
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            builder.setSound(path);
        }
    }

    protected void show(Context context) {
        // Plain notification without images, also used by subclasses when image loading fails.
        NotificationCompat.Builder builder = buildNotification(context);
        builder.setContentIntent(createPendingIntent("com.pushkar.android.NORMAL_NOTIFICATION_FIRED", builder.mContext, 1, data));
        postNotification(context, builder);
    }

    protected void postNotification(Context context, NotificationCompat.Builder builder) {
        Notification notification = builder.build();
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the category ordinal, so a new notification of the same category replaces
            // the shown one; errors from the manager are swallowed.
            manager.notify(data.getPage(), notification);
        } catch (Exception e ) {}
    }


    protected void cancel(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Closes the notification shade after removing the notification.
            manager.cancel(data.getPage());
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);
        } catch (Exception e) {}
    }


    protected void loadImages(ArrayList<String> imageUrls, final ResultCallback2 callback) {
        // Each URL is loaded through the manager's storage, and each callback counts its outcome.
        // The final callback fires once successes plus failures reach the URL count. Example: with
        // two URLs, one bitmap and one error give a total of 2 with failCount 1, so
        // callback.onError runs.
        final int count = imageUrls.size();

        if (count <= 0) {
            // An empty list reports success at once with the current cache.
            callback.onSuccess("", bitmapCache);
        }

        final ImageCounter counter = new ImageCounter();

        for (String url : imageUrls) {
            PushNotificationManager.getInstance().getStorage().load(url, new ResultCallback2() {
                @Override
                public void onSuccess(String url, Object values) {
                    // A result that is not a Bitmap counts as a failure and caches null for its
                    // URL.
                    if (values != null && values instanceof Bitmap) {
                        counter.successCount++;
                        bitmapCache.put(url, ((Bitmap) values));
                    }  else {
                        counter.failCount++;
                        bitmapCache.put(url, null);
                    }

                    if (counter.total() >= count) {
                        notifyLoaded(callback, bitmapCache, counter.failCount == 0);
                    }
                }

                @Override
                public void onError(String url, Object results, String reason) {
                    bitmapCache.put(url, null);
                    counter.failCount++;
                    if (counter.total() >= count) {
                        notifyLoaded(callback, bitmapCache, counter.failCount == 0);
                    }
                }
            });
        }
    }

    /**
     * Success only when every image loaded; the outcome is also tracked once as a non-interaction
     * event.
     */
    private void notifyLoaded(ResultCallback2 callback, Object data, boolean success) {
        if (callback != null) {
            if (success) {
                callback.onSuccess("", data);
                tracker.trackOnce(createEvent("Push Notification", "Media Load Success", this.data.getSku(), this.data.getSku(), true));
            } else {
                callback.onError("", data, "All Images Not Downloaded");
                tracker.trackOnce(createEvent("Push Notification", "Media Load Fail", this.data.getSku(), this.data.getSku(), true));
            }
        }
    }


    /**
     * Counts shared by all per-URL callbacks of one loadImages call.
     */
    private static class ImageCounter {
        private int successCount =0;
        private int failCount = 0;

        public int total() {
            return failCount + successCount;
        }
    }


    protected AnalyticsEvent createEvent(String category, String action, String label, String value, boolean nonInteraction) {
        // Attaches the current product to the event.
        return PushNotificationManager.getInstance().createEvent(category, action, label, this.data, value, nonInteraction);
    }

    protected PendingIntent createPendingIntent(String actionName, Context context, int reqCode, Product2 data) {
        Intent pushkarIntent = new Intent(context, PushkarEventReceiver.class);
        // A type set to the current time in milliseconds makes the intent differ under
        // Intent.filterEquals, so calls at different moments get separate PendingIntents instead
        // of FLAG_UPDATE_CURRENT overwriting one.
        pushkarIntent.setType(String.valueOf(Calendar.getInstance().getTimeInMillis()));
        pushkarIntent.setAction(actionName);
        Bundle extras = new Bundle();
        // The request code is also sent as ItemClicked, for example the action index from
        // addActions.
        extras.putInt("ItemClicked", reqCode);
        if (data != null) {
            extras.putParcelable("data", data);
        }
        pushkarIntent.putExtras(extras);

        return PendingIntent.getBroadcast(context, reqCode, pushkarIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Product2 getData() {
        return data;
    }
}
