/*
 * Callbacks through which VoiceManager reports listening state, resolved actions and user
 * messages, and obtains the activity used for the audio permission request.
 */
package com.valvavo.android.voice;

import android.app.Activity;

import com.google.gson.JsonElement;

import java.util.HashMap;

public interface VoiceListener {

    void onListeningStarted();

    void onListeningFinished();

    void onListeningCanceled();

    void dispatchAction(VoiceAction action, String resolvedQuery, HashMap<String, JsonElement> parameters);

    void showMessage(String message);

    Activity getCallerActivity();
}
