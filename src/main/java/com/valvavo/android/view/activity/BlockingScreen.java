/*
 * Shows a full-screen WebView for a block page described by a MediaAsset, whose code is the URL to
 * load, and closes itself when there is nothing to show. The asset arrives in the b_j_m extra, or
 * comes back from saved state under ts and cookie_model, and every onStart or onNewIntent copies
 * the OkHttp cookie jar into the WebView, loads the URL and restarts a repeating timer. That timer
 * first fires at the stored timestamp, then every 120000 ms, and each tick posts to the main
 * thread to log a BlockScreenHits event with the user token and URL. The i_b_s_v preference is
 * true between onStart and onStop, and the timer is cancelled in onStop.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valvavo.android.R;
import com.valvavo.android.api.ApiLoader;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseActivity;
import com.valvavo.android.model.response.MediaAsset;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.network3.PersistentCookieJar;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;
import okhttp3.internal.http.HttpDate;

public class BlockingScreen extends BaseActivity implements ChainedRequest.ResultCallback2 {

    /**
     * Source of the URL and of the timestamp that sets when the hit timer first fires; saved and
     * restored as cookie_model.
     */
    private MediaAsset cookieModel;

    /**
     * Absolute epoch millis of the first timer tick; refresh turns it into a delay relative to
     * now.
     */
    private long timestamp;

    private String url = null;

    private WebView webView;

    private FrameLayout nativeLayout;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Created on the main thread with the activity, so hit tracking posted from the Timer thread
     * runs on the UI thread.
     */
    final Handler handler = new Handler();

    private ApiLoader hitTracker;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Default first tick two minutes from now, kept unless a saved ts or the asset's own
        // timestamp replaces it.
        timestamp = System.currentTimeMillis() + 120000L;
        Bundle extras = getIntent().getExtras();
        // Continues only when there is saved state or a b_j_m extra; otherwise the screen finishes
        // at once without a layout.
        if ((bundle != null && bundle.containsKey("ts")) ||
                    (extras != null && extras.containsKey("b_j_m"))) {
            // Saved state wins over the Intent, so a recreated screen keeps its original timestamp
            // rather than the fresh two-minute default.
            if (bundle != null && bundle.containsKey("ts")) {
                timestamp = bundle.getLong("ts");
                cookieModel = bundle.getParcelable("cookie_model");
                url = cookieModel.getCode();
            } else if (extras != null && extras.containsKey("b_j_m")) {
                cookieModel = extras.getParcelable("b_j_m");
                url = cookieModel.getCode();
            }
            setContentView(R.layout.activity_user_block);
            setupWebView();
            // A blank URL goes to showNativeView, which also finishes the activity, so the native
            // layout is never left on screen.
            if (!StringHelper.isBlank(url)) {
                showWebView();
            } else {
                showNativeView();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // A new asset replaces the URL and recalculates the timestamp; without the extra the
        // previous URL and timestamp are reused.
        if (extras != null && extras.containsKey("b_j_m")) {
            cookieModel = extras.getParcelable("b_j_m");
            url = cookieModel.getCode();
            updateTimestamp(cookieModel);
        }
        syncCookies();

        if (!StringHelper.isBlank(url)) {
            loadUrl(url);
        } else {
            showNativeView();
        }

        // A cancelled TimerTask cannot be scheduled again, so a fresh one is built before the
        // timer restarts.
        if (null != timerTask) {
            timerTask.cancel();
        }
        createTimerTask();
        restartTimer();
    }

    /**
     * Copies cookies from the OkHttp jar into the WebView's CookieManager so the page request
     * carries the same session. The WebView store is wiped first and refilled only with cookies
     * whose expiry is still in the future; when the jar has no valid cookies nothing is touched,
     * not even the existing WebView cookies.
     */
    private void syncCookies() {
        PersistentCookieJar persistentCookieJar = PersistentCookieJar.getInstance(this);
        //Synchronize cookies
        List<Cookie> cookies = persistentCookieJar.getValidCookies();
        if (!cookies.isEmpty()) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            for (Cookie cookie : cookies) {
                if (cookie.expiresAt() > System.currentTimeMillis()) {
                    cookieManager.setCookie(cookie.domain(), cookieToString(cookie));
                }
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Writes a Set-Cookie style string: name=value, then expires (or max-age=0 when the expiry is
     * Long.MIN_VALUE) for persistent cookies, domain only when the cookie is not host-only, then
     * path, secure and httponly flags.
     */
    private String cookieToString(Cookie cookie) {
        StringBuilder sb = new StringBuilder();
        sb.append(cookie.name()).append('=').append(cookie.value());

        if (cookie.persistent()) {
            if (cookie.expiresAt() == Long.MIN_VALUE) {
                sb.append("; max-age=0");
            } else {
                sb.append("; expires=").append(HttpDate.format(new Date(cookie.expiresAt())));
            }
        }

        if (!cookie.hostOnly()) {
            sb.append("; domain=").append(cookie.domain());
        }
        sb.append("; path=").append(cookie.path());

        if (cookie.secure()) {
            sb.append("; secure");
        }

        if (cookie.httpOnly()) {
            sb.append("; httponly");
        }
        return sb.toString();
    }

    /**
     * Reads the third comma-separated field of the value as an int, for example "a,b,30" gives 30;
     * null or fewer than three fields give 0.
     */
    private int parseCookieAge(String value) {
        if (value != null) {
            String[] split = value.split(",");
            if (split.length > 2) {
                return AppHelper.parseIntSafe(split[2]);
            }
        }
        return 0;
    }

    private void trackHit() {
        hitTracker = new ApiLoader(this);
        hitTracker.preInit(this);
        Logger.logEvent("BlockScreenHits", buildHitParams());
    }

    private HashMap<String, String> buildHitParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppHelper.getUserToken(this));
        params.put("url", url);
        return params;
    }

    /**
     * Delay is the time left until timestamp, clamped at zero, so a timestamp already in the past
     * fires immediately. Example: timestamp = now + 30000 gives a first tick after 30 s, then one
     * every 120 s. Scheduling a task that was already scheduled or cancelled throws
     * IllegalStateException, which is caught here and logged.
     */
    public void refresh() {
        try {
            timer = new Timer();
            long delay = timestamp - System.currentTimeMillis();
            delay = (delay > 0) ? delay : 0;
            timer.schedule(timerTask, delay, 120000L);
        } catch (Exception e) {
            Logger.logError("Timer", e);
        }
    }

    /**
     * Cancels and drops the Timer; the TimerTask is left as it is, so callers that want a new
     * schedule must also build a new task.
     */
    public void onDone() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stores ts and cookie_model before the super call; onCreate checks for ts to tell a
     * recreation from a fresh launch.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("ts", timestamp);
        outState.putParcelable("cookie_model", cookieModel);
        super.onSaveInstanceState(outState);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            timestamp = savedInstanceState.getLong("ts");
            cookieModel = savedInstanceState.getParcelable("cookie_model");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void createTimerTask() {
        // Timer threads are not the UI thread, so the tick only posts to handler and trackHit runs
        // on the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        trackHit();
                    }
                });
            }
        };
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webview);
        nativeLayout = (FrameLayout) findViewById(R.id.native_layout);
        configureWebView(webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that isExitUrl accepts leave the block page: they are opened through
                // NavigationHelper.openInternal and this screen closes; every other URL loads in
                // the WebView.
                if (isExitUrl(url)) {
                    openExternal(url);
                    BlockingScreen.this.finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void configureWebView(WebView webView) {
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
    }

    @Override protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    private void openExternal(String url) {
        NavigationHelper.openInternal(this, url, null);
    }

    private boolean isExitUrl(String url) {
        return AppHelper.isValvavoDeepLink(url);
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        nativeLayout.setVisibility(View.GONE);
    }

    private void loadUrl(String url) {
        // The comparison ignores case; an equal URL is reloaded so the page refreshes instead of
        // being loaded a second time.
        if (url.equalsIgnoreCase(webView.getUrl())) {
            webView.reload();
        } else {
            webView.loadUrl(url);
        }
    }

    private void showNativeView() {
        webView.setVisibility(View.GONE);
        nativeLayout.setVisibility(View.VISIBLE);
        finish();
    }

    /**
     * Synchronized so stopping the old Timer and starting the new one happen as one step.
     */
    private synchronized void restartTimer() {
        onDone();
        refresh();
    }

    /**
     * Runs on every return to the foreground: cookies are re-synced, the page reloads, the visible
     * flag is set and the timer is rescheduled from the asset's timestamp.
     */
    @Override public void onStart() {
        super.onStart();
        //Synchronize cookies
        syncCookies();
        if (!StringHelper.isBlank(url)) {
            loadUrl(url);
        }
        AppPreferences.getInstance(this).setBoolean("i_b_s_v", true);
        updateTimestamp(cookieModel);
        createTimerTask();
        restartTimer();
    }

    /**
     * If the asset's timestamp is less than 120000 ms ahead, including any time in the past, it is
     * used as is; otherwise the first tick is capped at two minutes from now. Example: asset
     * timestamp = now + 600000 gives timestamp = now + 120000. A null asset leaves both url and
     * timestamp unchanged.
     */
    private long updateTimestamp(MediaAsset cookieModel) {
        if (cookieModel != null) {
            long diff = cookieModel.getTimestamp() - System.currentTimeMillis();
            url = cookieModel.getCode();
            if (diff < 120000L) {
                timestamp = cookieModel.getTimestamp();
            } else {
                timestamp = System.currentTimeMillis() + 120000L;
            }
        }
        return timestamp;
    }

    @Override protected void onStop() {
        super.onStop();
        AppPreferences.getInstance(this).setBoolean("i_b_s_v", false);
        onDone();
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Reacts only while the activity is alive and only when the chain reports an error and has a
     * response; the screen then restarts the app at the splash screen and passes the chain on to
     * hitTracker.
     */
    @Override
    public void executeResult(ChainedRequest chain) {
        if (!isFinishingOrDestroyed()) {
            if (chain.hasError() && chain.getResponse() != null) {
                AppHelper.restartToSplash(BlockingScreen.this);
                if (hitTracker != null) {
                    hitTracker.executeResult(chain);
                }
            }
        }
    }
}
