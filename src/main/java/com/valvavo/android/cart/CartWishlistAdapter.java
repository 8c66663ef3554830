/*
 * Binds up to five wishlist entries into a horizontal list on the cart screen, showing prices,
 * brand and a loaded image for each. A tap opens the product details screen; move-to-cart goes to
 * a WishlistItemListener. Item and move-to-cart actions arrive as untyped data and are cast to
 * MenuEntry. In sale mode without a priority sale, move-to-cart first passes through a
 * PendingCallback, whose onSuccess later hands the item to the same listener.
 */
package com.valvavo.android.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.PendingCallback;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ProductDetailsActivity;

import java.util.ArrayList;

public class CartWishlistAdapter extends HorizontalListAdapter
        implements PendingCallback.ResultListener {
    /**
     * Set through setListener; move-to-cart is ignored while it is null.
     */
    private WishlistItemListener listener;
    /**
     * View from the most recent bind, passed to buildProductImageUrl when product details open.
     */
    private View imageView;
    private GlideRequestManager imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindItem((HorizontalListAdapter.ItemViewHolder) viewHolder, position);
    }

    @Override
    public void onItemClicked(Object data) {
        this.openProductDetails((MenuEntry) data);
    }

    @Override
    public void onMoveToCart(Object data) {
        this.onMoveToCartClicked((MenuEntry) data);
    }

    public CartWishlistAdapter(Context context, ArrayList data) {
        super(context, data);
        this.imageLoader = ImageLoader2.requestManager(context);
    }

    @Override
    public int getItemCount() {
        // Caps the count at five: eight entries show 5, three show 3.
        return super.getItemCount() <= 5 ? super.getItemCount() : 5;
    }

    public void bindItem(HorizontalListAdapter.ItemViewHolder holder, int position) {
        // Each entry in data must be a MenuEntry, or the cast throws.
        MenuEntry item = (MenuEntry) this.data.get(position);
        this.imageView = holder.imageView;
        bindPrices(holder.priceView, item.getPrice(), item.getOriginalPrice(), item.getDiscount());
        holder.brandNameView.setText(item.getBrandName());
        Logger.debug("Wish list image url : " + item.getImageUrl());
        holder.imageView.setTag(item);
        holder.addToCartButton.setTag(item);

        String imgUrl = AppHelper.buildProductImageUrl(item.getImageUrl(), holder.imageView,
                context);
        ImageLoader2.load(imageLoader, holder.imageView, imgUrl);

        holder.applyPadding(position);
    }

    public void onMoveToCartClicked(MenuEntry selectedItem) {
        // onSuccess uses the listener without a null check; that holds because the callback is
        // only created inside this check.
        if (listener != null) {
            boolean isSaleMode = RemoteConfig.getInstance(context).isSaleMode();
            if (isSaleMode) {
                boolean isPrioritySale = SaleModeManager.getInstance().isPrioritySale();
                // Priority sale and normal mode select the item at once; otherwise
                // handlePushMessage gets a PendingCallback that carries the item.
                if (isPrioritySale) {
                    listener.onItemSelected(selectedItem);
                } else {

                    PendingCallback pendingCallback =
                            new PendingCallback(this, true, selectedItem);
                    AppHelper.handlePushMessage((android.app.Activity) context, pendingCallback);
                }
            } else {
                listener.onItemSelected(selectedItem);
            }
        }
    }

    // Returns the first selected option, otherwise an option filled from the item itself
    private Option buildProductInfo(MenuEntry selectedItem) {
        // If no option is selected, product ends as a copy of the last option, or an empty Option
        // when there are none. Its label is then the sole option's label, or "".
        Option product = new Option();
        for (int i = 0; i < selectedItem.getOptions().size(); i++) {
            product = new Option((Option) selectedItem.getOptions().get(i));
            if (product.isSelected()) {
                return product;
            }
        }
        if (selectedItem.getOptions().size() == 1) {
            product.setLabel(((Option) selectedItem.getOptions().get(0)).getLabel().toString());
        } else {
            product.setLabel("");
        }
        product.setPrice(selectedItem.getPrice());
        product.setOriginalPrice(selectedItem.getOriginalPrice());
        product.setImageUrl(selectedItem.getDiscount());
        return product;
    }

    /**
     * True for any text Double.parseDouble accepts, such as "499.00"; false for null or "abc".
     */
    private static boolean isNumber(String value) {
        if (value == null) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void openProductDetails(MenuEntry selectedItem) {
        String pageUrl = selectedItem.getSku();
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", pageUrl);
        intent.putExtra("source_activity", "CartListActivtiy");
        intent.putExtra("extra_source_activity", "SKU: " + pageUrl);
        Option product = buildProductInfo(selectedItem);
        Bundle extras = new Bundle();
        // Computes the percentage only when an original price exists and the price parses. An
        // original price of 1 gives 100. Original 400 and price 500 give round(100 - 40000/500) =
        // 20.
        if (!StringHelper.isBlank(product.getOriginalPrice()) && isNumber(product.getPrice())) {
            int percent =
                    Double.parseDouble(product.getOriginalPrice()) == 1 ?
                            100 :
                            (int) Math.round((100 -
                                    (Double.parseDouble(product.getOriginalPrice()) * 100) /
                                            Double.parseDouble(product.getPrice())));
            extras.putString(AppConstants.pdpCallerMaxSavePercent, percent + "");
            extras.putString("actionField", "Wishlist");
            extras.putString(AppConstants.pdpCallerSplPrice,
                    AppHelper.getPrefixBeforeDot(String.valueOf(product.getOriginalPriceAsInt())));
        }
        // The item's icon name is passed as the selected size.
        extras.putString(AppConstants.pdpSizeSelected, selectedItem.getIconName());
        String imgUrl = AppHelper.buildProductImageUrl(selectedItem.getImageUrl(), imageView,
                context);
        NavigationHelper.openProductDetails(context, pageUrl, imgUrl, selectedItem.getSku(),
                selectedItem.getBrandName(), product.getPrice(), extras);
        AnalyticsTracker.trackEvent(null, "cart", "SaveForLater", "PDP Clicked", null);

    }

    public void setListener(WishlistItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object data) {
        // A null result is ignored.
        if (data != null) {
            listener.onItemSelected((MenuEntry) data);
        }
    }

    /**
     * Failures are ignored, so the item is not selected.
     */
    @Override public void onFailure(Object data) {

    }
}
