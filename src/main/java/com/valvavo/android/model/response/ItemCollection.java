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
}
