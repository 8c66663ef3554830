/*
 * Plays one video full screen in a YouTubeVideoFragment, taking the video id from the url extra,
 * and reports playback to analytics. The toolbar's home button closes the screen through
 * onBackPressed. The fragment is added after a 100 ms delay. Its pause, done and ended callbacks
 * each send one tracking event.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.view.fragment.YouTubeVideoFragment;

public class VideoActivity extends BaseActivity implements YouTubeVideoFragment.PlaybackCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_layout);

        // Initialize the Android action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setPadding(getResources().getDimensionPixelOffset(R.dimen.card_margin_8), 0, 0, 0);
            setSupportActionBar(toolbar);
        }
        // These calls expect an action bar, whether set from the toolbar above or provided
        // otherwise.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.pdp_gallery_close_drawable));

        final YouTubeVideoFragment fragment = new YouTubeVideoFragment();
        fragment.setCallback(this);

        // Example: "watch?v=abc&t=10" becomes "abc" after the two steps below.
        String link = getIntent().getStringExtra("url");
        // The video id is everything after the first '=' up to any following '&'; with no '='
        // indexOf gives -1, so the whole string is used.
        link = link.substring(link.indexOf('=') + 1, link.length());
        int end = link.indexOf('&');
        if (end >= 0) {
            link = link.substring(0, end);
        }
        fragment.setVideoId(link);
        // Retaining the fragment keeps its instance across configuration changes.
        fragment.setRetainInstance(true);
        fragment.setFullscreen(true);
        Handler handler = new Handler();
        // The transaction runs 100 ms after onCreate; commitAllowingStateLoss lets it commit even
        // if state was saved in that interval.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
            }
        }, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start records a screen view named Video, using the launching intent's extras.
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Video", this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPlaybackPaused(int millisecondsPassed) {
        // The pause action carries the elapsed time, for example "videoPause | 1500ms".
        AnalyticsTracker.trackEvent(null, "Video", "videoPause | " + millisecondsPassed + "ms", "Youtube", null);
    }

    @Override
    public void onDone() {
        AnalyticsTracker.trackEvent(null, "Video", "videoPlay", "Youtube", null);
    }

    @Override
    public void onPlaybackEnded() {
        AnalyticsTracker.trackEvent(null, "Video", "videoCompleted", "Youtube", null);
    }
}
