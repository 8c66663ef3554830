/*
 * Shows the notification inbox with a toolbar and the shared bottom tab bar, which is set up with
 * tab index 3 and the name "NotificationCenter". Both refresh and onResume rebuild that tab bar
 * the same way.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.app.BaseActivity;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.adapter.NotificationsAdapter;

/**
 * Shows the notification inbox.
 */
public class PushkarInboxActivity extends BaseActivity
        implements NotificationsAdapter.NotificationCallback {
    private LinearLayout bottomBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pushkar_inbox);
        bottomBar = (LinearLayout) findViewById(R.id.render_bottombar);
        NavigationHelper.setupBottomTab(this, bottomBar, 3,
                false, "NotificationCenter");
        /* Set up the toolbar.*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            setTitle(R.string.inbox_name);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home button is handled: it goes back and plays a slide-out transition.
        if (id == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void refresh() {
        // The view at index 1 is removed and the tabs are set up again only when the bar already
        // holds such a view; a bar without one is left alone.
        if (bottomBar.getChildAt(1) != null) {
            bottomBar.removeViewAt(1);
            NavigationHelper.setupBottomTab(this, bottomBar, 3,
                    false, "NotificationCenter");
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Rebuild the bottom bar
        if (bottomBar.getChildAt(1) != null) {
            // Same rebuild as in refresh, done on every resume, so coming back to the inbox shows
            // a freshly built tab bar.
            bottomBar.removeViewAt(1);
            NavigationHelper.setupBottomTab(this, bottomBar, 3,
                    false, "NotificationCenter");
        }
    }
}
