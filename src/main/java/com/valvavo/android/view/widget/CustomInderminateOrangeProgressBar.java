/*
 * Tints the indeterminate spinner drawable with one color, set in the constructor, so the bar
 * draws in that color whenever it shows indeterminate progress.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.valvavo.android.R;
import com.valvavo.android.animation.FeatureFlags;

public class CustomInderminateOrangeProgressBar extends ProgressBar {


    public CustomInderminateOrangeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mutate() gives this bar its own drawable state, so the color filter does not spread to
        // other bars sharing the same drawable.
        Drawable drawable = getIndeterminateDrawable().mutate();
        drawable.setColorFilter(FeatureFlags.getColor(context, R.color.primary_black), android.graphics.PorterDuff.Mode.SRC_IN);
    }
}
