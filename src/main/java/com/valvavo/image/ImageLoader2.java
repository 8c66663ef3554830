/*
 * Downloads an image from a URL on an AsyncTask, decodes it into a Bitmap and reports to a
 * ResultCallback2, using the URL as the id. load() stores the listener in a shared field just
 * before it creates the task.
 */
package com.valvavo.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import util.StringUtils2;

import com.valvavo.callback.ImageRequester;
import com.valvavo.callback.ResultCallback2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Each task keeps the listener of the load() that started it, so a second load() before the first
 * task finishes does not take the first result.
 */
public class ImageLoader2 implements ImageRequester {
    /**
     * The most recent listener passed to load(); it is read only when a BitmapTask is constructed.
     */
    ResultCallback2 callback = null;

    @Override
    public void load(String identifier, ResultCallback2 listener) {
        this.callback = listener;
        new BitmapTask(identifier).execute();
    }

    private class BitmapTask extends AsyncTask<Void, Void, Bitmap> {
        String url;
        ResultCallback2 callback = ImageLoader2.this.callback;

        BitmapTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            // When StringUtils2.isEmpty reports the url as empty, no request is made and the null
            // bitmap is reported as an error.
            if (!StringUtils2.isEmpty(this.url)) {
                bitmap = fetchBitmap(url);
            }
            return bitmap;
        }

        /**
         * AsyncTask runs this on the main thread. A null bitmap from a skipped, failed or
         * undecodable fetch goes to onError with a null error object.
         */
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (callback != null) {
                if (bitmap == null) {
                    callback.onError(this.url, null, "Something went wrong");
                } else {
                    callback.onSuccess(this.url, bitmap);
                }
            }

        }
    }

    private Bitmap fetchBitmap(String url) {
        InputStream inputStream = null;
        try {
            URL convUrl = new URL(url);
            inputStream = convUrl.openStream();
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (inputStream !=null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
