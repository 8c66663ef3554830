/*
 * Wraps a list of Address2 items that starts empty and has no setter.
 */
package com.valvavo.android.model.response.details;

import java.util.ArrayList;

public class ItemBundle {

    private ArrayList<Address2> items = new ArrayList<Address2>();


    public ItemBundle(){

    }

    public ArrayList<Address2> getItems() {
        return items;
    }
}
