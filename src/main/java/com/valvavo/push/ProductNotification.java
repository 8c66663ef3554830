/*
 * Builds and shows a custom-layout push notification for one product and handles the clicks it
 * produces. A payload enters the shared product field through createData or setData. display then
 * loads the product's image and builds a RemoteViews layout bound to that product. handleIntent
 * later receives the click bundle and reports it through trackOpen. All of this runs on one lazily
 * created instance, so the product field carries over between payloads.
 */
package com.valvavo.push;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import org.json.JSONObject;

import com.valvavo.callback.ResultCallback2;
import com.valvavo.data.CarouselItem;
import com.valvavo.data.Product2;
import com.valvavo.resources.Resources2;
import com.valvavo.notification.PushNotificationManager;

import util.PriceFormatter;
import util.StringUtils2;

public class ProductNotification extends PushNotification{
    /**
     * Always true here; it lets a tap on the notification body fire a pending intent with request
     * code 1.
     */
    private boolean trackingEnabled = true;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile ProductNotification instance;
    private CarouselItem product = new CarouselItem();

    private ProductNotification() {
    }

    public static ProductNotification getInstance() {
        if (instance == null) {
            synchronized (ProductNotification.class) {
                if (instance == null) {
                    instance = new ProductNotification();
                }
            }
        }
        return instance;
    }

    @Override
    public void setData(Product2 data) {
        super.setData(data);
        // The cast requires a CarouselItem; any other Product2 throws ClassCastException.
        product = (CarouselItem) data;
    }

    @Override
    public Product2 createData(JSONObject data) {
        // Fills the shared product in place, so earlier values stay wherever this payload sets
        // nothing, such as when productInfo is absent.
        parseData(data, product);
        JSONObject notificationObj = data.optJSONObject("notificationObj");
        if (notificationObj != null) {
            JSONObject jsonProductData = notificationObj.optJSONObject("productInfo");
            if (jsonProductData != null) {
                // optString yields an empty string for a missing key, so all nine fields are
                // overwritten when productInfo exists. Brand comes from message, style from image,
                // buy text from price and content from discount.
                product.setUrl(jsonProductData.optString("url"));
                product.setTitle(jsonProductData.optString("title"));
                product.setDescription(jsonProductData.optString("description"));
                product.setButtonText(jsonProductData.optString("buttonText"));
                product.setBrand(jsonProductData.optString("message"));
                product.setStyle(jsonProductData.optString("image"));
                product.setBuyText(jsonProductData.optString("price"));
                product.setContent(jsonProductData.optString("discount"));
                product.setLabel(jsonProductData.optString("label"));
            }
        }
        return product;
    }

    @Override
    public void display(final Context context) {
        // The custom layout is built only after the image load succeeds; on error the notification
        // goes through show instead.
        loadImages(getProductIds(), new ResultCallback2() {
                    @Override
                    public void onSuccess(String url, Object result) {
                        NotificationCompat.Builder builder = buildNotification(context);
                        showNotification(builder);
                    }

                    @Override
                    public void onError(String url, Object result, String reasonError) {
                        show(context);
                    }
                });
    }

    /**
     * A one-element list holding the product label, which is also the key bindProductText uses to
     * read the bitmap from bitmapCache.
     */
    private ArrayList<String> getProductIds() {
        ArrayList<String> productUrls = new ArrayList<>();
        productUrls.add(product.getLabel());
        return productUrls;
    }

    private void showNotification(NotificationCompat.Builder builder) {
        // The application context supplies the package name and the bind calls, while the
        // builder's own context is used for the large icon and content intent.
        Context context = builder.mContext.getApplicationContext();
        builder.setLargeIcon(PushNotificationManager.getInstance().getAppIconBitmap(builder.mContext));
        if (trackingEnabled) {
            builder.setContentIntent(createPendingIntent("com.sample.android.PRODUCT_NOTIFICATION_FIRED", builder.mContext, 1, product));
        }
        // Order matters for ivImage: bindIcons first sets the loader image, and bindProductText
        // later replaces it with the cached product bitmap if one exists.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                Resources2.Layout2.product_notification_layout);
        bindIcons(context, remoteView);
        bindContentVisibility(remoteView);
        bindClickIntents(context, remoteView);
        bindProductText(remoteView);
        builder.setContent(remoteView);
        postNotification(context, builder);
    }

    @Override
    public void handleIntent(Context context, Bundle bundle) {
        String action="";
        try {
            // The bundle's product replaces the shared one only when it is a CarouselItem. Any
            // exception in this block leaves action empty, and trackOpen still runs.
            data = bundle.getParcelable("data");
            if(data instanceof CarouselItem) product = (CarouselItem) data;
            switch (bundle.getInt("ItemClicked")) {
                default:
                    // Any other click value, including body tap code 1, reports the sku and leaves
                    // the notification posted.
                    action = data.getSku();
                    break;
                // 3: product image clicked, 2: buy button clicked
                case 3:
                case 2:
                    // Both report the product's button text and dismiss the notification.
                    action = product.getButtonText();
                    cancel(context);
                    break;
            }
        } catch (Exception ex) {
        }
        trackOpen(context, action);
    }

    private void bindProductText(RemoteViews remoteView) {
        setText(remoteView, Resources2.Id.tvBrandName, product.getBrand());
        setText(remoteView, Resources2.Id.tvStyleName, product.getStyle());
        setText(remoteView, Resources2.Id.tvContent, product.getContent());
        remoteView.setTextViewText(Resources2.Id.btBuy, product.getBuyText());

        if (!StringUtils2.isEmpty(product.getPrice())) {
            // The original price is drawn struck through; when it is empty the price view keeps
            // its layout default.
            remoteView.setInt(Resources2.Id.tvPrice, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            remoteView.setTextViewText(Resources2.Id.tvPrice, PriceFormatter.format(product.getPrice()));
        }

        if (!StringUtils2.isEmpty(product.getDiscountedPrice()))
            remoteView.setTextViewText(Resources2.Id.tvDiscountedPrice, PriceFormatter.format(product.getDiscountedPrice()));
        // The discount text is set even when empty, unlike the two prices.
        remoteView.setTextViewText(Resources2.Id.tvDiscount, product.getDiscount());
        if (bitmapCache != null && bitmapCache.get(product.getLabel()) != null) {
            remoteView.setImageViewBitmap(Resources2.Id.ivImage, bitmapCache.get(product.getLabel()));
        }
    }

    private void bindIcons(Context context, RemoteViews remoteView) {
        remoteView.setImageViewBitmap(Resources2.Id.ivAppIcon,
                PushNotificationManager.getInstance().getAppIconBitmap(context));
        remoteView.setImageViewBitmap(Resources2.Id.ivImage,
                PushNotificationManager.getInstance().getLoaderImage(context));
    }

    private void bindContentVisibility(RemoteViews remoteView) {
        if (TextUtils.isEmpty(product.getContent())) {
            // GONE removes the empty content line from the layout so it takes no space.
            remoteView.setViewVisibility(Resources2.Id.tvContent, View.GONE);
        } else {
            remoteView.setViewVisibility(Resources2.Id.tvContent, View.VISIBLE);
        }
    }

    private void bindClickIntents(Context context, RemoteViews remoteView) {
        // Codes 3 and 2 line up with the image and buy cases that handleIntent switches on.
        PendingIntent imageClickIntent =
                createPendingIntent("com.sample.android.PRODUCT_NOTIFICATION_FIRED", context, 3, product);
        remoteView.setOnClickPendingIntent(Resources2.Id.ivImage, imageClickIntent);

        PendingIntent buyClickIntent =
                createPendingIntent("com.sample.android.PRODUCT_NOTIFICATION_FIRED", context, 2, product);
        remoteView.setOnClickPendingIntent(Resources2.Id.btBuy, buyClickIntent);
    }

    @Override
    public String getType() {
        return "PRODUCT_INFO";
    }
}
