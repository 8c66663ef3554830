package com.valvavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.callback.ImageRequester;
import com.valvavo.callback.ResultCallback2;

public class ImageLoaderImpl implements ImageRequester {
    private ResultCallback2 imageCallback;
    private Context context;

    private ImageLoadListener imageDownloader;

    public ImageLoaderImpl(Context context) {
        this.context = context;
        imageDownloader = new ImageLoadListener();
        imageDownloader.setCallback(new ImageLoadListener.Callback2() {
            @Override
            public void onLoaded(String imageUrl, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // Uses the callback from the latest load call; a shared loader reports earlier
                    // loads to the newest callback.
                    imageCallback.onSuccess(imageUrl, loadedImage);
                } else {
                    imageCallback.onError(imageUrl, loadedImage, "Loaded image null");
                }
            }

            @Override
            public void onLoaded(String url) {
                imageCallback.onError(url, null, "Loaded image null");
            }
        });
    }

    @Override
    public void load(String imageUrl, ResultCallback2 imageCallback) {
        // A null callback is stored but no load starts, so the inner listener never dereferences
        // it.
        this.imageCallback = imageCallback;
        if (imageCallback != null) {
            ImageLoader2.load(ImageLoader2.requestManager(context), imageDownloader, imageUrl);
        }
    }
}
