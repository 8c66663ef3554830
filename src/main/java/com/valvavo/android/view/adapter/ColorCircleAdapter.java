/*
 * Shows filter options in a RecyclerView as colour swatches, each with a name, a bracketed label
 * and a tick circle tinted from the option's hex colour. getItemViewType always returns type 1,
 * onCreateViewHolder inflates the circle layout for that type and onBindViewHolder fills the
 * holder. Taps on a row go from the holder to the OnCircleClickListener given at construction,
 * together with the option and position recorded when the row was bound.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.catalog.FilterOption;

import java.util.ArrayList;

/**
 * Adapter for filter view with circle views
 */
public class ColorCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and replaced by setItems; getItemCount reads its size directly.
     */
    public ArrayList<FilterOption> items;
    private OnCircleClickListener listener;
    private Context context;

    /**
     * Constructor
     * @param items Filter objects to show
     * @param listener for click on whole card
     */
    public ColorCircleAdapter(Context context, ArrayList<FilterOption> items,
            OnCircleClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Replaces the list, then calls notifyItemChanged with numOfColumns as the position index.
     */
    public void setItems(ArrayList<FilterOption> items, int numOfColumns) {
        this.items = items;
        notifyItemChanged(numOfColumns);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCircle((ColorCircleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCircleViewHolder(parent, viewType);
    }

    /**
     * Only view type 1 produces a holder; any other type leaves it null.
     */
    public ColorCircleViewHolder createCircleViewHolder(ViewGroup parent, int viewType) {

        View row;
        ColorCircleViewHolder viewHolder = null;
        switch (viewType) {
        case 1:
            row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_circle_with_imageview, parent, false);
            viewHolder = new ColorCircleViewHolder(row, listener, viewType);
            break;
        }

        return viewHolder;
    }


    /**
     * Binding stores the option and its position on the holder so that the click handler can
     * report them later.
     */
    public void bindCircle(ColorCircleViewHolder holder, int position) {

        switch (getItemViewType(position)) {

        case 1:

            FilterOption filter = items.get(position);
            holder.item = filter;
            holder.position = position;
            holder.nameText.setText(filter.getKey());
            holder.countText.setText("(" + filter.getLabel() + ")");

            // Black is the fallback when the option's extra value does not parse; for example, an
            // extra of "FF0000" becomes "#FF0000" and parses to opaque red, while an unparseable
            // value leaves the circle black.
            int color = Color.BLACK;
            try {
                color = Color.parseColor("#" + filter.getExtra());
            } catch (Exception e) {
            }

            // Selected options show the tick over the circle_gradient drawable, or over
            // circle_with_grey when the colour is white; unselected options show a transparent
            // image on circle_with_grey.
            if (filter.isEnabled()) {
                holder.tickView.setImageResource(R.drawable.filter_selection_tick);
                if (color != Color.WHITE) {
                    holder.tickView.setBackgroundDrawable(context.getResources().getDrawable(R
                            .drawable.circle_gradient));
                } else {
                    Drawable circle =
                            context.getResources().getDrawable(R.drawable.circle_with_grey);
                    holder.tickView.setBackgroundDrawable(circle);
                }
            } else {
                holder.tickView.setImageResource(android.R.color.transparent);
                Drawable circle = context.getResources().getDrawable(R.drawable.circle_with_grey);
                holder.tickView.setBackgroundDrawable(circle);
            }
            // SRC_ATOP paints the parsed colour only where the background drawable is drawn, so it
            // keeps the drawable's shape; white is skipped so the circle_with_grey background
            // keeps its own look.
            if (color != Color.WHITE) {
                holder.tickView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            holder.tickView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /** Listener for click Events */
    public interface OnCircleClickListener {
        void onCircleClick(View v, FilterOption item, int position);

    }

    /**
     * Viewholder to act on click
     */
    public static class ColorCircleViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nameText;
        TextView countText;
        ImageView tickView;
        OnCircleClickListener listener;
        private FilterOption item;
        private int position;

        /**
         * Finds the name, count and tick views for view type 1 and makes the whole row the click
         * target; the listener is stored for every type.
         */
        public ColorCircleViewHolder(View row, OnCircleClickListener listener,
                int viewType) {
            super(row);

            switch (viewType) {
            case 1:
                nameText = (CustomFontTextView) row.findViewById(R.id.text_filter_color);
                tickView = (ImageView) row.findViewById(R.id.img_filter_tick);
                countText = (CustomFontTextView) row.findViewById(R.id.text_filter_count);
                row.setOnClickListener(this);
                break;
            }
            this.listener = listener;
        }




        /**
         * The callback runs only when the clicked view's id is row_circle_color; because the row
         * is the registered view, the row layout's root needs that id for taps to reach the
         * listener.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.row_circle_color:
                listener.onCircleClick(v, item, position);
                break;

            }
        }
    }

}
