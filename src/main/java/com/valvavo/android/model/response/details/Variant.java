/*
 * Describes one colour and size combination of a product by colour, size, barcode and
 * availability; Product2 keeps a list of these as its colour options. The availability flag stays
 * false until setAvailable runs.
 */
package com.valvavo.android.model.response.details;

public class Variant {
    private boolean available;
    private String color;
    private String barcode;
    private String size;

    public void setSize(String size) {
        this.size = size;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSize() {
        return size;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
