/*
 * Gives Glide's request builder a subclass whose chainable option methods return this subclass
 * instead of the base type, so a chain started from GlideRequestManager keeps its type through
 * every call. Each method forwards to the matching inherited method and casts the returned builder
 * back. The cast holds as long as the inherited method returns this builder or a copy with the
 * same runtime class. decodeType, applyOptions and copy are new names rather than overrides, so
 * the inherited decode, apply and clone remain and still return base types.
 */
package com.valvavo.android.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * TranscodeType is the type the finished request delivers, such as Bitmap or Drawable; it is fixed
 * when the builder is created and every method here keeps it.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so new builders are constructed only by code in this package, such as
     * GlideRequestManager.as, which passes the manager's own Glide instance and context.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> model, Context context) {
        super(glide, requestManager, model, context);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier){
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache){
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * When true, the request fails instead of fetching if the resource is not already cached.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache){
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy){
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> priority(Priority priority){
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * The placeholder shows while loading, error after a failed load and fallback when the model
     * is null; each comes in a Drawable form and a resource-id form.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> placeholder(Drawable placeholderDrawable){
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(placeholderDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> placeholder(int placeholderId){
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(placeholderId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> fallback(Drawable fallbackDrawable){
        return (GlideRequestBuilder<TranscodeType>) super.fallback(fallbackDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> fallback(int fallbackId){
        return (GlideRequestBuilder<TranscodeType>) super.fallback(fallbackId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> error(Drawable errorDrawable){
        return (GlideRequestBuilder<TranscodeType>) super.error(errorDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> error(int errorId){
        return (GlideRequestBuilder<TranscodeType>) super.error(errorId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool){
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    /**
     * Fixes the requested size in pixels instead of taking it from the target; override(200, 100)
     * asks for 200 by 100 whatever the view measures.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> override(int width, int height){
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * Replaces any listener set earlier on this builder; ImageLoadListener fits builders whose
     * TranscodeType is Bitmap.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> Listener){
        return (GlideRequestBuilder<TranscodeType>) super.listener(Listener);
    }

    /**
     * The thumbnail request runs alongside the main one and is shown until the main result
     * arrives.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest){
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * The key becomes part of the cache key, so a new signature makes earlier cache entries for
     * the same model miss.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> signature(@NonNull Key signature){
        return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value){
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    /**
     * Forwards to decode, which sets the class the data is decoded into before transcoding.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> decodeType(@NonNull Class<?> clazz){
        return (GlideRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> format(@NonNull com.bumptech.glide.load.DecodeFormat format){
        return (GlideRequestBuilder<TranscodeType>) super.format(format);
    }

    /**
     * centerCrop, fitCenter, centerInside and circleCrop each set the Bitmap transformation, so a
     * later one in a chain takes the place of an earlier one.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> centerCrop(){
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy){
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> fitCenter(){
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> centerInside(){
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> circleCrop(){
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    /**
     * Sets one custom Bitmap transformation in the same slot the crop methods use.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation){
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Merges the fields set on the given options into this builder; taking BaseRequestOptions
     * accepts both GlideRequestOptions and plain RequestOptions.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOptions(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions){
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * A null model loads nothing; Glide shows the fallback, or the error drawable when no fallback
     * is set.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model){
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * A URL or file path; null is handled as in the Object overload.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string){
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    /**
     * Returns a separate builder with the same options and model, so one base chain can serve
     * several loads without one changing another; the cast relies on clone keeping the runtime
     * class.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy(){
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
