/*
 * Callback pair for a tapped list item and for that item's move-to-cart action.
 */
package com.valvavo.android.cart;

public interface ItemCallback<DATA> {
    void onItemClicked(DATA item);

    void onMoveToCart(DATA item);
}
