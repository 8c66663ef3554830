/*
 * Describes one item of a return order through getters: image URL, a free flag, and quantity,
 * size, price, name and brand. Quantity and price are strings, so callers parse them before using
 * them as numbers.
 */
package com.valvavo.android.model.response;

public class ReturnOrderItem {
    private String imageUrl;
    private boolean free;
    private String quantity;
    private String size;
    private String price;
    private String name;
    private String brand;

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSize() {
        return size;
    }

    public String getQuantity() {
        return quantity;
    }

    public boolean isFree() {
        return free;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
