/*
 * Shows ListItemLink entries as product cells in a RecyclerView, reading generic ListItemLink
 * fields as product data: getUrl as the brand text, getType as the price, getLabel as the special
 * price, getTarget as the discount, getCode as the product code and getImageUrl for the image.
 * Each holder sizes its image from the screen width when it is created. On bind it gets padding
 * based on its position and a click listener that sends an analytics event and opens product
 * details. sourceLabel is static, so every instance uses the label passed to the most recently
 * constructed adapter.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.ListItemLink;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class RecentlyViewedAdapter extends RecyclerView.Adapter<RecentlyViewedAdapter.RecentlyViewedHolder> {
    private final boolean hasSpecialPrice;
    private String imageType;
    private Context context;
    private static String sourceLabel;
    private ArrayList<ListItemLink> products;
    private GlideRequestManager imageLoader;

    public RecentlyViewedAdapter(Context context, ArrayList<ListItemLink> products, String label) {
        this.context = context;
        // products must be set before hasSpecialPrices runs, because it reads the count through
        // getItemCount.
        this.products = products;
        hasSpecialPrice = hasSpecialPrices();
        imageType = resolveImageType();
        sourceLabel = label;
        imageLoader = ImageLoader2.requestManager(context);
    }

    /**
     * True as soon as any product has a non-blank label; an empty list gives false.
     */
    public boolean hasSpecialPrices() {
        for (int i = 0, count = getItemCount(); i < count; i++) {
            ListItemLink product = products.get(i);
            if (!StringHelper.isBlank(product.getLabel())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RecentlyViewedHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return createHolder(parent, viewType);
    }

    public RecentlyViewedHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, with attachToRoot false as
        // RecyclerView requires.
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_grid_recently_viewed, parent, false);
        return new RecentlyViewedHolder(rowView, context);
    }

    private void loadImage(final String imageUrl, final ImageView imageView) {
        ImageLoader2.load(imageLoader, imageView, imageUrl);
    }

    @Override
    public void onBindViewHolder(RecentlyViewedHolder holder, int position) {
        bindProduct(holder, position);
    }

    public void bindProduct(RecentlyViewedHolder holder, int position) {
        ListItemLink product = products.get(position);
        holder.bind(product, position);
        holder.applyPadding(position, this);
        holder.productName.setVisibility(View.GONE);
        holder.brandName.setText(product.getUrl());
        // Three generic fields are read as price data: the type field as the regular price, the
        // label as the special price and the target as the discount.
        String price = product.getType(), specialPrice = product.getLabel(), discount = product.getTarget();
        holder.productImage.setTag(product.getImageUrl());
        loadImage(product.getImageUrl(), holder.productImage);
        // With a non-blank special price, price shows "Rs. " plus the special price and linedPrice
        // is given the regular price with strike-through added, e.g. special "499" and price "799"
        // give "Rs. 499" and "Rs. 799".
        if (!StringHelper.isBlank(specialPrice)) {
            String strPrice = "Rs. " + specialPrice;
            holder.price.setText(strPrice);
            holder.linedPrice.setVisibility(View.GONE);

            strPrice = "Rs. " + price;
            holder.linedPrice.setText(strPrice);
            // OR-ing the flag keeps the paint flags already set on the view.
            holder.linedPrice.setPaintFlags(holder.linedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            String strPrice = "Rs. " + price;
            holder.price.setText(strPrice);
            holder.linedPrice.setVisibility(View.GONE);
        }

        // The discount text is written only when it parses to a number above 0, e.g. "20" becomes
        // "20%".
        if (!StringHelper.isBlank(discount) && AppHelper.parseIntSafe(discount) > 0) {
            holder.linedPriceDummy.setVisibility(View.GONE);
            holder.linedPriceDummy.setText(discount + "%");
        } else {
            holder.linedPriceDummy.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * The screen density is first capped by AppHelper.capDensity and then mapped to an image type,
     * e.g. a normal-size screen at DENSITY_HIGH gives "catalog", at DENSITY_LOW or DENSITY_MEDIUM
     * gives "mcatalog", and at any other density gives "related".
     */
    public String resolveImageType() {
        Resources resources = context.getResources();
        int dpi = resources.getDisplayMetrics().densityDpi;
        String imageType = "product";
        dpi = AppHelper.capDensity(dpi);

        if (Valvavo.isLargeScreen) {
            // The x-large flag is read only inside the large-screen branch, so a screen not
            // flagged large uses the normal-size mapping whatever isXLargeScreen says.
            if (Valvavo.isXLargeScreen) {
                switch (dpi) {
                    case DisplayMetrics.DENSITY_MEDIUM: {
                        imageType = "product";
                        break;
                    }
                    case DisplayMetrics.DENSITY_HIGH:
                    case DisplayMetrics.DENSITY_XHIGH:
                    case DisplayMetrics.DENSITY_XXHIGH:
                    case DisplayMetrics.DENSITY_XXXHIGH: {
                        imageType = "product2";
                        break;
                    }
                    default:
                        imageType = "product";
                        break;
                }
            } else {
                // Large but not x-large screens use "catalog" from medium to xxx-high density and
                // "product" otherwise.
                switch (dpi) {
                    case DisplayMetrics.DENSITY_MEDIUM:
                    case DisplayMetrics.DENSITY_HIGH:
                    case DisplayMetrics.DENSITY_XHIGH:
                    case DisplayMetrics.DENSITY_XXHIGH:
                    case DisplayMetrics.DENSITY_XXXHIGH: {
                        imageType = "catalog";
                        break;
                    }
                    default:
                        imageType = "product";
                        break;

                }
            }
        } else {
            switch (dpi) {
                case DisplayMetrics.DENSITY_LOW:
                case DisplayMetrics.DENSITY_MEDIUM: {
                    imageType = "mcatalog";
                    break;
                }
                case DisplayMetrics.DENSITY_HIGH:
                case DisplayMetrics.DENSITY_XHIGH:
                case DisplayMetrics.DENSITY_XXHIGH:
                case DisplayMetrics.DENSITY_XXXHIGH: {
                    imageType = "catalog";
                    break;
                }
                default:
                    imageType = "related";
                    break;
            }
        }
        return imageType;
    }

    public static class RecentlyViewedHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView brandName;
        TextView productName;
        TextView price;
        TextView linedPrice;
        TextView linedPriceDummy;
        View rowView;
        Context context;

        public RecentlyViewedHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;
            rowView = itemView;
            productImage = (ImageView) rowView.findViewById(R.id.imgItemPic);
            // Width is 40% of the screen width minus three page margins, and height is width
            // divided by 0.729805, e.g. a 1080 px screen with 16 px margins gives 0.4 × 1032 =
            // 412.8, so width 412 and height 565 after truncation.
            final int padding = (int) context.getResources().getDimension(R.dimen.home_page_margins);
            float mScreenWidth = (float) NavigationHelper.getScreenWidth(context) - (padding * 3);
            mScreenWidth = 0.40f * mScreenWidth;
            float drawableWidth = 0.729805f;
            float imageHeight = mScreenWidth * 1.0f / drawableWidth;
            RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) productImage.getLayoutParams();
            imageParam.width = (int) mScreenWidth;
            imageParam.height = (int) imageHeight;
            brandName = (TextView) rowView.findViewById(R.id.txtBrandName);
            productName = (TextView) rowView.findViewById(R.id.txtItemName);
            linedPrice = (TextView) rowView.findViewById(R.id.txtLinedPrice);
            price = (TextView) rowView.findViewById(R.id.txtPrice);
            linedPriceDummy = (TextView) rowView.findViewById(R.id.txtLinedPriceDummy);
        }

        /**
         * Every row gets 8 dp of left padding, and only the last row also gets 8 dp on the right,
         * e.g. with three items only position 2 has right padding.
         */
        public void applyPadding(int position, RecentlyViewedAdapter adapter) {
            int defaultPadding = NavigationHelper.dpToPx(context, 8);
            if (position == 0) {
                if (position == adapter.getItemCount() - 1) {
                    rowView.setPadding(defaultPadding, 0, defaultPadding, 0);
                } else {
                    rowView.setPadding(defaultPadding, 0, 0, 0);
                }
            } else {
                if (position == adapter.getItemCount() - 1) {
                    rowView.setPadding(defaultPadding, 0, defaultPadding, 0);
                } else {
                    rowView.setPadding(defaultPadding, 0, 0, 0);
                }
            }
        }

        /**
         * A new listener is set on every bind and captures that product, so a recycled row opens
         * the product it currently shows.
         */
        public void bind(final ListItemLink product, int position) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (product == null) return;

                    // The product's own bundle is extended with the product code as "url" and with
                    // source fields before product details are opened.
                    Bundle data = product.toBundle();
                    data.putString("url", product.getCode());
                    data.putString("source_activity", "ProductDetailActivity_Recently_viewed");
                    data.putString("extra_source_activity", "SKU: " + product.getCode());
                    data.putString("actionField", "Recently");
                    // The event label joins the static sourceLabel and the product code with " |
                    // ".
                    AnalyticsEvents.sendEvent("Recently_viewed", "Home_recently_used", sourceLabel + " | " + product.getCode());
                    NavigationHelper.openProductDetails(context, null, null, null, null, null, data);
                }
            });
        }
    }
}
