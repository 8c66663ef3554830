/*
 * Analytics contract: track a MynacoEvent, build a Bundle or a Referrer from an event, and report
 * the current Screen.
 */
package com.valvavo.android.view.activity.callbacks;

import android.os.Bundle;

import com.jalrafen.mynaco.builders.resultset.Referrer;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.data.MynacoEvent;

public interface AnalyticsTracker {
    public void track(MynacoEvent event);

    public Bundle createBundle(MynacoEvent event);

    public Screen currentScreen();

    Referrer createReferrer(MynacoEvent event);
}
