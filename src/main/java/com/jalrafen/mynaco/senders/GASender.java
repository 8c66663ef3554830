/*
 * Turns GA result sets into Google Analytics hits sent through one Tracker. The single instance is
 * built on the first getSharedInstance call: the constructor applies the log level from the "GA"
 * configurator in MynACo's map, then obtains the app tracker. Each track method casts the input to
 * its own result-set type, fills a HitBuilders builder from the optional fields, sets the
 * tracker's screen name and sends. Every method holds the instance lock because the screen name is
 * shared tracker state set just before each send.
 */
package com.jalrafen.mynaco.senders;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.Promotion;
import com.jalrafen.mynaco.MynACo;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.GAECommerceEventResultSet;
import com.jalrafen.mynaco.builders.resultset.GAECommerceScreenEventResultSet;
import com.jalrafen.mynaco.builders.resultset.GAEventResultSet;
import com.jalrafen.mynaco.builders.resultset.GAScreenEventResultSet;
import com.jalrafen.mynaco.config.AToolConfigurator;
import com.jalrafen.mynaco.config.GAToolConfigurator;
import com.jalrafen.mynaco.config.GATracker;

import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class GASender extends MynacoSender {

    private static GASender mGASender;
    private Tracker tracker;

    /**
     * Any exception here is logged and leaves tracker null; every track method then builds its hit
     * but sends nothing.
     */
    private GASender(Context context) {
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            AToolConfigurator atoolConfigurator = (AToolConfigurator) MynACo.instance().getToolConfiguratorMap().get("GA");
            // A missing "GA" entry fails the instanceof test, so the log level is left as it was.
            if (atoolConfigurator instanceof GAToolConfigurator) {
                GAToolConfigurator gaToolConfigurator = (GAToolConfigurator) atoolConfigurator;
                analytics.getLogger().setLogLevel(gaToolConfigurator.getLogLevel());

            }
            tracker = GATracker.getTracker(context, GATracker.TrackerName.APP_TRACKER, analytics);

        } catch (Exception e) {
            Log.e(GASender.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * The first caller's context is used to build the tracker; later contexts are ignored.
     */
    public static GASender getSharedInstance(Context context) {
        if (mGASender == null) {
            mGASender = new GASender(context);
        }
        return mGASender;
    }

    @Override
    public void trackEvent(Context context, EventResultset eventResultset) {
        synchronized (this) {
            // A result set of any other type throws ClassCastException here.
            GAEventResultSet gaEventResultSet = (GAEventResultSet) eventResultset;
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(gaEventResultSet.category)
                    .setAction(gaEventResultSet.action);
            if (StringUtils.isNotEmpty(gaEventResultSet.label)) {
                builder.setLabel(gaEventResultSet.label);
            }
            if (gaEventResultSet.value != null) {
                builder.setValue(gaEventResultSet.value);
            }
            if (gaEventResultSet.nonInteractive) {
                builder.setNonInteraction(true);
            }
            String campaignData = gaEventResultSet.campaignData;
            // Campaign data is applied only when it holds one of these keys; for example
            // "utm_source=x&utm_medium=y" is used, while "ref=abc" is dropped.
            if (StringUtils.isNotEmpty(campaignData)
                    && (campaignData.contains("utm_campaign")
                    || campaignData.contains("utm_source")
                    || campaignData.contains("utm_medium")
                    || campaignData.contains("utm_term")
                    || campaignData.contains("utm_content")
                    || campaignData.contains("gclid"))) {
                builder.setCampaignParamsFromUrl(campaignData);
            }

            if (gaEventResultSet.mCustomDimensionsMap != null && CollectionUtils
                    .isNotEmpty(gaEventResultSet.mCustomDimensionsMap.entrySet())) {
                // Keys are custom dimension indexes; each entry sets one dimension on the hit.
                for (Map.Entry<Integer, String> entry : gaEventResultSet.mCustomDimensionsMap.entrySet()) {
                    builder.setCustomDimension(entry.getKey(), entry.getValue());
                }
            }


            if (tracker != null) {
                // With no screen name, the tracker keeps whatever screen name an earlier send left
                // on it.
                if (StringUtils.isNotEmpty(gaEventResultSet.screenName)) {
                    tracker.setScreenName(gaEventResultSet.screenName);
                }
                tracker.send(builder.build());
            }
        }
    }

    @Override
    public void trackScreenEvent(EventResultset eventResultset) {
        synchronized (this) {
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            GAScreenEventResultSet gaScreenEventResultSet = (GAScreenEventResultSet) eventResultset;
            if (gaScreenEventResultSet.mContentGroupMap != null && CollectionUtils
                    .isNotEmpty(gaScreenEventResultSet.mContentGroupMap.entrySet())) {
                // Content groups are written by their raw key through the generic set call.
                for (Map.Entry<String, String> entry : gaScreenEventResultSet.mContentGroupMap.entrySet()) {
                    builder.set(entry.getKey(),entry.getValue());
                }
            }

            if (gaScreenEventResultSet.mCustomDimensionsMap != null && CollectionUtils
                    .isNotEmpty(gaScreenEventResultSet.mCustomDimensionsMap.entrySet())) {
                for (Map.Entry<Integer, String> entry : gaScreenEventResultSet.mCustomDimensionsMap.entrySet()) {
                    builder.setCustomDimension(entry.getKey(), entry.getValue());
                }
            }

            // An empty screen name becomes "Not Set", and this change is written back into the
            // caller's result set.
            if(StringUtils.isEmpty(gaScreenEventResultSet.mScreenName)) {
                gaScreenEventResultSet.mScreenName ="Not Set";
            }

            if (tracker != null) {
                // Unlike trackEvent, the screen name is always set here, since the check above
                // guarantees a value.
                tracker.setScreenName(gaScreenEventResultSet.mScreenName);
                tracker.send(builder.build());
            }
        }
    }

    @Override
    public void trackEcommerceEvent(EventResultset eventResultset) {
        synchronized (this) {
            GAECommerceEventResultSet gaeCommerceEventResultSet = (GAECommerceEventResultSet) eventResultset;
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();

            if (gaeCommerceEventResultSet.productList != null) {
                for (Product product : gaeCommerceEventResultSet.productList) {
                    event.addProduct(product);
                }
            }

            if (gaeCommerceEventResultSet.impressionList != null) {
                for (Product product : gaeCommerceEventResultSet.impressionList) {
                    // Every impression shares the single list name from the result set.
                    event.addImpression(product, gaeCommerceEventResultSet.impressionListName);
                }
            }

            if (gaeCommerceEventResultSet.productAction != null) {
                event.setProductAction(gaeCommerceEventResultSet.productAction);
            }

            if (gaeCommerceEventResultSet.promotionList != null) {
                for (Promotion promotion : gaeCommerceEventResultSet.promotionList) {
                    event.addPromotion(promotion);
                }
                // The promotion action is applied only when a promotion list exists, even if that
                // list is empty.
                event.setPromotionAction(gaeCommerceEventResultSet.promotionAction);
            }

            // Category and action are set even when null; label and value are added only when
            // present.
            event.setCategory(gaeCommerceEventResultSet.category);
            event.setAction(gaeCommerceEventResultSet.action);

            if (StringUtils.isNotEmpty(gaeCommerceEventResultSet.label)) {
                event.setLabel(gaeCommerceEventResultSet.label);
            }
            if (gaeCommerceEventResultSet.value != null) {
                event.setValue(gaeCommerceEventResultSet.value);
            }

            if (tracker != null) {
                // The screen name is set without an emptiness check, so it replaces whatever an
                // earlier hit left.
                tracker.setScreenName(gaeCommerceEventResultSet.screenName);
                tracker.send(event.build());
            }
        }
    }

    @Override
    public void trackEcommerceScreenEvent(EventResultset eventResultset) {
        synchronized (this) {
            GAECommerceScreenEventResultSet gaeCommerceScreenEventResultSet = (GAECommerceScreenEventResultSet) eventResultset;
            HitBuilders.ScreenViewBuilder screenView = new HitBuilders.ScreenViewBuilder();
            if (gaeCommerceScreenEventResultSet.mContentGroupMap != null
                    && !gaeCommerceScreenEventResultSet.mContentGroupMap.isEmpty()) {
                for (Map.Entry<String, String> entry : gaeCommerceScreenEventResultSet.mContentGroupMap.entrySet()) {
                    screenView.set(entry.getKey(), entry.getValue());
                }
            }
            // This map must be non-null; a null map throws NullPointerException here.
            for (Map.Entry<Integer, String> entry : gaeCommerceScreenEventResultSet.mCustomDimensionsMap.entrySet()) {
                screenView.setCustomDimension(entry.getKey(), entry.getValue());
            }
            if (gaeCommerceScreenEventResultSet.productList != null) {
                for (Product product : gaeCommerceScreenEventResultSet.productList) {
                    screenView.addProduct(product);
                }
            }
            if (gaeCommerceScreenEventResultSet.impressionList != null) {
                for (Product product : gaeCommerceScreenEventResultSet.impressionList) {
                    screenView.addImpression(product, gaeCommerceScreenEventResultSet.impressionListName);
                }
            }
            if (gaeCommerceScreenEventResultSet.productAction != null) {
                screenView.setProductAction(gaeCommerceScreenEventResultSet.productAction);
            }
            // As in trackEcommerceEvent, the promotion action follows the list's presence.
            if (gaeCommerceScreenEventResultSet.promotionList != null) {
                for (Promotion promotion : gaeCommerceScreenEventResultSet.promotionList) {
                    screenView.addPromotion(promotion);
                }
                screenView.setPromotionAction(gaeCommerceScreenEventResultSet.promotionAction);
            }
            if (tracker != null) {
                tracker.setScreenName(gaeCommerceScreenEventResultSet.screenName);
                tracker.send(screenView.build());
            }
        }
    }
}
