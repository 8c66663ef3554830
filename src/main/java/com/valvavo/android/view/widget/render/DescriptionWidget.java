/*
 * Shows a product's description block in one of two layouts: the card layout (card_view) when the
 * product is available, otherwise the plain layout (desc_view). bindModel picks the layout and
 * points titleView and tailView at that layout's header and tail. It then loads the first catalog
 * node's image, fills the header, resets the collapsible description tail and registers clicks, in
 * that order because each later step reads those fields. Clicks on the image or the see-all label
 * send a banner click and open a deep link, while clicks on the tail toggle it between a
 * 99-character preview and the full text. With no catalog nodes, both layouts are hidden.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;

public class DescriptionWidget extends LinearLayout implements View.OnClickListener, RenderWidget {

    private Product2 item;
    private View tailView;
    private View titleView;
    /**
     * True while the tail shows the full description; every bind resets it to false through
     * collapseTail.
     */
    private boolean expanded;
    private WeakReference<AnalyticsTracker> mynacoListener;
    private View cardView;
    private View descView;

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

    public DescriptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    public void onModelChanged(Product2 model) {

    }

    /**
     * Stores the model first, since the helper methods and onClick read item rather than the
     * argument.
     */
    public void bindModel(Product2 model) {
        this.item = model;
        setOnClickListener(this);
        if (model.getCatalogNodes() != null && model.getCatalogNodes().size() != 0) {

            ViewGroup.MarginLayoutParams params;
            if (model.isAvailable()){
                cardView = findViewById(R.id.card_view);
                cardView.setVisibility(VISIBLE);

                descView = findViewById(R.id.desc_view);
                descView.setVisibility(GONE);

                titleView = findViewById(R.id.render_section_title_card);
                tailView = findViewById(R.id.render_section_tail_card);

                // Only the first catalog node's image is used, and NavigationHelper.resolveSource
                // may replace the URL, given the view and description, before loading.
                String url  = model.getCatalogNodes().get(0).getImageUrl();
                setImageHeightWidth((ImageView) findViewById(R.id.desc_widget_card));
                url = NavigationHelper.resolveSource(url,findViewById(R.id.desc_widget_card),model.getDescription(),getContext());
                ImageLoader2.load(ImageLoader2.requestManager(this), (ImageView) findViewById(R.id.desc_widget_card), url);

                params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            }else {
                findViewById(R.id.card_view).setVisibility(GONE);
                View mView = findViewById(R.id.desc_view);
                mView.setVisibility(VISIBLE);

                tailView = findViewById(R.id.render_section_tail_view);
                titleView = findViewById(R.id.render_section_title_view);

                String url  = model.getCatalogNodes().get(0).getImageUrl();
                setImageHeightWidth((ImageView) findViewById(R.id.desc_widget_img_view));
                url = NavigationHelper.resolveSource(url,findViewById(R.id.desc_widget_img_view),model.getDescription(),getContext());
                ImageLoader2.load(ImageLoader2.requestManager(this), (ImageView) findViewById(R.id.desc_widget_img_view), url);

                params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            }

            bindSectionHeader();
            setupTailVisibility();
            setupClickListeners();

            // Side margins come from the product's review count and the top margin from its
            // delivery days, both as dp; left and right are set equal and bottom to 0. Only left
            // and top are compared, so a difference in right or bottom alone does not trigger
            // setMargins.
            int leftMargin = NavigationHelper.dpToPx(getContext(), this.item.getReviewCount());
            int topMargin = NavigationHelper.dpToPx(getContext(), this.item.getDeliveryDays());

            if (params.leftMargin != leftMargin || params.topMargin != topMargin) {
                params.setMargins(leftMargin, topMargin, leftMargin, 0);
            }
        } else {
            findViewById(R.id.card_view).setVisibility(GONE);
            findViewById(R.id.desc_view).setVisibility(GONE);
        }
    }

    /**
     * Listeners go on views of both layouts, since both stay in the hierarchy, while see_all is
     * taken from the active header only.
     */
    private void setupClickListeners() {

        findViewById(R.id.desc_widget_card).setOnClickListener(this);
        findViewById(R.id.card_view).findViewById(R.id.render_section_tail_card).setOnClickListener(this);
        findViewById(R.id.desc_view).findViewById(R.id.render_section_tail_view).setOnClickListener(this);

        findViewById(R.id.desc_widget_img_view).setOnClickListener(this);
        titleView.findViewById(R.id.see_all).setOnClickListener(this);


    }

    public void refreshModel(Product2 model) {
        bindModel(model);
    }

    @Override
    public void setMynacoEventListener(WeakReference listener) {
        this.mynacoListener = listener;
    }

    @Override
    public int convertDpToPx(float dp) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.desc_widget_card || v.getId() == R.id.desc_widget_img_view) {
            // The image opens the first node's link with the description as the api name; see_all,
            // below, sends the same banner click but opens item.getCode() instead.
            MynacoEvent event = MynacoEventTracker.sendBannerClick(item, item.getCatalogNodes().get(0).getLink(), getContext(), mynacoListener);
            NavigationHelper.openDeepLinkWithEvent(getContext(), item.getDescription(), item.getCatalogNodes().get(0).getLink(), mynacoListener, event);
        } else if (v.getId() == R.id.render_section_tail_card || v.getId() == R.id.render_section_tail_view) {
            if (expanded) {
                collapseTail();
            } else {
                expandTail();
            }
        } else if (v.getId() == R.id.see_all) {
            MynacoEvent event = MynacoEventTracker.sendBannerClick(item, item.getCatalogNodes().get(0).getLink(), getContext(), mynacoListener);
            NavigationHelper.openDeepLinkWithEvent(getContext(), item.getDescription(), item.getCode(), mynacoListener, event);
        }
    }

    /**
     * Sizes the image from the product's quantity, price, review count, rating and pack size, with
     * no extra margin.
     */
    private void setImageHeightWidth(ImageView mAdImage) {
        NavigationHelper.applyViewHeight(getContext(), item.getQuantity(), item.getPrice(), item.getReviewCount(), item.getRating(), mAdImage, 0, false, item.getPackSize(), item.getDescription());
    }

    /**
     * The subtitle shows the warning and the title shows the upper-cased title. see_all appears
     * only when the code is non-blank, since onClick uses the code as its link. Its label is the
     * category, or, when that is blank, the configured messages/show_more_text value with
     * R.string.view_all_cap as the default.
     */
    private void bindSectionHeader() {
        if (!StringHelper.isBlank(item.getWarning())) {
            titleView.findViewById(R.id.section_subtitle).setVisibility(VISIBLE);
            ((CustomFontTextView) titleView.findViewById(R.id.section_subtitle)).setText(item.getWarning());
        } else {
            titleView.findViewById(R.id.section_subtitle).setVisibility(GONE);
        }
        if (!StringHelper.isBlank(item.getTitle())) {
            titleView.findViewById(R.id.section_title).setVisibility(VISIBLE);
            ((CustomFontTextView) titleView.findViewById(R.id.section_title)).setText(item.getTitle().toUpperCase());
        } else {
            titleView.findViewById(R.id.section_title).setVisibility(GONE);
        }
        if (!StringHelper.isBlank(item.getCode())) {
            titleView.findViewById(R.id.see_all).setVisibility(VISIBLE);
            ((CustomFontTextView) titleView.findViewById(R.id.see_all)).setText(StringHelper.isBlank(item.getCategory()) ? MobileAppsConfig.getMobileAppsStorage().getString("messages", "show_more_text", getContext().getResources().getString(R.string.view_all_cap)) : item.getCategory());
        } else {
            titleView.findViewById(R.id.see_all).setVisibility(GONE);
        }
    }

    /**
     * A blank description hides the tails of both layouts; otherwise the active tail is shown and
     * always starts collapsed.
     */
    private void setupTailVisibility() {
        if (StringHelper.isBlank(item.getDescription())) {
            findViewById(R.id.render_section_tail_card).setVisibility(GONE);
            findViewById(R.id.render_section_tail_view).setVisibility(GONE);
        } else {
            tailView.setVisibility(VISIBLE);
            collapseTail();
        }
    }

    /**
     * Descriptions of 100 or more characters are cut to their first 99 characters plus "....", and
     * the unexpanded image is shown; shorter ones appear whole. Example: a 150-character text
     * shows 99 characters and "....", while a 99-character text shows all 99.
     */
    private void collapseTail() {
        expanded = false;
        tailView.findViewById(R.id.unexpanded_view).setVisibility(VISIBLE);
        tailView.findViewById(R.id.expanded_view).setVisibility(GONE);
        if (item.getDescription().length() >= 100) {
            ((CustomFontTextView) tailView.findViewById(R.id.unexpanded_title)).setText(item.getDescription().substring(0, 99) + "....");
            tailView.findViewById(R.id.unexpanded_image).setVisibility(VISIBLE);
        } else {
            ((CustomFontTextView) tailView.findViewById(R.id.unexpanded_title)).setText(item.getDescription());
            tailView.findViewById(R.id.unexpanded_image).setVisibility(GONE);
        }
    }

    /**
     * Always shows the full text; the expanded image uses the same 100-character threshold as
     * collapseTail.
     */
    private void expandTail() {
        expanded = true;
        tailView.findViewById(R.id.expanded_view).setVisibility(VISIBLE);
        tailView.findViewById(R.id.unexpanded_view).setVisibility(GONE);
        if (item.getDescription().length() < 100) {
            tailView.findViewById(R.id.expanded_image).setVisibility(GONE);
        } else {
            tailView.findViewById(R.id.expanded_image).setVisibility(VISIBLE);
        }
        ((CustomFontTextView) tailView.findViewById(R.id.expanded_title)).setText(item.getDescription());
    }
}
