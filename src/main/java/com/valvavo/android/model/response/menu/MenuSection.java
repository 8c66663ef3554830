/*
 * Groups MenuEntry objects with a count and a list of integer indexes. The count is stored on its
 * own and is not derived from the entries list. The getters return the live lists, so callers can
 * edit them in place.
 */
package com.valvavo.android.model.response.menu;

import java.util.ArrayList;

public class MenuSection {
    private int count;
    private ArrayList<MenuEntry> entries = new ArrayList<>();
    private ArrayList<Integer> indexes = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<MenuEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<MenuEntry> entries) {
        this.entries = entries;
    }

    public ArrayList<Integer> getIndexes() {
        return indexes;
    }

    public void setIndexes(ArrayList<Integer> indexes) {
        this.indexes = indexes;
    }
}
