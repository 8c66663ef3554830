package com.valvavo.lib.useronboarding.cardstackview;

import java.util.ArrayList;

/**
 * What the onboarding loader needs from the app: the cards and the state they are matched with.
 */
public interface WelcomeCardDataSource {
    ArrayList<WelcomeCard> getOnboardingCards();

    /** 2 when logged in, 1 otherwise. */
    int getOnboardingMode();

    /** 4 fresh install, 2 after an update, 1 otherwise. */
    int getAppVersionState();

    int getLaunchCount();

    boolean isInTimeWindow(long start, long end);

    /** Whether onboarding is still due on this launch. */
    boolean hasLaunchFlags();
}
