/*
 * Standalone request options that mirror GlideRequestBuilder's chainable methods, for option sets
 * built ahead of time and merged in with applyOptions. Each method forwards to the inherited one
 * and casts the result back so chains keep this type; the cast holds as long as the inherited
 * method returns this object or a copy of its runtime class. GlideRequestManager stores its
 * defaults as this type, wrapping any other RequestOptions through applyOptions.
 */
package com.valvavo.android.image.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;

/**
 * Final, so every instance has exactly this runtime class, which the casts in copy and the other
 * methods depend on.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Takes a fraction from 0 to 1 of the target size; 0.25 on an 800-pixel-wide target loads
     * about 200 pixels wide.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier){
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * When true, the memory cache is neither read nor written for these loads; disk caching is set
     * separately by diskCacheStrategy.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache){
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache){
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy){
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions priority(Priority priority){
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * The placeholder shows while loading, error after a failed load and fallback when the model
     * is null.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(Drawable placeholderDrawable){
        return (GlideRequestOptions) super.placeholder(placeholderDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(int placeholderId){
        return (GlideRequestOptions) super.placeholder(placeholderId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(Drawable fallbackDrawable){
        return (GlideRequestOptions) super.fallback(fallbackDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(int fallbackId){
        return (GlideRequestOptions) super.fallback(fallbackId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions error(Drawable errorDrawable){
        return (GlideRequestOptions) super.error(errorDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions error(int errorId){
        return (GlideRequestOptions) super.error(errorId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean useAnimationPool){
        return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * Width and height in pixels, taking precedence over the target's measured size.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int width, int height){
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * The key is folded into the cache key, so changing it makes cached results for the same model
     * miss.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions signature(@NonNull Key key){
        return (GlideRequestOptions) super.signature(key);
    }

    /**
     * Returns an unlocked separate copy; setters on a locked object throw, so a locked object has
     * to be copied before it can be changed.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions copy(){
        return (GlideRequestOptions) super.clone();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value){
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * Forwards to decode, which sets the class the data is decoded into.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions decodeType(@NonNull Class<?> clazz){
        return (GlideRequestOptions) super.decode(clazz);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat format){
        return (GlideRequestOptions) super.format(format);
    }

    @SuppressWarnings("unused")
    @NonNull
    public GlideRequestOptions lockOptions(){
        return (GlideRequestOptions) super.lock();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy){
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions centerCrop(){
        return (GlideRequestOptions) super.centerCrop();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenter(){
        return (GlideRequestOptions) super.fitCenter();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions centerInside(){
        return (GlideRequestOptions) super.centerInside();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation){
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Merges the fields set on other into this object, with other's values winning;
     * GlideRequestManager uses it to turn plain RequestOptions into this type.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions applyOptions(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> other){
        return (GlideRequestOptions) super.apply(other);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions circleCrop(){
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * Clears any transformation set earlier, including one from centerCrop or circleCrop.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions dontTransform(){
        return (GlideRequestOptions) super.dontTransform();
    }

}
