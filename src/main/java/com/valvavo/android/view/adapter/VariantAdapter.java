/*
 * Lists product Variants in a RecyclerView, each showing an image built from its barcode and its
 * color as a label. Available variants show the selection indicator. A tap on an unavailable
 * variant's image passes that variant's size to the PickListener, while a tap on an available one
 * does nothing. onBindViewHolder casts each holder to VariantViewHolder, so onCreateViewHolder
 * must keep returning that type.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.details.Variant;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.callbacks.PickListener;

import java.util.ArrayList;

public class VariantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Variant> variants;
    /**
     * Receives the size of an unavailable variant when its image is tapped.
     */
    private PickListener listener;
    private LayoutInflater layoutInflater;
    private GlideRequestManager imageManager;

    public VariantAdapter(Context context, ArrayList<Variant> variants, PickListener listener) {
        this.variants = variants;
        this.listener = listener;
        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        imageManager = ImageLoader2.requestManager(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.variant_item_layout, parent, false);
        return new VariantViewHolder(view);
    }

    /**
     * @param holder   : class instance of viewholder
     * @param position : binding position with arraylist position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Variant item = variants.get(position);
        String barcode = item.getBarcode();
        // The URL is built by AppHelper from the barcode, the target image view and the context.
        final String imageurl = AppHelper.buildProductImageUrl(barcode, ((VariantViewHolder) holder).variantImage, context);
        // Always passes true, so variants load through the call with the default placeholder.
        loadVariantImage(imageurl, ((VariantViewHolder) holder).variantImage, true);
        ((VariantViewHolder) holder).variantImage.setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                // onPick fires only when the variant is not available.
                if (!item.isAvailable())
                    listener.onPick(item.getSize());
            }
        });
        // Both branches set visibility, so a recycled holder never keeps the previous variant's
        // indicator.
        if (item.isAvailable()) {
            ((VariantViewHolder) holder).selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            ((VariantViewHolder) holder).selectionIndicator.setVisibility(View.GONE);
        }

        ((VariantViewHolder) holder).variantText.setText(item.getColor());
    }

    private void loadVariantImage(String url, ImageView imageView, boolean defaultImage) {

        // True loads with the default placeholder; false loads without one.
        if (defaultImage) {
            ImageLoader2.load(imageManager, imageView, url);
        } else {
            ImageLoader2.loadWithoutPlaceholder(imageManager, imageView, url);
        }
    }

    @Override
    public int getItemCount() {
        // variants must be non-null; the count is the full list with no cap.
        return variants.size();
    }


    /**
     * class that hold reference of views
     */
    public class VariantViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once in the constructor and reused on every bind of this holder.
         */
        public ImageView selectionIndicator, variantImage;

        public TextView variantText;

        public VariantViewHolder(View itemView) {
            super(itemView);
            selectionIndicator = (ImageView) itemView.findViewById(R.id.selection_indicator);
            variantImage = (ImageView) itemView.findViewById(R.id.variant_image);
            variantText = (TextView) itemView.findViewById(R.id.variant_text);
        }
    }


}
