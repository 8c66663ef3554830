package com.valvavo.android.attrs;

import com.valvavo.android.R;

/**
 * Attribute sets read by the app's own views, in the index order their readers use.
 */
public final class StyleableAttrs {

    /**
     * BaseEmptyLayout: 0 image, 1 centre action text, 2 title, 3 layout type, 4 left action text,
     * 5 first subtitle, 6 second subtitle.
     */
    public static final int[] EmptyScreenLayout = {
            R.attr.emptyImage, R.attr.centerActionText, R.attr.emptyTitle, R.attr.emptyLayoutType,
            R.attr.leftActionText, R.attr.emptySubtitle1, R.attr.emptySubtitle2
    };

    /** FloatLabelEditText and FloatLabelSpinnerText: index N is attribute flet0N_/fletN_. */
    public static final int[] FloatLabelEditText = {
            R.attr.flet00_widthMode, R.attr.flet01_gravity, R.attr.flet02_hint, R.attr.flet03_hintTextSize,
            R.attr.flet04_defaultLineColor, R.attr.flet05_activeLineColor, R.attr.flet06_inputMode,
            R.attr.flet07_unused, R.attr.flet08_infoText, R.attr.flet09_hasPadding, R.attr.flet10_maxLength,
            R.attr.flet11_iconMode, R.attr.flet12_rightText, R.attr.flet13_text, R.attr.flet14_textColor,
            R.attr.flet15_focusedColor, R.attr.flet16_unfocusedColor, R.attr.flet17_textSize
    };

    /** Font index, as the app's CustomFont views read it. */
    public static final int[] FontType = R.styleable.FontType;

    /** CircleImageView: 0 shadow (and fill) colour, 1 shadow radius in dp. */
    public static final int[] CircleImageView = {
            R.attr.circleShadowColor, R.attr.circleShadowRadius
    };

    /** StaticMessageHeaderSection: 0 link key, 1 long description key, 2 short description key. */
    public static final int[] StaticMessageHeaderAttr = {
            R.attr.headerLinkKey, R.attr.headerLongDescriptionKey, R.attr.headerShortDescriptionKey
    };

    private StyleableAttrs() {
    }
}
