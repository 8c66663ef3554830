/*
 * Builds the session block of an event from two sources. Session id, auto-increment id and start
 * time come from the shared MetaDataHelper for the given Context. Referer, server offset, request
 * id, URL and referrer come from the event payload, and the landing screen comes from its
 * screenName. The constructor catches any exception and only logs it, so fields after the failing
 * call keep their defaults (null, or 0 for startTime).
 */
package com.jalrafen.mynaco.builders.resultset;

import android.content.Context;
import android.util.Log;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.utils.MetaDataHelper;
import com.jalrafen.mynaco.utils.MynACoUtility;

import java.io.Serializable;

/**
 * The type Session.
 */
public class Session implements Serializable {
    private static final String TAG = "Session";
    @SerializedName("session_id")
    public String sessionID;
    @SerializedName("previous_screen")
    String httpReferer;
    @SerializedName("server_offset")
    Long serverOffset;
    @SerializedName("request_id")
    String requestID;
    @SerializedName("auto_id")
    public Long autoID;
    @SerializedName("session_referrer")
    public SessionReferer sessionReferer;
    @SerializedName("start_time")
    long startTime;
    @SerializedName("landing_screen")
    String landingScreen;

    public Session(Context context, MynacoEvent beaconEvent) {
        MetaDataHelper metaDataHelper = MetaDataHelper.getSharedInstance();
        try {
            sessionID = metaDataHelper.getSessionId(context);
            httpReferer = MynACoUtility.getPropValueAsStringForKey(beaconEvent.payload, "httpReferer");
            serverOffset = MynACoUtility.getPropValueAslongForKey(beaconEvent.payload, "offset");
            requestID = MynACoUtility.getPropValueAsStringForKey(beaconEvent.payload, "requestId");
            autoID = metaDataHelper.getAutoIncrementId(context);
            // The URL and referrer lookups are evaluated before SessionReferer is built, so a
            // failure in either leaves sessionReferer null.
            sessionReferer = new SessionReferer(MynACoUtility.getPropValueAsStringForKey(beaconEvent.payload, "url"), MynACoUtility.getPropValueAsStringForKey(beaconEvent.payload, "referrer"));
            startTime = metaDataHelper.getSessionStartTime(context);
            landingScreen = beaconEvent.screenName;
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage(), exception);

        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Session)) return false;
        Session session = (Session) o;
        // sessionReferer is compared with Objects.equal, and SessionReferer defines no equals, so
        // this check passes only when both sessions hold the same instance or both hold null;
        // startTime is boxed to Long for the call.
        return (!Objects.equal(sessionID, session.sessionID)) ||
                !Objects.equal(httpReferer, session.httpReferer) ||
                !Objects.equal(serverOffset, session.serverOffset) ||
                !Objects.equal(requestID, session.requestID) ||
                !Objects.equal(autoID, session.autoID) ||
                !Objects.equal(sessionReferer, session.sessionReferer) ||
                !Objects.equal(startTime, session.startTime) ||
                !Objects.equal(landingScreen, session.landingScreen) ? false : true;
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals; the sessionReferer term contributes its identity
        // hash.
        return Objects.hashCode(sessionID, httpReferer, serverOffset, requestID, autoID, sessionReferer, startTime, landingScreen);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).addValue(sessionID)
                .addValue(httpReferer)
                .addValue(serverOffset)
                .addValue(requestID)
                .addValue(autoID)
                .addValue(sessionReferer)
                .addValue(startTime)
                .addValue(landingScreen)
                .toString();
    }

}
