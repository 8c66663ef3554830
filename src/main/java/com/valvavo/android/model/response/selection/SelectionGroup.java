/*
 * Keeps every selectable item and the selected ones in insertion-ordered maps keyed by the same
 * string.
 */
package com.valvavo.android.model.response.selection;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SelectionGroup {
    private LinkedHashMap<String, SelectionItem> selectedItems = new  LinkedHashMap<>();
    private LinkedHashMap<String, SelectionItem> allItems = new  LinkedHashMap<>();

    public LinkedHashMap<String, SelectionItem> getAllItems() {
        return allItems;
    }

    public void setAllItems(LinkedHashMap<String, SelectionItem> allItems) {
        // Adds each item whose isSelected is true to selectedItems under its key, without clearing
        // selectedItems first, so selections from an earlier call remain. The flags must be set
        // before this is called.
        this.allItems = allItems;
        for (String aKey : allItems.keySet()) {
            SelectionItem item = allItems.get(aKey);
            if (item.isSelected()) {
                selectedItems.put(aKey, item);
            }
        }
    }

    public LinkedHashMap<String, SelectionItem> getSelectedItems() {
        return selectedItems;
    }

    public ArrayList<SelectionItem> getAllItemList() {
        // A new list of the values in insertion order; changing it does not change the map.
        return new ArrayList<>(allItems.values());
    }


}
