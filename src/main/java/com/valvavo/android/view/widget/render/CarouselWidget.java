/*
 * Shows a section's catalog nodes as a swipeable banner carousel with a page indicator.
 * populateSection uses section.isAvailable() to pick one of two pager and indicator pairs in the
 * layout, plain or card. It sizes and offsets that pair from the section's numeric fields,
 * installs a fresh BannerCarouselAdapter and reports promotion impressions. This widget listens
 * for page changes on the current pager and forwards them to the indicator, with positions mapped
 * through adapter.getRealPosition. Auto-scrolling is considered at the end of each bind.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.adapter.BannerCarouselAdapter;
import com.valvavo.android.view.widget.AutoScrollViewPager;
import com.valvavo.android.view.widget.PageIndicator;

import java.lang.ref.WeakReference;

public class CarouselWidget extends RelativeLayout implements ViewPager.OnPageChangeListener, RenderWidget {

    /**
     * Last bound section; startAutoScroll reads its description.
     */
    private Product2 section;
    /**
     * Points at whichever pager the last bind with nodes chose, and stays null until such a bind.
     */
    private AutoScrollViewPager viewPager;
    private PageIndicator pageIndicator;
    private BannerCarouselAdapter adapter;
    private WeakReference<AnalyticsTracker> mynacoListener;
    /**
     * When set, receives every touch event this layout sees while intercepting. Whether one is set
     * is also passed to the adapter.
     */
    private TouchListener touchListener;

    /**
     * bindItem forwards to the empty onSectionChanged, while bindSection and bindWidget both run a
     * full populateSection.
     */
    @Override
    public void bindItem(Object bindeableItem) {
        onSectionChanged((Product2) bindeableItem);
    }

    @Override
    public void bindSection(Object bindeableItem) {
        refreshSection((Product2) bindeableItem);
    }

    @Override
    public void bindWidget(Object bindeableItem) {
        populateSection((Product2) bindeableItem);
    }

    public interface TouchListener {
        void dispatchTouchEvent(MotionEvent ev);
    }

    public void setmListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public AutoScrollViewPager getViewPager() {
        return viewPager;
    }

    public CarouselWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoListener) {
        this.mynacoListener = mynacoListener;
    }

    public void onSectionChanged(
        Product2 section) {
    }

    public void populateSection(Product2 section) {
        this.section = section;
        // A null or empty node list hides the whole widget, and the get(0) call below relies on
        // this check.
        if (section.getCatalogNodes() != null && section.getCatalogNodes().size() != 0) {
            this.setVisibility(View.VISIBLE);

            // The brand field supplies the section title, and a blank brand hides the title row.
            if (!StringHelper.isBlank(section.getBrand())) {
                findViewById(R.id.render_section_title).setVisibility(View.VISIBLE);
                TextView title = (TextView) findViewById(R.id.render_section_title).findViewById(R.id.section_title);
                title.setText(section.getBrand());
            } else
                findViewById(R.id.render_section_title).setVisibility(View.GONE);

            // Detaches from the previous pager before viewPager is reassigned, so an old pager
            // stops driving the indicator.
            if (viewPager != null)
                viewPager.removeOnPageChangeListener(this);
            ViewGroup.MarginLayoutParams params;
            // Available sections use the plain carousel and take margins on the pager itself.
            // Other sections show the card container and put the margins on the card view.
            if (section.isAvailable()) {
                findViewById(R.id.card_view).setVisibility(View.GONE);
                findViewById(R.id.carousel_container).setVisibility(View.VISIBLE);
                viewPager = (AutoScrollViewPager) findViewById(R.id.carousel_container).findViewById(R.id.banner);
                pageIndicator = (PageIndicator) findViewById(R.id.carousel_container).findViewById(R.id.banner_indicator);
                params = (MarginLayoutParams) viewPager.getLayoutParams();
            } else {
                findViewById(R.id.card_view);
                findViewById(R.id.card_view).setVisibility(View.VISIBLE);
                findViewById(R.id.carousel_container).setVisibility(View.GONE);
                viewPager = (AutoScrollViewPager) findViewById(R.id.card_carousel_container).findViewById(R.id.banner);
                pageIndicator = (PageIndicator) findViewById(R.id.card_carousel_container).findViewById(R.id.banner_indicator);
                params = (MarginLayoutParams) findViewById(R.id.card_view).getLayoutParams();

            }
            // reviewCount gives the side margins and deliveryDays the top margin, both in dp.
            // setMargins runs only when the left or top margin differs, and it sets the bottom
            // margin to 0.
            int marginPxRight = NavigationHelper.dpToPx(getContext(), section.getReviewCount());
            int marginPxTop = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());
            if (params.leftMargin != marginPxRight || params.topMargin != marginPxTop)
                params.setMargins(marginPxRight, marginPxTop, marginPxRight, 0);

            configureViewPager(viewPager, section);

            // The listener removed above is added to the pager this bind picks.
            viewPager.addOnPageChangeListener(this);

            // A new adapter is built on every bind, and the last argument tells it whether a
            // TouchListener is set.
            adapter = new BannerCarouselAdapter(getContext(), section.getCatalogNodes(), section, touchListener != null);
            viewPager.setAdapter(adapter);

            pageIndicator.setIndicatorCount(adapter.getItemCount());
            pageIndicator.setCurrentItem(0);
            adapter.setActivityRef(mynacoListener);

            // The impression name is the first node's slug, or NA when that slug is blank.
            String name = "NA";
            if (!StringHelper.isBlank(section.getCatalogNodes().get(0).getSlug()))
                name = section.getCatalogNodes().get(0).getSlug();
            EcommerceTracker.pushPromotionImpressions(section.getCatalogNodes(), adapter.getItemCount(),
                section.getMinQuantity(), name);
            // Starting at itemCount*100 keeps the pager away from page 0; for example, 4 banners
            // start at page 400. getRealPosition maps such pages back to a banner index for the
            // indicator.
            viewPager.setCurrentItem(adapter.getItemCount() * 100);

        } else {
            this.setVisibility(View.GONE);
        }
        startAutoScroll();
    }

    /**
     * Scrolls only when the adapter has more than one item, auto-scroll is enabled and the section
     * description contains auto-scroll in any letter case. The interval comes from AppHelper.
     */
    public void startAutoScroll() {
        if (adapter != null && !(adapter.getItemCount() <= 1)) {
            if (AppHelper.isAutoScrollEnabled(getContext()) && section.getDescription() != null
                && section.getDescription().toLowerCase().contains("auto-scroll")) {
                if (getViewPager() != null) {
                    getViewPager().startAutoScroll(AppHelper.getAutoScrollInterval(
                            getContext()));
                }
            }
        }
    }

    /**
     * Does nothing before the first bind with nodes, since no pager exists yet.
     */
    public void stopAutoScroll() {
        if(getViewPager() != null){
            getViewPager().stopAutoScroll();
        }
    }

    public void refreshSection(Product2 section) {
        populateSection(section);
    }

    /**
     * Height is set by NavigationHelper.applyViewHeight from quantity, price as the ratio,
     * reviewCount, rating, packSize and description. An image URL containing juice adds the page
     * indicator offset dimension.
     */
    private void configureViewPager(ViewPager viewPager, Product2 bindeableSection) {

        float ratio = bindeableSection.getPrice();
        int offset = 0;
        if (bindeableSection.getImageUrl() != null && bindeableSection.getImageUrl().toLowerCase().contains("juice"))
            offset = (int) getContext().getResources().getDimension(R.dimen.temp_margin_page_indicater);

        NavigationHelper
            .applyViewHeight(getContext(), bindeableSection.getQuantity(), ratio,
                bindeableSection.getReviewCount(), bindeableSection.getRating(),
                viewPager, offset, false, bindeableSection.getPackSize(), bindeableSection.getDescription());
    }

    @Override
    public int convertDpToPx(float dp) {
        return NavigationHelper.getPercentWidth(getContext(), dp);
    }

    /**
     * Indicator callbacks are skipped until a bind sets pageIndicator, and positions pass through
     * getRealPosition so the indicator sees banner indexes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageIndicator != null)
            pageIndicator.onPageScrolled(adapter.getRealPosition(position), positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (pageIndicator != null)
            pageIndicator.onPageSelected(adapter.getRealPosition(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageIndicator != null)
            pageIndicator.onPageScrollStateChanged(state);
    }

    /**
     * The listener only observes. The return value is the normal RelativeLayout decision, so
     * interception is unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null)
            touchListener.dispatchTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public View getView() {
        return this;
    }
}
