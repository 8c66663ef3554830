/*
 * Shows a scratch-card style promotion built from the first catalog node of a Product2, using one
 * of two child layouts: card_view when the product is available, scratch_view otherwise.
 * bindWidget picks and sizes the visible layout, sets its margins and title, then loads an image
 * whose source depends on a boolean preference stored under the widget id. A click either opens
 * the node's deep link with a banner event, when that preference is true, or starts
 * ScratchWidgetOverlayActivity with the layout values as extras. The view listens to the default
 * SharedPreferences and rebinds when the key equal to its widget id changes, until
 * unregisterPreferenceListener is called.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.cache.ScratchLruCache;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.activity.ScratchWidgetOverlayActivity;
import com.valvavo.android.view.adapter.WidgetListAdapter;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;

/**
 * Acts as its own click listener and preference listener, so both are registered against this
 * instance inside bindWidget rather than in the constructor.
 */
public class ScratchWidget extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, WidgetListAdapter.WidgetRemovalListener, RenderWidget {

    /**
     * Null until bindWidget runs; onClick, onSharedPreferenceChanged and setImageHeightWidth all
     * read it.
     */
    private Product2 widgetData;
    /**
     * SKU of the first catalog node; it serves both as the ScratchLruCache key and as the
     * preference key that marks the scratched state.
     */
    private String widgetId;
    /**
     * Whichever of card_view and scratch_view the last bind made visible; the section title is
     * looked up inside it.
     */
    private View visibleView;
    private View hiddenView;
    /**
     * Held weakly and passed on as is to the banner-click event and the deep-link call.
     */
    private WeakReference<AnalyticsTracker> mynacoListener;

    @Override
    public void bindItem(Object data) {
        // onWidgetBound has an empty body, so this binding path changes nothing on screen.
        onWidgetBound((Product2) data);
    }

    @Override
    public void bindSection(Object data) {
        // A refresh is a full rebind through bindWidget.
        refreshWidget((Product2) data);
    }

    @Override
    public void bindWidget(Object data) {
        bindWidget((Product2) data);
    }

    public ScratchWidget(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public void bindWidget(Product2 widgetData) {
        this.widgetData = widgetData;

        // With null or empty catalog nodes the whole bind is skipped and the view keeps whatever
        // the previous bind left.
        if (widgetData.getCatalogNodes() != null && widgetData.getCatalogNodes().size() > 0) {
            widgetId = widgetData.getCatalogNodes().get(0).getSku();
            // Records the widget id in the cache; onWidgetRemoved later saves the cache's recent
            // keys.
            ScratchLruCache.put(widgetId, getContext());
            setOnClickListener(this);
            // Stays registered until unregisterPreferenceListener; from then on any change to this
            // widget's key triggers a rebind.
            PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);

            if (this.widgetData.getCatalogNodes() != null && this.widgetData.getCatalogNodes().size() != 0) {

                ImageView scratchWidgetImageView;
                ImageView scratchWidgetCard;
                ViewGroup.MarginLayoutParams params;
                // Availability chooses the layout: available shows card_view and hides
                // scratch_view, otherwise the reverse, and the matching image view is sized from
                // the widget data.
                if (widgetData.isAvailable()) {

                    visibleView = findViewById(R.id.card_view);
                    visibleView.setVisibility(View.VISIBLE);
                    hiddenView = findViewById(R.id.scratch_view);
                    hiddenView.setVisibility(View.GONE);
                    scratchWidgetCard = (ImageView) findViewById(R.id.scratch_widget_card);
                    setImageHeightWidth(scratchWidgetCard);
                    params = (ViewGroup.MarginLayoutParams) visibleView.getLayoutParams();

                } else {
                    visibleView = findViewById(R.id.scratch_view);
                    visibleView.setVisibility(View.VISIBLE);
                    hiddenView = findViewById(R.id.card_view);
                    hiddenView.setVisibility(View.GONE);

                    scratchWidgetImageView = (ImageView) findViewById(R.id.scratch_widget_image_view);
                    setImageHeightWidth(scratchWidgetImageView);

                    params = (ViewGroup.MarginLayoutParams) visibleView.getLayoutParams();
                }

                // The review count and delivery days are taken as dp values and converted to
                // pixels for the left and top margins.
                int marginLeft = NavigationHelper.dpToPx(getContext(), this.widgetData.getReviewCount());
                int top = NavigationHelper.dpToPx(getContext(), this.widgetData.getDeliveryDays());

                // The right margin mirrors the left and the bottom margin is set to 0; the params
                // are only touched when the left or top margin differs from the computed value.
                if (params.leftMargin != marginLeft || params.topMargin != top) {
                    params.setMargins(marginLeft, top, marginLeft, 0);
                }

                // A non-blank brand becomes the section title inside the visible layout; a blank
                // brand hides the title row.
                if (!StringHelper.isBlank(this.widgetData.getBrand())) {
                    visibleView.findViewById(R.id.render_section_title).setVisibility(View.VISIBLE);
                    ((TextView) visibleView.findViewById(R.id.render_section_title)
                            .findViewById(R.id.section_title))
                            .setText(this.widgetData.getBrand());
                } else {
                    visibleView.findViewById(R.id.render_section_title)
                            .setVisibility(View.GONE);
                }


            } else {

                findViewById(R.id.card_view).setVisibility(View.GONE);
                findViewById(R.id.scratch_view).setVisibility(View.GONE);
            }

            // Called here to finish the bind: it persists the cache's recent keys and loads the
            // image into the layout chosen above.
            onWidgetRemoved(widgetData);
        }


    }

    public void refreshWidget(Product2 widgetData) {
        bindWidget(widgetData);
    }

    /**
     * Empty body, so bindItem has no effect.
     */
    public void onWidgetBound(Product2 widgetData) {

    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoEventListener) {
        this.mynacoListener = mynacoEventListener;
    }

    @Override
    public void onClick(View v) {

        // Without catalog nodes there is nothing to open, so the click is ignored.
        if (widgetData.getCatalogNodes() == null || widgetData.getCatalogNodes().size() == 0) {
            return;
        }
        // A true preference under the widget id leads to the deep link of the first node's name,
        // with a banner-click event built first and passed along; false opens the overlay activity
        // instead.
        if (AppHelper.getBoolPreference(getContext(), widgetId)) {
            MynacoEvent event = MynacoEventTracker.sendBannerClick(widgetData,
                    widgetData.getCatalogNodes().get(0).getName(), getContext(), mynacoListener);

            NavigationHelper.openDeepLinkWithEvent(getContext(), widgetData.getDescription(),
                    widgetData.getCatalogNodes().get(0).getName(), mynacoListener, event);

        } else {
            Intent intent = new Intent(getContext(), ScratchWidgetOverlayActivity.class);
            // The url and short description of the first node travel as the un-scratched and offer
            // images, the node name as the deep link, and the description as the section name.
            intent.putExtra("un_scratched_image_url", widgetData.getCatalogNodes().get(0).getUrl());
            intent.putExtra("offer_image_url", widgetData.getCatalogNodes().get(0).getShortDescription());
            intent.putExtra("scrat_red_dplnk", widgetData.getCatalogNodes().get(0).getName());
            intent.putExtra("scra_sec_name", widgetData.getDescription());
            intent.putExtra("scra_wid_id", widgetId);
            // These extras repeat the values that setImageHeightWidth and the margin code use
            // here: rating, price, review count and pack size.
            intent.putExtra("child_margin", widgetData.getRating());
            intent.putExtra("aspect_ratio", widgetData.getPrice());
            intent.putExtra("margin", widgetData.getReviewCount());
            intent.putExtra("col_count", widgetData.getPackSize());
            getContext().startActivity(intent);
        }
    }


    @Override
    public void onWidgetRemoved(Product2 widgetData) {
        // Runs on every bind, so the stored recent keys follow each put made into ScratchLruCache.
        AppHelper.saveMongoIds(ScratchLruCache.getRecentKeys(), getContext());
        if (widgetData.isAvailable()) {
            loadCardImage(widgetData);
        } else {
            loadScratchImage(widgetData);
        }
    }

    /**
     * Fills scratch_view: with the preference true it hides the message and loads the
     * short-description source; otherwise it shows the disclaimer in upper case and loads the node
     * url. Both sources go through NavigationHelper.resolveSource with the description.
     */
    private void loadScratchImage(Product2 widgetData) {
        ImageView scratchWidgetImageView = (ImageView) findViewById(R.id.scratch_widget_image_view);
        if (AppHelper.getBoolPreference(getContext(), widgetId)) {
            findViewById(R.id.scratch_view)
                    .findViewById(R.id.scratch_view_msg_view).setVisibility(View.GONE);
            String url = NavigationHelper.resolveSource(widgetData.getCatalogNodes().get(0).getShortDescription(), scratchWidgetImageView,
                    widgetData.getDescription(), getContext());
            ImageLoader2.load(ImageLoader2.requestManager(this), (ImageView)
                    findViewById(R.id.scratch_widget_image_view), url);
        } else {

            CustomFontTextView customFont = (CustomFontTextView) findViewById(R.id.scratch_view)
                    .findViewById(R.id.scratch_view_msg_view);
            customFont.setVisibility(View.VISIBLE);
            customFont.setText(widgetData.getDisclaimer().toUpperCase());
            String url = NavigationHelper.resolveSource(widgetData.getCatalogNodes().get(0).getUrl(), scratchWidgetImageView,
                    widgetData.getDescription(), getContext());
            ImageLoader2.load(ImageLoader2.requestManager(this), (ImageView)
                    findViewById(R.id.scratch_widget_image_view), url);


        }
    }

    /**
     * Same logic as loadScratchImage but for card_view, whose message view id is scratch_view_msg
     * and whose image is scratch_widget_card.
     */
    private void loadCardImage(Product2 widgetData) {
        ImageView scratchWidgetImageView = (ImageView) findViewById(R.id.scratch_widget_card);
        if (AppHelper.getBoolPreference(getContext(), widgetId)) {
            findViewById(R.id.card_view)
                    .findViewById(R.id.scratch_view_msg).setVisibility(View.GONE);
            String url = NavigationHelper.resolveSource(widgetData.getCatalogNodes().get(0).getShortDescription(), scratchWidgetImageView,
                    widgetData.getDescription(), getContext());
            ImageLoader2.load(ImageLoader2.requestManager(this), (ImageView)
                    findViewById(R.id.scratch_widget_card), url);
        } else {

            CustomFontTextView customFont = (CustomFontTextView) findViewById(R.id.card_view)
                    .findViewById(R.id.scratch_view_msg);
            customFont.setVisibility(View.VISIBLE);
            customFont.setText(widgetData.getDisclaimer().toUpperCase());
            String url = NavigationHelper.resolveSource(widgetData.getCatalogNodes().get(0).getUrl(), scratchWidgetImageView,
                    widgetData.getDescription(), getContext());
            ImageLoader2.load(ImageLoader2.requestManager(this), (ImageView)
                    findViewById(R.id.scratch_widget_card), url);


        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // rebind when the preference stored under this widget's id changes
        if (StringHelper.equalsIgnoreCaseNullSafe(key, widgetId)) {
            // A change under this widget's key runs the whole bind again, so the layout, message
            // and image follow the new stored value.
            bindWidget(widgetData);
        }

    }

    /**
     * Sizing depends on quantity, price, review count, rating, pack size and description, with 0
     * and false passed as fixed arguments.
     */
    private void setImageHeightWidth(ImageView scratchWidgetImageView) {
        NavigationHelper.applyViewHeight(getContext(), widgetData.getQuantity(),
                widgetData.getPrice(), widgetData.getReviewCount(), widgetData.getRating(),
                scratchWidgetImageView, 0, false, widgetData.getPackSize(), widgetData.getDescription());
    }

    /**
     * Pairs with the registration in bindWidget; without it the view keeps rebinding on later
     * changes to its key.
     */
    public void unregisterPreferenceListener() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public int convertDpToPx(float dp) {
        // Always returns 0 regardless of dp.
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }
}
