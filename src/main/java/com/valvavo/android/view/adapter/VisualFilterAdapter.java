/*
 * Lists the FilterOption entries of a CartSummary as image tiles, capped at a count read from
 * MobileAppsConfig. Each tile shows the option key in upper case. Its image URL is the remote
 * image base, the summary footer, the key and ".jpg". The adapter and every holder share the same
 * CartSummary: holders read its footer when binding, and a tap marks the option enabled, may set a
 * count on the summary's shipping info, and passes both to the OnFilterOptionSelectedListener.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.model.CartSummary;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

/**
 * The type Assisted visual filter adapter.
 */
public class VisualFilterAdapter extends RecyclerView.Adapter {

    private CartSummary cartSummary;
    private Context context;
    private OnFilterOptionSelectedListener listener;
    private String imagePrefix;
    private GlideRequestManager requestManager;
    /**
     * Upper bound on the rows shown, whatever the number of options in the summary.
     */
    private int maxItems;

    /**
     * The type On filter option selected listener.
     */
    public interface OnFilterOptionSelectedListener {
        /**
         * On filter option selected.
         *
         * @param info the info
         * @param item the item
         */
        void onFilterOptionSelected(RefineAttribute info, FilterOption item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VisualFilterViewHolder instances.
        bindItem((VisualFilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Instantiates a new Visual filter adapter.
     *
     * @param cartSummary the cart summary
     * @param context     the context
     * @param listener    the listener
     */
    public VisualFilterAdapter(CartSummary cartSummary, Context context, OnFilterOptionSelectedListener listener) {
        this.cartSummary = cartSummary;
        this.context = context;
        this.listener = listener;
        this.imagePrefix = RemoteConfig.getInstance(context).getImageBaseUrl();

        // "af_count" is read as a string with "6" as its default. A value that does not parse as
        // an integer is logged and replaced by 6, so maxItems is always set after construction.
        String count = MobileAppsConfig.getInstance().getString("af_count", "6");
        try {
            maxItems = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            Logger.logException(e);
            maxItems = 6;
        }
        // One request manager per adapter, shared by all image loads in this list.
        requestManager = ImageLoader2.requestManager(context);
    }

    /**
     * Create item view holder.
     *
     * @param parent   the parent
     * @param viewType the view type
     * @return the visual filter view holder
     */
    public VisualFilterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assisted_visual_filter_item, parent,
                false);

        // The holder keeps the same CartSummary so bind can read its footer when building image
        // URLs.
        return new VisualFilterViewHolder(view, imagePrefix, cartSummary);
    }

    /**
     * Bind item.
     *
     * @param holder   the holder
     * @param position the position
     */
    public void bindItem(VisualFilterViewHolder holder, final int position) {
        // Positions index the item list directly; getItemCount's cap keeps them below both the
        // list size and maxItems.
        FilterOption item = cartSummary.getItems().get(position);

        holder.bind(requestManager, context, item);

        // A new click listener is set on every bind and captures that bind's position, so a
        // recycled row reports the option it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap changes nothing, not even the enabled flag.
                if (listener != null) {
                    // A tap only ever sets enabled to true; nothing in this adapter clears it
                    // again.
                    cartSummary.getItems().get(position).setEnabled(true);
                    // Only when the title is "facet_category", the shipping info count becomes the
                    // tapped position plus the summary count. For example, position 2 with a
                    // summary count of 10 sets 12.
                    if (cartSummary.getTitle().equals("facet_category")) {
                        cartSummary.getShippingInfo().setCount(position + cartSummary.getCount());
                    }
                    // The shipping info is passed as the RefineAttribute argument, together with
                    // the tapped option.
                    listener.onFilterOptionSelected(cartSummary.getShippingInfo(), cartSummary.getItems().get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null item list gives 0 rows. Otherwise the count is the smaller of the list size and
        // maxItems: 10 options with maxItems 6 show 6 rows, and 4 options show 4.
        return cartSummary.getItems() == null ? 0 : Math.min(cartSummary.getItems().size(), maxItems);
    }

    static class VisualFilterViewHolder extends RecyclerView.ViewHolder {

        private View fallbackView;
        private ImageView image;
        private TextView text;
        private String prefix;
        private ImageLoadListener imageListener;
        /**
         * Same CartSummary object the adapter holds; only its footer is read here.
         */
        private CartSummary summary;

        public VisualFilterViewHolder(View itemView, String imagePrefix, CartSummary cartSummary) {
            super(itemView);
            this.prefix = imagePrefix;

            image = (ImageView) itemView.findViewById(R.id.image);
            text = (TextView) itemView.findViewById(R.id.text);
            fallbackView = itemView.findViewById(R.id.fallback);

            imageListener = new ImageLoadListener();
            summary = cartSummary;
            // The bitmap callback reveals the image; the URI-only callback keeps the fallback view
            // shown.
            imageListener.setCallback(new ImageLoadListener.Callback2() {
                @Override
                public void onLoaded(String imageUri, Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                    image.setVisibility(View.VISIBLE);
                    fallbackView.setVisibility(View.GONE);
                }

                @Override
                public void onLoaded(String imageUri) {
                    image.setVisibility(View.GONE);
                    fallbackView.setVisibility(View.VISIBLE);
                }
            });
        }

        void bind(GlideRequestManager requestManager, Context context, FilterOption item) {
            if (StringHelper.isBlank(item.getKey())) {
                // The text is hidden here and shown again when a later option has a key.
                text.setVisibility(View.GONE);
            } else {
                text.setVisibility(View.VISIBLE);
                text.setText(item.getKey().toUpperCase());
            }
            // The holder is reset to the fallback before each load, so a recycled row does not
            // show the previous option's image.
            image.setVisibility(View.GONE);
            fallbackView.setVisibility(View.VISIBLE);

            if (!StringHelper.isBlank(summary.getFooter()) && !StringHelper.isBlank(prefix)) {
                String imageUrl = AppHelper.buildImageUrl(new StringBuilder(prefix).append(summary.getFooter())
                        .append(item.getKey()).append(".jpg").toString(), image, context);

                ImageLoader2.load(requestManager, imageListener, imageUrl);
            }
        }
    }
}
