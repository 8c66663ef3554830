/*
 * Fills exchange-order rows in an ArrayAdapter from CustomerInfo entries. getView inflates a row
 * only when no recycled view is given, caches the row's child views in an ExchangeProductHolder
 * stored as the view's tag, and passes the row and its entry to bindView. bindView writes a
 * two-line styled title, the size, quantity and free label, the product image, and up to three
 * optional detail rows. Each optional row is set explicitly to VISIBLE or GONE on every bind, so a
 * recycled row keeps no state from the entry it showed before.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.CustomerInfo;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * Adapter to handle layout of Exchange products.
 */
public class ExchangeProductAdapter extends ArrayAdapter<CustomerInfo> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Glide request manager obtained once for the activity and reused for every image load in this
     * adapter.
     */
    private GlideRequestManager imageLoader;

    public ExchangeProductAdapter(Activity context, ArrayList<CustomerInfo> customerInfoArrayList) {
        super(context, R.layout.row_exchange_order_product, customerInfoArrayList);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader2.requestManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeProductHolder holder;
        // The tag set in this branch is the holder; on reuse it is read back instead of repeating
        // the findViewById lookups.
        if (convertView == null) {
            holder = new ExchangeProductHolder();
            convertView = (LinearLayout) inflater.inflate(R.layout.row_exchange_order_product, null);
            holder.productImage = (ImageView) convertView.findViewById(R.id.img_product_cart);
            holder.brandText = (TextView) convertView.findViewById(R.id.txtv_cart_brand);
            holder.priceText = (TextView) convertView.findViewById(R.id.txtv_price_single);
            holder.sizeText = (TextView) convertView.findViewById(R.id.txtv_cart_size);
            holder.quantityText = (TextView) convertView.findViewById(R.id.txtv_cart_quantity);
            holder.specialCaseText = (TextView) convertView.findViewById(R.id.txtv_special_case);
            holder.pickupSection = (LinearLayout) convertView.findViewById(R.id.ll_exchange_pickup);
            holder.pickupByLayout = (LinearLayout) convertView.findViewById(R.id.linear_pickupby);
            holder.exchangeByLayout = (LinearLayout) convertView.findViewById(R.id.linear_exchangeby);
            holder.exchangeSizeLayout = (LinearLayout) convertView.findViewById(R.id.linear_exchangesize);
            holder.pickupDateText = (TextView) convertView.findViewById(R.id.txt_pickupby_date);
            holder.exchangeDateText = (TextView) convertView.findViewById(R.id.txt_exchangeby_date);
            holder.exchangedSizeText = (TextView) convertView.findViewById(R.id.txt_size_exchnaged);
            convertView.setTag(holder);
        } else {
            holder = (ExchangeProductHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        CustomerInfo customerInfo = getItem(position);

        bindView(convertView, holder, customerInfo, (ViewGroup) convertView);
        return convertView;
    }

    public void bindView(View view, ExchangeProductHolder holder, CustomerInfo customerInfo, ViewGroup item) {

        holder.brandText.setText(customerInfo.getTitle());

        // The title and subtitle are combined into one text: the title with typeface style 0,
        // text_color_99 and text_size_14, then a newline, then the subtitle with style 3,
        // text_color_33 and text_size_16. This replaces the plain title set just above.
        SpannableStringBuilder ssb = new SpannableStringBuilder(customerInfo.getTitle());
        ssb.setSpan(new CustomTypefaceSpan(0), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_99)), 0, ssb.length(), 0);
        int textSizePx = context.getResources().getDimensionPixelSize(R.dimen.text_size_14);
        ssb.setSpan(new AbsoluteSizeSpan(textSizePx), 0, ssb.length(), 0);
        SpannableString subtitleSpan = new SpannableString(customerInfo.getSubtitle());
        subtitleSpan.setSpan(new CustomTypefaceSpan(3), 0, subtitleSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        subtitleSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_33)), 0, subtitleSpan.length(), 0);
        textSizePx = context.getResources().getDimensionPixelSize(R.dimen.text_size_16);
        subtitleSpan.setSpan(new AbsoluteSizeSpan(textSizePx), 0, subtitleSpan.length(), 0);
        ssb.append("\n").append(subtitleSpan);

        holder.brandText.setText(ssb);
        if (customerInfo != null) {
            // The R.id.size view is toggled here, while the size text itself is written through
            // setTextOrHide.
            if (StringHelper.isBlank(customerInfo.getSize())) {
                view.findViewById(R.id.size).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.size).setVisibility(View.VISIBLE);
                AppHelper.setTextOrHide(holder.sizeText, customerInfo.getSize(), true);
            }
            AppHelper.setTextOrHide(holder.quantityText, customerInfo.getQuantityLabel(), true);
            // Free entries show the free string in the special-case label; all others hide that
            // label.
            if (customerInfo.isFree()) {
                holder.specialCaseText.setVisibility(View.VISIBLE);
                holder.specialCaseText.setText(getContext().getResources().getString(R.string.free));
            } else {
                holder.specialCaseText.setVisibility(View.GONE);
            }
            if (!StringHelper.isBlank(customerInfo.getImageUrl())) {
                // The URL is stored as the image view's tag before the load starts; with no URL
                // the tag becomes an empty string and the default image is shown as the
                // background.
                holder.productImage.setTag(customerInfo.getImageUrl());
                loadProductImage(customerInfo.getImageUrl(), holder.productImage, true);
            } else {
                holder.productImage.setTag("");
                // Clears any drawable a recycled view still holds, so the default background shows.
                holder.productImage.setImageDrawable(null);
                holder.productImage.setBackgroundResource(R.drawable.defaultimage);
            }
            // The zip value fills the pickup-by date text, and the state value below fills the
            // exchange-by date text.
            if (!StringHelper.isBlank(customerInfo.getZip())) {
                holder.pickupDateText.setText(customerInfo.getZip());
                holder.pickupByLayout.setVisibility(View.VISIBLE);

            } else {
                holder.pickupByLayout.setVisibility(View.GONE);
            }
            if (!StringHelper.isBlank(customerInfo.getState())) {
                holder.exchangeDateText.setText(customerInfo.getState());
                holder.exchangeByLayout.setVisibility(View.VISIBLE);
            } else {
                holder.exchangeByLayout.setVisibility(View.GONE);
            }
            // This check must come after both branches above, because it reads the visibility they
            // just set. The pickup section is hidden only when neither the pickup-by nor the
            // exchange-by row is visible, e.g. a zip with a blank state keeps it shown.
            if (holder.exchangeByLayout.getVisibility() == View.GONE && holder.pickupByLayout.getVisibility() == View.GONE) {
                holder.pickupSection.setVisibility(View.GONE);
            } else {
                holder.pickupSection.setVisibility(View.VISIBLE);
            }
            // The city value fills the exchanged-size row, independent of the pickup section.
            if (!StringHelper.isBlank(customerInfo.getCity())) {
                holder.exchangedSizeText.setText(customerInfo.getCity());
                holder.exchangeSizeLayout.setVisibility(View.VISIBLE);

            } else {
                holder.exchangeSizeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * To set the image to image view.
     */
    private void loadProductImage(String imageUrl, ImageView productImage, boolean isLoadDefault) {
        // Loads with the loader's placeholder when isLoadDefault is true and without one
        // otherwise; bindView always passes true.
        if (isLoadDefault) {
            ImageLoader2.load(imageLoader, productImage, imageUrl);
        } else {
            ImageLoader2.loadWithoutPlaceholder(imageLoader, productImage, imageUrl);
        }

    }

    /**
     * Cache of one row's child views, created once per inflated row and kept as that row's tag.
     */
    public class ExchangeProductHolder {
        public ImageView productImage;
        public TextView brandText;
        public TextView priceText;
        public TextView sizeText;
        public TextView quantityText;
        public TextView specialCaseText;
        public LinearLayout pickupSection;
        public LinearLayout pickupByLayout;
        public LinearLayout exchangeByLayout;
        public LinearLayout exchangeSizeLayout;
        public TextView pickupDateText;
        public TextView exchangeDateText;
        public TextView exchangedSizeText;
    }
}
