package com.valvavo.android.model;

import java.util.ArrayList;
public class CartSummary {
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
}
