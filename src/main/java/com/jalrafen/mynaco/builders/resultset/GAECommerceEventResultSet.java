/*
 * Carries the fields of an ecommerce event in the Google Analytics Product, ProductAction and
 * Promotion types. It has no constructor, so every list and object field stays null until
 * assigned, and it keeps EventResultset's eventId-only equality.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.io.Serializable;
import java.util.List;

public class GAECommerceEventResultSet extends EventResultset implements Serializable {

    public String screenName;

    public String category;

    public String action;

    public String label;

    public Long value;

    public String productListName;

    public String impressionListName;

    public List<Product> productList;

    public List<Product> impressionList;

    public List<Promotion> promotionList;

    public ProductAction productAction;

    public String promotionAction;

    public int type;
}
