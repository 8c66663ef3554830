package com.valvavo.android.view.activity.callbacks;

import java.util.ArrayList;

import com.valvavo.android.model.response.catalog.RefineAttribute;

/**
 * Callback receiving a page of refine attributes.
 */
public interface PageLoadListener {

    /**
     * @param data items
     * @param page
     */
    void onPageResult(ArrayList<RefineAttribute> data, int page);
}
