package com.valvavo.android.view.activity.callbacks;

import com.valvavo.android.model.response.homesegment.Banner;

/**
 * Callback receiving a banner.
 */
public interface ResultListener {

    /**
     * @param banner
     */
    void onResult(Banner banner);

}
