/*
 * The scratch layer is an offscreen bitmap the size of the view, made lazily from the scratch
 * bitmap scaled to fit, or flat grey without one. onDraw copies it over what the view draws
 * beneath. Each touch stroke is built as a path and drawn into the layer with a CLEAR paint, which
 * makes those pixels transparent, and progress is measured by sampling alpha on a 20 by 20 grid.
 * setScratchBitmap and setScratchAll(false) drop the layer, so the next draw rebuilds it
 * unscratched; scratchAll hides the layer and reports 100.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The scratch layer of a scratch card: draws the unscratched image over what lies beneath, and a
 * finger drag erases it along its path. After each stroke it reports the erased share of the layer
 * (0 to 100) to its ScratchListener, and the end of a stroke as onScratchComplete.
 */
public class ScratchView extends View {

    /**
     * onScratchProgress follows every move and finger-up; onScratchComplete follows each finger-up
     * with whether every sampled cell is erased.
     */
    public interface ScratchListener {
        void onScratchProgress(float percent);

        void onScratchComplete(boolean isComplete);
    }

    /** The erased share is sampled on a grid of this many cells a side. */
    private static final int GRID = 20;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap scratchBitmap;
    private Bitmap layer;
    private Canvas layerCanvas;
    private ScratchListener listener;
    private boolean scratchable;
    private boolean backgroundClickable;
    private boolean scratchAll;
    /**
     * The previous touch point, used as the control point that smooths the stroke.
     */
    private float lastX, lastY;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR sets the pixels it covers to transparent instead of painting a colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // A 30 dp stroke, converted to px.
        erasePaint.setStrokeWidth(30 * context.getResources().getDisplayMetrics().density);
    }

    public void setScratchable(boolean scratchable) {
        this.scratchable = scratchable;
    }

    public void setOnScratchCallback(ScratchListener listener) {
        this.listener = listener;
    }

    /** Whether a tap that scratches nothing still counts as a click. */
    public void setBackgroundClickable(boolean clickable) {
        this.backgroundClickable = clickable;
        // Clickable lets the default touch handling turn taps into clicks.
        setClickable(clickable);
    }

    public void setScratchBitmap(Bitmap bitmap) {
        this.scratchBitmap = bitmap;
        // The old layer is dropped and rebuilt by ensureLayer at the next draw or touch.
        layer = null;
        invalidate();
    }

    /** Reveals the whole card (true) or covers it again (false). */
    public void setScratchAll(boolean scratchAll) {
        this.scratchAll = scratchAll;
        if (!scratchAll) {
            layer = null;
        }
        invalidate();
    }

    public boolean isScratchComplete() {
        return scratchAll;
    }

    private void ensureLayer() {
        // Nothing is made before the view has a size, and until then getScratchedPercent returns
        // 0.
        if (layer != null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        layer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (scratchBitmap != null) {
            // A null source rect scales the whole bitmap to the view.
            layerCanvas.drawBitmap(scratchBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else {
            layerCanvas.drawColor(0xFF9E9E9E);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scratchAll) {
            // Once all is revealed nothing is drawn over the content beneath.
            return;
        }
        ensureLayer();
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scratchable || scratchAll) {
            // When scratching is off or finished, touches reach default click handling only if the
            // background is clickable; otherwise they are not consumed.
            return backgroundClickable && super.onTouchEvent(event);
        }
        // A touch can come before the first draw, so the layer may not exist yet.
        ensureLayer();
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A quadratic curve to the midpoint, with the previous point as control, smooths
                // the stroke; the whole path since the down point is redrawn on each move.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                scratch();
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                scratch();
                if (listener != null) {
                    // True only when every sampled cell is erased, so a few untouched spots leave
                    // it false.
                    listener.onScratchComplete(getScratchedPercent() >= 100);
                }
                if (backgroundClickable) {
                    // Passes the finger-up to the default handling so a clickable background can
                    // react.
                    super.onTouchEvent(event);
                }
                break;
            default:
                break;
        }
        // Stored after every event, so the first move after a down curves from the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private void scratch() {
        // layerCanvas is null while the view has no size.
        if (layerCanvas != null) {
            layerCanvas.drawPath(path, erasePaint);
        }
        invalidate();
        if (listener != null) {
            listener.onScratchProgress(getScratchedPercent());
        }
    }

    /** The share of grid cells whose centre pixel is erased, 0 to 100. */
    public float getScratchedPercent() {
        if (scratchAll) {
            return 100;
        }
        if (layer == null) {
            return 0;
        }
        int cleared = 0;
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                // Samples the centre of each cell: with a width of 400 the cells are 20 wide, so i
                // 0 gives px 10 and i 19 gives 390.
                int px = (int) ((i + 0.5f) * layer.getWidth() / GRID);
                int py = (int) ((j + 0.5f) * layer.getHeight() / GRID);
                // The top byte is the alpha; zero means the CLEAR stroke erased that pixel.
                if ((layer.getPixel(px, py) >>> 24) == 0) {
                    cleared++;
                }
            }
        }
        // For example, 100 cleared cells out of 400 gives 25.
        return cleared * 100f / (GRID * GRID);
    }
}
