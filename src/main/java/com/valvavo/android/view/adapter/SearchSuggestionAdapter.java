/*
 * Backs a search box with a filterable list. With empty text it shows recent searches under a
 * header row. With text it starts a suggestion request through CacheRouter, and the answer is
 * expected to come back through setItems. The filter, setItems and setShowHeader share the query
 * and showHeader fields. setItems and setShowHeader do nothing while query is empty, so the filter
 * must set a query before either one can change anything. The header and suggestion rows use
 * separate view types, so ListView never recycles one as the other.
 */
package com.valvavo.android.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.callbacks.MessageListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchSuggestionAdapter extends BaseAdapter implements Filterable {

    private MessageListener listener;
    private BaseActivity activity;
    private int layoutResId;
    /**
     * Public and replaced as a whole by publishResults and setItems, never edited in place.
     */
    public ArrayList<SearchSuggestion> items;
    private CharSequence query;
    private boolean showHeader;
    /**
     * Recorded by setItems but not read anywhere in this class.
     */
    private String lastQuery;

    class ViewHolder {
        CustomFontTextView text;
        View icon;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while showHeader is true; every other row is a suggestion.
        if (showHeader && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView keep header and suggestion views in separate recycling pools.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchSuggestion item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                convertView = ViewGroup.inflate(activity, R.layout.recent_search_header, null);
            } else {
                convertView = ViewGroup.inflate(activity, layoutResId, null);
                // Only suggestion rows have an icon; header holders keep a null icon, so the click
                // setup below skips them.
                holder.icon = convertView.findViewById(R.id.recents_value_icon);
            }
            holder.text = (CustomFontTextView) convertView.findViewById(R.id.recent_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(item.highlight(""));
        if (holder.icon != null) {
            // The tag holds the suggestion's toString text, which the click handler passes to the
            // listener's onMessage.
            holder.icon.setTag(item.toString());
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onMessage((String)v.getTag());
                }
            });
        }
        return convertView;
    }

    public void setShowHeader(boolean value) {
        // Before any query has been set, the header flag cannot be changed from outside.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        showHeader = value;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setItems(ArrayList<SearchSuggestion> items, String query) {
        // Checks the field, not the query argument, so results are dropped while the current query
        // is empty.
        if (TextUtils.isEmpty(this.query)) {
            return;
        }

        this.items = items;
        this.lastQuery = query;
        notifyDataSetChanged();
    }

    public SearchSuggestion getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (TextUtils.isEmpty(constraint)) {
                    results.values = activity.loadRecentSearches();
                    showHeader = true;
                    // A null constraint is stored as "", which keeps query non-null for the blank
                    // check in publishResults.
                    query = constraint == null ? "" : constraint;
                } else {
                    // A new query triggers a suggestion request; the current items stay until it answers.
                    if (query == null || !query.toString().equalsIgnoreCase(constraint.toString().trim())) {
                        query = constraint;
                        String encoded = "";
                        try {
                            // UTF-8 is always supported in Java, so encoding does not fail in
                            // practice; if it did, an empty string would be sent.
                            encoded = URLEncoder.encode(constraint.toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        ChainedRequest request = CacheRouter.getInstance().fetchAutoSearchSuggest(activity, encoded, activity.getActivityKey());
                        // The activity receives the response, and the request is tagged with id 8.
                        request.setCallback(activity).setRequestId(8);
                        request.execute();
                    }
                    // While the header is shown, values stay null, so publishResults empties the
                    // list until setItems supplies suggestions.
                    if (!showHeader) {
                        results.values = items;
                    }
                }
                results.count = results.values == null ? 0 : ((ArrayList)results.values).size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs this on the main thread, so the list can be replaced here without
                // further synchronization.
                items = (ArrayList<SearchSuggestion>)results.values;
                // The list is redrawn only for a non-blank query, so after empty text the recent
                // searches are assigned but no change is announced.
                if (!StringHelper.isBlank((String) query)) {
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public boolean isEnabled(int position) {
        // Keeps the header row from being clicked or selected.
        if (showHeader && position == 0) {
            return false;
        }
        return super.isEnabled(position);
    }

}
