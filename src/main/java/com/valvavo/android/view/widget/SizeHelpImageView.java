/*
 * Sizes an image from its drawable's aspect ratio. When the width is bounded, the height is scaled
 * to match it; when only the height is bounded, the width is scaled to match. setImageBitmap and
 * setImageDrawable notify an optional listener whether the new image is empty.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Represents an ImageView whose width is set to MATCH_PARENT and height is adjusted in relative to
 * width.
 */
public class SizeHelpImageView extends ImageView {

  public interface ImageChangeListener {

    /**
     * Called with true when the image just set is null, and false otherwise.
     */
    public void onEmptyStateChanged(boolean bIsEmpty);
  }

  /**
   * True when the last measure pass sized from the width, false when it sized from the height.
   */
  private boolean exactWidth = false;

  private ImageChangeListener imageChangeListener;

  public SizeHelpImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    this.setScaleType(ScaleType.CENTER_INSIDE);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    if (imageChangeListener != null) {
      // Reports emptiness only after the superclass has stored the new image.
      imageChangeListener.onEmptyStateChanged(bm == null);
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    if (imageChangeListener != null) {
      imageChangeListener.onEmptyStateChanged(drawable == null);
    }
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
  }

  public ImageChangeListener getImageChangeListener() {
    return imageChangeListener;
  }

  public void setImageChangeListener(ImageChangeListener imageChangeListener) {
    this.imageChangeListener = imageChangeListener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // The width takes priority: if it is EXACTLY or AT_MOST, sizing follows the width even when
    // the height is also bounded. If both modes are UNSPECIFIED, measuring throws.
    if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {

      exactWidth = true;
    } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
      exactWidth = false;
    } else {
      throw new IllegalStateException(
          "width or height needs to be set to match_parent or a specific dimension");
    }

    // With no drawable, or one with zero intrinsic width, no ratio can be computed, so the normal
    // ImageView measurement is used.
    if (this.getDrawable() == null || (this.getDrawable().getIntrinsicWidth() == 0)) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else if (exactWidth) {
      int width1 = this.getDrawable().getIntrinsicWidth();
      int height1 = this.getDrawable().getIntrinsicHeight();
      // The intrinsic ratio is kept: a 200x100 drawable in a 400 px width gives a height of 100 *
      // 400 / 200 = 200. FIT_XY then stretches the image to fill that exact box.
      int finalHeight = height1 * width / width1;
      this.setScaleType(ScaleType.FIT_XY);
      setMeasuredDimension(width, finalHeight);
    } else {
      // The top and bottom padding of the grandparent is subtracted from the height. That
      // grandparent is cast to RelativeLayout, so it must be one. For example, a height of 500
      // with paddings of 10 and 10 measures at 480.
      int parentHeight = 0;
      if ((getParent() != null) && (getParent().getParent() != null)) {
        parentHeight +=
            ((RelativeLayout) (getParent().getParent())).getPaddingTop();
        parentHeight +=
            ((RelativeLayout) (getParent().getParent())).getPaddingBottom();
      }
      // The width keeps the drawable's ratio. A 200x100 drawable at a height of 500 gets a width
      // of 200 * 500 / 100 = 1000, computed before the padding is subtracted.
      int finalWidth =
          this.getDrawable().getIntrinsicWidth() * height / this.getDrawable()
              .getIntrinsicHeight();
      int finalHeight = height - parentHeight;
      setMeasuredDimension(finalWidth, finalHeight);
    }
  }
}
