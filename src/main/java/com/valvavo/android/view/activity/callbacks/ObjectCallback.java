package com.valvavo.android.view.activity.callbacks;

/**
 * Callback receiving objects through two separate events.
 */
public interface ObjectCallback {

    /**
     * Receives the first of two object events; the argument may be of any type.
     */
    void onAddToWishlistClick(Object data);

    void onRemoveFromWishlistClick(Object data);

}
