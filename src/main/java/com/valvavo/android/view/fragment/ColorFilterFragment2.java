/*
 * Edits the options of one refine attribute as a tappable grid where each tap switches an option
 * on or off. setFacetData must be called before the view is built, and it keeps a new
 * RefineAttribute built from the one passed in. onSizeClick flips the tapped option, adds or
 * removes its key in the attribute's value names and redraws that item. selectFacet later compares
 * this attribute with the entry in the shared SearchFilters and, only if they differ, writes a
 * copy back and asks RefineActivity to apply it. The host must be both a PositionListener and a
 * RefineActivity because of the casts used.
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
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.view.activity.RefineActivity;
import com.valvavo.android.view.activity.callbacks.PositionListener;
import com.valvavo.android.view.adapter.TextSizeAdapter;
import com.valvavo.android.view.widget.AutoFitGridRecyclerView;
import com.valvavo.android.view.widget.GridSpacingDecoration;

import java.util.ArrayList;

public class ColorFilterFragment2 extends BaseFragment implements TextSizeAdapter.OnSizeClickListener {

	// data
	private RefineAttribute facet;
	/**
	 * The option list shown by the adapter. It is taken from the local facet, and onSizeClick
	 * writes the tapped option back into it.
	 */
	public ArrayList<FilterOption> facetValues = null;
	/**
	 * Stored by setFacetData but not read anywhere else in this class.
	 */
	private int selectedPosition;

	// views
	private ViewGroup container;
	private AutoFitGridRecyclerView recyclerView;
	private TextSizeAdapter adapter;
	private PositionListener listener;

	public void setFacetData(RefineAttribute facet, int selectedSize) {
		this.facet = new RefineAttribute(facet);
		facetValues = this.facet.getOptions();
		this.selectedPosition = selectedSize;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			listener = (PositionListener)activity;

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + "must implement" + PositionListener.class.getSimpleName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The list and the facet are stored separately, and restoring prefers the facet's own
		// options, so the grid reflects the facet that carries the selection.
		if (outState != null) {
			outState.putParcelableArrayList("mapResList", facetValues);
			outState.putParcelable("facet", facet);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isReady();

		if (savedInstanceState != null) {
			facetValues = savedInstanceState.getParcelableArrayList("mapResList");
			facet = savedInstanceState.getParcelable("facet");
			if (facet != null) {
				facetValues = facet.getOptions();
			}
		}
		this.container = (ViewGroup)inflater.inflate(R.layout.fragment_filter_with_circle, container, false);
		initViews();
		setupAdapter();
		return this.container;
	}

	private void initViews() {
		recyclerView = (AutoFitGridRecyclerView)container.findViewById(R.id.recyclerview_color_filter);
	}

	private void setupAdapter() {
		adapter = new TextSizeAdapter(getActivity(), facetValues, this);
		// The span lookup is only set when the grid's layout manager is a GridLayoutManager. With
		// any other manager the default spans are used.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			((GridLayoutManager)recyclerView.getLayoutManager()).setSpanSizeLookup(new GridSpacingDecoration(facetValues, 1));
		}
		recyclerView.setAdapter(adapter);
	}


	@Override
	public void onBlock(ResponseHolder responseHolder) {
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu == null) {
			return;
		}
		menu.clear();
		int count = menu.size();
		for (int i = 0; i < count; i++) {
			MenuItem item = menu.getItem(i);
			item.setVisible(true);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns true only when the local facet differs from the one at position, after writing a
	 * copy into filterData and applying it. Returns false, with nothing changed, when they are
	 * equal.
	 */
	public boolean selectFacet(SearchFilters filterData, int position) {
		RefineAttribute newFacet = filterData.getFilters().get(position);

		if (this.facet.differsFrom(newFacet)) {

			// The previous facet is snapshotted before the list slot is overwritten with a copy of the
			// local facet, so later toggles here do not change the stored entry.
			RefineAttribute oldFacet = new RefineAttribute(newFacet);
			filterData.getFilters().set(position, new RefineAttribute(facet));

			((RefineActivity)getActivity()).applyFilter(facet, oldFacet);

			return true;
		}
		return false;
	}

	@Override
	public void onSizeClick(View view, final FilterOption size, final int sizePos) {

		((RefineActivity)getActivity()).toggleBottomLayout(true);
		// The check runs 200 ms after the bottom layout is toggled, so visibility is read from the
		// later layout. It scrolls only when the tapped item lies past the last fully visible one.
		// For example, with item 7 fully visible last, a tap on 9 scrolls and a tap on 5 does not.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (recyclerView != null) {
					GridLayoutManager gridLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
					int topSnappedItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
					if (sizePos > topSnappedItem) {
						recyclerView.smoothScrollToPosition(sizePos);
					}
				}
			}
		}, 200);

		// Each tap flips the option's enabled flag, so two taps on the same option return it to
		// its first state.
		if (!size.isEnabled()) {
			size.setEnabled(true);
		} else {
			size.setEnabled(false);
		}


		String sizeVal = size.getKey();

		ArrayList<String> ValueName = facet.getValueNames();

		// The key is kept in the facet's value names in step with the flag: it is added if absent
		// and removed if present. This makes differsFrom see the change when selectFacet runs.
		if (!ValueName.contains(sizeVal)) {
			ValueName.add(sizeVal);
		} else if (ValueName.contains(sizeVal)) {
			ValueName.remove(sizeVal);
		}

		facetValues.set(sizePos, size);
		if (adapter != null) {
			// The position is passed with the list so the adapter can redraw the tapped item.
			adapter.setItems(facetValues, sizePos);
		}

	}
}
