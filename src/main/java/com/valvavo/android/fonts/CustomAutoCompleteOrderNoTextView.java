/*
 * Auto-complete field whose suggestion strings are split on a separator string resource, quoted so
 * it matches literally. On selection only the part before the first separator goes into the field.
 */
package com.valvavo.android.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.valvavo.android.R;

import java.util.regex.Pattern;

public class CustomAutoCompleteOrderNoTextView extends AutoCompleteTextView {

    public CustomAutoCompleteOrderNoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return ((String) selectedItem).split(Pattern.quote(getContext().getString(R.string.order_tracker_saved_orderno_time_separator)))[0];
    }
}
