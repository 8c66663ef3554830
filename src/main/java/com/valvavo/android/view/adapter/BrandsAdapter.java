/*
 * Backs a sticky-header list of brand names: getView shows each name and stores its matching id as
 * the row's tag, and getHeaderId buckets names by their first letter, so rows with equal header
 * ids sit under one header drawn by getHeaderView. The names and ids lists are read by position
 * and must stay in the same order; updateData swaps both at once and refreshes the list.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavo.android.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Brand names for BrandsListActivity, grouped under sticky headers by their upper-cased first
 * letter. Names and ids are parallel lists.
 */
public class BrandsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private ArrayList<String> names;
    private ArrayList<String> ids;

    public BrandsAdapter(Context context, ArrayList<String> names, ArrayList<String> ids) {
        this.context = context;
        this.names = names;
        this.ids = ids;
    }

    /** Replaces the shown rows, e.g. with the matches of a search. */
    public void updateData(ArrayList<String> ids, ArrayList<String> names) {
        this.ids = ids;
        this.names = names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null names list counts as empty, so the list asks for no rows and getItem is not
        // reached with it.
        return names == null ? 0 : names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(getItem(position));
        // An ids list shorter than the names leaves the tag null for the extra rows instead of
        // throwing.
        text.setTag(ids != null && position < ids.size() ? ids.get(position) : null);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header_brand, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtv_header)).setText(String.valueOf((char) getHeaderId(position)));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String name = getItem(position);
        // The header id is the upper-cased letter itself, so getHeaderView can cast it back to a
        // char: "apple" gives 'A' and header "A", while an empty name or one such as "3M" falls
        // into the '#' group.
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return Character.isLetter(first) ? first : '#';
    }
}
