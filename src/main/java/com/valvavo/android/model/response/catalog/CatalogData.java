package com.valvavo.android.model.response.catalog;

public class CatalogData {
    private String facetData;
    private String viewType;

    public String getViewType() {
        return viewType;
    }

    public String getFacetData() {
        return facetData;
    }
}
