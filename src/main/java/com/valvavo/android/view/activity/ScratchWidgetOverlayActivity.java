/*
 * Shows an overlay scratch card: an unscratched image drawn in a ScratchView covers an offer
 * image, and both are sized from the aspect ratio, margins and column count in the intent. The
 * ScratchView reports progress into scratchedPercent. When scratching ends above the threshold,
 * the whole card is revealed and a boolean preference keyed by the widget id is saved. Tapping the
 * card after it is fully scratched opens the redirect deep link. Tapping the "tap here" text or
 * the background closes the overlay. With no extras, the activity finishes at once.
 */
package com.valvavo.android.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.listener.ImageLoadListener;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.widget.render.ScratchView;

public class ScratchWidgetOverlayActivity extends BaseActivity implements View.OnClickListener, ScratchView.ScratchListener {

    private ScratchView scratchView;
    /**
     * Compared with a strict greater-than, so exactly 50 percent does not reveal the card, but
     * 50.5 does.
     */
    private final int scratchThreshold = 50;
    private ImageView scratchedImage;
    /**
     * The latest progress reported by onScratchProgress, forced to 100 once the card is revealed.
     */
    private float scratchedPercent;
    private CustomFontTextView tapHereText;
    private String offerImageUrl;
    private String scratchWidgetId;
    private String sectionName;
    private String redirectLink;
    private String unscratchedImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_widget_overlay);
        bindViews();
        setupListeners();
        if (getIntent().getExtras() != null) {
            unscratchedImageUrl = getIntent().getExtras().getString("un_scratched_image_url");
            sectionName = getIntent().getExtras().getString("scra_sec_name");
            offerImageUrl = getIntent().getExtras().getString("offer_image_url");
            // Both URLs are resolved against the section name before loading, and the scratched
            // image view is passed along to resolveSource.
            offerImageUrl = NavigationHelper.resolveSource(offerImageUrl, scratchedImage, sectionName, this);
            unscratchedImageUrl = NavigationHelper.resolveSource(unscratchedImageUrl, scratchedImage, sectionName, this);
            float aspectRatio = getIntent().getExtras().getFloat("aspect_ratio");
            int parentMargin = getIntent().getExtras().getInt("margin");
            int margin = getIntent().getExtras().getInt("child_margin");
            int columnCount = getIntent().getExtras().getInt("col_count");
            // Must come after the unscratched URL has been resolved, because loadScratchImage
            // reads that field.
            loadScratchImage();
            // The same sizing arguments go to both views, so the scratch layer and the offer image
            // get the same height and cover each other exactly.
            NavigationHelper.applyViewHeight(getApplicationContext(), 25,
                    aspectRatio, parentMargin, margin, scratchView, 0, false, columnCount, sectionName);
            NavigationHelper.applyViewHeight(getApplicationContext(), 25,
                    aspectRatio, parentMargin, margin, scratchedImage, 0, false, columnCount, sectionName);
            // Only used later: the link when the revealed card is tapped, and the widget id as the
            // preference key once scratching completes.
            redirectLink = getIntent().getExtras().getString("scrat_red_dplnk");
            scratchWidgetId = getIntent().getExtras().getString("scra_wid_id");
            loadOfferImage();
        } else {
            finish();
        }
    }

    private void bindViews() {
        scratchView = (ScratchView) findViewById(R.id.scratch_view);
        scratchedImage = (ImageView) findViewById(R.id.scratched_image);
        tapHereText = (CustomFontTextView) findViewById(R.id.tap_here_txt_view);

    }

    private void setupListeners() {
        // Enables scratching, reporting through this activity's ScratchListener callbacks, and
        // click handling on the card, the text and the root layout.
        scratchView.setScratchable(true);
        scratchedImage.setClickable(true);
        scratchView.setOnScratchCallback(this);
        scratchView.setBackgroundClickable(true);
        scratchedImage.setOnClickListener(this);
        scratchView.setOnClickListener(this);
        tapHereText.setOnClickListener(this);
        findViewById(R.id.relativeLayout).setOnClickListener(this);
    }

    @Override
    public void onScratchProgress(float percent) {
        setScratchedPercent(percent);
    }

    private void setScratchedPercent(float percent) {
        this.scratchedPercent = percent;
    }

    @Override
    public void onScratchComplete(boolean isComplete) {
        // The isComplete flag is ignored; only the last reported percentage decides. For example,
        // 62.5 reveals everything, sets the percentage to 100 and saves true under
        // scratchWidgetId, while 40 leaves the card partly scratched.
        if (scratchedPercent > scratchThreshold) {
            scratchView.setScratchAll(true);
            setScratchedPercent(100);
            AppHelper.saveBoolPreference(ScratchWidgetOverlayActivity.this, scratchWidgetId, true);
        }
    }


    @Override
    public void onClick(View v) {
        // Taps on the card before it is fully scratched match neither branch and do nothing, so
        // they don't close the overlay.
        if ((v.getId() == R.id.scratched_image || v.getId() == R.id.scratch_view) && scratchView.isScratchComplete()) {
            NavigationHelper.openDeepLinkWithEvent(ScratchWidgetOverlayActivity.this, sectionName, redirectLink, null, null);
            finish();
        } else if (v.getId() == R.id.tap_here_txt_view || v.getId() == R.id.relativeLayout) {
            finish();
        }
    }

    private void loadScratchImage() {

        ImageLoadListener imageLoadListener = new ImageLoadListener();
        imageLoadListener.setCallback(new ImageLoadListener.Callback2() {
            @Override
            public void onLoaded(String originalUrl, Bitmap bitmap) {
                scratchView.setVisibility(View.VISIBLE);
                scratchView.setScratchBitmap(bitmap);
            }

            @Override
            public void onLoaded(String originalUrl) {
                scratchView.setVisibility(View.GONE);
            }
        });
        ImageLoader2.load(ImageLoader2.requestManager(this), imageLoadListener,
                unscratchedImageUrl);
    }

    private void loadOfferImage() {
        // The offer image is loaded straight into the view under the scratch layer.
        ImageLoader2.load(ImageLoader2.requestManager(this), scratchedImage,
                offerImageUrl);
    }
}
