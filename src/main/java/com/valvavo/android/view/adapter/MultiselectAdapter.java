/*
 * Backs a ListView of checkable filter options, each row showing a name, an optional count and a
 * checkbox that mirrors the option's enabled flag. Rows are recycled through a RowViewHolder
 * stored as the row's tag. A tap on a row flips its checkbox and reports the position and new
 * state to the ToggleListener, unless setLocked(true) has been called; updateItems swaps the list
 * and redraws every row.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.ToggleListener;

import java.util.ArrayList;

public class MultiselectAdapter extends BaseAdapter {

    public ArrayList<FilterOption> items;
    private boolean showSelected;
    private LayoutInflater inflater;
    private Context context;
    private ToggleListener callback;
    /**
     * While true, row taps change nothing and the callback is not called.
     */
    private boolean locked;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Constructor
     * @param callback notified when an option is toggled
     * @param items List of FilterOptions
     */
    public MultiselectAdapter(ToggleListener callback, Context context, boolean showSelected,
            ArrayList<FilterOption> items) {
        super();

        this.callback = callback;
        this.items = items;
        this.showSelected = showSelected;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void updateItems(boolean showSelected, ArrayList<FilterOption> items) {
        this.showSelected = showSelected;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null and a zero id for every row, so callers identify options by position, which is
     * what the toggle callback passes.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder viewHolder;
        View rowView = convertView;

        if (rowView == null) {
            viewHolder = new RowViewHolder();
            rowView = inflater.inflate(R.layout.row_multiselect_option, parent, false);
            viewHolder.nameText = (CustomFontTextView) rowView.findViewById(R.id.txt_row_item);
            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.chkbox_row_item);
            viewHolder.countText = (CustomFontTextView) rowView
                    .findViewById(R.id.filter_txt_count);
        } else {
            viewHolder = (RowViewHolder) rowView.getTag();
        }

        final FilterOption option = items.get(position);

        // The checkbox ignores direct taps, so the row listener is the only path that toggles it
        // and reaches the callback.
        viewHolder.checkBox.setClickable(false);
        // The position is kept on the checkbox because the row's own tag holds the view holder;
        // the click handler reads it back from there.
        viewHolder.checkBox.setTag(position);
        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.chkbox_row_item);
                if (!locked) {
                    // Toggle state
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                    // The callback receives the flipped state; the option object is not changed
                    // here, and the next bind resets the checkbox from option.isEnabled().
                    callback.onToggle((Integer) checkBox.getTag(), checkBox.isChecked());
                }
            }
        });

        // Show Text information
        viewHolder.countText.setText("");
        viewHolder.nameText.setVisibility(View.VISIBLE);
        // When both key and label are present, the name gets text_color_22 and
        // CustomTypefaceSpan(3) over its full length; for example, a key "Red" gets both spans
        // over indices 0 to 3.
        if (!StringHelper.isBlank(option.getKey()) && !StringHelper.isBlank(option.getLabel())) {
            // A label of "0" is not shown as a count; the count text stays empty in that case.
            if (!option.getLabel().equalsIgnoreCase("0")) {
                viewHolder.countText.setText(option.getLabel());
            }
            SpannableString spannableName = new SpannableString(option.getKey());
            spannableName.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.text_color_22)), 0,
                    option.getKey().length(), 0
            );
            spannableName.setSpan(new CustomTypefaceSpan(3), 0, option.getKey().length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.nameText.setText(spannableName);
        } else if (!StringHelper.isBlank(option.getKey())) {
            viewHolder.nameText.setText(option.getKey());
        } else {
            // A row hidden here is made visible again when it is next bound.
            viewHolder.nameText.setVisibility(View.GONE);
        }

        // Set after the text so the checkbox reflects the option's flag, overriding any state left
        // from a recycled row.
        viewHolder.checkBox.setChecked(option.isEnabled());

        // Tagging at the end of each bind keeps the holder available to the convertView branch
        // above when this row is reused.
        rowView.setTag(viewHolder);
        return rowView;
    }

    public class RowViewHolder {
        public CustomFontTextView nameText;
        public CheckBox checkBox;
        public TextView countText;
    }

}
