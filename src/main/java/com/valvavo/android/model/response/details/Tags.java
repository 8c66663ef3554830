package com.valvavo.android.model.response.details;

import java.util.ArrayList;
public class Tags {
    private ArrayList<String> tags;
    public static final String CREATOR = "creator";

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
