/*
 * Arranges children left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure measures each visible child against the width, tracks the tallest
 * child plus its vertical spacing, and derives the total height. onLayout repeats the same
 * wrapping walk with that shared height to place children and count rows. getMaxTwoLinesHeight and
 * getMaxThreeLinesHeight read the row count and child height from the last layout to cap the
 * visible height. Every child must carry FlowLayoutParams, because both passes cast to it.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.util.AppHelper;

/**
 * <p/>
 * Util class to implement flow of view on the screen. e.g <p/>
 * from XML- <p/>
 * <p/>
 * <com.valvavo.android.view.widget.FlowLayout android:id="@+id/rl_color_container" android:layout_width="wrap_content"
 * android:layout_height="wrap_content" android:layout_gravity="center_vertical"> </com.valvavo.android.view.widget.FlowLayout>
 */
public class FlowLayout extends ViewGroup {

    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    private int childViewHeight = 0;
    /**
     * Tallest child height plus vertical spacing over all visible children, set in onMeasure and
     * used as the row step in onLayout.
     */
    private int lineHeight;
    /**
     * Row count from the last onLayout; it is 0 before the first layout.
     */
    private int lineCount;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only horizontal spacing comes from attributes (index 1); vertical spacing stays at the
        // field default of 10.
        readAttributes(context, attrs);
    }

    /**
     * Method to get the horizontal spacing between child views. fetches the horizontal spacing from attributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // get horizontal spacing between child view from custom attr xml. If not found, a default is used
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        this.horizontalSpacing = a.getDimensionPixelSize(1, AppHelper.dpToPixels(10));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The parent is expected to set a width measurement spec.
        assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);

        // Height and width values after deducting padding along both height and width axes.
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        /**
         * Measurement spec and its modes : Any view gets 2 other than padding - width and height received in the
         * measurement spec. Each spec is a 32 bit integer with 2 most significant bits representing its mode. The mode
         * values can be EXACTLY, AT_MOST or UNSPECIFIED. Below are the meanings of each:
         * 1) EXACTLY - As the name suggests, the view is asked to be exactly of the size given in the spec. 2) AT_MOST -
         * The view can be at the most of the size given in the spec. 3) UNSPECIFIED - The view can choose any size it
         * wants.
         */
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        final int sizeHeightSpec = mode == MeasureSpec.AT_MOST ?
                // The height spec is AT_MOST, so children may use at most 'sizeHeight'.
                // Otherwise children are measured without a height constraint.
                MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);

        final int count = getChildCount();
        int lineHeight = 0;

        for (int i = 0; i < count; i++) {

            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;

            // Retrieve the stored layout parameters.
            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            // Measure the child taking into consideration its enforcements.
            child.measure(MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST), sizeHeightSpec);

            final int childWidth = child.getMeasuredWidth();
            // One height serves every row. For example, children 40 px tall with spacing 10 give
            // rows 50 px apart.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
            this.childViewHeight = lineHeight;
            // Wrap check: with a width of 300, children 100, 120 and 90 wide, and spacing 10, the
            // third child starts at 240 and would end at 330, so it moves to a second row.
            if (paddingLeft + childWidth > sizeWidth) {
                paddingLeft = getPaddingLeft();
                paddingTop += lineHeight;
            }

            // Spacing is added after every child, including the last in a row, so a row only fits
            // if each child ends within the width.
            paddingLeft += childWidth + lp.horizontalSpacing;
        }
        // Stored for onLayout, which places rows using this value rather than measuring again.
        this.lineHeight = lineHeight;

        int finalHeight;
        // paddingTop holds the top of the last row, so the last row's height is added. In the 50
        // px example with two rows, the result is 100 px.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            finalHeight = paddingTop + lineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            int tempHeight = paddingTop + lineHeight;
            if (tempHeight < sizeHeight) {
                finalHeight = tempHeight;
            } else {
                finalHeight = sizeHeight;
            }
        } else {
            finalHeight = sizeHeight;
        }

        // This function must be called. Else it will result in a runtime exception.
        setMeasuredDimension(sizeWidth, finalHeight);
    }

    @Override
    protected FlowLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without parameters get the attribute-driven horizontal spacing.
        return new FlowLayoutParams(horizontalSpacing, verticalSpacing);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get the same spacing as children added without parameters.
        return new FlowLayoutParams(horizontalSpacing, verticalSpacing);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other parameter type is rejected, because both the measure and layout passes cast to
        // FlowLayoutParams.
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();
        // This width is the full bound width, padding included, unlike the padded width used in
        // onMeasure.
        final int width = r - l;
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();
        // Any non-empty layout counts as at least one row, even if every child is GONE.
        lineCount = 0;
        if (count > 0) {
            ++lineCount;
        }
        for (int i = 0; i < count; i++) {

            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            // Starting a new row advances by the shared lineHeight and bumps lineCount for the
            // height helpers.
            if (xPos + childWidth > width) {
                xPos = getPaddingLeft();
                yPos += lineHeight;
                ++lineCount;
            }

            child.layout(xPos, yPos, xPos + childWidth, yPos + childHeight);

            xPos += childWidth + lp.horizontalSpacing;
        }
    }

    public int getNoOfLine() {
        return lineCount;
    }

    public int getChildViewHeight() {
        return this.childViewHeight;
    }

    /**
     * Caps at two rows plus 5 dp. With 5 rows it returns twice the child height; with 1 row, one
     * child height.
     */
    public int getMaxTwoLinesHeight() {
        // keep 5dp extra space
        if (getNoOfLine() > 2) {
            return (getChildViewHeight() * 2) + AppHelper.dpToPixels(5);
        } else {
            return (getNoOfLine() * getChildViewHeight()) + AppHelper.dpToPixels(5);
        }

    }

    /**
     * Same rule as getMaxTwoLinesHeight with a cap of three rows.
     */
    public int getMaxThreeLinesHeight() {
        if (getNoOfLine() > 3) {
            return (getChildViewHeight() * 3) + AppHelper.dpToPixels(5);
        } else {
            return (getNoOfLine() * getChildViewHeight()) + AppHelper.dpToPixels(5);
        }

    }

    public static class FlowLayoutParams extends ViewGroup.LayoutParams {

        private int horizontalSpacing = 10;
        private int verticalSpacing = 10;

        public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
            // Width and height are 0 because onMeasure ignores them and measures children against
            // the available width instead.
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;

        }
    }
}
