package com.valvavo.android.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The view for which parent.getChildAdapterPosition(view) is 0 gets no offsets. Every other view is placed in the grid
 * using that value minus one.
 */
public class GridSpacingDecoration2 extends RecyclerView.ItemDecoration {

  protected int spacing;
  private int spanCount;
  private int edgeSpacing;

  /**
   * Leaves edgeSpacing at 0 and lays the items out as one column (spanCount 1).
   */
  @Deprecated public GridSpacingDecoration2(int spacing) {

    this.spacing = spacing;
    this.spanCount = 1;
  }

  public GridSpacingDecoration2(int edgeSpacing, int spacing, int spanCount) {
    this.spacing = spacing;
    this.spanCount = spanCount;
    this.edgeSpacing = edgeSpacing;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    if (parent.getChildAdapterPosition(view) == 0) {
      outRect.top = 0;
      outRect.left = 0;
      outRect.right = 0;
      outRect.bottom = 0;
    } else {
      int position = parent.getChildAdapterPosition(view) - 1;
      // The first column gets double spacing on the left and the last column double on the right.
      // With spanCount 3, position 5 is in the last column and gets right = 2 * spacing.
      if (position % spanCount == 0) {
        //left
        outRect.left = spacing * 2;
      } else {
        outRect.left = spacing;
      }
      if (position % spanCount == spanCount - 1) {
        //right
        outRect.right = spacing * 2;
      } else {
        outRect.right = spacing;
      }

      // The first row gets edgeSpacing on top. Items in the last row of the grid
      // get edgeSpacing at the bottom; the rest get four times spacing.
      if (position < spanCount) {
        //top
        outRect.top = edgeSpacing;
      } else {
        outRect.top = spacing;
      }
      if (position >= (parent.getAdapter().getItemCount() - 2) / spanCount * spanCount) {
        //bottom
        outRect.bottom = edgeSpacing;
      } else {
        outRect.bottom = spacing * 4;
      }
    }
  }
}
