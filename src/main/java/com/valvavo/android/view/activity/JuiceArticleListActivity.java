package com.valvavo.android.view.activity;

import android.os.Bundle;

import com.valvavo.android.util.MobileAppsConfig;

/**
 * The Juice article list when the web article pages are switched off ("juice_web_enabled" is not
 * "1"): the configured list page, whose article links open JuiceArticleDetailActivity through their
 * deep links.
 */
public class JuiceArticleListActivity extends StaticUrlWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("static_web_page_url")) {
            getIntent().putExtra("static_web_page_url", MobileAppsConfig.getInstance().getValue(
                    "configuration", "juice_list_page", "https://www.storefront.example/juicestyle/"));
        }
        super.onCreate(savedInstanceState);
    }
}
