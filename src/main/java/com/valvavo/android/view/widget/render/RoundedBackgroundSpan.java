/*
 * Draws a span's characters in white over a rounded rectangle in the rating-green colour; the
 * colours and text size are read from resources once, in the constructor. getSize reports the
 * width of the text under the surrounding paint. draw fills that width from the top to the bottom
 * of the line and centres the text inside it using its own paint.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import com.valvavo.android.R;

public class RoundedBackgroundSpan extends ReplacementSpan {
    /**
     * Corner radius in pixels, shared by all instances.
     */
    private static int cornerRadius = 4;

    private int backgroundColor = 0;
    private Paint textPaint;
    private float textSize;

    public RoundedBackgroundSpan(Context context) {
        super();
        backgroundColor = context.getResources().getColor(R.color.rating_green);
        textPaint = new TextPaint();
        textPaint.setColor(context.getResources().getColor(R.color.white));
        textSize = context.getResources().getDimension(R.dimen.text_size_12);
        textPaint.setTextSize(textSize);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        RectF rect = new RectF(x, top,
                x + measureTextWidth(paint, text, start, end), bottom);
        // This changes the colour on the paint object passed in by the layout.
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        Rect textR = new Rect();
        textPaint.getTextBounds(text.toString(), start, end, textR);

        // Horizontal centring uses half the gap between the two paints' widths. The baseline sits
        // (line height minus text size) / 2 above bottom, so a 40 px line with 30 px text puts it
        // 5 px above bottom.
        canvas.drawText(text, start, end,
                x + (measureTextWidth(paint, text, start, end)
                        - measureTextWidth(textPaint, text, start, end)) / 2,
                bottom - (rect.height() - textSize) / 2, textPaint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // fm is left untouched, so line height follows the surrounding text.
        return Math.round(paint.measureText(text, start, end));
    }

    private float measureTextWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
