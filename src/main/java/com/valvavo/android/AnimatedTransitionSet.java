/*
 * Bundles transform, image-matrix and bounds changes into one 200 ms transition set that runs them
 * together, and reports the end of the set to an optional callback.
 */
package com.valvavo.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Transition;
import android.transition.TransitionSet;

@TargetApi(Build.VERSION_CODES.LOLLIPOP) public class AnimatedTransitionSet extends TransitionSet {
    /**
     * Read when the set ends, not when the listener is registered, so a callback assigned after
     * construction still fires; null means nothing is notified.
     */
    TransitionEndCallback callback = null;

    public AnimatedTransitionSet() {
        setUpTransitions();
    }

    public void setCallback(TransitionEndCallback callback) {
        this.callback = callback;
    }

    private void setUpTransitions() {
        setDuration(200);
        // ORDERING_TOGETHER starts all three child transitions at once, and the set's 200 ms
        // duration is applied to each child.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeTransform()).addTransition(new
            ChangeImageTransform()).addTransition(new ChangeBounds());
        addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Only the end event is forwarded; the other listener methods do nothing.
                if (callback != null) {
                    callback.onTransitionsEnd();
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    public interface TransitionEndCallback {
        void onTransitionsEnd();
    }
}
