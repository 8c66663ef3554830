/*
 * Binds product detail records to recycled card views: getView fills the image, brand, name and
 * price for a position and sets the sender name as each card's content description. The adapter
 * reads straight from the list the caller passes in rather than from a copy, so its count and
 * items follow whatever that list holds.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.productdetail.ProductDetailData;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * The swipeable product cards of RecordRecommendationActivity: image, brand, name and price, with
 * yes/no indicators that the activity fades while a card is dragged. It shows the list it is given,
 * so later adds appear after notifyDataSetChanged.
 */
public class ProductCardAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ProductDetailData> products;
    private final String transitionName;
    private final String senderName;

    public ProductCardAdapter(Activity activity, ArrayList<ProductDetailData> products, String transitionName, String senderName) {
        this.activity = activity;
        this.products = products;
        this.transitionName = transitionName;
        this.senderName = senderName;
    }

    @Override
    public int getCount() {
        // A null list shows no cards.
        return products == null ? 0 : products.size();
    }

    @Override
    public ProductDetailData getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_recommendation_card, parent, false);
        }
        ProductDetailData product = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.product_image);
        // Only the top card gets the shared-element transition name, and only on API 21 and above,
        // where setTransitionName exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && position == 0) {
            image.setTransitionName(transitionName);
        }
        // The first image is used only when the list exists and its first entry has a non-blank
        // URL; otherwise the drawable is cleared so a recycled card does not keep the previous
        // product's picture.
        if (product.getImages() != null && !product.getImages().isEmpty()
                && !StringHelper.isBlank(product.getImages().get(0).getImageUrl())) {
            ImageLoader2.load(ImageLoader2.requestManager(activity), image, product.getImages().get(0).getImageUrl());
        } else {
            image.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.prod_brand)).setText(product.getBrand());
        ((TextView) convertView.findViewById(R.id.prod_name)).setText(product.getProductName());
        ((TextView) convertView.findViewById(R.id.txtv_price)).setText(
                StringHelper.isBlank(product.getSalePrice()) ? product.getPrice() : product.getSalePrice());
        // Set on every card, so the cards differ only in their product fields.
        convertView.setContentDescription(senderName);
        return convertView;
    }
}
