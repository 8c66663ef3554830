/*
 * Embeds a YouTube player in a child fragment, plays one video and reports pause, play and end
 * events to a PlaybackCallback. onCreateView adds a YouTubePlayerSupportFragment and starts its
 * initialization. On success, the player loads videoId in a style chosen by the fullscreen flag
 * and receives the two inner listeners. Becoming invisible releases the player and becoming
 * visible initializes it again; onDestroy also releases it. The video id, callback and fullscreen
 * flag must be set before initialization completes, since onInitializationSuccess reads them.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.valvavo.android.R;
import com.valvavo.android.util.Logger;

public class YouTubeVideoFragment extends android.support.v4.app.Fragment implements YouTubePlayer.OnInitializedListener {

	private PlayerStateListener stateListener;
	private PlaybackListener playbackListener;
	/**
	 * Set only on a fresh initialization and nulled on release, so it is null while hidden or
	 * before setup.
	 */
	private YouTubePlayer player;
	private PlaybackCallback callback;
	private String videoId = "";
	/**
	 * Selects the DEFAULT player style when true and MINIMAL otherwise, and stops pausePlayer from
	 * pausing; reset to false in onDestroy.
	 */
	private boolean fullscreen = false;
	YouTubePlayerSupportFragment playerFragment;

	public YouTubePlayer getPlayer() {
		return player;
	}

	public void setCallback(PlaybackCallback callback) {
		this.callback = callback;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hiding releases the player; showing re-runs initialization, which builds a new player
		// through onInitializationSuccess. Before onCreateView, playerFragment is null, so a
		// visible hint then starts nothing.
		if (!isVisibleToUser && player != null) {
			player.release();
			player = null;
		}
		if (isVisibleToUser && playerFragment != null) {
			playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.youtube_video, container, false);
		playerFragment = YouTubePlayerSupportFragment.newInstance();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.youtube_layout, playerFragment).commit();
		stateListener = new PlayerStateListener();
		playbackListener = new PlaybackListener();
		playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
		return view;
	}

	public void pausePlayer() {
		if (player != null && !fullscreen) {
			player.pause();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// A restored player, or a null video id, is released at once and not kept; otherwise the
		// new player becomes the current one and starts loading.
		if (!wasRestored && videoId != null) {
			this.player = player;
			if (fullscreen) {
				player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
			} else {
				player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
			}
			player.loadVideo(videoId);
			player.setPlayerStateChangeListener(stateListener);
			player.setPlaybackEventListener(playbackListener);
		} else {
			player.release();
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
		// The failure text is shown as a long toast and also logged.
		String error_string = error.toString();
		Toast.makeText(getActivity(), error_string, Toast.LENGTH_LONG).show();
		Logger.debug(error_string);
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		fullscreen = false;
		super.onDestroy();
	}

	/**
	 * Logs state changes and forwards only the video-ended event to the callback.
	 */
	private final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {

		private void log(String message) {
			Logger.debug("YouTubePlayer :" + "MyPlayerStateChangeListener" + message);
		}

		@Override
		public void onLoading() {
			log("onLoading()");
		}

		@Override
		public void onLoaded(String videoId) {
			log("onLoaded(): " + videoId);
		}

		@Override
		public void onAdStarted() {
			log("onAdStarted()");
		}

		@Override
		public void onVideoStarted() {
			log("onVideoStarted()");
		}

		@Override
		public void onVideoEnded() {
			log("onVideoEnded()");
			if (callback != null) {
				callback.onPlaybackEnded();
			}
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason reason) {
			log("onError(): " + reason.toString());
		}
	}

	/**
	 * Logs playback events; a pause reports the current time in milliseconds, and playing is
	 * reported as onDone.
	 */
	private final class PlaybackListener implements YouTubePlayer.PlaybackEventListener {

		private void log(String message) {
			Logger.debug("YouTubePlayer :" + "MyPlayerStateChangeListener" + message);
		}

		@Override
		public void onBuffering(boolean isBuffering) {
			log("onBuffering(): " + String.valueOf(isBuffering));
		}

		@Override
		public void onPaused() {
			log("onPaused()");
			if (callback != null) {
				callback.onPlaybackPaused(player.getCurrentTimeMillis());
			}
		}

		@Override
		public void onPlaying() {
			log("onPlaying()");
			if (callback != null) {
				callback.onDone();
			}
		}

		@Override
		public void onSeekTo(int newPositionMillis) {
			log("onSeekTo(): " + String.valueOf(newPositionMillis));
		}

		@Override
		public void onStopped() {
			log("onStopped()");
		}

	}

	/**
	 * Implemented by the host to follow playback; the inner listeners call these methods only when
	 * a callback has been set.
	 */
	public interface PlaybackCallback {

		void onPlaybackPaused(int currentTimeInMilSeconds);

		void onDone();

		void onPlaybackEnded();
	}
}
