/*
 * Plays a downloaded video as a looping background with no playback controls, sized to cover the
 * screen. onCreateView inflates the layout, and setupVideo looks up the video and image files
 * stored under the first download tag. When both exist, the image is decoded at screen size and
 * shown behind the view until the player is prepared; otherwise a default background is shown.
 * adjustVideoSize makes the view a square and records the offset that onResume applies. The
 * playback position is kept in savedPosition across pause and resume, and in the instance state
 * bundle across recreation.
 */
package com.valvavo.android.view.fragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.valvavo.android.R;
import com.valvavo.android.download.DownloadFiles;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;

import java.io.File;

public class VideoFragment extends Fragment {

	private VideoView videoView;

	private int offsetX = 0, offsetY = 0;

	/**
	 * Playback position in milliseconds; it is read from the bundle in onCreate and refreshed in
	 * onPause.
	 */
	private int savedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video, container,
				false);
		videoView = (VideoView) rootView.findViewById(R.id.video_view);
		setupVideo(videoView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The offsets are negated so the oversized square slides left or up by half its excess;
		// for example, offsetX 420 puts the view at x = -420.
		videoView.setX(-offsetX);
		videoView.setY(-offsetY);
		super.onResume();
		// Seeks and restarts only when playback has stopped, so a view that is still playing is
		// not jumped back to an older position.
		if (!videoView.isPlaying()) {
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The position must be read before pause(), so that onResume can seek back to it.
		savedPosition = videoView.getCurrentPosition();
		videoView.pause();
	}

	private void setupVideo(final VideoView view) {
		// A null controller means no playback controls appear when the view is touched.
		view.setMediaController(null);
		view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Once the player is prepared, the still image behind the view is removed so the
				// video frames show, and the clip then repeats; setBackground exists from API 16,
				// and older devices use setBackgroundDrawable.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(null);
				} else {
					view.setBackgroundDrawable(null);
				}
				mp.setLooping(true);
				mp.setScreenOnWhilePlaying(false);
			}
		});
		view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no error dialog.
				return true;
			}
		});
		if (setVideoSource(view)) {
			adjustVideoSize(view);
		}
		view.setFocusable(false);
		view.start();
	}

	private boolean setVideoSource(VideoView view) {
		// Both the video and the image are looked up under the first entry of the download_tags
		// array.
		File video = DownloadFiles.getVideoFile(getResources()
				.getStringArray(R.array.download_tags)[0]);
		File media = DownloadFiles.getImageFile(getResources()
				.getStringArray(R.array.download_tags)[0]);
		// Without either file the default background is used and true is still returned, so
		// adjustVideoSize runs in this case too.
		if (media == null || video == null) {
			view.setBackgroundResource(R.drawable.login_default_bg);
			return true;
		}

		Drawable image = decodeScaledDrawable(media.getAbsolutePath(),
				AppHelper.getScreenWidth(getActivity()),
				AppHelper.getScreenHeight(getActivity()));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(image);
		} else {
			view.setBackgroundDrawable(image);
		}
		view.setVideoPath(video.getAbsolutePath());
		return true;
	}

	private Drawable decodeScaledDrawable(String media, int displayWidth,
			int displayHeight) {
		Drawable image = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight and allocates no pixels, so the
			// sample size can be chosen before the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(media, opts);
			opts.inSampleSize = calculateSampleSize(opts, displayWidth,
					displayHeight);
			opts.inJustDecodeBounds = false;
			image = new BitmapDrawable(getResources(),
					BitmapFactory.decodeFile(media, opts));
		} catch (OutOfMemoryError e) {
			// If even the subsampled bitmap does not fit in memory, the default background
			// drawable is returned instead of the image.
			Logger.logException("OutOfMemoryError", e);
			System.gc();
			image = getResources().getDrawable(R.drawable.login_default_bg);
		}
		return image;
	}

	private int calculateSampleSize(BitmapFactory.Options options,
			int requiredWidth, int requiredHeight) {
		final int bitmapHeight = options.outHeight;
		final int bitmapWidth = options.outWidth;
		// Starts at 1, so an image no larger than the screen is kept whole, and grows in powers of
		// two. For a 3000x4000 image on a 1080x1920 screen, the halves are 1500 and 2000. These
		// exceed the screen at size 1, so it doubles; since 1000 > 1920 is false at size 2, the
		// size stays 2.
		int sampleSize = 1;

		if (bitmapHeight > requiredHeight || bitmapWidth > requiredWidth) {
			final int halfHeight = bitmapHeight / 2;
			final int halfWidth = bitmapWidth / 2;

			while ((halfHeight / sampleSize) > requiredHeight
					&& (halfWidth / sampleSize) > requiredWidth) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	// Makes the view a square as large as the longer screen side; the offset
	// shifts it back so the video stays centred.
	private void adjustVideoSize(VideoView view) {
		int w = getResources().getDisplayMetrics().widthPixels;
		int h = getResources().getDisplayMetrics().heightPixels;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (w < h) {
			lp.height = h;
			lp.width = h;
			// For a 1080x1920 portrait screen the view becomes 1920x1920 and offsetX is (1920 -
			// 1080) / 2 = 420; the existing layout params object is edited in place.
			offsetX = (h - w) / 2;
		} else {
			lp.width = w;
			lp.height = w;
			offsetY = (w - h) / 2;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the same key that onCreate reads back.
		outState.putInt("position", videoView.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}

}
