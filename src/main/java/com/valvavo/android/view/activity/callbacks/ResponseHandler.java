package com.valvavo.android.view.activity.callbacks;

import com.valvavo.android.model.response.catalog.Sort;
import com.valvavo.android.model.response.catalog.SortOption;

/**
 * Callback receiving a sort and one of its options.
 */
public interface ResponseHandler {

    /**
     * Receives a sort together with one of its options.
     */
    void onResponse(Sort sort, SortOption option);

}
