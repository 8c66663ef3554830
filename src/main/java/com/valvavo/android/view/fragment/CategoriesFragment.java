/*
 * Shows the home categories as a grid that fills in once RemoteConfig has loaded the home model,
 * or shows an error text when no model arrives. onAttach stores the host activity as a scroll
 * callback before the view exists, and populateCategories later passes it the vertical direction
 * of each scroll. The number of columns depends on screen size and orientation. Tapping a category
 * starts CategoriesActivity with the chosen value and its position.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.CategoriesActivity;
import com.valvavo.android.view.adapter.CategoryAdapter2;

import java.lang.ref.WeakReference;

public class CategoriesFragment extends BaseFragment implements CategoryAdapter2.OnCategoryClickListener {

	/**
	 * A weak reference, so the fragment does not keep the activity reachable. get() can return
	 * null once the activity has been collected, and addScrollListener allows for that.
	 */
	private WeakReference<BrandsFragment.ScrollCallback> listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.fragment_category, container, false);
		// The categories are filled in asynchronously when the home model loads. The view is
		// captured so the callback can bind into it after this method has returned, unless the
		// fragment has been left by then.
		RemoteConfig.getInstance(getActivity()).loadHomeModel(new RemoteConfig.Callback2<SelectionGroup>() {
			@Override
			public void onLoaded(SelectionGroup selectionGroup) {
				// The load can finish after the fragment has been detached. In that case
				// getActivity() would be null when the column count is worked out, so nothing is
				// bound.
				if (isAdded()) {
					populateCategories(view, selectionGroup);
				}
			}
		});

		return view;
	}

	private void populateCategories(View view, SelectionGroup selectionGroup) {
		RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.rv_categories);
		if (selectionGroup != null) {
			CategoryAdapter2 categoryAdapter = new CategoryAdapter2(getContext(), selectionGroup.getAllItemList());
			categoryAdapter.setItemClickListener(this);
			// Phones use 2 columns. Large screens use 3 in portrait and 4 in landscape, so a
			// tablet turned sideways goes from 3 columns to 4.
			int columnCount = 2;
			if(Valvavo.isLargeScreen) {
				if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					columnCount = 4;
				} else {
					columnCount = 3;
				}
			}
			GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
			recyclerView.setLayoutManager(gridLayoutManager);
			// The adapter is given the same column count as the GridLayoutManager, so the two stay
			// in step.
			categoryAdapter.setColumnCount(columnCount);
			recyclerView.setAdapter(categoryAdapter);
		} else {
			view.findViewById(R.id.tv_error_message).setVisibility(View.VISIBLE);
		}
		// The scroll listener is attached even when the error text is shown. listener is always
		// set here because onAttach runs before onCreateView.
		addScrollListener(recyclerView, listener.get());
	}

	private void addScrollListener(RecyclerView rvSelections, final BrandsFragment.ScrollCallback callback) {
		rvSelections.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// dy is zero when RecyclerView reports a layout pass without vertical movement, so
				// those calls are skipped. A negative dy means the list moved toward its top and
				// is sent as true, for example dy = -12 gives onScroll(true).
				if (callback != null && dy != 0) {
					callback.onScroll(dy < 0);
				}
			}
		});
	}

	@Override
	public void onBlock(ResponseHolder responseHolder) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// A host that is not a ScrollCallback fails here when it attaches, not later during a
			// scroll.
			listener = new WeakReference<>((BrandsFragment.ScrollCallback)activity);
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement OnRenderAttached");
		}
	}

	@Override
	public void onCategoryClick(SelectionItem selectionItem, int position) {
		Intent intent = new Intent(getActivity(), CategoriesActivity.class);
		intent.putExtra("SELECTED_CATEGORY", selectionItem.getValue());
		intent.putExtra("CLICKED_POSITION", position);
		// The receiving activity decides from this flag which category navigation to open.
		intent.putExtra("TO_OPEN_NEW_CATEGORY", AppHelper.isNewCategoryNav(getContext()));
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.exit_still);
	}
}
