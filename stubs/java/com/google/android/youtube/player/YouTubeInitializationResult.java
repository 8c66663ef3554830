package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (not served): the reasons a player could not start.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
