/*
 * Shows a web page inside a dialog fragment, or sends its URL to a native screen instead,
 * depending on what the URL passed in the activity intent contains. onCreateView reads the intent
 * extras once and caches the inflated view, then picks a route: product details, internal deep
 * link, or a WebView load with app cookies, headers, user agent and a JavaScript bridge. The
 * WebViewClient and WebChromeClient share the hasError and pageFinished flags with the fragment.
 * These flags decide which flipper child is visible and whether page titles reach the host through
 * UpdateTitleListener. File chooser requests go out through startActivityForResult and come back
 * in onActivityResult, and back or home navigation uses the WebView history before asking the
 * listener to close.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.valvavo.android.R;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.JavascriptBridge;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.NetworkUtils;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.WebHelper;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseDialogFragment
{

    /**
     * Cached so that repeated onCreateView calls reuse the same view and page instead of inflating
     * and loading again.
     */
    private View rootView;

    private int hookId;

    /**
     * Receives title updates and close requests; set in onAttach or replaced through setListener,
     * and every use checks it for null.
     */
    private UpdateTitleListener listener;
    /**
     * The code treats flipper child 0 as the loaded page and child 1 as the loading and error
     * panel.
     */
    ViewFlipper             viewFlipper;
    ProgressBar             progressBar;
    CustomFontButton        reloadButton;
    CustomFontTextView      errorText;
    WebView                 webView;
    private String          pageUrl;
    /**
     * Pending result callbacks for file inputs; at most one multi-URI callback is held at a time
     * and it is cleared once a result is delivered.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Set by onReceivedError and cleared only when a new load starts after the previous one
     * finished, so a failed load keeps its error state through its own onPageFinished.
     */
    private boolean         hasError;
    private boolean         pageFinished;
    /**
     * Starts empty and is replaced by the "simple_sku" extra when present; passed to
     * WebHelper.buildHeaders for the request headers.
     */
    ArrayList<String> simpleSkus = new ArrayList<>();
    int delayMillis = 500;

    /**
     * Read only in loadWebPage, so it must be set before the first onCreateView to have any
     * effect.
     */
    public boolean          softwareLayer = false;

    /**
     * Name of the global object through which page JavaScript reaches the JavascriptBridge; it
     * must be set before loadWebPage runs.
     */
    public String           jsInterfaceName = "ValvavoApp";

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Fails fast when attached to an activity that cannot receive title and close callbacks.
        if (!(activity instanceof UpdateTitleListener)) {
            throw new RuntimeException("Activity must implement UpdateTitleListener");
        } else {
            listener = (UpdateTitleListener)activity;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Stays null on the reuse path, so a reused view sends updateTitle(null) to the listener.
        String title = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web_view_fragment, container, false);
            bindViews(rootView);
            if (getActivity().getIntent().hasExtra("static_web_page_url")) {
                pageUrl = getActivity().getIntent().getStringExtra("static_web_page_url");
            }
            if (getActivity().getIntent().hasExtra("web_page_header_title")) {
                title = getActivity().getIntent().getStringExtra("web_page_header_title");
            }
            if (getActivity().getIntent().hasExtra("simple_sku")) {
                simpleSkus = getActivity().getIntent().getStringArrayListExtra("simple_sku");
            }
            // Falls back to the default web view title when the extra is missing or blank.
            if (StringHelper.isBlank(title)) {
                title = getResources().getString(R.string.title_activity_web_view);
            }
            // Requires arguments to have been set on the fragment; HOOK_ID is optional within
            // them.
            if (getArguments().containsKey("HOOK_ID")) {
                hookId = getArguments().getInt("HOOK_ID");
            }
            // A blank URL loads nothing. The SKU check runs before the deep-link check, so a URL
            // that yields a SKU always opens product details. In both native routes the host
            // activity finishes, and only the remaining URLs are loaded in the WebView.
            if (!StringHelper.isBlank(pageUrl)) {
                Logger.debug("" + pageUrl);
                String sku = WebHelper.extractSku(pageUrl);
                if (!StringHelper.isBlank(sku)) {
                    openProductDetails(sku);
                    getActivity().finish();
                } else if (isSupportedUrl(pageUrl)) {
                    openUrl(pageUrl);
                    getActivity().finish();
                } else {
                    loadWebPage();
                }
            }
        } else {
            // A reused view must be detached from its old parent first, because Android throws
            // when a view that already has a parent is added to a new container.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        setTitle(title);
        return rootView;
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    private void bindViews(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.webView_valvavo);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.vs_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        errorText = (CustomFontTextView) rootView.findViewById(R.id.tv_webView_error);
        reloadButton = (CustomFontButton) rootView.findViewById(R.id.btn_webView_reload);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        viewFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);

        // Resumes the WebView processing that onPause suspended.
        if (webView != null) {
            webView.onResume();
        }
    }

    private void openUrl(String url) {
            NavigationHelper.openInternal(getContext(), url, null);
    }

    private boolean isSupportedUrl(String url) {
        return AppHelper.isDeepLink(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Order matters: cookies are synced, and the clients and bridge are registered, before loadUrl
     * so that the first request and the first page events see them.
     */
    private void loadWebPage() {
        // render in software when requested
        if (softwareLayer) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        WebHelper.syncCookies(pageUrl, getContext());
        // Shows the loading panel until onProgressChanged or onPageFinished switches to the page.
        viewFlipper.setDisplayedChild(1);
        showLoading();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        JavascriptBridge javascriptBridge = new JavascriptBridge(getContext());
        webView.addJavascriptInterface(javascriptBridge, jsInterfaceName);
        WebSettings s = webView.getSettings();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        s.setJavaScriptEnabled(true);
        s.setGeolocationEnabled(true);
        s.setDomStorageEnabled(true);
        // Extends the WebView's default user agent string rather than replacing it.
        s.setUserAgentString(AppHelper.buildUserAgent(getContext(), s.getUserAgentString()));
        Map<String, String> headers = WebHelper.buildHeaders(pageUrl, getContext(), simpleSkus);
        // Map.put replaces any Referer that buildHeaders produced with the one from the intent.
        if (getActivity().getIntent().hasExtra("Referer")) {
            headers.put("Referer", getActivity().getIntent().getStringExtra("Referer"));
        }
        webView.loadUrl(pageUrl, headers);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Flags are reset only when the previous load had finished, so extra start events
            // within one load do not clear an error raised during it.
            if (pageFinished) {
                hasError = false;
                pageFinished = false;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar hides on every finish, but the page and its title are shown only
            // when the load had no error.
            progressBar.setVisibility(View.GONE);
            if (!hasError) {
                setTitle(view.getTitle());
                viewFlipper.setDisplayedChild(0);
            }
            pageFinished = true;
            // Persists the cookies of each finished page through WebHelper.
            WebHelper.storeCookies(getContext(), url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Bundle params = new Bundle();
            // Returning false lets the WebView load the URL itself when it is blank or the
            // fragment is detached.
            if (StringHelper.isBlank(url) || !isAdded()) {
                return false;
            } else {
                return WebHelper.shouldOverrideUrl(WebViewFragment.this, view, url, params);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only failures whose URL contains this fixed fragment get the custom error panel; all
            // others fall through to the default handling.
            if (failingUrl.contains("store.example")) {
                Map<String, String> map = new HashMap<>();
                map.put("errorMessage", "Failed to Load Web Page");
                try {
                    map.put("view", view.toString());
                    map.put("errorCode", Integer.toString(errorCode));
                    map.put("description", description);
                    map.put("failingUrl", failingUrl);
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                }

                String message = "We're sorry! Unable to load this page. Please try again.";
                // Example: the device is offline and the fragment is attached, so the
                // no-connection text replaces the generic apology.
                if (!NetworkUtils.isConnected(getActivity()) && isAdded()) {
                    message = "No Internet Connection. Please check your internet connection.";
                }
                errorText.setText(message);
                setTitle("Oops");
                // Setting hasError keeps onPageFinished, onProgressChanged and onReceivedTitle
                // from switching back to the page or overwriting the "Oops" title.
                hasError = true;
                showError();
                viewFlipper.setDisplayedChild(1);
                // getResources needs an attached fragment, hence the guard.
                if (isAdded()) {
                    reloadButton.setText(getResources().getString(R.string.try_again));
                }

                AppHelper.showMessage(message, view, getActivity());
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    };

    private void showLoading() {
        errorText.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The reload listener returns to the loading state. hasError is cleared only when the reloaded
     * page starts after the failed load had finished.
     */
    private void showError() {
        errorText.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                webView.reload();
            }
        });
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        // Called from a file input via WebView
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Only one chooser is tracked: an older pending callback is completed with null so
            // that the earlier file input is released before the new one is stored.
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
            }
            filePathCallbacks = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The request code must match the 4033 branch in onActivityResult, which delivers the
            // result to filePathCallbacks.
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 4033);
            // Returning true tells the WebView that the app has taken over the chooser and will
            // invoke the callback.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Blank messages are shown as an empty dialog instead of passing the raw value.
            String modifiedMessage = StringHelper.isBlank(message) ? "" : message;
            try {
                new AlertDialog.Builder(getContext())
                        .setMessage(modifiedMessage)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming ends the page's alert call; the dialog cannot
                                        // be cancelled, so OK is the only way to close it.
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
            }
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            try {
                new AlertDialog.Builder(getContext())
                        .setMessage(origin + " wants to use your location")
                        .setPositiveButton("Allow",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The last argument false means the choice is not
                                        // retained, so the origin is asked again on its next
                                        // request.
                                        callback.invoke(origin, true, false);
                                    }
                                })
                        .setNegativeButton("Deny",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.invoke(origin, false, false);
                                    }
                                }).setCancelable(false).create().show();
            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
                // If the prompt cannot be shown, the request is denied so the page is not left
                // waiting.
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: at progress 41 with no error and child 1 showing, the page is revealed
            // before it finishes; at 40 or below it stays on the loading panel.
            if (newProgress > 40 && !hasError && viewFlipper.getDisplayedChild() != 0) {
                viewFlipper.setDisplayedChild(0);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // While an error is shown, page titles do not replace the error title.
            if (!hasError) {
                setTitle(title);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4032) {
            if (filePathCallback == null)
                return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
        if (requestCode == 4033) {
            Uri[] results = null;
            if (filePathCallbacks == null) {
                return;
            }

            // A null intent or a null data string leaves results null, which the page receives as
            // no file chosen; a returned content URI becomes a one-element array. The resultCode
            // is not consulted here.
            if (data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallbacks.onReceiveValue(results);
            // Cleared so a later chooser does not complete a callback that has already been used.
            filePathCallbacks = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setTitle(String title) {
        // Without a listener, title changes are silently dropped.
        if (listener != null) {
            listener.updateTitle(title);
        }
    }

    /**
     * The SKU fragment travels as the "url" extra. Referrer extras are added only when the host is
     * ValvavoWebViewActivity, and CLEAR_TOP reuses an existing product screen in the task.
     */
    private void openProductDetails(final String SKUSubString) {
        Logger.debug("SKU Sub String : " + SKUSubString);
        Intent in = new Intent(getActivity(), ProductDetailsActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (getActivity() instanceof ValvavoWebViewActivity) {
            in.putExtras(((ValvavoWebViewActivity) getActivity()).buildReferrerBundle(null));
        }
        in.putExtra("url", SKUSubString);
        startActivity(in);
    }

    /**
     * Contract for the host: show page titles and close the fragment's container when asked.
     */
    public interface UpdateTitleListener {
        void updateTitle(String title);
        void onCloseRequested();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes directly, without stepping back through the WebView history.
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void handleBackPress() {
        // Steps back through page history first and closes only when no earlier page exists.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    public void setListener(UpdateTitleListener listener) {
        this.listener = listener;
    }
    public void close() {
        // The fragment does not dismiss itself; the listener decides how closing happens.
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

}
