/*
 * EditText that takes its typeface from the shared FontLoader in the same way as the custom
 * button. The FontType index chooses the face at inflation, and later style-based setTypeface
 * calls map bold to the loader's bold face and everything else to regular. Foreground drawables
 * are governed by a feature flag.
 */
package com.valvavo.android.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valvavo.android.R;
import com.valvavo.android.animation.FeatureFlags;

public class CustomFontEditText extends EditText {

    private void setFont(AttributeSet attrs) {
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FontType, 0, 0);
        int fontIndex;
        try {
            fontIndex = ta.getInteger(0, 0);
        } finally {
            ta.recycle();
        }
        if (FontLoader.instance == null)
            FontLoader.instance = new FontLoader(getContext());
        setTypeface(FontLoader.instance.getTypeface(fontIndex));
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
    }

    @Override
    public void setForeground(Drawable d) {
        // The drawable passed in is never applied: with the flag set the foreground is cleared,
        // otherwise the call changes nothing.
        if (FeatureFlags.isForegroundDisabled())
        {
            super.setForeground(null);
        }
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        // Outside the layout editor the passed typeface is ignored and only the style decides
        // between bold and regular.
        if (!isInEditMode()) {
            if (FontLoader.instance == null)
                FontLoader.instance = new FontLoader(getContext());
            if (style == Typeface.BOLD) {
                super.setTypeface(FontLoader.instance.bold);
            } else {
                super.setTypeface(FontLoader.instance.regular);
            }
        }

    }
}
