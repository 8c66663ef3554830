/*
 * Lists gift card transactions as RecyclerView rows built from Promotion2 entries given through
 * setItems. The overridden hooks send holder creation to inflateViewHolder and binding to
 * bindItem. bindItem hands the entry, or null past the list end, to HistoryViewHolder.bind and
 * attaches a click handler that reports the row view and position to the listener. Debit entries
 * show in red with a minus prefix, and anything else in green with a plus.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class GiftCardHistoryAdapter extends InterstitialBaseAdapter {
    /**
     * Backing list; getContentCount and getItem treat null as empty.
     */
    ArrayList<Promotion2> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    /**
     * Caches the three text views and the row's inflated size. bind rewrites every shown field and
     * the row size, so it must run for each position a holder takes.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView amountText;
        private TextView commentText;
        private TextView dateText;
        private final int layoutWidth;
        private final int layoutHeight;

        /**
         * The view must already carry layout params, which inflateViewHolder ensures by passing
         * the parent to inflate.
         */
        public HistoryViewHolder(View view) {
            super(view);
            this.layoutWidth = view.getLayoutParams().width;
            this.layoutHeight = view.getLayoutParams().height;
            initViews(view);
        }

        private void initViews(View view) {
            this.commentText = (TextView) view.findViewById(R.id.transaction_comment);
            this.amountText = (TextView) view.findViewById(R.id.tv_amount);
            this.dateText = (TextView) view.findViewById(R.id.tv_date);
        }

        public void bind(Promotion2 promotion) {
            int amountColor;
            String amountPrefix;
            // The layout params are read before the null check because both branches may change
            // them.
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if (promotion != null) {
                Context context = this.itemView.getContext();
                String defaultPrefix = "+ ";
                // Terms are compared ignoring case, so "Debit" or "DEBIT" also count as debits;
                // any other value is shown as a credit.
                if (promotion.getTerms().equalsIgnoreCase("debit")) {
                    this.commentText.setText(context.getString(R.string.debit_gift_card_comment));
                } else {
                    this.commentText.setText(context.getString(R.string.credit_gift_card_comment));
                }
                int defaultColor = context.getResources().getColor(R.color.color4aa301);
                if (promotion.getTerms().equalsIgnoreCase("debit")) {
                    amountColor = context.getResources().getColor(R.color.item_gc_history_negative_red);
                    amountPrefix = "- ";
                } else {
                    amountColor = defaultColor;
                    amountPrefix = defaultPrefix;
                }
                this.amountText.setTextColor(amountColor);
                // For a debit with label 500, the text is "- ", then the string_rs text, then
                // "500".
                StringBuilder sb = new StringBuilder();
                sb.append(amountPrefix);
                sb.append(context.getString(R.string.string_rs));
                sb.append(promotion.getLabel());
                this.amountText.setText(sb.toString());
                // The link text fills the date line; a blank link removes that line from layout.
                if (!StringHelper.isBlank(promotion.getLink())) {
                    this.dateText.setVisibility(View.VISIBLE);
                    this.dateText.setText(promotion.getLink());
                } else {
                    this.dateText.setVisibility(View.GONE);
                }
                p.width = this.layoutWidth;
                p.height = this.layoutHeight;
                this.itemView.setLayoutParams(p);
                // Visibility is reset as well as size, since a null bind left this holder GONE.
                this.itemView.setVisibility(View.VISIBLE);
            } else {
                // Collapse the row entirely when there is no entry for it
                this.itemView.setVisibility(View.GONE);
                // Zero size as well as GONE, so the empty row takes no space in the list. A
                // recycled holder that later binds a real entry gets its inflated size back.
                p.height = 0;
                p.width = 0;
                this.itemView.setLayoutParams(p);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    public GiftCardHistoryAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for positions at or past the end, or when no list is set; bind then collapses
     * that row.
     */
    private Promotion2 getItem(int position) {
        if (this.items == null || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    protected int getContentCount() {
        return this.items == null ? 0 : this.items.size();
    }

    protected HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gc_history, parent, false));
    }

    /**
     * Each bind attaches a new listener, replacing the old one. That listener captures this bind's
     * position, so a click reports the position the row had when it was bound.
     */
    public void bindItem(HistoryViewHolder historyViewHolder, final int position) {
        historyViewHolder.bind(getItem(position));
        historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftCardHistoryAdapter.this.listener.onItemClick(v, position);
            }
        });
    }

    /**
     * Keeps the given list reference without copying, so later changes to that list show up in
     * getContentCount and getItem.
     */
    public void setItems(ArrayList<Promotion2> items) {
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected int getContentViewType(int position) {
        return 0;
    }
}
