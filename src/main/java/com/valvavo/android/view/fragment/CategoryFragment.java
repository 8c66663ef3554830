package com.valvavo.android.view.fragment;

import android.os.Bundle;

/**
 * The category browser of CategoriesActivity: the drill-down list of one top category, the one
 * named by the "SELECTED_CATEGORY" argument (the tree's default "women" when none is given), loaded
 * from the remote selection group.
 */
public class CategoryFragment extends CategoryDrillDownFragment {

    @Override public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            String selected = getArguments() == null ? null : getArguments().getString("SELECTED_CATEGORY");
            savedInstanceState = new Bundle();
            savedInstanceState.putString("selectedCategory", selected == null ? "women" : selected);
        }
        super.onCreate(savedInstanceState);
    }
}
