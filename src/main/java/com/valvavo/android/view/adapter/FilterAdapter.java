/*
 * Shows each RefineAttribute as a card whose enabled options appear as removable chips: colour
 * attributes get a tinted circle and others a text bubble. Each chip is tagged with a Size whose
 * width holds the attribute position and whose height holds the option position. Tapping a chip
 * removes it from its FlowLayout and reports both indexes to the ListPageListener. The card's
 * clear-all label reports the attribute position to the PageLoadListener. Both listeners are
 * optional and are set after construction.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.Size;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.ListPageListener;
import com.valvavo.android.view.activity.callbacks.PageLoadListener;
import com.valvavo.android.view.widget.FlowLayout;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<RefineAttribute> filters;
    private ListPageListener selectionListener;
    /**
     * Always 0, so getItemViewType returns 0 and every row uses the dropdown layout.
     */
    private final int mode = 0;
    private PageLoadListener filterListener;

    public FilterAdapter(Context context, ArrayList<RefineAttribute> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setSelectionListener(ListPageListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Only swaps the reference; the caller must notify the RecyclerView for the new list to be
     * shown.
     */
    public void setFilters(ArrayList<RefineAttribute> filters) {
        this.filters = filters;
    }

    public void setFilterListener(PageLoadListener filterListener) {
        this.filterListener = filterListener;
    }

    private View inflateView(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, null, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = inflateView(parent, R.layout.all_filter_dropdown);
                return new FilterAdapter.FilterViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            bindFilter((FilterViewHolder) holder, position);
        }
    }

    private void bindFilter(final FilterViewHolder viewHolder, final int position) {
        RefineAttribute attribute = filters.get(position);
        // A blank title is set to empty text so a recycled holder does not keep an earlier title.
        if (!StringHelper.isBlank(attribute.getTitle())) {
            viewHolder.filterName.setText(attribute.getTitle().toUpperCase());
        } else {
            viewHolder.filterName.setText("");
        }
        // The adapter position is stored as the tag and read back when the label is clicked.
        viewHolder.clearAll.setTag(position);
        viewHolder.clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterListener != null) {
                    // Passes the whole list together with the tagged attribute position.
                    filterListener.onPageResult(filters, (Integer) v.getTag());
                }
            }
        });
        // The flow layout is cleared even when options is empty, so a recycled holder does not keep
        // the chips from its previous binding.
        ArrayList<FilterOption> options = attribute.getOptions();
        viewHolder.selectionFlow.removeAllViews();
        if (!AppHelper.isListEmpty(options)) {
            // Counts only enabled options; disabled options get no chip.
            int count = 0;
            for (int i = 0; i < options.size(); i++) {
                FilterOption option = options.get(i);
                if (option.isEnabled()) {
                    count++;
                    if (attribute.isColorAttribute()) {
                        addColorFilter(position, option, viewHolder.selectionFlow, attribute, i);
                    } else {
                        addBubble(position, option, viewHolder.selectionFlow, attribute, i);
                    }
                }
            }
            // Clear-all is hidden only when exactly one option is enabled: for example, 3 options
            // with one enabled gives GONE. Zero enabled, two or more enabled, or an empty option
            // list all show it.
            if (count == 1) {
                viewHolder.clearAll.setVisibility(View.GONE);
            } else {
                viewHolder.clearAll.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.clearAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a colour chip: the option key is the label, the count is hidden, and the cross icon
     * is drawn over a circle background tinted with the option's colour.
     */
    private void addColorFilter(int filterPosition, FilterOption option, final FlowLayout flowLayout, RefineAttribute attribute, int optionPosition) {
        LayoutInflater lf = LayoutInflater.from(context);
        View view = lf.inflate(R.layout.layout_filter_circle_with_imageview, null);
        Size size = new Size();
        // Size is used as an index pair: width is the filter position and height is the option
        // position.
        size.setWidth(filterPosition);
        size.setHeight(optionPosition);
        view.setTag(size);
        CustomFontTextView lblFilterColor = (CustomFontTextView) view.findViewById(R.id.text_filter_color);
        ImageView imgFilterTick = (ImageView) view.findViewById(R.id.img_filter_tick);
        CustomFontTextView lblFilterCount = (CustomFontTextView) view.findViewById(R.id.text_filter_count);
        lblFilterColor.setText(option.getKey());
        lblFilterCount.setVisibility(View.GONE);
        int color = Color.BLACK;
        try {
            // The option's extra is read as a hex colour without the hash, so "ff0000" becomes
            // "#ff0000". Any parse failure leaves the circle black.
            color = Color.parseColor("#" + option.getExtra());
        } catch (Exception e) {
        }
        imgFilterTick.setImageResource(R.drawable.ic_header_cross);
        imgFilterTick.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_gradient));
        // SRC_ATOP tints only the opaque pixels of the gradient circle, keeping its shape.
        imgFilterTick.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        imgFilterTick.setScaleType(ImageView.ScaleType.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chip leaves the flow at once, before the listener runs, so it disappears
                // even when no listener is set.
                flowLayout.removeView(v);
                Size size = (Size) v.getTag();
                if (selectionListener != null) {
                    // Arguments go in the order option position, then filter position, both read
                    // from the chip's Size tag.
                    selectionListener.onPageLoaded(filters, size.getHeight(), size.getWidth());
                }
            }
        });

        flowLayout.addView(view);
    }

    /**
     * Works like addColorFilter but for non-colour attributes: a plain text bubble showing the
     * option key.
     */
    private void addBubble(int filterPosition, FilterOption option, final FlowLayout flowLayout, RefineAttribute attribute, int optionPostion) {
        LayoutInflater lf = LayoutInflater.from(context);
        View view = lf.inflate(R.layout.filter_selected_bubble, null);
        CustomFontTextView textView = (CustomFontTextView) view.findViewById(R.id.txtv_bubble);
        textView.setText(option.getKey());
        Size size = new Size();
        size.setWidth(filterPosition);
        size.setHeight(optionPostion);
        view.setTag(size);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowLayout.removeView(v);
                Size size = (Size) v.getTag();
                if (selectionListener != null) {
                    selectionListener.onPageLoaded(filters, size.getHeight(), size.getWidth());
                }
            }
        });
        flowLayout.addView(view);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0 items.
        if (filters == null || filters.size() == 0)
            return 0;
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        switch (mode) {
            case 0:
                return 0;
        }
        return super.getItemViewType(position);
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        public FlowLayout selectionFlow;
        public CustomFontTextView filterName;
        public CustomFontTextView clearAll;


        public FilterViewHolder(View v) {
            super(v);
            filterName = (CustomFontTextView) v.findViewById(R.id.dropdown_filter_name);
            clearAll = (CustomFontTextView) v.findViewById(R.id.text_clear_all);
            selectionFlow = (FlowLayout) v.findViewById(R.id.multiSelectionFlowlayout);
        }
    }

}
