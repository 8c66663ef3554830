/*
 * Lifecycle hooks for resume and pause, each given a Context.
 */
package com.jalrafen.mynaco;

import android.content.Context;

public interface IMynacoActivity {
    public void onResume(Context context);
    public void onPause(Context context);
}
