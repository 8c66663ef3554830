/*
 * Sets a view to VISIBLE or GONE once a property animation on it ends, as chosen by the visible
 * flag given at construction; GONE also frees the view's layout space.
 */
package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

class VisibilityAnimatorListener extends ViewPropertyAnimatorListenerAdapter {
    private final FormItemView formItemView;
    final boolean visible;

    VisibilityAnimatorListener(FormItemView formItemView, boolean visible) {
        this.formItemView = formItemView;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(View view) {
        super.onAnimationEnd(view);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
