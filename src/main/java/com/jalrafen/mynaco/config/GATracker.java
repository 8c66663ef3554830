package com.jalrafen.mynaco.config;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalrafen.mynaco.MynACo;
import com.jalrafen.mynaco.constants.MynacoKeys;
import com.jalrafen.mynaco.utils.MetaDataHelper;

import java.util.HashMap;

/**
 * Used to instantiate GA tracking objects
 */

public class GATracker {
    /**
     * Tracker types that can be requested
     */
    public enum TrackerName {
        APP_TRACKER,

        GLOBAL_TRACKER,

        ECOMMERCE_TRACKER;

    }

    /**
     * Trackers are cached per name for the life of the process, so later configuration changes do
     * not affect a tracker already created.
     */
    private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /***
     * Lazy Call
     * @param trackerName: AppTracker, EcommerceTracker, GlobalTracker
     * @return: Tracker defined by trackerName
     */
    public static synchronized Tracker getTracker(Context context, TrackerName trackerName, GoogleAnalytics googleAnalytics) {

        // If no GA configurator is registered, nothing is created and the result is whatever is
        // already cached, possibly null.
        AToolConfigurator config = (AToolConfigurator) MynACo.instance().getToolConfiguratorMap().get(MynacoKeys.AnalyticTools.GA);

        if (config instanceof GAToolConfigurator) {

            GAToolConfigurator ga = (GAToolConfigurator) config;

            // A cached entry is never replaced, even if it was stored as null.
            if (!mTrackers.containsKey(trackerName)) {

                Tracker t = null;
                // Only the app tracker is built from its resource id; global and ecommerce
                // trackers ignore their configured resource ids.
                if (trackerName == TrackerName.APP_TRACKER) {
                    t = googleAnalytics.newTracker(ga.getAppTrackerResId());
                }

                /*
                We always need app tracker created from raw xml id
                 */
                else {
                    // The property id comes from MetaDataHelper, so propertyId must have been
                    // called with a context before this point for the saved value to exist.
                    t = googleAnalytics.newTracker(MetaDataHelper.getSharedInstance().getGAPropertyId(context));
                }

                mTrackers.put(trackerName, t);
            }
        }

        return mTrackers.get(trackerName);
    }
}
