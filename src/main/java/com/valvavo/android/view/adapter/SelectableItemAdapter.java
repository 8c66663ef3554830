/*
 * Single-choice adapter over Option items, where only options with a quantity above zero can be
 * selected.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;

import com.valvavo.android.model.response.details.Option;

import java.util.ArrayList;

public class SelectableItemAdapter extends ChoiceAdapter<Option> {

    public SelectableItemAdapter(Context context, ArrayList<Option> items) {
        super(context, items);
    }

    @Override
    public boolean isSelected(int position) {
        Option item = getItem(position);
        // An out-of-stock option reads as unselected even if its flag is set.
        return item.isSelected() && item.getQuantity() > 0;
    }

    // Toggles the clicked item; only items in stock can change their selection.
    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);
        ArrayList<Option> items = getItems();
        // Example: A is selected with quantity 2 and B has quantity 3. Clicking B clears A and
        // selects B. Clicking A again only clears it.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getQuantity() > 0) {
                if (items.get(i).isSelected()) {
                    items.get(i).setSelected(false);
                } else if (i == position) {
                    items.get(i).setSelected(true);
                }
            }
        }
    }
}
