package com.valvavo.android.model;

import com.valvavo.android.lib.recentlyviewed.RecentlyViewedItem;
import java.util.List;
public class RecentlyViewedHelper {
    private int itemCount;
    private List<RecentlyViewedItem> items;

    public void setItems(List<RecentlyViewedItem> items) {
        this.items = items;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String formatItems(int arg0, int arg1, String arg2, String arg3) {
        return null;
    }

    public String joinIds() {
        return null;
    }
}
