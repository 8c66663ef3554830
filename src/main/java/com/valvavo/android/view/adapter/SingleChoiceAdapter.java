/*
 * Generic single-choice list that shows each item as a radio button next to a text label, with
 * recycled rows keeping their views in a ChoiceHolder tag. Subclasses can change the label through
 * toLabel and the checked rule through isSelected. By default the label is the item's toString and
 * only selectedPosition is checked.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvavo.android.R;

import java.util.ArrayList;

public class SingleChoiceAdapter<T> extends BaseAdapter {

    private ArrayList<T> items;
    /**
     * -1 leaves every radio button unchecked.
     */
    private int selectedPosition = -1;
    protected LayoutInflater inflater;

    public SingleChoiceAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        ChoiceHolder holder;
        final T item = getItem(position);
        if (convertview == null) {
            holder = new ChoiceHolder();
            convertview = inflater.inflate(R.layout.dialog_row_single_choice, null);
            holder.radioButton = (RadioButton) convertview.findViewById(R.id.single_choice_radio);
            holder.textView = (TextView) convertview.findViewById(R.id.single_choice_text);
            convertview.setTag(holder);
        } else {
            holder = (ChoiceHolder) convertview.getTag();
        }

        holder.textView.setText(toLabel(item));
        // The checked state is set on every bind, so a recycled row never keeps another position's
        // state.
        holder.radioButton.setChecked(isSelected(position));
        return convertview;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    protected String toLabel(T item) {
        return item.toString();
    }

    protected boolean isSelected(int position) {
        return selectedPosition == position;
    }

    /**
     * This only stores the value; the radio buttons change after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show after
     * notifyDataSetChanged.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    private class ChoiceHolder {
        RadioButton radioButton;
        TextView textView;
    }
}
