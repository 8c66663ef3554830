/*
 * Delays the deep-link hand-off: every time the screen starts it schedules one navigation call
 * after a delay read from remote configuration, and it cancels that call when the screen stops.
 * Navigation therefore runs only if the screen stays started for the whole delay.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;

/**
 * Host activity for deep links; hands off to navigation after a configurable delay.
 */
public class AFDeeplinkActivity extends AppCompatActivity {

    private Handler handler;
    private Runnable navigateRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracked once per creation, before any navigation is scheduled.
        AppsFlyerEvents.trackActivity(this);

        handler = new Handler();
        navigateRunnable = new Runnable() {
            @Override
            public void run() {
                NavigationHelper.openDeepLinkCleared(AFDeeplinkActivity.this);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing any pending call first means repeated starts never queue two navigations.
        handler.removeCallbacks(navigateRunnable);
        handler.postDelayed(navigateRunnable, getDeeplinkThreshold());
    }

    @Override
    protected void onStop() {
        // Leaving the screen cancels navigation, and the next onStart restarts the full delay from
        // zero.
        handler.removeCallbacks(navigateRunnable);
        super.onStop();
    }

    private long getDeeplinkThreshold() {
        try {
            long suspendTime;
            String suspendTimeStr = MobileAppsConfig.getMobileAppsStorage()
                    .getString("configuration", "af_deeplink_threshold", "4000");
            // A configured "2500" gives a 2500 ms delay, while a non-numeric value such as "abc"
            // throws and falls through to 4000.
            suspendTime = Long.parseLong(suspendTimeStr);
            return suspendTime;
        } catch (NumberFormatException nfe) {
            // fall back to the default threshold
        }

        return 4000l;
    }

}
