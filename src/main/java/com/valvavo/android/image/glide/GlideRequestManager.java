/*
 * Request manager subclass whose typed entry points return GlideRequestBuilder, and which stores
 * its default options only as GlideRequestOptions. The base class's asBitmap, asDrawable and load
 * build their requests through as, so overriding as is what lets their results be cast to
 * GlideRequestBuilder.
 */
package com.valvavo.android.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Synchronized so the stored options are replaced under the manager's lock; options already of
     * the subclass are kept as the same object.
     */
    @Override
    protected synchronized void setRequestOptions(@NonNull RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Wrap other options so that GlideRequestOptions is always applied.
            super.setRequestOptions(new GlideRequestOptions().applyOptions(options));
        }
    }

    /**
     * resourceClass becomes the builder's TranscodeType; as(Bitmap.class) yields
     * GlideRequestBuilder<Bitmap>.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass){
        // The base class's glide instance and context are passed on.
        return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap(){
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable(){
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Builds a Drawable request for the string, hence the Drawable-typed result.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable String string){
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

}
