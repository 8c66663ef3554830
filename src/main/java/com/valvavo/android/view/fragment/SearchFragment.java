/*
 * Drives a search screen built around a SearchView. Typed text that stays unchanged for 600 ms and
 * has at least three characters fetches server suggestions, which are shown in a child
 * SearchSuggestionFragment. A focused empty field instead shows stored recent searches followed by
 * the terms passed to setRecentSearches. Every route to a search ends in performSearch: a typed
 * submit, a clicked suggestion, a trend tap, a voice result or an intent extra. performSearch logs
 * analytics, builds an event for the tracker listener, and opens either product details for an
 * "SKU:" prefix or the catalog. Category tabs are filled from the remote home model and open a
 * CategoryDrillDownFragment, and the switch between the home view and the empty-result view is
 * kept in the saved instance bundle.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.instantapps.InstantApps;
import com.google.gson.JsonElement;
import com.valvavo.android.AnimatedTransitionSet;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.RecentSearchAdapter;
import com.valvavo.android.view.adapter.SearchTrendAdapter;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.android.view.activity.DeepLinkActivity;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.android.view.activity.ValvavoSearchActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.voice.VoiceAction;
import com.valvavo.android.voice.VoiceListener;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

/**
 * this fragment is used to search.It shows the search suggestion to user
 * Child Fragments:- SearchSuggestionFragment
 */
public class SearchFragment extends BaseDialogFragment implements TabLayout.OnTabSelectedListener,
        SearchView.OnQueryTextListener, View.OnClickListener, ChainedRequest.ResultCallback2, VoiceListener,
        RecentSearchAdapter.RecentSearchListener, SearchTrendAdapter.TrendClickListener {
    /**
     * Request code for the catalog activity; onActivityResult here acts only on voiceRequestCode,
     * so catalog results go no further than the superclass call.
     */
    private final int catalogRequestCode = 9991;

    /**
     * Request code for the system speech recognizer, matched in onActivityResult before the
     * recognition results are read.
     */
    private final int voiceRequestCode = 1234;

    private View rootView;

    /**
     * Extra terms set from outside through setRecentSearches; showRecentSearches appends them
     * after the stored recent searches, and the trend adapter is built from them.
     */
    private ArrayList<String> recentSearches = new ArrayList<>();

    private RecyclerView trendingList = null;

    /**
     * Debounce timer for typing, replaced on every text change and cancelled in onDestroyView; its
     * task runs on the timer's own background thread, not the UI thread.
     */
    private Timer timer;

    private SearchTrendAdapter suggestionAdapter;

    private SearchView searchView;

    private Context context;

    private TabLayout topCategoryTabs = null;

    private TabLayout emptyCategoryTabs;

    /**
     * True while the suggestion area shows the recent list rather than server suggestions; saved
     * under "is_recent" and read back in onCreateView.
     */
    private boolean isRecent;

    /**
     * Guard so a tab opens only one drill-down: selectCategoryTab ignores taps while it is true,
     * and onCategoryTabSelected clears it after committing its transaction.
     */
    private boolean isCategorySelecting;

    private CategoryDrillDownFragment categoryFragment;

    /**
     * Home model from RemoteConfig, overwritten by whichever loadHomeModel callback ran last;
     * onCategoryTabSelected looks the chosen category up in it.
     */
    private SelectionGroup categoryResponse = null;

    private LinearLayout topLayout;

    private LinearLayout backToHomeLayout;

    private LinearLayout emptyLayout;

    private Toolbar toolbar;

    private CustomFontTextView headingText, resultText, backToHomeText;

    /**
     * Set when showSearchResults switches to the empty-result view and cleared in onBackPressed;
     * once saved, it makes onCreateView read the stored intent instead of the activity intent.
     */
    private boolean isEmptySearch;

    /**
     * Set by performSearch; onStop then restores the home view, so coming back from the catalog or
     * product screen shows the search home.
     */
    private boolean isSearchTriggered;

    /**
     * Intent that produced the empty-result view, saved as a parcelable so the same view can be
     * rebuilt after recreation.
     */
    private Intent emptySearchIntent;

    private View voiceSearchView;

    private PopupWindow popupWindow;

    /**
     * Trimmed text last handled by the debounce task; the same text again (ignoring case) is
     * skipped, and the value is also sent as the typed text in analytics and the search event.
     */
    private String lastQuery = "";

    /**
     * Suggestions last passed to showSuggestions; their count goes into the "Type" analytics on
     * submit, and the set is handed to BigDataEvents with each search.
     */
    private Set<SearchSuggestion> suggestions;

    /**
     * Receives the event from buildSearchEvent and supplies the screen, referrer and extra catalog
     * bundle; while it is null, the event and those extras are skipped.
     */
    private com.valvavo.android.view.activity.callbacks.AnalyticsTracker searchListener;

    /**
     * Click depth reported when no position is known, that is, when recentCount is -1, as for
     * typed and voice searches.
     */
    private final int defaultClickDepth = 1000;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapters, requests and intents created later; onAttach runs before
        // onCreateView, so it is set by then.
        this.context = context;
    }


    /**
     * Replaces the extra terms and rebuilds the recent list at once if it is on screen. The
     * adapter is updated in place when it exists; otherwise it is created here and attached only
     * if the list view exists, since this can be called before onCreateView.
     */
    public void setRecentSearches(ArrayList<String> searches) {
        recentSearches = searches;
        if (isRecent) {
            showRecentSearches();

        }
        if (suggestionAdapter != null) {
            suggestionAdapter.setTrends(searches);
        } else {
            suggestionAdapter = new SearchTrendAdapter(context, searches);
            suggestionAdapter.setListener(this);
            if (trendingList != null) {
                trendingList.setAdapter(suggestionAdapter);
            }
        }
    }

    public void setSearchListener(
            com.valvavo.android.view.activity.callbacks.AnalyticsTracker listener) {
        searchListener = listener;
    }

    /**
     * Runs a search from the "query" extra of an incoming intent; a blank value does nothing. The
     * -1 values make the analytics label the bare query and the event use the default click depth.
     */
    public void handleVoiceSearch(Intent intent) {
        String query = intent.getStringExtra("query");
        if (!StringHelper.isBlank(query)) {

            performSearch(query, query, "VoiceSearch", -1, false, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Plays a fade-in for the activity each time the fragment resumes.
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_search, container, false);

        trendingList = (RecyclerView) rootView.findViewById(R.id.trending_search_list);
        trendingList.setVisibility(View.VISIBLE);
        trendingList.requestFocus();
        topCategoryTabs = (TabLayout) rootView.findViewById(R.id.topCategoryList);
        emptyCategoryTabs = (TabLayout) rootView.findViewById(R.id.emptyCategoryList);
        // Both tab rows share this fragment as listener, so a tap in either row routes through
        // selectCategoryTab.
        emptyCategoryTabs.setOnTabSelectedListener(this);
        topCategoryTabs.setOnTabSelectedListener(this);
        searchView = (SearchView) rootView.findViewById(R.id.search_tool);
        toolbar = (Toolbar) rootView.findViewById(R.id.render_toolbar);
        topLayout = (LinearLayout) rootView.findViewById(R.id.render_top_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        headingText = (CustomFontTextView) rootView.findViewById(R.id.text_heading);
        resultText = (CustomFontTextView) rootView.findViewById(R.id.search_result);
        backToHomeLayout = (LinearLayout) rootView.findViewById(R.id.back_to_homeLayout);
        backToHomeText = (CustomFontTextView) rootView.findViewById(R.id.back_to_home);
        backToHomeText.setOnClickListener(this);
        // Reset for each new view, so onStop restores the home view only after a search made from
        // this view.
        isSearchTriggered = false;
        voiceSearchView = rootView.findViewById(R.id.voice_search);
        voiceSearchView.setVisibility(View.VISIBLE);
        voiceSearchView.setOnClickListener(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Source of the display state: after recreation from an empty-result view, the saved
        // intent is used; otherwise, the activity's current intent.
        Intent intent = null;

        if (savedInstanceState != null && savedInstanceState.getBoolean("isEmptySearch", false)) {

            intent = savedInstanceState.getParcelable("mEmptySearchIntent");
        } else {

            intent = getActivity().getIntent();
        }

        // "is_search" tells showSearchResults whether it shows a failed query (true) or an empty
        // catalog (false).
        boolean isSearch = false;
        if (intent.hasExtra("is_search") && intent.getBooleanExtra(
                "is_search", false)) {
            isSearch = true;
        }
        RemoteConfig remoteConfig = RemoteConfig.getInstance(context);
        // The home model arrives through a callback, so categoryResponse stays null until then;
        // the top row gets at most four tabs from it.
        remoteConfig.loadHomeModel(new RemoteConfig.Callback2<SelectionGroup>() {
            @Override
            public void onLoaded(SelectionGroup response) {
                categoryResponse = response;
                populateTabs(response, topCategoryTabs, topLayout, false);
            }
        });
        // A fresh adapter is built from the current extra terms each time the view is created,
        // replacing any adapter made earlier in setRecentSearches.
        trendingList.setLayoutManager(new LinearLayoutManager(context));
        suggestionAdapter = new SearchTrendAdapter(context, recentSearches);
        suggestionAdapter.setListener(this);
        trendingList.setAdapter(suggestionAdapter);
        searchView = (SearchView) rootView.findViewById(R.id.search_tool);
        customizeSearchView();
        isCategorySelecting = false;
        if (savedInstanceState != null) {
            // Restores recent mode so a later setRecentSearches call knows whether to redraw the
            // recent list.
            isRecent = savedInstanceState.getBoolean("is_recent");
        }
        // The fragment starts in the empty-result view only when the intent says it came from the
        // catalog.
        if (intent.hasExtra("from_catalog") && intent.getBooleanExtra("from_catalog", false)) {
            showSearchResults(intent, isSearch);
        }
        return rootView;

    }

    /**
     * Adds up to four custom tabs, one per selected item of the response in the map's iteration
     * order. Each tab is tagged with its item's value for the lookup in onCategoryTabSelected. A
     * null response or a detached fragment hides fillData instead. hasHeader picks the
     * empty-layout styling and transition name in createCategoryTabView.
     */
    private void populateTabs(SelectionGroup response, TabLayout tabs, LinearLayout fillData,
            boolean hasHeader) {
        if (response == null || getActivity() == null) {
            if (fillData != null) {
                fillData.setVisibility(View.GONE);
            }
        } else {
            Iterator<SelectionItem> categoryIterator
                    = response.getSelectedItems().values().iterator();
            if (categoryIterator != null) {
                int index = 0;
                // index is incremented before each view is built, so the tabs get indexes 1 to 4;
                // a response with six items still yields four tabs.
                while (categoryIterator.hasNext() && index < 4) {
                    SelectionItem item = categoryIterator.next();
                    final TabLayout.Tab tab = tabs.newTab();
                    View view = createCategoryTabView(item.getLabel(), item.getKey(), ++index,
                            hasHeader);
                    if (view != null) {
                        tab.setCustomView(view);
                    }

                    tab.setTag(item.getValue());
                    // Added unselected, so building the row fires no onTabSelected and opens no
                    // drill-down.
                    tabs.addTab(tab, false);
                }

            }
        }
        // Applied even when the response was null and no tabs were added.
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Switches to the empty-result view. With isSearchQuery true, it shows the result label
     * followed by the quoted search_string above the popular list. Otherwise, it shows the
     * back-to-home link and a second tab row filled from the home model. Both cases pop a
     * SearchSuggestionFragment found on the activity's fragment manager.
     */
    public void showSearchResults(Intent intent, boolean isSearchQuery) {
        // Recorded before any view work, so onSaveInstanceState can rebuild this view from
        // emptySearchIntent.
        isEmptySearch = true;
        emptySearchIntent = intent;
        if (topLayout != null) {
            topLayout.setVisibility(View.GONE);
        }
        if (isSearchQuery) {
            emptyLayout.setVisibility(View.VISIBLE);
            backToHomeLayout.setVisibility(View.GONE);
            resultText.setVisibility(View.VISIBLE);
            suggestionAdapter.setHideHeader(false);
            trendingList.scrollToPosition(0);
            headingText.setText(getResources().getString(R.string.popular_searches));
            StringBuilder resultBuilder = new StringBuilder();
            emptyCategoryTabs.setVisibility(View.GONE);
            resultBuilder.append(getString(R.string.search_result));
            // The quoted query is added only when search_string is present and not blank.
            if (intent != null && !StringHelper.isBlank(
                    intent.getStringExtra("search_string"))) {
                resultBuilder.append('\"');
                resultBuilder.append(intent.getStringExtra("search_string"));
                resultBuilder.append('\"');
            }
            // Worked example: with a 14-character label and the query shoes, the text is 21
            // characters long. The grey span covers 0 to 14 and the darker span covers 15 to 21,
            // so the opening quote at 14 gets neither colour.
            SpannableString ss = new SpannableString(resultBuilder);
            ss.setSpan(new ForegroundColorSpan(
                    context.getResources().getColor(R.color.text_color_99)), 0,
                    getString(R.string.search_result)
                            .length(), 0);

            // With no quoted query, the length equals the label length and the second span is
            // skipped.
            if (ss.length() > getString(R.string.search_result).length() + 1) {
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                        R.color.text_color_33)),
                        getString(R.string.search_result).length() + 1, ss.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            resultText.setText(ss);

        } else {
            if (backToHomeText != null) {
                backToHomeText.setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
            backToHomeLayout.setVisibility(View.VISIBLE);
            headingText.setText(getResources().getString(R.string.discover_more));
            resultText.setVisibility(View.GONE);
            trendingList.setVisibility(View.GONE);
            emptyCategoryTabs.setVisibility(View.VISIBLE);
            RemoteConfig remoteConfig = RemoteConfig.getInstance(getContext());
            remoteConfig.loadHomeModel(new RemoteConfig.Callback2<SelectionGroup>() {
                @Override
                public void onLoaded(SelectionGroup response) {
                    categoryResponse = response;
                    populateTabs(response, emptyCategoryTabs, emptyLayout, true);
                }
            });
        }

        // Removes an open suggestion list so it does not stay over the result view.
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("com.valvavo.android.view.fragment.SearchSuggestionFragment");
        if (fragment instanceof SearchSuggestionFragment) {
            if (fragment.isAdded()) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

        }

    }


    /**
     * Does nothing when offline. The query arrives already URL-encoded from the debounce task. The
     * request id is 8, the same number executeResult compares with the response page index.
     */
    public void loadSuggestions(String query) {
        if (AppHelper.isNetworkConnected((Context) getActivity())) {
            CacheRouter router = CacheRouter.getInstance();
            ChainedRequest request = router.fetchAutoSearchSuggest(context, query, getKeyForCommand());
            request.performRequest(this).setRequestId(8);
            request.execute();
        }
    }

    /**
     * Shows the reply only if its extra equals, ignoring case, the URL-encoded trimmed text now in
     * the SearchView. A reply for shoe that arrives after the user typed shoes is dropped.
     * Accepted replies turn recent mode off and go to showSuggestions with a recentCount of 0.
     */
    public void handleSearchResponse(ResponseHolder response) {
        try {
            if (response.getExtra() != null && ((String) response.getExtra()).equalsIgnoreCase(
                    URLEncoder.encode(searchView.getQuery().toString().trim(), "utf-8"))) {

                isRecent = false;
                showSuggestions((LinkedHashSet<SearchSuggestion>) response.getRawData(),
                        isRecent, 0, searchView.getQuery().toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Decides between creating the suggestion child fragment, popping it, or updating it in place.
     * The lookup, the pop and the add all go through the child fragment manager.
     */
    public void showSuggestions(LinkedHashSet<SearchSuggestion> data, boolean isRecentSearches,
            int recentCount, String query) {
        // Returns early when detached, since the child fragment manager below needs an attached
        // host.
        if (getActivity() == null) {
            return;
        }
        // Stored before any branch, even when the child is popped, so the submit analytics uses
        // the last data given.
        suggestions = data;
        Fragment fragment = getChildFragmentManager()
                .findFragmentByTag("com.valvavo.android.view.fragment.SearchSuggestionFragment");
        // First non-empty data with no child on screen creates the child.
        if (data != null && fragment == null && data.size() > 0) {

            showSuggestionFragment(data, isRecentSearches, recentCount, query);
        } else if (isRecentSearches && (data == null || data.size() <= 0 || !(fragment
                instanceof SearchSuggestionFragment))) {
            // Recent mode with nothing to show, or with the tag held by another type: the child is
            // popped so the area clears.
            if (fragment != null && getActivity() != null) {
                getChildFragmentManager().popBackStackImmediate();
            }
        } else {
            // Otherwise the existing child is updated in place and this fragment is set again as
            // its listener; with no child, one is created even for empty server data.
            if (fragment != null) {

                ((SearchSuggestionFragment) fragment).setSuggestions(data, isRecentSearches,
                        recentCount, query);
                ((SearchSuggestionFragment) fragment).setSuggestionListener(this);
            } else {

                showSuggestionFragment(data, isRecentSearches, recentCount, query);

            }
        }

    }

    private void showSuggestionFragment(LinkedHashSet<SearchSuggestion> data,
            boolean isRecentSearches, int recentCount, String query) {
        // Builds a retained child and replaces the suggestion container's content with it under
        // the tag that showSuggestions looks up. The change goes on the child back stack so
        // popBackStackImmediate can remove it.
        SearchSuggestionFragment suggestionFragment = new SearchSuggestionFragment();
        suggestionFragment.setSuggestions(data, isRecentSearches, recentCount, query);
        suggestionFragment.setSuggestionListener(this);
        suggestionFragment.setRetainInstance(true);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (fragmentTransaction != null) {
            fragmentTransaction.replace(R.id.search_suggestion, suggestionFragment,
                    "com.valvavo.android.view.fragment.SearchSuggestionFragment");
            fragmentTransaction.addToBackStack(null);
            // commit throws IllegalStateException once the host state is saved; the exception is
            // logged and the list is not shown.
            try {
                fragmentTransaction.commit();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * used to customize the look of searchView
     */
    private void customizeSearchView() {
        // The ids below are the appcompat SearchView's own child views; each lookup is
        // null-checked, so a missing child skips only that tweak.
        View plateView = searchView.findViewById(R.id.search_plate);
        if (plateView != null) {
            plateView.setBackgroundResource(R.color.transparent);
        }

        AutoCompleteTextView searchText
                = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        if (searchText != null) {
            // View.setForeground does not exist on older API levels, so the call is guarded by the
            // flag.
            if (FeatureFlags.supportsForeground()) {
                searchText.setForeground(null);
            }
            AppHelper.styleSearchText(searchText);
            // Label for the keyboard's action key when it performs the search action.
            searchText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
            searchText.setPadding(0, 0, 0, 0);
            searchView.clearFocus();
            searchText.setTextColor(getResources().getColor(R.color.text_color_22));
            // Size is set in raw pixels taken from the dimension, so it is not scaled a second
            // time.
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                    R.dimen.text_size_18));
            searchText.setHintTextColor(getResources().getColor(R.color.search_text_color));
            // FontLoader is a shared static instance, created on first need with this activity.
            if (FontLoader.instance == null) {
                FontLoader.instance = new FontLoader(getActivity());
            }

            searchText.setTypeface(FontLoader.instance.getTypeface(0));

            SearchManager searchManager
                    = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // Gives the SearchView the searchable configuration of the hosting activity's
            // component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().
                    getComponentName()));
            // Keeps the field always expanded instead of collapsing to an icon.
            searchView.setIconifiedByDefault(false);
            // Sends submits and text changes to onQueryTextSubmit and onQueryTextChange.
            searchView.setOnQueryTextListener(this);
            searchText.setInputType(InputType.TYPE_CLASS_TEXT);
            View searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
            if (searchEditFrame != null
                    && searchEditFrame.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params
                        = (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                searchEditFrame.setLayoutParams(params);
            }

            ImageView searchIconView = (ImageView) searchView.findViewById(R.id.search_mag_icon);
            if (searchIconView != null) {
                // Zero size plus GONE hides the magnifier without leaving space for it.
                searchIconView.setLayoutParams(
                        new LinearLayout.LayoutParams(0, 0));
                searchIconView.setVisibility(View.GONE);
            }
            View subMission = searchView.findViewById(R.id.submit_area);
            if (subMission != null) {
                subMission.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            View closeButtonView = searchView.findViewById(R.id.search_close_btn);

            if (closeButtonView != null) {
                // 30 dp converted to pixels for the current screen, for example 60 px at a density
                // of 2.0.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                        getResources().getDisplayMetrics());
                closeButtonView.setPadding(padding, 0, padding, 0);
            }

            // Focusing the field opens the recent list only while lastQuery is blank; once typed
            // text has been handled, focusing shows nothing new.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && StringHelper.isBlank(lastQuery)) {
                        showRecentSearches();
                    }

                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key here is read back in onCreateView: the flags as booleans, the intent as a
        // parcelable.
        outState.putBoolean("is_recent", isRecent);

        outState.putBoolean("isEmptySearch", isEmptySearch);

        outState.putParcelable("mEmptySearchIntent", emptySearchIntent);
        super.onSaveInstanceState(outState);
    }


    /**
     * Adds each extra term after the entries already in data, as a suggestion whose sku is the
     * term and which is marked with setHasIdentity(true); the LinkedHashSet keeps that order. The
     * caller counts its stored entries beforehand, so positions past that count are the appended
     * terms.
     */
    private LinkedHashSet<SearchSuggestion> appendRecentSearches(
            LinkedHashSet<SearchSuggestion> data) {
        if (recentSearches != null && recentSearches.size() > 0) {
            for (String search : recentSearches) {
                SearchSuggestion suggestion = new SearchSuggestion();
                suggestion.setSku(search);
                suggestion.setHasIdentity(true);
                data.add(suggestion);
            }
        }
        return data;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selecting and reselecting are handled alike, so tapping the already selected tab still
        // opens its category.
        selectCategoryTab(tab);
    }

    public void onCategoryTabSelected(TabLayout.Tab tab) {
        // The tag set from the item value in populateTabs is the key into categoryResponse's
        // selected items.
        String key = (String) tab.getTag();
        // Retained and kept in a field so setSearchListenerCategoryBack and the transition
        // callback can reach it later.
        categoryFragment = new CategoryDrillDownFragment();
        categoryFragment.setRetainInstance(true);
        categoryFragment.setCategory(categoryResponse.getSelectedItems().get(key));
        // With shared element transitions, the tab's image is linked to the drill-down by the name
        // category_image_transition, and the drill-down fades its toolbar in once the transition
        // ends.
        if (FeatureFlags.supportsSharedElementTransition()) {
            AnimatedTransitionSet animatedTransitionSet = new AnimatedTransitionSet();
            animatedTransitionSet
                    .setCallback(new AnimatedTransitionSet.TransitionEndCallback() {
                        @Override
                        public void onTransitionsEnd() {
                            if (categoryFragment != null) {
                                categoryFragment.fadeInToolbar();
                            }
                        }
                    });
            categoryFragment.setSharedElementEnterTransition(animatedTransitionSet);
            categoryFragment.setSharedElementReturnTransition(animatedTransitionSet);
            getActivity().getSupportFragmentManager().beginTransaction().addSharedElement(
                    tab.getCustomView().findViewById(R.id.category_view),
                    "category_image_transition")
                    .addToBackStack(ValvavoSearchActivity.FRAGMENT_TAG)
                    .replace(R.id.search_screen, categoryFragment, "SearchCategoryDrillDownFragment")
                    .commit();
        } else {
            // Both branches replace the whole search screen container on the activity's fragment
            // manager and add it to the back stack under the activity's tag.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(ValvavoSearchActivity.FRAGMENT_TAG)
                    .replace(R.id.search_screen, categoryFragment, "SearchCategoryDrillDownFragment")
                    .commit();
        }
        // Allows the next tab tap to open a drill-down again.
        isCategorySelecting = false;
        // The analytics category depends on how the activity was opened: "Search" for a search,
        // "Empty Catalog" otherwise; the category key is the label.
        if (getActivity() != null && getActivity().getIntent() != null) {
            boolean isSearch
                    = (getActivity().getIntent().hasExtra("is_search") && getActivity()
                            .getIntent()
                            .getBooleanExtra("is_search", false));

            if (isSearch) {
                AnalyticsTracker.trackEvent(null, "Search", "BrowseCategory",
                        key, null);
            } else {
                AnalyticsTracker
                        .trackEvent(null, "Empty Catalog", "BrowseCategory", key,
                                null);
            }
        }
    }


    /**
     * Lets the host tell the open drill-down that it was closed; nothing happens if none was
     * opened.
     */
    public void setSearchListenerCategoryBack() {
        if (categoryFragment != null) {
            categoryFragment.trackClosed();
        }
    }

    /**
     * Returns true, consuming the back press, only while the empty-result view is showing. It then
     * goes back to the search home and clears from_catalog on the activity intent so the next
     * onCreateView does not reopen the result view. The query is cleared in every case.
     */
    public boolean onBackPressed() {
        isEmptySearch = false;
        resetSearchView();
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            showSearchHome();
            getActivity().getIntent().putExtra("from_catalog", false);
            return true;
        }
        return false;

    }

    /**
     * Clears the text without submitting it and moves focus off the field to the list.
     */
    public void resetSearchView() {
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            trendingList.requestFocus();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        selectCategoryTab(tab);
    }

    private void selectCategoryTab(TabLayout.Tab tab) {
        // Tabs tapped while a drill-down is being opened are ignored.
        if (!isCategorySelecting) {
            isCategorySelecting = true;
            onCategoryTabSelected(tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * This is used to show category items in the category tabs
     */
    public View createCategoryTabView(String categoryName, String url, int index,boolean hasHeader) {
        // Inflates one tab view. The url is resolved to an image address through NavigationHelper,
        // loaded with a placeholder and stored as the image's tag. index and hasHeader keep
        // transition names unique across both rows: index 2 gives 2_category_name_transition in
        // the empty-layout row and 2-category_name_transition in the top row.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.category_tab, null);
        if (view != null) {
            CustomFontTextView textView
                    = (CustomFontTextView) view.findViewById(R.id.txtCategoryName);
            if(hasHeader){
                 //for empty layout
                view.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setTextColor(getResources().getColor(R.color.text_color_66));

            }
            ImageView categoryImage = (ImageView) view.findViewById(R.id.category_view);
            if(hasHeader) {
                ViewCompat.setTransitionName(categoryImage, String.valueOf(index) + "_category_name_transition");
            }
            else{
                ViewCompat.setTransitionName(categoryImage, String.valueOf(index) + "-category_name_transition");
            }
            String imageUrl = NavigationHelper.resolveSource(url, categoryImage, null, context);
            ImageLoader2
                    .load(ImageLoader2.requestManager(this), imageUrl, categoryImage,
                            R.drawable.drill_down_placeholder_white);
            categoryImage.setTag(imageUrl);
            textView.setText(categoryName);
        }

        return view;

    }

    @Override
    public void onItemClicked(
            String url, String gaSearchActionKey, String gaItemLabel, int index,
            boolean isRecent, int recentCount) {
        // In recent mode, a position whose index minus 1 is below recentCount counts as a recent
        // search and later positions as trending: with recentCount 3, index 3 gives RecentSearch
        // and index 4 gives TrendingSearch. Server suggestions count as SearchAutoSuggest.
        String gaAction = "";
        if(isRecent) {
            if (index - 1 < recentCount) {
                gaAction = "RecentSearch";
                if (recentSearches != null && recentSearches.size() > 0) {
                    AnalyticsEvents.sendEvent("search",
                            "Recent",
                            url + "|" + recentCount + "|" + recentSearches.size(), index);
                } else {
                    AnalyticsEvents.sendEvent("search",
                            "Recent", url + "|" + recentCount + "| 0", index);
                }
            } else {
                gaAction = "TrendingSearch";
            }
        }
        else{
            gaAction = "SearchAutoSuggest";
            // The suggestion label joins the handled text, the url and the number of extra terms,
            // with 0 when there are none.
            if (recentSearches != null && recentSearches.size() > 0) {
                AnalyticsEvents.sendEvent("search",
                        "Suggestions",
                        lastQuery + "|" + url + "|" + recentSearches.size(), index);
            } else {
                AnalyticsEvents.sendEvent("search",
                        "Suggestions",
                        lastQuery + "|" + url + "|" + 0, index);
            }
        }
        // Items labelled brandsservice do not search. Group 1 of the redirect pattern,
        // URL-decoded, is appended to a fixed deep-link prefix and opened. No match or an empty
        // group does nothing.
        if(!StringHelper.isBlank(gaItemLabel) && gaItemLabel.equals("brandsservice")){
            if (!StringHelper.isBlank(url)) {
                Matcher matcher = DeepLinkActivity.DeepLinkPatterns.urlRedirectPattern.matcher(url);
                if (matcher.find()) {
                    String redirectUrl;
                    if (matcher.groupCount() > 0) {
                        redirectUrl = matcher.group(1);
                    } else {
                        redirectUrl = "";
                    }

                    if (!StringHelper.isBlank(redirectUrl)) {
                        redirectUrl = Uri.decode(redirectUrl);
                        NavigationHelper.openDeepLinkNoExtras(context,
                                String.format("exampleshop://in%s", redirectUrl));
                    }
                }
            }
        }
        else {
            // Other items search, with index passed as both the analytics value and the click
            // position.
            performSearch(url, gaSearchActionKey, gaAction, index, false, index);
        }
    }

    @Override
    public void onItemSelected(String query) {
        // Copies the suggestion into the field without submitting it, so the user can keep editing
        // it, and logs the tap-ahead.
        if (searchView != null) {
            searchView.setQuery(query, false);
            searchView.requestFocus();
            AnalyticsTracker
                    .trackEvent(getActivity().getIntent().getExtras(), "Search", "TapAhead");
        }
    }

    /**
     * Used to perform search after selecting suggestion
     */
    public void performSearch(String url, String gaSearchActionKey, String gaAction,
            int gaItemValue, boolean isTypedSearch, int recentCount) {
        // Set before any check, so onStop returns to the home view even when the search stops
        // below, for example when offline.
        isSearchTriggered = true;
        // Sent on every call, even offline or with blank input, with the current suggestions,
        // handled text and chosen url.
        BigDataEvents.sendSuggestion(context, suggestions, lastQuery,url);
        if (!AppHelper.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.error_internet_not_working, Toast.LENGTH_SHORT)
                    .show();
        } else if (url != null && !url.trim().isEmpty() && gaSearchActionKey != null && !gaSearchActionKey.trim().isEmpty()) {
            // Reached only when both the url and the key are non-blank.
            try {
                // The recent-searches header string itself is not searched.
                if (url.equalsIgnoreCase(getString(R.string.recent_search_string))) {
                    return;
                }
                url = url.trim();
                gaSearchActionKey=gaSearchActionKey.trim();
                if (searchView != null) {
                    // Only typed searches write the text back into the field; other searches leave
                    // it as it is.
                    if(isTypedSearch){
                        searchView.setQuery(url, false);
                    }
                    searchView.clearFocus();
                    trendingList.requestFocus();

                }
                // Item values of 0 or below (0 for typed, -1 for voice) log the bare url; positive
                // values are appended, for example shoes | 3 for the third trend.
                if (gaItemValue <= 0) {
                    AnalyticsTracker.trackEvent(null, "Search", gaAction,
                            url, null);
                } else if (gaItemValue > 0) {
                    AnalyticsTracker.trackEvent(null, "Search", gaAction,
                            url + " | " + gaItemValue,
                            null);
                }

                // The search event is built and sent only when a listener is set, which
                // buildSearchEvent depends on.
                if (searchListener != null) {
                    searchListener.track(buildSearchEvent(url, gaSearchActionKey, recentCount));

                }
                if(getActivity()!=null){
                    AppsFlyerEvents.trackSearch(getActivity(). getApplicationContext(), "af_search", url);
                }
                // An "SKU:" prefix in any case opens product details for the rest of the text,
                // uppercased and trimmed, so sku: ab12 becomes AB12. Anything else opens the
                // catalog with the url as both search string and url.
                String uppercaseUrl = url.toUpperCase();
                if (uppercaseUrl.startsWith("SKU:")) {
                    url = uppercaseUrl.replace("SKU:",
                            "").trim();
                    openProductDetails(url);
                } else {
                    openCatalog(url, gaSearchActionKey, url, gaAction);
                }
                // Saved as a recent search after navigation starts; any exception above is logged
                // and skips this step.
                AppHelper.saveRecentSearch(context, gaSearchActionKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Puts the home view back after a search so returning to this screen shows it, and closes
        // any open voice popup.
        if (isSearchTriggered) {
            showSearchHome();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    @Override
    public void onDestroyView() {
        // Stops a pending debounce task from running after the view is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Builds the SearchFired event from fixed header fields, the listener's current screen set to
     * this search's name, type and url, and user data with the handled text and chosen key. It is
     * called only while searchListener is set. index -1 reports defaultClickDepth; any other value
     * reports index + 1, so trend position 2 gives 3.
     */
    private MynacoEvent buildSearchEvent(String url, String gaSearchActionKey, int index) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("eventName", "SearchFired");
        eventData.put("event_meta_version",
                "1.3.0");
        eventData.put("eventCategory", "Search");
        eventData.put("event_payload_version",
                "1.1.0");
        eventData.put("eventType", "other");

        Screen screen = searchListener.currentScreen();
        screen.screenName = "Search Initiator Screen";
        screen.screenType = "Discovery";
        screen.url = url;
        screen.variant = "native";
        screen.screenReferrer = searchListener.createReferrer(null);

        HashMap<String, Object> userData = new HashMap<String, Object>();
        userData.put("suggestUsage", false);
        userData.put("suggestType", "NONE");
        userData.put("searchText", lastQuery);
        userData.put("suggestText", gaSearchActionKey);

        if (index != -1) {
            userData.put("suggestClickDepth", index + 1);
        } else {
            userData.put("suggestClickDepth", defaultClickDepth);
        }

        return MynacoEventBuilder.with().add(eventData).addScreen(screen)
                .addUserData(userData).build();
    }


    /**
     * open catalog page for given search key
     */
    public void openCatalog(String searchString, String gaSearchActionKey, String url, String gaGroupLabel) {
        // Starts the catalog with the search extras. The listener's extras are added first and the
        // local bundle last, so the local value wins on a shared key. With the reorder flag, the
        // catalog is brought to the front and this activity stays. Otherwise, clear-top is used
        // and this activity finishes.
        Bundle bundle = new Bundle();
        bundle.putString("url", (url == null) ? "" : url);
        bundle.putString("action_bar_header_value1", "");
        bundle.putString("action_bar_header_value2", "");
        bundle.putBoolean("is_search", true);
        bundle.putString("search_string", searchString);
        bundle.putString("recent_search_string", gaSearchActionKey);
        bundle.putString("ga_search_action_key", gaGroupLabel);
        bundle.putString(getString(R.string.frag_tag), url);
        Intent intent = new Intent(context, CatalogActivity.class);
        if(searchListener!=null){
            intent.putExtras(searchListener.createBundle(
                    null));
        }
        bundle.putString("source_activity",
                "ValvavoMainActivity");
        bundle.putString("extra_source_activity", " url: " + url);
        if (FeatureFlags.reorderSearchToFront()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, catalogRequestCode);
        if (!FeatureFlags.reorderSearchToFront()) {
            getActivity().finish();
        }
    }

    /**
     * open product description page for product sku
     */
    public void openProductDetails(String sku) {
        // Starts product details for the sku with clear-top and without a result. Source extras
        // come from the host only when it is a ValvavoSearchActivity, and the local bundle is
        // added last.
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra("url", sku);
        if (getActivity() instanceof ValvavoSearchActivity) {
            intent.putExtras(((ValvavoSearchActivity) getActivity()).createBundle(
                    null));
        }
        bundle.putString("source_activity",
                "ValvavoMainActivity");
        bundle.putString("extra_source_activity", " sku: " + sku);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onTrendClicked(String url, int index) {
        // A trend at 0-based position index is logged with the value index + 1 and the click depth
        // index + 1, and the field is cleared afterwards.
        AnalyticsEvents.sendEvent("search", "popular_searches", url);
        performSearch(url, url, "TrendingSearch", index + 1, false, index);
        resetSearchView();
    }

    /**
     * Restores the home view by undoing showSearchResults: top tabs and the trend list are shown,
     * the result area and back link are hidden, and the list header is hidden and scrolled to the
     * top.
     */
    private void showSearchHome() {
        topLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        backToHomeLayout.setVisibility(View.GONE);
        suggestionAdapter.setHideHeader(true);
        trendingList.scrollToPosition(0);
        trendingList.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Logs the submitted text with the current suggestion count, or 0 when there is none, then
        // searches it as typed with item value 0 and the default click depth.
        if (suggestions != null && suggestions.size() > 0) {
            AnalyticsEvents.sendEvent("search", "Type",
                    query + "|" + suggestions.size());
        } else {
            AnalyticsEvents.sendEvent("search", "Type",
                    query + "| 0");
        }
        performSearch(query, query, "KeywordSearch", 0, true, -1);
        // Returning true marks the submit as handled, so the SearchView does not launch its own
        // search intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {

        // Each change cancels the pending task, so only text that stays unchanged for 600 ms
        // reaches it.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // debounce typing before requesting suggestions
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task can fire after the screen starts closing; it stops then.
                if (isFinishingOrDestroying()) {
                    return;
                }
                String url = query.toString().trim();
                // The same text as before, such as Shoes after shoes, sends no new request.
                if (url.equalsIgnoreCase(lastQuery)) {
                    return;
                }
                lastQuery = url;
                // Only three or more characters ask for suggestions: sho does, sh does not. The
                // text is URL-encoded here, which is the form handleSearchResponse compares
                // against.
                if (!lastQuery.isEmpty() && lastQuery.length() >= 3) {
                    String search = "";
                    try {
                        search = URLEncoder.encode(lastQuery, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    loadSuggestions(search);
                } else if (searchView.hasFocus() && StringHelper.isBlank(lastQuery)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRecentSearches();
                        }
                    });

                }

            }
        }, 600);

        // Returning false leaves the SearchView's own handling of the change in place.
        return false;
    }

    private void showRecentSearches() {

        // Logs a search-bar tap, then shows the stored recent searches followed by the extra
        // terms, in recent mode.
        AnalyticsEvents.sendEvent("search",
                "manual_search", "manual_search");
        AnalyticsTracker.trackEvent(null, "Search", "SearchBarTapped");

        LinkedHashSet<SearchSuggestion> data = AppHelper.getRecentSearches(context);
        // The count is taken before the extra terms are appended: 2 stored searches give
        // recentCount 2, so onItemClicked reports positions 3 onward as trending.
        int size = 0;
        if (data != null && data.size() > 0) {
            size = data.size();
        }

        data = appendRecentSearches(data);
        isRecent = true;
        showSuggestions(data, isRecent, size, searchView.getQuery().toString());
    }


    @Override
    public void executeResult(ChainedRequest request) {
        // Only responses with page index 8, matching the id set in loadSuggestions, are treated as
        // suggestion replies.
        if (request.getResponse() != null
                && request.getResponse().getPageIndex() == 8) {
            handleSearchResponse(request.getResponse());
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.voice_search:
                // The custom voice popup is used only outside an instant app and when remote
                // config enables it; otherwise, the system recognizer is started.
                if(!InstantApps.isInstantApp(getContext()) && RemoteConfig.getInstance(getContext()).isVoiceFilterEnabled()){
                    popupWindow = AppHelper.showVoicePopup(voiceSearchView, getContext(),this);
                }else{
                    startVoiceRecognition();
                }
                break;
            case R.id.back_to_home:
                // Returns to the main activity, clearing the activities above it.
                Intent intent = new Intent(context, ValvavoMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    private void startVoiceRecognition() {
        // Asks for free-form English speech; the result comes back in onActivityResult under
        // voiceRequestCode.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH.toString());
        // Any failure to start, such as no recognizer being installed, is swallowed, so the tap
        // does nothing.
        try {
            startActivityForResult(intent, voiceRequestCode);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Takes the first recognition result; a cancelled or empty result is ignored.
        if (requestCode == voiceRequestCode && resultCode == Activity.RESULT_OK) {
            if(intent != null){
                ArrayList<String> texts = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (texts != null && !texts.isEmpty()) {
                    String query = texts.get(0);
                    // Voice results search with no position, so the label is the bare query and
                    // the click depth is the default.
                    performSearch(query, query,  "VoiceSearch", -1, false, -1);
                }

            }
        }
    }

    @Override
    public void dispatchAction(VoiceAction action, String text, HashMap<String, JsonElement> entities) {
        // Results from the popup go to AppHelper with only the recognised text; the action and
        // entities are not used here.
        AppHelper.handleVoiceResult(getContext(),text, "VoiceSearch", "ValvavoSearchFragment");

    }

    @Override
    public Activity getCallerActivity() {
        // The host activity, or null when detached.
        return getActivity();
    }

    /**
     * The popup's message and listening callbacks have no effect on this screen.
     */
    @Override
    public void showMessage(String message){

    }

    @Override
    public void onListeningStarted() {

    }

    @Override
    public void onListeningFinished() {

    }

    @Override
    public void onListeningCanceled() {

    }

}
