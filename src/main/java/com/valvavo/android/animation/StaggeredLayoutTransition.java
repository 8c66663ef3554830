package com.valvavo.android.animation;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link android.animation.LayoutTransition} to achieve a staggered animation of children.
 * The start delay of each child is derived from the childCount property.
 */
public class StaggeredLayoutTransition extends LayoutTransition {

    /**
     * Assumes each added child is a ViewGroup whose child 0 is the text block and child 1 is the
     * thumbnail. Any other shape throws and is swallowed, so the child simply shows without
     * animation.
     */
    @Override
    public void showChild(ViewGroup viewGroup, View view, int index) {
        try {
            ViewGroup child = (ViewGroup) view;
            View thumbnail = child.getChildAt(1);
            View textParent = child.getChildAt(0);
            // Children nearer the end start sooner, for example with 4 children the child at index
            // 1 waits (4 - 1) * 25 = 75 ms.
            int startTime = (viewGroup.getChildCount() - viewGroup.indexOfChild(view)) * 25;

            if (textParent != null) {
                textParent.setAlpha(0);
                textParent.animate() // fade in parent layout
                        .alpha(1)
                        .setStartDelay(startTime);
            }
            if (thumbnail != null) {
                thumbnail.setScaleX(0);
                thumbnail.setScaleY(0);
                thumbnail.animate() // scale up and pop in thumbnail
                        .scaleX(1)
                        .scaleY(1)
                        .setStartDelay(startTime)
                        .setDuration(150);
            }
        } catch (Exception e) {
            // Suppressing animation exception
        }
    }
}
