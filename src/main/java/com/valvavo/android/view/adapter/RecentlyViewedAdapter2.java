/*
 * Shows at most the first ten AddressEntry items as product cards in a RecyclerView. createHolder
 * inflates a card, and the RecentlyViewedHolder constructor sizes its image from the screen width.
 * bindHolder then rebuilds the click listener and edge padding and fills in the brand, the image
 * and the prices. The constructor computes hasAnyPrice and imageSizeKey once from the list as it
 * is then. A click builds a bundle, sends analytics events tagged with the source string, and
 * opens product details. Both holder casts in the click handler require the context to be a
 * BaseActivity.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Adapter class for recently viewed
 */

public class RecentlyViewedAdapter2 extends RecyclerView.Adapter {
    /**
     * Must be non-null; only the first getItemCount() entries are ever bound.
     */
    private ArrayList<AddressEntry> items;
    /**
     * Computed once in the constructor, so later changes to items do not update it.
     */
    private boolean hasAnyPrice;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Size key from getImageSizeKey, computed once from the screen density at construction.
     */
    private String imageSizeKey;
    private GlideRequestManager imageManager;
    /**
     * Source used by this adapter's click analytics.
     */
    private String analyticsSource;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecentlyViewedHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RecentlyViewedAdapter2(Context context, ArrayList<AddressEntry> items, String source) {
        this.context = context;
        this.items = items;
        layoutInflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run after items is assigned, because hasAnyPrice reads items through getItemCount.
        hasAnyPrice = hasAnyPrice();
        imageSizeKey = getImageSizeKey();
        analyticsSource = source;
        imageManager = ImageLoader2.requestManager(context);
    }

    public boolean hasAnyPrice() {
        // Looks only at the capped count, so a special price in the eleventh entry or later does
        // not count.
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (!StringHelper.isBlank(items.get(i).getSpecialPrice()))
                return true;
        }
        return false;
    }

    // Usually involves inflating a layout from XML and returning the holder
    public RecentlyViewedHolder createHolder(ViewGroup parent, int viewType) {

        // Inflates with parent and attachToRoot false, so the card takes RecyclerView layout
        // params without being added to the parent twice.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View recentView = inflater.inflate(R.layout.row_grid_recently_viewed, parent, false);

        // Return a new holder instance
        RecentlyViewedHolder viewHolder = new RecentlyViewedHolder(recentView, context);
        return viewHolder;
    }

    public void bindHolder(RecentlyViewedHolder holder, int pos) {

        final AddressEntry entry = items.get(pos);
        // Copied into the holder on each bind because the click listener reads the holder's field
        // when tapped.
        holder.analyticsSource = analyticsSource;
        // Rebuilt on each bind so a recycled holder's listener captures the current entry and
        // position.
        holder.setClickListener(entry, pos);
        holder.applyEdgePadding(pos, this);
        holder.itemName.setVisibility(View.GONE);
        holder.brandName.setText(entry.getBrandName());
        String mrp = entry.getMrp();
        String specialPrice = entry.getSpecialPrice();
        holder.productImage.setTag(entry.getImageUrl());

        loadImage(entry.getImageUrl(), holder.productImage);

        // A special price wins: "799" with MRP "999" shows "Rs. 799", a struck-through "Rs. 999",
        // and the offer if present. With no special price the MRP alone becomes the main price,
        // and with neither price all three price views are hidden.
        if (!StringHelper.isBlank(specialPrice)) {
            String finalPrice = "Rs. " + specialPrice;
            holder.price.setText(finalPrice);
            holder.price.setVisibility(View.VISIBLE);
            // Prices are compared as text, ignoring case, so "799" and "799.00" count as different
            // and the struck MRP is shown.
            if (specialPrice.equalsIgnoreCase(mrp) || StringHelper.isBlank(mrp)) {
                // The offer view is hidden along with the MRP, so an offer never shows without a
                // struck price.
                holder.linedPrice.setVisibility(View.GONE);
                holder.linedPriceDummy.setVisibility(View.GONE);
            } else {
                holder.linedPrice.setVisibility(View.VISIBLE);
                holder.linedPrice.setText("Rs. " + mrp);
                holder.linedPrice.setPaintFlags(holder.linedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                //Set offer percent
                if (!StringHelper.isBlank(entry.getOffer())) {
                    holder.linedPriceDummy.setVisibility(View.VISIBLE);
                    holder.linedPriceDummy.setText(entry.getOffer());
                } else {
                    holder.linedPriceDummy.setVisibility(View.GONE);
                }
            }
        } else {
            if (!StringHelper.isBlank(mrp)) {
                holder.price.setText("Rs. " + mrp);
                holder.price.setVisibility(View.VISIBLE);
                holder.linedPrice.setVisibility(View.GONE);
                holder.linedPriceDummy.setVisibility(View.GONE);
            } else {
                holder.linedPrice.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
                holder.linedPriceDummy.setVisibility(View.GONE);
            }
        }
    }

    private void loadImage(String imageUrl, ImageView imageView) {
        ImageLoader2.load(imageManager, imageView, imageUrl);
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // Caps the list at ten: 15 entries show 10 and 3 entries show 3.
        return Math.min(10, items.size());
    }

    /**
     * Chooses an image size key from the device class and the density after AppHelper.capDensity.
     * For example, a phone at xhigh density gets "catalog", a phone at low density gets
     * "mcatalog", a large tablet at medium density gets "product", and another tablet at high
     * density gets "catalog". Any density not listed falls to the final else of its branch.
     */
    public String getImageSizeKey() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int density = AppHelper.capDensity(displayMetrics.densityDpi);
        if (Valvavo.isTablet) {
            if (Valvavo.isLargeTablet) {
                if (density == DisplayMetrics.DENSITY_MEDIUM)
                    return "product";
                else if (density == DisplayMetrics.DENSITY_HIGH ||
                        density == DisplayMetrics.DENSITY_XHIGH ||
                        density == DisplayMetrics.DENSITY_XXHIGH ||
                        density == DisplayMetrics.DENSITY_XXXHIGH)
                    return "product2";
                else
                    return "product";
            } else {
                if (density == DisplayMetrics.DENSITY_MEDIUM ||
                        density == DisplayMetrics.DENSITY_HIGH ||
                        density == DisplayMetrics.DENSITY_XHIGH ||
                        density == DisplayMetrics.DENSITY_XXHIGH ||
                        density == DisplayMetrics.DENSITY_XXXHIGH) {
                    return "catalog";
                } else {
                    return "product";
                }
            }
        } else {
            if (density == DisplayMetrics.DENSITY_LOW || density == DisplayMetrics.DENSITY_MEDIUM) {
                return "mcatalog";
            } else if (density == DisplayMetrics.DENSITY_HIGH ||
                    density == DisplayMetrics.DENSITY_XHIGH ||
                    density == DisplayMetrics.DENSITY_XXHIGH ||
                    density == DisplayMetrics.DENSITY_XXXHIGH) {
                return "catalog";
            } else {
                return "related";
            }
        }
    }

    /**
     * Static, so it holds the context it is given rather than an adapter reference; the adapter is
     * passed in when padding needs the item count.
     */
    public static class RecentlyViewedHolder extends RecyclerView.ViewHolder {
        TextView brandName;
        TextView itemName;
        TextView price;
        TextView linedPrice;
        TextView linedPriceDummy;
        ImageView productImage;
        Context context;
        View rootView;
        String analyticsSource;

        public RecentlyViewedHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            rootView = itemView;
            productImage = (ImageView) itemView.findViewById(R.id.imgItemPic);
            // The card image is 40% of the screen width less three margins, with height 1.44 times
            // that. A 1080 px screen with 16 px margins gives (1080 - 48) * 0.4 = 412.8, so the
            // size is 412 by 594.
            int margins = (int) context.getResources().getDimension(R.dimen.home_page_margins);
            float width = ((float) NavigationHelper.getScreenWidth(context) - margins * 3) * 0.4F;
            // The cast requires imgItemPic's parent in row_grid_recently_viewed to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) productImage.getLayoutParams();
            params.width = (int) width;
            params.height = (int) (width * 1.44);

            brandName = (TextView) itemView.findViewById(R.id.txtBrandName);
            itemName = (TextView) itemView.findViewById(R.id.txtItemName);
            linedPrice = (TextView) itemView.findViewById(R.id.txtLinedPrice);
            price = (TextView) itemView.findViewById(R.id.txtPrice);
            linedPriceDummy = (TextView) itemView.findViewById(R.id.txtLinedPriceDummy);
        }

        /**
         * Both branches give the same result: every card gets 8 dp on the left and the last card
         * also gets 8 dp on the right. With three cards, positions 0 and 1 get left padding only
         * and position 2 gets both; a single card gets both.
         */
        public void applyEdgePadding(int pos, RecentlyViewedAdapter2 adapter) {
            int padding = NavigationHelper.dpToPx(context, 8);
            if (pos == 0) {
                if (pos == adapter.getItemCount() - 1) {
                    rootView.setPadding(padding, 0, padding, 0);
                } else {
                    rootView.setPadding(padding, 0, 0, 0);
                }
            } else {
                if (pos == adapter.getItemCount() - 1) {
                    rootView.setPadding(padding, 0, padding, 0);
                } else {
                    rootView.setPadding(padding, 0, 0, 0);
                }
            }
        }

        /**
         * pos is the adapter position at bind time and goes into the tracked event label.
         */
        public void setClickListener(final AddressEntry entry, final int pos) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundle from the entry carries the SKU under both "url" and "sku", plus
                    // fixed source and action labels for product details.
                    Bundle bundle = entry.getBundle();
                    bundle.putParcelable("drawer", ((BaseActivity) context).getDrawer());
                    bundle.putString("url", entry.getSku());
                    bundle.putString("sku", entry.getSku());
                    bundle.putString("source_activity", "ValvavoProductActivity_Recommendation_viewed");
                    bundle.putString("extra_source_activity", "SKU: " + entry.getSku());
                    bundle.putString("actionField", "Recommendations");
                    // The label joins the holder's analytics source and the SKU, such as "<source>
                    // | <sku>". It is sent before navigation starts.
                    AnalyticsEvents.sendEvent("Recommendation", "PDP_recommendation_used", RecentlyViewedHolder.this.analyticsSource + " | " + entry.getSku());
                    NavigationHelper.openProductDetails(context, null, null, null, null, null, bundle);
                    // Reads the current activity's launch extras, so the context must also be an
                    // Activity.
                    AnalyticsTracker.trackEvent(((Activity) context).getIntent().getExtras(),
                            "PDV", "Recommended|" + AppHelper.getGaTagFromUrl(""), pos + "| " + entry.getSku(), null);
                }
            });
        }
    }

}
