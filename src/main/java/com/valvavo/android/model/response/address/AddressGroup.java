/*
 * Groups address entries in a list that is null until filled; there is no setter.
 */
package com.valvavo.android.model.response.address;

import java.util.ArrayList;
public class AddressGroup {
    private ArrayList<AddressEntry> entries;

    public ArrayList<AddressEntry> getEntries() {
        return entries;
    }
}
