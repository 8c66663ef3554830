package com.valvavo.android.model.response;

import java.util.ArrayList;
public class AddressGroup {
    private String items;
    private String footer;
    private String title;
    private String subtitle;
    private ArrayList<AddressEntry> addresses;

    public void setAddresses(ArrayList<AddressEntry> addresses) {
        this.addresses = addresses;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<AddressEntry> getAddresses() {
        return addresses;
    }

    public String getTitle() {
        return title;
    }

    public String getFooter() {
        return footer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getItems() {
        return items;
    }
}
