/*
 * Holds a list of Section objects plus a count and a flag, all write-only here: there are setters
 * but no getters, and count is not derived from the list's size.
 */
package com.valvavo.android.model;

import com.valvavo.android.model.Section;
import java.util.ArrayList;
public class SectionsResponse {
    private ArrayList<Section> sections;
    private boolean flag;
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }
}
