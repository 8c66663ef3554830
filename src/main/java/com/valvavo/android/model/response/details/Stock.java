/*
 * Holds a stock count and an availability flag, which stay 0 and false until their setters run.
 */
package com.valvavo.android.model.response.details;

public class Stock {
    private int quantity;
    private boolean available;

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
