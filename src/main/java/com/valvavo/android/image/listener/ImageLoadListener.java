/*
 * Glide listener for Bitmap loads that moves both outcomes onto the main thread, calls the
 * onImageReady hook and then the optional Callback2 with the model's string form. On success both
 * receive the bitmap; on failure onImageReady gets null and the one-argument onLoaded is called.
 * Both methods return false, so Glide still updates the target as usual.
 */
package com.valvavo.android.image.listener;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.valvavo.android.image.ImageLoader2;

public class ImageLoadListener implements RequestListener<Bitmap> {

    /**
     * Bound to the main looper at construction, so posted work runs on the UI thread whichever
     * thread Glide calls from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Callback2 callback;

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, final Object model, Target<Bitmap> target, boolean isFirstResource) {
        // The try covers only the posting; an exception thrown later inside run happens on the
        // main thread and is not caught here.
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onImageReady(null);
                    if (callback != null) {
                        callback.onLoaded(model != null ? model.toString() : null);
                    }
                }
            });
        } catch (Exception ex) {
            ImageLoader2.getInstance().getConfig().logError(e);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(final Bitmap resource, final Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onImageReady(resource);
                    if (callback != null) {
                        callback.onLoaded(model != null ? model.toString() : null, resource);
                    }
                }
            });
        } catch (Exception ex) {
            ImageLoader2.getInstance().getConfig().logError(ex);
        }
        return false;
    }

    /**
     * Hook for subclasses; it runs on the main thread before the callback and receives null after
     * a failure.
     */
    public void onImageReady(Bitmap resource) {
        // override here
    }

    /**
     * The overload called tells failure (URL only) from success (URL and bitmap); the URL is null
     * when the model was null.
     */
    public interface Callback2 {
        void onLoaded(String imageUrl);
        void onLoaded(String imageUrl, Bitmap resource);
    }
}
