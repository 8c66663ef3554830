/*
 * Feeds the welcome-card stack. Cards come from the promotional-messages storage, mode and version
 * state from login status and AppPreferences, and time windows are checked against ServerClock's
 * synchronized time.
 */
package com.valvavo.android.util;

import android.content.Context;

import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.lib.useronboarding.cardstackview.WelcomeCard;
import com.valvavo.lib.useronboarding.cardstackview.WelcomeCardDataSource;

import java.util.ArrayList;

public class OnboardingCardSource implements WelcomeCardDataSource {

    private Context context;
    private AppPreferences prefs;

    public OnboardingCardSource(Context context) {
        this.context = context;
        this.prefs = AppPreferences.getInstance(context);
    }

    @Override
    public ArrayList<WelcomeCard> getOnboardingCards() {
        // The new empty list is the fallback passed to storage for when no cards are stored.
        return PromotionalMessagesConfig.getPromotionalStorage().getObjectArray(
                "user_onboarding_data", new ArrayList<WelcomeCard>());
    }

    @Override
    public int getOnboardingMode() {
        // 2 when logged in, 1 otherwise.
        return AppUtils.isLoggedIn(context) ? 2 : 1;
    }

    /**
     * 4 on a fresh launch (no stored versions), 2 after an update, 1 otherwise.
     */
    @Override
    public int getAppVersionState() {
        int prevVersion = prefs.getIntOrDefault("prev_app_version_code", 0);
        int currVersion = prefs.getIntOrDefault("cacheCurrentAppVersion", 0);

        // Unset values read as 0, so prev 40 and curr 41 give 2, equal values give 1, and either
        // being 0 gives 4.
        if (prevVersion != 0 && currVersion != 0) {
            if (currVersion != prevVersion)
                return 2;
            else {
                return 1;
            }
        }

        return 4;
    }

    @Override
    public int getLaunchCount() {
        return prefs.getIntOrDefault("launch_count", 0);
    }

    @Override
    public boolean isInTimeWindow(long start, long end) {
        return ServerClock.getInstance().isWithinWindow(start, end);
    }

    @Override
    public boolean hasLaunchFlags() {
        int launchCfg = prefs.getIntOrDefault("launch_config", 0);
        // True only when every bit of getAllFlags is also set in the stored value. If the flags
        // are 0b0101, a stored 0b1101 passes and 0b0100 fails.
        return (LaunchConfig.Companion.getAllFlags() & launchCfg) == LaunchConfig.Companion.getAllFlags();
    }
}
