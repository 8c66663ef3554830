package com.valvavo.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valvavo.android.R;

/**
 * Subclass of RangeSeekBar which defines common set of attributes.
 */
public class PriceSeekBar extends RangeSeekBar<Integer> {

    /**
     * Creates seek bar with default configuration (all values are predefined).
     *
     * @param context the context
     */
    public PriceSeekBar(Context context, AttributeSet attrs) throws IllegalArgumentException {
        // The range is fixed at 0 to 100; the super constructor may throw
        // IllegalArgumentException.
        super(0, 100, context, attrs);
        setDefaultColor(context.getResources().getColor(R.color.text_color_66));
    }
}
