/*
 * Holds a labelled group of Option entries with a count. Label and count can only be written here.
 * getOptions returns the stored list itself, so changes a caller makes to that list show in this
 * group.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.model.response.details.Option;
import java.util.ArrayList;
public class OptionGroup {
    private ArrayList<Option> options;
    private int count;
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }
}
