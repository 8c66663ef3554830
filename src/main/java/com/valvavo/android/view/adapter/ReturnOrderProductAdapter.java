/*
 * Builds the list rows for the items of a return order in an ArrayAdapter. getView inflates a row
 * only when none is recycled, keeps its child views in a holder stored as the row's tag, and hands
 * it to bindView. bindView applies typeface spans to the brand and name and formats the price. It
 * shows or hides the size, quantity and free label, then either loads the product image through
 * the Glide request manager made in the constructor or shows a default background.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.valvavo.android.model.response.ReturnOrderItem;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class ReturnOrderProductAdapter extends ArrayAdapter<ReturnOrderItem> {

    private Context context;
    /**
     * Created once per adapter from the constructor's context and shared by every row's image
     * load.
     */
    private GlideRequestManager imageManager;
    private LayoutInflater inflater;

    public ReturnOrderProductAdapter(Activity context, ArrayList<ReturnOrderItem> products) {
        super(context, R.layout.row_return_order_product, products);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageManager = ImageLoader2.requestManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReturnOrderProductViewHolder holder;
        if (convertView == null) {
            holder = new ReturnOrderProductViewHolder();
            // Inflated with a null parent, so the root's layout params are not applied. The cast
            // requires the layout's root to be a LinearLayout; any other root throws
            // ClassCastException here.
            convertView = (LinearLayout) inflater.inflate(R.layout.row_return_order_product, null);
            holder.productImage = (ImageView) convertView.findViewById(R.id.img_product_cart);
            holder.brand = (TextView) convertView.findViewById(R.id.txtv_cart_brand);
            holder.name = (TextView) convertView.findViewById(R.id.txtv_cart_item);
            holder.price = (TextView) convertView.findViewById(R.id.txtv_price_single);
            holder.size = (TextView) convertView.findViewById(R.id.txtv_cart_size);
            holder.quantity = (TextView) convertView.findViewById(R.id.txtv_cart_quantity);
            holder.freeLabel = (TextView) convertView.findViewById(R.id.txtv_special_case);
            convertView.setTag(holder);
        } else {
            holder = (ReturnOrderProductViewHolder) convertView.getTag();
        }
        // The row itself is passed as the parent argument; bindView does not read that parameter.
        bindView(convertView, holder, getItem(position), (ViewGroup) convertView);
        return convertView;
    }

    public void bindView(View convertView, ReturnOrderProductViewHolder holder, ReturnOrderItem itemDetail, ViewGroup parent) {
        holder.brand.setText(itemDetail.getBrand());
        // The span covers the whole brand from index 0 to its length. SPAN_INCLUSIVE_INCLUSIVE
        // extends it over text inserted at either end.
        SpannableStringBuilder str = new SpannableStringBuilder(itemDetail.getBrand());
        str.setSpan(new CustomTypefaceSpan(2), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString spannableString = new SpannableString(itemDetail.getName());
        spannableString.setSpan(new CustomTypefaceSpan(3), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.brand.setText(str);
        holder.name.setText(spannableString);
        holder.name.setVisibility(View.VISIBLE);
        if (itemDetail != null) {
            // With a null price the price text is cleared, so a recycled view shows no earlier price.
            if (itemDetail.getPrice() != null) {
                holder.price.setText(AppHelper.formatRupeeAmount(itemDetail.getPrice()));
            } else {
                holder.price.setText("");
            }
            // The size row is looked up by id on each bind rather than cached in the holder. A
            // blank size hides the whole row, label included.
            if (StringHelper.isBlank(itemDetail.getSize())) {
                convertView.findViewById(R.id.size).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.size).setVisibility(View.VISIBLE);
                AppHelper.setTextOrHide(holder.size, itemDetail.getSize(), true);
            }
            AppHelper.setTextOrHide(holder.quantity, itemDetail.getQuantity(), true);
            // Each branch sets the label's visibility, so a recycled row never keeps the label
            // from an earlier free item.
            if (itemDetail.isFree()) {
                holder.freeLabel.setVisibility(View.VISIBLE);
                holder.freeLabel.setText(getContext().getResources().getString(R.string.free));

            } else holder.freeLabel.setVisibility(View.GONE);

            if (!StringHelper.isBlank(itemDetail.getImageUrl())) {
                // The url tag is replaced on every bind, and reset to an empty string below when
                // the item has no url.
                holder.productImage.setTag(itemDetail.getImageUrl());
                loadImage(itemDetail.getImageUrl(), holder.productImage, true);
            } else {
                holder.productImage.setTag("");
                // Without a url the background is set and an image loaded for an earlier item is
                // cleared.
                holder.productImage.setImageDrawable(null);
                holder.productImage.setBackgroundResource(R.drawable.defaultimage);
            }
        }
    }

    /**
     * With cache true, ImageLoader2.load is called with a placeholder; otherwise
     * loadWithoutPlaceholder is used. The one call site in this class passes true.
     */
    private void loadImage(String url, ImageView imageView, boolean cache) {
        if (cache) {
            ImageLoader2.load(imageManager, imageView, url);
        } else {
            ImageLoader2.loadWithoutPlaceholder(imageManager, imageView, url);
        }
    }

    /**
     * An inner class and not static, so each holder keeps a reference to its adapter.
     */
    public class ReturnOrderProductViewHolder {
        public ImageView productImage;
        public TextView brand, name, price, size, quantity, freeLabel;
    }
}
