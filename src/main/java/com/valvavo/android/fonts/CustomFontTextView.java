/*
 * TextView that applies the shared FontLoader's typeface and can fill its text from the "messages"
 * configuration store. Inflation first sets the font from the FontType index and then sets the
 * text from the tag and default attributes. Style-based setTypeface calls map bold to the bold
 * face and all other styles to regular. The context-only constructor applies neither font nor
 * text.
 */
package com.valvavo.android.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

public class CustomFontTextView extends TextView {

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


    public void setTranslatedText(String tag, String defaultValue) {
        // A blank tag or default leaves the current text unchanged.
        if (StringHelper.isBlank(tag) || StringHelper.isBlank(defaultValue)) {
            return;
        }
        // The stored message for the tag wins, and the default is shown when no message is stored.
        super.setText(MobileAppsConfig.getMobileAppsStorage().getString("messages", tag, defaultValue));
    }

    public void setStaticText(AttributeSet attrs) {
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView, 0, 0);
        try {
            // Index 1 is read as the tag and index 0 as the default. Example: with only a default
            // set, the tag is blank and the text comes from the layout as usual.
            setTranslatedText(ta.getString(1), ta.getString(0));
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void setForeground(Drawable d) {
        // The drawable passed in is never applied: with the flag set the foreground is cleared,
        // otherwise nothing happens.
        if (FeatureFlags.isForegroundDisabled())
        {
            super.setForeground(null);
        }
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(attrs);
        setStaticText(attrs);
    }
    
    /**
     * Keeps the platform's default typeface and text, since setFont and setStaticText run only in
     * the constructor that takes attributes.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }


    @Override
    public void setTypeface(Typeface typeface, int style) {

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
