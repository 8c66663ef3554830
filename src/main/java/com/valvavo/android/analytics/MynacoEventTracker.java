/*
 * Builds analytics events for screen loads, collection and cart changes, banner and navigation
 * taps, push notifications, install, deeplinks, app launch and survey answers, and passes them to
 * the analytics client through sendEvent. Most senders first fill a payload map with the event
 * name and schema versions. They then rewrite fields on a Screen taken from the caller or from an
 * AnalyticsTracker, attach entity data sets and widgets through the builders, and send. The build
 * methods return the event instead, leaving the send to the caller. The static fields cachedUidx
 * and deviceIdSent are shared by every call, so addCustomDimensions adds device and hashed-user
 * dimensions only when they are new to the process.
 */
package com.valvavo.android.analytics;

import android.content.Context;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.data.AnalyticsEvent;
import com.jalrafen.mynaco.builders.MynacoEcommerceBuilder;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.MynacoWidgetBuilder;
import com.jalrafen.mynaco.builders.resultset.CustomData;
import com.jalrafen.mynaco.builders.resultset.DataSet;
import com.jalrafen.mynaco.builders.resultset.Entity;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.builders.resultset.SingleDataSet;
import com.jalrafen.mynaco.data.MynacoEcommerce;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.data.MynacoProduct;
import com.jalrafen.mynaco.utils.MetaDataHelper;
import com.jalrafen.mynaco.utils.MynACoUtility;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MynacoEventTracker {

    /**
     * Last user id whose hash was added as dimension 10. It is compared case-insensitively, so the
     * hash is added again only when the signed-in user changes.
     */
    public static String cachedUidx;
    /**
     * Process-wide flag that addCustomDimensions sets after the first call. Device and advertising
     * dimensions are added only while it is false.
     */
    public static Boolean deviceIdSent = false;

    /*
     * Method to send any kind of event consumed by tracker to mynaco *
     */
    public static void sendEvent(MynacoEvent event, Context context) {
        // A null event is dropped without error, so the build methods that return null can be
        // passed straight in.
        if (event == null) {
            return;
        }

        MynacoEvent updatedEvent;
        // Without a context the login and installation extras can't be read, so the event goes out
        // exactly as it was built.
        if (context == null) {
            updatedEvent = event;
        } else {
            updatedEvent = attachEventExtras(event, context);
        }

        // The application instance is used for delivery whatever context the caller gave. That
        // context only decides whether extras are attached.
        Valvavo.getMynACo(Valvavo.getInstance()).sendEvent(Valvavo.getInstance(), updatedEvent);
    }

    /*
    * Helper method to attach some data to event payload
    * */
    private static MynacoEvent attachEventExtras(MynacoEvent event, Context context) {

        //Attach login data to event
        attachLoginData(event, context);

        // The abTest entry is always an empty map, placed so every event with extras carries the
        // key.
        HashMap<String, String> abTestData = new HashMap<>();
        event.payload.put("abTest", abTestData);

        // installationID is added only when a user token exists. With no token the key is left out
        // rather than sent as null.
        if (AppHelper.getUserToken(context) != null) {
            event.payload.put("installationID", AppHelper.getUserToken(context));
        }
        return event;
    }

    /*
    * Helper method to attach custom Login data directly to payload of any event
    * */
    private static void attachLoginData(MynacoEvent event, Context context) {
        // This must run before attachEventExtras writes abTest. That write assumes a payload map
        // exists, and this is the only place one is created for an event built without one.
        if (event.payload == null) {
            event.payload = new HashMap<>();
        }
        // The four login keys are always written, even when signed out. The email, id and
        // previous-login values then carry whatever AppHelper returns for a signed-out user.
        event.payload.put("isLoggedIn", AppHelper.isLoggedIn(context));
        event.payload.put("custLogin", AppHelper.getUserEmail(context));
        event.payload.put("uidx", AppHelper.getUserId(context));
        event.payload.put("ruLoginID", AppHelper.getPreviousCustomerEmail(context));
    }

    /*
   * sendScreenLoad event
   * */
    public static void sendScreenLoad(String name,
                                      String referer,
                                      Map<String, String> contentGroup,
                                      Map<Integer, String> customDimension,
                                      MynacoEcommerce ecommerce,
                                      Screen screen,
                                      Context context) {
        // Null maps are replaced with empty ones so the builder and addCustomDimensions always get
        // a map to work with.
        if (customDimension == null) {
            customDimension = new HashMap<>();
        }
        if (contentGroup == null) {
            contentGroup = new HashMap<>();
        }

        // A transaction's id becomes the screen's data set. screen must be non-null on this path,
        // and ecommerce.type must be non-null because it is compared directly.
        if (ecommerce != null && ecommerce.transaction != null) {
            SingleDataSet data = new SingleDataSet();
            data.entityId = ecommerce.transaction.id;
            // Only checkout or purchase (any case) gets the entity type "order". Other ecommerce
            // types with a transaction keep the id but have a null type.
            data.entityType = (ecommerce.type.equalsIgnoreCase("checkout") ||
                    ecommerce.type.equalsIgnoreCase("purchase")) ?
                    "order" : null;
            screen.dataSet = data;
        }

        // The event type depends only on whether ecommerce is given: any ecommerce object, even
        // one without a transaction, yields "ecommerce-screen-load".
        MynacoEvent event = MynacoEventBuilder.with().screenName(name)
                .add("eventName", "ScreenLoad")
                .add("eventType", "screen_load_event")
                .addScreen(screen)
                .type((ecommerce != null)? "ecommerce-screen-load" : "ScreenLoad")
                .addContentGroup(contentGroup)
                .addCustomDimension(addCustomDimensions(customDimension, context))
                .add("httpReferer", referer)
                .addEcommerce(ecommerce)
                .build();
        sendEvent(event, context);
    }

    /*
    * Appends mandatory custom dimensions to provided map
    * */
    public static Map<Integer, String> addCustomDimensions(Map<Integer, String> customDimension, Context context){

        // The caller's map is changed in place and returned. Entries already present under keys 7,
        // 9, 10 or 11 are overwritten.
        if (customDimension == null) {
            customDimension = new HashMap<>();
        }

        //Device ID
        if (!deviceIdSent) {
            // The Android id is hashed with hashBase64 before sending. Dimension 9 carries the
            // hash and dimension 7 the advertising id, and both are added only on the first call
            // while deviceIdSent is false.
            String deviceId = MynACoUtility.hashBase64(MetaDataHelper.getSharedInstance().getAndroidId(Valvavo.getInstance()));
            customDimension.put(9, deviceId);
            customDimension.put(7, AppHelper.getAdvertisingId(context));
            deviceIdSent = true;
        }
        //Hashed uidx

        if (AppHelper.getUserId(context) != null) {
            // Dimension 10 is added only when the user id differs from the cached one. For
            // example, calls with "abc", then "ABC", then "xyz" add it on the first and third
            // calls only.
            if (!StringHelper.equalsIgnoreCaseNullSafe(cachedUidx, AppHelper.getUserId(context))) {
                cachedUidx = AppHelper.getUserId(context);
                customDimension.put(10, MynACoUtility.hashBase64(cachedUidx));
            }
        }

        // Dimension 11 is set on every call, so each screen load reports the current login state
        // even when the other dimensions are skipped.
        if (AppHelper.isLoggedIn(context)) {
            customDimension.put(11,"LoggedIn");
        } else {
            customDimension.put(11,"Not-LoggedIn");
        }

        return customDimension;
    }

    /*
    * Send AddToCollection event
    * */
    public static void sendAddToCollection(Product2 product, AnalyticsTracker activity, Context context) {

        // These four keys are merged into the payload by the builder. The version strings label
        // the event schema and are repeated unchanged by the other senders.
        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("eventName", "AddToCollection");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "entity_event");

        // The screen comes from the tracking activity, so activity must be non-null. The event
        // describes whatever screen it reports as current.
        Screen screen= activity.currentScreen();

        DataSet dataSet = new DataSet();
        Map<String, Object> entityProperties = new HashMap<>();
        entityProperties.put("discountedPrice", product.getSizeGuide());
        entityProperties.put("price", product.getPriceText());
        // The product becomes a single entity: id, model as the name, type "product", and the two
        // price properties above.
        Entity entity = new Entity(product.getId(), product.getModel(), "product", entityProperties);

        dataSet.entities.add(entity);

        // The widget says where the action happened ("pdp") and the widget items carry the product
        // data set. The wishlist custom data marks the collection type.
        MynacoEvent event = MynacoEventBuilder.with()
                .add(widgetConfig)
                .addCustomData(new CustomData("wishlist", null, null, null, null))
                .addScreen(screen)
                .addWidget(MynacoWidgetBuilder.with().name("")
                        .type("pdp")
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with().
                        name("product_details")
                        .addData(dataSet)
                        .build())
                .build();

        sendEvent(event, context);
    }

    /*
    * Send AddListCollection event
    * */
    public static void sendAddListToCollection(CatalogProduct product, AnalyticsTracker activity, Context context, Screen screen) {

        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("eventName", "AddToCollection");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "entity_event");
        // Unlike sendAddToCollection, this event is marked as acting on a list. The screen passed
        // in is used instead of one taken from the activity.
        widgetConfig.put("actionOnEntity", "list");

        SingleDataSet singleDataSet = new SingleDataSet();
        singleDataSet.entityName = product.getBrandName();
        singleDataSet.entityType = "list";
        singleDataSet.entityAttributes.put("storefront-id", "4603");

        // This replaces any data set the caller's screen already had, so the caller sees the
        // change after the call.
        screen.dataSet = singleDataSet;

        DataSet dataSet = new DataSet();
        Map<String, Object> entityProperties = new HashMap<>();
        entityProperties.put("discountedPrice", product.getSpecialPriceValue());
        entityProperties.put("price", product.getPriceValue());
        // The SKU is the entity id and the brand name is used as both the list name above and the
        // product name here.
        Entity entity = new Entity(product.getSku(), product.getBrandName(), "product", entityProperties);

        dataSet.entities.add(entity);

        MynacoEvent event = MynacoEventBuilder.with()
                .add(widgetConfig)
                .addCustomData(new CustomData("wishlist", null, null, null, null))
                .addScreen(screen)
                .addWidget(MynacoWidgetBuilder.with().name("")
                        .type("list")
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with().
                        name("product_details")
                        .addData(dataSet)
                        .build())
                .build();

        sendEvent(event, context);
    }

    public static void sendBannerLoad(
            Context context, WeakReference<AnalyticsTracker> weakActivity, String cardType,
            int position, String type, String landingPageId, int serialPos,
            int pageView, int jabvalues, String heroReferenceSlug, String entityId) {
        // The event needs a live tracker to read the current screen. A null reference, a cleared
        // referent or a null context each end the call without sending.
        if (weakActivity == null) {
            return;
        }

        if (context == null || weakActivity.get() == null) {
            return;
        }

        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "widget_load_event");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("eventName", "Banner Load");

        // The Screen returned by currentScreen is changed in place. Name, type and url come from
        // the landingPage helpers, and variant is fixed to "native".
        Screen screen = weakActivity.get().currentScreen();
        screen.screenName = landingPageScreenName(type, cardType);
        screen.screenType = landingPageScreenType(type);
        screen.variant = "native";
        screen.url = landingPageUrl(landingPageId, type);

        DataSet ds = new DataSet();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("banner_text", heroReferenceSlug);
        attributes.put("cardType", cardType);
        attributes.put("total_views", pageView);
        // The banner is one entity keyed by entityId with an empty name and the card type as its
        // entity type. Its attributes record the slug, the card type and the view count.
        Entity entity = new Entity(entityId, "", cardType, attributes);
        ds.entities.add(entity);

        // The banner data goes on the widget, with both positions set. The widget items entry is
        // built empty.
        MynacoEvent event = MynacoEventBuilder
                .with()
                .add(widgetConfig)
                .addScreen(screen)
                .addWidget(MynacoWidgetBuilder
                        .with()
                        .type(cardType)
                        .name("")
                        .position(position, serialPos)
                        .addData(ds)
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with().build()).build();

        sendEvent(event, context);
    }

    /**
     * Returns the built event after sending it. That may be null when weakActivity is null;
     * sendEvent ignores null events.
     */
    public static MynacoEvent sendBannerClick(
            com.valvavo.android.model.response.catalog2.Product2 object, String bannerType, Context context,
            WeakReference<AnalyticsTracker> weakActivity) {
        // The product's getters are passed by position. Description becomes bannerType, min
        // quantity the position, share url the type, image url the landing page id, and pack count
        // the serial position. The banner type becomes the slug, quantity the page view count,
        // brand the next argument, and barcode the entity id.
        MynacoEvent event = buildBannerClickEvent(weakActivity, object.getDescription(),

                object.getMinQuantity(),

                object.getShareUrl(), object.getImageUrl(), object.getPackCount(),
                bannerType, object.getQuantity(), object.getBrand(), object.getBarcode());
        sendEvent(event, context);
        return event;
    }

    public static MynacoEvent buildBannerClickEvent(
            WeakReference<AnalyticsTracker> weakActivity, String bannerType, int position,
            String type, String landingPageId, int serialPos, String heroReferenceSlug,
            int pageView, String jabvalues, String entityId) {
        // Only a null reference gives null. A non-null reference is dereferenced at once, so its
        // referent must still be set.
        if (weakActivity == null) {
            return null;
        }

        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "entity_event");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("eventName", "banner-click");

        Screen screen = weakActivity.get().currentScreen();
        screen.screenName = landingPageScreenName(type, bannerType);
        screen.screenType = landingPageScreenType(type);
        screen.variant = "native";
        screen.url = landingPageUrl(landingPageId, type);

        DataSet ds = new DataSet();
        Map<String, Object> attributes = new HashMap<>();
        // bannerType fills both banner_text and cardType. The slug argument is reported under
        // "url".
        attributes.put("banner_text", bannerType);
        attributes.put("cardType", bannerType);
        attributes.put("url", heroReferenceSlug);
        Entity entity = new Entity(entityId, "", bannerType, attributes);
        ds.entities.add(entity);

        // As with the load event, data sits on the widget and the widget items are empty. The
        // caller decides whether and when to send.
        MynacoEvent event = MynacoEventBuilder
                .with()
                .add(widgetConfig)
                .addScreen(screen)
                .addWidget(MynacoWidgetBuilder.with()
                        .type(bannerType)
                        .name("")
                        .position(position, serialPos)
                        .addData(ds)
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with()
                        .build()).build();
        return event;
    }

    /**
     * The first argument is the landing page id at every call in this class. The comparison is
     * null-safe, so a null type falls to the segment url.
     */
    public static String landingPageUrl(String heroReferenceSlug, String type) {
        String url;
        if (StringHelper.equalsIgnoreCaseNullSafe(type, "home")) {
            url = "Homepage";
        } else {
            // The id is placed between literal angle brackets, and string concatenation turns a
            // null id into "<null>".
            url = "shopapp://in/segment/<" + heroReferenceSlug + ">";
        }

        return url;
    }

    /**
     * Returns "Homepage" for type "home" in any case and "landing_page" for any other type,
     * including null.
     */
    public static String landingPageScreenType(String type) {
        String screenType;
        if (StringHelper.equalsIgnoreCaseNullSafe(type, "home")) {
            screenType = "Homepage";
        } else {
            screenType = "landing_page";
        }
        return screenType;
    }

    /**
     * The home screen name ignores cardType. Elsewhere the card type is appended, so a null card
     * gives "Landing Page-/null".
     */
    public static String landingPageScreenName(String type, String cardType) {
        String screenName;
        if (StringHelper.equalsIgnoreCaseNullSafe
                (type, "home")) {
            screenName = "/stream";
        } else {
            screenName = "Landing Page-/" + cardType;
        }
        return screenName;
    }

    public static void sendBannerChildLoad(
            Context context, WeakReference<AnalyticsTracker> weakActivity, String type,
            String bannerType, String landingPageId, String cardType, int position,
            int serialPos, int pageView, String heroReferenceSlug, String entityId,
            ArrayList<CatalogNode> childs) {
        // Only a null reference is checked here. The referent and childs must be non-null, and a
        // null context only skips the extras in sendEvent.
        if (weakActivity == null) {
            return;
        }

        Screen screen;
        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "widget_load_event");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("eventName", "Banner Child Load");

        // The screen is named after bannerType, while cardType is used only as the widget type
        // below.
        screen = weakActivity.get().currentScreen();
        screen.screenName = landingPageScreenName(type, bannerType);
        screen.screenType = landingPageScreenType(type);
        screen.url = landingPageUrl(landingPageId, type);
        screen.variant = "native";

        DataSet ds = new DataSet();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("banner_text", heroReferenceSlug);
        attributes.put("cardType", bannerType);
        attributes.put("total_views", pageView);

        Entity entity = new Entity(entityId, "", bannerType, attributes);
        ds.entities.add(entity);

        DataSet innerds = new DataSet();
        // Each child becomes one row entity: link as id, summary as name, image url as entity
        // type. Price fields are empty strings and the parent's view count is repeated. An empty
        // list gives an empty row data set.
        for (CatalogNode child : childs) {
            Map<String, Object> innerAttributes = new HashMap<>();
            innerAttributes.put("anchorBannerId", child.getLink());
            innerAttributes.put("banner_text", child.getSummary());
            innerAttributes.put("discountedPrice", "");
            innerAttributes.put("price", "");
            innerAttributes.put("total_views", pageView);

            Entity innerentity = new Entity(child.getLink(), child.getSummary(), child.getImageUrl(), innerAttributes);
            innerds.entities.add(innerentity);
        }

        // String.valueOf turns a null cardType into the text "null" rather than a null widget
        // type. The parent entity goes on the widget and the child row on the widget items, both
        // at the same positions.
        MynacoEvent event = MynacoEventBuilder
                .with()
                .add(widgetConfig)
                .addScreen(screen)
                .addWidget(MynacoWidgetBuilder.with()
                        .name("")
                        .type(String.valueOf(cardType))
                        .position(position, serialPos)
                        .addData(ds)
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with()
                        .name("")
                        .position(position, serialPos)
                        .type("Widget_Row")
                        .addData(innerds)
                        .build()).build();
        sendEvent(event, context);
    }

    public static MynacoEvent buildBannerChildClickEvent(WeakReference<AnalyticsTracker> weakActivity, String type, String widgetName,
                                                              String landingPageId, int position, int serialPos, String url,
                                                              String entityId, CatalogNode object) {
        // A null reference gives null, which sendEvent ignores. object must be non-null since its
        // fields fill the inner entity.
        if (weakActivity == null) {
            return null;
        }

        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "entity_event");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("eventName", "banner-child-click");

        Screen screen = weakActivity.get().currentScreen();
        screen.screenName = landingPageScreenName(type, widgetName);
        screen.screenType = landingPageScreenType(type);
        screen.url = landingPageUrl(landingPageId, type);
        screen.variant = "native";

        // The parent widget is always described as a carousel, whatever widgetName or type are.
        DataSet ds = new DataSet();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("cardType", "carousel");
        Entity entity = new Entity(entityId, "", "carousel", attributes);
        ds.entities.add(entity);

        DataSet innerds = new DataSet();
        Map<String, Object> innerAttributes = new HashMap<>();
        innerAttributes.put("anchorBannerId", object.getLink());
        innerAttributes.put("banner_text", object.getSummary());
        innerAttributes.put("discountedPrice", "");
        innerAttributes.put("price", "");
        innerAttributes.put("url", url);

        // The tapped child is keyed by its link, with the summary as name and the image url as
        // entity type. This is the same layout as each row in sendBannerChildLoad.
        Entity innerentity = new Entity(
                object.getLink(), object.getSummary(), object.getImageUrl(), innerAttributes);
        innerds.entities.add(innerentity);

        MynacoEvent event = MynacoEventBuilder
                .with()
                .add(widgetConfig)
                .addScreen(screen)
                .addWidget(MynacoWidgetBuilder.with()
                        .name(widgetName)
                        .type("CAROUSEL_ITEM_IMAGES")
                        .position(position, serialPos)
                        .addData(ds)
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with()
                        .position(position, serialPos)
                        .type("BANNER_ITEM")
                        .addData(innerds)
                        .build()).build();
        return event;
    }

    public static MynacoEvent buildNaviClickEvent(
            WeakReference<AnalyticsTracker> weakActivity, String type, String widgetName,
            String landingPageId, int position, int serialPos, String url, String entityId) {
        // Returns null only for a null reference; otherwise the current screen is read at once.
        if (weakActivity == null) {
            return null;
        }

        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "entity_event");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("eventName", "navi-click");

        Screen screen = weakActivity.get().currentScreen();
        screen.screenName = landingPageScreenName(type, widgetName);
        screen.screenType = landingPageScreenType(type);
        screen.url = landingPageUrl(landingPageId, type);
        screen.variant = "native";

        // Unlike the banner events, the tapped entity goes into the widget items and the
        // navigation widget carries no data.
        DataSet ds = new DataSet();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("cardType", "navigation");
        attributes.put("url", url);
        Entity entity = new Entity(entityId, "", "navigation", attributes);
        ds.entities.add(entity);

        MynacoEvent event = MynacoEventBuilder
                .with()
                .add(widgetConfig)
                .addScreen(screen)
                .addWidget(MynacoWidgetBuilder.with()
                        .name(widgetName)
                        .type("navigation")
                        .position(position, serialPos)
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with()
                        .position(position, serialPos)
                        .type("NAVIGATION_GROUP_ITEM")
                        .addData(ds)
                        .build()).build();
        return event;
    }

    public static MynacoEvent buildNaviChildClickEvent(WeakReference<AnalyticsTracker> weakActivity, String type, String itemName,
                                                       String landingPageId, int position, int serialPos, String url, String parent) {
        // Returns null only for a null reference.
        if (weakActivity == null) {
            return null;
        }

        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "entity_event");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("eventName", "navi-child-click");

        Screen screen = weakActivity.get().currentScreen();
        screen.screenName = landingPageScreenName(type, itemName);
        screen.screenType = landingPageScreenType(type);
        screen.url = landingPageUrl(landingPageId, type);
        screen.variant = "native";

        DataSet ds = new DataSet();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("cardType", "navigation");
        attributes.put("url", url);
        attributes.put("parent", parent);
        // The child has no id, so it is identified by itemName, with the parent's label kept as an
        // attribute.
        Entity entity = new Entity("", itemName, "navigation", attributes);
        ds.entities.add(entity);

        MynacoEvent event = MynacoEventBuilder
                .with()
                .add(widgetConfig)
                .addScreen(screen)
                .addWidget(MynacoWidgetBuilder.with()
                        .name("")
                        .type("navigation")
                        .position(position, serialPos)
                        .build())
                .addWidgetItems(MynacoWidgetBuilder.with()
                        .position(position, serialPos)
                        .type("NAVIGATION_GROUP_ITEM")
                        .addData(ds)
                        .build()).build();
        return event;
    }
    /*
   * Add to cart
   * */
    public static void sendAddToCart(Product2 mProduct, Screen screen, Context context, String addedExtra) {
        // eventPayload holds event-level keys merged by the builder. additionalProperties becomes
        // the attributes of the screen's data set.
        Map<String, Object> eventPayload = new HashMap<>();
        Map<String, Object> additionalProperties = new HashMap<>();

        String name = "";

        String styleId = "";
        // The SKU is recorded even when mProduct is null. The product fields below are added only
        // when a product is given.
        additionalProperties.put("sku-id", addedExtra);
        if (null != mProduct) {
            styleId = mProduct.getId();
            name = mProduct.getModel();
            additionalProperties.put("gender", mProduct.getBrand());
            additionalProperties.put("masterCategory", mProduct.getGender());
            additionalProperties.put("subCategory", mProduct.getTitle());
            additionalProperties.put("articleType", mProduct.getGender());
            additionalProperties.put("price", mProduct.getSizeGuide());
            additionalProperties.put("price-mrp", mProduct.getPriceText());
            additionalProperties.put("brand", mProduct.getDiscount());
            additionalProperties.put("styleId", styleId);

        }

        eventPayload.put("eventName", "addToCart");
        eventPayload.put("eventType", "entity_event");
        eventPayload.put("eventCategory", "pdp");
        eventPayload.put("actionOnEntity", "pdp");
        eventPayload.put("event-type", "product-event");

        // Only the id is set on the product sent in the ecommerce block. With no product it is the
        // empty string.
        MynacoProduct mynacoProduct = new MynacoProduct(MynacoProduct.ProductType.PRODUCT);
        mynacoProduct.id = String.valueOf(styleId);

        // The product id is used as both the data set id and the event label source. When mProduct
        // is null it stays "".
        screen.dataSet = new SingleDataSet(mynacoProduct.id, name,
                "product", additionalProperties);

        // screen must be non-null since its name is read here. The label repeats the id on both
        // sides of a bar, for example "123|123", or "|" with no product.
        MynacoEvent event = MynacoEventBuilder.with()
                .add(eventPayload)
                .category("shopping")
                .action("addToCart")
                .label(styleId + "|" + styleId)
                .value(null)
                .addScreen(screen)
                .type("ecommerce-pdp-add-to-cart")
                .screenName(screen.screenName)
                .addEcommerce(MynacoEcommerceBuilder.with().type("add")
                        .addProduct("Cart", mynacoProduct).build()
                ).build();

        sendEvent(event, context);
    }
    public static void sendPushNotificationEvent(AnalyticsEvent object, Context context, String url) {
        // A null notification is ignored. Its action must be non-null, because a switch on a null
        // String throws NullPointerException.
        if (object == null) {
            return;
        }
        com.valvavo.data.Product2 notificationModel = object.getType();
        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "entity_event");
        widgetConfig.put("event_meta_version", "1.3.0");

        boolean sendNotification = false;
        String actionOnEntity = object.getAction();

        // Only Received, Open and Dismissed name an event and allow sending. For any other action
        // the payload is still built, then dropped.
        switch (actionOnEntity) {
            case "Received":
                widgetConfig.put("eventName", "push-notification-received");
                sendNotification = true;
                break;
            case "Open":
                widgetConfig.put("eventName", "push-notification");
                sendNotification = true;
                break;
            case "Dismissed":
                widgetConfig.put("eventName", "push-notification-dismissed");
                sendNotification = true;
                break;
            default:
                break;


        }

        widgetConfig.put("eventCategory", "Notification");

        widgetConfig.put("actionOnEntity", "payload");
        SingleDataSet ds = new SingleDataSet();
        Map<String, Object> attributes = new HashMap<>();
        ds.entityType = "notification";
        // Any exception while reading the notification model is ignored. Attributes set before the
        // failure are kept, and the entity id and name may stay unset.
        try {
                 attributes.put("isSilentPush", notificationModel.isAvailable());
                 attributes.put("notificationId", notificationModel.getColor());
                 attributes.put("notification_class", notificationModel.getDescription());
                 attributes.put("notification_message", notificationModel.getSize());
                 attributes.put("notification_priority", notificationModel.getQuantity());
                 attributes.put("notification_title", notificationModel.getUrl());

                 attributes.put("notification_type", "TRAY");

                 ds.entityId = notificationModel.getColor();
                 ds.entityName = notificationModel.getPrice();
        } catch (Exception e){
        }
        // The map is assigned after the try so the data set always has attributes, even if the
        // model could not be read.
        ds.entityAttributes = attributes;
        try {
            // url must be non-null. Only an unsupported charset is caught here, and the decoded
            // value is used for both url and referrer.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
        }

        if (sendNotification) {
            MynacoEvent event = MynacoEventBuilder.with()
                    .add(widgetConfig)
                    .add("url", url)
                    .add("referrer", url)
                    .addUserData(getUtmParams(Valvavo.getInstance()))
                    .addCustomData(new CustomData(notificationModel.getUrl(), null,
                            null, null, null))
                    .addDataSet(ds)
                    .addMappingData(new CustomData("notification media type",
                            null, null, null, null))
                    .build();
            sendEvent(event, context);
        }

    }
    public static void sendRemoveFromCollection(Object object,
                                                Screen screen, Context context, String removeSource) {
        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("eventName", "removeFromCollection");
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "entity_event");
        widgetConfig.put("event_meta_version", "1.3.0");

        // The caller's screen is changed before the source is checked, so it keeps this type even
        // when nothing is sent.
        screen.screenType = ("ecommerce-cart-remove-item");

        boolean addToMynaco = false;

        List<Entity> entities = new ArrayList<>();
        Map<String, Object> entityProperties = new HashMap<>();

        // The source name is compared case-insensitively and must match the object's runtime type.
        // A pdp source with a CatalogProduct, for example, sends nothing.
        if (StringHelper.equalsIgnoreCaseNullSafe(removeSource, "pdp")
                && object instanceof Product2) {

            addToMynaco = true;
            Product2 product2 = (Product2) object;
            entityProperties.put("discountedPrice", product2.getSizeGuide());
            entityProperties.put("price", product2.getPriceText());

            entities.add(new Entity(product2.getId(), product2.getModel(),
                    "product", entityProperties));

        } else if (StringHelper.equalsIgnoreCaseNullSafe(removeSource, "wishlist")
                && object instanceof MenuEntry) {

            addToMynaco = true;
            MenuEntry homeGridItem = (MenuEntry) object;
            entityProperties.put("discountedPrice", homeGridItem.getDiscountedPrice());
            entityProperties.put("price", homeGridItem.getPrice());

            entities.add(new Entity(homeGridItem.getSku(), homeGridItem.getName(),
                    "product", entityProperties));

        } else if (StringHelper.equalsIgnoreCaseNullSafe(removeSource, "catalog")
                && object instanceof CatalogProduct) {

            addToMynaco = true;
            CatalogProduct product = (CatalogProduct) object;
            entityProperties.put("discountedPrice", product.getSpecialPrice());
            entityProperties.put("price", product.getPriceText());

            entities.add(new Entity(product.getSku(), product.getBrandName(),
                    "product", entityProperties));
        }

        // At most one branch matched, so entities holds exactly one product whenever an event is
        // sent.
        if (addToMynaco) {
            MynacoEvent event = MynacoEventBuilder.with()
                    .add(widgetConfig)
                    .addCustomData(new CustomData("Wishlist", "wishlist", null, null, null))
                    .addScreen(screen)
                    .addWidgetItems(MynacoWidgetBuilder.with().name("product_details")
                            .addData(entities)
                            .build())
                    .build();
            sendEvent(event, context);
        }
    }
    public static void sendInstallEvent(Context context) {
        // Any failure while building or sending is logged instead of thrown, so install tracking
        // can't break its caller.
        try {
            Map<String, Object> widgetConfig = new HashMap<>();
            widgetConfig.put("eventName", "install");
            widgetConfig.put("event_payload_version", "1.1.0");
            widgetConfig.put("eventType", "entity_event");
            widgetConfig.put("event_meta_version", "1.3.0");

            MynacoEvent event = MynacoEventBuilder.with()
                    .add(widgetConfig)
                    .addUserData(getUtmParams(context))
                    .build();
            sendEvent(event, context);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    public static void sendDeeplinkEvent(Context context, String shareUrl) {
        try {
            Map<String, Object> widgetConfig = new HashMap<>();
            widgetConfig.put("eventName", "Deeplink");
            widgetConfig.put("event_payload_version", "1.1.0");
            widgetConfig.put("eventType", "entity_event");
            widgetConfig.put("event_meta_version", "1.3.0");

            // Decoding runs inside the try, so a null or badly encoded url is logged and no event
            // is sent.
            shareUrl = URLDecoder.decode(shareUrl, "UTF-8");
            MynacoEvent event = MynacoEventBuilder.with()
                    .add(widgetConfig)
                    .add("url", shareUrl)
                    .add("referrer", shareUrl)
                    .addUserData(getUtmParams(context))
                    .build();
            sendEvent(event, context);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * No context is passed in, so the application instance is used and login extras are still
     * attached.
     */
    public static void sendAppLaunchEvent() {
        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("eventCategory", "");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "other");
        widgetConfig.put("eventName", "appLaunch");

        MynacoEvent event = MynacoEventBuilder.with()
                .add(widgetConfig)
                .build();
        sendEvent(event, Valvavo.getInstance());
    }
    public static HashMap<String, Object> getUtmParams(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        HashMap<String, Object> ir = null;
        // The flag defaults to true, so the parameters are returned until "ir_sent" is stored as
        // false. After that the method returns null.
        if (prefs.getBooleanOrDefault("ir_sent", true)) {
            String source = prefs.getString("utm_source");
            String medium = prefs.getString("utm_medium");
            String campaign = prefs.getString("utm_campaign");
            String content = prefs.getString("utm_content");
            String term = prefs.getString("utm_term");

            // All five keys are always present in the returned map, each holding what getString
            // returned for it.
            ir = new HashMap<>();
            ir.put("utm_source", source);
            ir.put("utm_campaign", campaign);
            ir.put("utm_medium", medium);
            ir.put("utm_term", term);
            ir.put("utm_content", content);
        }
        return ir;
    }
    public static void sendNpsEvent(Screen screen, HashMap<String, Integer> questionList) {
        Map<String, Object> widgetConfig = new HashMap<>();
        widgetConfig.put("eventCategory", "J Platform NPS");
        widgetConfig.put("event_meta_version", "1.3.0");
        widgetConfig.put("event_payload_version", "1.1.0");
        widgetConfig.put("eventType", "other");
        widgetConfig.put("eventName", "J Platform NPS - Questions answered");

        // Entity ids count from 1 in the map's iteration order. A HashMap does not define that
        // order, so the ids are not tied to particular questions.
        List<Entity> entities = new ArrayList<>();
        int i = 1;

        for (Map.Entry<String, Integer> entry : questionList.entrySet()) {
            // An answer of 0 is sent as -1. For example, {"q1": 4, "q2": 0} gives names "q1::4"
            // and "q2::-1". questionList must be non-null.
            entities.add(new Entity(i + "", entry.getKey() + "::" + (entry.getValue() == 0 ? -1 : entry.getValue()), "question", null));
            i += 1;
        }

        MynacoEvent event = MynacoEventBuilder.with()
                .add(widgetConfig)
                .addScreen(screen)
                .addWidgetItems(MynacoWidgetBuilder.with().name("Q")
                        .addData(entities)
                        .build())
                .build();

        // The application instance serves as context, so login extras are attached to every survey
        // event.
        sendEvent(event, Valvavo.getInstance());
    }

}
