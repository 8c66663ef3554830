/*
 * Receives push messages, decides whether and how each is shown, and reports outcomes to an
 * analytics callback. A message's "data" string is parsed, and only payloads carrying "pushkarKey"
 * are handled; a schedule action expands into each entry of its "notificationScheduleObj" array.
 * Silent entries go straight to dispatch, while the others must first pass NotificationLimiter.
 * Dispatch renders either through a ProductParser, with the style chosen by product subtype, or
 * through NotificationFactory working on raw JSON. The one shared instance also keeps the push
 * token in preferences, optional resource ids, image storage and icon lookups from manifest
 * meta-data.
 */
package com.valvavo.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import util.NotificationLimiter;
import util.PreferenceStore;
import util.StringUtils2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.valvavo.callback.ImageRequester;
import com.valvavo.callback.ProductParser;
import com.valvavo.callback.Reporter;
import com.valvavo.callback.TextProvider;
import com.valvavo.callback.Tracker2;
import com.valvavo.data.AnalyticsEvent;
import com.valvavo.data.CarouselItem;
import com.valvavo.data.Product2;
import com.valvavo.data.ReviewedProduct;
import com.valvavo.data.TaggedProduct;
import com.valvavo.image.ImageLoader2;
import com.valvavo.push.BigPictureNotification;
import com.valvavo.push.BigTextNotification;
import com.valvavo.push.CarouselNotification;
import com.valvavo.push.DefaultNotification;
import com.valvavo.push.GifNotification;
import com.valvavo.push.ProductNotification;
import com.valvavo.push.PushNotification;
import com.valvavo.push.ScheduleNotification;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationManager  {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static PushNotificationManager instance;
    private boolean debugMode = false;
    /**
     * When non-null, payloads become Product2 objects and the style follows the product subtype;
     * when null, NotificationFactory works on the raw JSON instead.
     */
    private ProductParser messageParser;
    /**
     * Host app's analytics receiver; while it is null, events sent through forwardingCallback are
     * dropped.
     */
    private Tracker2 clientCallback;
    private HashMap<String, Integer> resourceIds;
    private TextProvider listener;
    private ArrayList<Reporter> tokenListeners;
    private ImageRequester storage;

    /**
     * Null-checking proxy that other components get from getForwardingCallback. It reads
     * clientCallback on every call, so a later setClientCallback takes effect without handing out
     * a new object.
     */
    private Tracker2 forwardingCallback = new Tracker2() {

        @Override
        public void track(AnalyticsEvent event) {
            // In debug mode a missing client callback is logged, so dropped events are visible.
            if(debugMode && clientCallback==null)
                Log.e(getClass().getName(),"clientNotificationCallback is null");
            if(clientCallback!=null)
                clientCallback.track(event);
        }

        @Override
        public void trackOnce(AnalyticsEvent event) {
            if(debugMode && clientCallback==null)
                Log.e(getClass().getName(),"clientNotificationCallback is null");
            if(clientCallback!=null)
                clientCallback.trackOnce(event);
        }

        @Override
        public void setScreen(String name) {
            if(clientCallback!=null)
                clientCallback.setScreen(name);
        }
    };

    /**
     * Storage defaults to an ImageLoader2, so getStorage has a requester even if setStorage is
     * never called.
     */
    private PushNotificationManager() {
        storage = new ImageLoader2();
        tokenListeners = new ArrayList<>();
    }

    public void setClientCallback(Tracker2 clientCallback) {
        this.clientCallback = clientCallback;
    }

    public Tracker2 getForwardingCallback() {
        return forwardingCallback;
    }

    public static PushNotificationManager getInstance() {
        if(instance == null) {
            instance = new PushNotificationManager();
        }

        return instance;
    }

    public void setResourceIds(HashMap<String, Integer> resourceIds) {
        this.resourceIds = resourceIds;
    }

    /**
     * Returns -1 when no map was set or the name is absent, the same not-found value the icon
     * lookups use.
     */
    public Integer getResourceIdFor(String name) {
        if( resourceIds!=null && resourceIds.containsKey(name))
            return resourceIds.get(name);

        return -1;
    }

    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setStorage(ImageRequester storage) {
        this.storage = storage;
    }

    public ImageRequester getStorage() {
        return storage;
    }

    /**
     * Uses the token saved under "pushkar_push_token" first. Only when that is empty and Play
     * Services is available does it ask Firebase, and that result is returned without being saved
     * here.
     */
    public String getPushToken(Context context) {
        String pushToken = PreferenceStore.getInstance(context).getString("pushkar_push_token", "");
        if(StringUtils2.isEmpty(pushToken) && isPlayServicesAvailable(context)) {
            pushToken = FirebaseInstanceId.getInstance().getToken();
        }
        return pushToken;
    }


    /**
     * When invokeListener is true, listeners receive the token before it is stored. The
     * "com.beacon.updatetoken" broadcast is then limited to this app's own package by setPackage.
     */
    public void saveToken(Context context,String pushToken,boolean invokeListener) {
        if(invokeListener)
        for (Reporter tokenListener : tokenListeners) {
                tokenListener.report(pushToken);
            }
        PreferenceStore.getInstance(context).putString("pushkar_push_token", pushToken);
        context.sendBroadcast(new Intent("com.beacon.updatetoken").setPackage(context.getPackageName()));
    }

    /**
     * True only when the message data has a "data" string that parses as a JSON object containing
     * "pushkarKey"; malformed JSON gives false instead of throwing.
     */
    public boolean isPushkarMessage(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("data")) {
            String payload = remoteMessage.getData().get("data");
            try {
                JSONObject jsonObject = new JSONObject(payload);

                if (jsonObject.has("pushkarKey")) {
                    return true;
                }
            } catch (JSONException e) {
            }
        }

        return false;
    }

    /**
     * Stores the token without notifying tokenListeners, unlike saveToken with invokeListener
     * true.
     */
    public void updateToken(Context context, String pushToken) {

        saveToken(context,pushToken,false);
    }

    /**
     * Messages without "data" or without "pushkarKey" are ignored, and malformed JSON is
     * swallowed. Because the list is built before any entry is processed, a bad schedule array
     * entry abandons the whole message.
     */
    public void handleMessage(Context context, RemoteMessage msg) {
        if (msg.getData() != null && msg.getData().containsKey("data")) {
            String payload = msg.getData().get("data");
            try {
                JSONObject jsonObject = new JSONObject(payload);
                if (jsonObject.has("pushkarKey")) {
                    ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                    // For a schedule action, each array element is processed as its own
                    // notification, yet every element is passed the same full payload string.
                    if (isScheduleAction(jsonObject)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("notificationScheduleObj");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObjects.add(jsonArray.getJSONObject(i));
                        }
                    } else {
                        jsonObjects.add(jsonObject);
                    }
                    for (JSONObject jsonObjectNotification : jsonObjects) {
                        processNotification(context, jsonObjectNotification,payload);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    private void processNotification(Context context, JSONObject jsonObject, String payload) {

        // Silent payloads skip the limiter entirely, so they neither count toward display limits
        // nor get blocked by them.
        if(isSilent(jsonObject)){
            dispatchNotification(context,jsonObject,payload);
        }else {

            Product2 product2 = resolveProduct(context, jsonObject);
            NotificationLimiter.DisplayCheck result = NotificationLimiter.check(context, product2);

            if(result.isAllowed()){
                // The product is recorded as shown before dispatch, so a payload that then fails
                // to render still counts against the limit.
                NotificationLimiter.recordShown(context, product2);
                dispatchNotification(context,jsonObject,payload);
            }else{
                // A blocked notification is reported once, with the limiter's reason as the event
                // label.
                forwardingCallback.trackOnce(createEvent("Notification Not Shown", "Received", result.getReason(), product2, product2.getSku(),true));
            }
        }

    }

    private void dispatchNotification(Context context, JSONObject jsonObject, String payload) {
        // With a parser, the JSON object is rendered by product subtype. Without one, the whole
        // original payload goes through showPayload with fireInbox true, so a "Received" event is
        // tracked.
        if (messageParser != null) {
            showNotification(context, jsonObject);
        } else {
            showPayload(context, payload, true);
        }
    }

    /**
     * Follows the same parser-or-factory branch as dispatchNotification, so the limiter checks the
     * same kind of product that will be displayed.
     */
    private Product2 resolveProduct(Context context, JSONObject jsonObject) {
        Product2 product2 = null;
        if(messageParser!=null){
            product2 = messageParser.parse(jsonObject);
        }else{
            PushNotification pushNotification = NotificationFactory.createNotification(jsonObject);
            product2 = pushNotification.createData(jsonObject);
        }
        return product2;
    }

    private void showNotification(Context context, JSONObject jsonObject) {

        Product2 product = messageParser.parse(jsonObject);

        PushNotification pushNotification;

        // Subtypes map as follows: CarouselItem to product, ReviewedProduct to carousel,
        // TaggedProduct to GIF. Any other product is tiered by non-empty size, image and currency:
        // all three give big picture, size and image give big text, anything less gives default.
        if (product instanceof CarouselItem) {
            pushNotification = ProductNotification.getInstance();
        } else if (product instanceof ReviewedProduct) {
            pushNotification = CarouselNotification.getInstance();
        } else if (product instanceof TaggedProduct) {
            pushNotification = GifNotification.getInstance();
        }else {
            if (!StringUtils2.isEmpty(product.getSize()) && !StringUtils2.isEmpty(product.getImage()) && !StringUtils2.isEmpty(product.getCurrency())) {
                pushNotification = BigPictureNotification.getInstance();
            } else if (!StringUtils2.isEmpty(product.getSize()) && !StringUtils2.isEmpty(product.getImage())) {
                pushNotification = BigTextNotification.getInstance();
            } else {
                pushNotification = DefaultNotification.getInstance();
            }
        }

        pushNotification.setData(product);
        pushNotification.display(context);

    }

    /**
     * Package-private so ScheduleNotificationService can show a payload that has come due; it
     * passes fireInbox false, so scheduled displays fire no "Received" event.
     */
    void showPayload(Context context, String content,boolean fireInbox) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A silent payload displays nothing; the raw content string is handed to setScreen
            // instead.
            if(isSilent(jsonObject)) {
                if (clientCallback != null)
                    clientCallback.setScreen(content);
            } else if (isScheduleAction(jsonObject)) {
                // A schedule payload arriving here is scheduled again and tracked with the action
                // "Received Schedule".
                handleSchedule(context, content, true);
            } else {
                PushNotification pushNotification = NotificationFactory.createNotification(jsonObject);
                // createData fills the style instance from the JSON before display and before
                // getData is read for the event's label and sku.
                pushNotification.createData(jsonObject);
                pushNotification.display(context);
                if (clientCallback != null && fireInbox) {
                    clientCallback.trackOnce(createEvent("Push Notification", "Received", pushNotification.getData().getSku(), pushNotification.getData(), pushNotification.getData().getSku(), true));
                }

            }
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the notification data only to report an "Expired" event, and nothing is displayed.
     * Any exception, whether from parsing or from reading the data, is swallowed.
     */
    void showExpiredPayload(String content) {

        try {
            JSONObject jsonObject = new JSONObject(content);

            PushNotification pushNotification = NotificationFactory.createNotification(jsonObject);
            pushNotification.createData(jsonObject);
            if (clientCallback != null) {
                clientCallback.trackOnce(createEvent("Push Notification", "Expired", pushNotification.getData().getSku(), pushNotification.getData(), pushNotification.getData().getSku(), true));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Local scheduling entry point; it is tracked as "Scheduled" rather than "Received Schedule".
     */
    public void scheduleNotification(Context context, String content) {
        handleSchedule(context,content,false);
    }

    /**
     * Builds a ScheduleNotification from content and calls display on it. A missing product is
     * replaced by an empty Product2 so the event can still be sent. Any failure is swallowed, and
     * then no event is tracked.
     */
    public void handleSchedule(Context context,String content,boolean schedule){
        try {
            JSONObject jsonObject = new JSONObject(content);
            ScheduleNotification scheduleNotification = new ScheduleNotification();
            scheduleNotification.createData(jsonObject);
            scheduleNotification.display(context);

            Product2 product;
            if (scheduleNotification.getProduct() != null) {
                product = scheduleNotification.getProduct();
            } else {
                product = new Product2();
            }

            forwardingCallback.trackOnce(createEvent("Push Notification", (schedule?"Received Schedule":"Scheduled"), product.getSku(), product, product.getSku(), true));
        } catch (Exception e) {
        }
    }

    public AnalyticsEvent createEvent(String category, String action, String label, Product2 product, String sku, boolean nonInteraction) {
        return new AnalyticsEvent(category, action, label, product, sku, nonInteraction);
    }

    private boolean isSilent(JSONObject jsonObject){
        return jsonObject.optBoolean("isSilent", false);
    }
    /**
     * Case-insensitive match on "action"; optString gives "" when the key is absent, so a missing
     * action simply returns false.
     */
    private boolean isScheduleAction(JSONObject jsonObject) {
        if (jsonObject.optString("action")
                .equalsIgnoreCase("com.android.SCHEDULE_NOTIFICATION")) {
            return true;
        }
        return false;
    }

    private boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Resource id of the drawable named in the manifest meta-data under this key, or -1 when it
     * cannot be resolved.
     */
    public int getSmallIconId(Context context) {
        return getDrawableId(context, "com.pushkar.notification_small_icon_id");
    }


    /**
     * Draws the app's own icon into an ARGB_8888 bitmap at its intrinsic size. Only when the
     * package lookup fails does it fall back to a mipmap named in meta-data, and it returns null
     * if that is unavailable too.
     */
    public Bitmap getAppIconBitmap(Context context) {
        Bitmap bitmap = null;
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (PackageManager.NameNotFoundException e) {
            int largeIconId = lookupIconResource(context, "com.pushkar.notification_large_icon_id", "mipmap");
            if (largeIconId != -1)
                bitmap = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        }
        return bitmap;
    }

    public Bitmap getLoaderImage(Context context) {
        Bitmap bitmap = null;
        int resourceId = getDrawableId(context, "com.pushkar.notification_loader_image_id");
        if (resourceId != -1)
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return bitmap;
    }

    /**
     * Resolves a resource in two steps: the manifest meta-data value under key gives a resource
     * name, and getIdentifier looks that name up in the def type, such as "drawable" or "mipmap".
     * A null context, a missing package, or any exception during the name lookup leaves -1.
     */
    private int lookupIconResource(Context context, String key, String def) {
        int resourceId = -1;
        if (context != null) {
            Context appContext = context.getApplicationContext();
            ApplicationInfo ai = null;
            try {
                ai = appContext.getPackageManager()
                        .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    try {
                        String iconName = ai.metaData.getString(key);
                        resourceId = appContext.getResources().getIdentifier(iconName, def, appContext.getPackageName());
                    } catch (Exception e) {

                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return resourceId;
    }

    private int getDrawableId(Context context, String drawableName) {
        return lookupIconResource(context, drawableName, "drawable");
    }

    public TextProvider getListener() {
        return listener;
    }

    public void setListener(TextProvider listener) {
        this.listener = listener;
    }

}
