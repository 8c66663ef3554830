/*
 * Product2 subtype with its own color and brand fields and a list of ScheduledEvent variants.
 * Color is stored only in this class, while brand is stored here and in the base.
 */
package com.valvavo.data;

import java.util.ArrayList;

public class ProductGroup extends Product2 {
    private String color;
    private String brand;
    private ArrayList<ScheduledEvent> variants;

    public ProductGroup() {
        variants = new ArrayList<>();
    }

    @Override
    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String getColor() {
        return this.color;
    }

    /**
     * The brand set here is also copied to Product2's brand.
     */
    @Override
    public void setBrand(String brand) {
        this.brand = brand;
        super.setBrand(brand);
    }

    public ArrayList<ScheduledEvent> getVariants() {
        return variants;
    }
}
