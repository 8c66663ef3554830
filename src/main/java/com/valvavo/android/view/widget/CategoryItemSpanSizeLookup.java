/*
 * Gives every position in a GridLayoutManager one span, so each banner fills a single grid cell.
 */
package com.valvavo.android.view.widget;

import android.support.v7.widget.GridLayoutManager;

import com.valvavo.android.model.response.homesegment.Banner;

import java.util.ArrayList;

/**
 * Span size lookup giving every grid item a single span
 *
 */
public class CategoryItemSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

	private ArrayList<Banner> items;

	public CategoryItemSpanSizeLookup(ArrayList<Banner> tempItems) {
		items = tempItems;
	}

	@Override
	public int getSpanSize(int position) {
		// A fixed value of 1 for any position, including positions outside the list.
		int spanSize = 1;
		return spanSize;
	}
}
