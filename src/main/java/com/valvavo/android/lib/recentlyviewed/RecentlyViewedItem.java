package com.valvavo.android.lib.recentlyviewed;

/**
 * A product the user looked at: its style id, name, brand (category), image and link.
 */
public class RecentlyViewedItem {
    private Long id;
    private String description;
    private String category;
    private String url;
    private String imageUrl;

    public Long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
