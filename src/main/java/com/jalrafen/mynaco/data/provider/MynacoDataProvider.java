/*
 * Holds lookup tables that turn the app's own event names and attribute keys into Facebook
 * analytics names, plus three event-ID lists, all on one lazily created shared instance. The
 * constructor only creates empty collections, and the Facebook maps stay empty until initializeFB
 * runs.
 */
package com.jalrafen.mynaco.data.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MynacoDataProvider {
    private static MynacoDataProvider mInstance;

    public ArrayList<String> GAEventIDList;
    public ArrayList<String> MAEventIDList;
    public ArrayList<String> FBEventIDList;

    public Map<String, String> FBEventAttributeMap;
    public Map<String, String> FBEventMap;


    /**
     * Creates the instance on the first call and returns that same object afterwards. The
     * constructor is public, so separate instances can also exist.
     */
    public static MynacoDataProvider getSharedInstance() {
        if (mInstance == null) {
            mInstance = new MynacoDataProvider();
        }
        return mInstance;
    }

    public MynacoDataProvider() {
        GAEventIDList = new ArrayList<>();
        MAEventIDList = new ArrayList<>();
        FBEventIDList = new ArrayList<>();

        FBEventAttributeMap = new HashMap<>();
        FBEventMap = new HashMap<>();

    }

    /**
     * Fills both maps, and calling it again writes the same values. Several source keys share one
     * target: "pdp-add-to-wishlist" and "add-to-wishlist" both become "fb_mobile_add_to_wishlist",
     * so the map cannot be reversed one-to-one.
     */
    public void initializeFB() {
        FBEventMap.put("ecommerce-pdp-add-to-cart", "fb_mobile_add_to_cart");
        FBEventMap.put("pdp-view", "fb_mobile_content_view");
        FBEventMap.put("pdp-add-to-wishlist", "fb_mobile_add_to_wishlist");
        FBEventMap.put("add-to-wishlist", "fb_mobile_add_to_wishlist");
        FBEventMap.put("product-list-loaded", "fb_mobile_search");
        FBEventMap.put("order-purchase", "fb_mobile_purchase");

        // A key not listed here has no entry, so looking it up in this HashMap yields null.
        FBEventAttributeMap.put("styleId", "fb_content_id");
        FBEventAttributeMap.put("product-styleId", "fb_content_id");
        FBEventAttributeMap.put("purchased-order-style-ids", "fb_content_id");
        FBEventAttributeMap.put("currency", "fb_currency");
        FBEventAttributeMap.put("content-type", "fb_content_type");
        FBEventAttributeMap.put("searchText", "fb_search_string");
        FBEventAttributeMap.put("success", "fb_success");
        FBEventAttributeMap.put("price-mrp", "MRP_PRICE");
        FBEventAttributeMap.put("screenName", "SCREEN_NAME");
        FBEventAttributeMap.put("category-subcategory-article_type", "CATEGORY");
        FBEventAttributeMap.put("brand", "BRAND");
    }
}
