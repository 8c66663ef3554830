/*
 * Draws a span's replacement as an orange label inside a dashed black rectangle, with an optional
 * bitmap drawn at the rectangle's top-right corner. getSize measures the original characters with
 * the host paint and stores that width. draw then uses the stored width for the rectangle and the
 * icon position, so getSize has to run before draw.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class TagSpan extends ReplacementSpan {

    private Context context;
    private final Paint dashPaint = new Paint();
    private final Paint bitmapPaint;
    private final Paint textPaint;
    private String text;
    private Bitmap icon;
    private float textSize;
    private int textWidth;

    public TagSpan(Context context, String text, Bitmap bitmap, float textSize) {

        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.BLACK);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4, 4, 4, 4}, 1));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.parseColor("#f68c24"));
        textPaint.setAntiAlias(true);
        this.text = text;
        this.icon = bitmap;

        // Shrinks the requested size by 5 percent, e.g. 40 becomes 38, before it is truncated to
        // an int for the paint.
        textSize -= (textSize * 0.05f);
        this.textSize = textSize;
        textPaint.setTextSize((int) this.textSize);

        this.context = context;

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width comes from the underlying characters, not from the label that draw paints, so
        // a longer label can extend past the box.
        textWidth = (int) paint.measureText(text, start, end);
        return textWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence textCS, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        float dpi = context.getResources().getDisplayMetrics().density;
        // Offsets are in dp scaled by density; e.g. at density 2 the label sits 4px below the
        // baseline and the box reaches 8px below it.
        canvas.drawText(text, x, y + (2 * dpi), textPaint);

        canvas.drawRect(x, top, x + textWidth, y + (4 * dpi), dashPaint);
        if (icon != null) {


            // Places the icon 8dp left of the box's right edge and 5dp above its top, rounding
            // each offset to whole pixels.
            canvas.drawBitmap(icon, x + textWidth - (int) (8 * dpi + 0.5f), top - (int) (5 * dpi + 0.5f), bitmapPaint);
        }

    }

}
