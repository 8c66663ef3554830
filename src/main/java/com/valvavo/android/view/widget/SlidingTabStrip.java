/*
 * LinearLayout that draws, over its child views, a colored selection indicator, a thin bottom
 * border and vertical separators between children. Callers pass scroll progress through
 * onPageScrolled, which stores the position and offset and redraws. onDraw then slides the
 * indicator toward the next child and blends its color. Colors come from a custom TabColorizer
 * when one is set; otherwise they come from the built-in colorizer, seeded with one indicator
 * color and a divider color derived from the theme.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * {@link SlidingTabLayout} 指示器的View
 */
class SlidingTabStrip extends LinearLayout {

  /**
   * The dp sizes are converted to pixels with the display density in the constructor; the byte
   * alphas are applied to the theme foreground color.
   */
  private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 1;
  private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
  private static final float SELECTED_INDICATOR_THICKNESS_DIPS = 3;
  private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
  /**
   * Fraction of the strip height each separator covers, clamped to the range 0 to 1 in onDraw.
   */
  private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
  private final int bottomBorderThickness;
  private final Paint bottomBorderPaint;
  private final int selectedIndicatorThickness;
  private final Paint selectedIndicatorPaint;
  private final int defaultBottomBorderColor;
  private final Paint dividerPaint;
  private final float dividerHeight;
  private int selectedPosition;
  private float selectedPositionOffset;
  private SlidingTabLayout.TabColorizer customTabColorizer;
  private final SimpleTabColorizer defaultTabColorizer;

  SlidingTabStrip(Context context) {
    this(context, null);
  }

  SlidingTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A LinearLayout skips onDraw by default; without this, nothing below would be painted.
    setWillNotDraw(false);

    final float density = getResources().getDisplayMetrics().density;

    TypedValue outValue = new TypedValue();
    // The theme foreground color is resolved here, so the border and separators are tinted from it
    // at reduced alpha.
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
    final int themeForegroundColor = outValue.data;

    defaultTabColorizer = new SimpleTabColorizer();
    defaultTabColorizer.setIndicatorColors(0xFF33B5E5);
    defaultTabColorizer.setDividerColors(withAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA));
    defaultBottomBorderColor =
        withAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

    bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
    bottomBorderPaint = new Paint();
    bottomBorderPaint.setColor(defaultBottomBorderColor);

    selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
    selectedIndicatorPaint = new Paint();

    dividerHeight = DEFAULT_DIVIDER_HEIGHT;
    dividerPaint = new Paint();
    // Separators are stroked as wide as the bottom border.
    dividerPaint.setStrokeWidth(bottomBorderThickness);
  }

  void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
    this.customTabColorizer = customTabColorizer;
    invalidate();
  }

  /**
   * Clears any custom colorizer so the given colors take effect; the colors repeat by position
   * modulo their count.
   */
  void setSelectedIndicatorColors(int... colors) {
    // Make sure that the custom colorizer is removed
    customTabColorizer = null;
    defaultTabColorizer.setIndicatorColors(colors);
    invalidate();
  }

  void onPageScrolled(int position, float positionOffset) {
    selectedPosition = position;
    selectedPositionOffset = positionOffset;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    final float dividerHeightPx =
        Math.min(Math.max(0f, dividerHeight), 1f);
    final int dividerHeightV = (int) (height * dividerHeightPx);

    final SlidingTabLayout.TabColorizer tabColorizer =
        customTabColorizer != null ? customTabColorizer : defaultTabColorizer;

    // Thick colored underline below the current selection
    if (childCount > 0) {
      // selectedPosition must be a valid child index whenever there is at least one child.
      View selectedTitle = getChildAt(selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int color = tabColorizer.getIndicatorColor(selectedPosition);

      // The indicator interpolates only while moving toward an existing next child. With an offset
      // of 0.25, current edges 0 to 100 and next edges 100 to 200, it spans 25 to 125, and its
      // color is a quarter of the way toward the next color.
      if (selectedPositionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
        int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
        if (color != nextColor) {
          color = blendColors(nextColor, color, selectedPositionOffset);
        }

        // Draw the selection partway between the tabs
        View nextTitle = getChildAt(selectedPosition + 1);
        left = (int)
            (selectedPositionOffset * nextTitle.getLeft() +
                (1.0f - selectedPositionOffset) * left);
        right = (int) (selectedPositionOffset * nextTitle.getRight() +
            (1.0f - selectedPositionOffset) * right);
      }

      selectedIndicatorPaint.setColor(color);

      canvas.drawRect(left, height - selectedIndicatorThickness, right,
          height, selectedIndicatorPaint);
    }

    // Thin underline along the entire bottom edge
    canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

    // Vertical separators between the titles
    int separatorTop = (height - dividerHeightV) / 2;
    // Draws one separator at the right edge of each child except the last, centred vertically.
    // With a height of 48 and a divider height of 0.5, it spans 12 to 36.
    for (int i = 0; i < childCount - 1; i++) {
      View child = getChildAt(i);
      dividerPaint.setColor(tabColorizer.getDividerColor(i));
      canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
          separatorTop + dividerHeightV, dividerPaint);
    }
  }

  /**
   * Set the alpha value of the {@code color} to be the given {@code alpha} value.
   */
  private static int withAlpha(int color, byte alpha) {
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  /**
   * Blend {@code color1} and {@code color2} using the given ratio.
   *
   * @param ratio
   *      of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend, 0.0
   *      will return {@code color2}.
   */
  private static int blendColors(int color1, int color2, float ratio) {
    // Mixes each channel linearly and truncates it to an int. The result is always opaque because
    // Color.rgb sets alpha to full.
    final float inverseRatio = 1f - ratio;
    float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
    float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
    float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
    return Color.rgb((int) r, (int) g, (int) b);
  }

  private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
    private int[] indicatorColors;
    private int[] dividerColors;

    @Override
    public final int getIndicatorColor(int position) {
      // Wraps the position with modulo so a short array repeats; with two colors, position 3 gets
      // the second. The arrays must not be empty.
      return indicatorColors[position % indicatorColors.length];
    }

    @Override
    public final int getDividerColor(int position) {
      return dividerColors[position % dividerColors.length];
    }

    void setIndicatorColors(int... colors) {
      indicatorColors = colors;
    }

    void setDividerColors(int... colors) {
      dividerColors = colors;
    }
  }
}
