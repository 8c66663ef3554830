/*
 * Renders a video preview for a Product2 whose first catalog node carries the video, and plays
 * that video when the play button is tapped. renderWidget picks one of two containers, sets its
 * margins and size, and loads the preview image. When the YouTube app is launchable, the tap
 * handler embeds a YouTubeVideoFragment in a new frame inside that container; otherwise it opens
 * the watch URL by intent. Widgets coordinate through AppHelper's current-widget getter and
 * setter, and the PlaybackCallback methods send analytics events and update that shared state.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.fragment.YouTubeVideoFragment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Youtube Video Widget
 */
public class YoutubeWidget extends LinearLayout implements YouTubeVideoFragment.PlaybackCallback, RenderWidget<Product2> {
    private static String youtubeDomain = "youtube.com";
    private static String youtubeWatchUrl = "https://www.youtube.com/watch?v=";
    /**
     * Static, so it holds the slug of the last video tapped in any instance, and every instance's
     * playback events report that title.
     */
    private static String videoTitle;
    private WeakReference<com.valvavo.android.view.activity.callbacks.AnalyticsTracker> mynacoEventListener;
    /**
     * Stays null until the play button is first tapped; each tap replaces it with a new fragment.
     */
    private YouTubeVideoFragment fragment;
    private ImageView previewImage;
    private ImageButton playButton;
    /**
     * Layout params of whichever container renderWidget chose, used to apply the margins.
     */
    private LinearLayout.LayoutParams previewLayoutParams;

    public void bindItem(Product2 item) {
        onBind(item);
    }

    public void bindSection(Product2 section) {
        refreshWidget(section);
    }

    public void bindWidget(Product2 widget) {
        renderWidget(widget);
    }

    public View getView() {
        return this;
    }

    public YouTubeVideoFragment getFragment() {
        return fragment;
    }

    @Override
    public int convertDpToPx(float dp) {
        return NavigationHelper.getPercentWidth(getContext(), dp);
    }

    public ImageView getmPreviewImage() {
        return previewImage;
    }

    public ImageButton getmPlayBtn() {
        return playButton;
    }

    @Override
    public void setMynacoEventListener(WeakReference mynacoEventListener) {
        this.mynacoEventListener = mynacoEventListener;
    }

    public YoutubeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onAttachWidget(YoutubeWidget widget) {

    }

    public void onBind(final Product2 product) {

    }

    public void renderWidget(final Product2 product) {
        // Null or empty nodes hide the widget and return early, which also keeps the get(0) calls
        // below from failing.
        if (product.getCatalogNodes() == null || product.getCatalogNodes().size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The brand text serves as the section title, and the title view is hidden when the brand
        // is blank.
        if (!StringHelper.isBlank(product.getBrand())) {
            findViewById(R.id.render_section_title).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.render_section_title).findViewById(R.id.section_title)).setText(product.getBrand());
        } else {
            findViewById(R.id.render_section_title).setVisibility(GONE);
        }
        // isAvailable selects the inline container or the card variant. The fields are reassigned
        // on every render, so the tap handler and stopYoutubeFragments act on the visible pair.
        if (product.isAvailable()) {
            findViewById(R.id.card_view).setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(VISIBLE);
            previewImage = (ImageView) findViewById(R.id.preview_image);
            playButton = (ImageButton) findViewById(R.id.playbtn);
            previewLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.container).getLayoutParams();
        } else {
            findViewById(R.id.card_view).setVisibility(VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);
            previewImage = (ImageView) findViewById(R.id.card_preview_image);
            playButton = (ImageButton) findViewById(R.id.card_playbtn);
            previewLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.card_view).getLayoutParams();
        }
        // These are shown again because a tap hides them when a video starts.
        previewImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(VISIBLE);

        // Margins in dp come from reviewCount for the sides and deliveryDays for the top.
        int side_margins = NavigationHelper.dpToPx(getContext(), product.getReviewCount());
        NavigationHelper.dpToPxFloat(getContext(), product.getRating());
        int top_margins = NavigationHelper.dpToPx(getContext(), product.getDeliveryDays());
        // Margins are reset only when they differ from the current ones, and with a title the top
        // margin is 0. For example, a blank brand with reviewCount 8 and deliveryDays 12 gives
        // dpToPx(8) on both sides and dpToPx(12) on top.
        if (shouldUpdateMargins(product.getBrand(), top_margins, side_margins, previewLayoutParams, product.getQuantity())) {
            if (!StringHelper.isBlank(product.getBrand())) {
                previewLayoutParams.setMargins(side_margins, 0, side_margins, 0);
            } else {
                previewLayoutParams.setMargins(side_margins, top_margins, side_margins, 0);
            }
        }
        // The preview URL comes from node 0's URL and colour through
        // NavigationHelper.resolveSource.
        String url = NavigationHelper.resolveSource(product.getCatalogNodes().get(0).getUrl(), previewImage, product.getCatalogNodes().get(0).getColor(), getContext());
        ImageLoader2.load(ImageLoader2.requestManager(this), previewImage, url);

        setImageHeightWidth(product);
        // The handler captures product and reads node 0 at tap time.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CatalogNode catalogNode = product.getCatalogNodes().get(0);
                // The node name holds either a bare video id or a full YouTube URL.
                String videoId = catalogNode.getName();
                boolean isPackageInstalled = AppHelper.isPackageLaunchable(getContext(), "com.google.android.youtube");
                if (isPackageInstalled) {
                    // Order matters here. First, existing video fragments are removed and the
                    // current widget's preview is restored. Next, a current widget is set if none
                    // exists, before refreshYoutubeWidget and pauseVideoWidget run. Finally, this
                    // widget becomes current.
                    stopYoutubeFragments();
                    if (AppHelper.getCurrentWidget() == null) {
                        AppHelper.setCurrentWidget(YoutubeWidget.this);
                    }
                    AppHelper.refreshYoutubeWidget();
                    AppHelper.pauseVideoWidget();
                    AppHelper.setCurrentWidget(YoutubeWidget.this);
                    // getContext must be an AppCompatActivity or this cast throws.
                    FragmentTransaction tx = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    videoTitle = catalogNode.getSlug();
                    AnalyticsTracker.trackEvent(null, videoTitle, (catalogNode.getColor() == null) ? null : catalogNode.getColor(), AppHelper.buildProductLabel(catalogNode, catalogNode.getRating().score), null);
                    previewImage.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    fragment = new YouTubeVideoFragment();
                    fragment.setCallback(YoutubeWidget.this);

                    // For a URL the id is everything after the first '=', so "…watch?v=XYZ" gives
                    // "XYZ".
                    if (videoId.contains(youtubeDomain)) {
                        int pos = videoId.indexOf('=');
                        fragment.setVideoId(videoId.substring(pos + 1, videoId.length()));
                    } else {
                        fragment.setVideoId(catalogNode.getName());
                    }
                    // Each tap adds a new frame with a generated id inside the visible container
                    // to host the fragment. commitAllowingStateLoss avoids an exception if state
                    // was already saved.
                    FrameLayout youtubeFramelayout = new FrameLayout(getContext());
                    youtubeFramelayout.setId(View.generateViewId());
                    if (product.isAvailable()) {
                        ((FrameLayout) findViewById(R.id.container)).addView(youtubeFramelayout);
                        tx.replace(youtubeFramelayout.getId(), fragment).commitAllowingStateLoss();
                    } else {
                        ((FrameLayout) findViewById(R.id.card_view)).addView(youtubeFramelayout);
                        tx.replace(youtubeFramelayout.getId(), fragment).commitAllowingStateLoss();
                    }
                } else {
                    String url;
                    // A bare id such as "XYZ" is appended to youtubeWatchUrl, while a full URL is
                    // used as is.
                    if (!videoId.contains(youtubeDomain)) {
                        url = youtubeWatchUrl + videoId;
                    } else {
                        url = videoId;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The intent starts only when some activity resolves it, so a device with no
                    // handler does nothing instead of throwing.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }

                }
            }
        });
    }

    /**
     * Removes every YouTubeVideoFragment in the activity's fragment manager. For each one removed,
     * it restores the preview and play button of the widget AppHelper holds as current, which may
     * be another instance.
     */
    private void stopYoutubeFragments() {
        List<Fragment> fragmentList = ((AppCompatActivity) getContext()).getSupportFragmentManager().getFragments();
        // The loop walks every slot from the end, including the first.
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            if (fragmentList.get(i) instanceof YouTubeVideoFragment) {
                ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(fragmentList.get(i)).commit();
                if (AppHelper.getCurrentWidget() != null && AppHelper.getCurrentWidget() instanceof YoutubeWidget) {
                    YoutubeWidget widget = (YoutubeWidget) AppHelper.getCurrentWidget();
                    widget.playButton.setVisibility(VISIBLE);
                    widget.previewImage.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void setImageHeightWidth(Product2 product) {
        NavigationHelper.applyViewHeight(getContext(), product.getQuantity(), product.getPrice(), product.getReviewCount(), product.getRating(), this, 0, false, product.getPackSize(), product.getDescription());
    }

    /**
     * Only the left margin is compared for the sides. With a heading, the result is true when left
     * differs from side_margins or top is non-zero; without one, it is true when left or top
     * differ. For example, left 16 and top 24 checked against 16 and 24 gives false.
     */
    private boolean shouldUpdateMargins(String heading, int top_margins, int side_margins, LinearLayout.LayoutParams layoutParams, int sideSpacing) {
        if (!StringHelper.isBlank(heading)) {
            if (side_margins != layoutParams.leftMargin || layoutParams.topMargin != 0) {
                return true;
            }
            return false;
        } else if (side_margins != layoutParams.leftMargin || top_margins != layoutParams.topMargin) {
            return true;
        }
        return false;
    }

    public void refreshWidget(Product2 product) {
        renderWidget(product);
    }

    @Override
    public void onPlaybackPaused(int seconds) {
        // Uses the static videoTitle and appends the position passed in by the fragment.
        AnalyticsTracker.trackEvent(null, videoTitle, "videoPause" + " | " + seconds + "ms", "Youtube", null);
    }


    @Override
    public void onDone() {
        AnalyticsTracker.trackEvent(null, videoTitle, "videoPlay", "Youtube", null);
        if (AppHelper.getCurrentWidget() instanceof YoutubeWidget && ((YoutubeWidget) AppHelper.getCurrentWidget()).getFragment().getPlayer() != fragment.getPlayer()) {
            AppHelper.refreshYoutubeWidget();
        }
        AppHelper.pauseVideoWidget();
        AppHelper.setCurrentWidget(this);
    }

    @Override
    public void onPlaybackEnded() {
        // Finishes by removing the video fragments, which brings back the preview and play button.
        AnalyticsTracker.trackEvent(null, videoTitle, "videoCompleted", "Youtube", null);
        stopYoutubeFragments();
    }
}
