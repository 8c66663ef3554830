/*
 * Shows a vertical list in which position 0 is a greeting header and each later position shows one
 * Product2 from items as a horizontal strip of its catalog nodes, so adapter position p maps to
 * items[p - 1]. getItemViewType picks the kit row for products with quantity 2097 and the plain
 * list row for the rest. onCreateViewHolder turns that type into a holder, and onBindViewHolder
 * fills it. Binding a strip copies the product's nodes into the holder's CatalogResponse for the
 * "view all" deep link, gives the inner RecyclerView a new ProductListAdapter, sizes and loads a
 * background image, and sends a "shown" analytics event. The two gradients and the image request
 * manager are built once and shared by all rows.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.CustomRecylerView;

import java.util.ArrayList;

/**
 * Adapter for displaying personalized content.
 */
public class PersonalizedCatalogAdapter extends RecyclerView.Adapter {

    /**
     * These are drawn as the foreground of a strip's frame layout. Kit rows use the horizontal
     * one, and plain list rows with a background use the vertical one. Each instance is shared by
     * every row that uses it.
     */
    private GradientDrawable verticalGradient;
    private GradientDrawable horizontalGradient;

    private GlideRequestManager imageLoader;
    private Context context;
    private String headerText;
    private ArrayList<Product2> items;

    public PersonalizedCatalogAdapter(Context context, ArrayList<Product2> limit, String headerText) {
        this.context = context;
        // items must not be null, because getItemCount and getItemViewType read from it directly.
        this.items = limit;
        this.headerText = headerText;
        // Both gradients use the same three colours and differ only in direction.
        int[] gradientColors = {0x88EEEEEE, 0xFFEDEDED, 0xFFEDEDED};
        horizontalGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        horizontalGradient.setShape(GradientDrawable.RECTANGLE);
        verticalGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        verticalGradient.setShape(GradientDrawable.RECTANGLE);
        imageLoader = ImageLoader2.requestManager(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 is the header, 2 is a kit row and 1 is a
        // list row. Kit and list rows inflate the same layout and differ only in holder class and
        // binding. Any other type falls back to a list holder.
        switch (viewType) {
        case 0:
            return new CatalogHeaderHolder(LayoutInflater.from(context).inflate(R.layout.pct_name_fragment, parent, false));
        case 1:
            return new CatalogListHolder(LayoutInflater.from(context).inflate(R.layout.pct_horizontal_list_fragment, parent, false), context);
        case 2:
            return new CatalogKitHolder(LayoutInflater.from(context).inflate(R.layout.pct_horizontal_list_fragment, parent, false), context);
        default:
            return new CatalogListHolder(LayoutInflater.from(context).inflate(R.layout.pct_horizontal_list_fragment, parent, false), context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CatalogHeaderHolder) {
            CatalogHeaderHolder headerHolder = (CatalogHeaderHolder) holder;
            // A null headerText leaves the header row in place but hides its contents. The header
            // position is counted whether or not there is text.
            if (headerText != null) {
                headerHolder.infoLayout.setVisibility(View.VISIBLE);
                // The length checks below cover text with fewer than two lines.
                String[] headerLines = StringHelper.splitSafely(headerText, "\n");
                if (headerLines.length > 0 && !StringHelper.isBlankOrNa(headerLines[0])) {
                    // For example, "Hello {firstname}\nNew picks" gives the title "Hello " plus
                    // the user's capitalised first name and the subtitle "New picks". A blank or
                    // NA line falls back to the fixed text in its else branch.
                    headerHolder.titleView.setText(StringHelper.replaceAllPairs(headerLines[0], "{firstname}", StringHelper.capitalizeWord(AppHelper.getUserFirstName(context))));
                } else {
                    headerHolder.titleView.setText("Hey " + StringHelper.capitalizeWord(AppHelper.getUserFirstName(context)) + "!");
                }
                if (headerLines.length > 1 && !StringHelper.isBlankOrNa(headerLines[1])) {
                    headerHolder.subtitleView.setText(headerLines[1]);
                } else {
                    headerHolder.subtitleView.setText("Your personalized stuff are ready for you");
                }
            } else {
                headerHolder.infoLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof CatalogKitHolder) {

            // The offset of one skips the header at position 0.
            Product2 product = items.get(position - 1);
            final CatalogKitHolder catalogKitHolder = (CatalogKitHolder) holder;
            // This refills the holder's own productList. The "view all" listener attached by bind
            // then deep-links with this product's nodes, not those of the product the recycled
            // holder showed before.
            prepareProducts(product, catalogKitHolder.productList);
            catalogKitHolder.bind(product);
            catalogKitHolder.frameLayout.setVisibility(View.VISIBLE);
            catalogKitHolder.frameLayout.setForeground(horizontalGradient);
            String brandNames = product.getBrand();
            if (!StringHelper.isBlank(brandNames)) {
                catalogKitHolder.title.setVisibility(View.VISIBLE);
                catalogKitHolder.title.setText(brandNames.toUpperCase());
            } else {
                catalogKitHolder.title.setVisibility(View.GONE);
            }
            ProductListAdapter productListAdapter = new ProductListAdapter(this.context, product);
            // Nested scrolling is turned off on the inner horizontal list, and a new adapter and
            // layout manager are set on every bind.
            catalogKitHolder.productRecycler.setNestedScrollingEnabled(false);
            catalogKitHolder.productRecycler.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
            catalogKitHolder.productRecycler.setAdapter(productListAdapter);

            // opacity[0] is the scroll distance over which the fade runs: 40% of (screen width
            // minus three margins), the same width as a product card in ProductListAdapter.
            // opacity[1] adds up the horizontal scroll. An array is used so the anonymous listener
            // can update the running total. For example, a 1080 px screen with 16 px margins gives
            // (1080 - 48) * 0.4 = 412.8.
            final float[] opacity = new float[2];
            int border = (int) context.getResources().getDimension(R.dimen.home_page_margins);
            opacity[0] = (NavigationHelper.getScreenWidth(context) - (border * 3)) * 0.4f;
            opacity[1] = 0.0f;

            // A recycled holder would otherwise keep the previous product's listener. Both alphas
            // are reset to match a total of 0, because the new layout manager starts at the first
            // item.
            catalogKitHolder.productRecycler.clearOnScrollListeners();
            catalogKitHolder.backgroundImage.setAlpha(1.0f);
            catalogKitHolder.title.setAlpha(1.0f);
            catalogKitHolder.productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Worked example with opacity[0] = 400. At 100 px scrolled, the background
                    // alpha is 0.75 and the title alpha is 0, since 100 ≤ 320. At 360 px, the
                    // title alpha is 360 * 5 / 400 - 4 = 0.5 and the background alpha is 0.1.
                    // Beyond 400 px, the background alpha is 0 and the title alpha is 1. Scrolling
                    // back makes dx negative and runs the fade in reverse.
                    opacity[1] = opacity[1] + dx;
                    if (opacity[1] > opacity[0]) {
                        catalogKitHolder.backgroundImage.setAlpha(0f);
                        catalogKitHolder.title.setAlpha(1.0f);
                    } else {
                        if (opacity[1] > opacity[0] * 4 / 5) {
                            catalogKitHolder.title.setAlpha(opacity[1] * 5 / opacity[0] - 4);
                        } else {
                            catalogKitHolder.title.setAlpha(0f);
                        }
                        catalogKitHolder.backgroundImage.setAlpha(1.0f - (opacity[1] / opacity[0]));
                    }
                }
            });

            catalogKitHolder.backgroundImage.setVisibility(View.VISIBLE);
            // measure(0, 0) measures with both dimensions unspecified, which gives the row's
            // natural height. The background image then takes that height and a width of height /
            // 1.44, the same 1:1.44 shape as the product cards. For example, a height of 576 gives
            // a width of 400.
            catalogKitHolder.rootView.measure(0, 0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) catalogKitHolder.backgroundImage.getLayoutParams();
            layoutParams.height = catalogKitHolder.rootView.getMeasuredHeight();
            layoutParams.width = (int) (catalogKitHolder.rootView.getMeasuredHeight() / 1.44);
            // The background source is chosen in order: careInstructions if it is not blank or NA,
            // then the first node's url, and otherwise the image is hidden. getCatalogNodes must
            // not be null here.
            if (!StringHelper.isBlankOrNa(product.getCareInstructions())) {
                catalogKitHolder.backgroundImage.setVisibility(View.VISIBLE);
                ImageLoader2.load(imageLoader, catalogKitHolder.backgroundImage, ImageLoader2.getInstance().getEngine().resolve(product.getCareInstructions(), catalogKitHolder.backgroundImage));
            } else if (product.getCatalogNodes().size() > 0 && !StringHelper.isBlankOrNa(product.getCatalogNodes().get(0).getUrl())) {
                catalogKitHolder.backgroundImage.setVisibility(View.VISIBLE);
                ImageLoader2.load(imageLoader, catalogKitHolder.backgroundImage, ImageLoader2.getInstance().getEngine().resolve(product.getCatalogNodes().get(0).getUrl(), catalogKitHolder.backgroundImage));
            } else {
                catalogKitHolder.backgroundImage.setVisibility(View.GONE);
            }
            // Quantities 2097 and 2099 report "Visual Similar", and all other values report "Cross
            // Sell". The event is sent on every bind, so it fires again whenever the row is
            // rebound.
            if (product.getQuantity() == 2097 || product.getQuantity() == 2099) {
                AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Visual Similar Recommendation Shown", product.getBrand());
            } else {
                AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Cross Sell Recommendation Shown", product.getBrand());
            }

        } else {
            // Handles list holders, including those created for unknown view types. It matches the
            // kit branch but has no fade listener, and its background is optional.
            Product2 product = items.get(position - 1);
            CatalogListHolder catalogListHolder = (CatalogListHolder) holder;
            prepareProducts(product, catalogListHolder.productList);
            catalogListHolder.bind(product);
            String brandNames = product.getBrand();
            if (!StringHelper.isBlank(brandNames)) {
                catalogListHolder.title.setVisibility(View.VISIBLE);
                catalogListHolder.title.setText(brandNames.toUpperCase());
            } else {
                catalogListHolder.title.setVisibility(View.GONE);
            }
            ProductListAdapter productListAdapter = new ProductListAdapter(this.context, product);
            catalogListHolder.productRecycler.setNestedScrollingEnabled(false);
            catalogListHolder.productRecycler.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
            catalogListHolder.productRecycler.setAdapter(productListAdapter);
            // Quantities 2098 and 2099 hide the whole background frame. Other values get the
            // vertical gradient and a background as wide as the screen and as tall as the measured
            // row.
            if (product.getQuantity() == 2098 || product.getQuantity() == 2099) {
                catalogListHolder.frameLayout.setVisibility(View.GONE);
            } else {
                catalogListHolder.frameLayout.setVisibility(View.VISIBLE);
                catalogListHolder.frameLayout.setForeground(verticalGradient);
                catalogListHolder.backgroundImage.setVisibility(View.VISIBLE);
                catalogListHolder.rootView.measure(0, 0);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) catalogListHolder.backgroundImage.getLayoutParams();
                layoutParams.height = catalogListHolder.rootView.getMeasuredHeight();
                layoutParams.width = NavigationHelper.getScreenWidth(context);
                // This branch only checks careInstructions for null. It has no blank or NA check
                // and no fallback to the first node's url, unlike the kit branch.
                if (product.getCareInstructions() != null) {
                    catalogListHolder.backgroundImage.setVisibility(View.VISIBLE);
                    ImageLoader2.load(imageLoader, catalogListHolder.backgroundImage, ImageLoader2.getInstance().getEngine().resolve(product.getCareInstructions(), catalogListHolder.backgroundImage));
                } else {
                    catalogListHolder.backgroundImage.setVisibility(View.GONE);
                }
            }
            if (product.getQuantity() == 2097 || product.getQuantity() == 2099) {
                AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Visual Similar Recommendation Shown", product.getBrand());
            } else {
                AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Cross Sell Recommendation Shown", product.getBrand());
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            // Catalog Kit
            if (items.get(position - 1).getQuantity() == 2097) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Copies each node into a CatalogProduct under different field names: category becomes
     * imageUrl, url becomes color, description becomes brandName, size becomes priceText, title
     * becomes sku, and department becomes specialPrice. The holder's product list is replaced on
     * each call, and its offset is set to 1.
     */
    private void prepareProducts(Product2 product, CatalogResponse productList) {
        ArrayList<CatalogProduct> products = new ArrayList<>();
        for (CatalogNode node : product.getCatalogNodes()) {
            CatalogProduct catalogProduct = new CatalogProduct();
            catalogProduct.setImageUrl(node.getCategory());
            catalogProduct.setThumbnail(node.getImageUrl());
            catalogProduct.setColor(node.getUrl());
            catalogProduct.setBrandName(node.getDescription());
            catalogProduct.setPriceText(node.getSize());
            catalogProduct.setSku(node.getTitle());
            catalogProduct.setSpecialPrice(node.getDepartment());
            try {
                // When both values parse as integers, this overwrites the thumbnail set above from
                // imageUrl. For example, size "1999" and department "1499" give "500". A null or
                // non-numeric value throws NumberFormatException, which is caught, so the imageUrl
                // thumbnail stays.
                catalogProduct.setThumbnail(String.valueOf(Integer.parseInt(node.getSize()) - Integer.parseInt(node.getDepartment())));
            } catch (Exception ignored) {
            }
            if (!StringHelper.isBlankOrNa(node.getImageUrl())) {
                // For example, an imageUrl of "25" gives the currency "25% OFF".
                catalogProduct.setCurrency(node.getImageUrl() + "% OFF");
            }
            products.add(catalogProduct);
        }
        productList.setProducts(products);
        productList.setOffset(1);
    }

    /**
     * Holds the views of a kit row. productList is created once per holder and refilled by
     * prepareProducts on every bind. The layout's recycler view must be a CustomRecylerView, or
     * the cast below throws.
     */
    public static class CatalogKitHolder extends RecyclerView.ViewHolder {

        TextView title;
        View rootView;
        Context context;
        TextView viewAll;
        CatalogResponse productList;
        ImageView backgroundImage;
        FrameLayout frameLayout;
        CustomRecylerView productRecycler;
        RelativeLayout fragmentLayout;

        public CatalogKitHolder(View itemView, Context c) {
            super(itemView);
            context = c;
            rootView = itemView;
            backgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.framelayout);
            fragmentLayout = (RelativeLayout) itemView.findViewById(R.id.personalized_fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            viewAll = (TextView) itemView.findViewById(R.id.view_all);
            productRecycler = (CustomRecylerView) itemView.findViewById(R.id.personalized_recycler_view);
            productList = new CatalogResponse();
        }

        /**
         * The listener is replaced on every bind, so a recycled holder reports and opens the
         * product it currently shows. At tap time it reads productList, which holds the nodes from
         * the last prepareProducts call.
         */
        public void bind(final Product2 product) {
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.getQuantity() == 2097 || product.getQuantity() == 2099) {
                        AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Visual Similar Recommendation Clicked", product.getBrand());
                    } else {
                        AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Cross Sell Recommendation Clicked", product.getBrand());
                    }
                    NavigationHelper.openDeepLinkWithData(context, "", product.getCode(), productList, null, null);
                }
            });

        }
    }

    /**
     * Same fields and wiring as CatalogKitHolder, except that the inner list is typed as a plain
     * RecyclerView.
     */
    public static class CatalogListHolder extends RecyclerView.ViewHolder {

        TextView title;
        View rootView;
        Context context;
        TextView viewAll;
        CatalogResponse productList;
        ImageView backgroundImage;
        FrameLayout frameLayout;
        RecyclerView productRecycler;
        RelativeLayout fragmentLayout;

        public CatalogListHolder(View itemView, Context c) {
            super(itemView);
            context = c;
            rootView = itemView;
            backgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.framelayout);
            fragmentLayout = (RelativeLayout) itemView.findViewById(R.id.personalized_fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            viewAll = (TextView) itemView.findViewById(R.id.view_all);
            productRecycler = (RecyclerView) itemView.findViewById(R.id.personalized_recycler_view);
            productList = new CatalogResponse();
        }

        public void bind(final Product2 product) {
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.getQuantity() == 2097 || product.getQuantity() == 2099) {
                        AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Visual Similar Recommendation Clicked", product.getBrand());
                    } else {
                        AnalyticsEvents.sendEvent("Personalized Catalog Kit", "Cross Sell Recommendation Clicked", product.getBrand());
                    }
                    NavigationHelper.openDeepLinkWithData(context, "", product.getCode(), productList, null, null);
                }
            });

        }
    }

    /**
     * Swaps the list reference and the header text, then rebinds every row, including the header.
     */
    public void updateData(ArrayList<Product2> arrayList, String headerText) {
        this.items = arrayList;
        this.headerText = headerText;
        notifyDataSetChanged();
    }

    /**
     * Holds the header row's info block and its title and subtitle views.
     */
    public static class CatalogHeaderHolder extends RecyclerView.ViewHolder {

        TextView titleView, subtitleView;
        LinearLayout infoLayout;

        public CatalogHeaderHolder(View itemView) {
            super(itemView);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.pct_info_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        }
    }
}
