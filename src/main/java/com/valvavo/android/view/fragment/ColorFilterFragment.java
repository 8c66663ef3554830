/*
 * Shows the options of one refine attribute as a grid of color circles and lets the user toggle
 * them. The host calls updateFacet before the view is built, and onCreateView then restores any
 * saved state and hands the options list to the adapter. Each circle click flips the option's
 * enabled flag, adjusts selectedCount and adds or removes the option key in the facet's value
 * names. updateItem later compares the working facet with the entry at a given position in the
 * search filters. If they differ, it writes a copy back and asks the host activity to apply the
 * change.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.view.activity.RefineActivity;
import com.valvavo.android.view.activity.callbacks.PositionListener;
import com.valvavo.android.view.adapter.ColorCircleAdapter;
import com.valvavo.android.view.widget.AutoFitGridRecyclerView;

import java.util.ArrayList;

public class ColorFilterFragment extends BaseFragment implements ColorCircleAdapter.OnCircleClickListener {

    /**
     * Options shown in the grid, set by updateFacet or from saved state; setupAdapter passes this
     * list to the adapter, so it must be assigned before onCreateView runs.
     */
    public ArrayList<FilterOption> items = null;
    private AutoFitGridRecyclerView recyclerView;
    private ColorCircleAdapter adapter;
    private ViewGroup container;
    private RefineAttribute facet;
    private String filterName;
    private boolean colorFilter;
    private PositionListener listener;
    private int position;
    /**
     * Net count of toggles: plus one for each option turned on, minus one for each turned off;
     * kept across recreation through the saved state.
     */
    private int selectedCount = 0;

    /**
     * Stores a new RefineAttribute built from the given one and derives the title, color flag and
     * options from that new object; the position is stored as given.
     */
    public void updateFacet(RefineAttribute facet, int position) {
        this.facet = new RefineAttribute(facet);
        filterName = this.facet.getTitle();
        colorFilter = this.facet.isColorAttribute();
        items = this.facet.getOptions();
        this.position = position;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PositionListener; otherwise the cast fails and is
        // rethrown with the activity's string form in the message, so the error surfaces at attach
        // time.
        try {
            listener = (PositionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement" + PositionListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to a detached activity.
        listener = null;
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        //no implementation required
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the title, color flag, options, count and facet under fixed keys that onCreateView
        // reads back.
        if (outState != null) {
            outState.putString("filterName", filterName);
            outState.putBoolean("isColorFilter", colorFilter);
            outState.putParcelableArrayList("mapResList", items);
            outState.putInt("facetSelectedCount", selectedCount);
            outState.putParcelable("facet", facet);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        dismissProgress();
        if (savedInstanceState != null) {
            filterName = savedInstanceState.getString("filterName");
            colorFilter = savedInstanceState.getBoolean("isColorFilter");
            items = savedInstanceState.getParcelableArrayList("mapResList");
            selectedCount = savedInstanceState.getInt("facetSelectedCount");
            facet = savedInstanceState.getParcelable("facet");
            // The saved facet wins over the separately saved list: when present, its options
            // replace the list read from mapResList.
            if (facet != null) {
                items = facet.getOptions();
            }
        }

        // Inflated without attaching; the returned view is also kept as the container that
        // bindViews searches.
        container = (ViewGroup) inflater.inflate(R.layout.fragment_filter_with_circle, viewGroup, false);

        // bindViews must run before setupAdapter, which sets the adapter on the recycler view
        // found there.
        bindViews();
        setupAdapter();

        return container;
    }

    private void bindViews() {
        recyclerView = (AutoFitGridRecyclerView) container.findViewById(R.id.recyclerview_color_filter);
    }

    private void setupAdapter() {
        // The adapter gets this fragment as its click listener, so circle clicks arrive in
        // onCircleClick.
        adapter = new ColorCircleAdapter(getActivity(), items, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        menu.clear();
        int menuItemsCount = menu.size();
        for (int i = 0; i < menuItemsCount; i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true only when the working facet differs from the filter at the given position. In
     * that case the old entry is copied, the slot is replaced by a copy of the working facet, and
     * the host, which must be a RefineActivity, receives both to apply.
     */
    public boolean updateItem(SearchFilters searchFacetRes, int position) {
        RefineAttribute oldFacet = searchFacetRes.getFilters().get(position);
        if (facet.differsFrom(oldFacet)) {
            // Copied before the slot is overwritten so the previous state is still available to
            // applyFilter.
            RefineAttribute copyFacet = new RefineAttribute(oldFacet);
            searchFacetRes.getFilters().set(position, new RefineAttribute(facet));
            ((RefineActivity) getActivity()).applyFilter(facet, copyFacet);
            return true;
        }
        return false;
    }

    @Override
    public void onCircleClick(View view, FilterOption itemClicked, final int position) {
        ((RefineActivity) getActivity()).toggleBottomLayout(true);
        // Scroll the clicked circle into view if it is not fully visible
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // The delayed check only scrolls forward. For example, with items 0 to 7 fully
                    // visible, a click on 9 scrolls to it and a click on 3 does not.
                    if (position > lastVisibleItemPosition) {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }
            }
        }, 200);


        // Flips the option's enabled flag and keeps selectedCount in step: enabling adds one,
        // disabling subtracts one.
        if (!itemClicked.isEnabled()) {
            itemClicked.setEnabled(true);
            selectedCount++;
        } else {
            itemClicked.setEnabled(false);
            selectedCount--;
        }

        String key = itemClicked.getKey();
        // Toggles the clicked key in the facet's value names: an absent key is added and a present
        // one removed, so two clicks on the same circle leave the list as it was.
        ArrayList<String> selecetedKey = this.facet.getValueNames();
        if (!selecetedKey.contains(key)) {
            selecetedKey.add(key);
        } else if (selecetedKey.contains(key)) {
            selecetedKey.remove(key);
        }

        // Writes the option back at its index and tells the adapter which position changed.
        items.set(position, itemClicked);
        if (adapter != null) {
            adapter.setItems(items, position);
        }
    }
}
