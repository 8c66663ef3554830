/*
 * Renders a catalog section as a RecyclerView of its nodes. bindSection shows either a plain
 * recycler or a card that wraps a second recycler, depending on isAvailable. It then picks a grid
 * or horizontal list layout from the section's quantity, sets margins, attaches a fresh
 * WidgetRecyclerAdapter and reports promotion impressions. The quantity is also stored as
 * sectionType, which onInterceptTouchEvent reads to decide whether horizontal drags are kept from
 * the scrolling parent. Timer expiries from adapter items come back through onTimerExpired and go
 * to the external TimerExpireListener with the whole bound section.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.adapter.WidgetRecyclerAdapter;

import java.lang.ref.WeakReference;

public class GridWidget extends LinearLayout implements TimerWidgetItem.OnTimerExpireListener, RenderWidget {

    /**
     * May be null; onTimerExpired then does nothing.
     */
    protected TimerExpireListener timerExpireListener;
    protected Product2 section;
    protected RecyclerView recyclerView;
    /**
     * Holds -10001 until a section with nodes is bound. A later bind with no nodes leaves the
     * previous value in place, so touch handling keeps following the last non-empty section.
     */
    protected int sectionType = -10001;
    private WeakReference<AnalyticsTracker> mynacoListener;

    public GridWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMynacoEventListener(WeakReference wr) {
        this.mynacoListener = wr;
    }

    public void setOnTimerExpireListener(TimerExpireListener timerExpireListener) {
        this.timerExpireListener = timerExpireListener;
    }

    @Override
    public void onTimerExpired(final CatalogNode catalogNode) {
        if (timerExpireListener != null) {
            timerExpireListener.onTimerExpired(section);
        }
    }

    /**
     * Origin of the current gesture. It is set on ACTION_DOWN and reset on every action that is
     * neither down nor move.
     */
    private float touchDownX;
    private float touchDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // For types that RenderWidgetFactory does not accept, no parent flag is touched and
        // interception is left to LinearLayout.
        if (RenderWidgetFactory.isSectionType(sectionType)) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = ev.getX();
                    float y = ev.getY();
                    // Worked example: a move of 10 px sideways and 25 px down gives 27.474 >= 25,
                    // so the parent is told not to intercept. With 30 px down, 27.474 < 30 and the
                    // parent may take the gesture. Only drags steeper than about 2.75 vertical to
                    // 1 horizontal reach the parent.
                    if (2.7474f * Math.abs(x - touchDownX) >= Math.abs(y - touchDownY)) {
                        // mostly horizontal drags are kept away from the scrolling parent
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        // A steep vertical drag hands the gesture back to the parent so it can
                        // scroll.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                // UP, CANCEL and pointer actions land here. They reset the origin and re-allow
                // parent interception so the next gesture starts clean. This is the only branch
                // that checks getParent() for null.
                default:
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }
        }
        // This method only toggles the parent's flag and never claims the event itself.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void bindSection(Object value) {
        bindSection((Product2) value);

    }

    public void bindSection(Product2 section) {
        this.section = section;
        int margin;
        int topMargin;
        // With no nodes, the title, card and recycler are all hidden and nothing else is updated,
        // including sectionType and the adapter.
        if (section.getCatalogNodes() == null || section
                .getCatalogNodes().size() == 0) {
            findViewById(R.id.render_section_title).setVisibility(GONE);
            findViewById(R.id.card_view).setVisibility(View.GONE);
            findViewById(R.id.recycler_view).setVisibility(View.GONE);
        } else {
            // The quantity acts as the section type. It selects the layout manager, the margin
            // rules, the touch handling and the height calculation.
            sectionType = section.getQuantity();
            LinearLayout.LayoutParams params;
            if (!StringHelper.isBlank(section.getBrand())) {
                findViewById(R.id.render_section_title).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.render_section_title).findViewById(R.id.section_title)).setText(section.getBrand());
            } else {
                findViewById(R.id.render_section_title).setVisibility(GONE);
            }
            // Available sections use the plain recycler and margin its layout params. Otherwise
            // the card is shown, its inner card_recycler_view becomes the target, and margins are
            // applied to the card container.
            if (section.isAvailable()) {
                findViewById(R.id.card_view).setVisibility(View.GONE);
                recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            } else {
                findViewById(R.id.card_view).setVisibility(VISIBLE);
                findViewById(R.id.recycler_view).setVisibility(View.GONE);
                recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
                params = (LinearLayout.LayoutParams) findViewById(R.id.card_view).getLayoutParams();
            }
            params.gravity = Gravity.CENTER;
            // packSize is the grid's span count. GridLayoutManager rejects a span below 1 with an
            // IllegalArgumentException.
            applyLayoutManager(getContext(), recyclerView, section.getQuantity(), section.getPackSize());
            // reviewCount is read as the side margin in dp and deliveryDays as the top margin in
            // dp.
            margin = NavigationHelper.dpToPx(getContext(), section.getReviewCount());
            // Section types with custom touch handling run edge to edge, so the side margin
            // becomes 0. That 0 is also passed to the height calculation below.
            if (RenderWidgetFactory.isSectionType(this.sectionType)) {
                margin = 0;
            }
            topMargin = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());
            // Params are only rewritten when they differ from the target. When a title is shown
            // the top margin is 0, because the title sits above the list.
            if (needsMarginUpdate(section.getBrand(), topMargin, margin, params, section.getQuantity())) {
                if (!StringHelper.isBlank(section.getBrand())) {
                    params.setMargins(margin, 0, margin, 0);
                } else {
                    params.setMargins(margin, topMargin, margin, 0);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on every bind, including refresh. This widget is registered
            // so item timers reach onTimerExpired.
            WidgetRecyclerAdapter adapter = new WidgetRecyclerAdapter(getContext(), section);
            adapter.setTimerExpireListener(this);
            recyclerView.setAdapter(adapter);
            /* Analytics */
            String screenName = "NA";
            if (!StringHelper.isBlank(section.getCatalogNodes().get(0).getSlug())) {
                screenName = section.getCatalogNodes().get(0).getSlug();
            }
            // Impressions are pushed on every bind, so each refresh reports them again.
            EcommerceTracker.pushPromotionImpressions(section.getCatalogNodes(), adapter.getItemCount(), section.getMinQuantity(), screenName);
            recyclerView.setNestedScrollingEnabled(false);

            if (RenderWidgetFactory.isSectionType(this.sectionType)) {
                int extraHeightDiff = 0;
                // section types 9 and 10 get extra height
                if (section.getQuantity() == 9
                        || section.getQuantity() == 10) {
                    if (section.getDescription().equals("RecentlyViewed")) {
                        extraHeightDiff = (int) getResources().getDimension(R.dimen.recycler_view_extra_height) * 2;
                    } else {
                        extraHeightDiff = (int) getResources().getDimension(R.dimen.recycler_view_extra_height) * 3;
                    }
                }
                // The final recycler height is computed by NavigationHelper from the section's
                // price, rating, packSize and weight, plus the margin and extra height worked out
                // above.
                NavigationHelper.applyViewHeightWithRatio(getContext(), section.getQuantity(), section.getPrice(), margin, section.getRating(), recyclerView, extraHeightDiff, false, section.getPackSize(), section.getDescription(), section.getWeight());
            }
        }
    }

    @Override
    public void bindWidget(Object value) {
        refresh((Product2) value);
    }

    @Override
    public void bindItem(Object item) {
        onDataBound((Product2) item);
    }

    /**
     * Binds the widget again with the given section.
     *
     * @param section updated section
     */
    public void refresh(Product2 section) {
        bindSection(section);
    }

    /**
     * Returns false for types not listed, so their margins stay as inflated. For listed types it
     * is true only when the current params differ from the target. Example: with a non-blank
     * brand, left=16, leftMargin=16 and topMargin=0, it returns false and setMargins is skipped.
     */
    protected boolean needsMarginUpdate(String brand, int top, int left, LinearLayout.LayoutParams params, int type) {
        // section types whose margins are managed here
        switch (type) {
            case -1003:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 16:
            case 19:
            case 20:
            case 22:
            case 23:
                if (!StringHelper.isBlank(brand)) {
                    return !((left == params.leftMargin) && (0 == params.topMargin));
                }
                return !((left == params.leftMargin) && (top == params.topMargin));
            default:
                return false;
        }
    }

    /**
     * Grid types get a GridLayoutManager with span columns; list types get a horizontal
     * LinearLayoutManager. Any other type leaves the recycler's existing manager unchanged.
     */
    protected void applyLayoutManager(final Context aContext, final RecyclerView aRecyclerView,
                                                   final int aSectionType, final int span) {
        switch (aSectionType) {
            // section types shown as a grid
            case -1003:
            case 1:
            case 2:
            case 3:
            case 19:
            case 23:
                GridLayoutManager gridLayoutManager = new GridLayoutManager(aContext, span);
                aRecyclerView.setLayoutManager(gridLayoutManager);
                break;
            // section types shown as a horizontal list
            case 4:
            case 5:
            case 9:
            case 10:
            case 16:
            case 20:
            case 22:
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(aContext, LinearLayoutManager.HORIZONTAL, false);
                aRecyclerView.setLayoutManager(linearLayoutManager);
                break;
        }
    }

    @Override
    public int convertDpToPx(float dp) {
        return 0;
    }

    public void onDataBound(Product2 section) {
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Receives the bound section when any item timer in it expires.
     */
    public interface TimerExpireListener {
        void onTimerExpired(Product2 section);
    }
}
