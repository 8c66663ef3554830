package com.valvavo.android.view.activity.callbacks;

import android.support.v7.widget.RecyclerView;

/**
 * Callback to bind a view holder.
 */
public interface ViewHolderBinder {

    /**
     * @param holder
     */
    void bind(RecyclerView.ViewHolder holder);
}
