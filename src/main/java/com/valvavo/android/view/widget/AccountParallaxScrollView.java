/*
 * A ScrollView that moves a banner image at a fraction of the scroll distance for a parallax
 * effect. After inflation it finds a top layout and the banner by id. Every scroll change notifies
 * an optional listener and requests layout, and onLayout then pins the top layout at the origin
 * and offsets the banner by 0.4 of the scroll position. Children get FrameLayout layout params.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.valvavo.android.R;

public class AccountParallaxScrollView extends ScrollView {
    private View topLayout;

    private View bannerImage;
    private Context context;
    /**
     * onLayout uses its own -0.4F literal rather than this field, so editing the field alone
     * changes nothing.
     */
    final float parallaxFactor = -0.4F;
    private OnScrollChangedListener scrollListener;

    private int scrollOffset = 0;
    private GestureDetector gestureDetector;

    public AccountParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.scrollListener = onScrollChangedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        // Forces another onLayout so the banner is placed again for the new scroll offset.
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (topLayout != null) {
            int width = topLayout.getMeasuredWidth();
            int height = topLayout.getMeasuredHeight();
            // Held at the origin with its measured size, whatever the scroll position.
            topLayout.layout(0, 0, width, height);
        }
        if (bannerImage != null) {
            // Scroll Y comes from the view with id scroll_accountparallax, and negating it then
            // multiplying by -0.4 leaves 0.4 of it: scrollY 100 gives top 40. If no view has that
            // id, this line throws.
            int top = (int) (-findViewById(R.id.scroll_accountparallax).getScrollY() * -0.4F);
            bannerImage.layout(0, top, bannerImage.getMeasuredWidth(), top + bannerImage.getMeasuredHeight());
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only FrameLayout params pass; ViewGroup converts any other type through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return (p instanceof FrameLayout.LayoutParams);
    }


    private void initChildViews() {
        // Either lookup gives null when the id is absent, and onLayout then skips that view.
        topLayout = findViewById(R.id.relative_top_layout);
        bannerImage = findViewById(R.id.main_banner_image);
    }


    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent ev2, float distanceX, float distanceY) {
            // Reports a scroll only when vertical movement outweighs horizontal; equal distances
            // count as not vertical.
            if (Math.abs(distanceY) > Math.abs(distanceX))
                return true;
            else
                return false;
        }
    }

    public interface OnScrollChangedListener {
        /**
         * Called when the ScrollView scrolls to a new location. You can get the new scroll location with
         * getScrollX() and getScrollY().
         *
         * @param scrollView The ScrollView object that is being scrolled.
         * @param left       The new horizontal scroll origin.
         * @param top        The new vertical scroll origin.
         * @param oldLeft    The previous horizontal scroll origin.
         * @param oldTop     The previous vertical scroll origin.
         */
        void onScrollChanged(ScrollView scrollView, int left, int top, int oldLeft, int oldTop);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector has to see every event to follow a gesture; the event then goes to super in
        // both outcomes.
        boolean isMyScroll = gestureDetector.onTouchEvent(ev);
        if (isMyScroll) {
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
