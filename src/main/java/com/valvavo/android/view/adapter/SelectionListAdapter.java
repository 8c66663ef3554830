/*
 * Lists the sort options of a Sort header, one row per option, and marks the chosen one. When the
 * header is collapsed, the option whose value equals the selected sort gets a tick and a different
 * typeface. When it is expanded, ticks are hidden and a progress bar appears on the option
 * matching both the selected sort value and the sort parameter. setHeader swaps in a new header
 * and its options together.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.model.response.catalog.Sort;
import com.valvavo.android.model.response.catalog.SortOption;

import java.util.ArrayList;

public class SelectionListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<SortOption> items;

    private LayoutInflater inflater;

    /**
     * Read on every bind for the selected sort, the sort parameter and the expanded state.
     */
    private Sort header;

    /**
     * constructor for setting up header list item
     *
     */
    public SelectionListAdapter(Context context, Sort sort) {
        this.context = context;
        // A null sort gives an empty list, so getView is not reached while the header is null.
        if (sort != null) {
            this.items = sort.getAllOptions();

        } else {
            this.items = new ArrayList<SortOption>();
        }


        this.header = sort;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortOption option = items.get(position);
        SelectionViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SelectionViewHolder();
            convertView = inflater.inflate(R.layout.row_single_selection, parent, false);
            viewHolder.label = (CustomFontTextView) convertView.findViewById(R.id.txt_single_sel_data);
            viewHolder.tick = (ImageView) convertView.findViewById(R.id.tickSelected);
            viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
            // Set only when the row is first inflated.
            viewHolder.option = option;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectionViewHolder) convertView.getTag();
        }

        // Only the first row gets top padding and only the last gets bottom padding; every other
        // row is reset to zero because rows are recycled. With a single option, position 0 is also
        // the last, and only the top padding applies.
        if(position == 0){
            convertView.setPadding(0,(int)context.getResources().getDimension(R.dimen.margin_10),0, 0);
        }else if(position == items.size()-1){
            convertView.setPadding(0,0,0, (int)context.getResources().getDimension(R.dimen.margin_10));
        }else{
            convertView.setPadding(0,0,0, 0);
        }
        viewHolder.label.setText(option.getSortLabel());
        viewHolder.label.setTextColor(context.getResources().getColor(R.color.text_color_22));


        // When collapsed, an exact, case-sensitive match on the sort value decides the tick.
        if (!header.isExpanded()) {
            viewHolder.progress.setVisibility(View.GONE);
            if (header.getSelectedSort().equals(option.getSortValue())) {
                viewHolder.tick.setVisibility(View.VISIBLE);
                viewHolder.label.setTypeface(FontLoader.instance.getTypeface(1));
            } else {
                viewHolder.label.setTypeface(FontLoader.instance.getTypeface(3));
                viewHolder.tick.setVisibility(View.GONE);
            }
        }else{
            viewHolder.tick.setVisibility(View.GONE);
            // When expanded, both the value and the parameter must match, ignoring case, for the
            // progress bar to show.
            if (header.getSelectedSort().equalsIgnoreCase(option.getSortValue()) && header.getSortParam().equalsIgnoreCase(option.getSortName())) {
                viewHolder.progress.setVisibility(View.VISIBLE);
            }else{
                viewHolder.progress.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Unlike the constructor, this needs a non-null sort. It does not notify the list, so rows
     * show the new header only when next bound.
     */
    public void setHeader(Sort sort) {
        this.header = sort;
        this.items = sort.getAllOptions();
    }

    public Sort getHeader() {
        return header;
    }


    public static class SelectionViewHolder {
        public CustomFontTextView label;
        public SortOption option;
        public ImageView tick;
        public ProgressBar progress;

    }

}
