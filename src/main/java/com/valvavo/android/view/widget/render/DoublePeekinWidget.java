/*
 * Shows a product's catalog nodes as a banner pager whose neighbouring pages can peek in from the
 * sides. bindModel shows or hides the section title and picks either the plain carousel (product
 * available) or the card carousel. It then sets margins, sizes the pager, sets its page margin and
 * attaches the adapter, in that order. With no catalog nodes, the whole widget is hidden. The
 * pager field holds the pager chosen by the last bind and is the one setupAdapter scrolls.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.BannerPagerAdapter;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.widget.AutoScrollViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DoublePeekinWidget extends RelativeLayout implements RenderWidget {

    private BannerPagerAdapter adapter;
    private WeakReference<AnalyticsTracker> mynacoListener;
    private AutoScrollViewPager pager;

    @Override
    public int convertDpToPx(float dp) {
        return NavigationHelper.getPercentWidth(getContext(), dp);
    }

    @Override
    public View getView() {
        return this;
    }

    public void onModelChanged(Product2 model) {

    }

    @Override
    public void bindItem(Object data) {
        onModelChanged((Product2) data);
    }

    @Override
    public void bindSection(Object data) {
        refreshModel((Product2) data);
    }

    @Override
    public void bindWidget(Object data) {
        bindModel((Product2) data);
    }

    public DoublePeekinWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMynacoEventListener(WeakReference listener) {
        this.mynacoListener = listener;
    }

    public void bindModel(Product2 model) {
        if (model.getCatalogNodes() != null && model.getCatalogNodes().size() != 0) {
            setVisibility(View.VISIBLE);
            if (!StringHelper.isBlank(model.getTitle())) {
                findViewById(R.id.render_section_title).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.render_section_title).findViewById(R.id.section_title)).setText(model.getTitle());
            } else {
                findViewById(R.id.render_section_title).setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams params;
            // Available products use the plain carousel, with margins on the pager itself;
            // otherwise the card carousel is used and margins go on card_view. Both branches hide
            // the page indicator.
            if (model.isAvailable()){
                findViewById(R.id.card_view).setVisibility(View.GONE);
                findViewById(R.id.carousel_container).setVisibility(View.VISIBLE);
                pager = (AutoScrollViewPager) findViewById(R.id.carousel_container).findViewById(R.id.banner);
                findViewById(R.id.carousel_container).findViewById(R.id.banner_indicator).setVisibility(View.GONE);
                params = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
            }else {
                findViewById(R.id.card_view).setVisibility(View.VISIBLE);
                findViewById(R.id.carousel_container).setVisibility(View.GONE);
                pager = (AutoScrollViewPager) findViewById(R.id.card_carousel_container).findViewById(R.id.banner);
                findViewById(R.id.card_carousel_container).findViewById(R.id.banner_indicator).setVisibility(View.GONE);
                params = (ViewGroup.MarginLayoutParams) findViewById(R.id.card_view).getLayoutParams();
            }

            // Side margins come from the review count and the top margin from delivery days, both
            // as dp, with bottom 0; they are updated only when left or top differ.
            int leftMargin = NavigationHelper.dpToPx(getContext(), model.getReviewCount());
            int topMargin = NavigationHelper.dpToPx(getContext(), model.getDeliveryDays());

            if (params.leftMargin != leftMargin || params.topMargin != topMargin) {
                params.setMargins(leftMargin, topMargin, leftMargin, 0);
            }
            setupPagerLayout(pager, model);
            setupPageMargin(pager, model);
            setupAdapter(pager, model);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    protected void setupAdapter(ViewPager pager, Product2 model) {
        adapter = new BannerPagerAdapter(getContext(), model.getCatalogNodes(), model);
        adapter.setActivityRef(mynacoListener);
        pager.setAdapter(adapter);

        // Impressions are pushed for a copy of the node list, with its size, the product's min
        // quantity and the first node's slug, or "NA" when that slug is blank.
        String url = StringHelper.isBlank(model.getCatalogNodes().get(0).getSlug()) ? "NA" : model.getCatalogNodes().get(0).getSlug();

        List<CatalogNode> filteredDataList = model.getCatalogNodes();
        EcommerceTracker.pushPromotionImpressions(new ArrayList<>(filteredDataList), model.getCatalogNodes().size(), model.getMinQuantity(), url);

        // Starts at a multiple of the node count far from index 0; with 4 nodes, the pager opens
        // at item 2000.
        this.pager.setCurrentItem(model.getCatalogNodes().size() *500);
    }

    public void refreshModel(Product2 model) {
        bindModel(model);
    }

    protected void setupPagerLayout(final ViewPager pager, final Product2 model) {
        // The product's price field is used as the aspect ratio. A description containing "juice",
        // in any letter case, adds the temp_margin_page_indicater dimension as extra margin.
        float aspectRatio = model.getPrice();
        int pageMargin = 0;
        if (model.getDescription() != null && model.getDescription().toLowerCase().contains("juice")) {
            pageMargin = (int) getContext().getResources().getDimension(R.dimen.temp_margin_page_indicater);
        }

        NavigationHelper.applyViewHeight(getContext(), model.getQuantity(), aspectRatio, model.getReviewCount(), model.getRating(), pager, pageMargin, false, model.getPackSize(), model.getDescription());
    }

    protected void setupPageMargin(final ViewPager pager, final Product2 model) {
        // The page margin starts from the rating truncated to int, and when the image ratio is
        // below 1, the part of the screen width the image does not cover is subtracted. Example: a
        // 1080 px screen with ratio 0.8 gives 216 px, so rating 16 yields a margin of -200. A
        // negative margin lets pages overlap, and the offscreen limit of 2 keeps two pages on each
        // side attached; the limit is never lowered again.
        float ratio = NavigationHelper.getImageRatio(model.getQuantity(), model.getDescription());
        int pageMargin = (int) model.getRating();
        if (ratio < 1) {
            float sizeW = NavigationHelper.getScreenWidth(getContext());
            float peekinPx = sizeW - (sizeW * ratio);
            pageMargin -= (int) peekinPx;
        }
        if (pageMargin != pager.getPageMargin()) {
            pager.setPageMargin(pageMargin);
            if (pageMargin < 0) {
                pager.setOffscreenPageLimit(2);
            }
        }
    }
}
