/*
 * Lists product attributes as title-and-value rows in a RecyclerView, one pdp_attribute row per
 * Attribute in list order. The RecyclerView callbacks hand off to the public createHolder and
 * bindHolder, which inflate a row with its holder and fill its two texts.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.details.Attribute;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * Each row shows the attribute name upper-cased and then its value, hiding either text when it is
 * blank.
 */
public class PdpAttributeAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private ArrayList<Attribute> attributes;

    /**
     * The list is kept as passed and must be non-null, since getItemCount reads its size directly.
     */
    public PdpAttributeAdapter(Context mContext, ArrayList<Attribute> attributes) {
        this.inflater = LayoutInflater.from(mContext);
        this.attributes = attributes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds PdpAttributeViewHolder rows.
        bindHolder(((PdpAttributeViewHolder) holder), position);
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    public PdpAttributeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pdp_attribute, parent, false);
        PdpAttributeViewHolder holder = new PdpAttributeViewHolder(view);
        return holder;
    }

    public void bindHolder(PdpAttributeViewHolder holder, int position) {
        Attribute item = attributes.get(position);
        if (item != null) {

            if (!StringHelper.isBlank(item.getName())) {
                holder.titleText.setVisibility(View.VISIBLE);
                // toUpperCase uses the default locale, so "Material" shows as "MATERIAL".
                holder.titleText.setText(item.getName().toUpperCase());
            } else {
                holder.titleText.setVisibility(View.GONE);
            }

            if (!StringHelper.isBlank(item.getValue())) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(item.getValue());
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Looks up the title, subtitle and image views once per inflated row; bindHolder fills only
     * the two texts.
     */
    public class PdpAttributeViewHolder extends RecyclerView.ViewHolder {

        public CustomFontTextView titleText;
        public CustomFontTextView subtitleText;
        public ImageView image;

        public PdpAttributeViewHolder(View view) {
            super(view);

            titleText = ((CustomFontTextView) view.findViewById(R.id.text_attribute_title));
            subtitleText = ((CustomFontTextView) view.findViewById(R.id.text_attribute_subtitle));
            image = ((ImageView) view.findViewById(R.id.img_product_attribute));
        }
    }
}
