/*
 * Holds a product's price, link, quantity, size, description, colour and availability for a
 * notification, exposed through getters only; no method here assigns a field, so unassigned ones
 * read null, 0 or false.
 */
package com.valvavo.data;

public class NotificationData {
    private String price;
    private String url;
    private int quantity;
    private String size;
    private String description;
    private String color;
    private boolean available;

    public boolean isAvailable() {
        return available;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getSize() {
        return size;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }
}
