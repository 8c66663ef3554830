/*
 * Plays one product video taken from the "ARG_VIDEO_LIST" argument. The dialog starts on the
 * thumbnail with an overlay and play button. Play shows the video layout and a spinner, sets the
 * URI, and starts playback once the player is prepared. Completion, errors and pausing all return
 * the views to the thumbnail state. On screens that are not large, the dialog has no title and is
 * sized to the full screen in onResume, and every other click dismisses it.
 */
package com.valvavo.android.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.response.details.ProductVideo;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;

public class VideoDialog extends BaseListenerDialog implements View.OnClickListener {
    private ImageView thumbnailView;
    private VideoView videoView;
    private boolean usePlaceholder = false;
    private RelativeLayout videoLayout;
    private Drawable placeholderDrawable;
    private FrameLayout overlayLayout;
    private ImageButton playButton;
    private String baseUrl;
    private ProductVideo videoItem;
    private ProgressBar progressBar;

    public VideoDialog() {
        // setStyle has to run before the dialog is created, so it is set in the constructor.
        if (!Valvavo.isLargeScreen) {
            setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog_NoMinWidth);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super is discarded; this dialog inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        baseUrl = AppHelper.getProductImageType(getContext());
        View rootView = inflater.inflate(R.layout.row_grid_product_video, container, false);
        videoItem = this.getArguments().getParcelable("ARG_VIDEO_LIST");
        // Without a video the views stay unbound; showThumbnail and pausePlayback check for null
        // before using them.
        if (videoItem != null) {
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        if (!Valvavo.isLargeScreen) {
            // The window is resized to the full screen each time the dialog resumes.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = NavigationHelper.getScreenWidth(getContext());
            params.height = NavigationHelper.getScreenHeight(getContext());
            getDialog().getWindow().setAttributes(params);

            ViewGroup.LayoutParams containerParams = getView().findViewById(R.id.container).getLayoutParams();
            containerParams.width = params.width;
            // Container height keeps the gallery's aspect ratio. For example, dimensions of 300 by
            // 400 give 0.75, so a width of 1080 gives a height of 810.
            float heightRatio = getResources().getDimension(R.dimen.product_gallery_height) / getResources().getDimension(R.dimen.product_gallery_width);
            containerParams.height = (int) (heightRatio * containerParams.width);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the video and returns to the thumbnail.
        pausePlayback();
    }

    private void bindViews(View rootView) {
        if (Valvavo.isLargeScreen)
            ((FrameLayout)rootView).setForeground(null);
        thumbnailView = (ImageView) rootView.findViewById(R.id.image_product);
        if (FeatureFlags.isTransitionEnabled()) {
            thumbnailView.setTransitionName("");
        }
        loadThumbnail(videoItem.getThumbnailUrl(), thumbnailView);
        videoView = (VideoView) rootView.findViewById(R.id.video_product);
        videoView.setMediaController(null);
        // On completion, the same views are reset as in resetViews, except for the progress bar.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });
        // Returning true marks the error handled, so the completion listener is not called as
        // well.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                resetViews();
                AppHelper.showToast(getContext(), "Unable to play video");
                return true;
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        videoLayout = (RelativeLayout) rootView.findViewById(R.id.video_product_layout);
        overlayLayout = (FrameLayout) rootView.findViewById(R.id.overlay);
        // Start state: the overlay and play button are shown and the video is hidden.
        overlayLayout.setVisibility(View.VISIBLE);
        playButton = (ImageButton) rootView.findViewById(R.id.playbtn);
        videoLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        playButton.setOnClickListener(this);
        // The cancel button falls through to the dismiss branch of onClick.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    private void loadThumbnail(final String mediaThumbnail, final ImageView imageView) {
        if (usePlaceholder) {
            if (placeholderDrawable != null) {
                imageView.setImageDrawable(placeholderDrawable);
            } else {
                imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.defaultimage));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showThumbnail();
    }

    private void showVideoLayout() {
        overlayLayout.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setBackgroundColor(getResources().getColor(R.color.text_color_f7));
    }

    public void pausePlayback() {
        if (videoView != null) {
            // Clearing the prepared listener stops a pending prepare from starting playback after
            // the pause.
            videoView.setOnPreparedListener(null);
            videoView.setMediaController(null);
            videoView.pause();
            resetViews();
        }
    }

    private void resetViews() {
        videoLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void showThumbnail() {
        // Checked because the views are unbound when there was no video argument.
        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
        }
    }

    public void startPlayback() {
        if (videoView != null) {
            videoView.start();
            overlayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The spinner stays up until the prepared callback hides it.
        if (v.getId() == R.id.playbtn) {
            progressBar.setVisibility(View.VISIBLE);
            showVideoLayout();
            // If the video is already playing, only the layout is shown and the URI is not
            // reloaded.
            if (!videoView.isPlaying()) {
                videoView.setVideoURI(Uri.parse(videoItem.getVideoUrl()));
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        progressBar.setVisibility(View.GONE);
                        startPlayback();
                        videoView.setKeepScreenOn(true);
                    }
                });
                // The first-frame info event is used on API 17 and above; earlier versions clear
                // the backing colour at once instead of waiting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                videoView.setBackgroundColor(Color.TRANSPARENT);
                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                }
                // Recorded each time a new playback is requested.
                AnalyticsTracker.trackEvent(null, "PDV", "Video");
            }
        } else {
            // Any other click registered here, which is the cancel button, closes the dialog.
            dismiss();
        }
    }
}
