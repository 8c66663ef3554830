package com.valvavo.android.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.Inbox;
import com.ad4screen.sdk.Message;
import com.ad4screen.sdk.Tag;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.InboxMessageItem;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.response.offers.OfferData;
import com.valvavo.android.model.response.offers.OffersCategory;
import com.valvavo.android.model.response.offers.OffersSegment;
import com.valvavo.android.parser.OfferDataParser;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.view.adapter.InboxAdapter;
import com.valvavo.android.view.adapter.OffersPagerAdapter;
import com.valvavo.android.view.fragment.OffersBannerFragment;
import com.valvavo.android.view.widget.ScrollListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to manage inbox messages
 */
@Tag(name = "InboxList")
public class NotificationActivity extends BaseActivity implements View.OnClickListener, OffersPagerAdapter.OffersPagerCallback {

    /**
     * The last inbox received. It is written back to the SDK on pause and before a manual refresh
     * so that read and archived changes are kept.
     */
    private Inbox inbox;

    private InboxAdapter inboxAdapter;

    private A4S.Callback<Inbox> inboxCallback;

    private Handler handler;

    private OffersLoadTask offersTask;

    private Snackbar snackbar;

    private ArrayList<Integer> selectedPositions;

    private ListView notificationList;

    private int messageIndex;

    private final int REQUEST_CODE = 1000;

    private int lastCount = 0;

    private LinearLayout bottomBar;

    private SwipeRefreshLayout swipeLayout;

    /**
     * One placeholder item per inbox message, rebuilt only when the message count changes, so the
     * existing per-row objects survive a refresh.
     */
    private ArrayList<InboxMessageItem> messageItems = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new Handler();
        setContentView(R.layout.activity_sample_inbox_list);

        bottomBar = (LinearLayout) findViewById(R.id.render_bottombar);
        NavigationHelper.setupBottomTab(this, bottomBar, 3, false, "NotificationCenter");
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        selectedPositions = new ArrayList<Integer>();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // A manual refresh pushes local changes first, then fetches the inbox again; the result
        // arrives through inboxCallback.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.text_color_f67c2d));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if (inbox != null) {
                    A4S.get(NotificationActivity.this).updateMessages(inbox);
                }
                A4S.get(NotificationActivity.this).getInbox(inboxCallback);
            }
        });

        // Receives the inbox and shows either its messages or the offers fallback
        inboxCallback = new A4S.Callback<Inbox>() {
            @Override public void onResult(Inbox inbox) {
                handleInbox(inbox);
            }

            // On an SDK error the offers fallback is shown in place of the inbox, together with
            // the error text.
            @Override public void onError(int errorCode, String error) {
                hideLoader();

                loadOffers();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                stopRefreshTimeout();
            }


            public void handleInbox(Inbox inbox) {
                // The SDK can call back after the activity is destroyed; views are only touched
                // while it is alive.
                if (!isActivityDestroyed()) {
                    hideLoader();
                    if (inbox != null) {
                        // The unread count is saved before the bottom bar is rebuilt, which
                        // presumably lets the rebuilt badge read the new value.
                        AppPreferences.getInstance(NotificationActivity.this)
                            .putInt("unread_count", inbox.countUnReadMessages());

                        // Updating bottom notification badge
                        if (bottomBar.getChildAt(1) != null) {
                            // Child 1 is removed and the bar rebuilt so the badge reflects the
                            // current unread count.
                            bottomBar.removeViewAt(1);
                            NavigationHelper.setupBottomTab(NotificationActivity.this, bottomBar, 3,
                                    false, "NotificationCenter");
                        }

                        if (inbox.countUnReadMessages() > 0) {
                            CustomFontTextView headerTxt =
                                (CustomFontTextView) findViewById(R.id.notification_header_text);
                            if (headerTxt != null)
                                headerTxt.setText(
                                    getString(R.string.notification_header) + " (" + inbox.countUnReadMessages() + ")");
                        }
                    }

                    // An empty or null inbox falls through to the offers banner screen.
                    if (inbox != null && inbox.countMessages() != 0) {
                        showInboxContent();

                        if (messageItems.size() != inbox.countMessages()) {
                            messageItems.clear();
                            for (int i = 0; i < inbox.countMessages(); i++) {
                                messageItems.add(new InboxMessageItem());
                            }
                        }

                        inboxAdapter = new InboxAdapter(inbox, messageItems, NotificationActivity.this);
                        inboxAdapter.setItemCallback(new InboxItemCallback());
                        notificationList = (ListView) findViewById(R.id.notification_listview);

                        notificationList.setAdapter(inboxAdapter);

                        notificationList.setOnScrollListener(new ScrollListener() {
                            @Override public void onScrollState(ScrollListener.ScrollState state) {

                            }
                        });
                        notificationList.setOnItemClickListener(new MessageClickListener());

                        selectedPositions.clear();
                        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(NotificationActivity.this);
                        // Keeps the inbox for onPause, onResume and the click handlers; onResume
                        // replays it through onResult instead of fetching again.
                        NotificationActivity.this.inbox = inbox;
                        if (inbox.countMessages() == 0) {
                            stopRefreshTimeout();
                        }
                        final int count = inbox.countUnReadMessages();
                        if (count > 0) {
                            setTitle("Inbox (" + count + ")");
                        } else {
                            setTitle("Inbox");
                        }
                        stopRefreshTimeout();
                    } else {
                        loadOffers();
                        stopRefreshTimeout();
                    }
                }
            }
        };
    }

    @Override protected void onPause() {
        if (inbox != null) {
            A4S.get(NotificationActivity.this).updateMessages(inbox);
        }

        if(getIntent() != null && getIntent().getBooleanExtra("is_from_tab_clicked", false)){
            overridePendingTransition(0, 0);
        }

        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();

        // Shows the spinner for up to 30 seconds. stopRefreshTimeout() clears it earlier once a
        // result or error arrives.
        startRefreshTimeout();

        // Updating bottom notification badge
        if (bottomBar.getChildAt(1) != null) {
            bottomBar.removeViewAt(1);
            NavigationHelper.setupBottomTab(this, bottomBar, 3, false,
                "NotificationCenter");
        }
        if (inbox != null) {
            // Re-renders from the cached inbox, which also re-applies changes made in a displayed
            // message.
            inboxCallback.onResult(inbox);
        } else {
            showLoader();
            A4S.get(NotificationActivity.this).getInbox(inboxCallback);
        }
    }

    @Override public void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenView(null, "NotificationCenter", this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies the read and archived state returned for the message at messageIndex
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && inbox != null) {

            // Uses the index saved when the message was opened, and defaults to read and not
            // archived when the extras are absent.
            inbox.getMessage(messageIndex, new A4S.MessageCallback() {
                @Override public void onResult(Message message, int index) {
                    message.setRead(data.getBooleanExtra("read", true));
                    message.setArchived(data.getBooleanExtra("archived", false));
                    inboxCallback.onResult(inbox);
                }

                @Override public void onError(int errorType, String error) {

                }
            });
        }
    }

    private final class MessageClickListener implements AdapterView.OnItemClickListener {
        @Override
        @SuppressLint("NewApi") public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

            /**
             * On click, mark the selected message as read and display it
             */
            if (!swipeLayout.isRefreshing()) {

                inbox.getMessage(i, new A4S.MessageCallback() {
                    @Override
                    public void onResult(final Message message, int index) {
                        AnalyticsTracker.trackEvent(null, "NotificationCenter",
                            "NotificationClicked");
                        // The message is marked read and saved to the SDK before it is displayed,
                        // so the badge and title update at once.
                        message.setRead(true);
                        A4S.get(NotificationActivity.this).updateMessages(inbox);
                        inboxCallback.onResult(inbox);
                        /**
                         * To open the message when it has been clicked
                         */
                        message.display(getApplicationContext(), new A4S.Callback<Message>() {
                            @Override public void onResult(Message message) {
                            }

                            @Override public void onError(int i, String error) {

                            }
                        });
                    }

                    @Override
                    public void onError(int errorType, String error) {

                    }
                });
            }
        }
    }

    private final class InboxItemCallback implements InboxAdapter.ItemActionListener {
    }

    private Runnable stopRefreshing = new Runnable() {
        @Override public void run() {
            swipeLayout.setRefreshing(false);
        }
    };

    private void startRefreshTimeout() {
        swipeLayout.setRefreshing(true);
        // Removing first ensures only one pending stop exists, so repeated resumes do not stack
        // timeouts.
        handler.removeCallbacks(stopRefreshing);
        handler.postDelayed(stopRefreshing, 30000);
    }

    private void stopRefreshTimeout() {
        swipeLayout.setRefreshing(false);
        handler.removeCallbacks(stopRefreshing);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
        case R.id.txt_empty_cta:
            Intent homeIntent = new Intent(NotificationActivity.this, ValvavoMainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing main activity instance and opens its
            // home page.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            homeIntent.putExtra("is_from_thank_you_page", false);
            homeIntent.putExtra("move_to_home_screen", true);
            homeIntent.putExtra("extra_page", RenderActivity.PageKey.HOME.name().toLowerCase());
            startActivity(homeIntent);
            finish();
            break;
        }
    }

    private void showLoader() {
        dismissSnackbar();
        findViewById(R.id.include_empty_screen).setVisibility(View.GONE);
        findViewById(R.id.content_root_view).setVisibility(View.GONE);
        findViewById(R.id.in_page_loader).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        if (!isActivityDestroyed()) {
            if (findViewById(R.id.content_root_view) != null)
                findViewById(R.id.content_root_view).setVisibility(View.VISIBLE);
            if (findViewById(R.id.in_page_loader) != null)
                findViewById(R.id.in_page_loader).setVisibility(View.GONE);
        }
    }

    private void loadOffers() {
        // Starts at most one task at a time; another load is allowed only after the previous one
        // has finished.
        if (!isActivityDestroyed() && (offersTask == null || offersTask.getStatus() == AsyncTask.Status.FINISHED)) {
            offersTask = new OffersLoadTask();
            offersTask.execute();
        }
    }

    private void showInboxContent() {
        if (!isActivityDestroyed()) {
            dismissSnackbar();
            findViewById(R.id.include_empty_screen).setVisibility(View.GONE);
            // Removes any banner fragment left by the offers fallback before real messages are
            // shown.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("empty_fragment");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            findViewById(R.id.content_root_view).setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyOffers() {
        ((CustomFontTextView) findViewById(R.id.txt_empty_title)).setText(getString(R.string.no_new_notifications));
        findViewById(R.id.txt_empty_cta).setVisibility(View.VISIBLE);
        findViewById(R.id.txt_empty_login).setVisibility(View.GONE);
        findViewById(R.id.txt_empty_cta).setOnClickListener(this);
    }

    @Override public void onLoadingChanged(boolean isLoading) {

    }

    @Override public void onRetry() {

    }

    /**
     * Reads offers cached in preferences as JSON and returns the "site" category of the current
     * tab's segment. It returns null when nothing is stored, a part is missing, or parsing fails.
     */
    private OffersCategory loadOffersFromPrefs() {
        OffersCategory category = null;
        String jsonValue = AppPreferences.getInstance(this).getString("_PREF_OFFERS_DATA");
        if (!TextUtils.isEmpty(jsonValue)) {
            try {
                JSONObject obj = new JSONObject(jsonValue);
                if (obj.has("data")) {
                    OfferDataParser parser = new OfferDataParser();
                    OfferData offerData = (OfferData) parser.parse(obj.optJSONObject("data"));
                    if (offerData != null) {
                        OffersSegment segment = offerData.getSegment(OfferData.getCurrentTab());
                        if (segment != null) {
                            category = segment.getCategory("site");
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error("JSON PARSING EXCEPTION", e);
                AppUtils.showMessage(
                    "Error while parsing Offers data saved in prefs in Offers Activity. Error msg : " + e
                        .getLocalizedMessage(), false);
            }
        }
        return category;
    }

    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Cleared even when no snackbar was shown, so the next fallback always creates a new one.
        snackbar = null;

    }


    public class OffersLoadTask extends AsyncTask<Object, Integer, OffersCategory> {
        @Override protected OffersCategory doInBackground(Object... params) {
            return loadOffersInBackground(params);
        }

        @Override protected void onPostExecute(OffersCategory offersCategory) {
            showOffersResult(offersCategory);
        }

        protected OffersCategory loadOffersInBackground(Object[] params) {
            return loadOffersFromPrefs();
        }

        protected void showOffersResult(OffersCategory category) {
            // Checks whether the activity is finishing, because the task can complete after the
            // user has left.
            super.onPostExecute(category);
            if (isFinishingOrDestroyed()) {
                return;
            }
            AnalyticsTracker.trackEvent(null, "Home", "AppInboxEmpty");
            hideLoader();
            findViewById(R.id.include_empty_screen).setVisibility(View.VISIBLE);
            findViewById(R.id.content_root_view).setVisibility(View.GONE);
            if (category != null && !AppUtils.isListEmpty(category.getOffers())) {
                AnalyticsTracker.trackEvent(null, "Home",
                    "AppInboxBannerDisplayed", "" + category.getOffers().size(), 0L);

                findViewById(R.id.empty_layout_no_offer).setVisibility(View.GONE);
                OffersBannerFragment fragment = OffersBannerFragment
                    .newInstance(null, category, "Home",
                        "AppInboxBannerClicked", true, null, NotificationActivity.this);
                // Committing after state is saved throws IllegalStateException; that is logged and
                // the banner is skipped.
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.include_empty_screen, fragment, "empty_fragment")
                        .commit();
                } catch (IllegalStateException ex) {
                    Logger.error("CANNOT ADD FRAGMENT", ex);
                }

                // Avoids stacking a second snackbar while one is already on screen.
                if (snackbar == null || !snackbar.isShown()) {
                    snackbar = AppUtils
                        .showSnackbar(getString(R.string.no_new_notifications),
                            findViewById(R.id.myCoordinatorLayout), NotificationActivity.this);
                }

            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("empty_fragment");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
                findViewById(R.id.empty_layout_no_offer).setVisibility(View.VISIBLE);
                showEmptyOffers();
            }
        }
    }
}
