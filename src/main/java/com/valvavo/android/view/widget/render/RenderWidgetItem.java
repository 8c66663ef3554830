/*
 * A list cell that shows a CatalogNode as a product image, with optional brand and price texts,
 * spaces itself by its adapter position, and on click sends analytics and Mynaco events before
 * opening a deep link. setmWidgetType must come first, because both bindItem and renderItemView
 * choose between the thumbnail and card_thumbnail views by that type and by stock. bindItem stores
 * the item and its section Product2 and sizes the image. renderItemView fills the texts and stores
 * the resolved image URL. onClick reads the section, the URL and the stored position, so it
 * depends on both earlier calls.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.RenderableWidget;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.lang.ref.WeakReference;

public class RenderWidgetItem extends RelativeLayout implements
        View.OnClickListener, RenderableWidget<CatalogNode> {

    /**
     * Set only by bindItem; onClick dereferences it, so a click before bindItem has run would have
     * no section to read.
     */
    private Product2 section;
    private CatalogNode item;
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoEventListener;
    private Context context;
    private int spanCount;
    /**
     * Empty until renderItemView resolves it; onClick forwards it to the product screen as
     * pdpCallerImage.
     */
    private String imageUrl = "";
    private int widgetType;
    /**
     * This view's own adapter position from bindItem, reported in the banner click event.
     */
    private int itemPosition;

    /**
     * Both constructors keep the Context for resource and helper calls and register this view as
     * its own click listener.
     */
    public RenderWidgetItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupClickListener();
    }

    public RenderWidgetItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupClickListener();
    }

    /**
     * The raw WeakReference is stored as given and passed on in onClick to both MynacoEventTracker
     * and NavigationHelper.
     */
    @Override
    public void setMynacoEventListener(WeakReference myListener) {
        mynacoEventListener = myListener;
    }

    private void setupClickListener() {
        this.setOnClickListener(this);
    }

    /**
     * Read by renderItemView and bindItem to choose the layout branch, so it must be set before
     * either runs.
     */
    @Override
    public void setmWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    /**
     * Types 9, 10 and 21 get the full card with brand and price texts. Every other type shows only
     * an image, taken from thumbnail when in stock or from card_thumbnail otherwise.
     */
    @Override
    public void renderItemView(CatalogNode item) {
        this.item = item;
        ImageView productThumb;
        switch (widgetType) {
            case 9:
            case 10:
            case 21:
                productThumb = (ImageView) findViewById(R.id.card_thumbnail);
                TextView txtBrandName = (TextView) findViewById(R.id.txtBrandName);
                TextView txtLinedPrice = (TextView) findViewById(R.id.txtLinedPrice);
                TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
                TextView txtPercentage = (TextView) findViewById(R.id.txtPercentage);
                txtBrandName.setText(item.getCategory());
                // The struck-through layout needs a non-blank department and summary, and the
                // summary must not be "0". A summary of "0" falls to the plain branch, where the
                // size text is shown without a strike.
                if (!StringHelper.isBlank(item.getDepartment()) && !StringHelper.isBlank
                        (item.getSummary()) && !item.getSummary().equalsIgnoreCase("0")) {
                    // The size text is greyed and struck through, with the department in txtPrice
                    // and the summary in txtPercentage.
                    txtLinedPrice.setTextColor(context.getResources().getColor(R.color.text_color_99));
                    txtLinedPrice.setPaintFlags(txtLinedPrice.getPaintFlags() | Paint
                            .STRIKE_THRU_TEXT_FLAG);
                    txtLinedPrice.setText(item.getSize());
                    txtLinedPrice.setVisibility(VISIBLE);
                    txtPrice.setVisibility(VISIBLE);
                    if (!StringHelper.isBlank(item.getSummary())) {
                        txtPercentage.setVisibility(VISIBLE);
                        txtPercentage.setText(item.getSummary());
                        txtPrice.setText(item.getDepartment());
                    } else {
                        txtPercentage.setVisibility(GONE);
                        txtPrice.setText(item.getDepartment());
                    }

                } else {
                    // The strike flag and colour are reset explicitly because refreshItemView can
                    // render the same TextView again after a discounted item had set them.
                    if (item.getSize() != null) {
                        txtLinedPrice.setTypeface(FontLoader.instance.getTypeface(2));
                        txtLinedPrice.setPaintFlags(txtLinedPrice.getPaintFlags() & ~Paint
                                .STRIKE_THRU_TEXT_FLAG);
                        txtLinedPrice.setTextColor(context.getResources().getColor(R.color
                                .text_color_22));
                        txtLinedPrice.setText(item.getSize());
                        txtLinedPrice.setVisibility(VISIBLE);
                        // INVISIBLE rather than GONE keeps the space of these two views in the
                        // layout.
                        txtPrice.setVisibility(INVISIBLE);
                        txtPercentage.setVisibility(INVISIBLE);
                    } else {
                        txtLinedPrice.setVisibility(View.INVISIBLE);
                    }
                }

                // A null getColor value is treated as not "RecentlyViewed".
                // "RecentlyViewed" items hide all price views and show only the brand.
                if ("RecentlyViewed".equalsIgnoreCase(item.getColor())) {
                    txtLinedPrice.setVisibility(View.GONE);
                    txtPrice.setVisibility(View.GONE);
                    txtPercentage.setVisibility(GONE);
                    txtBrandName.setVisibility(VISIBLE);
                }


                // In-stock items show item_container and hide card_view; out-of-stock items do the
                // reverse.
                if (item.isInStock()) {
                    View cardView = findViewById(R.id.card_view);
                    cardView.setVisibility(GONE);
                    findViewById(R.id.item_container).setVisibility(VISIBLE);
                } else {
                    findViewById(R.id.item_container).setVisibility(GONE);
                    View cardView = findViewById(R.id.card_view);
                    cardView.setVisibility(VISIBLE);
                }
                break;

            default:
                if (item.isInStock()) {
                    View cardView = findViewById(R.id.card_view);
                    cardView.setVisibility(GONE);
                    productThumb = (ImageView) findViewById(R.id.thumbnail);
                } else {
                    View thumbNail = findViewById(R.id.thumbnail);
                    thumbNail.setVisibility(GONE);
                    View cardView = findViewById(R.id.card_view);
                    cardView.setVisibility(VISIBLE);
                    productThumb = (ImageView) findViewById(R.id.card_thumbnail);
                }
                break;
        }

        // Every switch branch assigns productThumb, so it is set here; the resolved URL is also
        // kept for onClick.
        productThumb.setVisibility(VISIBLE);
        imageUrl = NavigationHelper.resolveSource(item.getUrl(), productThumb, this.item.getColor(), getContext());
        // The loader variant depends on the thumbnail-preload flag from AppHelper; both load into
        // the same view.
        if (AppHelper.isThumbnailPreloadEnabled(context))
            ImageLoader2.loadRgb565(ImageLoader2.requestManager(this), productThumb, imageUrl);
        else
            ImageLoader2.load(ImageLoader2.requestManager(this), productThumb, imageUrl);
    }

    /**
     * The size argument selects the scheme. Types 21 and 22 set margins on this view's own layout
     * params. Types 4, 5, 9, 10, 16 and 20 set padding on itemView. Types -1003, 2 and 3 lay out a
     * grid. Type 1 and any other type change nothing. In a row, the first item gets spanSpacing
     * converted from dp on its left, the last item gets it on its right, and a lone item gets
     * both. Middle items get the raw spacing value on the left only.
     */
    @Override
    public void applyItemSpacing(int size, int spanCount, RecyclerView.Adapter adapter, int spacing, View itemView, int position,int spanSpacing) {
        switch (size) {
            case 1:
                return;
            case 21:
            case 22:
                // This cast assumes the parent supplied MarginLayoutParams.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                if (position == 0) {
                    int margin = NavigationHelper.dpToPx(context, spanSpacing);
                    if (position == (adapter.getItemCount() - 1)) {
                        layoutParams.setMargins(margin, 0, margin, 0);
                        setLayoutParams(layoutParams);
                    } else {
                        layoutParams.setMargins(margin, 0, 0, 0);
                        setLayoutParams(layoutParams);
                    }
                } else if (position == (adapter.getItemCount() - 1)) {
                    layoutParams.setMargins(spacing, 0, NavigationHelper.dpToPx(context, spanSpacing), 0);
                    setLayoutParams(layoutParams);
                } else {
                    layoutParams.setMargins(spacing, 0, 0, 0);
                    setLayoutParams(layoutParams);
                }
                break;
            case 4:
            case 5:
            case 9:
            case 10:
            case 16:
            case 20:
                if (position == 0) {
                    int margin = NavigationHelper.dpToPx(context, spanSpacing);
                    if (position == (adapter.getItemCount() - 1)) {
                        setPaddingIfChanged(itemView, margin, 0, margin, 0);
                    } else {
                        setPaddingIfChanged(itemView, margin, 0, 0, 0);
                    }
                } else if (position == (adapter.getItemCount() - 1)) {
                    setPaddingIfChanged(itemView, spacing, 0, NavigationHelper.dpToPx(context, spanSpacing), 0);
                } else {
                    setPaddingIfChanged(itemView, spacing, 0, 0, 0);
                }
                break;
            case -1003:
            case 2:
            case 3:
                // Any item outside the first column gets left spacing, and every row except the
                // last gets bottom spacing. With 7 items and spanCount 3, the limit is (6/3)*3 =
                // 6, so positions 0 to 5 get bottom spacing and 6 does not, and position 4 (4 % 3
                // = 1) gets left spacing. spanCount must be non-zero because it is a divisor here.
                if (position % spanCount != 0) { //check item not in edge
                    if (position < ((adapter.getItemCount() - 1) / spanCount) * spanCount) {
                        setPaddingIfChanged(itemView, spacing, 0, 0, spacing);
                    } else {
                        setPaddingIfChanged(itemView, spacing, 0, 0, 0);
                    }
                } else {
                    if (position < ((adapter.getItemCount() - 1) / spanCount) * spanCount) {
                        setPaddingIfChanged(itemView, 0, 0, 0, spacing);
                    } else {
                        setPaddingIfChanged(itemView, 0, 0, 0, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * setPadding is called only when at least one of the four sides differs from itemView's
     * current padding.
     */
    private void setPaddingIfChanged(View itemView, int left, int top, int right, int bottom) {
        if (left != itemView.getPaddingLeft() ||
                top != itemView.getPaddingTop() ||
                right != itemView.getPaddingRight() ||
                bottom != itemView.getPaddingBottom()) {

            itemView.setPadding(left, top, right, bottom);
        }
    }

    public void onItemUpdated(CatalogNode item) {
    }

    /**
     * Runs the whole render again, including the image load.
     */
    public void refreshItemView(CatalogNode item) {
        renderItemView(item);
    }

    @Override
    public int getWidgetSpan(float spanCount) {
        return this.spanCount;
    }

    @Override
    public View getView() {
        return this;
    }


    /**
     * The clicked view must carry an Integer tag under view_tag_key_0. A missing rating counts as
     * 0. The screen name comes from the slug of the section's first catalog node, and a blank slug
     * becomes "NA".
     */
    @Override
    public void onClick(View v) {
        if (item != null) {
            int rating = 0;//In case of none
            if (item.getRating() != null) {
                rating = item.getRating().score;
            }

            String screenNameEvent;
            if (StringHelper.isBlank(section.getCatalogNodes().get(0).getSlug())) {
                screenNameEvent = "NA";
            } else {
                screenNameEvent = section.getCatalogNodes().get(0).getSlug();
            }

            AnalyticsEvents.sendEvent(item.getSlug(), item.getColor() == null ? null : item.getColor(), AppHelper.buildProductLabel(item, rating));
            // The promotion label is (minQuantity+1)|(tag+1)|rating; for example, minQuantity 2,
            // tag 4 and rating 3 give "3|5|3".
            EcommerceTracker.pushPromotionClick(item, (section.getMinQuantity() + 1) + "|" + ((Integer) v.getTag(R.id.view_tag_key_0) + 1) + "|" + rating, screenNameEvent);

            AnalyticsTracker.trackEvent(null, item.getSlug(), item.getColor() == null ? null : item.getColor(),
                    AppHelper.buildProductLabel(item, rating), null);

            // Fields handed to the product screen; the price is added only when the size text
            // exists, with "Rs." removed and the text cut by getPrefixBeforeDot and trimmed.
            Bundle data = new Bundle();
            data.putString(AppConstants.pdpCallerImage, imageUrl);
            data.putString(AppConstants.pdpCallerSku, item.getTitle());
            data.putString(AppConstants.pdpCallerName, item.getDescription());
            data.putString(AppConstants.pdpCallerBrand, item.getCategory());

            if (item.getSize() != null) {
                String price = AppHelper.getPrefixBeforeDot(item.getSize().replace("Rs.", "")).trim();
                data.putString(AppConstants.pdpCallerPrice, price);
            }

            // The same event object is first sent and then passed along with the deep-link
            // navigation.
            MynacoEvent link = MynacoEventTracker.buildBannerClickEvent(mynacoEventListener, section.getDescription(),
                    section.getMinQuantity(),
                    section.getShareUrl(), section.getImageUrl(),
                    itemPosition, item.getName(), section.getQuantity(), section.getBrand(), section.getBarcode());
            MynacoEventTracker.sendEvent(link, getContext());
            NavigationHelper.openDeepLinkWithData(getContext(), item.getDescription(), item.getName(), data, mynacoEventListener, link);
        }
    }

    /**
     * A null item returns early and leaves the earlier item, section and position in place.
     */
    @Override
    public void bindItem(Product2 section, int position, CatalogNode item) {
        if (item == null) {
            return;
        }
        this.item = item;
        this.section = section;

        ImageView productThumb;
        // The thumbnail choice repeats the one in renderItemView: card_thumbnail for types 9, 10
        // and 21 or for out-of-stock items, thumbnail otherwise.
        if (this.item.isInStock() && widgetType != 9 && widgetType != 10 && widgetType != 21) {
            productThumb = (ImageView) findViewById(R.id.thumbnail);
        } else {
            productThumb = (ImageView) findViewById(R.id.card_thumbnail);
        }
        // The image height is derived from several section fields and the item's colour value.
        NavigationHelper.applyViewHeightDefault(getContext(), section.getQuantity(), section.getPrice(), section.getReviewCount(),
                section.getRating(), productThumb, section.getPackSize(), this.item.getColor(), section.getWeight());
        // The position is also stored on the shared section through setPackCount, where the value
        // reflects the most recently bound item. onClick reports this view's own position.
        this.itemPosition = position;
        section.setPackCount(position);
    }

}
