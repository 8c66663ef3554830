/*
 * Holds a list of product options read through getOptions, which gives null while the list is
 * unassigned.
 */
package com.valvavo.android.model;

import java.util.ArrayList;
import com.valvavo.android.model.response.ProductOption;
public class OptionList {
    private ArrayList<ProductOption> options;

    public void addOption(ProductOption option) {
    }

    public ArrayList<ProductOption> getOptions() {
        return options;
    }
}
