package com.valvavo.android.model.response;

public class Filter2 {
    private String maxPrice;
    private String minPrice;
    private String priceRange;
    private String attributes;
    private String categoryFacet;

    public String getCategoryFacet() {
        return categoryFacet;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    /**
     * A value of one of the filters.
     */
    public static class FilterOption extends com.valvavo.android.model.response.catalog.FilterOption {
    }
}
