package com.valvavo.android.view.activity;

/**
 * The luxury store and Juice article pages: a static page (its url in the "static_web_page_url"
 * extra, as DeepLinkIntentFactory puts it) whose product and deep links open the native screens.
 */
public class LuxuryWebViewActivity extends StaticUrlWebViewActivity {
}
