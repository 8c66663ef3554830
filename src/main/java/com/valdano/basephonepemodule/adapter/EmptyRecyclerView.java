/*
 * Shows a separate placeholder view whenever the attached adapter has zero items, and hides it
 * otherwise. A placeholder is set through setBlankErrorView or setCustomView. setAdapter moves one
 * shared observer from the old adapter to the new one, so later count changes keep calling the
 * same visibility check. The placeholder is never added to any layout here, so callers must place
 * it themselves.
 */
package com.valdano.basephonepemodule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdano.basephonepemodule.R;

public class EmptyRecyclerView extends RecyclerView {

    /**
     * Placeholder whose visibility is toggled; while it is null, visibility updates do nothing.
     */
    View emptyView;

    /**
     * Re-evaluates the empty view's visibility on full data-set changes and on range inserts
     * or removals.
     */
    final RecyclerView.AdapterDataObserver emptyViewObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyViewVisibility();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * emptyView must contain a TextView with id tv_blank_error and an ImageView with id
     * iv_blank_error; if either is missing, a NullPointerException is thrown after the field is
     * assigned.
     */
    public void setBlankErrorView(View emptyView, String msg, Drawable drawable) {
        this.emptyView = emptyView;
        ((TextView) emptyView.findViewById(R.id.tv_blank_error)).setText(msg);
        ((ImageView) emptyView.findViewById(R.id.iv_blank_error)).setImageDrawable(drawable);
        updateEmptyViewVisibility();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Unregistering from the replaced adapter keeps its later changes from toggling this
        // placeholder.
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if(oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyViewObserver);
        }
        super.setAdapter(adapter);
        if(adapter != null) {
            adapter.registerAdapterDataObserver(emptyViewObserver);
        }
        // Also runs for a null adapter, but then the placeholder's visibility is left unchanged.
        updateEmptyViewVisibility();
    }

    public void setCustomView(View customView) {
        this.emptyView = customView;
        updateEmptyViewVisibility();
    }

    void updateEmptyViewVisibility() {
        if(emptyView != null && getAdapter() != null) {
            // Example: 3 items gives GONE, and 0 items gives VISIBLE.
            emptyView.setVisibility(getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
