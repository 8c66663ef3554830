/*
 * RecyclerView that swaps visibility with a separate empty view: an observer on the current
 * adapter shows the empty view and hides the list when the item count is zero, and does the
 * reverse otherwise.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom subclass of RecyclerView that allows displaying an empty item view.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    private Adapter<?> observedAdapter;

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the whole-set onChanged callback is overridden, so range notifications such as item
     * inserts leave visibility as it was.
     */
    private AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        if (observedAdapter != null) {
            // Detaching from the old adapter keeps its later changes from toggling this view.
            observedAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        observedAdapter = adapter;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Syncs visibility at once; the check is skipped while emptyView is null, and setEmptyView
        // does not run it, so call setEmptyView before setAdapter.
        emptyObserver.onChanged();
    }

    //set empty view
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
