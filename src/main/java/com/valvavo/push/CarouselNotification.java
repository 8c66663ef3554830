/*
 * Builds and drives a carousel push notification that shows three items at a time. createData
 * parses the payload into a ReviewedProduct whose reviews are CarouselItem entries. display loads
 * their images and then renders a custom RemoteViews layout for the items at leftIndex,
 * centerIndex and rightIndex. Each arrow or item tap becomes a broadcast to PushkarEventReceiver
 * that carries a click code, the product and the three indices. handleIntent reads that state back
 * from the extras, then pages, opens an item or tracks an open. The singleton holds the current
 * carousel and indices in fields, so createData or handleIntent must set them before
 * buildNotification runs.
 */
package com.valvavo.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valvavo.callback.ResultCallback2;
import com.valvavo.data.AnalyticsEvent;
import com.valvavo.data.CarouselItem;
import com.valvavo.data.Product2;
import com.valvavo.data.ReviewedProduct;
import com.valvavo.resources.Resources2;
import com.valvavo.notification.PushNotificationManager;
import com.valvavo.receivers.PushkarEventReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils2;

public class CarouselNotification extends PushNotification {

    /**
     * The one shared instance. It is volatile so the double-checked locking in getInstance
     * publishes a fully built object.
     */
    private static volatile CarouselNotification instance;
    private ReviewedProduct carousel;
    /**
     * Positions in carousel.getReviews() of the items shown in the three slots. createData resets
     * them to 0, 1 and 2, and paging moves each one by 3. createPendingIntent writes them into
     * every intent so a later tap can restore the page it was made for.
     */
    int leftIndex;
    int centerIndex;
    int rightIndex;
    private RemoteViews remoteViews;
    private boolean clickable = true;
    /**
     * Set by the display callbacks. setVisibilities hides all three image views while it is false,
     * including when a page turn rebuilds the view after a failed load.
     */
    private boolean imagesLoaded = false;

    public static CarouselNotification getInstance() {
        if (instance == null) {
            synchronized (CarouselNotification.class) {
                if (instance == null) {
                    instance = new CarouselNotification();
                }
            }
        }
        return instance;
    }

    private CarouselNotification() {
    }

    /**
     * The cast requires a ReviewedProduct; any other Product2 throws ClassCastException after the
     * base data has already been set.
     */
    @Override public void setData(Product2 notificationData) {
        super.setData(notificationData);
        this.carousel = (ReviewedProduct) notificationData;
    }

    /**
     * Starts from a fresh carousel with the first page selected, fills the shared fields through
     * parseData, and then adds the items.
     */
    @Override public Product2 createData(JSONObject gcmObject) {
        carousel = new ReviewedProduct();
        leftIndex = 0;
        centerIndex = 1;
        rightIndex = 2;
        parseData(gcmObject, carousel);
        // A missing notificationObj or carouselItems key throws here and leaves the carousel with
        // no items. A bad entry partway through leaves the items parsed before it.
        try {
            JSONObject notificationObj = gcmObject.getJSONObject("notificationObj");
            parseCarouselItems(notificationObj.getJSONArray("carouselItems"));
        } catch (JSONException e) {
            // if Data not present, then just return
        }
        return carousel;
    }

    private void parseCarouselItems(JSONArray jsonArray) throws JSONException {
        // Clearing first means parsing again replaces the item list instead of appending
        // duplicates to it.
        carousel.clearReviews();
        for (int i = 0; i < jsonArray.length(); i++) {
            CarouselItem item = new CarouselItem();
            // getJSONObject throws on an entry that is not an object, which stops the loop and is
            // caught in createData.
            JSONObject jrsonObj = jsonArray.getJSONObject(i);
            if (jrsonObj != null) {
                // optString returns an empty string for a missing key, so none of these item
                // fields is left null by the parse.
                item.setUrl(jrsonObj.optString("url"));
                item.setTitle(jrsonObj.optString("title"));
                item.setDescription(jrsonObj.optString("description"));
                item.setButtonText(jrsonObj.optString("buttonText"));
                item.setMessage(jrsonObj.optString("message"));
                item.setImage(jrsonObj.optString("image"));
                item.setPrice(jrsonObj.optString("price"));
                item.setDiscount(jrsonObj.optString("discount"));
                item.setLabel(jrsonObj.optString("label"));
                carousel.addReview(item);
            }
        }
    }

    /**
     * Loads the images asynchronously. On success it renders the custom carousel; on failure it
     * falls back to the base show path with imagesLoaded cleared.
     */
    @Override public void display(final Context context) {
        loadImages(getImageUrls(), new ResultCallback2() {
            @Override public void onSuccess(String id, Object object) {
                imagesLoaded = true;
                // The base buildNotification(Context) supplies a configured builder, and the
                // private overload then adds the carousel view to it and posts it.
                NotificationCompat.Builder builder = buildNotification(context);
                buildNotification(builder);
            }

            @Override public void onError(String id, Object object, String errorMessage) {
                imagesLoaded = false;
                show(context);
            }
        });
    }

    /**
     * Keeps the item order and skips items with an empty image URL, so loadImages receives only
     * real URLs.
     */
    private ArrayList<String> getImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (int i = 0; i < carousel.getReviews().size(); i++) {
            CarouselItem item = (CarouselItem) carousel.getReviews().get(i);
            if (!StringUtils2.isEmpty(item.getImageUrl())) {
                imageUrls.add(item.getImageUrl());
            }
        }
        return imageUrls;
    }

    /**
     * Order matters here. setImages puts loader images in every slot, setVisibilities hides what
     * is missing, and bindItems then replaces the loader images with any cached bitmaps, so a slot
     * with no cached bitmap keeps the loader image. Click intents are attached last, and then the
     * notification is posted.
     */
    private void buildNotification(NotificationCompat.Builder builder) {
        builder.setLargeIcon(PushNotificationManager.getInstance().getAppIconBitmap(builder.mContext));

        Context context = builder.mContext.getApplicationContext();
        if (clickable) {
            // Code 6 makes handleIntent track an open of the whole notification.
            builder.setContentIntent(createPendingIntent("com.pushkar.android.CAROUSEL_NOTIFICATION_FIRED", context, 6, carousel));
        }
        // A new RemoteViews is built on every render, so nothing set for an earlier page carries
        // over.
        remoteViews = new RemoteViews(context.getPackageName(), Resources2.Layout2.carousel_notification_layout);
        remoteViews.setTextViewText(Resources2.Id.tvContent, data.getSize());

        setImages(context, remoteViews);
        setVisibilities(remoteViews);
        bindItems(remoteViews);
        setClickIntents(builder.mContext, remoteViews);
        builder.setContent(remoteViews);

        postNotification(builder.mContext, builder);
    }

    private void setImages(Context context, RemoteViews remoteViews) {
        remoteViews.setImageViewBitmap(Resources2.Id.ivAppIcon,
            PushNotificationManager.getInstance().getAppIconBitmap(context));
        remoteViews.setImageViewBitmap(Resources2.Id.ivImageLeft,
            PushNotificationManager.getInstance().getLoaderImage(context));
        remoteViews.setImageViewBitmap(Resources2.Id.ivImageCenter,
            PushNotificationManager.getInstance().getLoaderImage(context));
        remoteViews.setImageViewBitmap(Resources2.Id.ivImageRight,
            PushNotificationManager.getInstance().getLoaderImage(context));
    }

    private void setClickIntents(Context context, RemoteViews remoteViews) {
        // The click codes are 2 for next, 1 for previous, 4 for the right item, 3 for the left
        // item and 5 for the center item, matching the switch in handleIntent. Each code is also
        // the PendingIntent request code, so every control gets its own PendingIntent.
        PendingIntent nextPendingIndex = createPendingIntent("com.pushkar.android.CAROUSEL_NOTIFICATION_FIRED", context, 2, carousel);
        remoteViews.setOnClickPendingIntent(Resources2.Id.ivArrowRight, nextPendingIndex);
        PendingIntent previousPendingIndex = createPendingIntent("com.pushkar.android.CAROUSEL_NOTIFICATION_FIRED", context, 1, carousel);
        remoteViews.setOnClickPendingIntent(Resources2.Id.ivArrowLeft, previousPendingIndex);

        PendingIntent dialerPendingIntent3 = createPendingIntent("com.pushkar.android.CAROUSEL_NOTIFICATION_FIRED", context, 4, carousel);
        remoteViews.setOnClickPendingIntent(Resources2.Id.llRightItemLayout, dialerPendingIntent3);
        PendingIntent dialerPendingIntent2 = createPendingIntent("com.pushkar.android.CAROUSEL_NOTIFICATION_FIRED", context, 3, carousel);
        remoteViews.setOnClickPendingIntent(Resources2.Id.llLeftItemLayout, dialerPendingIntent2);
        PendingIntent dialerPendingIntent1 = createPendingIntent("com.pushkar.android.CAROUSEL_NOTIFICATION_FIRED", context, 5, carousel);
        remoteViews.setOnClickPendingIntent(Resources2.Id.llCenterItemLayout, dialerPendingIntent1);
    }

    /**
     * Builds the broadcast that the receiver hands back to handleIntent. The extras snapshot the
     * click code, the product and the current indices.
     */
    @Override protected PendingIntent createPendingIntent(String intentType, Context context, int itemClicked, Product2 data) {
        Intent intent = new Intent(context, PushkarEventReceiver.class);
        // Using the current time in milliseconds as the MIME type makes intents built at different
        // moments unequal under Intent.filterEquals, so they are not matched to an older
        // PendingIntent.
        intent.setType(String.valueOf(Calendar.getInstance().getTimeInMillis()));
        intent.setAction(intentType);

        Bundle extras = new Bundle();
        extras.putInt("ItemClicked", itemClicked);
        if (data != null) {
            extras.putParcelable("data", data);
        }
        extras.putInt("leftIndex", leftIndex);
        extras.putInt("centerIndex", centerIndex);
        extras.putInt("rightIndex", rightIndex);

        intent.putExtras(extras);

        // FLAG_UPDATE_CURRENT makes any matching PendingIntent take these new extras.
        return PendingIntent.getBroadcast(context, itemClicked, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when the index is past the end. Only the upper bound is checked, so callers
     * must pass a non-negative index.
     */
    private CarouselItem getItem(int index) {
        if (carousel.getReviews().size() > index) {
            return (CarouselItem) carousel.getReviews().get(index);
        }
        return null;
    }

    private void setVisibilities(RemoteViews remoteViews) {
        // The arrows appear only with more than three items, which matches the size check in
        // showPrevious.
        if (carousel.getReviews().size() < 4) {
            remoteViews.setViewVisibility(Resources2.Id.ivArrowLeft, View.GONE);
            remoteViews.setViewVisibility(Resources2.Id.ivArrowRight, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.ivArrowLeft, View.VISIBLE);
            remoteViews.setViewVisibility(Resources2.Id.ivArrowRight, View.VISIBLE);
        }

        // INVISIBLE keeps the slot's space in the layout. With two items the right slot is hidden
        // but the left and center slots stay where they are.
        if (carousel.getReviews().size() < 3) {
            remoteViews.setViewVisibility(Resources2.Id.llRightItemLayout, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.llRightItemLayout, View.VISIBLE);
        }

        if (carousel.getReviews().size() < 2) {
            remoteViews.setViewVisibility(Resources2.Id.llCenterItemLayout, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.llCenterItemLayout, View.VISIBLE);
        }

        // A text view is hidden only when the item exists and that field is empty. A missing item
        // leaves its text visible, and in that case the slot layout itself is hidden elsewhere.
        CarouselItem leftItem = getItem(leftIndex);

        if (leftItem != null && TextUtils.isEmpty(leftItem.getTitle())) {
            remoteViews.setViewVisibility(Resources2.Id.tvLeftTitleText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvLeftTitleText, View.VISIBLE);
        }

        if (leftItem != null && TextUtils.isEmpty(leftItem.getDescription())) {
            remoteViews.setViewVisibility(Resources2.Id.tvLeftDescriptionText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvLeftDescriptionText, View.VISIBLE);
        }

        if (leftItem != null && TextUtils.isEmpty(leftItem.getOfferText())) {
            remoteViews.setViewVisibility(Resources2.Id.tvLeftOfferText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvLeftOfferText, View.VISIBLE);
        }

        CarouselItem rightItem = getItem(rightIndex);
        if (rightItem != null && TextUtils.isEmpty(rightItem.getTitle())) {
            remoteViews.setViewVisibility(Resources2.Id.tvRightTitleText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvRightTitleText, View.VISIBLE);
        }

        if (rightItem != null && TextUtils.isEmpty(rightItem.getDescription())) {
            remoteViews.setViewVisibility(Resources2.Id.tvRightDescriptionText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvRightDescriptionText, View.VISIBLE);
        }
        if (rightItem != null && TextUtils.isEmpty(rightItem.getOfferText())) {
            remoteViews.setViewVisibility(Resources2.Id.tvRightOfferText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvRightOfferText, View.VISIBLE);
        }

        CarouselItem centerItem = getItem(centerIndex);
        if (centerItem != null && TextUtils.isEmpty(centerItem.getTitle())) {
            remoteViews.setViewVisibility(Resources2.Id.tvCenterTitleText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvCenterTitleText, View.VISIBLE);
        }

        if (centerItem != null && TextUtils.isEmpty(centerItem.getDescription())) {
            remoteViews.setViewVisibility(Resources2.Id.tvCenterDescriptionText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvCenterDescriptionText, View.VISIBLE);
        }

        if (centerItem != null && TextUtils.isEmpty(centerItem.getOfferText())) {
            remoteViews.setViewVisibility(Resources2.Id.tvCenterOfferText, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.tvCenterOfferText, View.VISIBLE);
        }
        if (!imagesLoaded) {
            remoteViews.setViewVisibility(Resources2.Id.ivImageLeft, View.GONE);
            remoteViews.setViewVisibility(Resources2.Id.ivImageRight, View.GONE);
            remoteViews.setViewVisibility(Resources2.Id.ivImageCenter, View.GONE);
        } else {
            remoteViews.setViewVisibility(Resources2.Id.ivImageLeft, View.VISIBLE);
            remoteViews.setViewVisibility(Resources2.Id.ivImageRight, View.VISIBLE);
            remoteViews.setViewVisibility(Resources2.Id.ivImageCenter, View.VISIBLE);
        }
    }

    /**
     * Gets each slot's bitmap from bitmapCache by its image URL. A bitmap that is not cached
     * leaves the loader image that setImages placed.
     */
    private void bindItems(RemoteViews remoteViews) {
        CarouselItem leftItem = getItem(leftIndex);
        CarouselItem centerItem = getItem(centerIndex);
        CarouselItem rightItem = getItem(rightIndex);

        Bitmap leftBitmap = null;
        if (leftItem != null) {
            leftBitmap = bitmapCache.get(leftItem.getImageUrl());
        }
        Bitmap rightBitmap = null;
        if (rightItem != null) {
            rightBitmap = bitmapCache.get(rightItem.getImageUrl());
        }
        Bitmap centerBitmap = null;
        if (centerItem != null) {
            centerBitmap = bitmapCache.get(centerItem.getImageUrl());
        }

        setText(remoteViews, Resources2.Id.tvContent, data.getSize());

        if (rightItem != null) {
            if (rightBitmap != null) {
                remoteViews.setImageViewBitmap(Resources2.Id.ivImageRight, rightBitmap);
            }
            setText(remoteViews, Resources2.Id.tvRightTitleText, rightItem.getTitle());
            setText(remoteViews, Resources2.Id.tvRightDescriptionText, rightItem.getDescription());
            setText(remoteViews, Resources2.Id.tvRightOfferText, rightItem.getOfferText());
        } else {
            // This hides the right slot whenever its index has no item. For example, with two
            // items rightIndex 2 returns null.
            remoteViews.setViewVisibility(Resources2.Id.llRightItemLayout, View.INVISIBLE);
        }

        if (centerItem != null) {
            if (centerBitmap != null) {
                remoteViews.setImageViewBitmap(Resources2.Id.ivImageCenter, centerBitmap);
            }
            setText(remoteViews, Resources2.Id.tvCenterTitleText, centerItem.getTitle());
            setText(remoteViews, Resources2.Id.tvCenterDescriptionText, centerItem.getDescription());
            setText(remoteViews, Resources2.Id.tvCenterOfferText, centerItem.getOfferText());
        }

        if (leftItem != null) {
            if (leftBitmap != null) {
                remoteViews.setImageViewBitmap(Resources2.Id.ivImageLeft, leftBitmap);
            }
            setText(remoteViews, Resources2.Id.tvLeftTitleText, leftItem.getTitle());
            setText(remoteViews, Resources2.Id.tvLeftDescriptionText, leftItem.getDescription());
            setText(remoteViews, Resources2.Id.tvLeftOfferText, leftItem.getOfferText());
        }
    }

    /**
     * Restores the product and indices from the extras before acting, so the action applies to the
     * page that the tapped notification showed.
     */
    @Override public void handleIntent(Context context, Bundle extras) {
        if (extras != null) {
            int itemClicked = extras.getInt("ItemClicked");
            // The base data field takes whatever was stored. carousel is replaced only when that
            // object is a ReviewedProduct.
            data = extras.getParcelable("data");
            if (data instanceof ReviewedProduct) {
                carousel = extras.getParcelable("data");
            }
            leftIndex = extras.getInt("leftIndex");
            centerIndex = extras.getInt("centerIndex");
            rightIndex = extras.getInt("rightIndex");
            switch (itemClicked) {
            case 1:
                showPrevious(context);
                break;
            case 2:
                showNext(context);
                break;
            case 3:
                openItem(context, leftIndex);
                break;
            case 4:
                openItem(context, rightIndex);
                break;
            case 5:
                openItem(context, centerIndex);
                break;
            case 6:
                trackOpen(context, carousel.getSku());
                break;
            // Unknown click codes, including the 0 that getInt returns when the code is missing,
            // are tracked as an open just like code 6.
            default:
                trackOpen(context, carousel.getSku());
            }
        } else {
            // A tap with no extras only removes the notification.
            cancel(context);
        }
    }

    /**
     * Pages back only when there are more than three items. It rebuilds the view at once and
     * tracks the item that is now in the left slot.
     */
    private void showPrevious(Context context) {
        if (carousel.getReviews() != null && carousel.getReviews().size() > 3) {
            ensureImagesLoaded(context);
            leftIndex = getPreviousIndex(leftIndex);
            centerIndex = getPreviousIndex(centerIndex);
            rightIndex = getPreviousIndex(rightIndex);
            buildNotification(createBuilder(context));
            CarouselItem item = getItem(leftIndex);
            if (item != null) {
                tracker.trackOnce(
                    createEvent("Push Notification", "Carousel Action: Prev",
                        item.getEventLabel(), data.getSku(), true));
            }
        }

    }

    // Steps back by one page of three items, wrapping to the end of the list.
    private int getPreviousIndex(int index) {
        // With 7 items, index 1 gives -2 + 7 = 5, so the slots 0, 1, 2 become 4, 5, 6.
        int result = index - 3;
        if (result < 0) {
            result += carousel.getReviews().size();
        }
        return result;
    }

    /**
     * ensureImagesLoaded runs before the size check here, so a tap can start an image reload even
     * when no paging follows.
     */
    private void showNext(Context context) {
        ensureImagesLoaded(context);
        if (carousel.getReviews() != null && carousel.getReviews().size() > 3) {
            leftIndex = getNextIndex(leftIndex);
            centerIndex = getNextIndex(centerIndex);
            rightIndex = getNextIndex(rightIndex);
            buildNotification(createBuilder(context));
            // The event labels the item that is now in the right slot.
            CarouselItem item = getItem(rightIndex);
            if (item != null) {
                tracker.trackOnce(createEvent("Push Notification",
                    "Carousel Action: Next", item.getEventLabel(), data.getSku(), true));
            }
        }
    }

    /**
     * With an empty cache this restarts the whole asynchronous load and render through display.
     * The caller still rebuilds right away with whatever is cached.
     */
    private void ensureImagesLoaded(Context context) {
        if (bitmapCache == null || bitmapCache.size() == 0) {
            display(context);
        }
    }

    // Steps forward by one page of three items, wrapping to the start of the list.
    private int getNextIndex(int index) {
        // With 7 items, index 6 gives 9 - 7 = 2, so the slots 3, 4, 5 become 6, 0, 1.
        int result = index + 3;
        if (result >= carousel.getReviews().size()) {
            result -= carousel.getReviews().size();
        }
        return result;
    }

    /**
     * Any failure to read the item is logged only in debug mode and leaves eventName empty. The
     * open is still tracked as "Open" plus the index, for example "Open4", and the notification is
     * then cancelled.
     */
    private void openItem(Context context, int index) {
        String eventName = "";
        try {
            CarouselItem item = (CarouselItem) carousel.getReviews().get(index);
            eventName = item.getEventLabel();
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("price", item.getPrice());
            attributes.put("discountedPrice", item.getDiscountedPrice());
        } catch (Exception exception) {
            if (PushNotificationManager.getInstance().isDebugMode()) {
                Log.e(tag, "Unable To open Activity");
                exception.printStackTrace();
            }
        }
        // The same event is sent once through trackOnce and again through track.
        if (tracker != null) {
            AnalyticsEvent event =
                createEvent("Push Notification", "Open" +
                    index, eventName, eventName, false);
            tracker.trackOnce(event);
            tracker.track(event);
        }
        cancel(context);
    }

    @Override public String getType() {
        return "CAROUSEL";
    }
}
