package com.valvavo.android.model;

import android.content.Context;

import com.valvavo.android.lib.recentlyviewed.RecentlyViewedItem;
import com.valvavo.android.util.CollageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the recently viewed products of a personalised widget: their count, the collage image
 * built from their pictures (see CollageUrlBuilder) and their ids for the widget's link.
 */
public class RecentlyViewedHelper {

    private final Context context;
    private List<RecentlyViewedItem> items = new ArrayList<>();

    public RecentlyViewedHelper(Context context) {
        this.context = context;
    }

    public void setItems(List<RecentlyViewedItem> items) {
        this.items = items == null ? new ArrayList<RecentlyViewedItem>() : items;
    }

    public int getItemCount() {
        return items.size();
    }

    /** The collage of the items' images, height by width, on the given background; null when none can be built. */
    public String formatItems(int height, int width, String baseUrl, String background) {
        return new CollageUrlBuilder().buildCollageUrl(items, height, width, baseUrl, background);
    }

    /** The items' ids joined by commas, e.g. "11,12,13". */
    public String joinIds() {
        StringBuilder ids = new StringBuilder();
        for (RecentlyViewedItem item : items) {
            if (ids.length() > 0) ids.append(',');
            ids.append(item.getId());
        }
        return ids.toString();
    }
}
