/*
 * Renders a list of FilterOption values as spinner rows. The closed spinner and its drop-down use
 * the same row layout, because getView hands off to getDropDownView. Each row shows the option's
 * key as styled text next to a radio button, with the option's label in a separate count view. A
 * single adapter-wide flag, set through setAllItemsEnabled, drives both isEnabled and the styling.
 * While that flag is true, each option's own enabled flag decides its highlight colour, typeface
 * and checked radio; while it is false, every key is drawn in the disabled colour.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class FilterSpinnerAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<FilterOption> items;

    private LayoutInflater inflater;

    /**
     * Starts true, so rows are selectable and styled by their own flag until
     * setAllItemsEnabled(false) is called.
     */
    private boolean allItemsEnabled = true;

    public FilterSpinnerAdapter(Context context, ArrayList<FilterOption> options) {
        this.context = context;
        this.items = options;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null option list reads as empty, so no row is ever requested.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return allItemsEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ignores position, so every row is enabled or disabled together.
        return allItemsEnabled;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Position must be below getCount, so items is non-null when this runs.
        FilterOption option = items.get(position);
        FilterViewHolder viewHolder = null;
        // A fresh row is inflated and its child views cached in a holder stored as the tag. A
        // recycled row reuses that holder instead of looking the views up again.
        if (convertView == null) {
            viewHolder = new FilterViewHolder();
            convertView = inflater.inflate(R.layout.row_single_selection_filter, parent, false);
            viewHolder.label = (CustomFontTextView) convertView.findViewById(R.id.txt_single_sel_data);
            viewHolder.count = (CustomFontTextView) convertView.findViewById(R.id.filter_txt_count);
            viewHolder.radio = (RadioButton) convertView.findViewById(R.id.radio);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FilterViewHolder) convertView.getTag();
        }

        if (!StringHelper.isBlank(option.getKey())) {
            SpannableString spanText = new SpannableString(option.getKey());
            // This base colour covers the whole key, and the branches below add further spans over
            // the same range.
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_22)),0,option.getKey().length(),0);
            // When the adapter is disabled the radio still follows the option's enabled flag, so a
            // recycled row does not keep the checked state of whatever it showed before.
            if (isEnabled(position)) {
                if (option.isEnabled()) {
                    // Added after the base colour span over the same range, so for an enabled
                    // option this is the colour drawn.
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_E09072)),0,option.getKey().length(),0);
                    spanText.setSpan(new CustomTypefaceSpan(0), 0, option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    viewHolder.radio.setChecked(true);
                }else{
                    spanText.setSpan(new CustomTypefaceSpan(3), 0, option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    viewHolder.radio.setChecked(false);
                }
            }else{
                spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.disable_text_color)),0,option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.radio.setChecked(option.isEnabled());
            }
            viewHolder.label.setVisibility(View.VISIBLE);
            viewHolder.label.setText(spanText);
        } else {
            // A hidden label is made visible again when this row is reused for an option with
            // a key.
            viewHolder.label.setVisibility(View.GONE);
        }

        // Set on every call, whether or not the key is shown, so a recycled row never keeps an
        // older label.
        viewHolder.count.setText(option.getLabel());

        return convertView;
    }

    /**
     * Holds the three child views of one row and is kept as that row's tag.
     */
    public static class FilterViewHolder {
        public CustomFontTextView label;
        public TextView count;
        public RadioButton radio;
    }

    /**
     * Does not redraw anything by itself; rows pick up the new flag the next time they are bound.
     */
    public void setAllItemsEnabled(boolean enabled) {
        allItemsEnabled = enabled;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
