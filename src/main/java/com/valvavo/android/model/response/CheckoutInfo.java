package com.valvavo.android.model.response;

import java.util.ArrayList;
public class CheckoutInfo {
    private ArrayList<ProductSummary> products;
    private ArrayList<DeliveryOption> options;
    private DeliveryOption shipping;

    public void setShipping(DeliveryOption shipping) {
        this.shipping = shipping;
    }

    public void setOptions(ArrayList<DeliveryOption> options) {
        this.options = options;
    }

    public void setProducts(ArrayList<ProductSummary> products) {
        this.products = products;
    }
}
