package com.valvavo.android.view.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.valvavo.android.R;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The order numbers this device placed (saved by the thank-you page as "order number, time
 * separator, time", newest first), offered as suggestions in the guest tracking screen's order
 * number field.
 */
public class RecentOrdersAdapter extends ArrayAdapter<String> {

    public RecentOrdersAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        String saved = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.order_tracker_saved_orders), "");
        if (!StringHelper.isEmpty(saved)) {
            addAll(Arrays.asList(saved.split(context.getString(R.string.order_tracker_saved_orders_separator))));
        }
    }
}
