/*
 * Declares what an analytics manager offers: adding and removing providers under a client key;
 * sending events, transaction events with a transaction id, screen views, goal steps, install
 * referral data and named events with a Bundle payload; and switching debug mode either without or
 * with a client key.
 */
package com.valdano.basephonepemodule.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

public interface AnalyticsManagerContract {

    void addAnalyticsProvider(AnalyticsProvider analyticsProvider, String clientKey);

    void removeAnalyticsProvider(String clientKey);

    void sendEventNow(String category, String action, AnalyticsInfo info, Long eventLabel);

    void logGoalStep(String goalId);

    void sendEvent(String category, String action, AnalyticsInfo info, Long eventLabel);

    void sendScreenView(String category);

    AnalyticsInfo getOneTimeAnalyticsInfo();

    void sendTuneEvent(Context context, String type);

    void setDebugMode(boolean enabled);

    void setDebugMode(String clientKey, boolean enabled);

    int getAnalyticsEnableType();

    void sendInstallReferralData(String iReferrerString);

    void sendIntimationNeededForFutureEvent(String trackGraphIdentifier, HashMap<String, Object> clientParams);

    void onEvent(String eventName, Bundle eventData);

    void sendTransactionEvent(String category, String action, AnalyticsInfo analyticsInfo, String transactionId);
}
