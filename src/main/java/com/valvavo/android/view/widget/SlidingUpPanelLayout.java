package com.valvavo.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout with two children: the main content, and a panel that sits at the bottom showing only
 * its first panelHeight pixels while collapsed and covers the whole layout while expanded. A tap on
 * the collapsed panel expands it; a tap on the content while it is expanded collapses it and sets
 * tappedOutside. Touch can be turned off with setTouchEnabled.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN }

    /**
     * Panel callbacks; each listener overrides the ones it needs. slideDirection is positive while
     * the panel moves up and negative while it moves down.
     */
    public interface PanelSlideListener {
        default void onPanelSlide(View panel, float slideOffset, int slideDirection) { }
        default void onPanelCollapsed(View panel) { }
        default void onPanelExpanded(View panel) { }
        default void onPanelOpened(View panel) { }
        default void onPanelClosed(View panel) { }
        default void onPanelAnchored(View panel) { }
        default void onPanelHidden(View panel) { }
    }

    /** True when the last collapse came from a tap on the content outside the panel. */
    public boolean tappedOutside = false;

    private PanelState panelState = PanelState.COLLAPSED;
    private PanelSlideListener panelSlideListener;
    private int panelHeight = 0;
    private boolean touchEnabled = true;
    private View headerView;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** The view inside the panel that stays visible while collapsed. */
    public void setmHeaderView(View view) {
        headerView = view;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public boolean isPanelExpanded() {
        return panelState == PanelState.EXPANDED;
    }

    public boolean expandPanel() {
        return setPanelState(PanelState.EXPANDED);
    }

    public boolean collapsePanel() {
        return setPanelState(PanelState.COLLAPSED);
    }

    public boolean setPanelState(PanelState state) {
        if (state == panelState || getChildCount() < 2) {
            return false;
        }
        View panel = getChildAt(1);
        int direction = state == PanelState.EXPANDED ? 1 : -1;
        panelState = state;
        requestLayout();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(panel, state == PanelState.EXPANDED ? 1f : 0f, direction);
            switch (state) {
                case EXPANDED:
                    panelSlideListener.onPanelExpanded(panel);
                    panelSlideListener.onPanelOpened(panel);
                    break;
                case COLLAPSED:
                    panelSlideListener.onPanelCollapsed(panel);
                    panelSlideListener.onPanelClosed(panel);
                    break;
                case ANCHORED:
                    panelSlideListener.onPanelAnchored(panel);
                    break;
                case HIDDEN:
                    panelSlideListener.onPanelHidden(panel);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled || getChildCount() < 2 || ev.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        boolean onPanel = ev.getY() >= getChildAt(1).getTop();
        boolean intercept = panelState == PanelState.EXPANDED ? !onPanel : onPanel && ev.getY() < getChildAt(1).getTop() + panelHeight;
        if (intercept) {
            // An intercepted finger-up is never passed on to onTouchEvent, so handle the tap here.
            onTouchEvent(ev);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || getChildCount() < 2) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (panelState == PanelState.EXPANDED) {
                tappedOutside = ev.getY() < getChildAt(1).getTop();
                if (tappedOutside) {
                    collapsePanel();
                }
            } else {
                tappedOutside = false;
                expandPanel();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = i == 0 ? height - (panelState == PanelState.HIDDEN ? 0 : panelHeight) : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = 0;
            if (i == 1) {
                top = panelState == PanelState.EXPANDED ? 0
                        : panelState == PanelState.HIDDEN ? height : height - panelHeight;
            }
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
        }
    }
}
