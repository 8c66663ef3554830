/*
 * Exercises the onboarding card stack with a three-card adapter of blank views in a 400 by 600
 * view, recording each swipe, rewind and cancel as a string. setUp wires the listener, three
 * visible cards and a 0.3 swipe threshold before the adapter and the layout, so each test starts
 * with card 0 on top. One test drives programmatic swipes and rewinds; the other drags by pixel
 * offsets and releases.
 */
package com.valvavo.lib.useronboarding.cardstackview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The onboarding card stack: swiping through the cards, rewinding, and drags short of a swipe. */
@RunWith(RobolectricTestRunner.class)
public class CardStackTest {

    /**
     * Filled by the listener; each entry names the event and the top position read inside the
     * callback, so the asserted lists show how the top moves.
     */
    private final List<String> events = new ArrayList<>();
    private CardStackView view;
    private CardStackLayoutManager manager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callbacks read the manager field, which is assigned by this statement before any
        // swipe, rewind or drag can fire them.
        manager = new CardStackLayoutManager(activity, new CardStackListener() {
            @Override public void onCardDragging(Direction direction, float ratio) {
            }

            @Override public void onCardSwiped(Direction direction) {
                events.add("swiped " + direction + " top " + manager.getTopPosition());
            }

            @Override public void onCardRewound() {
                events.add("rewound top " + manager.getTopPosition());
            }

            @Override public void onCardCanceled() {
                events.add("canceled");
            }
        });
        manager.setVisibleCount(3);
        // On the 400-pixel width this is 120 pixels, the figure the drag test works from.
        manager.setSwipeThreshold(0.3f);
        view = new CardStackView(activity);
        view.setLayoutManager(manager);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override public int getItemCount() {
                return 3;
            }
        });
        // The same fixed size in the layout params and the exact measure gives the drag ratios a
        // known base.
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 600));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);
    }

    @Test
    public void swipesThroughTheCardsAndRewindsOne() {
        // Swipes go left from here on, which is why every swipe entry in the expected list reads
        // Left.
        manager.setSwipeAnimationSetting(new SwipeAnimationSetting.Builder().setDirection(Direction.Left).build());
        view.rewind();                 // nothing swiped yet: nothing to bring back
        view.swipe();
        view.swipe();
        // Rewinding after two swipes brings card 1 back on top, so swipeAll removes cards 1 and 2
        // and ends with top 3, equal to the item count.
        view.rewind();
        view.swipeAll();               // skip all: the two cards left go
        view.swipe();                  // no card left
        // The swipe after swipeAll adds no event and leaves the top at 3.
        assertEquals(3, manager.getTopPosition());
        assertEquals("[swiped Left top 1, swiped Left top 2, rewound top 1, swiped Left top 2,"
                + " swiped Left top 3]", events.toString());
    }

    @Test
    public void aDragSwipesOnlyPastTheThresholdInAnAllowedDirection() {
        manager.setDirections(Direction.HORIZONTAL);
        manager.drag(-100, 0);         // 100 of 400 px is short of 30 %
        manager.release();
        manager.drag(0, 300);          // far enough, but downwards is not allowed
        manager.release();
        // This is the only drag both past the threshold and in an allowed direction, so it alone
        // swipes and moves the top from 0 to 1.
        manager.drag(130, 10);         // past 120 px to the right
        manager.release();
        assertEquals("[canceled, canceled, swiped Right top 1]", events.toString());
    }
}
