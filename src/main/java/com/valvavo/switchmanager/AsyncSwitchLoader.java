/*
 * Converts a string key to a value through a Converter2 and passes that value to the converter's
 * setActive with false on the Android main thread. load posts the conversion to the shared
 * BackgroundThread instance, keeps the value in result, then posts setActive through a Handler on
 * the main looper.
 */
package com.valvavo.switchmanager;

import android.os.Handler;
import android.os.Looper;

import com.valvavo.network2.BackgroundThread;
import com.valvavo.network2.Converter2;

public class AsyncSwitchLoader<T> implements Runnable {

    private Handler handler = new Handler(Looper.getMainLooper());
    private BackgroundThread executor = BackgroundThread.getInstance();
    private Converter2<String, T> loader;
    private T result;

    public AsyncSwitchLoader(Converter2<String, T> loader) {
        this.loader = loader;
    }

    public void load(String key) {
        fetchInBackground(key);
    }

    private void fetchInBackground(final String key) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                // Each load hands its own result to the main-thread step, so overlapping loads on
                // one instance do not overwrite each other.
                final T value = loader.convert(key);
                result = value;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loader.setActive(value, false);
                    }
                });
            }
        });
    }

    @Override
    public void run() {
        // Uses the last value a load stored, or null if no load has stored one yet.
        loader.setActive(result, false);
    }
}
