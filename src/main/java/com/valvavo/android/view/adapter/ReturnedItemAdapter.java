/*
 * Shows returned order items, one OptionValue per row, in a ListView adapter. getView reuses a
 * recycled row when it can and caches the row's child views in a holder kept as its tag. bindView
 * then fills brand, name and price. It hides the size, color and quantity parts when their values
 * are blank and loads the image only when a url is present. getItem returns null and every id is
 * 0, so row content comes only from the items list by position.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.OptionValue;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class ReturnedItemAdapter extends BaseAdapter {

    private GlideRequestManager imageManager;
    /**
     * May be null, in which case getCount reports no rows and getView is not called.
     */
    private ArrayList<OptionValue> items;
    private Context context;

    private LayoutInflater inflater;

    public ReturnedItemAdapter(Context context, ArrayList<OptionValue> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageManager = ImageLoader2.requestManager(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers that need the OptionValue must read it from
        // items.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReturnedItemViewHolder holder;
        if (convertView == null) {
            holder = new ReturnedItemViewHolder();
            // Inflated with a null parent, so the root's layout params are not applied.
            convertView = inflater.inflate(R.layout.row_returned_item, null);
            holder.brand = (TextView) convertView.findViewById(R.id.txtv_cart_brand);
            holder.product = (TextView) convertView.findViewById(R.id.txtv_cart_product);
            holder.sizeRow = convertView.findViewById(R.id.layout_item_des_1);
            holder.size = (TextView) convertView.findViewById(R.id.txtv_cart_size);
            holder.colorRow = convertView.findViewById(R.id.layout_item_des_2);
            holder.color = (TextView) convertView.findViewById(R.id.txtv_cart_color);
            holder.quantityHeader = convertView.findViewById(R.id.txtv_cart_quantity_header);
            holder.quantity = (TextView) convertView.findViewById(R.id.txtv_cart_quantity);
            holder.price = (TextView) convertView.findViewById(R.id.txtv_price_single);
            holder.image = (ImageView) convertView.findViewById(R.id.img_product_cart);
            holder.itemNumber = (TextView) convertView.findViewById(R.id.txt_item_no);
            convertView.setTag(holder);
        } else {
            holder = (ReturnedItemViewHolder) convertView.getTag();
        }
        bindView(convertView, holder, position);
        return convertView;
    }

    private void bindView(View view, ReturnedItemViewHolder holder, int position) {
        // The position must lie within items; getCount keeps the list from asking for more.
        OptionValue optionValue = items.get(position);
        holder.brand.setText(optionValue.getBrand());
        holder.product.setText(optionValue.getName());
        // A blank size hides the whole size row, label and value together, and a non-blank one
        // makes it visible again after reuse.
        if (!StringHelper.isBlank(optionValue.getSize())) {
            holder.size.setText(optionValue.getSize());
            holder.sizeRow.setVisibility(View.VISIBLE);
        } else {
            holder.sizeRow.setVisibility(View.GONE);
        }
        if (!StringHelper.isBlank(optionValue.getColor())) {
            holder.colorRow.setVisibility(View.VISIBLE);
            holder.color.setText(optionValue.getColor());
        } else {
            holder.colorRow.setVisibility(View.GONE);
        }
        // Hides both the header and the value, so a row without a quantity shows no empty label.
        if (!StringHelper.isBlank(optionValue.getQuantity())) {
            holder.quantity.setText(optionValue.getQuantity());
            holder.quantityHeader.setVisibility(View.VISIBLE);
            holder.quantity.setVisibility(View.VISIBLE);
        } else {
            holder.quantityHeader.setVisibility(View.GONE);
            holder.quantity.setVisibility(View.GONE);
        }

        holder.quantity.setText(optionValue.getQuantity());
        // The item price is passed to AppHelper.formatRupeeAmount for display.
        holder.price.setText(AppHelper.formatRupeeAmount(optionValue.getItemPrice()));

        // With no url nothing is loaded and the image is cleared.
        if (!StringHelper.isBlank(optionValue.getImageUrl())) {
            loadImage(optionValue.getImageUrl(), holder.image, true);
        } else {
            holder.image.setImageDrawable(null);
        }

        // The number is always hidden, but its text is still set from the one-based position;
        // position 0 gives "Item 1".
        holder.itemNumber.setVisibility(View.GONE);
        holder.itemNumber.setText("Item " + (position + 1));
    }

    /**
     * With cache true, ImageLoader2.load is used; otherwise loadWithoutPlaceholder is used.
     * bindView calls this only with true.
     */
    private void loadImage(String url, ImageView imageView, boolean cache) {
        if (cache) {
            ImageLoader2.load(imageManager, imageView, url);
        } else {
            ImageLoader2.loadWithoutPlaceholder(imageManager, imageView, url);
        }
    }

    /**
     * Holds the child views found once per inflated row, so rebinding does no view lookups.
     */
    private class ReturnedItemViewHolder {
        public View colorRow;
        public TextView color;
        public TextView price;
        public View quantityHeader;
        public TextView quantity;
        public View sizeRow;
        public TextView size;
        public TextView product;
        public TextView brand;
        public ImageView image;
        public TextView itemNumber;
    }
}
