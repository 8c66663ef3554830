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

    private StyleableAttrs() {
    }
}
