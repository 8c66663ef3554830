/*
 * Adds only a constructor typed to a MenuEntry list. It keeps the five-item cap and all click
 * handling of CartWishlistAdapter.
 */
package com.valvavo.android.cart;

import android.content.Context;

import com.valvavo.android.model.response.menu.MenuEntry;

import java.util.ArrayList;

public class SimpleCartWishlistAdapter extends CartWishlistAdapter {

    public SimpleCartWishlistAdapter(Context context, ArrayList<MenuEntry> data) {
        super(context, data);
    }

}
