/*
 * Cart line holding a product name, chosen quantity, option values and a maximum quantity. The
 * maximum can be set but has no getter here. setQuantity stores any int as given, with no check
 * against maxQuantity.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;
public class CartLine {
    private int maxQuantity;
    private String name;
    private ArrayList<OptionValue> options;
    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    public ArrayList<OptionValue> getOptions() {
        return options;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setOptions(ArrayList<OptionValue> options) {
        this.options = options;
    }
}
