/*
 * Builds rows for a list of ordered products, each showing brand, title, size, expected delivery,
 * a faster delivery note and a product image. Tapping the row or its arrow opens that product's
 * details. Every optional field is shown only when its value is non-blank and hidden otherwise,
 * which also clears what a recycled row showed before. The product bound to a row is stored as the
 * arrow view's tag, and both click listeners read it back from there at click time. Images load
 * through one Glide request manager obtained when the adapter is built.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.os.Bundle;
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
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.ProductInfo;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class OrderedItemsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ProductInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Obtained once from the constructor's context and reused for every row's image.
     */
    private GlideRequestManager imageLoader;

    public OrderedItemsAdapter(Context context, ArrayList<ProductInfo> allItems){
        this.context = context;
        this.items = allItems;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader2.requestManager(this.context);
    }


    @Override
    public int getCount() {
        // A null product list reads as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the actual product at the position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderedItemViewHolder viewHolder = null;
        // Inflates the row and caches its child views in a holder stored as the tag; recycled rows
        // reuse the holder.
        if (convertView == null) {
            viewHolder = new OrderedItemViewHolder();
            convertView = inflater.inflate(R.layout.list_ordered_items_thankyou, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img_product_cart);
            viewHolder.brand = (CustomFontTextView) convertView.findViewById(R.id.txtv_brand);
            viewHolder.title = (CustomFontTextView) convertView.findViewById(R.id.txtv_item_name);
            viewHolder.size = (CustomFontTextView) convertView.findViewById(R.id.txtv_size);
            viewHolder.deliveryBy = (CustomFontTextView) convertView.findViewById(R.id.txtv_delivery_by);
            viewHolder.fasterDeliveryLayout = (LinearLayout) convertView.findViewById(R.id.faster_delivery_layout);
            viewHolder.fasterOptionsText = (CustomFontTextView) convertView.findViewById(R.id.text_faster_options);
            viewHolder.rightArrow = (ImageView) convertView.findViewById(R.id.img_product_right_arrow);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderedItemViewHolder) convertView.getTag();
        }

        final ProductInfo item = items.get(position);
        // The click listeners read this tag, so it is refreshed on every bind; a stale tag would
        // make a recycled row open the product it showed earlier.
        viewHolder.rightArrow.setTag(item);
        if (!StringHelper.isBlank(item.getBrand())) {
            viewHolder.brand.setText(item.getBrand());
            viewHolder.brand.setVisibility(View.VISIBLE);
        } else{
            viewHolder.brand.setVisibility(View.GONE);
        }
        if(!StringHelper.isBlank(item.getTitle())) {
            viewHolder.title.setText(item.getTitle());
            viewHolder.title.setVisibility(View.VISIBLE);
        } else{
            viewHolder.title.setVisibility(View.GONE);
        }
        // The value of getDiscount is the text shown in the faster delivery note.
        if(!StringHelper.isBlank(item.getDiscount())) {
            viewHolder.fasterDeliveryLayout.setVisibility(View.VISIBLE);
            viewHolder.fasterOptionsText.setText(item.getDiscount());
        } else{
            viewHolder.fasterDeliveryLayout.setVisibility(View.GONE);
        }

        // The value of getId is appended after the "Expected Delivery By" caption with a space
        // between them, each part carrying its own typeface span.
        if(!StringHelper.isBlank(item.getId())) {
            SpannableStringBuilder boldText = new SpannableStringBuilder("Expected Delivery By");
            boldText.setSpan(new CustomTypefaceSpan(3),0,boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableString normalText = new SpannableString(item.getId());
            normalText.setSpan(new CustomTypefaceSpan(2),0,normalText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            boldText.append(" ").append(normalText);

            viewHolder.deliveryBy.setText(boldText);
            viewHolder.deliveryBy.setVisibility(View.VISIBLE);
        } else{
            viewHolder.deliveryBy.setVisibility(View.GONE);
        }

        // The value of getOldPrice appears after "Size :", so a value of "M" reads "Size : M",
        // with the caption and the value in different typefaces.
        if(!StringHelper.isBlank(item.getOldPrice())) {
            SpannableStringBuilder boldText = new SpannableStringBuilder("Size :");
            boldText.setSpan(new CustomTypefaceSpan(3),0,boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableString normalText = new SpannableString(item.getOldPrice());
            normalText.setSpan(new CustomTypefaceSpan(0),0,normalText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            boldText.append(" ").append(normalText);

            viewHolder.size.setText(boldText);
            viewHolder.size.setVisibility(View.VISIBLE);
        } else{
            viewHolder.size.setVisibility(View.GONE);
        }

        // With no SKU the image is cleared, so a recycled row does not keep the previous product's
        // image.
        if (!StringHelper.isBlank(item.getSku())){
            // The SKU stored as the image's tag records which product the image belongs to.
            viewHolder.image.setTag(item.getSku());
            loadImage(AppHelper.buildProductImageUrl(item.getSku(), viewHolder.image, context),viewHolder.image,true);
        } else {
            viewHolder.image.setTag(null);
            viewHolder.image.setImageDrawable(null);
        }

        final OrderedItemViewHolder holder = viewHolder;
        // Listeners are set again on every bind. They capture only the holder, not the item, and
        // read the product from the tag when tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductInfo item = (ProductInfo) holder.rightArrow.getTag();
                if(item != null){
                    trackItemClick(item);
                }
            }
        });

        viewHolder.rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductInfo item = (ProductInfo) holder.rightArrow.getTag();
                if(item != null){

                    trackItemClick(item);

                }
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    private class OrderedItemViewHolder {
        public ImageView image;
        public TextView brand;
        public TextView title;
        public TextView size;
        public TextView deliveryBy;
        public LinearLayout fasterDeliveryLayout;
        public TextView fasterOptionsText;
        public ImageView rightArrow;
    }

    /**
     * Opens the product detail screen for the tapped item, passing its size, SKU, title, brand and
     * colour, with the "Thankyou" action field in the extra bundle.
     */
    private void trackItemClick(ProductInfo item){
        Bundle bundle = new Bundle();
        bundle.putString("actionField", "Thankyou");
        NavigationHelper.openProductDetails(context, item.getSize(), item.getSku(), item.getTitle(), item.getBrand(), item.getColor(), bundle);
    }

    /**
     * Hands the URL and view to ImageLoader2 together with the shared request manager.
     */
    private void loadImage(String url, ImageView imgView, boolean isFitCenter){
        ImageLoader2.load(imageLoader, imgView, url);
    }

}
