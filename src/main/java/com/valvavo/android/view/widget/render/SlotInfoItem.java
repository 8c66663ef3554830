/*
 * Lays out one slot-information cell: showItem registers a OneTimeCallback with SaleModeManager
 * and loads the background image of a CatalogNode. When the manager answers through onResponse
 * with a TimingInfo, the node description has its placeholders filled with the user's first name
 * and bold start and end times. The result is split on "<br/>" into up to three lines, each shown
 * in its own TextView and hidden when empty. applyLayout sizes the cell from the screen width, and
 * a click sends promotion and analytics events and then opens the node's deep link with a Bundle
 * of product fields.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.response.TimingInfo;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.OneTimeCallback;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.RenderableWidget;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Layout and show Slot details
 */

public class SlotInfoItem extends RelativeLayout implements View.OnClickListener, ImageLoadListener.Callback2, OneTimeCallback.ResponseListener, RenderableWidget {
    /**
     * Current node; set by showItem, setItemData and applyLayout. onClick and onResponse do
     * nothing while it is null.
     */
    private CatalogNode widgetItem;
    /**
     * Only set when applyLayout runs with a positive price; until then onClick passes a null
     * event.
     */
    private Product2 widgetData;
    /**
     * Resolved URL of the last image load, sent as the caller image on click; stays "" until a
     * load happens.
     */
    private String imageUrl = "";
    /**
     * Created once and reused, so every showItem registers the same callback object with
     * SaleModeManager.
     */
    private OneTimeCallback slotRequest;
    /**
     * Always three entries, rewritten in place by splitSlotText and read by index in onResponse.
     */
    private String[] slotTexts = {"", "", ""};
    /**
     * The typeface tv_hey had on the first response, kept so it can be restored after a switch to
     * the default typeface.
     */
    private Typeface heyTypeface;
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoListener;

    public SlotInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoEventListener) {
        this.mynacoListener = mynacoEventListener;
    }

    @Override
    public void setmWidgetType(int mWidgetType) {

    }

    @Override
    public void onItemUpdated(Object data) {
        // onItemChanged has an empty body.
        onItemChanged((CatalogNode) data);
    }

    public void showItem(CatalogNode slotItem) {
        widgetItem = slotItem;
        if (slotRequest == null)
            slotRequest = new OneTimeCallback(this);
        // Registration happens on every showItem; the slot data arrives later through onResponse.
        SaleModeManager.getInstance().register(getContext(), slotRequest);
        loadImage(((ImageView) findViewById(R.id.iv_bg)), widgetItem.getUrl());
        setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshItemView(Object data) {
        // Only swaps the node; nothing is redrawn until a response or a click uses it.
        setItemData((CatalogNode) data);
    }

    @Override
    public void renderItemView(Object data) {
        showItem((CatalogNode) data);
    }

    public void setItemData(CatalogNode slotItem) {
        widgetItem = slotItem;
    }

    @Override
    public void bindItem(Product2 data, int position, Object slotItem) {
        applyLayout(data, position, (CatalogNode) slotItem);
    }

    public void applyLayout(Product2 data, int position, CatalogNode slotItem) {
        // A null node leaves the view and its fields as they were.
        if (slotItem == null) {
            return;
        }
        widgetItem = slotItem;
        // Price acts as the height-to-width ratio, so a zero or negative price skips sizing, click
        // handling and storing the data.
        if (data.getPrice() > 0) {
            setOnClickListener(this);

            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // Twice the review count is used as dp for the total side margin. Example: a 1080 px
            // screen, a 48 px margin and price 0.5 give a 1032 px wide, 516 px high cell.
            int horizontalMargin = NavigationHelper.dpToPxFloat(getContext(), (float) (data.getReviewCount() * 2));
            int cellWidth = screenWidth - horizontalMargin;
            int cellHeight = (int) (cellWidth * data.getPrice());

            ViewGroup.LayoutParams params = getLayoutParams();

            if (params == null) {
                params = new ViewGroup.LayoutParams(cellWidth, cellHeight);
            } else {
                params.width = cellWidth;
                params.height = cellHeight;
            }

            View sideSpace = findViewById(R.id.v_space);
            ViewGroup.LayoutParams spaceParams = sideSpace.getLayoutParams();
            // The side space is a square-height column at most a third of the cell wide: with the
            // example, 1032 / 3 = 344 is less than 516, so its width is 344 and its height 516.
            int infoWidth = cellWidth / 3;
            if (cellHeight > infoWidth) {
                spaceParams.width = infoWidth;
            } else {
                spaceParams.width = cellHeight;
            }
            spaceParams.height = cellHeight;
            sideSpace.setLayoutParams(spaceParams);

            setLayoutParams(params);

            widgetData = data;
            // The position is stored on the data as its pack count, which onClick later puts into
            // the banner-click event.
            data.setPackCount(position);
        }

    }

    public void onItemChanged(CatalogNode data) {

    }

    // Splits the message into at most three lines, padding the missing ones with empty strings
    public void splitSlotText(String message) {
        // A limit of 3 keeps any further "<br/>" inside the third piece and stops the array from
        // exceeding slotTexts; "a<br/>b" gives "a" and "b", and the third line is set to "".
        String[] messages = message.split("<br/>", 3);
        int messageIndex = 0;
        for (String messageText : messages) {
            slotTexts[messageIndex++] = messageText;
        }

        while (messageIndex < slotTexts.length) {
            slotTexts[messageIndex++] = "";
        }
    }

    @Override
    public int getWidgetSpan(float dp) {
        // Always returns 0.
        return 0;
    }

    @Override
    public void applyItemSpacing(int columnWidth, int columnHeight, RecyclerView.Adapter adapter, int position, View view, int containerWidth, int actionBarHeight) {

    }

    private void loadImage(ImageView iv, String url) {
        // The tag holds the raw URL of the last load, so a blank URL or the same URL leaves the
        // image untouched.
        String currentImage = (String) iv.getTag();

        if (!StringHelper.isBlank(url) && !url.equals(currentImage)) {
            // The source is resolved with the node's color value before loading; the tag keeps the
            // unresolved URL.
            imageUrl = NavigationHelper.resolveSource(url, iv, widgetItem.getColor(), getContext());
            ImageLoadListener imageLoadListener = new ImageLoadListener();
            // This view receives the load callbacks, which show or hide rl_slotItem.
            imageLoadListener.setCallback(this);
            ImageLoader2.load(ImageLoader2.requestManager(this), iv, imageLoadListener, imageUrl);
            iv.setTag(url);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (widgetItem != null) {
            int discount;
            // Discount is the rating score, or 0 when there is no rating.
            if (widgetItem.getRating() == null) {
                discount = 0;
            } else {
                discount = widgetItem.getRating().score;
            }
            // A blank slug is reported as "NA".
            String catalogId = StringHelper.isBlank(widgetItem.getSlug()) ? "NA" : widgetItem.getSlug();
            // The second argument is the discount digits followed by "1", so a score of 15 sends
            // "151".
            EcommerceTracker.pushPromotionClick(widgetItem, Integer.toString(discount) + "1", catalogId);

            AnalyticsTracker.trackEvent(null, widgetItem.getSlug(), widgetItem.getColor() == null ? null : widgetItem.getColor(),
                    AppHelper.buildProductLabel(widgetItem, discount), null);
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.pdpCallerImage, imageUrl);
            bundle.putString(AppConstants.pdpCallerSku, widgetItem.getTitle());
            bundle.putString(AppConstants.pdpCallerName, widgetItem.getDescription());
            bundle.putString(AppConstants.pdpCallerBrand, widgetItem.getCategory());

            if (widgetItem.getSize() != null) {
                // Removes "Rs." from the size text, passes it to AppHelper.getPrefixBeforeDot and
                // trims the result; with no size the price key is left out of the bundle.
                String price = AppHelper.getPrefixBeforeDot(widgetItem.getSize().replace("Rs.", "")).trim();
                bundle.putString(AppConstants.pdpCallerPrice, price);
            }

            MynacoEvent event = null;

            // The banner-click event exists only after applyLayout stored widget data; otherwise
            // null goes to the deep-link call.
            if (widgetData != null) {
                event = MynacoEventTracker.buildBannerClickEvent(mynacoListener, widgetData.getDescription(), widgetData.getMinQuantity(), widgetData.getShareUrl(),
                        widgetData.getImageUrl(), widgetData.getPackCount(),
                        widgetItem.getName(), widgetData.getQuantity(), widgetData.getBrand(), widgetData.getBarcode());
            }

            NavigationHelper.openDeepLinkWithData(getContext(), widgetItem.getDescription(), widgetItem.getName(), bundle, mynacoListener, event);
        }
    }

    @Override
    public void onLoaded(String s, Bitmap bitmap) {
        View view = findViewById(R.id.rl_slotItem);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaded(String s) {
        View view = findViewById(R.id.rl_slotItem);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(TimingInfo slotInfo) {



        // A response arriving before any node is set is dropped.
        if (widgetItem == null) {
            return;
        }

        String slotMessage = "" + widgetItem.getDescription();
        // Times are wrapped in <b> so that Html.fromHtml later renders them bold.
        slotMessage = AppHelper.replacePlaceholders(slotMessage, "first_name", AppHelper.getUserFirstName(getContext()),
                "start_time", "<b>" + formatTime(slotInfo.getStartTime()) + "</b>",
                "start_time", "<b>" + formatTime(slotInfo.getStartTime()) + "</b>",
                "end_time", "<b>" + formatTime(slotInfo.getEndTime()) + "</b>");

        CustomFontTextView tv_hey = (CustomFontTextView) findViewById(R.id.tv_hey);
        TextView tv_slot = (TextView) findViewById(R.id.tv_slot);
        TextView tv_slotTime = (TextView) findViewById(R.id.tv_slotTime);
        splitSlotText(slotMessage);


        // Each line's TextView is hidden when its text is empty and shown otherwise; the same rule
        // holds for all three lines.
        if (slotTexts[0].equalsIgnoreCase(""))
            tv_hey.setVisibility(GONE);
        else
            tv_hey.setVisibility(VISIBLE);

        if (heyTypeface == null)
            heyTypeface = tv_hey.getTypeface();
        // When the first line lacks the user's first name it is drawn in the default typeface;
        // when it contains it, the typeface captured on the first response is restored.
        if (!slotTexts[0].contains(AppHelper.getUserFirstName(getContext()))) {
            tv_hey.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        } else {
            tv_hey.setTypeface(heyTypeface);
        }

        if (slotTexts[1].equalsIgnoreCase(""))
            tv_slot.setVisibility(GONE);
        else
            tv_slot.setVisibility(VISIBLE);

        if (slotTexts[2].equalsIgnoreCase(""))
            tv_slotTime.setVisibility(GONE);
        else
            tv_slotTime.setVisibility(VISIBLE);

        // Html.fromHtml turns the <b> tags around the times into bold text.
        tv_hey.setText(Html.fromHtml(slotTexts[0]));
        tv_slot.setText(Html.fromHtml(slotTexts[1]));
        tv_slotTime.setText(Html.fromHtml(slotTexts[2]));
    }

    /**
     * Formats in 12-hour time with the US locale and the device time zone, so 14:05 becomes "02:05
     * PM".
     */
    private String formatTime(long milliseconds) {
        //change the format of date according to your requirement like "hh:mm a".
        SimpleDateFormat formater = new SimpleDateFormat("hh:mm a", Locale.US);
        Date date = new Date(milliseconds);
        return formater.format(date);
    }
}
