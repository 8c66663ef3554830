package com.valvavo.android.view.activity.callbacks;

/**
 * Receives start, pause and stop lifecycle events.
 */
public interface LifecycleCallbacks {
    void onStart();

    void onPause();

    void onStop();
}
