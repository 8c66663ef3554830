/*
 * A CardView that takes its default styling from the theme attribute jripple.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.valvavo.android.R;

public class StyledCardView extends CardView {
  public StyledCardView(Context context, AttributeSet attrs) {
    super(context, attrs, R.attr.jripple);

  }
}
