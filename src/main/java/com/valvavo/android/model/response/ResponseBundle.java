package com.valvavo.android.model.response;

import com.valvavo.android.model.response.details.Product2;
import java.util.ArrayList;

/**
 * A shop-the-look set: its products, the look's images (the first is the banner) and a summary of
 * how many items it holds and what they cost together.
 */
public class ResponseBundle {
    private Meta meta;
    private ArrayList<Badge> cartItems;
    private ArrayList<Product2> productGroups;

    public ArrayList<Product2> getProductGroups() {
        return productGroups;
    }

    public ArrayList<Badge> getCartItems() {
        return cartItems;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setProductGroups(ArrayList<Product2> productGroups) {
        this.productGroups = productGroups;
    }

    public void setCartItems(ArrayList<Badge> cartItems) {
        this.cartItems = cartItems;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /** Item count and total price of the whole look. */
    public static class Meta {
        private String itemCount;
        private String totalPrice;

        public Meta(String itemCount, String totalPrice) {
            this.itemCount = itemCount;
            this.totalPrice = totalPrice;
        }

        public String getItemCount() {
            return itemCount;
        }

        public String getTotalPrice() {
            return totalPrice;
        }
    }
}
