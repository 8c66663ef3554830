/*
 * Drives a 200 by 200 pixel ScratchView with synthetic touch events and records what its listener
 * reports, and checks the recent-cards cache that keeps the scratched state of cards. newView
 * builds the view in a fresh activity, registers a listener that appends each progress value and
 * counts completion calls, then measures and lays the view out so it has an area to erase. Native
 * graphics mode makes Robolectric use real drawing for bitmaps and canvases.
 */
package com.valvavo.android.view.widget.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valvavo.android.cache.ScratchLruCache;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The scratch layer of the scratch-card offer: a drag erases it and reports how much is gone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchViewTest {

    /**
     * Written by the listener and read by the asserts; JUnit makes a new test instance per method,
     * so each test starts with an empty list and a zero count.
     */
    private final List<Float> progress = new ArrayList<>();
    private int completed;

    /**
     * scratchable is set before the listener and the layout; with false, the drag test expects no
     * progress report at all.
     */
    private ScratchView newView(boolean scratchable) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScratchView view = new ScratchView(activity);
        view.setScratchable(scratchable);
        view.setOnScratchCallback(new ScratchView.ScratchListener() {
            @Override public void onScratchProgress(float percent) {
                progress.add(percent);
            }

            @Override public void onScratchComplete(boolean isComplete) {
                completed++;
            }
        });
        // Exact 200-pixel specs followed by layout give the view its size without a parent;
        // otherwise it would be zero by zero.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    /**
     * One horizontal stroke at height y: down at x 0, twenty moves from 10 to 200 in steps of 10,
     * then up at 200, all with the same timestamp.
     */
    private void drag(View view, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int x = 10; x <= 200; x += 10) {
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, y, 0));
    }

    @Test
    public void aDragErasesPartOfTheLayerAndEndsWithComplete() {
        ScratchView view = newView(true);
        drag(view, 100);
        float last = progress.get(progress.size() - 1);
        assertTrue("some of the layer is gone: " + last, last > 0 && last < 100);
        // A single stroke gives exactly one completion call although the layer is only partly
        // erased; isScratchComplete stays false until setScratchAll(true), which also sets the
        // percent to 100.
        assertEquals(1, completed);
        assertFalse(view.isScratchComplete());
        view.setScratchAll(true);
        assertTrue(view.isScratchComplete());
        assertEquals(100f, view.getScratchedPercent(), 0f);
    }

    @Test
    public void aCardThatIsNotScratchableKeepsItsLayer() {
        ScratchView view = newView(false);
        drag(view, 100);
        assertTrue(progress.isEmpty());
        assertEquals(0f, view.getScratchedPercent(), 0f);
    }

    /** A card seen again while the recent cards are full moves to the newest end; no card loses its scratched state. */
    @Test
    public void aCardSeenAgainWhileTheRecentCardsAreFullKeepsEveryCardsScratchedState() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 10; i++) ids.add("card" + i);
        AppHelper.saveMongoIds(ids, app);
        // Marks card1 as scratched under a preference key equal to its id, the flag the later
        // asserts expect to survive.
        AppPreferences.getInstance(app).putBoolean("card1", true);

        // With ten ids stored, card5 is seen again; the stored list is then written from the
        // cache's keys so the next put starts from the new order.
        ScratchLruCache.put("card5", app);
        AppHelper.saveMongoIds(ScratchLruCache.getRecentKeys(), app);
        assertTrue(AppPreferences.getInstance(app).getBooleanOrDefault("card1", false));
        // card1, the oldest, is seen again while ten are held; the expected order shows it moved
        // to the newest end after card5, with its flag still true.
        ScratchLruCache.put("card1", app);
        assertTrue(AppPreferences.getInstance(app).getBooleanOrDefault("card1", false));
        assertEquals(Arrays.asList("card2", "card3", "card4", "card6", "card7", "card8", "card9", "card10", "card5", "card1"),
                new ArrayList<>(ScratchLruCache.getRecentKeys()));
    }
}
