/*
 * Return page content: a note and a list of option strings, both null until assigned.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;
public class ReturnPageResponse {
    private String note;
    private ArrayList<String> options;

    public ArrayList<String> getOptions() {
        return options;
    }

    public String getNote() {
        return note;
    }
}
