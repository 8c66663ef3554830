package com.valvavo.android.view.adapter;

import android.content.Context;

import com.valvavo.android.model.response.details.Option;

import java.util.ArrayList;

/**
 * The rows of the size dialog: one size label each, checked while that size is selected.
 */
public class SizeAdapter extends SingleChoiceAdapter<Option> {

    public SizeAdapter(Context context, ArrayList<Option> sizes) {
        super(context, sizes);
    }

    @Override
    protected String toLabel(Option item) {
        return item.getLabel();
    }

    @Override
    public boolean isSelected(int position) {
        return getItem(position).isSelected();
    }

    /** Selects the size at the position and clears every other one. */
    public void select(int position) {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setSelected(i == position);
        }
    }
}
