/*
 * Span that measures and draws text with the medium face, index 2, taken once from the given
 * loader at construction. It also turns on subpixel text positioning.
 */
package com.valvavo.android.fonts;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontSpan extends MetricAffectingSpan {
    private Typeface typeface;
    private static LruCache<String, Typeface> cache = new LruCache<String, Typeface>(12);

    public FontSpan(FontLoader loader) {
        typeface = loader.getTypeface(2);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
        // OR-ing keeps every flag the paint already had set.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
