package com.valvavo.lib.useronboarding.cardstackview;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Picks, off the main thread, the onboarding cards due for this user and launch; the result (an
 * ArrayList of WelcomeCard, empty when none is due) goes to onPostExecute.
 */
public class WelcomeCardLoader extends AsyncTask<Void, Void, Object> {

    private final WelcomeCardDataSource source;

    public WelcomeCardLoader(WelcomeCardDataSource source) {
        this.source = source;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        ArrayList<WelcomeCard> due = new ArrayList<>();
        if (!source.hasLaunchFlags()) {
            return due;
        }
        int mode = source.getOnboardingMode();
        int versionState = source.getAppVersionState();
        int launchCount = source.getLaunchCount();
        for (WelcomeCard card : source.getOnboardingCards()) {
            long end = card.getEndTime() > 0 ? card.getEndTime() : Long.MAX_VALUE;
            if (card.isShownFor(mode, versionState, launchCount) && source.isInTimeWindow(card.getStartTime(), end)) {
                due.add(card);
            }
        }
        return due;
    }
}
