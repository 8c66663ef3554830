/*
 * Renders one catalog node as a card with an image, four text lines and a details button, and
 * turns a tap anywhere on the card into tracking plus a deep link. Binding comes in two parts.
 * bindItemToSection stores the section, position and item and sizes the card, while bindItem fills
 * the views from the item's extras text1 to text4 and text2_color. The click handler builds its
 * event only when a section was stored, so a card filled through bindItem alone still navigates
 * but sends no event. applyItemSpacing pads cards of widget types 17 and 18 to give the row edge
 * margins at both ends and fixed spacing between items.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.RenderableWidget;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;

public class DynamicWidgetItem extends RelativeLayout implements View.OnClickListener,
        RenderableWidget {

    private Product2 section;
    private CatalogNode item;
    /**
     * Applied to all four text views on each bind; nothing in this class changes it.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * The text2 colors the layout starts with, captured on the first bind.
     */
    private ColorStateList defaultText2Colors;
    /**
     * Card index set by bindItemToSection and reported in the click event.
     */
    private int position;
    private Context context;
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoEventListener;

    @Override
    public void setMynacoEventListener(WeakReference wre) {
        this.mynacoEventListener = wre;
    }


    public DynamicWidgetItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The card as a whole is the click target.
        attachClickListener();
    }

    private void attachClickListener() {
        setOnClickListener(this);
    }

    public void bindItem(CatalogNode item) {
        this.item = item;
        // A null item still shows the container, but every text is blanked, the button is hidden
        // while keeping its space, and the default image is shown.
        boolean valid = item != null;
        findViewById(R.id.card_item_container).setVisibility(VISIBLE);
        ImageView imgView = (ImageView) findViewById(R.id.card_thumbnail);
        TextView text1View = (TextView) findViewById(R.id.text_1);
        TextView text2View = (TextView) findViewById(R.id.text_2);
        TextView text3View = (TextView) findViewById(R.id.text_3);
        TextView text4View = (TextView) findViewById(R.id.text_4);
        TextView primaryButtonView = (TextView) findViewById(R.id.button);

        text1View.setBackgroundColor(backgroundColor);
        text2View.setBackgroundColor(backgroundColor);
        text3View.setBackgroundColor(backgroundColor);
        text4View.setBackgroundColor(backgroundColor);

        if (valid && !StringHelper.isBlank(item.getExtra("text1"))) {
            text1View.setText(item.getExtra("text1"));
        } else {
            text1View.setText("");
        }
        // Taken before any item color is applied, so it holds the layout's colors and never a
        // previous item's.
        if (defaultText2Colors == null) {
            defaultText2Colors = text2View.getTextColors();
        }
        if (valid && !StringHelper.isBlank(item.getExtra("text2"))) {
            // Uppercased with the default locale.
            text2View.setText(item.getExtra("text2").toUpperCase());
            if (!StringHelper.isBlank(item.getExtra("text2_color"))) {
                // Color.parseColor throws IllegalArgumentException for an unparseable value. An
                // item without a color gets the layout's default color back.
                text2View.setTextColor(Color.parseColor(item.getExtra("text2_color")));
            } else {
                text2View.setTextColor(defaultText2Colors);
            }
        } else {
            text2View.setText("");
        }
        if (valid && !StringHelper.isBlank(item.getExtra("text3"))) {
            text3View.setText(item.getExtra("text3"));
        } else {
            text3View.setText("");
        }
        if (valid && !StringHelper.isBlank(item.getExtra("text4"))) {
            // The label spans are inclusive at their end, so appending the value stretches the
            // label's color and typeface spans over it as well, alongside the value's own typeface
            // span.
            SpannableStringBuilder title = new SpannableStringBuilder("Expected Delivery : ");
            title.setSpan(new CustomTypefaceSpan(3),
                    0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                    R.color.text_color_66)), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableString value = new SpannableString(item.getExtra("text4"));
            value.setSpan(new CustomTypefaceSpan(2),
                    0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            title.append(value);
            text4View.setText(title);
        } else {
            text4View.setText("");
        }
        if (valid) {
            primaryButtonView.setVisibility(VISIBLE);
            primaryButtonView.setText("View Details");
        } else {
            primaryButtonView.setVisibility(INVISIBLE);
        }
        if (valid) {
            String url = AppHelper.buildProductImageUrl(item.getUrl(), imgView, getContext());
            // The image URL is derived from the item URL and the image view; bg_default_carousel
            // is passed as the loader's resource option.
            ImageLoader2.load(ImageLoader2.requestManager(this), url, imgView, ImageLoader2.createResourceOptions(R.drawable.bg_default_carousel));
        } else {
            imgView.setImageResource(R.drawable.bg_default_carousel);
        }
    }

    public void rebindItem(CatalogNode item) {
        bindItem(item);
    }

    @Override
    public void applyItemSpacing(int widgetType, int orientation, RecyclerView.Adapter adapter,
                                 int itemSpacing, View itemView, int position, int margin) {
        // Only widget types 17 and 18 are padded; any other type leaves the view as it is. With
        // three items, itemSpacing 12 and a margin that converts to 32 px, item 0 gets left 32,
        // item 1 gets left 12, and item 2 gets left 12 and right 32.
        switch (widgetType) {
            case 17:
            case 18:
                // the first item gets the edge margin on the left, the last one on the right
                if (position == 0) {
                    int edgePadding = NavigationHelper.dpToPx(context, margin);
                    // A lone item is both first and last, so it gets the edge padding on both
                    // sides.
                    if (position == adapter.getItemCount() - 1) {
                        setPaddingIfChanged(itemView, edgePadding, 0, edgePadding, 0);
                        break;
                    }
                    setPaddingIfChanged(itemView, edgePadding, 0, 0, 0);
                    break;
                }
                if (position == adapter.getItemCount() - 1) {
                    setPaddingIfChanged(itemView, itemSpacing, 0,
                            NavigationHelper.dpToPx(context, margin), 0);
                    break;
                }
                setPaddingIfChanged(itemView, itemSpacing, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public int getWidgetSpan(float weight) {
        // MATCH_PARENT whatever the weight.
        return LayoutParams.MATCH_PARENT;
    }

    private void setPaddingIfChanged(View view, int left, int top, int right, int bottom) {
        // All four sides are compared, so binding again with the same spacing leaves the padding
        // as it is.
        if (left != view.getPaddingLeft() || top != view.getPaddingTop()
                || right != view.getPaddingRight() || bottom != view.getPaddingBottom()) {
            view.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before any item is bound do nothing.
        if (null != item) {
            MynacoEvent event = null;
            // Without a stored section no event is built, and the deep link receives null in its
            // place.
            if (null != section) {
                event = MynacoEventTracker.buildBannerClickEvent(mynacoEventListener,
                        section.getDescription(), section.getMinQuantity(), section.getShareUrl(),
                        section.getImageUrl(), position, item.getName(),
                        section.getQuantity(), section.getBrand(), section.getBarcode());
                MynacoEventTracker.sendEvent(event, getContext());
            }
            NavigationHelper.openDeepLinkWithData(getContext(), item.getDescription(),
                    item.getName(), null, mynacoEventListener, event);

            // A missing rating counts as 0 and a blank slug as "NA" for the promotion click.
            int ratings = 0;
            ratings = item.getRating() == null ? ratings : item.getRating().score;
            String brandSlug = "NA";
            brandSlug = StringHelper.isBlank(item.getSlug()) ? brandSlug : item.getSlug();
            EcommerceTracker.pushPromotionClick(item, Integer.toString(ratings) + 1, brandSlug);
            AnalyticsTracker.trackEvent(null, "Home", "Track_Widget", "Widget_clicked", null);
        }
    }

    /**
     * A null item leaves both the previous item and section in place. The position is written into
     * the shared section and also kept on this card for the click event.
     */
    public void bindItemToSection(Product2 section, int position, CatalogNode item) {
        if (item == null) {
            return;
        }
        this.item = item;
        // The card is sized from the section's values and the new item's color before the section
        // is stored.
        NavigationHelper.applyViewHeightSimple(getContext(), section.getQuantity(), section
                        .getPrice(), section.getReviewCount(), section.getRating(), this,
                section.getPackSize(), this.item.getColor());
        this.section = section;
        this.position = position;
        // Every card bound to the same section overwrites this value, so it holds the position of
        // the last card bound.
        section.setPackCount(position);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The widget type is ignored here; applyItemSpacing receives it as an argument instead.
     */
    @Override
    public void setmWidgetType(int widgetType) {
    }

    @Override
    public void bindItem(Product2 section, int position, Object item) {
        // A null item is ignored by bindItemToSection; an item that is not a CatalogNode throws
        // ClassCastException at this cast.
        bindItemToSection(section, position, (CatalogNode) item);
    }

    @Override
    public void onItemUpdated(Object item) {
        // Lands in an empty method, so updates change nothing.
        onItemRefreshed((CatalogNode) item);
    }

    @Override
    public void refreshItemView(Object item) {
        // rebindItem just calls bindItem, so a refresh fills every view again.
        rebindItem((CatalogNode) item);
    }

    @Override
    public void renderItemView(Object item) {
        bindItem((CatalogNode) item);
    }

    public void onItemRefreshed(CatalogNode item) {}
}
