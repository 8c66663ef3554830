/*
 * Renders one cursor-backed grid cell. populateViews reads the row's api_name, link, data and
 * image_url columns, decodes the comma-separated data field into title, subtitle, quantity and
 * price texts, and loads the thumbnail. bindItemWithCursor also reads api_name and link, sizes the
 * view through NavigationHelper, and keeps the Product2 whose fields feed the click event. onClick
 * uses link, apiName and that product to send the Mynaco event, open the deep link and report
 * promotion and analytics clicks; it does nothing until one of the two bind paths has set a
 * non-blank link. The generic RenderableWidget methods cast their Object argument to Cursor and
 * forward to these methods.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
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
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.RenderableWidget;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class DbGridWidgetItem extends RelativeLayout implements View.OnClickListener, RenderableWidget {
    private Context context;
    /**
     * Fill colour for the four text views; nothing shown changes it from white.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * Deep link of the current row, written by populateViews and bindItemWithCursor and read by
     * onClick, where a blank value makes the click do nothing.
     */
    String link;
    /**
     * The row's api_name column, passed as the api name when the deep link opens and used as the
     * promotion slug.
     */
    String apiName;
    /**
     * Product stored by bindItemWithCursor; while it is null, onClick still opens the link but
     * builds no Mynaco event.
     */
    private Product2 item;
    /**
     * Weak reference to the analytics callback, handed to the event builder and the deep-link
     * opener without keeping the callback reachable from this view.
     */
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoListener;

    @Override
    public int getWidgetSpan(float aspectRatio) {
        return -1;
    }

    @Override
    public void bindItem(Product2 data, int position, Object cursor) {
        // The Object must be a Cursor, here and in the three methods below; anything else throws
        // ClassCastException.
        bindItemWithCursor(data, position, (Cursor) cursor);
    }

    @Override
    public void onItemUpdated(Object cursorData) {
        onCursorChanged((Cursor) cursorData);
    }

    @Override
    public void refreshItemView(Object cursorData) {
        refreshViews((Cursor) cursorData);
    }

    @Override
    public void renderItemView(Object cursorData) {
        populateViews((Cursor) cursorData);
    }

    public DbGridWidgetItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setMynacoEventListener(WeakReference listener) {
        this.mynacoListener = listener;
    }

    @Override
    public void setmWidgetType(int widgetType) {

    }

    public void populateViews(Cursor cursor) {
        boolean isCursorValid = cursor != null;
        // The listener is set on every populate, and it reads the link and apiName fields written
        // a few lines below from the same row.
        setOnClickListener(this);

        ImageView image = (ImageView) findViewById(R.id.card_thumbnail);

        TextView text1 = (TextView) findViewById(R.id.text_1);
        TextView text2 = (TextView) findViewById(R.id.text_2);
        TextView text3 = (TextView) findViewById(R.id.text_3);
        TextView text4 = (TextView) findViewById(R.id.text_4);

        text1.setBackgroundColor(backgroundColor);
        text2.setBackgroundColor(backgroundColor);
        text3.setBackgroundColor(backgroundColor);
        text4.setBackgroundColor(backgroundColor);

        // Overwrites the values bindItemWithCursor stored, so the last populated row decides where
        // a click goes.
        apiName = cursor.getString(cursor.getColumnIndex("api_name"));
        link = cursor.getString(cursor.getColumnIndex("link"));
        String itemData = cursor.getString(cursor.getColumnIndex("data"));

        // The data column holds comma-separated, URL-encoded fields in a fixed order: title,
        // subtitle, quantity, actual price, available price, discount, discount type. A null or
        // empty column leaves all four texts untouched, so they keep whatever an earlier bind set.
        String[] cartData;
        if (itemData != null && !itemData.isEmpty()) {
            cartData = itemData.split(",");
        } else {
            cartData = null;
        }

        if (cartData != null) {
            try {
                // Each of the first three fields is URL-decoded, and a blank field clears its text
                // instead of keeping an old value. Example: "Milk%20Pack,Daily,2,..." shows "Milk
                // Pack", "Daily" and "Qty: 2".
                if (isCursorValid && !StringHelper.isBlank(cartData[0])) {
                    text1.setText(URLDecoder.decode(cartData[0], "UTF-8"));
                } else {
                    text1.setText("");
                }

                if (isCursorValid && !StringHelper.isBlank(cartData[1])) {
                    text2.setText(URLDecoder.decode(cartData[1], "UTF-8"));
                } else {
                    text2.setText("");
                }

                if (isCursorValid && !StringHelper.isBlank(cartData[2])) {
                    // The "Qty: " label and the decoded quantity get different typeface spans (3
                    // and 0) but the same text_color_66, and are joined into one styled string.
                    SpannableStringBuilder qtyUpper = new SpannableStringBuilder("Qty: ");
                    qtyUpper.setSpan(new CustomTypefaceSpan(3), 0, qtyUpper.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    qtyUpper.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_66)), 0, qtyUpper.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    SpannableString qtyLower = null;
                    try {
                        qtyLower = new SpannableString(URLDecoder.decode(cartData[2], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    qtyLower.setSpan(new CustomTypefaceSpan(0), 0, qtyLower.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    qtyLower.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_66)), 0, qtyLower.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    qtyUpper.append(qtyLower);
                    text3.setText(qtyUpper);
                } else {
                    text3.setText("");
                }
                // Fields 3 to 6 are read unconditionally; with fewer than seven comma-separated
                // parts the ArrayIndexOutOfBoundsException is caught below and the price text is
                // left as it was. A non-numeric price throws NumberFormatException, not caught here.
                float actualPrice = Float.parseFloat(URLDecoder.decode(cartData[3], "UTF-8"));
                float availPrice = Float.parseFloat(URLDecoder.decode(cartData[4],"UTF-8"));
                String discount = URLDecoder.decode(cartData[5],"UTF-8");
                String discType = URLDecoder.decode(cartData[6],"UTF-8");
                String symbol = "";
                // A discount label is built only when the actual price exceeds the available
                // price, and the literal text "null" in either discount field means no label.
                // Example: actual 60, available 50, discount "10" and type PERCENT give "-10%
                // off"; any other type gives "Rs.10 off".
                if(actualPrice > availPrice){
                    // String.valueOf(60f) is "60.0", which goes through
                    // AppHelper.getPrefixBeforeDot before display.
                    String actualPriceText = AppHelper.getPrefixBeforeDot(String.valueOf(actualPrice));
                    if(!discount.equalsIgnoreCase("null")){
                        if (!(discType.equalsIgnoreCase("null"))) {
                            if (discType.equals("PERCENT"))
                                symbol = "-" + discount + "% off";
                            else
                                symbol = "Rs." + discount + " off";
                        }
                    }
                    setPriceText(text4, actualPriceText, AppHelper.getPrefixBeforeDot(String.valueOf(availPrice)), symbol);
                }else{
                    // Without a markdown, only the available price is shown, as a single styled
                    // amount.
                    setPriceText(text4, AppHelper.getPrefixBeforeDot(String.valueOf(availPrice)), null, null);
                }
            } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        if (isCursorValid) {
            // Requests the image at the thumbnail's layout-param height and width through
            // AppHelper.buildImageUrl, with bg_default_carousel as the placeholder.
            String url = cursor.getString(cursor.getColumnIndex("image_url"));
            int mHeight = image.getLayoutParams().height;
            int mWidth = image.getLayoutParams().width;

            String requestUrl = AppHelper.buildImageUrl(context, url, mHeight, mWidth);

            ImageLoader2.load(ImageLoader2.requestManager(this), requestUrl, image, R.drawable.bg_default_carousel);
        } else {
            image.setImageResource(R.drawable.bg_default_carousel);
        }
    }

    /**
     * Despite the names, priceLow is drawn first, struck through in text_color_99, and priceHigh
     * last, in typeface 2 and text_color_22. populateViews passes the actual price as priceLow, so
     * the higher price is the struck one. With a discount, the red label sits between the two
     * prices; otherwise four spaces do. If only priceLow is non-blank, it is shown alone in the
     * dark style, and if priceLow is blank the view keeps its old text.
     */
    private void setPriceText(TextView priceTextView,String priceLow,String priceHigh,String discountAmount) {

        SpannableStringBuilder combo = new SpannableStringBuilder("");
        if(!StringHelper.isBlank(priceHigh) && !StringHelper.isBlank(priceLow)) {
            String highPrice = "Rs." + priceLow;
            String lowPrice = "Rs." + priceHigh;

            SpannableString spanHigh = new SpannableString(highPrice);
            spanHigh.setSpan(new StrikethroughSpan(), 0, highPrice.length(), 0);
            spanHigh.setSpan(new CustomTypefaceSpan(3), 0, highPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanHigh.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_99)), 0, highPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableString spanLow = new SpannableString(lowPrice);
            spanLow.setSpan(new CustomTypefaceSpan(2), 0, lowPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanLow.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_22)), 0, lowPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            if (!StringHelper.isBlank(discountAmount)) {
                SpannableString spanCost = new SpannableString(discountAmount);
                spanCost.setSpan(new CustomTypefaceSpan(3), 0, discountAmount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spanCost.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, discountAmount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                combo.append(spanHigh).append("  ").append(spanCost).append("  ").append(spanLow);
            } else {
                combo.append(spanHigh).append("  ").append("  ").append(spanLow);
            }
            priceTextView.setText(combo);
        } else if(!StringHelper.isBlank(priceLow)){
            String highPrice = "Rs." + priceLow;
            SpannableString spanLow = new SpannableString(highPrice);
            spanLow.setSpan(new CustomTypefaceSpan(2), 0, spanLow.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanLow.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_22)), 0, spanLow.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            combo.append(spanLow);
            priceTextView.setText(combo);
        }

    }

    /**
     * Rebinds everything from the cursor; there is no partial update path.
     */
    public void refreshViews(Cursor cursor) {
        populateViews(cursor);
    }

    public void onCursorChanged(Cursor cursor) {

    }

    /**
     * Only spans 17 and 18 get padding, and any other span leaves the view's padding as it is. The
     * first item gets a start padding of padding dp, the last gets the same amount at the end, and
     * a lone item gets both. Other items start with fourDpPadding, which is applied as pixels
     * without conversion. The last position comes from adapter.getItemCount(), not the itemCount
     * argument. Example with padding 8 and three items: item 0 starts at dpToPx(8), item 1 at
     * fourDpPadding, and item 2 at fourDpPadding with dpToPx(8) at the end.
     */
    @Override
    public void applyItemSpacing(int span, int itemCount, RecyclerView.Adapter adapter, int fourDpPadding, View view, int position, int padding) {
        int myPadding;
        switch (span) {
            case 17:
            case 18:
                if (position == 0) {
                    myPadding = NavigationHelper.dpToPx(context, padding);
                    if (position == adapter.getItemCount() - 1) {
                        setPaddingIfChanged(view, myPadding, 0, myPadding, 0);
                    } else {
                        setPaddingIfChanged(view, myPadding, 0, 0, 0);
                    }
                } else {
                    if (position == adapter.getItemCount() - 1) {
                        setPaddingIfChanged(view, fourDpPadding, 0, NavigationHelper.dpToPx(context, padding), 0);
                    } else {
                        setPaddingIfChanged(view, fourDpPadding, 0, 0, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Calls setPadding only when one of the four values differs. The start and end values map to
     * left and right, not to sides that follow layout direction.
     */
    private void setPaddingIfChanged(View view, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        if (paddingStart == view.getPaddingLeft() && paddingTop == view.getPaddingTop()
                && paddingEnd == view.getPaddingRight() && paddingBottom == view.getPaddingBottom()) {
            // No need to set padding
        } else {
            view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }

    /**
     * Reads api_name and link without touching the data column, then sizes this view from the
     * product's fields and apiName. It stores the product and writes the adapter position into its
     * pack count, which onClick later sends in the click event; the passed product itself is
     * modified.
     */
    public void bindItemWithCursor(Product2 data, int position, Cursor cursor) {
        apiName = cursor.getString(cursor.getColumnIndex("api_name"));
        link = cursor.getString(cursor.getColumnIndex("link"));
        NavigationHelper.applyViewHeightSimple(getContext(), data.getQuantity(), data.getPrice(), data.getReviewCount(), data.getRating(),
                this, data.getPackSize(), apiName);
        item = data;
        item.setPackCount(position);
    }

    @Override
    public void onClick(View view) {

        // A blank link makes the click a no-op, with no event, navigation or tracking.
        if (!StringHelper.isBlank(link)) {
            MynacoEvent event = null;
            Product2 item = this.item;

            if (item != null) {
                event = MynacoEventTracker.buildBannerClickEvent(
                        mynacoListener, item.getDescription(), item.getMinQuantity(),
                        item.getShareUrl(), item.getImageUrl(), item.getPackCount(), link,
                        item.getQuantity(), item.getTitle(), item.getBarcode());

                // The event is sent first and then handed to the deep-link opener; it stays null
                // when no product is bound.
                MynacoEventTracker.sendEvent(event, getContext());

            }


            NavigationHelper.openDeepLinkWithEvent(getContext(), apiName, link, mynacoListener, event);

            // A throwaway CatalogNode carries the widget tag, apiName and link for the promotion
            // click, and the reported URL falls back to "NA" when apiName is blank.
            CatalogNode catalogNode = new CatalogNode();
            catalogNode.setColor("CartWidget");
            catalogNode.setSlug(apiName);
            catalogNode.setLink(link);

            String url = StringHelper.isBlank(catalogNode.getSlug()) ? "NA" : catalogNode.getSlug();
            EcommerceTracker.pushPromotionClick(catalogNode, "1", url);

            AnalyticsTracker.trackEvent(null, "Home", "Cart_Widget",
                    "Widget_clicked", null);
        }
    }
}
