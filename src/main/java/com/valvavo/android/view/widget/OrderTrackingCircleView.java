package com.valvavo.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round marker of one tracking state; its background drawable shows the state (waiting,
 * cancelled, done), and the row's connecting line is aligned to it.
 */
public class OrderTrackingCircleView extends View {

    public OrderTrackingCircleView(Context context) {
        super(context);
    }

    public OrderTrackingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderTrackingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
