/*
 * Sets the gaps around catalog grid items using the spacing value from the superclass. Every item
 * gets the spacing on its left, right and top, and four times the spacing below. Items whose
 * discount value marks them as needing no vertical spacing get zero at the top and bottom.
 */
package com.valvavo.android.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvavo.android.model.response.catalog.CatalogProduct;

import java.util.ArrayList;

/**
 * Class setting spacing decision based upon product type
 */

public class ProductSpacingDecoration extends GridSpacingDecoration2 {

  private ArrayList<CatalogProduct> items;

  public ProductSpacingDecoration(int spacing, ArrayList<CatalogProduct> items) {
    super(spacing);
    this.items = items;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.left = spacing;
    outRect.right = spacing;
    // Bottom gap is four times the side gap, e.g. spacing 5 gives 20 px below each item.
    outRect.bottom = spacing * 4;
    outRect.top = spacing;

    // The adapter position can be -1 for a view that is being removed; hasNoVerticalSpacing
    // returns false for that, so the item keeps normal spacing.
    if (hasNoVerticalSpacing(parent.getChildAdapterPosition(view))) {
      outRect.bottom = 0;
      outRect.top = 0;
    }
  }

  private boolean hasNoVerticalSpacing(int pos) {
    if (pos < 0 || pos >= items.size()) {
      return false;
    }
    // Discount values 1–4 and 6 remove the vertical gaps. A value of 5, 0 or anything else keeps
    // the normal spacing.
    switch (items.get(pos).getDiscount()) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
        return true;

      case 0:
      default:
        return false;
    }
  }
}
