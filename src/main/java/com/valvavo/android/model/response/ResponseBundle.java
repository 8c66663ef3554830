package com.valvavo.android.model.response;

import com.valvavo.android.model.response.details.Product2;
import java.util.ArrayList;
public class ResponseBundle {
    private String meta;
    private String cartItems;
    private ArrayList<Product2> productGroups;

    public ArrayList<Product2> getProductGroups() {
        return productGroups;
    }

    public String getCartItems() {
        return cartItems;
    }

    public String getMeta() {
        return meta;
    }

    public void setProductGroups(ArrayList<Product2> productGroups) {
        this.productGroups = productGroups;
    }
}
