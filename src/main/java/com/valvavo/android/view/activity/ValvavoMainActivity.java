/*
 * Hosts the home screen. On creation it installs the security provider asynchronously, registers
 * for in-app update, login and local shortlist broadcasts, may show a force-upgrade dialog, offers
 * guests a one-time Smart Lock sign-in, starts downloads and enqueues background service work. A
 * Smart Lock credential reaches loginWithCredential either directly from
 * requestSmartLockCredentials or through a resolution screen whose result comes back in
 * onActivityResult with request code 2. The login request carries page index 4, and its response
 * is handled in onBlock. onResume runs one-time work guarded by preference flags, onStart and
 * onStop pair the onboarding loader and update listener, and onDestroy removes the login and
 * broadcast registrations made in onCreate.
 */
package com.valvavo.android.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.security.ProviderInstaller;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.download.DownloadManager;
import com.valvavo.android.login.LoginListener;
import com.valvavo.android.login.LoginListenerHub;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.remoteconfig.RemoteConfigResponse;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.storage.ShortListStore;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.service.ValvavoService;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.InAppUpdateManager;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.OnboardingCardSource;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.tooltip.HomePageToolTipActivity;
import com.valvavo.lib.useronboarding.cardstackview.WelcomeCard;
import com.valvavo.lib.useronboarding.cardstackview.WelcomeCardLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ValvavoMainActivity extends RenderActivity implements ProviderInstaller.ProviderInstallListener, LoginListener, InAppUpdateManager.UpdateStateListener {

    /**
     * Bundle key that saveViewStates and restoreViewStates use for the selected drawer entry.
     */
    private static final String PREF_DRAWER_SELECTED_VALUE = "drawer_selected_value";
    /**
     * IS_RESOLVING and IS_ACTIVITY_LAUNCHED are bundle keys, while IS_SMART_LOCK_LOGIN is a
     * persistent preference key recording that the Smart Lock offer was made.
     */
    private static final String IS_RESOLVING = "IS_RESOLVING";
    private static final String IS_SMART_LOCK_LOGIN = "IS_SMART_LOCK_LOGIN";
    private static final String IS_ACTIVITY_LAUNCHED = "is_activity_launched";
    private static final String SOURCE_ACTIVITY = "source_activity";
    private static final String DEEP_LINK_ACTIVITY = "DeepLinkActivity";
    private static final String PREF_KEY_ISFIRSTLAUNCH = "isFirstLaunch";
    /**
     * Preference that defaults to true until the first onResume that finds drawerLayout non-null
     * runs the drawer-and-tooltip sequence and sets it to false.
     */
    private static final String PREF_KEY_IS_HOME_LAUNCH = "isHomeFirstLaunch_2_6_0";
    /**
     * Kept as a field so onStop can cancel the loader started in onStart.
     */
    private WelcomeCardLoader onboardingTask;
    /**
     * Posted by onResume to close the drawer after a delay and then open the tooltip.
     * dispatchTouchEvent removes it on any touch, so user interaction cancels both steps.
     */
    private Runnable hideToolTipRunnable = null;
    private SharedPreferences preferences;
    /**
     * True while a Smart Lock resolution screen is open. It is saved in onSaveInstanceState and
     * restored in onCreate, so a recreated activity does not start a second resolution. It is
     * cleared when the request code 2 result arrives.
     */
    private boolean isResolvingSmartLock = false;
    private int SMART_LOCK_REQUEST = 1101;
    /**
     * Ensures the onboarding screen is started at most once, including across recreation, because
     * it is saved and restored with the instance state.
     */
    private boolean isActivityLaunched = false;

    private ReturnManager valvavoServiceHelper;
    // BroadcastReceiver for shortlist update
    private BroadcastReceiver shortlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recomputes both cart badge items before invalidating the menu, so the redrawn menu
            // shows the new counts.
            updateCartBadges(ValvavoMainActivity.this, refreshItem, secondRefreshItem);
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The outcome arrives later through onProviderInstalled or onProviderInstallFailed, not as
        // a return value.
        ProviderInstaller.installIfNeededAsync(this, this);

        // This activity is registered for update-state changes, and the update flow starts with
        // request code 1818 only when the manager reports that updates are enabled.
        InAppUpdateManager.getInstance(this).register(this);
        if (InAppUpdateManager.getInstance(this).isEnabled()) {
            InAppUpdateManager.getInstance(this).startUpdateFlow(this, 1818);
        }

        LoginListenerHub.getInstance().addListener(this);
        // Register shortlist data changed broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(shortlistReceiver,
                new IntentFilter("update_shortlist"));

        // Force-upgrade extras are read only when the key is present; without an upgrade_message
        // extra the dialog gets a null message. onNewIntent repeats this check.
        if (getIntent().hasExtra("is_force_upgrade")) {

            boolean isForceUpgrade = getIntent().getBooleanExtra("is_force_upgrade", false);
            String upgradeMessage = getIntent().getStringExtra("upgrade_message");
            showForceUpgradeDialog(getString(R.string.upgrade_title), upgradeMessage, isForceUpgrade);
        }

        // Log home start-up timing
        if (SessionFlags.sessionActive) {
            Log.d("Time analysis", "Home onCreate after " + (System.currentTimeMillis() - Valvavo.appStartTime) + " ms");
            Log.d("Time analysis", "System Clock elapsedRealtime " + SystemClock.elapsedRealtime());
        }

        valvavoServiceHelper = new ReturnManager(ValvavoMainActivity.this);

        // Loads page index 0 with a callback whose methods are all empty, so migration, error and
        // completion outcomes have no effect here.
        valvavoServiceHelper.checkAndLoad(0, new ReturnManager.ReturnCallback() {
            @Override
            public void onUserMigrated(int pageIndex) {
            }

            @Override
            public void onError(int pageIndex) {
            }

            @Override
            public void onLoadingFinished() {
            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(ValvavoMainActivity.this);
        final ShortListStore shortListStore = ShortListStore.getInstance(ValvavoMainActivity.this);
        // The shortlist SKUs must be read before closeDatabase, which is called right after
        // copying them into Valvavo's pending messages.
        Valvavo.setPendingMessages(shortListStore.getShortListSkus());
        shortListStore.closeDatabase();

        long time;

        // On a fresh start only the stored app start time is read. On recreation the Smart Lock
        // and onboarding flags saved in onSaveInstanceState are restored instead.
        if (savedInstanceState == null) {
            time = AppPreferences.getInstance(ValvavoMainActivity.this).getLong("_PREF_APP_START_TIME", -1L);
            if (time > 0) {
                time = System.currentTimeMillis();
            }
        } else {
            isResolvingSmartLock = savedInstanceState.getBoolean(IS_RESOLVING);
            isActivityLaunched = savedInstanceState.getBoolean(IS_ACTIVITY_LAUNCHED);
        }

        boolean isSmartLockLogin = AppPreferences.getInstance(getApplicationContext()).getBooleanOrDefault(
                IS_SMART_LOCK_LOGIN, false);

        // Offer Smart Lock sign-in once to guests
        if (AppHelper.isSmartLockEnabled(ValvavoMainActivity.this) && !isResolvingSmartLock && !AppHelper.isLoggedIn(ValvavoMainActivity.this)
                && !isSmartLockLogin) {
            // The preference is set before the request is made, so the offer is not repeated on
            // later launches whatever its outcome.
            AppPreferences.getInstance(getApplicationContext()).setBoolean(IS_SMART_LOCK_LOGIN, true);
            requestSmartLockCredentials();
        }

        AppsFlyerEvents.trackUserEvent(getApplicationContext(), "app_launch", AppHelper
                .getUserId(ValvavoMainActivity.this));

        // Started the downloads
        DownloadManager.getInstance(getApplicationContext()).downloadAll(getApplicationContext(), getResources()
                .getStringArray(R.array.download_tags), AppConstants.unusedString);

        // Enqueued on every onCreate, including recreation.
        startValvavoService();
    }

    @Override
    protected void restoreViewStates(Bundle savedInstanceState) {
        super.restoreViewStates(savedInstanceState);
        // A missing key yields an empty string rather than null, so the value later passed to
        // setSelectedKey is never null from this path.
        if (savedInstanceState.containsKey(PREF_DRAWER_SELECTED_VALUE)) {
            selectedItem = savedInstanceState.getString(PREF_DRAWER_SELECTED_VALUE);
        } else {
            selectedItem = "";
        }
    }

    private void startSmartLockResolution(com.google.android.gms.common.api.Status status, int requestCode) {
        // Does nothing if a resolution is already in progress or the status has no resolution. The
        // flag is set only after the resolution launches, so a SendIntentException leaves it false
        // and a later request can try again.
        if (!isResolvingSmartLock && status.hasResolution()) {
            try {
                status.startResolutionForResult(ValvavoMainActivity.this, requestCode);
                isResolvingSmartLock = true;
            } catch (IntentSender.SendIntentException e) {
                Log.e("SMART LOCK", "STATUS: Failed to send resolution.", e);
            }
        }
    }

    private void requestSmartLockCredentials() {
        // With no connected client the request is skipped.
        if (googleApiClient == null) {
            return;
        }

        // We do not ask for any additional identifiers. We just want a password.
        CredentialRequest mCredentialRequest = new CredentialRequest.Builder().setPasswordLoginSupported(true).build();

        // A successful status logs in immediately. RESOLUTION_REQUIRED opens the credential picker
        // with request code 2, which onActivityResult matches. Any other status is ignored.
        Auth.CredentialsApi.request(googleApiClient, mCredentialRequest).setResultCallback(
                new ResultCallback<CredentialRequestResult>() {
                    @Override
                    public void onResult(CredentialRequestResult credentialRequestResult) {
                        com.google.android.gms.common.api.Status status = credentialRequestResult.getStatus();
                        if (status.isSuccess()) {
                            // Auto sign-in success
                            Credential credential = credentialRequestResult.getCredential();
                            loginWithCredential(credential);
                        } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                            startSmartLockResolution(status, 2);
                        }
                    }
                });
    }

    /**
     * Sends the credential as a login request tagged with request id 4, then shows a progress
     * dialog that onBlock hides when the page-4 response arrives.
     */
    private void loginWithCredential(Credential credential) {
        // Start the new request
        HashMap<String, String> param = buildLoginParams(credential.getId(), credential.getPassword());
        // The local buildLoginParams always returns a map, so this check only matters for a
        // subclass override of buildLoginParams.
        if (param != null) {
            int pageIndex = 4;
            CacheRouter.getInstance()
                    .fetchGiftCardList(this, param, getActivityKey(), false).setCallback(this).setRequestId(pageIndex)
                    .execute();
            showProgressDialog("Logging in...", false);
        }
    }

    // Build login params
    protected HashMap<String, String> buildLoginParams(String email_id, String password) {
        // Values are stored as given; a credential without a password puts null under "Password".
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("Email", email_id);
        param.put("Password", password);
        return param;
    }

    @Override
    protected void saveViewStates(Bundle outState) {
        // Save the position of selected item in Drawer
        outState.putString(PREF_DRAWER_SELECTED_VALUE, selectedItem);
        // The selected item is written before super, so it is in the bundle along with whatever
        // the superclass saves.
        super.saveViewStates(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes are handled: 401 rebuilds the drawer menu on success, 2 finishes
        // Smart Lock resolution, and 405 opens order tracking on success.
        if (requestCode == 401) {
            if (resultCode == RESULT_OK) {
                // refreshing the drawer menu item
                drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
            }
        }
        if (requestCode == 2) {
            // Result code could be RESULT_OK, RESULT_CANCELED, or another type of error code.
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                loginWithCredential(credential);
            }
            // Cleared for any result code, including cancel, so a later request can start a new
            // resolution.
            isResolvingSmartLock = false;
        }
        if (requestCode == 405) {
            if (resultCode == RESULT_OK) {
                openTrackOrder();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // saving variables
        bundle.putBoolean(IS_RESOLVING, isResolvingSmartLock);
        bundle.putBoolean(IS_ACTIVITY_LAUNCHED, isActivityLaunched);
    }

    private void openHomeToolTipIfNeeded() {

        // Deep-link launches skip the tooltip; any other intent, including one without the extra,
        // opens it.
        if (getIntent() != null && getIntent().hasExtra(SOURCE_ACTIVITY)
                && getIntent().getStringExtra(SOURCE_ACTIVITY).equals(DEEP_LINK_ACTIVITY)) {
            return;
        }

        Intent intent = new Intent(this, HomePageToolTipActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {

        super.onBlock(responseHolder);

        // Responses are dispatched first by status code and then, for codes 6 and 4, by page
        // index. Page 4 is the Smart Lock login sent by loginWithCredential. Page 41 logs the user
        // out.
        if (responseHolder.getStatusCode() == 1) {
            showMessage("");
        } else if (responseHolder.getStatusCode() == 6) {
            int pageIndex = responseHolder.getPageIndex();
            switch (pageIndex) {
                case 4:
                    hideProgressDialog();
                    if (responseHolder.getStatusCode() != 6) {
                        showMessage(getResources().getString(R.string.common_error_msg));
                    } else {

                        // Passes 4 as the login source and casts the response extra to boolean to
                        // complete the Smart Lock sign-in.
                        AppHelper.onLoginSuccess((CheckoutDetails) responseHolder.getRawData(), 4, "",
                                ValvavoMainActivity.this, (boolean) responseHolder.getExtra());
                        AnalyticsTracker.trackEvent(null, "Login Screen",
                                "Login", "Smart Lock", null);
                    }
                    break;
                case 41:
                    // Logs out only if the user is still logged in, then hides the progress
                    // dialog.
                    if (AppHelper.isLoggedIn(ValvavoMainActivity.this)) {
                        AppHelper.logout(ValvavoMainActivity.this);
                    }
                    hideProgressDialog();
                    break;
            }
        } else if (responseHolder.getStatusCode() == 4) {
            hideProgressDialog();
            if (responseHolder.getPageIndex() == 41) {
                AppHelper.logout(ValvavoMainActivity.this);
            }
        } else if (responseHolder.getStatusCode() == 5) {
            showMessage(responseHolder.getMessage());
        }

    }

    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int i, Intent intent) {
        // Shows the Play services error dialog for the failure code, using request code -2.
        GoogleApiAvailability.getInstance().showErrorDialogFragment(this, i, -2);
    }

    @Override
    public void onDialogPositiveClick(int reqCode, DialogFragment dialog, View view) {
        super.onDialogPositiveClick(reqCode, dialog, view);
    }

    @Override
    public void onDialogNegativeClick(int reqCode, DialogFragment dialog, View view) {
        super.onDialogNegativeClick(reqCode, dialog, view);
        // Only dialog request code 1024 is handled here: it opens the stored fallback URL in a web
        // page and records the choice.
        if (reqCode == 1024) {
            openPendingUrl();
            AnalyticsTracker.trackEvent(getIntent().getExtras(), "Home",
                    "NoDeeplinkPopup", "OpenInBrowser", null);

        }
    }

    private void openPendingUrl() {
        String noDeeplinkUrl = AppPreferences.getInstance(ValvavoMainActivity.this).getString("_PREF_NO_URI_URL");
        if (!StringHelper.isBlank(noDeeplinkUrl) && (noDeeplinkUrl.startsWith("http://") || noDeeplinkUrl
                .startsWith("https://"))) {
            openWebPage(noDeeplinkUrl, getString(R.string.valvavo));
            AppPreferences.getInstance(ValvavoMainActivity.this).putString("_PREF_NO_URI_URL", "");
        }
    }

    @Override
    public void onBackPressed() {
        // The sale popup is checked before the superclass handles back.
        showSalePopup();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        showSalePopup();
        super.onResume();

        AppPreferences appPreferences = AppPreferences.getInstance(ValvavoMainActivity.this);
        // The crop-activity finish flag is reset to false on every resume.
        appPreferences.setBoolean("_PREF_FINISH_CROP_ACTIVITY", false);
        boolean isFirstLaunch = appPreferences.getBooleanOrDefault(PREF_KEY_ISFIRSTLAUNCH, true);
        // First-launch work runs only while the preference is absent or true. The flag is cleared
        // afterwards, so the deferred link fetch, analytics and deferred deep link happen once.
        if (isFirstLaunch) {
            // Get the Deep Link after installation
            fetchDeferredDeepLink();
            // track analytics event
            trackFirstLaunchAnalytics();
            runFirstLaunchHook();
            // Mark first launch as done
            AppPreferences.getInstance(ValvavoMainActivity.this).setBoolean(PREF_KEY_ISFIRSTLAUNCH, false);
        }

        boolean isHomeFirstLaunch = appPreferences.getBooleanOrDefault(PREF_KEY_IS_HOME_LAUNCH, true);
        // The flag is cleared when the sequence starts, so a touch that cancels the runnable still
        // prevents the drawer from opening again on later resumes. The tooltip is skipped if a
        // message dialog is showing when the delay ends.
        if (isHomeFirstLaunch && drawerLayout != null) {
            hideToolTipRunnable = new Runnable() {
                public void run() {
                    drawerLayout.closeDrawers();
                    if (messageDialog == null || !messageDialog.isAdded()) {
                        openHomeToolTipIfNeeded();
                    }
                }
            };

            drawerLayout.openDrawer(Gravity.START);
            drawerLayout.postDelayed(hideToolTipRunnable, AppConstants.stopDelayMillis);
            appPreferences.setBoolean(PREF_KEY_IS_HOME_LAUNCH, false);
        }
        runResumeHook();
        processPendingApiHits();
        // Triggers a remote config update with a null response on every resume.
        RemoteConfig.getInstance(ValvavoMainActivity.this).update((RemoteConfigResponse) null);

    }

    private void processPendingApiHits() {
        // Pending hits are held as bit flags: 2 primary sync, 16 and 4 service tasks, 64 secondary
        // sync. Each bit is cleared after its task starts. Each write carries the bits already
        // cleared above it, so an earlier clear is not undone by a later one.
        if (!Valvavo.isForeground()) {
            // Runs only when Valvavo.isForeground() is false. For example, flag 18 (2 and 16)
            // starts the primary sync and writes 16, then starts service task 16 and writes 0,
            // leaving tasks 4 and 64 unstarted.
            int flag = AppPreferences.getInstance().getIntOrDefault("valvavo_sevice_api_hits", 0);
            if ((flag & 2) == 2) {
                AppHelper.startPrimarySync(getApplicationContext());
                AppPreferences.getInstance().putInt("valvavo_sevice_api_hits", (flag &= ~2));
            }

            if ((flag & 16) == 16) {
                AppHelper.startServiceTask(getApplicationContext(), 16);
                AppPreferences.getInstance().putInt("valvavo_sevice_api_hits", (flag &= ~16));
            }

            if ((flag & 4) == 4) {
                AppHelper.startServiceTask(getApplicationContext(), 4);
                AppPreferences.getInstance().putInt("valvavo_sevice_api_hits", (flag &= ~4));
            }

            if ((flag & 64) == 64) {
                AppHelper.startSecondarySync(getApplicationContext());
                AppPreferences.getInstance().putInt("valvavo_sevice_api_hits", (flag &= ~64));
            }
        }
    }

    /*
         * this method is used to launch the sale popup
     */
    public void showSalePopup() {
        // The popup opens only when sale_show is 2 and the back stack has fewer than 2 entries.
        // The value is then committed synchronously as 3, so it is not shown again until sale_show
        // is set back to 2.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (preferences.getInt("sale_show", 0) == 2 && stackCount < 2) {
            openWebPage(preferences.getString("sale_link_pref", ""), preferences.getString("sale_pre_title", ""));
            preferences.edit().putInt("sale_show", 3).commit();
        }

    }

    @Override
    public void onDestroy() {
        LoginListenerHub.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(shortlistReceiver);
        // Dialogs are dismissed allowing state loss because onDestroy can run after state has been
        // saved. The fields are nulled so they are not reused.
        if (forceUpgradeDialog != null) {
            forceUpgradeDialog.dismissAllowingStateLoss();
            forceUpgradeDialog = null;
        }
        if (messageDialog != null) {
            messageDialog.dismissAllowingStateLoss();
            messageDialog = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both branches open the same rate link, and each requires the thank-you-screen extra. The
        // second rating check is only consulted when the first is false.
        if (AppHelper.shouldShowRating(ValvavoMainActivity.this) && intent.getBooleanExtra("is_from_thank_you_screen", false)) {
            NavigationHelper.openInternal(ValvavoMainActivity.this, "valvavo://in/rate", (Parcelable) null);
        } else if (AppHelper.shouldPromptRatingAgain(ValvavoMainActivity.this) && intent.getBooleanExtra("is_from_thank_you_screen", false)) {
            NavigationHelper.openInternal(ValvavoMainActivity.this, "valvavo://in/rate", (Parcelable) null);
        }
        if (getIntent().hasExtra("is_force_upgrade")) {

            boolean isForceUpgrade = getIntent().getBooleanExtra("is_force_upgrade", false);
            String upgradeMessage = getIntent().getStringExtra("upgrade_message");
            showForceUpgradeDialog(getString(R.string.upgrade_title), upgradeMessage, isForceUpgrade);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Any touch cancels the pending auto-close of the drawer and the tooltip launch that
        // follows it.
        if (drawerLayout != null && hideToolTipRunnable != null) {
            drawerLayout.removeCallbacks(hideToolTipRunnable);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStart() {
        super.onStart();
        String cacheSegment = AppPreferences.getInstance(ValvavoMainActivity.this).getStringOrDefault("catCacheKey", "segment");
        String label;
        // A blank value or the default "segment" gives "ShopMain"; a stored value such as "women"
        // gives "ShopMain_women".
        if (StringHelper.isBlank(cacheSegment) || "segment".equalsIgnoreCase(cacheSegment)) {
            label = "ShopMain";
        } else {
            label = "ShopMain_" + cacheSegment;
        }
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), label, ValvavoMainActivity.this);
        AppPreferences.getInstance(this).setBoolean("i_b_s_v", false);

        // The loader runs on every start while onboarding is enabled; isActivityLaunched keeps the
        // onboarding screen from opening twice.
        if (AppHelper.isOnboardingEnabled()) {
            loadWelcomeCards();
        }
        // Added here and removed in onStop, so update callbacks arrive only while the screen is
        // started.
        InAppUpdateManager.getInstance(this).addListener(this);
    }

    private void trackFirstLaunchAnalytics() {
        String loginStatus = "Guest";
        // The login state sent here is either "Guest" or "Loggedin", paired with the current user
        // type.
        if (AppHelper.isLoggedIn(ValvavoMainActivity.this)) {
            loginStatus = "Loggedin";
        }
        // track Network type on installation
        AnalyticsTracker.trackEvent(null, "NetworkCategory", AppHelper.getNetworkTypeName(
                ValvavoMainActivity.this));
        AnalyticsEvents.sendEvent("network_category", AppHelper.getNetworkTypeName(ValvavoMainActivity.this));

        // track login state on installation
        AnalyticsTracker.trackEvent(null, "LoginStatus",
                loginStatus, AnalyticsTracker.getUserType(), null);
    }

    protected void onNetworkChanged() {
        trackNetworkAnalytics();
    }

    private void trackNetworkAnalytics() {
        // track Network type
        AnalyticsTracker.trackEvent(null, "NetworkCategory", AppHelper.getNetworkTypeName(
                ValvavoMainActivity.this));
        AnalyticsEvents.sendEvent("network_category", AppHelper.getNetworkTypeName(ValvavoMainActivity.this));

        String loginStatus = "Guest";
        // track login state
        if (AppHelper.isLoggedIn(ValvavoMainActivity.this)) {
            loginStatus = "Loggedin";
        }

        // A logged-in user still typed "Guest" is switched to "Email Auth" before the login event
        // is sent, so the event carries the corrected type.
        if (loginStatus.equalsIgnoreCase("Loggedin") &&
                AnalyticsTracker.getUserType().equalsIgnoreCase("Guest")) {
            AnalyticsTracker.setUserType("Email Auth");
        }

        AnalyticsTracker.trackEvent(null, "LoginStatus",
                loginStatus, AnalyticsTracker.getUserType(), null);
    }

    private void runFirstLaunchHook() {
        // The deep link kept at install (InstallReceiver's referrer, or the instant app's page) is
        // opened on the first launch, as the deferred app link below is.
        String deferred = AppPreferences.getInstance(this).getString("deferred_deeplink");
        // Only links accepted by isValvavoDeepLink are opened, and only when the app is not in the
        // background. The current intent's data is passed along with the link.
        if (AppHelper.isValvavoDeepLink(deferred) && !Valvavo.isAppInBackground()) {
            NavigationHelper.openInternal(this, deferred, getIntent().getData());
        }
    }

    /**
     * Empty; it is called on every resume.
     */
    private void runResumeHook() {
    }

    /**
     * Listener to handle deep link for first launch after app installation.
     */
    private void fetchDeferredDeepLink() {

        AppLinkData.fetchDeferredAppLinkData(ValvavoMainActivity.this,
                "YOUR_FACEBOOK_APP_ID",
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        String random;

                        // A missing result or target URI ends the callback with no navigation.
                        // Otherwise the same deep-link and background checks as runFirstLaunchHook
                        // decide whether the link opens.
                        if (appLinkData == null || appLinkData.getTargetUri() == null) {
                            return;
                        }

                        random = appLinkData.getTargetUri().toString();
                        if (AppHelper.isValvavoDeepLink(random) && !Valvavo.isAppInBackground()) {
                            NavigationHelper.openInternal(ValvavoMainActivity.this, random, ValvavoMainActivity.this
                                    .getIntent().getData());
                        }
                    }
                }
        );
    }

    @Override
    public void onLoginResult(CheckoutDetails profileDetails, boolean isSslFailure) {
        updateCartBadges(this, refreshItem, secondRefreshItem);

        // The "logout" event is sent unless the result reports an SSL failure; the rest of the
        // refresh runs in both cases.
        if (!isSslFailure) {
            // track user logout
            AnalyticsEvents.sendEvent("logout", "home", "home");
        }
        // The drawer is rebuilt and the previous selection reapplied, so the menu reflects the new
        // login state without losing the highlighted entry.
        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }

        supportInvalidateOptionsMenu();
        NavigationHelper.openVerifyIfNeeded(this);
    }

    @Override
    public void onStateChanged(InAppUpdateManager.UpdateState state) {
        drawerAdapter = NavigationHelper.populateDrawerMenu(this, drawerListView);
        if (drawerAdapter != null) {
            drawerAdapter.setSelectedKey(selectedItem);
        }
        // Once the update has downloaded, completing it is requested immediately, with no prompt
        // to the user.
        if (state == InAppUpdateManager.UpdateState.UPDATE_DOWNLOADED) {
            InAppUpdateManager.getInstance(this).completeUpdate(this);
        }
    }

    private void startValvavoService() {
        Intent intent = new Intent(this, ValvavoService.class);
        intent.putExtra("com.valvavo.service_name", 32);
        // Job id 1000 and service name 32 identify this work to ValvavoService.
        JobIntentService.enqueueWork(getApplicationContext(),
                ValvavoService.class, 1000, intent);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadWelcomeCards() {
        // onPostExecute casts the loader's result to a card list and forwards it to onCardsLoaded.
        // That method starts the onboarding screen only for a non-empty list and only if it has
        // not already been launched, setting the flag before startActivity.
        onboardingTask = new WelcomeCardLoader(new OnboardingCardSource(ValvavoMainActivity.this)) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object object) {
                onCardsLoaded((ArrayList<WelcomeCard>) object);
            }

            protected void onCardsLoaded(ArrayList<WelcomeCard> appliUserArr) {
                super.onPostExecute(appliUserArr);
                if (appliUserArr != null && appliUserArr.size() > 0 && !isActivityLaunched) {
                    Intent i = new Intent(ValvavoMainActivity.this, UserOnboardingActivity.class);
                    isActivityLaunched = true;
                    i.putExtra("appli_user_arr", appliUserArr);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        };
        onboardingTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (onboardingTask != null) {
            // Cancels the loader started in onStart with interruption allowed.
            onboardingTask.cancel(true);
        }
        InAppUpdateManager.getInstance(this).removeListener(this);
    }
}
