/*
 * Brand listing grouped under index keys. It holds a LinkedHashMap from each key to its brands,
 * which keeps insertion order, and a separate list of keys. Nothing here keeps the two in step.
 */
package com.valvavo.android.model.response;

import java.util.LinkedHashMap;
import java.util.ArrayList;
public class BrandsResponse {
    private ArrayList<String> indexKeys;
    private LinkedHashMap<String,ArrayList<Brand>> brandsMap;

    public LinkedHashMap<String,ArrayList<Brand>> getBrandsMap() {
        return brandsMap;
    }

    public ArrayList<String> getIndexKeys() {
        return indexKeys;
    }

    public void setBrandsMap(LinkedHashMap<String,ArrayList<Brand>> brandsMap) {
        this.brandsMap = brandsMap;
    }

    public void setIndexKeys(ArrayList<String> indexKeys) {
        this.indexKeys = indexKeys;
    }
}
