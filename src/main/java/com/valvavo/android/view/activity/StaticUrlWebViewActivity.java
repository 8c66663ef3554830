/*
 * Shows a web page passed in the launching intent, with the toolbar title following the page
 * title. At launch, and for every link the page follows, a URL carrying a sku parameter opens
 * product details and a deep link opens DeepLinkActivity instead of loading in the web view; at
 * launch either case also finishes this activity. Back first walks the web view history, and the
 * goingBack flag, kept across state saves, lets onPageStarted reset the title while an earlier
 * page loads. An impression event carrying the URL is sent on every creation.
 */
package com.valvavo.android.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvavo.android.R;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.util.Logger;
import com.valvavo.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticUrlWebViewActivity extends BaseActivity {


    /**
     * Fallback title used when neither the intent nor the page gives one.
     */
    private final String defaultTitle = "Storefront";
    private final String goBackKey = "goback";
    private WebView webView;
    private String url = "";
    private String title = "";
    /**
     * Set when back navigates inside the web view; cleared at the next page start while page
     * titles are enabled, or when back leaves the activity.
     */
    private boolean goingBack = false;

    public StaticUrlWebViewActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_url);
        initToolbar();
        webView = (WebView) findViewById(R.id.webView_staticUrl);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave url empty, which skips loading and only logs an error.
            url = extras.getString("static_web_page_url", "");
            title = extras.getString("web_page_header_title", defaultTitle);
        }

        // The event is sent before the URL is checked, so an empty URL is reported too.
        try {
            JSONObject impJsonObj = new JSONObject();
            impJsonObj.put("pt", "STT");
            impJsonObj.put("url", url);
            BigDataEvents.sendEvent(this, impJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        configureWebView();
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null page title falls back to the default title.
                setToolbarTitle(title == null ? defaultTitle : title);
            }
        });

        if (!StringUtils.isEmpty(url)) {
            Logger.debug("" + url);
            String sku;
            // The SKU check runs before the deep-link check, so a deep link that contains sku=
            // opens product details.
            sku = extractSku(url);
            if (!StringUtils.isEmpty(sku)) {
                openProductDetails(sku);
                finish();
            } else if (isDeepLink(url)) {
                openDeepLink(url);
                finish();
            } else {
                // Only plain web URLs are passed through prepareUrl and loaded.
                url = AppUtils.prepareUrl(url);
                webView.loadUrl(url);
            }
        } else {
            AppUtils.logError("URL is null or empty for Static web view activity : " + url, false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(goBackKey, goingBack);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        goingBack = savedInstanceState.getBoolean(goBackKey, false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void configureWebView() {
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
    }

    /**
     * Applies the same routing as onCreate to links followed inside the page, plus market links;
     * returning true stops the web view from loading the URL.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("" + url);
            String sku = null;

            sku = extractSku(url);

            if (!StringUtils.isEmpty(sku)) {
                openProductDetails(sku);
            } else if (isDeepLink(url)) {
                openDeepLink(url);
            } else if (url != null && url.toLowerCase().startsWith("market://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.debug("" + url);
                }
                finish();
                return true;
            } else {
                // Returning false lets the web view load ordinary links itself.
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (FeatureFlags.isPageTitleEnabled()) {
                // Only the first page start after a back press resets the title, because the flag
                // is cleared here.
                if (goingBack) {
                    setToolbarTitle(defaultTitle);
                    goingBack = false;
                }
            }
            Logger.debug("" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (FeatureFlags.isPageTitleEnabled()) {
                String newtitle = view.getTitle();
                // An empty document title falls back to the default.
                setToolbarTitle(TextUtils.isEmpty(newtitle) ? defaultTitle : newtitle);
            }
            hideProgressDialog();
            // The web view is made visible once a page finishes loading.
            webView.setVisibility(View.VISIBLE);
            Logger.debug("" + url);
            super.onPageFinished(view, url);

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuItem) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setToolbarTitle(title);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setToolbarSubtitle(null);

        return true;
    }

    private void openDeepLink(String url) {
        Intent intent = new Intent(this, DeepLinkActivity.class);
        // The deep-link activity is told that this is not a fresh launch.
        intent.putExtra("_INTENT_EXTRA_FRESH", false);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    private boolean isDeepLink(String url) {
        return AppUtils.isDeepLinkUrl(url);
    }

    /**
     * Returns the text after sku= or SKU= only when no ampersand follows it; for example,
     * ...?sku=AB12 gives AB12, while ...?sku=AB12&x=1 gives null, as does a URL with neither
     * marker. Lowercase sku= is checked first.
     */
    private String extractSku(String url) {
        String sku = null;
        String url_temp = null;

        url_temp = new String(url);

        if (!StringUtils.isEmpty(url_temp)) {
            String subString = null;
            if (url_temp.contains("sku=")) {
                subString = "sku=";
            } else if (url_temp.contains("SKU=")) {
                subString = "SKU=";
            }

            if (subString != null && url_temp.contains(subString)) {
                sku = url_temp.substring(url_temp.indexOf(subString));
                if (!StringUtils.isEmpty(sku) && !sku.contains("&")) {
                    sku = sku.replace(subString, "");
                } else
                    sku = null;
            }
        }
        return sku;
    }

    private void openProductDetails(String sku) {
        Logger.debug("SKU Sub String : " + sku);
        Intent intent = new Intent(StaticUrlWebViewActivity.this, ProductDetailsActivity.class);
        // CLEAR_TOP reuses an existing product details activity in the task and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The SKU is passed under the url key.
        intent.putExtra("url", sku);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the web history first, and the flag lets onPageStarted reset the
        // title.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            goingBack = true;
        } else {
            goingBack = false;
            super.onBackPressed();
        }
    }

}
