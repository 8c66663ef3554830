/*
 * Shows a card inviting the user to open a personalized list built from recently viewed items.
 * Items arrive through setRecentlyViewed or onRecentlyViewedLoaded before bindSection can show
 * anything. bindSection hides the widget when the remote config flag is "0", when there are no
 * items, or when RecentlyViewedHelper builds no image URL. Otherwise it logs a shown event, sizes
 * and loads the composite image, fills title, description and button text from the section, and
 * makes the whole view clickable. onClick reuses the same helper's item ids to build the deep link
 * from the section title.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.lib.recentlyviewed.RecentlyViewedItem;
import com.valvavo.android.model.RecentlyViewedHelper;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.WidgetListAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class PersonalizedCatalogWidget extends RelativeLayout implements View.OnClickListener, WidgetListAdapter.RecentlyViewedListener, RenderWidget {

    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * Null until one of the recently viewed callbacks supplies a list. While it is null or empty,
     * bindSection keeps the widget hidden.
     */
    private List<RecentlyViewedItem> items;
    private CustomFontButton actionButton;
    private int itemCount;
    private String imageUrl;
    // image height ratio; 0.35 when three items are shown
    private float imageRatio;
    /**
     * Created with the widget and kept for its lifetime. It receives the items in bindSection and
     * is read again in onClick for joinIds, so both must see the same list.
     */
    private RecentlyViewedHelper urlBuilder = new RecentlyViewedHelper(getContext());
    private Product2 section;
    private int imageWidth;

    public PersonalizedCatalogWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindSection(Object value) {
        bindSection((Product2) value);
    }

    @Override
    public void bindWidget(Object value) {
        refresh((Product2) value);
    }

    @Override
    public void bindItem(Object item) {
        onDataBound((Product2) item);
    }

    public void bindSection(Product2 value) {

        // The default "1" shows the widget when the key is missing. Only "0", in any case, hides
        // it, and it returns before section is stored.
        String availability = MobileAppsConfig.getMobileAppsStorage().getValue("configuration", "personalized_catalog", "1");
        if (availability.equalsIgnoreCase("0")) {
            findViewById(R.id.personalizedCatalogWidget).setVisibility(GONE);
            return;
        }

        // Section is stored before the items check, so a later onRecentlyViewedLoaded can still
        // bind with it.
        section = value;

        if (items == null || items.isEmpty()) {
            findViewById(R.id.personalizedCatalogWidget).setVisibility(GONE);
            return;
        }
        urlBuilder.setItems(items);
        itemCount = urlBuilder.getItemCount();

        imageRatio = 0.75f;

        // A three-item image uses a flatter height ratio of 0.35 instead of 0.75.
        if (itemCount == 3) {
            imageRatio = 0.35f;
        }
        imageWidth = getImageWidth();
        // Worked example: an imageWidth of 307 gives 408.31. That is cast to 408 and passed as the
        // first size, with 307 as the second.
        double width = imageWidth * 1.33;
        imageUrl = urlBuilder.formatItems((int) width, imageWidth, "https://static.images.example/", "edeef1");

        // A blank or "NA" URL means no image could be composed, so the widget is hidden instead of
        // showing an empty card.
        if (StringHelper.isBlankOrNa(imageUrl)) {
            findViewById(R.id.personalizedCatalogWidget).setVisibility(GONE);
            return;
        }

        // The event label joins the Android id and the user id with "|".
        AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Widget Shown", AppHelper.getAndroidId(getContext()) + "|" + AppHelper.getUserId(getContext()));

        findViewById(R.id.personalizedCatalogWidget).setVisibility(View.VISIBLE);
        imageView = (ImageView) findViewById(R.id.recentlyViewedImageView);
        titleView = (TextView) findViewById(R.id.titleMessage);
        descriptionView = (TextView) findViewById(R.id.descriptionMessage);
        actionButton = (CustomFontButton) findViewById(R.id.pct_button);
        // The listener is attached only after every hide check has passed, so onClick always finds
        // urlBuilder filled.
        setOnClickListener(this);

        NavigationHelper.applyViewHeight(getContext(), value.getQuantity(), imageRatio, 0, 0.0f, imageView, 0, false, 1, value.getDescription());
        ImageLoader2.load(ImageLoader2.requestManager(this), imageView, imageUrl);

        if (!StringHelper.isBlankOrNa(section.getBrand())) {
            // The brand holds "title|description". Each part may contain "{firstname}", which is
            // replaced with the user's capitalized first name. A missing, blank or "NA" part falls
            // back to the fixed greeting or description.
            String[] nodeDetails = section.getBrand().split("\\|");
            if ((nodeDetails.length > 0) && (!StringHelper.isBlankOrNa(nodeDetails[0]))) {
                titleView.setText(StringHelper.replaceAllPairs(nodeDetails[0].trim(), "{firstname}", StringHelper.capitalizeWord(AppHelper.getUserFirstName(getContext()))));
            } else {
                titleView.setText("Hey " + StringHelper.capitalizeWord(AppHelper.getUserFirstName(getContext())) + "!");
            }

            if (nodeDetails.length > 1 && !StringHelper.isBlankOrNa(nodeDetails[1])) {
                descriptionView.setText(StringHelper.replaceAllPairs(nodeDetails[1].trim(), "{firstname}", StringHelper.capitalizeWord(AppHelper.getUserFirstName(getContext()))));
            } else {
                descriptionView.setText("Your personalized stuff are ready for you");
            }
        } else {
            titleView.setText("Hey " + StringHelper.capitalizeWord(AppHelper.getUserFirstName(getContext())) + "!");
            descriptionView.setText("Your personalized stuff are ready for you");
        }

        // Button text comes from the warning field in upper case, with a fixed label when it is
        // blank or "NA".
        if (!StringHelper.isBlankOrNa(section.getWarning())) {
            actionButton.setText(section.getWarning().toUpperCase());
        } else {
            actionButton.setText("SHOW MY PERSONALIZED LIST");
        }
    }

    public void refresh(Product2 section) {
        bindSection(section);
    }

    @Override
    public void onClick(View view) {
        // "{recent}" in the section title is replaced with the joined item ids. The result is
        // opened as a deep link, with the section description passed alongside.
        String link = StringHelper.replaceAllPairs(section.getTitle(), "{recent}", urlBuilder.joinIds());
        AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Widget Clicked", AppHelper.getAndroidId(getContext()) + "|" + AppHelper.getUserId(getContext()));
        NavigationHelper.openDeepLink(getContext(), section.getDescription(), link);
    }

    /**
     * Gives 30% of the width left after two page margins and two inner margins. Example: screen
     * 1080, page margin 16 and inner margin 12 give (1080-32-24)*3/10 = 307.2, cast to 307.
     */
    private int getImageWidth() {
        int pageMargin = (int) getContext().getResources().getDimension(R.dimen.home_page_margins);
        int innerMargin = (int) getContext().getResources().getDimension(R.dimen.margin_12);
        return (int) (((((float) NavigationHelper.getScreenWidth(getContext()) - pageMargin * 2) - innerMargin * 2) * 3) / 10.0f);
    }

    @Override
    public void onRecentlyViewedLoaded(Product2 section, List<RecentlyViewedItem> items) {
        this.items = items;
        bindSection(section);
    }

    @Override
    public void setRecentlyViewed(List<RecentlyViewedItem> items) {
        this.items = items;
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

    @Override
    public void setMynacoEventListener(WeakReference anAnalyticsTracker) {

    }
}
