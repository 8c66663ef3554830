package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the YouTube Android Player API (not served). The YouTube app service is not on
 * this host, so initializing reports SERVICE_MISSING, as the real fragment does without it.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
