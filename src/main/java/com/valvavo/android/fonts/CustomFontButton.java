/*
 * Button whose typeface comes from the shared FontLoader. When inflated, the FontType attribute
 * picks a font index. The two-argument setTypeface ignores the typeface it is given and picks only
 * by style: bold gives the loader's bold face, and any other style gives regular.
 */
package com.valvavo.android.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.valvavo.android.R;

public class CustomFontButton extends Button {

    private void setFont(AttributeSet attrs) {
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FontType, 0, 0);
        // Index 0, regular, is used when the attribute is absent.
        int fontIndex = 0;
        try {
            fontIndex = ta.getInteger(0, 0);
        } finally {
            ta.recycle();
        }
        // Whichever view needs the loader first creates it, and every later view reuses it.
        if (FontLoader.instance == null)
            FontLoader.instance = new FontLoader(getContext());
        setTypeface(FontLoader.instance.getTypeface(fontIndex));
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
    }


    @Override
    public void setTypeface(Typeface typeface, int style) {
        // In the layout editor nothing is applied, and super is not called either.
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
