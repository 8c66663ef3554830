/*
 * Tests the long-press product preview dialog on its own. showPeek builds a bare FragmentActivity
 * and gives PeekViewFragment two ribbon items plus the product's texts and prices. It then shows
 * the dialog and drains the main looper, so the view exists before any assertion runs. The tests
 * read the dialog's text views, send synthetic touch events to the first ribbon item, and check
 * the shared bought flag, which only the first item's action sets.
 */
package com.valvavo.android.peek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** A long press on a listing item previews the product, as the catalog grid builds it. */
@RunWith(RobolectricTestRunner.class)
public class PeekViewFragmentTest {

    /**
     * An array of one, so the anonymous action can set it. JUnit 4 creates a fresh test instance
     * for each test method, so the flag starts false in every test.
     */
    private final boolean[] bought = new boolean[1];

    private PeekViewFragment showPeek(String sellingPrice) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<PeekItem> items = new ArrayList<>();
        // Ribbon order matters: child 0 of the ribbon is this item, and the tests touch only that
        // child.
        items.add(new PeekItem("Buy Now", R.drawable.btn_peek_cart, new PeekAction() {
            @Override public void perform() {
                bought[0] = true;
            }
        }));
        items.add(new PeekItem("Wishlist", R.drawable.btn_peek_wishlist, new PeekAction() {
            @Override public void perform() {
            }
        }));
        PeekViewFragment peek = new PeekViewFragment();
        peek.setPeekItems(items);
        // The original price is 1299, then comes the selling price under test. When a caller
        // passes 1299 for both, the prices match and the preview shows a single price (see the
        // last test).
        peek.setArguments(PeekViewFragment.newArguments("Roadster", "Men Slim Fit Shirt", "", "", "1299",
                sellingPrice, "30% OFF"));
        peek.show(activity, activity.getSupportFragmentManager(), "PEEK_FRAGMENT");
        // Runs the pending show transaction and the view creation on the main looper. Without
        // this, getView() would still be null when the caller reads it.
        ShadowLooper.idleMainLooper();
        return peek;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void previewShowsTheProductAndBuyNowRunsItsAction() {
        View root = showPeek("909").getView();
        assertEquals("Roadster", text(root, R.id.product_name));
        assertEquals("Men Slim Fit Shirt", text(root, R.id.product_short_description));
        // The dialog adds the "Rs. " prefix to the raw price argument: "909" is shown as "Rs.
        // 909".
        assertEquals("Rs. 909", text(root, R.id.selling_price));
        assertEquals("Rs. 1299", text(root, R.id.original_price));
        assertEquals("30% OFF", text(root, R.id.discount));
        LinearLayout ribbon = (LinearLayout) root.findViewById(R.id.product_ribbon_layout);
        // One ribbon child per PeekItem handed to setPeekItems, so two here.
        assertEquals(2, ribbon.getChildCount());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (1,1), with no DOWN before it, is enough to make the first ribbon
        // item run its action.
        ribbon.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(bought[0]);
    }

    @Test
    public void aCancelledTouchOnBuyNowRunsNothingAndKeepsThePreview() {
        PeekViewFragment peek = showPeek("909");
        LinearLayout ribbon = (LinearLayout) peek.getView().findViewById(R.id.product_ribbon_layout);
        long now = SystemClock.uptimeMillis();
        ribbon.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // The looper is drained before the checks, so a dismissal posted by the cancel would have
        // taken effect. The action must not run and the dialog must still be showing.
        ShadowLooper.idleMainLooper();
        assertFalse(bought[0]);
        assertTrue(peek.getDialog().isShowing());
    }

    @Test
    public void anUnchangedSellingPriceShowsOnePriceOnly() {
        View root = showPeek("1299").getView();
        assertEquals("Rs. 1299", text(root, R.id.selling_price));
        // INVISIBLE rather than GONE, so the unused original-price view still keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.original_price).getVisibility());
    }
}
