package com.valvavo.android.animation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Platform capability switches: each flag is on when the running Android version has the API the
 * caller needs (runtime permissions, view foregrounds, transitions, ...).
 */
public class FeatureFlags {

    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /** Runtime permissions and the newer cookie and layout behaviour (Marshmallow). */
    public static boolean isEnabled() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean canRequestPermissions() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /** View.setForeground exists on every view from Marshmallow. */
    public static boolean supportsForeground() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isForegroundDisabled() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isJellyBeanOrAbove() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isKitKatOrAbove() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    /** Popup gravity of showAsDropDown (KitKat). */
    public static boolean isTooltipGravityEnabled() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    /** Activity and shared-element transitions (Lollipop). */
    public static boolean supportsTransitions() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsSharedElementTransition() {
        return supportsTransitions();
    }

    public static boolean isSharedElementEnabled() {
        return supportsTransitions();
    }

    public static boolean isTransitionEnabled() {
        return supportsTransitions();
    }

    public static boolean isTransitionFadeEnabled() {
        return supportsTransitions();
    }

    public static boolean isPageTitleEnabled() {
        return supportsTransitions();
    }

    public static boolean isCompactToolbarEnabled() {
        return supportsTransitions();
    }

    /** Re-using a running activity with REORDER_TO_FRONT works reliably from Lollipop. */
    public static boolean isReorderToFrontEnabled() {
        return supportsTransitions();
    }

    public static boolean reorderSearchToFront() {
        return isReorderToFrontEnabled();
    }

    public static boolean isNewSearchEnabled() {
        return isReorderToFrontEnabled();
    }

    public static boolean isNewNavigationEnabled() {
        return isReorderToFrontEnabled();
    }

    /** Before Lollipop the first load waits for layout, so it is posted. */
    public static boolean isDelayedLoadEnabled() {
        return !supportsTransitions();
    }

    public static int getColor(Context context, int colorId) {
        if (atLeast(Build.VERSION_CODES.M)) {
            return context.getColor(colorId);
        }
        return context.getResources().getColor(colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        if (atLeast(Build.VERSION_CODES.LOLLIPOP)) {
            return context.getDrawable(drawableId);
        }
        return context.getResources().getDrawable(drawableId);
    }

    /** Circular reveal from the view's centre where the platform has it; otherwise just shown. */
    public static void playRevealAnimation(View view) {
        if (!supportsTransitions() || !view.isAttachedToWindow()) {
            return;
        }
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0,
                (float) Math.hypot(cx, cy));
        reveal.start();
    }
}
