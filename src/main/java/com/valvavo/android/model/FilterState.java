/*
 * Holds a search query and two nullable switches; null keeps "not set" apart from false.
 */
package com.valvavo.android.model;

public class FilterState {
    private String query;
    private Boolean includeOutOfStock;
    private Boolean onlyDiscounted;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setIncludeOutOfStock(Boolean includeOutOfStock) {
        this.includeOutOfStock = includeOutOfStock;
    }

    public void setOnlyDiscounted(Boolean onlyDiscounted) {
        this.onlyDiscounted = onlyDiscounted;
    }
}
