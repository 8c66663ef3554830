package com.jalrafen.mynaco.config;

import android.content.Context;

import com.jalrafen.mynaco.utils.MetaDataHelper;

/**
 * Configures android GA sdk
 */

public class GAToolConfigurator extends AToolConfigurator {


    /**
     * Resource ids default to 0 until set, and 0 is never a valid Android resource id.
     */
    private int appTrackerResId;
    private int globalTrackerResId;
    private int ecommerceTrackerResId;
    private String propertyId;
    private int logLevel;

    public int getAppTrackerResId() {
        return appTrackerResId;
    }

    public int getGlobalTrackerResId() {
        return globalTrackerResId;
    }

    public int getEcommerceTrackerResId() {
        return ecommerceTrackerResId;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Each call returns a fresh configurator whose ids are 0, property id null and log level 0
     * (VERBOSE).
     */
    public static GAToolConfigurator instance() {

        return new GAToolConfigurator();
    }

    private GAToolConfigurator() {

    }

    /**
     * configures the raw resource id for app tracker resource
     *
     * @param resId resource id of app tarcking id xml file
     * @return
     */
    public GAToolConfigurator appTrackerResourceId(int resId) {

        this.appTrackerResId = resId;

        return this;
    }

    /**
     * configures the raw resource id for global tracker resource
     *
     * @param resId resource id of global tarcking id xml file
     * @return
     */
    public GAToolConfigurator globalTrackerResourceId(int resId) {

        this.globalTrackerResId = resId;

        return this;
    }

    /**
     * configures the raw resource id for ecommerce tracker resource
     *
     * @param resId resource id of ecommerce tarcking id xml file
     * @return
     */
    public GAToolConfigurator ecommerceTrackerResourceId(int resId) {

        this.ecommerceTrackerResId = resId;

        return this;
    }

    /**
     * configures the Property Id for app tracker
     *
     * @param propertyId Set Property Id for App Tracker
     * @return
     */
    public GAToolConfigurator propertyId(String propertyId, Context context) {

        this.propertyId = propertyId;
        // The property id is also persisted through MetaDataHelper, because GATracker reads it
        // from there rather than from this object when building non-app trackers.
        MetaDataHelper.getSharedInstance().saveGAPropertyId(context, propertyId);
        return this;
    }

    /**
     * Sets the GA log level
     *
     * @param logLevel LogLevels available are Verbose, Error, Warnn, and Info
     * @return
     */
    public GAToolConfigurator logLevel(int logLevel) {

        this.logLevel = logLevel;

        return this;
    }

    /**
     * These values are plain ints; logLevel accepts any int and does not check it against this
     * set.
     */
    public interface LogLevel {

        int VERBOSE = 0;
        int INFO = 1;
        int WARNING = 2;
        int ERROR = 3;

    }


}
