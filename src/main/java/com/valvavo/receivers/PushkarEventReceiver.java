/*
 * Turns a notification broadcast into two effects: the style named by the action records the
 * event, and a link chosen from the payload is opened. The payload is read from the extras as a
 * Product2 whose getSku value is the default link. An action click replaces it with the chosen
 * option's getCategory, a carousel tap with a review's url, and a product tap with the item's url.
 * The two clear actions only notify their style and return before any link is opened.
 */
package com.valvavo.receivers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valvavo.data.CarouselItem;
import com.valvavo.data.Option;
import com.valvavo.data.Product2;
import com.valvavo.data.ReviewedProduct;
import com.valvavo.push.BigPictureNotification;
import com.valvavo.push.BigTextNotification;
import com.valvavo.push.CarouselNotification;
import com.valvavo.push.DefaultNotification;
import com.valvavo.push.GifNotification;
import com.valvavo.push.ProductNotification;

import util.StringUtils2;

/**
 * Receives the taps, action clicks and dismissals of the push notifications (the PendingIntents of
 * the builders in com.valvavo.push), has the matching style track them, and opens the tapped link
 * (the payload's "query", an action's query or a carousel item's url) in the app.
 */
public class PushkarEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // Without an action or extras neither the handler nor the payload can be chosen, so the
        // broadcast is ignored.
        if (action == null || extras == null)
            return;
        // The app's class loader must be set before getParcelable, or unparcelling the Product2
        // payload would fail with the framework's default loader.
        extras.setClassLoader(Product2.class.getClassLoader());
        // A missing value reads as 0, which for an action click selects the first option.
        int itemClicked = extras.getInt("ItemClicked");
        Product2 data = extras.getParcelable("data");
        String link = data != null ? data.getSku() : null;

        switch (action) {
            case "com.pushkar.android.CLEAR_NOTIFICATION":
                DefaultNotification.getInstance().handleDismiss(extras);
                return;
            case "com.pushkar.android.GIF_CLEAR_NOTIFICATION":
                GifNotification.getInstance().handleDismiss(extras);
                return;
            case "com.pushkar.android.ACTION_CLICKED":
                DefaultNotification.getInstance().handleOpen(context, extras);
                // The size check keeps an out-of-range button index from throwing, and the link
                // then stays the sku.
                if (data != null && itemClicked < data.getOptions().size()) {
                    Option option = data.getOptions().get(itemClicked);
                    link = option.getCategory();
                }
                break;
            case "com.pushkar.android.BIG_TEXT_NOTIFICATION_FIRED":
                BigTextNotification.getInstance().handleIntent(context, extras);
                break;
            case "com.pushkar.android.BIG_PICTURE_NOTIFICATION_FIRED":
                BigPictureNotification.getInstance().handleIntent(context, extras);
                break;
            case "com.pushkar.android.CAROUSEL_NOTIFICATION_FIRED":
                CarouselNotification.getInstance().handleIntent(context, extras);
                // 1 and 2 page the carousel; 3, 4 and 5 open the left, right and center item.
                if (itemClicked == 1 || itemClicked == 2)
                    return;
                if (itemClicked >= 3 && itemClicked <= 5 && data instanceof ReviewedProduct) {
                    String key = itemClicked == 3 ? "leftIndex" : itemClicked == 4 ? "rightIndex" : "centerIndex";
                    // A missing index extra reads as 0, the first review.
                    int index = extras.getInt(key);
                    ReviewedProduct carousel = (ReviewedProduct) data;
                    // An out-of-range index or an empty url leaves the default link in place.
                    if (index < carousel.getReviews().size() && !StringUtils2.isEmpty(carousel.getReviews().get(index).getUrl()))
                        link = carousel.getReviews().get(index).getUrl();
                }
                break;
            case "com.sample.android.PRODUCT_NOTIFICATION_FIRED":
                ProductNotification.getInstance().handleIntent(context, extras);
                // Only a CarouselItem payload supplies its own url here; any other payload keeps
                // the sku.
                if (data instanceof CarouselItem && !StringUtils2.isEmpty(data.getUrl()))
                    link = data.getUrl();
                break;
            case "com.pushkar.android.GIF_NOTIFICATION_FIRED":
                GifNotification.getInstance().handleIntent(context, extras);
                break;
            default:
                // Any unmatched action is handled as a default tap and opens the sku link.
                DefaultNotification.getInstance().handleIntent(context, extras);
                break;
        }
        openLink(context, link);
    }

    private void openLink(Context context, String link) {
        // isEmpty also rejects blank text and the literal "null", so no view intent is built for
        // them.
        if (StringUtils2.isEmpty(link))
            return;
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Limited to this package, so the link can't open in another app.
        open.setPackage(context.getPackageName());
        // Needed because a receiver's context is not an activity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no activity of the app handles the link, the exception is swallowed and the tap
            // does nothing more.
            context.startActivity(open);
        } catch (ActivityNotFoundException e) {
        }
    }
}
