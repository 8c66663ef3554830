/*
 * Shows the first catalog node of a section as a preview image with a play button and plays that
 * node's video inline when tapped. bindData releases any earlier player, builds a new
 * CustomVideoView, picks the plain container or the card as its parent, and wires the play button
 * plus completion and error listeners around that one player. Coordination with other widgets goes
 * through AppHelper's current-widget slot: starting or resuming here pauses another playing video
 * widget and refreshes the YouTube widget, while onPlay and onPause log analytics and toggle the
 * play button. The player view is inserted into the layout only on first play and taken out on
 * completion, error or reset.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.CustomVideoView;

import java.lang.ref.WeakReference;

public class VideoWidget extends LinearLayout implements CustomVideoView.PlayPauseListener, RenderWidget {

    private CustomVideoView videoView;
    /**
     * Sent as the label of the play, pause and completion events; nothing here changes it.
     */
    private String videoFormat = "mp4";
    /**
     * Set from the first node's slug on each play tap and used as the title of the video analytics
     * events.
     */
    private String videoTitle;
    private LayoutParams layoutParams;

    private FrameLayout container;
    /**
     * Package-visible; the prepared callback detaches it from the player until the first frame
     * renders, then reattaches it.
     */
    MediaController mediaController;
    private ImageView previewImage;
    private ProgressBar progressBar;
    private ImageButton playButton;

    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoEventListener;

    public CustomVideoView getmVideoView() {
        return videoView;
    }

    public VideoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView getmPreviewImage() {
        return previewImage;
    }

    public ImageButton getmPlayBtn() {
        return playButton;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public ProgressBar getmProgressbar() {
        return progressBar;
    }

    public FrameLayout getLayout() {
        return container;
    }

    @Override
    public void setMynacoEventListener(WeakReference listener) {
        mynacoEventListener = listener;
    }

    @Override
    public void bindWidget(Object widget) {

    }

    @Override
    public void bindItem(Object item) {
        bindData((Product2) item);
    }

    @Override
    public void bindSection(Object section) {
        bindSection((Product2) section);
    }

    public void bindData(final Product2 section) {
        // A player from an earlier binding is detached and reset before a new one replaces it,
        // leaving the preview and play button visible.
        if (videoView != null) {
            releaseVideo();
        }
        // An empty section hides the whole widget and returns before a new player is created.
        if (section.getCatalogNodes() == null || section.getCatalogNodes().size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        if (!StringHelper.isBlank(section.getBrand())) {
            findViewById(R.id.render_section_title).setVisibility(VISIBLE);
            TextView text = (TextView) findViewById(R.id.render_section_title)
                    .findViewById(R.id.section_title);
            text.setText(section.getBrand());
        }else {
            findViewById(R.id.render_section_title).setVisibility(View.GONE);
        }
        // Each binding makes a new player, so listeners and any URI set on the old one do not
        // carry over.
        videoView = new CustomVideoView(getContext());
        // Available sections use the inline FrameLayout container, others the card; each branch
        // looks up its own preview, play button and spinner so later callbacks act on the visible
        // set.
        if (section.isAvailable()) {
            findViewById(R.id.card_view).setVisibility(GONE);
            previewImage = (ImageView) findViewById(R.id.preview_image);
            playButton = (ImageButton) findViewById(R.id.playbtn);
            progressBar = (ProgressBar) findViewById(R.id.progress);
            container = (FrameLayout) findViewById(R.id.layout);
            container.setVisibility(VISIBLE);
            layoutParams = (LayoutParams) container.getLayoutParams();
        } else {
            findViewById(R.id.card_view).setVisibility(VISIBLE);
            previewImage = (ImageView) findViewById(R.id.card_preview_image);
            playButton = (ImageButton) findViewById(R.id.card_playbtn);
            progressBar = (ProgressBar) findViewById(R.id.card_progress);
            layoutParams = (LayoutParams) findViewById(R.id.card_view).getLayoutParams();
        }
        // Side and top margins come from the review count and delivery days converted to px; with
        // a title the top margin stays 0.
        int marginSide = NavigationHelper.dpToPx(getContext(), section.getReviewCount());
        NavigationHelper.dpToPxFloat(getContext(), section.getRating());
        int topMargin = NavigationHelper.dpToPx(getContext(), section.getDeliveryDays());
        if (needsMarginUpdate(section.getBrand(), topMargin, marginSide, layoutParams, section.getQuantity())) {
            if (!StringHelper.isBlank(section.getBrand())) {
                layoutParams.setMargins(marginSide, 0, marginSide, 0);
            } else {
                layoutParams.setMargins(marginSide, topMargin, marginSide, 0);
            }
        }
        // The controller is created per binding and attached to the new player before any URI is
        // set.
        mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);
        progressBar.setVisibility(View.GONE);

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When no widget is current yet this one is registered before the refresh and
                // pause calls; afterwards it is always set as current, so pauseVideoWidget acts on
                // whichever widget held the slot before the tap.
                if (AppHelper.getCurrentWidget() == null) {
                    AppHelper.setCurrentWidget(VideoWidget.this);
                }
                AppHelper.refreshYoutubeWidget();
                AppHelper.pauseVideoWidget(); //pause any playing videoWidget..
                AppHelper.setCurrentWidget(VideoWidget.this);
                final CatalogNode item = section.getCatalogNodes().get(0);
                videoTitle = item.getSlug();
                // First tap: the source is the first node's name parsed as a URI, the spinner
                // shows through setupView(false), and playback starts only once the player is
                // prepared. Later taps, with a URI already set, resume directly with the spinner
                // hidden and the screen kept on.
                if (videoView.getmVideoUri() == null) {
                    videoView.setPlayPauseListener(VideoWidget.this);
                    videoView.setVideoURI(Uri.parse(item.getName()));
                    setupView(false);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Logs a view event when the video is ready, then detaches the
                            // controller so it cannot appear before a frame is drawn.
                            String title = VideoWidget.this.videoTitle;
                            int rating = item.getRating() == null ? 0 : item.getRating().score;
                            AnalyticsTracker.trackEvent(null, title, item.getColor(), AppHelper.buildProductLabel(item, rating), null);

                            videoView.setMediaController(null);
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                                    // The first rendered frame hides the spinner and restores the
                                    // controller; during buffering the player view is hidden and
                                    // it is shown again when buffering ends. Returning false
                                    // reports the info as not handled.
                                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                                        videoView.setVisibility(VISIBLE);
                                        progressBar.setVisibility(GONE);
                                        videoView.setMediaController(mediaController);

                                    }
                                    if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                                        videoView.setVisibility(View.GONE);
                                    }
                                    if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                                        videoView.setVisibility(VISIBLE);
                                    }
                                    return false;
                                }
                            });
                            videoView.start();
                        }
                    });

                    // The player goes in at child index 0 of the visible parent, so it is drawn
                    // beneath the preview and play button, and only when that slot does not
                    // already hold a CustomVideoView, so the view is never added twice.
                    if (videoView != null) {
                        if (section.isAvailable() && !(container.getChildAt(0) instanceof CustomVideoView)) {
                            container.addView(videoView, 0);
                        } else if(!section.isAvailable() && !(((CardView)findViewById(R.id.card_view)).getChildAt(0) instanceof CustomVideoView)) {
                            ((CardView)findViewById(R.id.card_view)).addView(videoView, 0);
                        }
                    }
                } else {
                    setupView(true);
                    videoView.start();
                    videoView.setKeepScreenOn(true);
                }
            }
        });

        // The preview comes from the first node's URL and color, and the play button is shown so
        // the widget starts in its stopped look.
        previewImage.setVisibility(View.VISIBLE);
        String src = NavigationHelper.resolveSource(section.getCatalogNodes().get(0).getUrl(), previewImage, section.getCatalogNodes().get(0)
                .getColor(), getContext());
        ImageLoader2.load(ImageLoader2.requestManager(this), previewImage, src);
        playButton.setVisibility(View.VISIBLE);

        setImageHeightWidth(section);

        // On completion a videoCompleted event is logged, then the player is detached and reset so
        // the preview and play button return.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                AnalyticsTracker.trackEvent(null, videoTitle, "videoCompleted", videoFormat, null);
                releaseVideo();
                if (videoView != null) {
                    if (section.isAvailable()) {
                        container.removeView(videoView);
                    } else {
                        ((CardView)findViewById(R.id.card_view)).removeView(videoView);
                    }
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.pause();
                AppHelper.showToast(getContext(),"Unable to play video");
                releaseVideo();
                progressBar.setVisibility(GONE);
                videoView.setOnPreparedListener(null);
                return true;
            }
        });

    }

    private void setupView(boolean playing) {
        // playing true means resuming an already prepared player, so no spinner; false shows the
        // spinner until the first frame renders.
        progressBar.setVisibility(playing ? GONE : VISIBLE);
        videoView.setMediaController(mediaController);
        previewImage.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
    }

    /**
     * Puts the widget back in its stopped look: the player is cleared of its source and hidden,
     * and the preview and play button are shown. videoView must already exist when this runs.
     */
    private void releaseVideo() {
        // Removal is from whichever parent holds the video view.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        videoView.setVideoURI(null);
        videoView.setVisibility(GONE);
        previewImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    public void bindSection(final Product2 section) {
        bindData(section);
    }


    @Override
    public View getView() {
        return this;
    }

    private void setImageHeightWidth(Product2 section) {
        NavigationHelper.applyViewHeight(getContext(), section.getQuantity(), section.getPrice(), section.getReviewCount(), section.getRating(), this, 0,
                false, section.getPackSize(), section.getDescription());
    }

    /**
     * With a blank brand both the top and side margins must already match; with a brand the top
     * must be 0 and only the side is compared. For example, brand "Deals", marginSide 24 and
     * params with left margin 24 and top 0 give false, so no margins are rewritten.
     */
    private boolean needsMarginUpdate(String brand, int marginTop, int marginSide, LayoutParams param, int sectionType) {
        if (StringHelper.isBlank(brand)) {
            return (marginTop != param.topMargin) || (marginSide != param.leftMargin);
        } else {
            return (marginSide != param.leftMargin) || (param.topMargin != 0);
        }
    }

    @Override
    public int convertDpToPx(float width) {
        return NavigationHelper.getPercentWidth(getContext(), width);
    }

    /**
     * Acts on the widget passed in. A playing player is paused and its preview shown only when
     * resetVideo is set, and the controller is detached either way; with resetVideo the preview is
     * shown, the player is taken out of the container and its source cleared.
     */
    public void resetWidget(VideoWidget widget, boolean resetVideo) {
        if (widget.videoView.isPlaying()) {
            widget.videoView.pause();
            widget.previewImage.setVisibility(resetVideo ? VISIBLE : GONE);
        }
        widget.progressBar.setVisibility(GONE);
        widget.playButton.setVisibility(VISIBLE);
        widget.videoView.setMediaController(null);
        if (resetVideo) {
            widget.previewImage.setVisibility(VISIBLE);
            widget.container.removeView(videoView);
            widget.videoView.setVideoURI(null);
        }
    }

    @Override
    public void onPlay() {
        playButton.setVisibility(GONE);
        // Another VideoWidget holding the current slot with a different player is paused before
        // this one claims the slot.
        if (AppHelper.getCurrentWidget() instanceof VideoWidget && ((VideoWidget) AppHelper.getCurrentWidget()).videoView != videoView) {
            AppHelper.pauseVideoWidget();
        }
        AppHelper.refreshYoutubeWidget();
        AppHelper.setCurrentWidget(this);
        AnalyticsTracker.trackEvent(null, videoTitle, "videoPlay", videoFormat, null);
    }

    @Override
    public void onPause() {
        playButton.setVisibility(VISIBLE);
        // The pause event records the playback position, e.g. "videoPlay | 12500ms" when paused
        // 12.5 seconds in.
        AnalyticsTracker.trackEvent(null, videoTitle, "videoPlay | " + videoView.getCurrentPosition() + "ms", videoFormat, null);
    }
}
