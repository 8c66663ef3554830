/*
 * Receives a chosen wishlist entry, as CartWishlistAdapter does for move-to-cart.
 */
package com.valvavo.android.cart;

import com.valvavo.android.model.response.menu.MenuEntry;

public interface WishlistItemListener {
    void onItemSelected(MenuEntry item);
}
