/*
 * Analytics contract that sets the current screen and records AnalyticsEvent instances through
 * track or trackOnce.
 */
package com.valvavo.callback;

import com.valvavo.data.AnalyticsEvent;

public interface Tracker2 {
    public void setScreen(String screenName);
    public void track(AnalyticsEvent event);
    public void trackOnce(AnalyticsEvent event);
}
