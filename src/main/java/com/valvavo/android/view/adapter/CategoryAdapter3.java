/*
 * Supplies ListView rows, one for each option of a RefineAttribute. Each row shows the option key
 * with an optional parenthesised label, plus radio, expand and collapse icons. getView inflates a
 * new row or reuses a recycled one through the CategoryViewHolder kept in its tag, then bindView
 * styles it from the option at that position. Styling splits three ways, unselected and enabled,
 * unselected and disabled, and selected, each with its own colour, typeface argument and radio
 * visibility. Icon choice also reads the attribute's lastIndex and selectedIndex, so these must
 * agree with the options list whenever rows are bound.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.util.StringHelper;

public class CategoryAdapter3 extends BaseAdapter {
    Context context;
    RefineAttribute filterGroup;
    LayoutInflater inflater;

    public CategoryAdapter3(Context context, RefineAttribute refineAttribute) {
        this.context = context;
        this.filterGroup = refineAttribute;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Zero when either the attribute or its option list is null, so the list then asks for no
     * rows.
     */
    public int getCount() {
        return (this.filterGroup == null || this.filterGroup.getOptions() == null) ? 0 : this.filterGroup.getOptions().size();
    }

    /**
     * Returns the position itself, not the FilterOption; the option has to be read from the
     * RefineAttribute by index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView;
        CategoryViewHolder viewHolder;
        // A fresh row has its child views looked up once and cached in a holder set as the row's
        // tag. A recycled row brings that holder back through getTag, so the cast relies on every
        // row coming from this branch.
        if (convertView == null) {
            viewHolder = new CategoryViewHolder();
            rowView = this.inflater.inflate(R.layout.row_category_layout, null);
            viewHolder.rootLayout = (RelativeLayout) rowView;
            viewHolder.filterText = (TextView) rowView.findViewById(R.id.filter_txt);
            viewHolder.collapseIcon = (ImageView) rowView.findViewById(R.id.img_collapse_list);
            viewHolder.expandIcon = (ImageView) rowView.findViewById(R.id.img_expand_list);
            viewHolder.radioIcon = (ImageView) rowView.findViewById(R.id.radio);
            viewHolder.selectorView = rowView.findViewById(R.id.category_filter_selector);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }
        if (this.filterGroup != null) {
            bindView(viewHolder, this.filterGroup, position);
        }
        return rowView;
    }

    /**
     * Every branch sets the text and all three icon visibilities, because a recycled row still
     * carries the previous option's state.
     */
    private void bindView(CategoryViewHolder viewHolder, RefineAttribute refineAttribute, int position) {
        if (refineAttribute != null && refineAttribute.getOptions() != null) {
            FilterOption option = refineAttribute.getOptions().get(position);
            if (option != null) {
                // Unselected options keep the radio's space, either VISIBLE or INVISIBLE; selected
                // options drop it with GONE further down.
                if (!option.isSelected()) {
                    if (option.isEnabled()) {
                        viewHolder.radioIcon.setVisibility(View.VISIBLE);
                        // Enabled options colour the key with color_E09072 and use typeface
                        // argument 0.
                        SpannableString optionKey = new SpannableString(option.getKey());
                        // The span covers the whole key, from 0 to its length.
                        optionKey.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.color_E09072)), 0, option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        optionKey.setSpan(new CustomTypefaceSpan(0), 0, option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // The label is left off when it is blank, or when this row is the
                        // attribute's lastIndex and the option's count is nonzero. Otherwise key
                        // "Shoes" with label "12" renders as "Shoes  (12)", and the six-character
                        // tail "  (12)" gets the 13 filter size, light grey and typeface argument
                        // 0.
                        if (StringHelper.isBlank(option.getLabel()) || (position == refineAttribute.getLastIndex() && option.getCount() != 0)) {
                            viewHolder.filterText.setText(optionKey);
                        } else {
                            // The two leading spaces are the only gap between key and label, since
                            // the empty string appended later adds nothing.
                            String optionCount = "  (" + option.getLabel() + ")";
                            SpannableString optionCountSpan = new SpannableString(optionCount);
                            optionCountSpan.setSpan(new AbsoluteSizeSpan((int) this.context.getResources().getDimension(R.dimen.text_size_13_filter)), 0, optionCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            optionCountSpan.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.txt_color_light_grey)), 0, optionCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            optionCountSpan.setSpan(new CustomTypefaceSpan(0), 0, optionCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            SpannableStringBuilder ssb = new SpannableStringBuilder("");
                            ssb.append(optionKey).append("").append(optionCountSpan);
                            viewHolder.filterText.setText(ssb);
                        }
                    } else {
                        // Disabled options hide the radio but keep its space, and draw the key in
                        // text_color_22 with typeface argument 3.
                        viewHolder.radioIcon.setVisibility(View.INVISIBLE);
                        SpannableString optionKey2 = new SpannableString(option.getKey());
                        optionKey2.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.text_color_22)), 0, option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        optionKey2.setSpan(new CustomTypefaceSpan(3), 0, option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        if (StringHelper.isBlank(option.getLabel()) || (position == refineAttribute.getLastIndex() && option.getCount() != 0)) {
                            viewHolder.filterText.setText(optionKey2);
                        } else {
                            String optionCount2 = "  (" + option.getLabel() + ")";
                            SpannableString optionCountSpan2 = new SpannableString(optionCount2);
                            optionCountSpan2.setSpan(new AbsoluteSizeSpan((int) this.context.getResources().getDimension(R.dimen.text_size_13_filter)), 0, optionCount2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            optionCountSpan2.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.txt_color_light_grey)), 0, optionCount2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            optionCountSpan2.setSpan(new CustomTypefaceSpan(0), 0, optionCount2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            SpannableStringBuilder ssb2 = new SpannableStringBuilder("");
                            ssb2.append(optionKey2).append("").append(optionCountSpan2);
                            viewHolder.filterText.setText(ssb2);
                        }
                    }
                    // On unselected rows the expand icon shows only when the option's count is
                    // nonzero, and the collapse icon is hidden either way.
                    if (option.getCount() != 0) {
                        viewHolder.expandIcon.setVisibility(View.VISIBLE);
                        viewHolder.collapseIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.expandIcon.setVisibility(View.INVISIBLE);
                        viewHolder.collapseIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Selected options remove the radio from layout and draw the key in
                    // text_color_22 with typeface argument 2.
                    viewHolder.radioIcon.setVisibility(View.GONE);
                    SpannableString optionKey3 = new SpannableString(option.getKey());
                    optionKey3.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.text_color_22)), 0, option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    optionKey3.setSpan(new CustomTypefaceSpan(2), 0, option.getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    if (StringHelper.isBlank(option.getLabel()) || (position == refineAttribute.getLastIndex() && option.getCount() != 0)) {
                        viewHolder.filterText.setText(optionKey3);
                    } else {
                        String optionCount3 = "  (" + option.getLabel() + ")";
                        SpannableString optionCountSpan3 = new SpannableString(optionCount3);
                        optionCountSpan3.setSpan(new AbsoluteSizeSpan((int) this.context.getResources().getDimension(R.dimen.text_size_13_filter)), 0, optionCount3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        optionCountSpan3.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.txt_color_light_grey)), 0, optionCount3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        optionCountSpan3.setSpan(new CustomTypefaceSpan(0), 0, optionCount3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        SpannableStringBuilder ssb3 = new SpannableStringBuilder("");
                        ssb3.append(optionKey3).append("").append(optionCountSpan3);
                        viewHolder.filterText.setText(ssb3);
                    }
                    // Both icons hide when the row is the selectedIndex or the lastIndex. Only a
                    // selected row that is neither shows the collapse icon, and selected rows
                    // never show the expand icon. For example, with lastIndex 4 and selectedIndex
                    // 2, a selected row at 1 shows collapse, while rows at 2 or 4 show neither.
                    if (refineAttribute.getLastIndex() != position && refineAttribute.getSelectedIndex() == position) {
                        viewHolder.collapseIcon.setVisibility(View.INVISIBLE);
                        viewHolder.expandIcon.setVisibility(View.INVISIBLE);
                    } else if (refineAttribute.getLastIndex() == position) {
                        viewHolder.expandIcon.setVisibility(View.INVISIBLE);
                        viewHolder.collapseIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.collapseIcon.setVisibility(View.VISIBLE);
                        viewHolder.expandIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Caches the child views of one inflated row so rebinding avoids findViewById; it is created
     * only in getView and stored in the row's tag.
     */
    public class CategoryViewHolder {
        public ImageView expandIcon;
        public ImageView collapseIcon;
        public TextView filterText;
        public RelativeLayout rootLayout;
        public View selectorView;
        public ImageView radioIcon;
    }
}
