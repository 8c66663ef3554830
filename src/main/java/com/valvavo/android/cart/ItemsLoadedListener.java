/*
 * Receives the menu entries once they have been loaded.
 */
package com.valvavo.android.cart;

import java.util.ArrayList;

import com.valvavo.android.model.response.menu.MenuEntry;

public interface ItemsLoadedListener {
    void onItemsLoaded(ArrayList<MenuEntry> items);
}
