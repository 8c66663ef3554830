/*
 * Shows the items of a ProductBundle as a list of selectable tiles, each with an optional filter
 * name, an upper-cased label and a remote image. The adapter reads the image base URL and a Glide
 * request manager once in its constructor and hands them to every holder it creates or binds. Each
 * holder keeps the item it was last bound to. A tap flips that item's enabled and visible flags,
 * updates the check icon and reports the item to the OnItemSelectedListener. Images load through
 * an ImageLoadListener whose two callbacks switch between the image and a fallback view.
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
import com.valvavo.android.model.ProductBundle;
import com.valvavo.android.model.response.ResponseStatusInfo;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

/**
 * The type Show me more adapter.
 */
public class ShowMeMoreAdapter extends RecyclerView.Adapter {

    private Context context;
    private ProductBundle bundle;
    private OnItemSelectedListener listener;
    /**
     * Image base URL taken from RemoteConfig once, at construction; it is prepended to every image
     * name, and this adapter never reads it again.
     */
    private String imagePrefix;
    private GlideRequestManager requestManager;

    /**
     * The type On item selected listener.
     */
    public interface OnItemSelectedListener {
        /**
         * On item selected.
         *
         * @param info the info
         */
        void onItemSelected(ResponseStatusInfo info);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ShowMeMoreViewHolder instances.
        bindItem((ShowMeMoreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Instantiates a new Show me more adapter.
     *
     * @param bundle   the bundle
     * @param context  the context
     * @param listener the listener
     */
    public ShowMeMoreAdapter(ProductBundle bundle, Context context, OnItemSelectedListener listener) {
        this.bundle = bundle;
        this.context = context;
        this.listener = listener;
        imagePrefix = RemoteConfig.getInstance(context).getImageBaseUrl();
        // One request manager is created per adapter and shared by all bind calls, so every image
        // load in this list goes through it.
        requestManager = ImageLoader2.requestManager(context);
    }

    /**
     * Create item view holder.
     *
     * @param parent   the parent
     * @param viewType the view type
     * @return the show me more view holder
     */
    public ShowMeMoreViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params from the row layout are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_me_more, parent, false);

        // The listener goes into the holder, so the click handler reports straight to it without
        // going back through the adapter.
        return new ShowMeMoreViewHolder(view, imagePrefix, listener);
    }

    /**
     * Bind item.
     *
     * @param holder   the holder
     * @param position the position
     */
    public void bindItem(ShowMeMoreViewHolder holder, int position) {
        // The position is taken modulo the item count: with 5 items, positions 0 to 4 map to
        // themselves and a position of 7 would map to 2. RecyclerView only binds when the count is
        // above zero, so the divisor is not zero here. The header detail is the same for every row
        // and feeds each image name.
        holder.bind(requestManager, context, bundle.getHeader().getDetail(),
                bundle.getItems().get(position % getItemCount()));
    }

    @Override
    public int getItemCount() {
        // A null bundle and an empty item list both give 0 rows, so bindItem is never reached for
        // them.
        return bundle == null || AppHelper.isEmpty(bundle.getItems()) ? 0 : bundle.getItems().size();
    }

    static class ShowMeMoreViewHolder extends RecyclerView.ViewHolder {

        private View fallbackView;
        private ImageView image;
        private TextView text;
        private TextView filterName;
        private String imagePrefix;
        private ImageLoadListener imageListener;
        private View selectedIcon;
        /**
         * Item from the most recent bind. The click handler reads and changes this object, so a
         * tap acts on whatever the recycled holder currently shows.
         */
        private ResponseStatusInfo item;

        public ShowMeMoreViewHolder(View itemView, String imagePrefix, final OnItemSelectedListener listener) {
            super(itemView);

            this.imagePrefix = imagePrefix;

            filterName = (TextView) itemView.findViewById(R.id.filter_name);
            image = (ImageView) itemView.findViewById(R.id.image);
            text = (TextView) itemView.findViewById(R.id.text);
            fallbackView = itemView.findViewById(R.id.fallback);
            selectedIcon = itemView.findViewById(R.id.ic_selected);

            imageListener = new ImageLoadListener();
            // The bitmap callback reveals the image; the URI-only callback leaves the fallback
            // view in place. Both are built once per holder and reused by every load.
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

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both flags are inverted together. For example, enabled true and visible
                    // false become enabled false and visible true.
                    item.setEnabled(!item.isEnabled());
                    item.setVisible(!item.isVisible());

                    // INVISIBLE rather than GONE keeps the icon's space, so the row layout does
                    // not shift when it is toggled.
                    selectedIcon.setVisibility(item.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                    listener.onItemSelected(item);
                }
            });
        }

        void bind(GlideRequestManager requestManager, Context context, String headerDetail, ResponseStatusInfo info) {
            item = info;

            // The icon is set from the model on every bind, because a recycled holder may still
            // show the previous item's state.
            if (item.isEnabled()) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.INVISIBLE);
            }
            if (StringHelper.isBlank(info.getFilterName())) {
                // Hidden when there is no name; a recycled holder is shown again when the next
                // item has a name.
                filterName.setVisibility(View.GONE);
            } else {
                filterName.setText(info.getFilterName());
                filterName.setVisibility(View.VISIBLE);
            }
            if (StringHelper.isBlank(info.getLabel())) {
                text.setVisibility(View.GONE);
            } else {
                // The label is upper-cased with the default locale before it is shown.
                text.setText(info.getLabel().toUpperCase());
                text.setVisibility(View.VISIBLE);
            }
            // Starting with the fallback visible keeps a recycled holder from showing the previous
            // item's bitmap until the new load calls back.
            image.setVisibility(View.GONE);
            fallbackView.setVisibility(View.VISIBLE);

            // The image name combines the header detail, the item value and its image key. The URL
            // is built from the base prefix plus that name.
            String imageName = AppHelper.buildImageName(headerDetail, info.getValue(), info.getImageKey());
            String imageUrl = AppHelper.buildImageUrl(imagePrefix + imageName, image, context);
            // A load is started only when the name is not blank; otherwise the fallback set above
            // stays visible.
            if (!StringHelper.isBlank(imageName)) {
                ImageLoader2.load(requestManager, imageListener, imageUrl);
            }
        }
    }
}
