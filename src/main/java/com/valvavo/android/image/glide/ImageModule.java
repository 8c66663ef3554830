/*
 * Configures Glide with a 50 MiB (52428800-byte) disk cache in the app's internal cache directory,
 * a memory cache sized from the heap limit, and locked default request options.
 */
package com.valvavo.android.image.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class ImageModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 1024 * 1024 * 50))
                .setMemoryCache(new LruResourceCache(calculateMemoryCacheSize(context)))
                .setDefaultRequestOptions(new RequestOptions().lock())
        ;
    }

    /**
     * Returning false stops Glide from also scanning the manifest for modules.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * Uses the large-heap memory class when the app asks for a large heap and the normal one
     * otherwise, then takes a seventh of it in bytes; a 256 MB class gives 268435456 / 7 =
     * 38347922 bytes. The long arithmetic keeps large classes from overflowing int before the
     * division.
     */
    private static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap) {
            memoryClass = am.getLargeMemoryClass();
        }
        // Target about one seventh of the available heap.
        return (int) (1024L * 1024L * memoryClass / 7);
    }

}
