/*
 * Draws a divider drawable on top of a RecyclerView's children after they are drawn. When the
 * orientation given to setOrientation equals AccountSectionActivity.VERTICAL_LIST, it draws a
 * horizontal line below each child; otherwise it draws a vertical line at each child's right edge.
 * The drawable is loaded once in the constructor and reused, with its bounds reset before every
 * draw.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.view.activity.AccountSectionActivity;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  private Drawable divider;
  private int orientation;

  public DividerItemDecoration(Context context) {
    divider = context.getResources().getDrawable(R.drawable.line_divider);
  }
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // orientation stays 0 until setOrientation is called, so which branch runs before that depends
    // on the value of VERTICAL_LIST.
    if (orientation == AccountSectionActivity.VERTICAL_LIST) {
      int left = parent.getPaddingLeft();
      int right = parent.getWidth() - parent.getPaddingRight();

      int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = parent.getChildAt(i);

        RecyclerView.LayoutParams params =
            (RecyclerView.LayoutParams) child.getLayoutParams();

        // The line starts just below the child's bottom margin and is as tall as the drawable's
        // intrinsic height.
        int top = child.getBottom() + params.bottomMargin ;
        int bottom = top + divider.getIntrinsicHeight() ;

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    } else {
      drawVertical(c, parent);
    }
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    int top = parent.getPaddingTop(), bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int left = child.getRight() + params.rightMargin,
          right = left + divider.getIntrinsicHeight();
      // The line is inset 20 pixels from the top and bottom padding edges. With no padding and a
      // 200-pixel tall list it runs from 20 to 180; its width is the drawable's intrinsic height.
      divider.setBounds(left, top + 20, right, bottom - 20);
      divider.draw(c);
    }
  }
}
