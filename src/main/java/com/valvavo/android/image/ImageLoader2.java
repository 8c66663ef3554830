/*
 * Wraps Glide image loading behind one process-wide instance set up by init, plus a set of static
 * helpers. init stores the ImageConfig, picks a URL provider, sets Glide's view tag id and records
 * the screen density and whether the configured network type counts as fast. getInstance throws
 * until init has run. The many load overloads each build GlideRequestOptions with a different mix
 * of placeholder, error and fallback images. They then pass those options to one of three core
 * calls: load into an ImageView, load a bitmap into a view with a listener, or submit a bitmap
 * with a listener and no view. The requestManager helpers fall back to the configured context when
 * given null, so they also depend on init.
 */
package com.valvavo.android.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ViewTarget;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.image.glide.GlideRequestOptions;
import com.valvavo.android.image.glide.GlideWith;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.image.url.ImageUrlProvider;
import com.valvavo.android.image.url.PatternUrlProvider;
import com.valvavo.android.image.url.PlaceholderUrlProvider;

import java.util.concurrent.ExecutionException;

public class ImageLoader2 {
    private static ImageLoader2 instance;
    private static final Object LOCK = new Object();
    /**
     * Static, so all callers share it; it stays null until the first init call creates the
     * instance.
     */
    private static ImageConfig config;
    private ImageUrlProvider engine;
    private boolean fastNetwork;
    private int density;

    private ImageLoader2(ImageConfig config) {
        // Creating the instance is what sets the static config that the static helpers read.
        ImageLoader2.config = config;
    }

    /**
     * Only the first call builds the instance; later calls are ignored, even if they pass a
     * different config.
     */
    public static void init(ImageConfig config) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ImageLoader2(config);
                    // usePlaceholderUrls picks between the two providers; both get the same base
                    // URL and pattern.
                    instance.engine = config.usePlaceholderUrls() ?
                            new PlaceholderUrlProvider(config.getBaseUrl(),
                                    config.getUrlPattern()) :
                            new PatternUrlProvider(config.getBaseUrl(),
                                    config.getUrlPattern());
                    // Glide then keeps its request in the view under this tag id, leaving the
                    // view's plain tag free.
                    ViewTarget.setTagId(config.getGlideTagId());
                    instance.density = config
                            .getContext()
                            .getResources()
                            .getDisplayMetrics()
                            .densityDpi;
                    // The network type is read once here, so isFastNetwork keeps this answer until
                    // the process ends.
                    instance.fastNetwork = instance.checkFastNetwork(config.getContext());
                }
            }
        }
    }

    public static ImageLoader2 getInstance() {
        if (instance == null) {
            // Helpers such as toWebp and the overloads that read the default image call this, so
            // they throw too before init.
            throw new IllegalStateException("Please initialize image handler first.");
        }
        return instance;
    }

    public ImageConfig getConfig() {
        return config;
    }

    public boolean isFastNetwork() {
        return fastNetwork;
    }

    private boolean checkFastNetwork(Context context) {
        String type = config.getNetworkType();
        // Only "Wi-Fi" and "4G", in any letter case, count as fast; the context argument is not
        // read.
        return type.equalsIgnoreCase("Wi-Fi") || type.equalsIgnoreCase("4G");
    }

    public ImageUrlProvider getEngine() {
        return engine;
    }

    public int getDensity() {
        return density;
    }

    public static String toWebp(String base, boolean isLarge) {
        // Only large images whose URL the config does not exclude are rewritten; isWebpDisabled
        // sees the URL before its ending changes. The ending is whatever follows the last dot, so
        // "a/b.PNG" gives "PNG", which matches without case and becomes "a/b.webp".
        if (isLarge && !getInstance().getConfig().isWebpDisabled(base)) {
            String ending = base.substring(base.lastIndexOf(".") + 1);
            if ("jpg".equalsIgnoreCase(ending) || "png".equalsIgnoreCase(ending)) {
                // Only the trailing ending is swapped, so
                // "jpg/x.jpg" becomes "jpg/x.webp".
                base = base.substring(0, base.length() - ending.length()) + "webp";
            }
        }
        return base;
    }

    // using GlideRequestManager.
    public static void load(GlideRequestManager requestManager, String fullUrl,
                             ImageView imageView, GlideRequestOptions options) {
        // All overloads that take an ImageView but no listener end here, including
        // loadWithoutPlaceholder and loadRgb565.
        requestManager.load(fullUrl)
                .apply(options).into(imageView);
    }

    // using GlideRequestManager.
    public static void preload(GlideRequestManager requestManager, String fullUrl,
                                GlideRequestOptions options, ImageLoadListener listener) {
        // submit starts the load with no target view and the returned future is dropped, so the
        // result reaches the caller only through the listener.
        requestManager.asBitmap().load(fullUrl).listener(listener).apply(options).submit();
    }

    // using GlideRequestManager.
    public static void load(GlideRequestManager requestManager, String fullUrl,
                             ImageView imageView, GlideRequestOptions options,
                             ImageLoadListener listener) {
        // Decodes as a bitmap so the listener receives a Bitmap, then shows it in the view.
        requestManager.asBitmap().load(fullUrl).listener(listener).apply(options)
                .into(imageView);
    }

    /**
     * DiskCacheStrategy.ALL caches both the source data and the decoded result on disk; the create
     * methods below also use this setting.
     */
    public static GlideRequestOptions defaultOptions() {
        return new GlideRequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    // options with placeholder only, decoded as RGB_565.
    public static GlideRequestOptions createOptions(int error) {
        GlideRequestOptions options = new GlideRequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // PREFER_RGB_565 asks Glide for 2 bytes per pixel instead of 4 with ARGB_8888, giving up
        // the alpha channel to halve bitmap memory.
        options.format(DecodeFormat.PREFER_RGB_565);
        return applyError(options, error);
    }

    // options with placeholder only.
    public static GlideRequestOptions createErrorOptions(int error) {
        return applyError(defaultOptions(), error);
    }

    // options with error and placeholder.
    public static GlideRequestOptions createPlaceholderOptions(int error) {
        return applyPlaceholder(defaultOptions(), error);
    }

    // options with error, fallback and placeholder.
    public static GlideRequestOptions createResourceOptions(int error) {
        return applyResource(defaultOptions(), error);
    }

    // options with error, fallback and placeholder.
    public static GlideRequestOptions createDrawableOptions(Drawable drawable) {
        return applyDrawable(defaultOptions(), drawable);
    }

    // overrides the target size.
    public static GlideRequestOptions resize(GlideRequestOptions options, int width,
                                             int height) {
        return options.override(width, height);
    }

    /**
     * One resource serves all three states: fallback when the URL is null, error when loading
     * fails and placeholder while loading.
     */
    private static GlideRequestOptions applyResource(GlideRequestOptions options, int error) {
        return options.fallback(error) //设置fallback
                .error(error)//设置error占位图
                .placeholder(error);//设置placeholder占位图
    }

    private static GlideRequestOptions applyDrawable(GlideRequestOptions options,
                                                     Drawable drawable) {
        return options.fallback(drawable) //设置fallback
                .error(drawable)//设置error占位图
                .placeholder(drawable);//设置placeholder占位图
    }

    private static GlideRequestOptions applyError(GlideRequestOptions options, int error) {
        // With fallback and error cleared, Glide shows the placeholder for a null URL or a failed
        // load.
        return options.fallback(null) //设置fallback
                .error(null)//设置error占位图
                .placeholder(error);//设置placeholder占位图
    }

    private static GlideRequestOptions applyPlaceholder(GlideRequestOptions options, int error) {
        return options.fallback(null) //设置fallback
                .error(error)//设置error占位图
                .placeholder(error);//设置placeholder占位图
    }

    public static void clearCache(Context context) {
        GlideWith.with(context).clearMemory();
    }

    public static void trimMemory(Context context, int level) {
        GlideWith.with(context).trimMemory(level);
    }

    /**
     * Uses the default options and a new listener, so the image is only fetched and cached, with
     * nothing shown.
     */
    public static void load(GlideRequestManager requestManager, String fullUrl) {
        preload(requestManager, fullUrl, defaultOptions(), new ImageLoadListener());
    }

    public static void load(GlideRequestManager requestManager, ImageView imageView,
                            String fullUrl) {
        // Reads the configured default image, so this overload throws if init has not run.
        GlideRequestOptions options = createResourceOptions(getInstance().getConfig().getDefaultImageRes());
        load(requestManager, fullUrl, imageView, options);
    }

    public static void
    load(GlideRequestManager requestManager, String fullUrl, ImageView imageView, int error) {
        GlideRequestOptions options = createResourceOptions(error);
        load(requestManager, fullUrl, imageView, options);
    }

    public static void
    load(GlideRequestManager requestManager, ImageView imageView, GlideRequestOptions options,
         String fullUrl) {
        load(requestManager, fullUrl, imageView, options);
    }

    public static void load(GlideRequestManager requestManager, ImageLoadListener listener,
                            String fullUrl) {
        GlideRequestOptions options = createResourceOptions(getInstance().getConfig().getDefaultImageRes());
        preload(requestManager, fullUrl, options, listener);
    }

    public static void load(GlideRequestManager requestManager, ImageView imageView,
                            ImageLoadListener listener, String fullUrl) {
        GlideRequestOptions options = createResourceOptions(getInstance().getConfig().getDefaultImageRes());
        load(requestManager, fullUrl, imageView, options, listener);
    }

    public static void loadWithoutPlaceholder(GlideRequestManager requestManager, ImageView imageView,
                             String fullUrl) {
        // Sets no placeholder, error or fallback, so the options give the view nothing to show
        // until the image arrives.
        GlideRequestOptions options = defaultOptions();
        load(requestManager, fullUrl, imageView, options);
    }

    /**
     * Argument order picks the overload: with the error id before the URL, this one sets only
     * error and placeholder, while the overload with the URL first also sets the fallback.
     */
    public static void
    load(GlideRequestManager requestManager, ImageView imageView, int error, String fullUrl) {
        GlideRequestOptions options = createPlaceholderOptions(error);
        load(requestManager, fullUrl, imageView, options);
    }

    // RGB_565 options with the configured default image as placeholder.
    public static void loadRgb565(GlideRequestManager requestManager, ImageView imageView,
                             String fullUrl) {
        // Combines RGB_565 decoding with the configured default image as placeholder only; error
        // and fallback are cleared.
        GlideRequestOptions options =
                createOptions(getInstance().getConfig().getDefaultImageRes());
        load(requestManager, fullUrl, imageView, options);
    }

    public static
    void load(GlideRequestManager requestManager, ImageView imageView, Drawable drawable,
              String fullUrl) {
        GlideRequestOptions options = createDrawableOptions(drawable);
        load(requestManager, fullUrl, imageView, options);
    }

    public static void
    load(GlideRequestManager requestManager, ImageView imageView, Drawable drawable, int width,
         int height, String fullUrl) {
        // override makes Glide decode at width by height pixels instead of the view's measured
        // size.
        GlideRequestOptions options =
                resize(createDrawableOptions(drawable), width, height);
        load(requestManager, fullUrl, imageView, options);
    }

    public static void
    load(GlideRequestManager requestManager, ImageView imageView, int error, int width,
         int height, String fullUrl) {
        GlideRequestOptions options =
                resize(createResourceOptions(error), width, height);
        load(requestManager, fullUrl, imageView, options);
    }

    /**
     * Blocks the calling thread on the future until the bitmap is ready, skipping the memory
     * cache. On failure or interruption, it reports the error to the config and returns null.
     */
    public static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            bitmap = requestManager(getInstance().getConfig().getContext()).asBitmap().
                    load(url).skipMemoryCache(true).submit().get();
        } catch (ExecutionException e) {
            getInstance().getConfig().reportError(e);
        } catch (InterruptedException e) {
            getInstance().getConfig().reportError(e);
        }
        return bitmap;
    }

    /**
     * Each requestManager overload uses a manager for the configured context when its argument is
     * null, rather than one bound to a view, activity or fragment.
     */
    public static GlideRequestManager requestManager(View view) {
        return null == view ?
                GlideWith.requestManager(config.getContext()) :
                GlideWith.with(view);
    }

    /**
     * Unlike the other overloads, both cases go through GlideWith.requestManager; only the context
     * passed in differs.
     */
    public static GlideRequestManager requestManager(Context context) {
        return GlideWith
                .requestManager(null == context ? config.getContext() : context);
    }

    public static GlideRequestManager requestManager(Activity activity) {
        return null == activity ?
                GlideWith.requestManager(config.getContext()) :
                GlideWith.with(activity);
    }

    public static GlideRequestManager requestManager(FragmentActivity fragmentActivity) {
        return null == fragmentActivity ?
                GlideWith.requestManager(config.getContext()) :
                GlideWith.with(fragmentActivity);
    }

    public static GlideRequestManager requestManager(Fragment fragment) {
        return null == fragment ?
                GlideWith.requestManager(config.getContext()) :
                GlideWith.with(fragment);
    }
}
