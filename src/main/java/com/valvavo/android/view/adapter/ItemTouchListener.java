/*
 * Callbacks for a RecyclerView row being selected and later cleared, each given that row's view
 * holder.
 */
package com.valvavo.android.view.adapter;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchListener {

    void onRowSelected(RecyclerView.ViewHolder item);

    void onRowClear(RecyclerView.ViewHolder item);
}
