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
}
