// Stand-in for the AppsFlyer SDK (not served): an attribution service is not rebuilt. It keeps the
// settings and the in-app events it is given; with no attribution server, no conversion data
// arrives, so the registered listener is only kept.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private String customerUserId;
    private AppsFlyerConversionListener conversionListener;
    private final List<Map<String, Object>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        if (listener != null) {
            conversionListener = listener;
        }
        return this;
    }

    public void startTracking(Application application) {
    }

    public void enableUninstallTracking(String senderId) {
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void sendDeepLinkData(Activity activity) {
    }

    public void setCustomerIdAndTrack(String id, Context context) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = new HashMap<>(eventValues);
        event.put("af_event_name", eventName);
        synchronized (events) {
            events.add(event);
        }
    }
}
