/*
 * Refresh layout that lets a pull-to-refresh start only when the app bar is at offset 0, the
 * attached list (if any) is at its top, and the default check finds no scroll. It also gives up
 * drags that move sideways beyond the touch slop. The app bar state only arrives through
 * onOffsetChanged, so this view must be added as an offset listener on the AppBarLayout for that
 * check to have any effect.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.valvavo.android.R;

/**
 * Custom implementation of SwipeToRefresh
 * Takes an optional RecyclerView and the AppBarLayout offset into account
 * when deciding whether the child can scroll up.
 */

public class CustomSwipeToRefreshView extends SwipeRefreshLayout implements AppBarLayout.OnOffsetChangedListener{

    private RecyclerView recyclerView;
    /**
     * Starts false until an offset arrives; any nonzero offset counts as collapsed, even a partly
     * scrolled bar.
     */
    private boolean appBarCollapsed=false;
    private float touchStartX;
    private int touchSlop;

    public CustomSwipeToRefreshView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        setColorSchemeResources(R.color.primary_black);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    public void setRecyclerView(RecyclerView recyclerView)
    {
        this.recyclerView=recyclerView;
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true blocks the refresh; it becomes false only when every check in the nested
        // conditions finds nothing above to scroll to.
        boolean flag=true;
        if(!appBarCollapsed && (recyclerView == null || !recyclerView.canScrollVertically(-1)))
        {
            if(!super.canChildScrollUp())
            {
                flag=false;
            }
        }

        return flag;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarCollapsed=verticalOffset!=0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch
                touchStartX = MotionEvent.obtain(ev).getX();
                break;

            // After the finger moves sideways more than the scaled touch slop since the down
            // event, the layout refuses to intercept; smaller moves fall through to the default
            // handling.
            case MotionEvent.ACTION_MOVE:
                float dX = ev.getX();

                float xDiff = Math.abs(dX - touchStartX);
                if (xDiff > touchSlop)
                    return false;

                default:
        }

        return super.onInterceptTouchEvent(ev);
    }
}
