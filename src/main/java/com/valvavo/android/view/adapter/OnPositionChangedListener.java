/*
 * Single-method callback that receives an integer position when it changes.
 */
package com.valvavo.android.view.adapter;

public interface OnPositionChangedListener {

    public void onPositionChanged(int position);
}
