package com.valvavo.android.image.glide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.g;
import android.support.v4.app.h;
import android.view.View;

import com.bumptech.glide.e_2;

/**
 * Static entry points that cast Glide's request managers to GlideRequestManager.
 */
public final class GlideWith {

    public static e_2 with(Context context) {
        return e_2.a(context);
    }

    public static GlideRequestManager requestManager(Context context) {
        // The cast holds only when Glide is set up to create GlideRequestManager instances;
        // otherwise it throws ClassCastException.
        return (GlideRequestManager) e_2.b(context);
    }

    public static GlideRequestManager with(Activity activity) {
        return (GlideRequestManager) e_2.a(activity);
    }

    public static GlideRequestManager with(h activity) {
        return (GlideRequestManager) e_2.a(activity);
    }

    public static GlideRequestManager with(g fragment) {
        return (GlideRequestManager) e_2.a(fragment);
    }

    public static GlideRequestManager with(View view) {
        return (GlideRequestManager) e_2.a(view);
    }

}
