/*
 * Groups Product2 entries under display text (title, caption, label, header and footer) together
 * with a count. Every field is a plain get/set pair with no checks. count is stored separately,
 * and nothing here keeps it equal to the size of the product list.
 */
package com.valvavo.android.model.response.catalog2;

import java.util.ArrayList;

public class ProductGroup {

    private String title;
    private String caption;
    private String label;
    private int count;
    /**
     * Null until setProducts is called; getProducts returns the stored list itself, not a copy.
     */
    private ArrayList<com.valvavo.android.model.response.catalog2.Product2> products;
    private String header;
    private String footer;

    /**
     * Leaves every field at its default: null strings and list, and count 0.
     */
    public ProductGroup(){

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public ArrayList<Product2> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product2> products) {
        this.products = products;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
