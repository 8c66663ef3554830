/*
 * Nested scroll view that reports each scroll change twice. It first tells an optional direction
 * listener whether the move went down, then tells each registered scroll listener the change in
 * offset rather than the absolute position.
 */
package com.valvavo.android.view.widget.parallax;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import java.util.List;

public class CustomNestedScrollView extends NestedScrollView {

    /**
     * Null means no listeners are notified; this class reads the list but never fills it.
     */
    protected List<ScrollListener> scrollListeners;
    private ScrollDirectionListener directionListener;

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(directionListener != null) {
            // A zero vertical change (t == oldt) reports false, the same as an upward move.
            directionListener.onScrollDirectionChanged(t > oldt); /* scrolling down */
        }

        if (scrollListeners != null) {
            int size = scrollListeners.size();
            for(int i = 0;i < size;i++)
                scrollListeners.get(i).onScrolled(this, l - oldl, t - oldt);
        }
    }

    public void setDirectionListener(ScrollDirectionListener listener) {
        directionListener = listener;
    }

    public interface ScrollListener {
        void onScrolled(CustomNestedScrollView scrollView, int l, int t);
    }

    public interface ScrollDirectionListener {
        void onScrollDirectionChanged(boolean directionDown);
    }

}
