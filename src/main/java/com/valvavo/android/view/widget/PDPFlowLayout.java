package com.valvavo.android.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PDP Flow Layout which introduces new lines every time
 * the current line does not have the space to display the item
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PDPFlowLayout extends ViewGroup {

    /**
     * Starts as top-start. START and END keep LEFT and RIGHT in their low bits, so onLayout's
     * horizontal switch treats them as LEFT and RIGHT.
     */
    private int gravity = Gravity.TOP | (supportsRtl() ? Gravity.START : Gravity.LEFT);

    /**
     * rows, rowHeights and rowOffsets are parallel lists: index i in each describes the same row.
     * onLayout rebuilds them on every pass.
     */
    private final List<List<View>> rows = new ArrayList<List<View>>();
    private final List<Integer> rowHeights = new ArrayList<Integer>();
    private final List<Integer> rowOffsets = new ArrayList<Integer>();

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return convertLayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    /**
     * Creates PDP Flow Layout with xml style attributes
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PDPFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 of R.styleable.PDPFlowLayout is read as the container gravity.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PDPFlowLayout, defStyle, 0);

        try {
            int gravityAttr = array.getInt(0, -1);

            // Only positive values are applied, so both an absent attribute (-1) and an explicit 0
            // keep the default gravity.
            if (gravityAttr > 0) {
                // only if a value has been set we consider it
                setGravity(gravityAttr);
            }
        } finally {
            // Recycled in finally so the array is returned even if setGravity throws.
            array.recycle();
        }
    }

    /**
     * Create PDP Flow Layout
     *
     * @param context
     * @param attrs
     */
    public PDPFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        final int paddingVertical = getPaddingTop() + getPaddingBottom();

        // Content width excludes horizontal padding; the height size is used without removing
        // vertical padding.
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal;
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int maxWidth = 0;
        // Total height starts at the vertical padding, so the padding is already included when it
        // is reported at the end.
        int maxHeight = paddingVertical;

        int lineWidth = 0;
        int lineHeight = 0;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Marks the last child so the final open row gets closed, even when that child is
            // GONE.
            final boolean lastNeedsNewLine = i == count - 1;

            if (child.getVisibility() == GONE) {
                if (lastNeedsNewLine) {
                    maxWidth = Math.max(maxWidth, lineWidth);
                    maxHeight += lineHeight;
                }
            } else {
                int freeWidth = sizeWidth;

                measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, maxHeight);

                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                int childWidthSize;
                int childWidthMode;
                // A MATCH_PARENT width fills the whole content width, so the child always wraps
                // onto a row of its own unless it starts an empty line.
                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // match parent -> take the free width minus the margins
                    childWidthSize = freeWidth - (lp.leftMargin + lp.rightMargin);
                    childWidthMode = MeasureSpec.EXACTLY;

                } else if (lp.width >= 0) {
                    // exact width
                    childWidthSize = lp.width;
                    childWidthMode = MeasureSpec.EXACTLY;
                } else {
                    // -2 => wrap content
                    childWidthSize = freeWidth;
                    childWidthMode = MeasureSpec.AT_MOST;
                }

                int childHeightSize;
                int childHeightMode;
                // MATCH_PARENT and WRAP_CONTENT heights are both negative and are measured here as
                // AT_MOST or UNSPECIFIED. MATCH_PARENT children are measured again in onLayout to
                // the row height.
                if (lp.height >= 0) {
                    childHeightSize = lp.height;
                    childHeightMode = MeasureSpec.EXACTLY;

                } else if (modeHeight == MeasureSpec.UNSPECIFIED) {
                    // non-exact
                    childHeightSize = 0;
                    childHeightMode = MeasureSpec.UNSPECIFIED;
                } else {
                    // at most the available height
                    childHeightSize = sizeHeight;
                    childHeightMode = MeasureSpec.AT_MOST;
                }

                child.measure(MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                        MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode));

                int childWidth = child.getMeasuredWidth() + (lp.leftMargin + lp.rightMargin);
                int newLineWidth = lineWidth + childWidth;

                // wrapping because the new item exceeds the width
                if (newLineWidth > sizeWidth) {
                    maxWidth = Math.max(maxWidth, lineWidth);
                    maxHeight += lineHeight;
                    lineWidth = childWidth;
                    lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                } else {
                    lineWidth = newLineWidth;
                    lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                }

                if (lastNeedsNewLine) {
                    maxWidth = Math.max(maxWidth, lineWidth);
                    maxHeight += lineHeight;
                }
            }
        }

        int measuredWidth = paddingHorizontal + maxWidth;
        // In AT_MOST and UNSPECIFIED modes the computed content size is reported as it is.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : measuredWidth, modeHeight == MeasureSpec.EXACTLY ? sizeHeight : maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        rowOffsets.clear();

        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();

        // Running top y of the current row; starts at the top padding.
        int paddingVertical = getPaddingTop();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> children = new ArrayList<View>();

        final float horizontalGravityFactor;
        // Example: width 300, row width 200, CENTER_HORIZONTAL: (100 * 0.5) = 50, plus left
        // padding.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                horizontalGravityFactor = .0f;
                break;
            case Gravity.CENTER_HORIZONTAL:
                horizontalGravityFactor = .5f;
                break;
            case Gravity.RIGHT:
                horizontalGravityFactor = 1.0f;
                break;
            default:
                horizontalGravityFactor = .0f;
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            int nextWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int nextHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

            // A child wider than the whole width on an empty line still adds an empty zero-height
            // row before it.
            if (lineWidth + nextWidth > width) {

                rowHeights.add(lineHeight);

                // remember this row
                rows.add(children);

                // calc rowOffset
                rowOffsets.add((int) ((width - lineWidth) * horizontalGravityFactor) + getPaddingLeft());

                paddingVertical += lineHeight;

                // reset whole row
                children = new ArrayList<View>();
                lineHeight = 0;
                lineWidth = 0;
            }

            lineWidth += nextWidth;
            lineHeight = Math.max(lineHeight, nextHeight);
            children.add(child);
        }

        // The last row is always added, so rows has at least one entry even with no visible
        // children.
        rowHeights.add(lineHeight);
        rows.add(children);

        rowOffsets.add((int) ((width - lineWidth) * horizontalGravityFactor) + getPaddingLeft());

        final int offsetVertical;

        // Top padding plus every row height plus bottom padding.
        int fullHeight = paddingVertical + lineHeight + getPaddingBottom();

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                offsetVertical = 0;
                break;
            case Gravity.BOTTOM:
                // Can go negative when the content is taller than the view, which shifts all rows
                // upward.
                offsetVertical = height - fullHeight;
                break;
            case Gravity.CENTER_VERTICAL:
                offsetVertical = (height - fullHeight) / 2;
                break;
            default:
                offsetVertical = 0;
        }

        // Reset to the top so the second pass places rows from the top again.
        paddingVertical = getPaddingTop();

        final int len = rows.size();

        for (int i = 0; i < len; i++) {

            int rowHeight = rowHeights.get(i);
            List<View> rowViews = rows.get(i);
            int rowXOffset = rowOffsets.get(i);

            for (int j = 0, mlen = rowViews.size(); j < mlen; j++) {

                final View child = rowViews.get(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // remeasure children whose height matches the row
                if (lp.height == FlowLayoutParams.MATCH_PARENT) {
                    int childWidthSize;
                    int childWidthMode;
                    if (lp.width == FlowLayoutParams.MATCH_PARENT) {
                        // match parent -> take the content width minus the margins
                        childWidthSize = width - lp.leftMargin - lp.rightMargin;
                        childWidthMode = MeasureSpec.EXACTLY;

                    } else if (lp.width >= 0) {
                        // exact width
                        childWidthSize = lp.width;
                        childWidthMode = MeasureSpec.EXACTLY;
                    } else {
                        // -2 => wrap content
                        childWidthSize = width;
                        childWidthMode = MeasureSpec.AT_MOST;
                    }

                    child.measure(MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                            MeasureSpec.makeMeasureSpec(rowHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int freeSpace = 0;

                if (Gravity.isVertical(lp.gravity)) {
                    // Matches whole values only, so combined flags such as BOTTOM|RIGHT fall to
                    // default and sit at the top.
                    switch (lp.gravity) {
                        case Gravity.BOTTOM:
                            freeSpace = rowHeight - childHeight - lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.CENTER:
                        case Gravity.CENTER_VERTICAL:
                            // divide freeSpace above and below
                            freeSpace = (rowHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                            break;
                        // other options currently are not supported (TOP is like NO_GRAVITY)
                        default:
                            freeSpace = 0;
                            break;
                    }
                }

                child.layout(lp.leftMargin + rowXOffset,
                        paddingVertical + lp.topMargin + freeSpace + offsetVertical,
                        rowXOffset + childWidth + (lp.leftMargin),
                        paddingVertical + childHeight + lp.topMargin + freeSpace + offsetVertical);
                // Advance by the full width including both margins so the next child starts after
                // this one's right margin.
                rowXOffset += childWidth + lp.leftMargin + lp.rightMargin;
            }
            paddingVertical += rowHeight;
        }
    }

    /**
     * Convert a {@link ViewGroup.LayoutParams} object into a {@link FlowLayoutParams}.
     * <p/>
     * <p/>
     * A new {@link FlowLayoutParams} is created and values are transferred from the given object.
     *
     * @param lp A {@link ViewGroup.LayoutParams} object.
     * @return A new {@link FlowLayoutParams} built from the given object.
     * @see #generateLayoutParams(AttributeSet)
     */
    protected FlowLayoutParams convertLayoutParams(ViewGroup.LayoutParams lp) {
        // Only the width and height come over; the per-child gravity stays at -1.
        return new FlowLayoutParams(lp);
    }

    /**
     * Create a new instance of {@link FlowLayoutParams} from the parsing of an XML tag's attribute set. This method only calls the constructor.
     *
     * @param attrs The attribute set from the XML parser.
     * @return A new instance of {@link FlowLayoutParams} from its parsed XML tag.
     * @see #generateLayoutParams(AttributeSet)
     */
    public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    /**
     * Create a new instance of {@link FlowLayoutParams} from defaults. This method only calls the constructor.
     *
     * @return A new instance of {@link FlowLayoutParams}, where
     * {@link FlowLayoutParams#width} and {@link FlowLayoutParams#height} are set to {@link ViewGroup.LayoutParams#MATCH_PARENT}.
     * @see #generateLayoutParams(AttributeSet)
     */
    protected FlowLayoutParams createDefaultLayoutParams() {
        // Children added without params get MATCH_PARENT on both axes, so each fills its own row
        // and is stretched to the row height.
        return new FlowLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Specifies the horizontal and/or vertical alignment of all the children within the FlowLayout.
     *
     * @param gravity The new gravity to apply
     * @see android.R.attr#gravity
     */
    @TargetApi(14)
    public void setGravity(int gravity) {
        // Setting the stored value again skips requestLayout.
        if (this.gravity != gravity) {
            // if the horizontal side is not specified make start (left) the default
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity = gravity | (supportsRtl() ? Gravity.START : Gravity.LEFT);
            }

            // The stored gravity always carries a vertical component; TOP is used when none is
            // given.
            this.gravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? gravity | Gravity.TOP : gravity;
            requestLayout();
        }
    }

    /**
     * Returns the alignment of all the children within the FlowLayout
     *
     * @return the gravity
     * @see #setGravity(int)
     * @see android.R.attr#gravity
     */
    public int getGravity() {
        return gravity;
    }

    private static boolean supportsRtl() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static class FlowLayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * How an item is positioned vertically within a row; -1 when not set.
         */
        public int gravity = -1;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PDPFlowLayout_Layout);

            try {
                // Index 0 of FlowLayout_Layout is the child gravity; -1 when it is absent.
                gravity = a.getInt(0, -1);

            } finally {
                a.recycle();
            }
        }

        public FlowLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }
}
