/*
 * Lists the cart items of a checkout summary, one row per product. getView reuses a recycled row
 * or inflates one and caches its views in a ReviewOrderViewHolder. bindItem then fills title,
 * size, colour, quantity, delivery line, prices, image and faster-delivery block from the
 * ProductDetail at that position. Each optional part is set both ways, shown when its data is
 * present and hidden otherwise, so a recycled row does not keep the previous product's state for
 * those parts. The summary-wide subscribed flag picks the delivery text colour for every row.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.model.response.ProductDetail;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

/**
 * ReviewOrderSummaryAdapter, Adapter Class
 */
public class ReviewOrderSummaryAdapter extends BaseAdapter {

    /**
     * Created once from the activity and reused for every row's image load.
     */
    private GlideRequestManager imageLoader;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Must not be null, since getCount, getItem and getView call into it without a check. A null
     * cart list gives zero rows.
     */
    private CheckoutData orderSummary;
    boolean enabled;

    public ReviewOrderSummaryAdapter(Activity activity, CheckoutData orderSummary, boolean enabled) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.orderSummary = orderSummary;
        this.enabled = enabled;
        imageLoader = ImageLoader2.requestManager(this.activity);
    }

    @Override
    public int getCount() {
        return (orderSummary.getCartItems() == null) ? 0 : orderSummary.getCartItems().size();
    }

    @Override
    public Object getItem(int position) {
        return (orderSummary.getCartItems() == null) ? null : orderSummary.getCartItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewOrderViewHolder holder;
        View v = convertView;
        // No recycled row: inflate the layout, look up each child once, and store the holder as
        // the row's tag.
        if (convertView == null) {
            holder = new ReviewOrderViewHolder();
            v = inflater.inflate(R.layout.row_review_order_summary_layout, null);
            holder.brandText = (TextView) v.findViewById(R.id.txtv_cart_brand);
            holder.productImage = (ImageView) v.findViewById(R.id.img_product_cart);
            holder.quantityText = (TextView) v.findViewById(R.id.txtv_cart_quantity);
            holder.sizeText = (TextView) v.findViewById(R.id.txtv_cart_size);
            holder.colorText = (TextView) v.findViewById(R.id.txtv_cart_color);
            holder.deliveryText = (TextView) v.findViewById(R.id.txtv_delivery);
            holder.priceActualText = (TextView) v.findViewById(R.id.txtv_price_actual);
            holder.stashedPriceText = (TextView) v.findViewById(R.id.txt_stashed_price);
            holder.itemDescLayout = (LinearLayout) v.findViewById(R.id.layout_item_des_2);
            holder.fasterImage = (ImageView) v.findViewById(R.id.img_faster_options);
            holder.fasterText = (TextView) v.findViewById(R.id.text_faster_options);
            holder.fasterDeliveryLayout = (LinearLayout) v.findViewById(R.id.faster_delivery_layout);
            v.setTag(holder);

        } else {
            // Recycled row: its holder was attached as the tag when the row was first inflated.
            holder = (ReviewOrderViewHolder) v.getTag();
        }
        orderSummary.getCartItems().get(position);
        // Binds the cart item at this position, read fresh from the summary on each call.
        bindItem(holder, orderSummary.getCartItems().get(position));
        return v;
    }

    /**
     * Fills one row from a ProductDetail. Every view whose visibility can change is set in both
     * branches.
     */
    private void bindItem(ReviewOrderViewHolder holder, ProductDetail productDetail) {
        // Typeface span 2 covers the title and span 3 the subtitle. They are joined with a
        // newline, so the subtitle sits on its own line under the title.
        SpannableStringBuilder productTitleNameText = new SpannableStringBuilder(productDetail
                .getTitle());
        CustomTypefaceSpan boldSB = new CustomTypefaceSpan(2);
        productTitleNameText.setSpan(boldSB, 0, productTitleNameText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString productBrandNameText = new SpannableString(productDetail
                .getSubTitle());
        CustomTypefaceSpan ss = new CustomTypefaceSpan(3);
        productBrandNameText.setSpan(ss, 0, productBrandNameText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        productTitleNameText.append("\n").append(productBrandNameText);

        holder.brandText.setText(productTitleNameText);
        holder.quantityText.setText(productDetail.getQuantity());
        holder.sizeText.setText(productDetail.getSize());
        if (!StringHelper.isBlank(productDetail.getColor())) {
            holder.itemDescLayout.setVisibility(View.VISIBLE);
            holder.colorText.setText(productDetail.getColor());
        } else {
            holder.itemDescLayout.setVisibility(View.GONE);
        }
        // The delivery line is shown only when isBlankOrNa is false for the delivery text. The
        // cart_delievery string with span 3 is followed by a space and the delivery text with span
        // 0.
        if (!StringHelper.isBlankOrNa(productDetail.getDeliveryText())) {
            SpannableStringBuilder productDeliveryHeaderText = new SpannableStringBuilder(
                    activity.getString(R.string.cart_delievery));
            final CustomTypefaceSpan semiBoldTypefaceSpan = new CustomTypefaceSpan(3);
            productDeliveryHeaderText.setSpan(semiBoldTypefaceSpan, 0, productDeliveryHeaderText
                    .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableString productDeliveryContentText = new SpannableString(
                    productDetail.getDeliveryText());
            final CustomTypefaceSpan regularTypefaceSpan = new CustomTypefaceSpan(0);
            productDeliveryContentText.setSpan(regularTypefaceSpan, 0, productDeliveryContentText
                    .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            productDeliveryHeaderText.append(" ").append(productDeliveryContentText);

            holder.deliveryText.setText(productDeliveryHeaderText);

            holder.deliveryText.setVisibility(View.VISIBLE);
        } else {
            holder.deliveryText.setVisibility(View.GONE);
        }
        // The colour is set even when the delivery view is hidden, so it is already correct when a
        // later bind shows the view.
        if (orderSummary.isSubscribed()) {
            holder.deliveryText.setTextColor(Color.RED);
        } else {
            holder.deliveryText.setTextColor(activity.getResources().getColor(
                    R.color.txt_color_dark_grey));
        }
        // Shown as "Rs." followed by what AppHelper.getPrefixBeforeDot returns for the price
        // string.
        if (!StringHelper.isBlank(productDetail.getPrice())) {
            holder.priceActualText.setVisibility(View.VISIBLE);
            holder.priceActualText.setText(
                    "Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(productDetail.getPrice())));
        } else {
            holder.priceActualText.setVisibility(View.GONE);
        }

        // The original price uses the same "Rs." form and is struck through. OR-ing the flag keeps
        // the view's other paint flags.
        if (!StringHelper.isBlank(productDetail.getOriginalPrice())) {
            holder.stashedPriceText.setVisibility(View.VISIBLE);
            holder.stashedPriceText.setText(
                    "Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(productDetail.getOriginalPrice())));

            holder.stashedPriceText.setPaintFlags(
                    holder.stashedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.stashedPriceText.setVisibility(View.GONE);
        }
        // The raw URL goes in the view's tag. The URL loaded comes from
        // AppHelper.buildProductImageUrl with the view and the activity, and is loaded with a
        // placeholder.
        if (!StringHelper.isBlank(productDetail.getImageUrl())) {
            holder.productImage.setTag(productDetail.getImageUrl());

            loadImage(AppHelper.buildProductImageUrl(productDetail.getImageUrl(), holder.productImage,
                    activity), holder.productImage, true);

        } else {
            // Clearing the tag and the drawable keeps a recycled row from showing the image of the
            // product it held before.
            holder.productImage.setTag(null);
            holder.productImage.setImageDrawable(null);
        }

        // A non-blank faster type wins: its text is shown with colour color_229a37 and the faster
        // icon. Otherwise a non-blank disabled text is shown with text_color_66 and the disabled
        // icon. With neither, the block is hidden. The icon is set as the view's background and
        // then refreshDrawableState is called.
        if (!StringHelper.isBlank(productDetail.getFasterDeliveryType())) {
            holder.fasterDeliveryLayout.setVisibility(View.VISIBLE);
            holder.fasterText.setText(productDetail.getFasterDeliveryText());
            holder.fasterText.setTextColor(activity.getResources().getColor(R.color.color_229a37));
            holder.fasterImage.setBackgroundDrawable(
                    activity.getResources().getDrawable(R.drawable.ic_faster_delivery));
            holder.fasterImage.refreshDrawableState();
        } else if (!StringHelper.isBlank(productDetail.getFastDeliveryDisabledText())) {
            holder.fasterDeliveryLayout.setVisibility(View.VISIBLE);
            holder.fasterText.setText(productDetail.getFastDeliveryDisabledText());
            holder.fasterText.setTextColor(activity.getResources().getColor(R.color.text_color_66));
            holder.fasterImage.setBackgroundDrawable(
                    activity.getResources().getDrawable(R.drawable.ic_fast_delivery_disabled));
            holder.fasterImage.refreshDrawableState();
        } else {
            holder.fasterDeliveryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true uses ImageLoader2.load, false uses loadWithoutPlaceholder; bindItem always passes true.
     */
    private void loadImage(String url, ImageView v, boolean isLoadNormal) {
        if (isLoadNormal) {
            ImageLoader2.load(imageLoader, v, url);
        } else {
            ImageLoader2.loadWithoutPlaceholder(imageLoader, v, url);
        }
    }

    /**
     * Holds the child views of one inflated row, so bindItem reaches them without searching the
     * layout again.
     */
    public class ReviewOrderViewHolder {

        public TextView brandText;
        public TextView sizeText;
        public TextView colorText;
        public TextView quantityText;
        public TextView deliveryText;
        public ImageView productImage;
        public TextView priceActualText;
        public TextView stashedPriceText;
        public LinearLayout itemDescLayout;
        public LinearLayout fasterDeliveryLayout;
        public ImageView fasterImage;
        public TextView fasterText;

    }

}
