package com.valvavo.android.view.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * List scroll listener that reports the direction of each scroll, and STOP when the list comes to
 * rest.
 */
public abstract class ScrollListener implements AbsListView.OnScrollListener {

    public enum ScrollState {
        STOP, UP, DOWN
    }

    private int lastFirstVisible;
    private int lastTop;

    public abstract void onScrollState(ScrollState state);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            onScrollState(ScrollState.STOP);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        if (firstVisibleItem == lastFirstVisible && top == lastTop) {
            return;
        }
        // Content moving up (a later first row, or the same row higher) is a scroll down the list.
        boolean down = firstVisibleItem > lastFirstVisible
                || (firstVisibleItem == lastFirstVisible && top < lastTop);
        lastFirstVisible = firstVisibleItem;
        lastTop = top;
        onScrollState(down ? ScrollState.DOWN : ScrollState.UP);
    }
}
