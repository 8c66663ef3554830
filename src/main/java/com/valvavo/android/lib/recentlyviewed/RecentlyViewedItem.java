package com.valvavo.android.lib.recentlyviewed;

public class RecentlyViewedItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
