/*
 * Pairs a product Size with its Stock; setters fill both, but only the size is read back, through
 * getSize.
 */
package com.valvavo.android.model.response.details;

public class ResultBundle {
    private Size size;
    private Stock stock;

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public Size getSize() {
        return size;
    }
}
