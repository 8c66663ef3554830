package com.valvavo.android.view.activity.callbacks;

import com.valvavo.android.model.response.FilterOption;

/**
 * Callback for actions on a FilterOption.
 */
public interface ProductActionListener {

    /**
     * @param option
     */
    void onAdd(FilterOption option);

    /**
     * @param option
     */
    void onRemove(FilterOption option);

    /**
     * @param option
     */
    void onSelect(FilterOption option);

    /**
     * Called on load, without an option argument.
     */
    void onLoad();

    /**
     * @param message
     */
    void onError(String message);
}
