/*
 * Specializes SingleChoiceAdapter for ChoiceProvider items, using each item's getChoice() text as
 * its label.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;

import com.valvavo.android.view.activity.callbacks.ChoiceProvider;

import java.util.ArrayList;

public class ChoiceAdapter<T extends ChoiceProvider> extends SingleChoiceAdapter<T> {

    public ChoiceAdapter(Context context, ArrayList<T> data) {
        super(context, data);
    }

    @Override
    public String toLabel(T item) {
        return item.getChoice();
    }
}
