package com.valvavo.android.model;

import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import java.util.ArrayList;
public class CartSummary {
    private int count;
    private RefineAttribute shippingInfo;
    private ArrayList<FilterOption> items;
    private ArrayList<String> codes;
    private String footer;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setCodes(ArrayList<String> codes) {
        this.codes = codes;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<FilterOption> getItems() {
        return items;
    }

    public RefineAttribute getShippingInfo() {
        return shippingInfo;
    }

    public ArrayList<String> getCodes() {
        return codes;
    }

    public void setShippingInfo(RefineAttribute shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public void setItems(ArrayList<FilterOption> items) {
        this.items = items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getFooter() {
        return footer;
    }
}
