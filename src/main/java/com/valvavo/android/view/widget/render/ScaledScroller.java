package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll animations run for a set multiple of the requested duration.
 */
public class ScaledScroller extends Scroller {

    private double durationScale = 1D;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * @param scale Scale to apply to duration, 1.0f = same duration, 2.0f
     *              is twice as long etc...
     */
    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy,
                            int duration) {
        // The scaled duration is cut to an int: 250 ms times 1.5 gives 375 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }

}
