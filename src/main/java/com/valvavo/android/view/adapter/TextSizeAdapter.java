/*
 * Shows size filter options in a RecyclerView as tappable circles, with longer size names drawn as
 * wider ellipses. getItemViewType picks type 1 for keys of up to four characters and type 2 for
 * longer ones; createSizeViewHolder inflates a layout for each type, and bindSize sets colour,
 * size and background from the option's enabled flag and key length. Taps go from
 * TextSizeViewHolder to the OnSizeClickListener with the option and position stored at bind time.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.catalog.FilterOption;

import java.util.ArrayList;

/**
 * Adapter for filter view with circle views
 */
public class TextSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<FilterOption> items;
    private OnSizeClickListener listener;
    private Context context;

    /**
     * Constructor
     *
     * @param items    Filter objects to show
     * @param listener for click on whole card
     */
    public TextSizeAdapter(Context context, ArrayList<FilterOption> items,
            OnSizeClickListener listener) {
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
        bindSize((TextSizeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSizeViewHolder(parent, viewType);
    }

    /**
     * Type 2 uses a second layout and gives its name view the checkable_selector_circle
     * background; any type other than 1 or 2 yields a null holder.
     */
    public TextSizeViewHolder createSizeViewHolder(ViewGroup parent, int viewType) {

        View row;
        TextSizeViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                row = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_circle_with_textview, parent, false);
                viewHolder = new TextSizeViewHolder(row, listener, viewType);
                break;
            case 2:
                row = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_circle_with_textview2, parent, false);
                ((CustomFontTextView) row.findViewById(R.id.text_size_name))
                        .setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.checkable_selector_circle));
                viewHolder = new TextSizeViewHolder(row, listener, viewType);
                break;
        }

        return viewHolder;
    }

    /**
     * The cutoff is key length: "XXXL" has four characters and gets type 1, while "42-44" has five
     * and gets type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getKey().length() > 4) {
            return 2;
        } else {
            return 1;
        }
    }

    public void bindSize(TextSizeViewHolder holder, int position) {
        // Both types share one binding path; the key-length test inside repeats the type choice
        // when sizing the view.
        switch (getItemViewType(position)) {
            case 1:
            case 2:
                FilterOption filter = items.get(position);
                holder.item = filter;
                holder.position = position;
                holder.countText.setText("(" + filter.getLabel() + ")");
                holder.nameText.setText(filter.getKey());
                // Width and height both come from margin_54, so short keys draw in a square box
                // and long keys in a box twice as wide.
                int width = context.getResources().getDimensionPixelOffset(R.dimen.margin_54);
                int height = context.getResources().getDimensionPixelOffset(R.dimen.margin_54);

                LinearLayout.LayoutParams layoutParams;
                // Selected options get white text on an orange drawable and unselected ones get
                // text_color_66 on grey; which drawable is used depends on the same four-character
                // cutoff.
                if (filter.isEnabled()) {
                    holder.nameText.setTextColor(Color.WHITE);
                    if (filter.getKey().length() > 4) {
                        // New LayoutParams are built on each bind so a recycled holder never keeps
                        // the size of its previous item; setMargins takes pixels, so the 15 on
                        // each side is not scaled by screen density.
                        layoutParams = new LinearLayout.LayoutParams(width * 2, height);
                        layoutParams.setMargins(15, 0, 15, 0);
                        holder.nameText.setLayoutParams(layoutParams);
                        holder.nameText.setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.ellipse_with_orange_selector_large));
                    } else {
                        // The short-key params carry no margins, which also drops the 15-pixel
                        // margins a recycled long-key holder may still have.
                        layoutParams = new LinearLayout.LayoutParams(width, height);
                        holder.nameText.setLayoutParams(layoutParams);
                        holder.nameText.setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.circle_with_orange));
                    }

                } else {
                    holder.nameText
                            .setTextColor(context.getResources().getColor(R.color.text_color_66));
                    if (filter.getKey().length() > 4) {
                        layoutParams = new LinearLayout.LayoutParams(width * 2, height);
                        layoutParams.setMargins(15, 0, 15, 0);
                        holder.nameText.setLayoutParams(layoutParams);
                        holder.nameText.setBackgroundDrawable(context.getResources()
                                .getDrawable(R.drawable.ellipse_with_grey_selector));
                    } else {
                        layoutParams = new LinearLayout.LayoutParams(width, height);
                        holder.nameText.setLayoutParams(layoutParams);
                        holder.nameText.setBackgroundDrawable(
                                context.getResources().getDrawable(R.drawable.circle_with_grey));
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Listener for click Events
     */
    public interface OnSizeClickListener {
        void onSizeClick(View v, FilterOption item, int position);

    }

    /**
     * Viewholder to act on click
     */
    public static class TextSizeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nameText;
        TextView countText;
        OnSizeClickListener listener;
        private FilterOption item;
        private int position;

        /**
         * Both types look up the same two view ids, so both layouts must contain text_size_name
         * and text_filter_count; the whole row is the click target.
         */
        public TextSizeViewHolder(View row, OnSizeClickListener listener,
                int viewType) {
            super(row);
            switch (viewType) {
                case 1:
                case 2:
                    nameText = (TextView) row.findViewById(R.id.text_size_name);
                    countText = (CustomFontTextView) row.findViewById(R.id.text_filter_count);
                    row.setOnClickListener(this);
                    break;
            }
            this.listener = listener;
        }


        /**
         * The listener is called only when the clicked view's id is row_circle_color, so both row
         * layouts need that root id for taps to be reported.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.row_circle_color:
                    listener.onSizeClick(v, item, position);
                    break;

            }
        }
    }
}
