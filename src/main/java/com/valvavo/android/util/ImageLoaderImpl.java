/*
 * Loads images for callers and routes each finished load back to the callback that asked for it.
 * load queues the callback under its URL and starts a load through one shared listener. When the
 * listener reports a URL, takeCallback hands back the oldest waiting callback for it, and a
 * missing or null bitmap is reported as an error.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.callback.ImageRequester;
import com.valvavo.callback.ResultCallback2;

public class ImageLoaderImpl implements ImageRequester {
    /**
     * Holds the most recent callback passed to load; it is used only when a finished URL has no
     * queue.
     */
    private ResultCallback2 imageCallback;
    /**
     * Keeps a per-URL FIFO of waiting callbacks, guarded by the map's own monitor in both load and
     * takeCallback.
     */
    private final Map<String, LinkedList<ResultCallback2>> pending = new HashMap<>();
    private Context context;

    private ImageLoadListener imageDownloader;

    public ImageLoaderImpl(Context context) {
        this.context = context;
        imageDownloader = new ImageLoadListener();
        imageDownloader.setCallback(new ImageLoadListener.Callback2() {
            @Override
            public void onLoaded(String imageUrl, Bitmap loadedImage) {
                ResultCallback2 callback = takeCallback(imageUrl);
                if (loadedImage != null) {
                    // Uses the callback registered for this url, in the order the loads were made.
                    callback.onSuccess(imageUrl, loadedImage);
                } else {
                    callback.onError(imageUrl, loadedImage, "Loaded image null");
                }
            }

            @Override
            public void onLoaded(String url) {
                takeCallback(url).onError(url, null, "Loaded image null");
            }
        });
    }

    @Override
    public void load(String imageUrl, ResultCallback2 imageCallback) {
        // A null callback is not stored and no load starts, so the inner listener never dereferences
        // it.
        if (imageCallback != null) {
            this.imageCallback = imageCallback;
            synchronized (pending) {
                LinkedList<ResultCallback2> queue = pending.get(imageUrl);
                if (queue == null) {
                    queue = new LinkedList<>();
                    pending.put(imageUrl, queue);
                }
                // A duplicate URL adds a second callback and starts a second load; each completion
                // then takes one callback, oldest first.
                queue.add(imageCallback);
            }
            ImageLoader2.load(ImageLoader2.requestManager(context), imageDownloader, imageUrl);
        }
    }

    private ResultCallback2 takeCallback(String url) {
        synchronized (pending) {
            LinkedList<ResultCallback2> queue = pending.get(url);
            if (queue == null) {
                return imageCallback;
            }
            ResultCallback2 callback = queue.poll();
            // Removing the emptied queue keeps the map from growing with finished URLs.
            if (queue.isEmpty()) {
                pending.remove(url);
            }
            return callback;
        }
    }
}
