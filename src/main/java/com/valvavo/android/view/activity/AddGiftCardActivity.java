/*
 * Shows the gift-card entry fragment under a title-less toolbar that uses a cross as its up icon.
 * The fragment is looked up by its tag before one is added, so recreation does not stack a second
 * copy. Both the up button and back simply finish the screen.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.view.fragment.AddGiftCardFragment;

public class AddGiftCardActivity extends BaseActivity {
    public static final String TAG =
            AddGiftCardActivity.class.getName();
    private Toolbar toolbar;
    private AddGiftCardFragment giftCardFragment;

    @Override public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen logs another screen view.
        AnalyticsTracker.trackScreenView(null, "AddGiftCard", this);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gift_card);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared on the toolbar before it becomes the action bar, and again on the
        // action bar afterwards, so no title text is shown.
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cross_white);
        getSupportActionBar().setTitle((CharSequence) null);
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        // The fragment is added only when no fragment with this tag exists yet.
        if (null == fragment) {
            giftCardFragment = new AddGiftCardFragment();
            if (getSupportFragmentManager().beginTransaction() != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container_frag, giftCardFragment, TAG).commit();
            }
        } else {
            if (fragment instanceof AddGiftCardFragment) {
                giftCardFragment = (AddGiftCardFragment) fragment;
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up finishes directly instead of going through back handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        // Back never pops fragments here and always closes the screen.
        finish();
    }
}
