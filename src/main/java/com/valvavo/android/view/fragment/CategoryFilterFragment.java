/*
 * Shows the category facet of a search filter as a list, adds an "All ..." row for a selected
 * sub-level category, and passes each tap to the host activity. Both onAttach overloads cast the
 * host to the listener. The filter comes from setFilter or from the "refine" entry of the saved
 * state. onCreateView builds the list right after inflating the layout. When the filter or its
 * category facet is null, no adapter is set and no taps are reported.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvavo.android.R;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.adapter.CategoryAdapter3;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;

/**
 * Shows the category facet of a SearchFilters as a list and reports taps to the host, which must
 * implement OnCategorySelectedListener.
 */
public class CategoryFilterFragment extends android.support.v4.app.Fragment {

    public interface OnCategorySelectedListener {

        void onCategorySelected(int facetPosition, SearchFilters filter);
    }

    View rootView;
    ListView listView;
    SearchFilters filter;
    OnCategorySelectedListener listener;
    CategoryAdapter3 adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnCategorySelectedListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnCategorySelectedListener) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Saved under the same "refine" key that onCreateView reads back, so a recreated fragment
        // keeps its filter without another setFilter call.
        bundle.putParcelable("refine", filter);
    }

    /**
     * Must be called before onCreateView, because the list is built from this field there.
     */
    public void setFilter(SearchFilters filter) {
        this.filter = filter;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.filter_category_layout, container,
            false);
        // Saved state takes precedence over a filter given through setFilter.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("refine")) {
            filter = savedInstanceState.getParcelable("refine");
        }

        listView = (ListView) rootView.findViewById(R.id.list_category);
        setupList();
        return rootView;
    }

    private void setupList() {
        if (filter != null) {
            if (filter.getCategoryFilter() != null) {
                RefineAttribute refineAttribute = new RefineAttribute(filter.getCategoryFilter());
                // a selected sub-level option gets a top-level "All ..." copy inserted right after it
                if (refineAttribute.getSelectedIndex() != -1
                    && refineAttribute.getOptions().get(refineAttribute.getSelectedIndex()).getLevel() != 0) {
                    // Example: the selected option sits at index 3, has level 2 and is named
                    // "Shoes". A level-0, collapsed copy named "All Shoes" is inserted at index 4,
                    // and the option at index 3 is disabled. Every index here is read again from
                    // getSelectedIndex() after markSelected.
                    FilterOption filterOption =
                        new FilterOption(refineAttribute.getOptions().get(refineAttribute.getSelectedIndex()));
                    filterOption.setLevel(0);
                    filterOption.setExpanded(false);
                    refineAttribute.markSelected(refineAttribute.getSelectedIndex());
                    // Inserting the copy after the original moves every later option down one
                    // position.
                    refineAttribute.getOptions().add(refineAttribute.getSelectedIndex() + 1, filterOption);
                    refineAttribute.getOptions().get(refineAttribute.getSelectedIndex() + 1)
                        .setName("All " + filterOption.getName());
                    refineAttribute.getOptions().get(refineAttribute.getSelectedIndex()).setEnabled(false);
                }
                adapter = new CategoryAdapter3(getActivity(), refineAttribute);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            // position counts rows in the adapter's list, including any inserted
                            // "All" row. The filter passed is the field from setFilter or saved
                            // state, not refineAttribute.
                            listener.onCategorySelected(position, filter);
                        }
                    }
                });
                AppHelper.setViewTreeEnabled(listView, true);
            }
        }
    }
}
