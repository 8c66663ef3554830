/*
 * Shows web content in a WebViewFragment and warns with a toast when the system web view's major
 * version is below minWebViewVersion. On a fresh start the fragment is created with a HOOK_ID
 * argument and this activity as its title listener. After recreation the existing fragment is
 * found by tag instead. Back and home presses go to the fragment, which closes the activity
 * through onCloseRequested. Closing can end with a slide-down animation chosen by an intent extra.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.fragment.WebViewFragment;

public class ValvavoWebViewActivity extends BaseActivity implements WebViewFragment.UpdateTitleListener{

    private WebViewFragment webFragment;
    /**
     Minimum supported web view major version
     */
    public int minWebViewVersion = 53;


    /**
     * Passed to the fragment as the "HOOK_ID" argument through getHookId.
     */
    private int hookId = 1;


    public int getHookId() {
        return hookId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        initFragment(savedInstanceState);
    }

    /**
     * Split out from onCreate so the layout can be replaced before initFragment looks up its
     * container.
     */
    protected void setupLayout() {
        setContentView(R.layout.activity_valvavo_web_view);
    }

    protected void initFragment(Bundle savedInstanceState){
        setupToolbar();
        // A null or empty saved bundle counts as a fresh start: the version is checked and a new
        // fragment is added. Any other bundle reuses the fragment the fragment manager restored.
        if(savedInstanceState==null || savedInstanceState.isEmpty()) {
            checkWebViewVersion();
            webFragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putInt("HOOK_ID", getHookId());
            webFragment.setArguments(args);
            webFragment.setListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.ll_webview_container, webFragment, WebViewFragment.class.getSimpleName())
                    .commit();
        }else{
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
            if (fragment!=null && fragment instanceof  WebViewFragment){
                webFragment = (WebViewFragment) fragment;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated. This only turns on the up arrow and the title and clears the
        // subtitle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setToolbarSubtitle(null);
        return true;
    }


    protected void checkWebViewVersion() {
        try {
            //Split the web view version and take only the part before the first "." (like 52 from "52.0.2743.98"), so that we can compare that with required min version
            String[] webViewVersionSubSets = StringHelper.splitSafely(Valvavo.getWebViewVersion(this), "\\.");
            String[] webViewVersion = StringHelper.splitSafely(Valvavo.getWebViewVersion(this), "\\.");
            String subVersion;
            // When the version equals the default system web version string, the first check is
            // skipped, but the second check still parses the first piece of that string.
            if((webViewVersionSubSets.length > 0) && !Valvavo.getWebViewVersion(this).equals(getResources().getString(R.string.default_system_web_version))) {
                subVersion = webViewVersionSubSets[0];
            } else {
                subVersion = "";
            }
            String testVersion;
            if(webViewVersion.length > 0) {
                testVersion = webViewVersion[0];
            } else {
                testVersion = "";
            }
            int  minVersion =  minWebViewVersion;

            // For "52.0.2743.98" the first piece is "52", and 52 < 53 shows the update toast;
            // "60.0" shows nothing. A non-numeric first piece throws NumberFormatException, which
            // is logged and shows no toast.
            if (!StringHelper.isBlank(subVersion) && (Integer.parseInt(subVersion) < minVersion) ) {
                AppHelper.showToast(this, getResources().getString(R.string.web_view_update_msg));
            } else if (!StringHelper.isBlank(testVersion) && Integer.parseInt(testVersion) < minVersion) {
                AppHelper.showToast(this, getResources().getString(R.string.web_view_update_msg));
            }
        }catch(NumberFormatException e){
            Logger.logException(e.getMessage(),e);
        }
    }

    @Override
    public void onBackPressed(){
        // The activity does not close here by itself. It closes only when the fragment calls
        // onCloseRequested, and back does nothing when the fragment is not added.
        if (webFragment!=null && webFragment.isAdded()){
            webFragment.handleBackPress();
        }
    }

    @Override
    public void onCloseRequested(){
        // Skips the default back handling when the activity is already finishing, so a second
        // close request does nothing.
        if(!isFinishing()){
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            if (webFragment!=null && webFragment.isAdded()){
                webFragment.handleBackPress();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (webFragment!=null){
            // Forwards every result to the fragment so that requests it started can receive their
            // answers.
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    private boolean goBack  = false;
    private final String goBackKey = "goback";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The goBack flag is kept across recreation under the "goback" key and read back in
        // onRestoreInstanceState.
        outState.putBoolean(goBackKey,goBack);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        goBack = savedInstanceState.getBoolean(goBackKey,false);
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-down exit animation runs only when the launching intent sets
        // "SLIDE_DOWN_ON_CLOSE". Otherwise the default transition is used.
        if (getIntent().getBooleanExtra("SLIDE_DOWN_ON_CLOSE",false)){
            overridePendingTransition(0, R.anim.slide_down);
        }
    }

    @Override
    public void updateTitle(String title) {
        // A blank title from the fragment falls back to the activity's default web view title.
        if(!StringHelper.isBlank(title)){
            setTitleText(title);
        }else{
            setTitleText(getString(R.string.title_activity_web_view));
        }

    }
}
