package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the YouTube Android Player API (not served). The YouTube app's player runs outside
 * the app: initializing hands the listener a player, which prints the video it is asked to load
 * and plays nothing here.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private PlayerStyle style = PlayerStyle.DEFAULT;

        @Override public void release() { }

        @Override public void pause() { }

        @Override public int getCurrentTimeMillis() {
            return 0;
        }

        @Override public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override public void loadVideo(String videoId) {
            System.out.println("YOUTUBE (outside the app): loads video " + videoId + " in the " + style + " player");
        }

        @Override public void setPlayerStateChangeListener(PlayerStateChangeListener listener) { }

        @Override public void setPlaybackEventListener(PlaybackEventListener listener) { }
    }
}
