/*
 * Builds the rows of a list of ProductOption entries, one row per entry. getView inflates a row or
 * reuses a recycled one through its CancelOrderViewHolder. bindItem then fills the cached views
 * from the entry at that position and passes any image URL to loadImage. The entry list is held by
 * reference and read by getCount, getItem and getView, so the list shows changes to it only after
 * notifyDataSetChanged. Every position is its own view type, so a row is only reused at the
 * position it was made for.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.ProductOption;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class CancelOrderAdapter extends BaseAdapter {

    /**
     * Created once from the activity in the constructor and reused for every row's image load.
     */
    private GlideRequestManager imageLoader;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Stored as passed, not copied; when it is null the adapter reports no rows and getItem
     * returns null.
     */
    private ArrayList<ProductOption> items;
    private String titleText = "";
    private String subtitleText = "";

    public CancelOrderAdapter(Activity activity, ArrayList<ProductOption> items, String titleText,
            String subtitleText) {
        this.activity = activity;
        // The inflater comes from the activity, so rows are inflated with the activity's theme.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        imageLoader = ImageLoader2.requestManager(this.activity);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a recycled row is only ever handed back to the same
     * position. The list needs at least one type, so an empty list still reports one.
     */
    @Override
    public int getViewTypeCount() {
        //this method will tell listview get the items for number of below method, so number of views required
        if (items == null || items.size() <= 0) {
            return 1;
        }
        return items.size();
    }

    /**
     * Works with getViewTypeCount: the position is the type, so three items give types 0, 1 and 2,
     * each below the count of 3.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CancelOrderViewHolder holder;
        View v = convertView;
        // No recycled row: inflate the layout, look up each child once, and keep the views in a
        // holder set as the row's tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new CancelOrderViewHolder();
            v = inflater.inflate(R.layout.single_row_cancel_order, null);
            holder.brandText = (TextView) v.findViewById(R.id.txtv_cart_brand);
            holder.sizeText = (TextView) v.findViewById(R.id.txtv_cart_size);
            holder.colorText = (TextView) v.findViewById(R.id.txtv_cart_color);
            holder.quantityText = (TextView) v.findViewById(R.id.txtv_cart_quantity);

            holder.productImage = (ImageView) v.findViewById(R.id.img_product_cart);
            holder.priceActualText = (TextView) v.findViewById(R.id.txtv_price_actual);
            holder.itemParent = (RelativeLayout) v.findViewById(R.id.cart_item_parent);
            holder.itemDescLayout = (LinearLayout) v.findViewById(R.id.layout_item_des_2);
            holder.discountPriceText = (CustomFontTextView) v.findViewById(R.id.discount_price);
            holder.discountPercentageText = (CustomFontTextView) v
                    .findViewById(R.id.discount_percentage);
            holder.discountPriceLayout = (LinearLayout) v.findViewById(R.id.discount_price_layout);

            v.setTag(holder);

        } else {
            // Recycled row: its holder was attached as the tag when the row was first inflated.
            holder = (CancelOrderViewHolder) v.getTag();
        }
        // The row parent carries the entry's id as its tag, read from the same entry that bindItem
        // receives.
        holder.itemParent.setTag(((ProductOption) getItem(position)).getId());
        holder.itemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bindItem(holder, items.get(position));
        return v;
    }

    /**
     * Fills one row. Title and subtitle become one styled line, and size, colour and quantity are
     * set. Image, price and discount are filled only when their source strings are not blank.
     */
    private void bindItem(CancelOrderViewHolder holder, ProductOption productOptions) {
        // Typeface span 2 covers the whole title and span 3 the whole subtitle. They are styled as
        // separate strings and then joined with a space, so each part keeps its own span.
        SpannableStringBuilder productTitleNameText = new SpannableStringBuilder(
                productOptions.getTitle());
        final CustomTypefaceSpan semiBoldTypefaceSpan = new CustomTypefaceSpan(2);
        productTitleNameText.setSpan(semiBoldTypefaceSpan, 0, productTitleNameText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString productBrandNameText = new SpannableString(productOptions.getSubTitle());
        final CustomTypefaceSpan mediumTypefaceSpan = new CustomTypefaceSpan(3);
        productBrandNameText.setSpan(mediumTypefaceSpan, 0, productBrandNameText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        productTitleNameText.append(" ").append(productBrandNameText);

        holder.brandText.setText(productTitleNameText);
        holder.quantityText.setText(productOptions.getQuantity());

        holder.sizeText.setText(productOptions.getSize());
        // With a blank colour the whole description layout is hidden; otherwise it is made visible
        // and the colour text is set.
        if (!StringHelper.isBlank(productOptions.getColor())) {
            holder.itemDescLayout.setVisibility(View.VISIBLE);
            holder.colorText.setText(productOptions.getColor());
        } else {
            holder.itemDescLayout.setVisibility(View.GONE);
        }
        holder.quantityText.setText(productOptions.getQuantity());
        if (!StringHelper.isBlank(productOptions.getImageUrl())) {
            // The raw URL goes in the view's tag. The URL actually loaded is built from it and the
            // image view's layout height and width, passed in that order.
            holder.productImage.setTag(productOptions.getImageUrl());
            loadImage(
                    AppHelper.buildImageUrl(activity, productOptions.getImageUrl(),
                            holder.productImage
                                    .getLayoutParams().height,
                            holder.productImage
                                    .getLayoutParams().width),
                    holder.productImage);

        }

        if (!StringHelper
                .isBlank(productOptions.getPrice())) {
            holder.priceActualText
                    .setText(
                            productOptions.getPrice());
            holder.priceActualText.setVisibility(View.VISIBLE);
        }

        // The discount block depends on getImageUrl2. When it is non-blank, the original price is
        // shown struck through, the getImageUrl2 text goes into the percentage view, and the block
        // is made visible.
        if (!StringHelper.isBlank(productOptions.getImageUrl2())) {
            holder.discountPriceText
                    .setText(
                            productOptions.getOriginalPrice());
            // The strike-through flag is OR-ed into the current flags, so the view's other paint
            // flags stay set.
            holder.discountPriceText.setPaintFlags(
                    holder.discountPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discountPercentageText.setText(
                    productOptions.getImageUrl2());
            holder.discountPriceLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads through the shared request manager with ImageLoader2.load.
     */
    private void loadImage(String url, ImageView v) {
        ImageLoader2.load(imageLoader, v, url);
    }

    /**
     * Holds the child views of one inflated row, so bindItem can reach them without searching the
     * layout again.
     */
    public class CancelOrderViewHolder {

        public TextView brandText;
        public TextView sizeText;
        public TextView colorText;
        public RelativeLayout itemParent;
        public TextView quantityText;
        public ImageView productImage;
        public TextView priceActualText;
        public CustomFontTextView discountPriceText;
        public CustomFontTextView discountPercentageText;
        public LinearLayout itemDescLayout;
        public LinearLayout discountPriceLayout;

    }

}
