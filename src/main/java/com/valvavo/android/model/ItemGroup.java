/*
 * Pairs a list of response holders, the groups, with a list of filter-option items. Both lists are
 * stored and returned as given, with no copy and no empty default, so each reads null until set.
 */
package com.valvavo.android.model;

import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.FilterOption;
import java.util.ArrayList;
public class ItemGroup {
    private ArrayList<ResponseHolder> groups;
    private ArrayList<FilterOption> items;

    public void setItems(ArrayList<FilterOption> items) {
        this.items = items;
    }

    public void setGroups(ArrayList<ResponseHolder> groups) {
        this.groups = groups;
    }

    public ArrayList<FilterOption> getItems() {
        return items;
    }

    public ArrayList<ResponseHolder> getGroups() {
        return groups;
    }
}
