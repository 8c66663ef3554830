/*
 * Keeps one index, topPosition, plus the current drag offset, and rebuilds the whole stack from
 * them on every layout pass. CardStackView passes finger movement to drag, which stores the offset
 * and requests layout. release then either advances topPosition through swipe or clears the offset
 * and reports a cancel. swipe and rewind move topPosition by one and report to the listener, while
 * setTopPosition jumps directly. Most setters just store a value that the next layout pass picks
 * up.
 */
package com.valvavo.lib.useronboarding.cardstackview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Lays out a stack of cards: the card at the top position fills the view, and up to visibleCount-1
 * cards under it are scaled down and shifted towards stackFrom. Swiping moves the top position one
 * card on, rewinding moves it one back; each is reported to the CardStackListener.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Used only for screen density, which turns translationInterval from dp into pixels.
     */
    private final Context context;
    private final CardStackListener listener;
    private StackFrom stackFrom = StackFrom.None;
    /**
     * Number of cards drawn at once, the top card included; setVisibleCount keeps it at least 1.
     */
    private int visibleCount = 3;
    private float translationInterval = 8.0f;
    /**
     * Each card further down is scaled by this factor once more than the card above it.
     */
    private float scaleInterval = 0.95f;
    /**
     * Fraction of the view's width (for horizontal drags) or height (for vertical drags) that a
     * drag must pass to swipe the card.
     */
    private float swipeThreshold = 0.3f;
    /**
     * Rotation in degrees of the top card when it is dragged a full view width.
     */
    private float maxDegree = 20.0f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
    private RewindAnimationSetting rewindAnimationSetting = new RewindAnimationSetting.Builder().build();
    /**
     * Adapter position of the card on top; every position below it has been swiped. It ranges from
     * 0 to the item count, and the count itself means no card is left.
     */
    private int topPosition = 0;
    /**
     * Offset of the top card in pixels from where the touch started; both are 0 when no drag is
     * active.
     */
    private float dragX, dragY;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each pass detaches all views and adds them back, so no view keeps its scale, shift or
        // rotation from the previous pass unless it is set again below.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        // Pulls topPosition back after items were removed; a value equal to count leaves nothing
        // to draw.
        if (topPosition > count) {
            topPosition = count;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10 items, topPosition 8 and visibleCount 3 give last = min(10, 11) - 1 = 9, so
        // only positions 9 and 8 are drawn.
        int last = Math.min(count, topPosition + visibleCount) - 1;
        // Drawn bottom card first so the top card ends up above the others.
        for (int position = last; position >= topPosition; position--) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            layoutDecoratedWithMargins(child, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = position - topPosition;
            // With the default 0.95, depth 2 gives 0.95^2 = 0.9025 of full size.
            float scale = (float) Math.pow(scaleInterval, depth);
            child.setScaleX(scale);
            child.setScaleY(scale);
            // Example: depth 2, interval 8 and density 2 give a 32-pixel shift; StackFrom.None
            // leaves every card centred.
            float shift = depth * translationInterval * density;
            child.setTranslationX(stackFrom == StackFrom.Left ? -shift : stackFrom == StackFrom.Right ? shift : 0);
            child.setTranslationY(stackFrom == StackFrom.Top ? -shift : stackFrom == StackFrom.Bottom ? shift : 0);
            child.setRotation(0);
            // The top card takes the drag offset instead of the stack shift and tilts with it:
            // width 1000, dragX 250 and maxDegree 20 give 5 degrees. A zero width avoids dividing
            // by zero.
            if (depth == 0) {
                child.setTranslationX(dragX);
                child.setTranslationY(dragY);
                child.setRotation(getWidth() == 0 ? 0 : maxDegree * dragX / getWidth());
            }
        }
    }

    /** Moves the top card by a drag; reports the direction and how far towards the threshold. */
    void drag(float dx, float dy) {
        // A disabled axis is zeroed before the direction is judged, so it can never decide the
        // direction.
        dragX = canScrollHorizontal ? dx : 0;
        dragY = canScrollVertical ? dy : 0;
        requestLayout();
        Direction direction = dragDirection();
        if (listener != null && direction != null) {
            float distance = Math.abs(direction == Direction.Left || direction == Direction.Right ? dragX : dragY);
            float size = direction == Direction.Left || direction == Direction.Right ? getWidth() : getHeight();
            // Reports the drag as a share of the threshold distance, capped at 1: width 1000 and
            // threshold 0.3 make 300 pixels, so dragX -150 reports Left at 0.5.
            listener.onCardDragging(direction, size == 0 ? 0 : Math.min(1f, distance / (size * swipeThreshold)));
        }
    }

    /** Ends a drag: past the threshold in an allowed direction the card is swiped, else it goes back. */
    void release() {
        Direction direction = dragDirection();
        // A direction missing from directions never swipes: with the default HORIZONTAL, a long
        // upward drag is put back.
        boolean beyond = direction != null && directions.contains(direction)
                && (direction == Direction.Left || direction == Direction.Right
                ? Math.abs(dragX) > getWidth() * swipeThreshold
                : Math.abs(dragY) > getHeight() * swipeThreshold);
        // The offsets are cleared before swiping, so the next top card is laid out without the old
        // drag.
        dragX = 0;
        dragY = 0;
        if (beyond) {
            swipe(direction);
        } else {
            requestLayout();
            if (listener != null) {
                listener.onCardCanceled();
            }
        }
    }

    private Direction dragDirection() {
        if (dragX == 0 && dragY == 0) {
            return null;
        }
        // Ties go to the horizontal axis, so dx 40 with dy -40 counts as Right.
        if (Math.abs(dragX) >= Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    /** Swipes the top card off in the direction of the swipe animation setting. */
    boolean swipe() {
        // The setting's direction is what the listener receives; it is not checked against
        // directions.
        return swipe(swipeAnimationSetting.getDirection());
    }

    private boolean swipe(Direction direction) {
        // Returns false once every card is gone, which ends the loop in CardStackView.swipeAll.
        if (topPosition >= getItemCount()) {
            return false;
        }
        topPosition++;
        requestLayout();
        if (listener != null) {
            listener.onCardSwiped(direction);
        }
        return true;
    }

    /** Brings the last swiped card back on top. */
    boolean rewind() {
        // Returns false when nothing has been swiped yet, so rewinding never takes topPosition
        // below 0.
        if (topPosition <= 0) {
            return false;
        }
        topPosition--;
        requestLayout();
        if (listener != null) {
            listener.onCardRewound();
        }
        return true;
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setTopPosition(int topPosition) {
        // Stored as given; a value above the item count is pulled back on the next layout pass.
        this.topPosition = topPosition;
        requestLayout();
    }

    public void setStackFrom(StackFrom stackFrom) {
        // Like most setters here, it requests no layout, so the change shows on the next layout
        // pass.
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        // Values below 1 become 1, so the top card is drawn whenever any card remains.
        this.visibleCount = Math.max(1, visibleCount);
    }

    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        // Only release reads this list; swipe() called from code ignores it.
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        // Turning an axis off zeroes its offset on the next drag call.
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting setting) {
        // Only its direction is read, by swipe().
        this.swipeAnimationSetting = setting;
    }

    public void setRewindAnimationSetting(RewindAnimationSetting setting) {
        this.rewindAnimationSetting = setting;
    }
}
