/*
 * Renders the credits history as one row per entry, with its description, a signed amount coloured
 * by whether the entry's type is debit, and its date when it has one. Rows are recycled, so
 * getView sets every field on each call instead of relying on what the inflated layout starts
 * with.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.JrpHistory;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * List adapter for the credits history of JrpHistoryActivity: one row per entry with its
 * description, amount and date.
 */
public class JrpHistoryAdapter extends BaseAdapter {

    private final ArrayList<JrpHistory> items;
    private final Context context;

    public JrpHistoryAdapter(ArrayList<JrpHistory> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows no rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public JrpHistory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_gc_history, parent, false);
        JrpHistory item = getItem(position);
        ((TextView) row.findViewById(R.id.transaction_comment)).setText(item.getDescription());
        // Debits are shown in red with a minus sign, everything else as a credit.
        boolean debit = "debit".equalsIgnoreCase(item.getType());
        TextView amount = (TextView) row.findViewById(R.id.tv_amount);
        // The type is matched ignoring case, so "DEBIT" also gives the minus sign and red; an
        // amount of 50 reads as "- " followed by the rupee string and then 50.
        amount.setText((debit ? "- " : "+ ") + context.getString(R.string.string_rs) + item.getAmount());
        amount.setTextColor(context.getResources().getColor(debit ? R.color.item_gc_history_negative_red : R.color.color4aa301));
        TextView date = (TextView) row.findViewById(R.id.tv_date);
        // A blank date hides the field instead of leaving an empty gap; the text is still set each
        // time so a recycled row does not keep an earlier entry's date.
        date.setVisibility(StringHelper.isBlank(item.getDate()) ? View.GONE : View.VISIBLE);
        date.setText(item.getDate());
        return row;
    }
}
