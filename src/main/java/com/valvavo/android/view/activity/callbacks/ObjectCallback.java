package com.valvavo.android.view.activity.callbacks;

/**
 * Callback for the add-to-wishlist and remove-from-wishlist taps on a product.
 */
public interface ObjectCallback {

    /**
     * Receives an add-to-wishlist tap; the argument may be of any type.
     */
    void onAddToWishlistClick(Object data);

    void onRemoveFromWishlistClick(Object data);

}
