package com.valvavo.android.view.activity.callbacks;

import java.util.ArrayList;

import com.valvavo.android.model.response.catalog.RefineAttribute;

/**
 * Callback receiving a page of refine attributes.
 */
public interface ListPageListener {

    /**
     * Called with the items, the page and the length.
     *
     * @param data
     * @param page
     * @param length
     */
    void onPageLoaded(ArrayList<RefineAttribute> data, int page, int length);
}
