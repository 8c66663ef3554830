/*
 * Checks the filter WelcomeCardLoader applies to onboarding cards by feeding it a stub data source
 * and calling doInBackground directly, on the test thread. Each card is parsed from a JSON object,
 * and titles() maps the loader's result back to card titles in order. The stub's time-window check
 * compares a card's start and end with the current clock, so the time-bound cards lie a second in
 * the past or a minute ahead.
 */
package com.valvavo.lib.useronboarding.cardstackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules by which the home screen picks the onboarding cards due for a user and launch. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeCardLoaderTest {

    /**
     * Keys left out keep the card's defaults; the "Everyone" card sets none and still appears in
     * both non-empty results.
     */
    private static WelcomeCard card(String json) throws Exception {
        WelcomeCard card = new WelcomeCard();
        card.convertToObject(new JSONObject(json));
        return card;
    }

    /**
     * The result is cast to a list and each element to WelcomeCard, so a result of another shape
     * fails the test with a cast error.
     */
    private static List<String> titles(Object cards) {
        List<String> titles = new ArrayList<>();
        for (Object card : (List<?>) cards) titles.add(((WelcomeCard) card).getTitle());
        return titles;
    }

    /**
     * The stub returns mode, version state, launch count and the launch flag as given; the
     * comments at each call read 1 as guest, 2 as signed in, version state 4 as fresh install and
     * 2 as update.
     */
    private static WelcomeCardDataSource source(final ArrayList<WelcomeCard> cards, final int mode,
                                                final int versionState, final int launches, final boolean due) {
        return new WelcomeCardDataSource() {
            public ArrayList<WelcomeCard> getOnboardingCards() { return cards; }
            public int getOnboardingMode() { return mode; }
            public int getAppVersionState() { return versionState; }
            public int getLaunchCount() { return launches; }
            public boolean isInTimeWindow(long start, long end) {
                long now = System.currentTimeMillis();
                return start <= now && now <= end;
            }
            public boolean hasLaunchFlags() { return due; }
        };
    }

    @Test
    public void picksOnlyTheCardsForThisUserLaunchAndTime() throws Exception {
        long now = System.currentTimeMillis();
        ArrayList<WelcomeCard> cards = new ArrayList<>();
        cards.add(card("{\"title\":\"Everyone\"}"));
        cards.add(card("{\"title\":\"Guests\",\"userMode\":1}"));
        cards.add(card("{\"title\":\"Members\",\"userMode\":2}"));
        cards.add(card("{\"title\":\"After update\",\"appState\":2}"));
        // appState 6 is kept both for version state 4 and for state 2 in the expected results,
        // while appState 2 is kept only for state 2.
        cards.add(card("{\"title\":\"Fresh or update\",\"appState\":6}"));
        // minLaunch 3 is dropped at launch count 1 and kept at launch count 3.
        cards.add(card("{\"title\":\"Third launch\",\"minLaunch\":3}"));
        // One ended a second ago and the other starts in a minute, so the stub's window check
        // rejects both in every call.
        cards.add(card("{\"title\":\"Over\",\"endTime\":" + (now - 1000) + "}"));
        cards.add(card("{\"title\":\"Not yet\",\"startTime\":" + (now + 60000) + "}"));

        // A guest on a fresh install, first launch.
        assertEquals(java.util.Arrays.asList("Everyone", "Guests", "Fresh or update"),
                titles(new WelcomeCardLoader(source(cards, 1, 4, 1, true)).doInBackground()));
        // A signed-in user after an update, third launch.
        assertEquals(java.util.Arrays.asList("Everyone", "Members", "After update", "Fresh or update", "Third launch"),
                titles(new WelcomeCardLoader(source(cards, 2, 2, 3, true)).doInBackground()));
        // Onboarding already done on this launch: nothing.
        assertTrue(titles(new WelcomeCardLoader(source(cards, 1, 4, 1, false)).doInBackground()).isEmpty());
    }
}
