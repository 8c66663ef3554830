/*
 * Binds a section of timed catalog nodes into one of two containers, a plain layout or a card
 * layout, and fills the chosen recycler with a WidgetRecyclerAdapter that reports item clicks back
 * here. The section's availability flag picks the container, its brand text fills an optional
 * title, and its review-count and delivery-days values, converted from dp, set the container
 * margins. bindSection must run before any click arrives, because onTimerWidgetClicked reads the
 * stored section for its event text.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.WidgetRecyclerAdapter;

public class TimerWidget extends GridWidget
        implements TimerWidgetItem.OnTimerWidgetClickListener {

    public TimerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindSection(Product2 section) {
        this.section = section;

        // With no catalog nodes both containers are hidden and the method returns before
        // sectionType, the margins or any adapter are set, so nothing else from this section is
        // applied.
        if (section.getCatalogNodes() == null || section.getCatalogNodes().size() == 0) {
            findViewById(R.id.card_layout).setVisibility(GONE);
            findViewById(R.id.normal_layout).setVisibility(GONE);
            return;
        }
        sectionType = section.getQuantity();

        ViewGroup layout;
        LinearLayout.LayoutParams params;
        // Available sections use the plain layout and its recycler_view, others use the card
        // layout and card_recycler_view; each branch hides the other container so only one is
        // shown.
        if (section.isAvailable()) {
            findViewById(R.id.card_layout).setVisibility(GONE);
            layout = (ViewGroup) findViewById(R.id.normal_layout);
            layout.setVisibility(VISIBLE);
            recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
            params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        } else {
            layout = (ViewGroup) findViewById(R.id.card_layout);
            layout.setVisibility(VISIBLE);
            findViewById(R.id.normal_layout).setVisibility(GONE);
            recyclerView = (RecyclerView) layout.findViewById(R.id.card_recycler_view);
            params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        }

        // A non-blank brand shows the title header inside the chosen container and a blank one
        // hides it, which also decides below whether a top margin is applied.
        if (!StringHelper.isBlank(section.getBrand())) {
            layout.findViewById(R.id.render_section_title).setVisibility(VISIBLE);
            TextView text = (TextView) layout.findViewById(R.id.render_section_title)
                    .findViewById(R.id.section_title);
            text.setText(section.getBrand());
        }else {
            layout.findViewById(R.id.render_section_title).setVisibility(View.GONE);
        }
        params.gravity = Gravity.CENTER;

        applyLayoutManager(getContext(), recyclerView, sectionType, section.getPackSize());
        int sideMargin = NavigationHelper.dpToPx(getContext(), section.getReviewCount());
        // Section types that RenderWidgetFactory reports as section types get no side margin,
        // whatever the review count would give.
        if (RenderWidgetFactory.isSectionType(sectionType)) {
            sideMargin = 0;
        }
        int verticalMargin = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());
        // Margins are rewritten only when needsMarginUpdate reports a difference; with a title the
        // top margin stays 0 because the header sits at the top, without one the delivery-days
        // value becomes the top margin.
        if (needsMarginUpdate(section.getBrand(), verticalMargin, sideMargin, params, section.getQuantity())) {
            if (!StringHelper.isBlank(section.getBrand())) {
                params.setMargins(sideMargin, 0, sideMargin, 0);
            } else {
                params.setMargins(sideMargin, verticalMargin, sideMargin, 0);
            }
        }

        recyclerView.setVisibility(VISIBLE);
        // A new adapter is built for each binding and carries the section; this widget is
        // registered both for timer expiry and for item clicks, and nested scrolling is turned off
        // on the recycler.
        WidgetRecyclerAdapter adapter = new WidgetRecyclerAdapter(getContext(), section);
        adapter.setTimerExpireListener(this);
        adapter.setWidgetClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onTimerWidgetClicked(View view, String url) {
        // Logs the click under the Timer Widget category with the section's quantity appended,
        // e.g. quantity 3 gives "Timer Widget 3", plus the clicked URL.
        AnalyticsTracker.trackEvent(null, "Timer Widget", "Timer Widget "+section.getQuantity(), url , null);
    }
}
