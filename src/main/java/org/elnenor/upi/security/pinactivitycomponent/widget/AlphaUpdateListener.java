/*
 * Fades a FormItemEditText's clear drawable by copying each animated value into its alpha.
 */
package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.animation.ValueAnimator;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FormItemEditText editText;

    AlphaUpdateListener(FormItemEditText editText) {
        this.editText = editText;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, or this cast throws.
        Integer alpha = (Integer) valueAnimator.getAnimatedValue();
        editText.clearDrawable.setAlpha(alpha);
        editText.invalidate();
    }
}
