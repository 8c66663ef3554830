/*
 * Loads an image from a URL on an AsyncTask worker thread and writes it as a JPEG temp file into
 * the app's cache directory. The result is the saved File, or null when the URL is missing or
 * blank, the bitmap cannot be loaded, or saving fails. Before each save, every file in that cache
 * directory whose name ends with the shared suffix is deleted, whatever its prefix. Only the most
 * recent file therefore survives between saves.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.valvavo.android.image.ImageLoader2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class BitmapSaveTask extends AsyncTask<String, Void, File> {

    private Context context;
    private String prefix;
    /**
     * The suffix both names new temp files and selects old ones for deletion, so changing it
     * leaves files written under the old suffix behind.
     */
    private static String TEMP_SUFFIX = "-tmp-acmeshop.jpg";


    public BitmapSaveTask(Context context, String prefix) {
        this.context = context;
        this.prefix = prefix;
    }

    /**
     * Prefers the external cache and falls back to the internal one. File.createTempFile rejects
     * prefixes shorter than three characters; that exception is caught like any other and yields
     * null.
     */
    public File saveBitmapToCache(Bitmap bitmap) {
        File file = null;
        FileOutputStream fileOutputStream = null;
        try {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            if (cacheDir != null) {
                // This runs before the new file is created, so the File returned by an earlier
                // call is deleted here; callers must finish with it before saving again.
                deleteOldTempFiles(cacheDir);
                file = File.createTempFile(prefix, TEMP_SUFFIX, cacheDir);
                fileOutputStream = new FileOutputStream(file);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                    // A failed compress leaves a partial file, which is removed so that only
                    // complete images remain.
                    file.delete();
                    file = null;
                }
            }
        } catch (Exception e) {
            file = null;
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    private void deleteOldTempFiles(File cacheDir) {
        // listFiles returns null when the directory cannot be read, which is why the loop is
        // guarded.
        File[] oldFile = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(TEMP_SUFFIX);
            }
        });
        if (oldFile != null) {
            for (File f : oldFile) {
                f.delete();
            }
        }
    }

    @Override
    protected File doInBackground(String... params) {
        // Runs on the worker thread; the returned File reaches onPostExecute on the main thread.
        return decodeAndSave(params);
    }

    /**
     * Execute the background task, a wrapper to handle null object and assigning first object
     * as URL
     *
     * @param params array of String, the first of which is the image url
     * @return cached {@link File} of the image or null if not able to load or save it
     */
    protected File decodeAndSave(String... params) {
        // Only the first parameter is used; any extra strings are ignored.
        if (params != null && params.length > 0) {
            String imageUrl = params[0];
            if (!StringHelper.isBlank(imageUrl)) {
                Bitmap bitmap = ImageLoader2.loadBitmap(imageUrl);
                if (bitmap != null) {
                    return saveBitmapToCache(bitmap);
                }
            }
        }
        return null;
    }
}
