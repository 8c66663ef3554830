/*
 * Callback run with a context when a config service finishes its request.
 */
package com.jalrafen.mynaco.network.services;

import android.content.Context;

public interface IMynacoServiceUpdate {
    void onComplete(Context context);
}
