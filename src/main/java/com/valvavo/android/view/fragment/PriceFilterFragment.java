/*
 * Lets the user choose a price range in three ways and keeps them in step: tapping one of the
 * facet's preset ranges, dragging a two-thumb slider, or typing into min and max fields. The host
 * supplies the facet, the selected range and the slider bounds through setFilterState before the
 * view is built, and this state is saved and restored on recreation. Slider and typed changes go
 * through updatePriceViews, which also clears the preset selection. A preset tap selects that
 * preset and moves the slider and fields to its range. applyFilter writes the chosen range into
 * the SearchFilters and asks the RefineActivity host to refresh.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.RefineActivity;
import com.valvavo.android.view.widget.PriceSeekBar;
import com.valvavo.android.view.widget.RangeSeekBar;

public class PriceFilterFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView listView;
    PriceOptionAdapter optionAdapter;
    /**
     * Price presets shown below the header; each option's enabled flag marks whether it is the
     * selected preset.
     */
    RefineAttribute facet;
    View headerView;
    /**
     * Slider bounds, which are also the shown values when no range is selected.
     */
    int minPrice;
    int maxPrice;
    /**
     * Current range as "min-max", for example "100-500"; when blank, the bounds are shown instead.
     */
    String selectedRange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            facet = savedInstanceState.getParcelable("facet");
            selectedRange = savedInstanceState.getString("selectedRange");
            minPrice = savedInstanceState.getInt("min");
            maxPrice = savedInstanceState.getInt("max");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putParcelable("facet", facet);
        outState.putString("selectedRange", selectedRange);
        outState.putInt("min", minPrice);
        outState.putInt("max", maxPrice);
    }

    /**
     * Must be called before onCreateView, which builds the adapter from facet and sets the slider
     * range from the bounds. A null currentFilter leaves any earlier selectedRange unchanged.
     */
    public void setFilterState(RefineAttribute refineAttribute, String currentFilter, int minPrice,
        int maxVal) {

        this.facet = new RefineAttribute(refineAttribute);
        if (currentFilter != null) {
            this.selectedRange = new String(currentFilter);
        }
        this.minPrice = minPrice;
        this.maxPrice = maxVal;
    }

    @Override
    public void onBlock(ResponseHolder holder) {
    }

    /**
     * Splits "min-max" into two ints, so "100-500" gives [100, 500]. A blank string leaves [0, 0].
     * On failure, values parsed before it are kept: "100" fills vals[0], then throws on the
     * missing second part, and after the log the result is [100, 0].
     */
    private int[] parseRange(String range) {
        int[] vals = new int[2];
        try {
            if (!StringHelper.isBlank(range)) {
                final String[] splitString = range.split("-");
                vals[0] = Integer.parseInt(splitString[0]);
                vals[1] = Integer.parseInt(splitString[1]);
            }
        } catch (Exception e) {
            AppHelper.logException("splitMinMax RefineActivity " + e.getMessage(), false);
        }
        return vals;
    }

    private void selectOption(View view, int position) {
        // Only the option at position is enabled. Position -1 matches none, so every preset is
        // cleared.
        for (int i = 0; i < facet.getOptions().size(); i++) {
            FilterOption filterOption = facet.getOptions().get(i);
            if (i == position) {
                filterOption.setEnabled(true);
            } else {
                filterOption.setEnabled(false);
            }
        }
        optionAdapter.notifyDataSetChanged();
        // A null view means there was no tap, so the slider and fields stay as they are. A tapped
        // row carries its FilterOption as the tag set in PriceOptionAdapter.getView.
        if (view != null) {
            final FilterOption filterOption = (FilterOption) view.getTag();
            final int[] pricevals = parseRange(filterOption.getEncodedValue());
            // notify true mutes the text watchers, so the preset just selected is not cleared
            // again by their callbacks.
            updatePriceViews(pricevals[0], pricevals[1], true);
        }
    }

    public void applyRange(String range) {
        final int[] pricevals = parseRange(range);
        updatePriceViews(pricevals[0], pricevals[1], true);
    }

    /**
     * Writes min and max into both text fields and the slider. With notify true, used after a
     * preset tap or applyRange, the fields' watchers are muted during the update and the preset
     * selection is kept. With notify false, used for slider drags and typed input, every preset is
     * cleared at the end.
     */
    private void updatePriceViews(int min, int max, boolean notify) {
        ((RefineActivity) getActivity()).toggleBottomLayout(true);
        TextView minTextView = (TextView) headerView.findViewById(R.id.min_price_txtvw);
        TextView maxTextView = (TextView) headerView.findViewById(R.id.max_price_txtvw);

        // a non-null tag makes the text watchers ignore the programmatic change
        if (notify) {
            minTextView.setTag("");
            maxTextView.setTag("");
        }
        if (minTextView == null) {
            return;
        }
        // Text is replaced only when it differs, so an unchanged field does not fire its watcher.
        if (!minTextView.getText().toString().equalsIgnoreCase("" + min)) {
            minTextView.setText("" + min);
        }
        if (!maxTextView.getText().toString().equalsIgnoreCase("" + max)) {
            maxTextView.setText("" + max);
        }
        PriceSeekBar priceSlider = (PriceSeekBar) headerView.findViewById(R.id.priceSeekBar);
        // Each thumb is set only when its selected value differs from the target.
        if (priceSlider.getSelectedMinValue().intValue() != min) {
            priceSlider.setSelectedMinValue(min);
        }
        if (priceSlider.getSelectedMaxValue().intValue() != max) {
            priceSlider.setSelectedMaxValue(max);
        }
        if (priceSlider.getSelectedMaxValue().intValue() != max) {
            priceSlider.setSelectedMaxValue(max);
        }
        if (priceSlider.getSelectedMinValue().intValue() != min) {
            priceSlider.setSelectedMinValue(min);
        }
        if (notify) {
            minTextView.setTag(null);
            maxTextView.setTag(null);
        } else {
            selectOption(null, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isReady();

        listView = (ListView) inflater.inflate(R.layout.layout_price_filter_slider, container, false);
        headerView = inflater.inflate(R.layout.price_filter_list_header, listView, false);
        // The header is added before setAdapter, as ListView requires on older platform versions.
        // It takes list position 0, so option rows start at position 1.
        listView.addHeaderView(headerView);
        optionAdapter = new PriceOptionAdapter(getActivity(), facet);
        listView.setAdapter(optionAdapter);
        listView.setDividerHeight(0);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(this);

        PriceSeekBar priceSlider = (PriceSeekBar) headerView.findViewById(R.id.priceSeekBar);
        // Bounds come from setFilterState or saved state; both are 0 if neither supplied them.
        priceSlider.setRange(minPrice, maxPrice);
        priceSlider.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeSeekBarListener<Integer>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minVal, Integer maxVal) {
                updatePriceViews(minVal, maxVal, false);
            }
        });
        final TextView minTextView = (TextView) headerView.findViewById(R.id.min_price_txtvw);
        final TextView maxTextView = (TextView) headerView.findViewById(R.id.max_price_txtvw);

        // A selected range takes precedence over the bounds for the initial thumbs and fields. For
        // example, "100-500" shows 100 and 500 while the slider bounds stay unchanged.
        if (!StringHelper.isBlank(selectedRange)) {
            final int[] pricevals = parseRange(selectedRange);
            minTextView.setText("" + pricevals[0]);
            maxTextView.setText("" + pricevals[1]);
            priceSlider.setSelectedMaxValue(pricevals[1]);
            priceSlider.setSelectedMinValue(pricevals[0]);
        } else {
            minTextView.setText("" + minPrice);
            maxTextView.setText("" + maxPrice);
            priceSlider.setSelectedMaxValue(maxPrice);
            priceSlider.setSelectedMinValue(minPrice);
        }
        // Watchers are attached only after the initial text is set, so that text does not trigger
        // updatePriceViews.
        minTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-null tag means updatePriceViews is setting this text itself.
                if (minTextView.getTag() != null) {
                    return;
                }
                // Blank input is ignored, and a blank max is read as 0. Typing 50 while max shows
                // 500 calls updatePriceViews(50, 500, false).
                if (!StringHelper.isBlank(editable.toString())) {
                    String temp = maxTextView.getText().toString();
                    if (StringHelper.isBlank(temp)) {
                        temp = "0";
                    }
                    updatePriceViews(Integer.valueOf(editable.toString()), Integer.valueOf(temp),
                        false);
                }
            }
        });

        maxTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (maxTextView.getTag() != null) {
                    return;
                }
                // Mirrors the min watcher; here a blank min is read as 0.
                if (!StringHelper.isBlank(editable.toString())) {
                    String temp = minTextView.getText().toString();
                    if (StringHelper.isBlank(temp)) {
                        temp = "0";
                    }
                    updatePriceViews(Integer.valueOf(temp), Integer.valueOf(editable.toString()),
                        false);
                }
            }
        });
        return listView;
    }

    /**
     * Reads the range from the text fields and returns false if it matches the filter's current
     * range or fails validation. Otherwise it stores the range in the sort field, logs an
     * analytics event with the previous range and the "header" argument, and asks the host to
     * refresh. Fragment arguments must be set, because "header" is read from them.
     */
    public boolean applyFilter(SearchFilters filter) {
        TextView minTextView = (TextView) headerView.findViewById(R.id.min_price_txtvw);
        TextView maxTextView = (TextView) headerView.findViewById(R.id.max_price_txtvw);

        String minStr = minTextView.getText().toString();
        String maxStr = maxTextView.getText().toString();

        // Blank fields count as 0, so min 100 with an empty max reaches the range check as 100 >
        // 0.
        if (StringHelper.isBlank(minStr)) {
            minStr = "0";
        }
        if (StringHelper.isBlank(maxStr)) {
            maxStr = "0";
        }

        int min = Integer.valueOf(minStr);
        int max = Integer.valueOf(maxStr);

        String filterString = filter.getSortField();
        // Example: a sort field of "100-500" with fields showing 100 and 500 returns false and
        // changes nothing.
        if (!StringHelper.isBlank(filter.getSortField()) && filter.getSortField().equals(minStr + "-" + maxStr)) {
            // same filter
            return false;
        }
        // With no encoded range, getPage() and getRowCount() are compared as the current min and
        // max.
        if (StringHelper.isBlank(filter.getSortField())
            && (filter.getPage() == min && filter.getRowCount() == max)) {
            // same unencoded filter
            return false;
        }

        // A min above the max shows the min-value message and returns before the filter changes.
        if (min > max) {
            AppHelper
                .showToast(getActivity(), getString(R.string.price_filter_minval_validation_msg));
            return false;
        }
        if (max < min) {
            AppHelper
                .showToast(getActivity(), getString(R.string.price_filter_maxval_validation_msg));
            return false;
        }

        filter.setSortField(min + "-" + max);
        // filterString keeps the range from before this change. When there was no encoded range,
        // it is built from getPage() and getRowCount(). This value is what gets tracked and passed
        // to refreshWithMessage.
        if (StringHelper.isBlank(filterString)) {
            filterString = filter.getPage() + "-" + filter.getRowCount();
        }

        AnalyticsTracker.trackEvent(getArguments(), "ApplyFilter", facet.getTitle(),
            filterString + "|" + getArguments().getString("header"), null);
        ((RefineActivity) getActivity()).refreshWithMessage(filterString);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header taps are ignored. Other positions are reduced by one to index the facet options,
        // because the header occupies position 0.
        if (view == headerView) {
            return;
        }
        selectOption(view, position - 1);
    }

    /**
     * Lists the facet's options as radio rows. Each row's radio and styling follow the option's
     * enabled flag, and each row view carries its FilterOption as its tag.
     */
    private static class PriceOptionAdapter extends BaseAdapter {

        Context context;
        RefineAttribute facet;

        PriceOptionAdapter(Context context, RefineAttribute facet) {
            this.context = context;
            this.facet = facet;
        }

        @Override
        public int getCount() {
            if (facet != null && facet.getOptions() != null) {
                return facet.getOptions().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are reached through the view tag in onItemClick, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, and the text, count, radio and tag are all set again below,
            // so no value from a previous option remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                    .inflate(R.layout.price_filter_option_row, parent, false);

            }
            TextView txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
            TextView txtCount = (TextView) convertView.findViewById(R.id.txt_count);
            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radio);

            FilterOption option = facet.getOptions().get(position);

            SpannableString spannableString = new SpannableString(option.getName());
            // The base color covers the whole name. An enabled option then gets a second color
            // span over the same range plus CustomTypefaceSpan(0); other options get
            // CustomTypefaceSpan(3).
            spannableString.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_22)), 0,
                option.getName().length(), 0);
            if (option.isEnabled()) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_E09072)), 0,
                    option.getName().length(), 0);
                spannableString
                    .setSpan(new CustomTypefaceSpan(0), 0,
                        option.getName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            } else {
                spannableString.setSpan(new CustomTypefaceSpan(3), 0,
                    option.getName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            txtPrice.setText(spannableString);

            // Example: a product count of 42 shows "(42)".
            txtCount.setText("(" + option.getProductCount() + ")");
            radioButton.setChecked(option.isEnabled());
            convertView.setTag(option);
            return convertView;
        }
    }

}
