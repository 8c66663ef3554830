/*
 * Fills one horizontal strip with product cards built from a Product2's catalog nodes, showing at
 * most the first five nodes. When the product's quantity is 2097, a text card at position 0 shows
 * the product's disclaimer. Item count, view type and node index then all shift by one. For any
 * other quantity, each position is a product card for the node at the same index. Each card shows
 * the node's category, description, image and prices, and a tap sends analytics and opens a deep
 * link by the node's name.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * Displays catalog, a list of products
 */
public class ProductListAdapter extends RecyclerView.Adapter {

    private Context context;
    private Product2 catalog;
    /**
     * Starts empty and is filled only by truncateItems. With five or fewer nodes it is replaced by
     * the product's own node list.
     */
    private ArrayList<CatalogNode> items = new ArrayList<>();
    private GlideRequestManager imageLoader;

    public ProductListAdapter(Context c, Product2 cat) {
        this.context = c;
        this.catalog = cat;
        // getCatalogNodes must not be null. For example, 8 nodes copy indices 0 to 4, while 3
        // nodes use the product's list as it is.
        if (catalog.getCatalogNodes().size() > 5) {
            truncateItems(catalog.getCatalogNodes());
        } else {
            items = catalog.getCatalogNodes();
        }
        imageLoader = ImageLoader2.requestManager(this.context);
    }

    private void truncateItems(ArrayList<CatalogNode> catalogNodes) {
        for (int i = 0; i < 5; i++) {
            items.add(catalogNodes.get(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Matches getItemViewType: only a 2097 product gets a header card, and only at type 0.
        if (catalog.getQuantity() == 2097 && viewType == 0) {
            return new ProductHeaderHolder(LayoutInflater.from(context).inflate(R.layout.row_grid_pct_text_widget, parent, false), context);
        } else {
            return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.row_grid_pct_widget, parent, false), context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProductHeaderHolder) {
            ProductHeaderHolder productHeaderHolder = (ProductHeaderHolder) holder;
            // The disclaimer is shown upper-cased. A blank or null disclaimer hides the text.
            String title = catalog.getDisclaimer();
            if (!StringHelper.isBlank(title)) {
                productHeaderHolder.headerText.setVisibility(View.VISIBLE);
                productHeaderHolder.headerText.setText(title.toUpperCase());

            } else {
                productHeaderHolder.headerText.setVisibility(View.GONE);
            }
            productHeaderHolder.applyPadding(position, this);

        } else {
            // For a 2097 product, position 1 maps to node 0 and the last position is items.size().
            // For any other product, positions map to nodes directly.
            int modifiedPosition = (catalog.getQuantity() == 2097) ? position - 1 : position;
            CatalogNode item = items.get(modifiedPosition);
            ProductHolder productHolder = (ProductHolder) holder;
            // The tap deep-links by the node's name, not its url.
            productHolder.setItemClick(item.getName(), catalog);
            productHolder.applyPadding(position, this);
            String brand = item.getCategory();
            if (!StringHelper.isBlank(brand)) {
                productHolder.brandName.setVisibility(View.VISIBLE);
                productHolder.brandName.setText(brand);
            } else {
                productHolder.brandName.setVisibility(View.GONE);
            }
            String itemName = item.getDescription();
            if (!StringHelper.isBlank(itemName)) {
                productHolder.itemName.setVisibility(View.VISIBLE);
                productHolder.itemName.setText(itemName);
            } else {
                productHolder.itemName.setVisibility(View.GONE);
            }
            // The size field is treated as the original price and the department as the selling price.
            String originalPrice = item.getSize();
            String sellingPrice = item.getDepartment();

            productHolder.productImage.setTag(item.getUrl());
            ImageLoader2.load(imageLoader, productHolder.productImage, ImageLoader2.getInstance().getEngine().resolve(item.getUrl(), productHolder.productImage));
            // Three price cases. With a selling price, it is shown, and the original is struck
            // through only when it is present and differs from the selling price, compared as text
            // ignoring case. For example, original "1999", selling "1499" and imageUrl "25" show
            // "Rs. 1499", a struck-through "Rs. 1999" and "25%". With only an original price, that
            // price is shown plainly. With neither, all three price views are hidden.
            if (!StringHelper.isBlank(sellingPrice)) {
                productHolder.price.setText("Rs. " + sellingPrice);
                productHolder.price.setVisibility(View.VISIBLE);
                if (sellingPrice.equalsIgnoreCase(originalPrice) || StringHelper.isBlank(originalPrice)) {
                    productHolder.linedPrice.setVisibility(View.GONE);
                    productHolder.discount.setVisibility(View.GONE);
                } else {
                    productHolder.linedPrice.setVisibility(View.VISIBLE);
                    productHolder.linedPrice.setText("Rs. " + originalPrice);
                    // The strike-through flag is ORed into the existing paint flags. It is not
                    // cleared in the other branches, but linedPrice is hidden in each of them.
                    productHolder.linedPrice.setPaintFlags(productHolder.linedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    if (!StringHelper.isBlank(item.getImageUrl())) {
                        productHolder.discount.setVisibility(View.VISIBLE);
                        productHolder.discount.setText(item.getImageUrl() + "%");
                    } else {
                        productHolder.discount.setVisibility(View.GONE);
                    }
                }
            } else if (!StringHelper.isBlank(originalPrice)) {
                productHolder.price.setText("Rs. " + originalPrice);
                productHolder.price.setVisibility(View.VISIBLE);
                productHolder.linedPrice.setVisibility(View.GONE);
                productHolder.discount.setVisibility(View.GONE);
            } else {
                productHolder.linedPrice.setVisibility(View.GONE);
                productHolder.price.setVisibility(View.GONE);
                productHolder.discount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the leading text card for 2097 products.
        if (catalog.getQuantity() == 2097) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (catalog.getQuantity() == 2097) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    public static class ProductHeaderHolder extends RecyclerView.ViewHolder {

        TextView headerText;
        View rootView;
        Context context;

        /**
         * Sizes the text card like a product image: width is 40% of (screen width minus three
         * margins), and height is 1.44 times that width. For example, 1080 px with 16 px margins
         * gives 412.8, so the width is 412 and the height is 594.
         */
        public ProductHeaderHolder(View itemView, Context c) {
            super(itemView);
            context = c;
            rootView = itemView;
            headerText = (TextView) itemView.findViewById(R.id.textView);
            int border = (int) context.getResources().getDimension(R.dimen.home_page_margins);
            float size = (NavigationHelper.getScreenWidth(context) - (border * 3)) * 0.4f;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
            layoutParams.width = (int) size;
            layoutParams.height = (int) (size * 1.44);
        }

        public void applyPadding(int position, ProductListAdapter adapter) {
            // Header cards get 8 dp of left padding only.
            int pad = NavigationHelper.dpToPx(context, 8);
            rootView.setPadding(pad, 0, 0, 0);
        }
    }

    public static class ProductHolder extends RecyclerView.ViewHolder {

        View rootView;
        Context context;
        TextView linedPrice;
        ImageView productImage;
        TextView brandName, itemName, price, discount;
        RelativeLayout itemLayout;

        public ProductHolder(View itemView, Context c) {
            super(itemView);
            context = c;
            rootView = itemView;
            productImage = (ImageView) itemView.findViewById(R.id.imgItemPic);
            int border = (int) context.getResources().getDimension(R.dimen.home_page_margins);
            // Uses the same size formula as the header card, so the image and the text card line
            // up in the strip.
            float size = (NavigationHelper.getScreenWidth(context) - (border * 3)) * 0.4f;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) productImage.getLayoutParams();
            layoutParams.width = (int) size;
            layoutParams.height = (int) (size * 1.44);
            brandName = (TextView) itemView.findViewById(R.id.txtBrandName);
            itemName = (TextView) itemView.findViewById(R.id.txtItemName);
            linedPrice = (TextView) itemView.findViewById(R.id.txtLinedPrice);
            price = (TextView) itemView.findViewById(R.id.txtPrice);
            discount = (TextView) itemView.findViewById(R.id.txtDiscount);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.pct_widget_item);
        }

        public void applyPadding(int position, ProductListAdapter adapter) {
            int pad = NavigationHelper.dpToPx(context, 8);
            // The last card gets 8 dp on both sides, so the strip ends with the same gap as
            // between cards. getItemCount includes any header card, so the last index is correct
            // in both modes.
            if (position == (adapter.getItemCount() - 1)) {
                rootView.setPadding(pad, 0, pad, 0);
            } else {
                rootView.setPadding(pad, 0, 0, 0);
            }
        }

        public void setItemClick(final String name, final Product2 product) {
            // The listener is replaced on every bind. Its analytics split matches the one used for
            // the "shown" events: 2097 and 2099 report "Visual Similar", and all others report
            // "Cross Sell".
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.getQuantity() == 2097 || product.getQuantity() == 2099) {
                        AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Visual Similar Recommendation Clicked", product.getBrand());
                    } else {
                        AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Cross Sell Recommendation Clicked", product.getBrand());
                    }
                    NavigationHelper.openDeepLink(context, "", name);
                }
            });
        }

    }
}
