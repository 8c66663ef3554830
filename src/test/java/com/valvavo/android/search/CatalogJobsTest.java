package com.valvavo.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valvavo.android.R;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.ValvavoSearchActivity;
import com.valvavo.android.view.fragment.SearchFragment;
import com.valvavo.android.view.fragment.SearchSuggestionFragment;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.stub.BackendServer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search / listing / product jobs of the app against the backend stand-in, each through the
 * screens' own classes as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        AppConstants.setServerHost(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** Job 1: typing suggests, an empty query is refused, a query opens its listing and is kept as a recent search. */
    @Test
    public void typingSuggestsAndSearchingOpensListingAndKeepsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoSearchActivity.class);
        intent.putExtra("is_search", true);
        ValvavoSearchActivity activity = Robolectric.buildActivity(ValvavoSearchActivity.class, intent).setup().get();
        SearchFragment search = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                search = (SearchFragment) f;
            }
        }
        FragmentManager children = search.getChildFragmentManager();
        SearchView box = activity.findViewById(R.id.search_tool);
        box.setQuery("shirt", false);
        waitFor(() -> children.findFragmentByTag(SearchSuggestionFragment.class.getName()) != null, 6000);
        SearchSuggestionFragment suggestions = (SearchSuggestionFragment) children.findFragmentByTag(SearchSuggestionFragment.class.getName());
        assertNotNull("no suggestions shown", suggestions);
        RecyclerView list = suggestions.getView().findViewById(R.id.list_suggestion);
        assertTrue(list.getAdapter().getItemCount() > 0);

        search.onQueryTextSubmit("   ");
        assertNull(shadowOf(activity).getNextStartedActivity());

        search.onQueryTextSubmit("shirt");
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("shirt", listing.getStringExtra("search_string"));
        boolean kept = false;
        for (SearchSuggestion recent : AppHelper.getRecentSearches(activity)) {
            kept |= "shirt".equals(recent.getSku());
        }
        assertTrue("recent search not kept", kept);
    }

    /** Job 1/3: a typed search opens the listing of the products that match it. */
    @Test
    public void searchOpensListingOfMatchingProducts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
        intent.putExtra("url", "shirt");
        intent.putExtra("is_search", true);
        intent.putExtra("search_string", "shirt");
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.total_count_view);
        RecyclerView grid = activity.findViewById(R.id.catalog_recycler_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 8000);
        assertEquals("4 Products", count.getText().toString());
    }

    /** Job 5 / 7: the detail page shows the product; adding to the bag asks for a size first, the size picked clears the prompt. */
    @Test
    public void detailPageShowsProductAndAddsPickedSizeToBag() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
        intent.putExtra("url", "1001");
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        waitFor(activity::onDone, 8000);
        TextView name = activity.findViewById(R.id.product_name);
        TextView price = activity.findViewById(R.id.product_price);
        assertEquals("Northline Men Navy Solid Round Neck T-Shirt", name.getText().toString());
        assertEquals("Rs. 479", price.getText().toString());

        activity.findViewById(R.id.add_to_bag_button).performClick();
        TextView sizeMessage = activity.findViewById(R.id.size_message);
        assertEquals(View.VISIBLE, sizeMessage.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("overlay"));

        ViewGroup sizes = activity.findViewById(R.id.size_container);
        assertEquals(3, sizes.getChildCount());
        assertFalse("L is sold out", sizes.getChildAt(2).isEnabled());
        sizes.getChildAt(1).performClick();
        assertEquals(View.GONE, sizeMessage.getVisibility());
    }
    // ---- wave 3 (k9a): listing paging and sort ----

    /** Job 3: a listing loads its next page when scrolled to the end, and a sort picked in the sheet reloads it sorted. */
    @Test
    public void listingPagesOnScrollAndSortsFromTheSheet() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
        intent.putExtra("url", "casual-shoes");
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.catalog_recycler_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 8000);
        assertEquals("25 Products", ((TextView) activity.findViewById(R.id.total_count_view)).getText().toString());
        int firstPage = grid.getAdapter().getItemCount();
        for (int i = 0; i < 20 && grid.getAdapter().getItemCount() == firstPage; i++) {
            grid.scrollBy(0, 2000);
            waitFor(() -> grid.getAdapter().getItemCount() > firstPage, 300);
        }
        assertEquals("the second page holds the 25th shoe", firstPage + 1, grid.getAdapter().getItemCount());

        com.valvavo.android.view.widget.render.CatalogTabWidget tabs = activity.findViewById(R.id.ctw_filters);
        tabs.getTabAt(0).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView sorts = activity.findViewById(R.id.spinnerListViewSortBy);
        int discount = -1;
        java.util.List<com.valvavo.android.model.response.catalog.SortOption> options =
                ((com.valvavo.android.view.adapter.SelectionListAdapter) sorts.getAdapter()).getHeader().getAllOptions();
        for (int i = 0; i < options.size(); i++) {
            if ("discount".equals(options.get(i).getSortValue())) {
                discount = i;
            }
        }
        assertTrue("no discount sort offered", discount >= 0);
        sorts.performItemClick(null, discount, 0);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("sort_by") == null, 8000);
        assertNull("a sorted listing is no empty result", shadowOf(activity).getNextStartedActivity());
        waitFor(() -> grid.getAdapter().getItemCount() > 0, 4000);
        assertEquals("25 Products", ((TextView) activity.findViewById(R.id.total_count_view)).getText().toString());
    }
    // ---- wave 3 (k9a): voice search ----

    /** Job 2: the mic asks the device's recogniser; the text it hears is searched and opens its listing; nothing heard opens nothing. */
    @Test
    public void spokenQueryFromTheRecogniserOpensItsListing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoSearchActivity.class);
        intent.putExtra("is_search", true);
        ValvavoSearchActivity activity = Robolectric.buildActivity(ValvavoSearchActivity.class, intent).setup().get();
        activity.findViewById(R.id.voice_search).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.voice_search).performClick();
        ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        java.util.ArrayList<String> heard = new java.util.ArrayList<>(java.util.Arrays.asList("dress", "press"));
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, heard));
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("dress", listing.getStringExtra("search_string"));
    }
}
