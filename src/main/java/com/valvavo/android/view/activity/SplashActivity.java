/*
 * Runs at launch to prepare stored state and then hand off to the next screen. onCreate records
 * first-run values and the launch count in preferences. When the stored version code differs from
 * the installed one, it also clears three cached switch sets and may start a background cleanup
 * task. It then registers four prompt requests with the application. When onPromptReady gets the
 * mobileapps key, its switches load and a home category request is sent with this activity as
 * listener. The result callbacks here then open either a forwarded deep link or the main screen
 * and finish the splash.
 */
package com.valvavo.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.api.ApiLoader;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.storage.ItemCache;
import com.valvavo.android.model.storage.ShortListStore;
import com.valvavo.android.service.AbTestManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.LaunchConfig;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.PromotionalMessagesConfig;
import com.valvavo.android.util.PromptConfig;
import com.valvavo.android.util.PromptRequest;
import com.valvavo.android.util.PromptScheduler;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.dialog.DataDialog;
import com.valvavo.android.view.fragment.RenderFragment;
import com.valvavo.beacon.InstallationManager;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.switchmanager.config.RemoteConfig;

import java.util.HashMap;

/**
 * Launch activity: prepares preferences and remote switches, then opens the
 * next screen.
 */
public class SplashActivity extends AppCompatActivity
		implements RequestListener, ChainedRequest.ResultCallback2, PromptScheduler.PromptListener, DataDialog.DialogListener {

	/**
	 * Callback for a plain request result; the cast requires the request to be a TrackedRequest,
	 * since handleResponse reads its tracked response data.
	 */
	@Override
	public void executeResult(BaseRequest request) {
		handleResponse((TrackedRequest) request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The push token and timing logs are written only while SessionFlags.sessionActive is set;
		// elapsed time is measured from Valvavo.appStartTime.
		if (SessionFlags.sessionActive) {
			Logger.debug(FirebaseInstanceId.getInstance().getToken());
			Log.d("Time analysis", "Splash onCreate after " + (System.currentTimeMillis() - Valvavo.appStartTime) + " ms");
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Sets the static RenderFragment.shouldRefresh flag, shared across the process, on every
		// launch.
		RenderFragment.shouldRefresh = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Preferences are prepared before the prompts are registered, so after a version change
		// the three switch sets are already cleared when the prompts for those keys are queued.
		initPreferences();
		// Called only for any side effect of first access; the returned instance is dropped.
		AbTestManager.getInstance();
		registerSyncRequests();
		registerBeacon();
		Logger.debug("App started");
		if (SessionFlags.sessionActive) {
			Log.d("Time analysis", "Splash onCreate completes after " + (System.currentTimeMillis() - Valvavo.appStartTime) + " ms");
		}
		AppHelper.fetchAndStoreAdvertisingId(getApplicationContext());
		MynacoEventTracker.sendAppLaunchEvent();
	}

	/**
	 * Builds four prompt requests and hands them to the application as a map in which each request
	 * maps to true. The first three use this activity as listener, with intervals from their
	 * configs, so onPromptReady receives their keys. The beacon request uses the application
	 * instance as listener, a fixed interval and false as its last argument.
	 */
	private void registerSyncRequests() {
		PromptRequest versionControlRequest = AppHelper.buildFilterRequest(
				"versioncontrol",
				PromptConfig.PromptPriority.HIGH,
				RemoteConfig.getDefaultInterval(),
				this,
				true);

		PromptRequest promotionalMessageRequest = AppHelper.buildFilterRequest(
				"promotional-messages", PromptConfig.PromptPriority.HIGH,
				PromotionalMessagesConfig.getCacheDurationMillis(),
				this,
				true);

		PromptRequest mobileAppRequest = AppHelper.buildFilterRequest(
				"mobileapps", PromptConfig.PromptPriority.HIGH,
				MobileAppsConfig.getCacheDurationMillis(),
				this,
				true);

		PromptRequest beaconRequest = AppHelper.buildFilterRequest(
				"beacon_magasin_initialial_call", PromptConfig.PromptPriority.HIGH,
				1000000,
				Valvavo.getInstance(),
				false);

		HashMap<PromptRequest, Boolean> prompts = new HashMap<>();
		prompts.put(versionControlRequest,true);
		prompts.put(promotionalMessageRequest,true);
		prompts.put(mobileAppRequest,true);
		prompts.put(beaconRequest,true);
		Valvavo.getInstance().applyFeatureFlags(prompts);
	}
	/**
	 * Opens the in-app web view; the link passes through appendMobileAppFlag and the title becomes
	 * the page header extra.
	 */
	private void openStaticWebPage(String link, String title) {
		Intent intent = new Intent(getApplicationContext(), ValvavoWebViewActivity.class);
		intent.putExtra("static_web_page_url", AppHelper.appendMobileAppFlag(link));
		intent.putExtra("web_page_header_title", title);
		startActivity(intent);
	}

	/**
	 * A forwarded deep link extra takes priority and is parsed into the Uri for DeepLinkActivity.
	 * Otherwise the main activity starts, with this intent's extras copied after show_login_splash
	 * and should_refresh are set. An incoming extra with either name therefore overrides the value
	 * set here.
	 */
	private void openNextScreen(boolean shouldRefresh) {

		// Tracked before the branch, so both the deep link and main screen paths record the
		// referrer campaign.
		EcommerceTracker.trackReferrerCampaign(this);

		if (getIntent().hasExtra("_INTENT_EXTRA_FORWARD_DEEPLINK")) {
			Intent intent = new Intent(this, DeepLinkActivity.class);
			intent.setData(Uri.parse(getIntent().getStringExtra("_INTENT_EXTRA_FORWARD_DEEPLINK")));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ValvavoMainActivity.class);
			intent.putExtra("show_login_splash", false);
			intent.putExtra("should_refresh", shouldRefresh);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			AppPreferences pref = AppPreferences.getInstance(this);
			String link = pref.getString("sale_link_pref");
			// The sale page opens over the main screen only when sale_show is nonzero and a link
			// is stored; after that sale_show is reset to 0.
			if (pref.getIntOrDefault("sale_show", 0) != 0 && !TextUtils.isEmpty(link)) {
				openStaticWebPage(link, pref.getString("sale_pre_title"));
				AppPreferences.getInstance(this).putInt("sale_show", 0);
			}
		}

	}

	/**
	 * Starts the next screen and then finishes, so going back from that screen does not return to
	 * the splash.
	 */
	public void finishSplash(boolean isHaveAd, boolean shouldRefresh) {
		openNextScreen(shouldRefresh);
		finish();
	}

	@Override
	public void onDialogPositiveClick(int code, android.support.v4.app.DialogFragment dialogFragment, View v) {
		// 1020 is the only dialog code handled; a positive click just closes the splash.
		if (code == 1020) {
			finish();
		}
	}

	@Override
	public void onDialogNegativeClick(int code, android.support.v4.app.DialogFragment dialogFragment, View v) {
		// For code 1020 the negative button opens settings through NavigationHelper before closing
		// the splash.
		if (code == 1020) {
			NavigationHelper.openSettings(this);
			finish();
		}
	}

	@Override
	public void onDialogTitleSideClick(int alertCode, android.support.v4.app.DialogFragment dialog, View view) {
	}

	@Override
	public boolean isUrlClickable(int dialogId, android.support.v4.app.DialogFragment dialog) {
		// Dialog links are never clickable from this screen, which is why onDialogUrlClick has no
		// work.
		return false;
	}

	@Override
	public void onDialogUrlClick(int alertCode, android.support.v4.app.DialogFragment dialog, String url) {
	}

	@Override
	public void onDialogListItemClick(int dialogId, android.support.v4.app.DialogFragment dialog, AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Skipped once the activity is finishing, so a late or repeated response cannot start the next
	 * screen twice. The response data is cast to a ProductGroup array. A non-empty array gives
	 * true for the first argument, and the response's cached flag becomes shouldRefresh.
	 */
	public void handleResponse(TrackedRequest request) {
		if (!isFinishing()) {
			com.valvavo.android.model.response.catalog2.ProductGroup[] productGroups = (com.valvavo.android.model.response.catalog2.ProductGroup[]) request.getResponseData();
			finishSplash(productGroups != null && productGroups.length > 0, request.getResponse().getCached());
		}
	}

	/**
	 * Same handling as handleResponse, for results delivered through a chained request.
	 */
	@Override
	public void executeResult(ChainedRequest request) {
		if (!isFinishing()) {
			com.valvavo.android.model.response.catalog2.ProductGroup[] productGroups = (com.valvavo.android.model.response.catalog2.ProductGroup[]) request.getResponseData();
			finishSplash(productGroups != null && productGroups.length > 0, request.getResponse().getCached());
		}
	}

	/**
	 * The first start time is written only while the stored value is negative, and a missing value
	 * reads as the -1 default, so it keeps the earliest launch.
	 */
	private void initPreferences() {
		AppPreferences appPreferences = AppPreferences.getInstance(this);
		if (appPreferences.getLong("_PREF_APP_START_TIME", -1L) < 0L) {
			appPreferences.putLong("_PREF_APP_START_TIME", System.currentTimeMillis());
		}
		// Each launch counts and re-arms the once-per-launch prompts (onboarding cards, update drawer).
		LaunchConfig.Companion.recordLaunch(appPreferences);
		// The resolution is written only when no value is stored yet, so a first run stores it.
		if (appPreferences.getStringOrDefault("pref_resolution", null) == null) {
			appPreferences.putString("pref_resolution", AppHelper.getScreenSize(this));
		}
		try {
			// The code stored last time is copied to prev_app_version_code on every launch, then
			// compared. Example: stored 80 and installed 90 sets prev to 80 and
			// cacheCurrentAppVersion to 90, clears the three switch sets, and
			// runVersionUpgrade(80, 90) starts the cleanup task. A missing value reads as 0, which
			// also differs.
			int currentVersionCode = Valvavo.getVersionCode(this);
			int prevVersionCode = appPreferences.getIntOrDefault("cacheCurrentAppVersion", 0);
			appPreferences.putInt("prev_app_version_code", prevVersionCode);
			if (prevVersionCode != currentVersionCode) {
				appPreferences.putInt("cacheCurrentAppVersion", currentVersionCode);
				SwitchManager.getInstance("promotional-messages").clear();
				SwitchManager.getInstance("mobileapps").clear();
				SwitchManager.getInstance("versioncontrol").clear();
				runVersionUpgrade(prevVersionCode, currentVersionCode);
			}
		} catch (Exception e) {
			// Any exception, including one from getVersionCode, is logged and launch continues,
			// skipping whatever upgrade steps remained.
			Logger.error(e);
		}

	}

	private void registerBeacon() {
		InstallationManager.updateInstallation(AppHelper.buildBeaconConfig(this), this);
	}

	// Upgrades from version codes below 84 clear cached data in the background.
	private void runVersionUpgrade(int from, int to) {
		// from > 0 excludes a first install, where the stored code defaulted to 0.
		if (from < 84 && from > 0) {
			new StartupCleanupTask(this).execute();
		}
	}

	/**
	 * The versioncontrol and promotional-messages keys only reload their switches. The mobileapps
	 * key reloads with a callback that requests the home category with this activity as listener;
	 * that request's result is handled by this class's result callbacks. Keys without a case, such
	 * as the beacon one, do nothing here.
	 */
	@Override
	public void onPromptReady(PromptConfig promptConfig) {
		switch (promptConfig.getKey()) {
			case "versioncontrol":
			case "promotional-messages":
				SwitchManager
						.getInstance(promptConfig.getKey())
						.loadSwitches(null);
				break;
			case "mobileapps":
				SwitchManager
						.getInstance("mobileapps")
						.loadSwitches(new SwitchManager.SwitchReadyCallback() {
							@Override
							public void onReady() {
								// The lowercase name of the HOME constant serves as both the URL
								// template page id and the request id.
								String rId = RenderActivity.PageKey.HOME.name().toLowerCase();
								ApiLoader apiLoader = new ApiLoader(SplashActivity.this);
								apiLoader.loadCategory(NavigationHelper.buildUrlTemplate(SplashActivity.this, rId), rId, SplashActivity.this);
							}
						});
				break;
		}
	}


	/**
	 * Background cleanup started from runVersionUpgrade. It resets the cart widget count and
	 * cached cart items and clears the short list and pending messages. It also drops cached init
	 * API responses and timestamps from the default shared preferences in one commit. After that,
	 * a service call is started or queued if a refresh token exists.
	 */
	private class StartupCleanupTask extends AsyncTask<Void, Void, Void> {

		private Context context;

		private StartupCleanupTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			AppPreferences appPreferences = AppPreferences.getInstance(context);
			appPreferences.putInt("COUNT_CartWidget", 0);

			ItemCache.getInstance(context).deleteItems("CartWidget");
			ShortListStore.getInstance(context).clearShortList();
			Valvavo.clearPendingMessages();
			// As an inner class, getApplicationContext() here resolves through the outer activity.
			// commit() writes synchronously, which runs on the task's background thread.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
					.putBoolean(AppConstants.isSyncShortlistSuccessKey, false)
					.remove("init_api_endpoints")
					.remove("init_api_config")
					.remove("init_api_meta_data_without_key")
					.remove("init_api_menu")
					.remove("init_api_static_msg")
					.remove(AppConstants.bannerApiResponseKey)
					.remove("init_api_segments")
					.remove("search_trending_search")
					.remove("com.valvavo.checked_time")
					.remove("com.valvavo.device_vouchers_time")
					.commit();
			// Without a non-blank refresh token, a user still marked as logged in is logged out.
			if (!StringHelper.isBlank(TokenStore.getInstance().getRefreshToken())) {
				AppHelper.startServiceOrQueue(getApplicationContext(), 16, false);
			} else {
				if (AppHelper.isLoggedIn(context)) {
					AppHelper.logout(context);
				}
			}
			return null;
		}
	}
}
