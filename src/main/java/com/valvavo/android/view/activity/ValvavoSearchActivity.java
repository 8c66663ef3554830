/*
 * Hosts the search screen: a SearchFragment kept across configuration changes and found again by
 * its class-name tag, plus a loader that feeds trending searches into it. onNewIntent sends
 * catalog intents to the fragment's results view. Any other intent resets the screen by popping
 * the back stack and clearing the search view. Back and home presses are passed to the fragment
 * first, and screen views are reported to both analytics trackers.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.MenuItem;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.app.BaseActivity;
import com.valvavo.android.service.TrendingSearchLoader;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.fragment.CategoryDrillDownFragment;
import com.valvavo.android.view.fragment.SearchFragment;
import com.jalrafen.mynaco.builders.MynacoScreenBuilder;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.util.ArrayList;
import java.util.List;

public class ValvavoSearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks
{
    /**
     * Tag used both to add the fragment and to find it again after the activity is recreated.
     */
    public static final String FRAGMENT_TAG = ValvavoSearchActivity.class.getName();
    private SearchFragment searchFragment = null;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverResults(loader, (ArrayList)data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_screen);
        // A fragment already present under the tag is reused rather than added twice. A new one is
        // retained, and the activity is set as its listener.
        Fragment framentObject = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (framentObject == null) {
            searchFragment = new SearchFragment();
            searchFragment.setRetainInstance(true);
            searchFragment.setSearchListener(this);
            if (getSupportFragmentManager().beginTransaction() != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.search_screen, searchFragment, FRAGMENT_TAG).commit();
            }
        } else if ((framentObject instanceof SearchFragment)) {
            searchFragment = ((SearchFragment)framentObject);
        }
        // Loader id 1 builds a TrendingSearchLoader in onCreateLoader. Its list reaches the
        // fragment through onLoadFinished and deliverResults.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // An intent with "from_catalog" true shows results in the existing fragment, with
        // "is_search" defaulting to false. It skips the reset and app-open tracking of the other
        // branch.
        if ((intent.hasExtra("from_catalog")) && (intent.getBooleanExtra("from_catalog", false))) {
            if (searchFragment != null) {
                boolean isSearch = false;
                if (intent.hasExtra("is_search")) {
                    isSearch = intent.getBooleanExtra("is_search", false);
                }
                searchFragment.showSearchResults(intent, isSearch);
            }
        } else {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list != null && list.size() > 0) {
                for (Fragment fragment : list) {
                    // Shared element transitions are cleared on drill-down fragments so that the
                    // pops below run without them.
                    if (fragment != null && fragment instanceof CategoryDrillDownFragment) {
                        fragment.setSharedElementEnterTransition(null);
                        fragment.setSharedElementReturnTransition(null);
                    }
                }
                // The count is read once and one immediate pop runs per entry, which empties the
                // stack as it stood. This only happens when the fragment manager lists at least
                // one fragment.
                int stackSize = getSupportFragmentManager().getBackStackEntryCount();
                for (int idx = 0; idx < stackSize; idx++)
                    getSupportFragmentManager().popBackStackImmediate();
            }

            if (searchFragment != null)
                searchFragment.resetSearchView();
            // A system search intent is treated as a voice search and handed to the fragment after
            // the view is reset.
            if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction()))
                if (searchFragment != null)
                    searchFragment.handleVoiceSearch(intent);
            AppHelper.trackAppOpen(intent, this);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The screen name comes from the launching intent's extra; when it is missing or empty,
        // "Search_Other" is reported.
        String gaEventName = getIntent().getStringExtra("SEARCH_GA_EVENT_EXTRA");
        if (!TextUtils.isEmpty(gaEventName)) {
            AnalyticsTracker.trackScreenView(null, gaEventName, this);
        } else {
            AnalyticsTracker.trackScreenView(null, "Search_Other", this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            if (searchFragment != null) {
                // Tells the fragment the exit is a category back before running the usual back
                // handling.
                searchFragment.setSearchListenerCategoryBack();
            }
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int arg0, Bundle arg1)
    {
        return new TrendingSearchLoader(this);
    }

    public void deliverResults(Loader<ArrayList> loaderResponseAdapter, ArrayList arrayList)
    {
        // Null or empty lists are ignored, so an empty load does not clear recent searches already
        // shown.
        if ((searchFragment != null) && (arrayList != null) && (arrayList.size() > 0))
            searchFragment.setRecentSearches(arrayList);
    }

    @Override
    public void onLoaderReset(Loader arg0)
    {
    }

    @Override
    public void onBackPressed()
    {
        if ((searchFragment != null) && (searchFragment.isAdded())) {
            // The fragment returns true when it handled back itself. The activity only closes when
            // the fragment returns false or is not added.
            if (!searchFragment.onBackPressed())
                super.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Screen buildScreen() {
        return MynacoScreenBuilder.with().name("Search Initiator Screen").type("Discovery").build();
    }

    @Override
    public void track(MynacoEvent mynacoEvent) {
        MynacoEventTracker.sendEvent(mynacoEvent,this);
    }

    @Override
    public boolean shouldTrackScreen() {
        return true;
    }
}
