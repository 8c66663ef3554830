package com.valvavo.android.model.response;

import java.util.ArrayList;
public class ItemCollection {
    private String serviceTypes;
    private boolean pickupAvailable;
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

    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    public String getServiceTypes() {
        return serviceTypes;
    }
}
