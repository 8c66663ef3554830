/*
 * Lists trending search strings in a RecyclerView, with an optional header row. While hideHeader
 * is false, position 0 is a non-clickable "popular searches" header and every later adapter
 * position is shifted down by one to index trends. setHideHeader and setTrends both refresh the
 * whole list. Tapping a trend row reports the shown text and its index within trends to the
 * TrendClickListener.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;

import java.util.ArrayList;

public class SearchTrendAdapter extends RecyclerView.Adapter<SearchTrendAdapter.TrendViewHolder> {


    /**
     * The caller's list is stored as given by the constructor and setTrends.
     */
    private ArrayList<String> trends = new ArrayList<>();
    private Context context;
    /**
     * False by default, so the header row is shown until setHideHeader(true).
     */
    private boolean hideHeader;
    private TrendClickListener listener;

    public SearchTrendAdapter(Context context, ArrayList<String> trends) {
        this.context = context;
        this.trends = trends;
    }

    public void setListener(TrendClickListener listener) {
        this.listener = listener;
    }

    public void setHideHeader(boolean hide) {
        hideHeader = hide;
        notifyDataSetChanged();
    }

    public void setTrends(ArrayList<String> trends) {
        this.trends = trends;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TrendViewHolder holder, int pos) {
        bindHolder(holder, pos);
    }

    @Override
    public TrendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // With 5 trends the count is 6 while the header shows and 5 when it is hidden.
        return hideHeader ? trends.size() : trends.size() + 1;
    }

    public static class TrendViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final View rootView;

        public TrendViewHolder(View v) {
            super(v);
            rootView = v;
            textView = (TextView) v.findViewById(R.id.text1);
        }
    }

    public TrendViewHolder createHolder(ViewGroup parent, int viewType) {
        return new TrendViewHolder(
                LayoutInflater.from(context).inflate(R.layout.search_trend_item, parent, false));
    }

    public void bindHolder(TrendViewHolder holder, int pos) {
        // Header and trend rows share one view type, so each branch sets size, colour, background
        // and clickability to undo what a recycled row carried.
        if (!hideHeader && pos <= 0) {
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_14));
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
            // The header text is the popular_searches string in upper case.
            holder.textView.setText(context.getString(R.string.popular_searches).toUpperCase());
            holder.textView.setClickable(false);
            holder.rootView.setBackgroundColor(
                    context.getResources().getColor(R.color.text_color_f7));
        } else {
            if (!hideHeader) {
                // Adapter position 3 with the header shown maps to trends index 2.
                pos -= 1;
            }
            holder.textView.setText(trends.get(pos));
            // The tag holds the trends index, not the adapter position, so the callback position
            // ignores the header.
            holder.textView.setTag(pos);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_16));
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.textView.setTextColor(Color.BLACK);
            holder.textView.setClickable(true);
            // A new listener is set on each bind and reads the listener field at click time, so
            // setListener called later still takes effect.
            holder.textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int pos = (Integer) view.getTag();
                        // The reported search string is the view's current text, the same value
                        // bound from trends.
                        listener.onTrendClicked(((TextView) view).getText().toString(), pos);
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped trend text and its index within trends.
     */
    public interface TrendClickListener {

        void onTrendClicked(String search, int pos);
    }
}
