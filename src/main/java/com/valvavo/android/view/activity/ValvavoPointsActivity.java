/*
 * Shows the points history screen. Views are looked up and given click listeners. Back returns to
 * the previous screen, and the terms image opens a terms URL taken from mobile-apps configuration,
 * with a built-in fallback.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;

/**
 * Points history screen with a link to the points terms.
 */
public class ValvavoPointsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButton;
    private ImageView termsButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valvavo_points);
        // findViews must run first, because onDone attaches listeners to the fields it fills.
        findViews();
        onDone();

    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "PointsHistory", ValvavoPointsActivity.this);
    }


    private void onDone() {
        backButton.setOnClickListener(this);
        termsButton.setOnClickListener(this);
    }

    private void findViews() {
        backButton = (LinearLayout) findViewById(R.id.back_button);
        termsButton = (ImageView) findViewById(R.id.termsAndCondition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // The home item triggers back handling, and the event is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                super.onBackPressed();
                break;
            case R.id.termsAndCondition:
                // If no "jp_tnc_url" value exists in the "configuration" group, the built-in URL
                // is used.
                String url = MobileAppsConfig.getMobileAppsStorage().getConfigValue("configuration", "jp_tnc_url", "https://www.shop.example/termsofuse-points/");
                NavigationHelper.openWebPage(this, url, "T&C");
                break;
        }
    }

}
