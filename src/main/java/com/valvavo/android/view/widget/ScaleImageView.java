/*
 * Image view that sizes itself to its drawable's aspect ratio, driven by the width when the width
 * is bounded and by the height otherwise. Measuring with a usable drawable either stretches the
 * image across the full width with FIT_XY, or derives the width from the height and takes the
 * grandparent's vertical padding off the height. Setting a bitmap or drawable reports to an
 * optional listener whether the new image is null.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * This class provides a way to scale the image to match the size of the parent view. Setting the aspect ratio to it repsect x and y of width and height.
 * The changing the image will automatically rescale the image
 * Images can be loaded using the attached {@link android.R.attr#src} in the layout file or via java code using the
 * {@link #setImageDrawable(android.graphics.drawable.Drawable)}, {@link #setImageBitmap(android.graphics.Bitmap)},
 * {@link #setImageResource(int)}.
 */
public class ScaleImageView extends ImageView {

    private ImageChangeListener imageChangeListener;
    /**
     * Recomputed on every measure; true means the width drives the size.
     */
    private boolean matchParent = false;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }


    private void initScaleType() {
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(bm == null);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(drawable == null);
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

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A bounded width wins; the height is used only when the width is UNSPECIFIED, and both
        // unspecified throws.
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST ) {
            matchParent = true;
        }
        else if (heightSpecMode == MeasureSpec.EXACTLY || heightSpecMode == MeasureSpec.AT_MOST) {
            matchParent = false;
        } else {
            throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
        }

        // Without a drawable, or with zero intrinsic width, ImageView measures as usual.
        if ((getDrawable() == null) || (getDrawable().getIntrinsicWidth() == 0) ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int actualHeight = measuredHeight;

        if (matchParent) {
            int imageWidth = getDrawable().getIntrinsicWidth();
            int imageHeight = getDrawable().getIntrinsicHeight();
            // Keeps the aspect ratio: width 1080 with a 400x300 image gives 1080*300/400 = 810 px
            // of height.
            actualHeight = measuredWidth * imageHeight / imageWidth;
            // FIT_XY replaces the CENTER_INSIDE set at construction, and the height-driven branch
            // does not set it back.
            setScaleType(ImageView.ScaleType.FIT_XY);
            setMeasuredDimension(measuredWidth, actualHeight);
        } else {

            int sum =0;
            if (getParent()!=null && getParent().getParent()!=null){
                // The grandparent is cast to RelativeLayout, so this branch expects one there; its
                // top and bottom padding are taken off the height.
                sum = ((RelativeLayout) getParent().getParent()).getPaddingTop()+((RelativeLayout)getParent().getParent()).getPaddingBottom();
            }
            int actualWidth = getDrawable().getIntrinsicWidth() * measuredHeight /getDrawable().getIntrinsicHeight();
            // Example: a 400x300 image at height 600 gives width 800, and 16 px of top and bottom
            // grandparent padding leave a height of 568.
            setMeasuredDimension(actualWidth, measuredHeight-sum);
        }
    }
    /**
     * onImageChanged receives true when a null bitmap or drawable was just set.
     */
    public interface ImageChangeListener {
        void onImageChanged(boolean isNull);
    }
}
