package com.valvavo.android.view.activity.callbacks;

/**
 * Callback receiving a choice with its index and selection state.
 */
public interface SelectionListener {

    /**
     * @param choice
     * @param index
     * @param isSelected
     */
    void onSelected(String choice, int index, boolean isSelected);

}
