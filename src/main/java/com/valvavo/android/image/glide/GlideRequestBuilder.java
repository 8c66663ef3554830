package com.valvavo.android.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.k;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Request builder counterpart of GlideRequestOptions: every Glide method is mapped to a named,
 * typed wrapper.
 */
public class GlideRequestBuilder<TranscodeType> extends k implements Cloneable {

    @Override
    public com.bumptech.glide.f.a_2 a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(int placeholderResId) {
        return placeholder(placeholderResId);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(Drawable placeholderDrawable) {
        return placeholder(placeholderDrawable);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(i priority) {
        return priority(priority);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(j diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.b_2 decodeFormat) {
        return format(decodeFormat);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.d.a.j downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(g key) {
        return signature(key);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(h option, Object value) {
        return set(option, value);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(l<Bitmap> transformation) {
        return transform(transformation);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(Class decodeClass) {
        return decodeType(decodeClass);
    }

    @Override
    public com.bumptech.glide.f.a_2 a(boolean skip) {
        return skipMemoryCache(skip);
    }

    /**
     * As in the options class, b(int) goes to fallback, and the c overloads go to error.
     */
    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 b(int errorId) {
        return fallback(errorId);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 b(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 b(Drawable errorPlaceholder) {
        return fallback(errorPlaceholder);
    }

    @Override
    public com.bumptech.glide.f.a_2 b(com.bumptech.glide.f.a_2<?> other) {
        return applyOptions(other);
    }

    @Override
    public com.bumptech.glide.f.a_2 b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public k a() {
        return copy();
    }

    @Override
    public k a(com.bumptech.glide.f.a_2 requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    public k a(com.bumptech.glide.f.g listener) {
        return listener(listener);
    }

    @Override
    public k a(Object model) {
        return load(model);
    }

    @Override
    public k a(String string) {
        return load(string);
    }

    @Override
    public k b(com.bumptech.glide.f.g thumbnailRequest) {
        return thumbnail(thumbnailRequest);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 c(int errorId) {
        return error(errorId);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.f.a_2 c(Drawable errorDrawable) {
        return error(errorDrawable);
    }

    @Override
    public com.bumptech.glide.f.a_2 c(boolean useAnimationPool) {
        return useAnimationPool(useAnimationPool);
    }

    @Override
    public com.bumptech.glide.f.a_2 c() {
        return copy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The letters map differently here than in GlideRequestOptions: f is centerCrop, and g, h and
     * i are fitCenter, centerInside and circleCrop.
     */
    @Override
    public com.bumptech.glide.f.a_2 f() {
        return centerCrop();
    }

    @Override
    public com.bumptech.glide.f.a_2 g() {
        return fitCenter();
    }

    @Override
    public com.bumptech.glide.f.a_2 h() {
        return centerInside();
    }

    @Override
    public com.bumptech.glide.f.a_2 i() {
        return circleCrop();
    }

    /**
     * Package-private, so only GlideRequestManager creates builders.
     */
    GlideRequestBuilder(e_2 glide, com.bumptech.glide.l requestManager, Class model, Context context) {
        super(glide, requestManager, model, context);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier){
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache){
        return (GlideRequestBuilder<TranscodeType>) super.a(skipMemoryCache);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache){
        return (GlideRequestBuilder<TranscodeType>) super.b(onlyRetrieveFromCache);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(j diskCacheStrategy){
        return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> priority(i priority){
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> placeholder(Drawable placeholderDrawable){
        return (GlideRequestBuilder<TranscodeType>) super.a(placeholderDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> placeholder(int placeholderId){
        return (GlideRequestBuilder<TranscodeType>) super.a(placeholderId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> fallback(Drawable fallbackDrawable){
        return (GlideRequestBuilder<TranscodeType>) super.b(fallbackDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> fallback(int fallbackId){
        return (GlideRequestBuilder<TranscodeType>) super.b(fallbackId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> error(Drawable errorDrawable){
        return (GlideRequestBuilder<TranscodeType>) super.c(errorDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> error(int errorId){
        return (GlideRequestBuilder<TranscodeType>) super.c(errorId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool){
        return (GlideRequestBuilder<TranscodeType>) super.c(useAnimationPool);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> override(int width, int height){
        return (GlideRequestBuilder<TranscodeType>) super.b(width, height);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.f.g<TranscodeType> Listener){
        return (GlideRequestBuilder<TranscodeType>) super.a(Listener);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.f.g<TranscodeType> thumbnailRequest){
        return (GlideRequestBuilder<TranscodeType>) super.b(thumbnailRequest);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> signature(@NonNull g signature){
        return (GlideRequestBuilder<TranscodeType>) super.a(signature);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull h<Y> option, @NonNull Y value){
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> decodeType(@NonNull Class<?> clazz){
        return (GlideRequestBuilder<TranscodeType>) super.a(clazz);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> format(@NonNull com.bumptech.glide.load.b_2 format){
        return (GlideRequestBuilder<TranscodeType>) super.a(format);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> centerCrop(){
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.d.a.j strategy){
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> fitCenter(){
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> centerInside(){
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> circleCrop(){
        return (GlideRequestBuilder<TranscodeType>) super.i();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> transform(@NonNull l<Bitmap> transformation){
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOptions(@NonNull com.bumptech.glide.f.a_2<?> requestOptions){
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model){
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string){
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy(){
        // copy calls super.a(), which is the no-argument overload, not a(Object).
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

}
