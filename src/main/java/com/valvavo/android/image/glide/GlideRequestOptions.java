package com.valvavo.android.image.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.f.h;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.l;

public final class GlideRequestOptions extends h implements Cloneable {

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
    public com.bumptech.glide.f.a_2 a(com.bumptech.glide.load.h option, Object value) {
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
     * The b(int) and b(Drawable) overrides route to fallback, which calls super.b; the wrappers
     * then dispatch back into these same overrides.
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
    public com.bumptech.glide.f.a_2 c() {
        return copy();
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
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public com.bumptech.glide.f.a_2 f() {
        return lockOptions();
    }

    @Override
    public com.bumptech.glide.f.a_2 g() {
        return centerCrop();
    }

    @Override
    public com.bumptech.glide.f.a_2 h() {
        return fitCenter();
    }

    @Override
    public com.bumptech.glide.f.a_2 i() {
        return centerInside();
    }

    @Override
    public com.bumptech.glide.f.a_2 j() {
        return circleCrop();
    }

    @Override
    public com.bumptech.glide.f.a_2 k() {
        return dontTransform();
    }

    /**
     * Each named wrapper calls the super method directly, not the override, so the two never
     * recurse into each other.
     */
    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier){
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache){
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache){
        return (GlideRequestOptions) super.b(onlyRetrieveFromCache);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(j diskCacheStrategy){
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions priority(i priority){
        return (GlideRequestOptions) super.a(priority);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(Drawable placeholderDrawable){
        return (GlideRequestOptions) super.a(placeholderDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(int placeholderId){
        return (GlideRequestOptions) super.a(placeholderId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(Drawable fallbackDrawable){
        return (GlideRequestOptions) super.b(fallbackDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(int fallbackId){
        return (GlideRequestOptions) super.b(fallbackId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions error(Drawable errorDrawable){
        return (GlideRequestOptions) super.c(errorDrawable);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions error(int errorId){
        return (GlideRequestOptions) super.c(errorId);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean useAnimationPool){
        return (GlideRequestOptions) super.c(useAnimationPool);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int width, int height){
        return (GlideRequestOptions) super.b(width, height);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions signature(@NonNull g key){
        return (GlideRequestOptions) super.a(key);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions copy(){
        return (GlideRequestOptions) super.c();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value){
        return (GlideRequestOptions) super.a(option, value);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions decodeType(@NonNull Class<?> clazz){
        return (GlideRequestOptions) super.a(clazz);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions format(@NonNull com.bumptech.glide.load.b_2 format){
        return (GlideRequestOptions) super.a(format);
    }

    @SuppressWarnings("unused")
    @NonNull
    public GlideRequestOptions lockOptions(){
        // lockOptions carries no @CheckResult, because it acts on the current instance.
        return (GlideRequestOptions) super.f();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.d.a.j strategy){
        return (GlideRequestOptions) super.a(strategy);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions centerCrop(){
        return (GlideRequestOptions) super.g();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenter(){
        return (GlideRequestOptions) super.h();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions centerInside(){
        return (GlideRequestOptions) super.i();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions transform(@NonNull l<Bitmap> transformation){
        return (GlideRequestOptions) super.a(transformation);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions applyOptions(@NonNull com.bumptech.glide.f.a_2<?> other){
        return (GlideRequestOptions) super.b(other);
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions circleCrop(){
        return (GlideRequestOptions) super.j();
    }

    @SuppressWarnings("unused")
    @NonNull
    @CheckResult
    public GlideRequestOptions dontTransform(){
        return (GlideRequestOptions) super.k();
    }

}
