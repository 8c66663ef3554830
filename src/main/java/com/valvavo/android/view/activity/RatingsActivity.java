/*
 * Asks the user to rate the app on a star bar that slides up on first creation. Choosing stars
 * picks a message and enables the submit button, whose alpha doubles as its enabled state: 0.3
 * means nothing has been chosen. With a network, submit records the rating to analytics, marks the
 * app as rated, closes and opens the Play Store. The close icon also records the rating and marks
 * the app when a rating was chosen. The rating survives recreation through the saved state bundle,
 * and messages come from remote config with string resources as fallback.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;

public class RatingsActivity extends BaseActivity
        implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private ImageView closeButton;
    private LinearLayout ratingLayout;
    private RatingBar ratingBar;
    private LinearLayout submitButton;
    private CustomFontTextView ratingMessage;
    private CustomFontTextView likeOurAppText;
    /**
     * Last rating read from the bar. Analytics receives it cast to int, so 3.5 is sent as 3.
     */
    private float rating;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings);
        bindViews();
        // Sets the "like our app" text from remote config, falling back to the string resource.
        onDone();
        setListeners();
        // A restored rating refills the bar and the message before the user touches anything.
        if (savedInstanceState != null) {
            rating = savedInstanceState.getFloat("rating");
            ratingBar.setRating(rating);
            updateRatingMessage(rating);
        }
        // The slide-up plays only on first creation, not when the activity is recreated.
        if (savedInstanceState == null)
            animateRatingLayout();
    }

    public void onDone() {
        likeOurAppText.setText(RemoteConfig.getInstance(this).getMessages()
                .getCommonDataValue("like_our_app",
                        getResources().getString(R.string.like_our_app)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("rating", ratingBar.getRating());
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // This two-argument overload is called only for persistable activities; the one-argument
        // overload above saves the rating for the plain Bundle read in onCreate.
        outState.putFloat("rating", ratingBar.getRating());

    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.img_cross);
        ratingLayout = (LinearLayout) findViewById(R.id.linear_rating_layout);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        submitButton = (LinearLayout) findViewById(R.id.linear_submit);
        ratingMessage = (CustomFontTextView) findViewById(R.id.rating_msg);
        likeOurAppText = (CustomFontTextView) findViewById(R.id.like_our_app);
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        ratingLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cross:
                // Alpha 0.3 means no rating was chosen; in that case closing sends nothing and
                // leaves the app unmarked.
                if (!(submitButton.getAlpha() == 0.3f)) {
                    rating = ratingBar.getRating();
                    AppHelper.setPlayStoreRated(this, true);
                    AnalyticsEvents.sendEvent("Play Store Rating",
                            "Rating",
                            AppHelper.getEmailEncrypted(this) + "|" + (int) rating);
                }
                onBackPressed();
                break;
            case R.id.linear_submit:
                if (!(submitButton.getAlpha() == 0.3f)) {
                    // Without a network nothing is recorded and the screen stays open.
                    if (AppHelper.isNetworkConnected(this)) {
                        rating = ratingBar.getRating();
                        BigDataEvents.sendAppRating(this, rating);
                        AppHelper.setPlayStoreRated(this, true);
                        AnalyticsEvents.sendEvent("Play Store Rating",
                                "Rating",
                                AppHelper.getEmailEncrypted(this) + "|" + (int) rating);
                        onBackPressed();
                        openPlayStore();
                    } else {
                        showMessage("Internet not available. Please check your network settings.");
                    }
                }
                break;
        }
    }

    private void animateRatingLayout() {
        Animation slideUp =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
        ratingLayout.startAnimation(slideUp);
    }

    @Override public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Any rating change enables the submit button; updateRatingMessage turns it back to 0.3
        // for a rating of 0.
        submitButton.setAlpha(1.0f);
        updateRatingMessage(rating);
    }

    public void updateRatingMessage(float rating) {
        // Ratings are compared exactly, so only the whole values 0 to 5 change anything; for
        // example, 2.5 matches no branch and leaves the message and button as they were. Each key
        // from play_rating_1 to play_rating_5 falls back to its own string resource.
        if (rating == 1.0f) {
            ratingMessage.setText(RemoteConfig.getInstance(this).getMessages()
                    .getCommonDataValue("play_rating_1",
                            getResources().getString(R.string.play_store_msg1)));
        } else if (rating == 2.0f) {
            ratingMessage.setText(RemoteConfig.getInstance(this).getMessages()
                    .getCommonDataValue("play_rating_2",
                            getResources().getString(R.string.play_store_msg2)));
        } else if (rating == 3.0f) {
            ratingMessage.setText(RemoteConfig.getInstance(this).getMessages()
                    .getCommonDataValue("play_rating_3",
                            getResources().getString(R.string.play_store_msg3)));
        } else if (rating == 4.0f) {
            ratingMessage.setText(RemoteConfig.getInstance(this).getMessages()
                    .getCommonDataValue("play_rating_4",
                            getResources().getString(R.string.play_store_msg4)));
        } else if (rating == 5.0f) {
            ratingMessage.setText(RemoteConfig.getInstance(this).getMessages()
                    .getCommonDataValue("play_rating_5",
                            getResources().getString(R.string.play_store_msg5)));
        } else if (rating == 0.0f) {
            // Clearing the rating empties the message and disables submit again.
            ratingMessage.setText("");
            submitButton.setAlpha(0.3f);
        }
    }
}
