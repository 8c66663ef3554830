/*
 * ViewPager whose touch handling can be switched off or filtered by two flags. With paging
 * disabled, both touch methods return false and the pager ignores every gesture. With horizontal
 * swipes disabled, each down event stores its start point and clears the notified flag, and any
 * later move that is mostly horizontal is refused in both the touch and intercept paths, telling
 * the listener once per gesture. All other events, and every event when neither flag is set, go to
 * ViewPager as usual.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Custom Viewapger
 * Can disable swipe functionality globally using {@link #setPagingDisable(boolean)}
 * Can disable listen to horizontal swipe gesture using {@link #setDisableHorizontalSwipe(boolean)}
 */
public class CustomViewPager extends ViewPager {

    /**
     * Told about a horizontal drag the pager refused while horizontal swipes are disabled; called
     * at most once between two down events.
     */
    public interface HorizontalSwipeListener{

        public void onHorizontalSwipe();
    }

    private boolean pagingDisabled;
    private boolean horizontalSwipeDisabled;
    private float downX;
    private float downY;
    private HorizontalSwipeListener swipeListener;
    /**
     * Shared by onTouchEvent and onInterceptTouchEvent, so a gesture seen by both methods still
     * notifies only once.
     */
    private boolean horizontalSwipeNotified;

    /**
     * The listener may be null; both touch paths check it before calling.
     */
    public void setmListener(HorizontalSwipeListener listener) {
        this.swipeListener = listener;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(pagingDisabled)
            return false;
        if(horizontalSwipeDisabled) {
            float x;
            float y;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    horizontalSwipeNotified = false;
                    return super.onTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    x = ev.getX();
                    y = ev.getY();
                    // A move counts as horizontal only when x travel is more than twice y travel;
                    // e.g. dx 30 and dy 10 give 15 > 10, so the move is refused, while dx 30 and
                    // dy 20 give 15 < 20 and pass to ViewPager.
                    if (Math.abs(x - downX) * 0.5f > Math.abs(y - downY)) {
                        if (swipeListener != null && !horizontalSwipeNotified) {
                            horizontalSwipeNotified = true;
                            swipeListener.onHorizontalSwipe();
                        }
                        return false;
                    }
                    return super.onTouchEvent(ev);
                default:
                    return super.onTouchEvent(ev);
            }
        }else{
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(pagingDisabled)
            return false;
        if(horizontalSwipeDisabled) {
            float x;
            float y;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    horizontalSwipeNotified = false;
                    return super.onInterceptTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    x = ev.getX();
                    y = ev.getY();
                    // Same test as in onTouchEvent; returning false keeps the pager from taking
                    // the gesture away from its children.
                    if (Math.abs(x - downX) * 0.5f > Math.abs(y - downY)) {
                        if (swipeListener != null && !horizontalSwipeNotified) {
                            horizontalSwipeNotified = true;
                            swipeListener.onHorizontalSwipe();
                        }
                        return false;
                    }
                    return super.onInterceptTouchEvent(ev);
                default:
                    return super.onInterceptTouchEvent(ev);
            }
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Checked before the horizontal swipe flag on every event, so it overrides that flag from the
     * next touch on.
     */
    public void setPagingDisable(boolean flag) {
        pagingDisabled=flag;
    }

    public void setDisableHorizontalSwipe(boolean flag) {
        horizontalSwipeDisabled=flag;
    }
}
