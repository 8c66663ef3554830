/*
 * Forwards FBEventResultSet events to the Facebook AppEventsLogger. trackEvent copies every
 * data-map entry into a Bundle as a string, with null values becoming "". When an "MRP_PRICE"
 * entry exists it becomes the event's numeric value: a purchase event goes to logPurchase in INR,
 * any other to logEvent with that value. Null input, other result-set types and an empty event ID
 * are ignored without error.
 */
package com.jalrafen.mynaco.senders;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.FBEventResultSet;
import com.jalrafen.mynaco.exceptions.MynacoException;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FBSender {

    private Context context;
    private static FBSender mFBSender;

    public FBSender(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later contexts are ignored once the instance exists.
     */
    public static FBSender getSharedInstance(Context context) {
        if (mFBSender == null) {
            mFBSender = new FBSender(context);
        }
        return mFBSender;
    }

    public void trackEvent(EventResultset eventResultset)
            throws MynacoException {
        if (eventResultset != null
                && (eventResultset instanceof FBEventResultSet)) {
            if (StringUtils.isEmpty(eventResultset.eventId)) {
                return;
            }

            Bundle bundle = new Bundle();
            FBEventResultSet fbResultSet = (FBEventResultSet) eventResultset;


            for (Map.Entry<String, Object> entry : fbResultSet.mDataMap.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : "");
            }

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            if (fbResultSet.mDataMap.get("MRP_PRICE") != null) {
                // The price must be a boxed Double, because the (double) casts below unbox it; any
                // other type throws ClassCastException.
                Object price = fbResultSet.mDataMap.get("MRP_PRICE");
                // Removed so the price is sent only as the numeric value and not also as a string
                // parameter.
                bundle.remove("MRP_PRICE");
                if (fbResultSet.eventId.equalsIgnoreCase(AppEventsConstants.EVENT_NAME_PURCHASED)) {
                    logger.logPurchase(BigDecimal.valueOf((double) price), Currency.getInstance("INR"), bundle);
                } else {
                    logger.logEvent(eventResultset.eventId, (double) price, bundle);
                }
            } else {
                logger.logEvent(eventResultset.eventId, bundle);
            }
        }
    }

}
