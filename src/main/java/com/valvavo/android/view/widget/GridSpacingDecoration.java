/*
 * Span lookup for a GridLayoutManager over filter options: an option whose key is non-blank and
 * longer than four characters takes two spans, and any other option or any position past the list
 * end takes one.
 */
package com.valvavo.android.view.widget;

import android.support.v7.widget.GridLayoutManager;

import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class GridSpacingDecoration extends GridLayoutManager.SpanSizeLookup {

  private int spanCount;
  private ArrayList<FilterOption> items;

  @Override public int getSpanSize(int position) {
    if (position >= items.size()) return 1;
    FilterOption item = items.get(position);
    if (!StringHelper.isBlank(item.getKey()) && item.getKey().length() > 4) {
      return 2;
    } else {
      return 1;
    }
  }

  public GridSpacingDecoration(ArrayList<FilterOption> items, int spanCount) {
    this.spanCount = spanCount;
    this.items = items;
  }
}
