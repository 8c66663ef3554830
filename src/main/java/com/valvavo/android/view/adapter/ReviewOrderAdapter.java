/*
 * Fills row_review_order_layout rows from a list of AddressEntry objects in a ListView adapter.
 * getView inflates a row only when none is recycled. The holder caches the child views and the
 * delivery text's original colors. bindView copies the entry's fields into the text views and
 * turns the delivery text red when its label contains the not_deliverable string. It then loads an
 * image from a url built from the street, or clears the image when the street is blank.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.address.AddressEntry;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class ReviewOrderAdapter extends BaseAdapter {

    /**
     * Used for the inflater, string resources, the image request manager and building image urls.
     */
    private Activity activity;

    private ArrayList<com.valvavo.android.model.response.address.AddressEntry> items;
    private GlideRequestManager imageManager;

    private LayoutInflater inflater;

    public ReviewOrderAdapter(Activity activity, ArrayList<com.valvavo.android.model.response.address.AddressEntry> items) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        imageManager = ImageLoader2.requestManager(this.activity);
    }

    public int getCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        // A null list yields null; otherwise the index must be in range or get throws.
        return items == null ? null : items.get(index);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int indexl) {
        return 0;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        ReviewOrderViewHolder holder;
        if (convertView == null) {
            holder = new ReviewOrderViewHolder();
            convertView = inflater.inflate(R.layout.row_review_order_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.img_product_cart);
            holder.brand = (TextView) convertView.findViewById(R.id.txtv_cart_brand);
            holder.description = (TextView) convertView.findViewById(R.id.txtv_cart_product_des);
            holder.quantity = (TextView) convertView.findViewById(R.id.txtv_cart_quantity);
            holder.size = (TextView) convertView.findViewById(R.id.txtv_cart_size);
            holder.color = (TextView) convertView.findViewById(R.id.txtv_cart_color);
            holder.delivery = (TextView) convertView.findViewById(R.id.txtv_delivery);
            // Captured right after inflation, before bindView can turn the text red, so later
            // binds can restore the layout's own colors.
            holder.deliveryDefaultColors = holder.delivery.getTextColors();
            holder.price = (TextView) convertView.findViewById(R.id.txtv_price_single);
            holder.summaryLayout = (LinearLayout) convertView.findViewById(R.id.layout_summary_top);
            // Set once at inflation; recycled rows keep it, so bindView does not repeat it.
            holder.summaryLayout.setBackgroundResource(R.drawable.cart_border);
            holder.deliveryMsgLayout = (LinearLayout) convertView.findViewById(R.id.delevery_msg_layout);
            holder.status = (TextView) convertView.findViewById(R.id.txtv_order_status);
            convertView.setTag(holder);
            holder.spacer = null;
        } else {
            holder = (ReviewOrderViewHolder) convertView.getTag();
        }
        // items cannot be null here, because getCount returns zero for a null list and the list
        // then requests no views.
        bindView(holder, items.get(index));
        return convertView;
    }

    private void bindView(ReviewOrderViewHolder holder, AddressEntry addressEntry) {
        holder.brand.setText(addressEntry.getName());
        holder.description.setText(addressEntry.getCode());
        // The empty-string prefix turns the zone id into text, for example zone id 2 gives "2".
        holder.quantity.setText("" + addressEntry.getZoneId());
        // A blank district shows the free_size string, so a recycled row never keeps an earlier
        // district.
        if (StringHelper.isBlank(addressEntry.getDistrict())) {
            holder.size.setText(activity.getString(R.string.free_size));
        } else {
            holder.size.setText(addressEntry.getDistrict());
        }
        holder.color.setText(addressEntry.getNote());
        // getLabel must not be null. Deliverable items get the row's original text colors back.
        if (addressEntry.getLabel().contains(activity.getString(R.string.not_deliverable)))
            holder.delivery.setTextColor(Color.RED);
        else
            holder.delivery.setTextColor(holder.deliveryDefaultColors);
        holder.delivery.setText(addressEntry.getLabel());
        holder.status.setText(addressEntry.getPostalCode());
        // Concatenates the sort order after "Rs.", for example 499 gives "Rs.499".
        holder.price.setText("Rs." + addressEntry.getSortOrder() + "");

        if (!StringHelper.isBlank(addressEntry.getStreet())) {
            // The tag holds the raw street value, not the built url.
            holder.image.setTag(addressEntry.getStreet());
            loadImage(AppHelper.buildProductImageUrl(addressEntry.getStreet(), holder.image, activity), holder.image);
        } else {
            // Clears any request the manager holds for this view before the drawable is removed,
            // so a load started for an earlier row cannot finish into this one.
            imageManager.clear(holder.image);
            holder.image.setImageDrawable(null);
        }

    }

    private void loadImage(String url, ImageView imageView) {
        ImageLoader2.load(imageManager, imageView, url);
    }

    /**
     * An inner class and not static, so each holder keeps a reference to its adapter. spacer is
     * only ever set to null here.
     */
    public class ReviewOrderViewHolder {
        public ImageView image;

        public TextView brand, description, status;

        public TextView size, color, quantity, delivery, price;

        public ColorStateList deliveryDefaultColors;

        public ViewGroup spacer;

        public LinearLayout summaryLayout, deliveryMsgLayout;
    }
}
