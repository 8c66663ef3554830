/*
 * Static shortcuts into Glide: with(Context) returns the Glide singleton, and the other methods
 * return request managers cast to GlideRequestManager, which throws ClassCastException if Glide
 * hands out another manager type.
 */
package com.valvavo.android.image.glide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideWith {

    public static Glide with(Context context) {
        return Glide.get(context);
    }

    public static GlideRequestManager requestManager(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    /**
     * The Activity, Fragment and View overloads tie the manager to that screen's lifecycle, so its
     * loads stop with it.
     */
    public static GlideRequestManager with(Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager with(FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager with(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    public static GlideRequestManager with(View view) {
        return (GlideRequestManager) Glide.with(view);
    }

}
