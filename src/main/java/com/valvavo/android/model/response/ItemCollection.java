package com.valvavo.android.model.response;

import java.util.ArrayList;
public class ItemCollection {
    private ArrayList<Address3> items;
    private boolean hasMore;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(ArrayList<Address3> items) {
        this.items = items;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public ArrayList<Address3> getItems() {
        return items;
    }

    /** ServiceabilityParser keeps "serviceable" (pickup available) in hasMore. */
    public boolean isPickupAvailable() {
        return hasMore;
    }

    /** The serviceability entries, each an Address3 holding its service type. */
    public ArrayList<Address3> getServiceTypes() {
        return items;
    }
}
