package com.jalrafen.mynaco.builders.resultset;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen-level counterpart of the ecommerce result set. The constructor creates empty content
 * group and custom dimension maps, so callers can put entries at once. The product, impression and
 * promotion lists and the product action still start as null, and equality comes from
 * EventResultset.
 */
public class GAECommerceScreenEventResultSet extends EventResultset implements Serializable {

    public Map<String, String> mContentGroupMap;

    public String productListName;

    public String impressionListName;

    public List<Product> productList;

    public List<Product> impressionList;

    public List<Promotion> promotionList;

    public ProductAction productAction;

    public String promotionAction;

    public String screenName;

    public String storeFrontId;

    /**
     * Keyed by Integer dimension index, unlike the content group map, which is keyed by String.
     */
    public Map<Integer, String> mCustomDimensionsMap;

    public GAECommerceScreenEventResultSet() {
        this.mContentGroupMap = new HashMap<>();
        this.mCustomDimensionsMap = new HashMap<>();
    }
}
