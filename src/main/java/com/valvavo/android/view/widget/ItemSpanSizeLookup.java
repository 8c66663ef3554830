/*
 * Decides how many grid columns each catalog item spans, based on the product's discount value. An
 * item whose discount is 1 through 6 takes the whole row. All other values, and positions past the
 * end of the list, span one column.
 */
package com.valvavo.android.view.widget;

import android.support.v7.widget.GridLayoutManager;

import com.valvavo.android.model.response.catalog.CatalogProduct;

import java.util.ArrayList;

/**
 * Class for deciding size of items in grid view
 */
public class ItemSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

  private ArrayList<CatalogProduct> items;
  private int spanCount;

  @Override
  public int getSpanSize(int pos) {
    // Positions beyond the list, such as extra rows the adapter adds, fall back to a single
    // column.
    if (pos >= items.size()) {
      return 1;
    }
    // With a span count of 2, a product whose discount is 3 returns 2 and fills the row; a
    // discount of 0 returns 1.
    switch (items.get(pos).getDiscount()) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        return getSpanCount();
    }
    return 1;
  }

  public ItemSpanSizeLookup(ArrayList<CatalogProduct> items, int spanCount) {
    this.spanCount = spanCount;
    this.items = items;
  }

  public int getSpanCount() {
    return spanCount;
  }
}
