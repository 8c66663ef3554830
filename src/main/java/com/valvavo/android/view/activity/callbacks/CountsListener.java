package com.valvavo.android.view.activity.callbacks;

import java.util.HashMap;

/**
 * Callback receiving counts keyed by name.
 */
public interface CountsListener {

    /**
     * @param counts
     */
    void onCounts(HashMap<String, Integer> counts);

}
