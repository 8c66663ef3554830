package com.valvavo.android.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * Request manager that hands out GlideRequestBuilder instances and makes sure its options are
 * GlideRequestOptions.
 */
public class GlideRequestManager extends l {

    @Override
    public k a(Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    public k a(String model) {
        return load(model);
    }

    @Override
    public k f() {
        return asBitmap();
    }

    @Override
    public k g() {
        return asDrawable();
    }

    public GlideRequestManager(e_2 glide, h requestTracker, m targetTracker, Context context) {
        super(glide, requestTracker, targetTracker, context);
    }

    @Override
    protected void a(@NonNull com.bumptech.glide.f.h options) {
        // A plain options object is wrapped, so the default options are always stored as the
        // custom subtype.
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            // Wrap other options so that GlideRequestOptions is always applied.
            super.a(new GlideRequestOptions().applyOptions(options));
        }
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass){
        // The fields a and b from the base class are passed as the glide instance and the context.
        return new GlideRequestBuilder<ResourceType>(a, this, resourceClass, b);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap(){
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable(){
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable String string){
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

}
