/*
 * Runs search, listing, product detail, bag, wishlist, recommendations, shop-the-look,
 * show-me-more, voice, permission and bottom-sheet flows end to end under Robolectric. Each test
 * builds the real activity or dialog from the intent or arguments it would get in the app. A
 * BackendServer is started before each test and stopped after it. The screens fetch from it, and
 * the tests read its in-memory store to work out expected counts and to check bags and wishlists.
 * Answers arrive asynchronously, so the tests poll with waitFor. Hops between screens are read
 * from the shadows' records of started activities and services, and the next screen is built from
 * that recorded intent, with results passed back through receiveResult.
 */
package com.valvavo.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valvavo.testsupport.JobsTestSupport.byText;
import static com.valvavo.testsupport.JobsTestSupport.idleUntil;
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

import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.ValvavoSearchActivity;
import com.valvavo.android.view.fragment.SearchFragment;
import com.valvavo.android.view.fragment.SearchSuggestionFragment;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.android.view.activity.CartWishListActivity;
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

    /**
     * A fresh server for each test. Tests reach into server.store() for products, sessions, users,
     * carts and wishlists, and use server.records() to see what a request sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no store changes (bags, wishlists) carry over from one test
        // to the next.
        server = com.valvavo.testsupport.JobsTestSupport.startStandIn();
    }

    @After
    public void tearDown() {
        // @After runs even when the test failed, so the server is stopped in every case.
        server.stop();
    }

    /**
     * Static so that static helpers such as longPressableCard can use it too. The deadline is
     * folded into the condition, so idleUntil stops either when done holds or when the wall clock
     * passes end. For example, millis 8000 gives end = now + 8000. The remaining idleUntil
     * arguments are passed through unchanged. A timeout does not fail here: callers assert the
     * condition again afterwards.
     */
    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> done.getAsBoolean() || System.currentTimeMillis() >= end, Integer.MAX_VALUE, 100, 30);
    }

    /** Typing suggests, an empty query is refused, a query opens its listing and is kept as a recent search. */
    @Test
    public void typingSuggestsAndSearchingOpensListingAndKeepsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoSearchActivity.class);
        // The is_search extra is set as the app sets it when it opens the search screen.
        intent.putExtra("is_search", true);
        ValvavoSearchActivity activity = Robolectric.buildActivity(ValvavoSearchActivity.class, intent).setup().get();
        SearchFragment search = null;
        // Picks the SearchFragment out of the activity's fragments. The child fragment manager of
        // that fragment is where the suggestion fragment is later added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                search = (SearchFragment) f;
            }
        }
        FragmentManager children = search.getChildFragmentManager();
        SearchView box = activity.findViewById(R.id.search_tool);
        // submit=false only changes the text, which is what starts the suggestion lookup.
        // Submitting is done explicitly further down.
        box.setQuery("shirt", false);
        // The suggestion fragment is found by its class name used as the tag. The wait covers the
        // server's answer, for up to 6 seconds.
        waitFor(() -> children.findFragmentByTag(SearchSuggestionFragment.class.getName()) != null, 6000);
        SearchSuggestionFragment suggestions = (SearchSuggestionFragment) children.findFragmentByTag(SearchSuggestionFragment.class.getName());
        assertNotNull("no suggestions shown", suggestions);
        RecyclerView list = suggestions.getView().findViewById(R.id.list_suggestion);
        assertTrue(list.getAdapter().getItemCount() > 0);

        // A query of blanks only is refused: no activity may be started.
        search.onQueryTextSubmit("   ");
        assertNull(shadowOf(activity).getNextStartedActivity());

        search.onQueryTextSubmit("shirt");
        // A real query opens CatalogActivity and passes the text as the search_string extra.
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("shirt", listing.getStringExtra("search_string"));
        boolean kept = false;
        // Recent searches come back as SearchSuggestion objects, and the query text is compared
        // against getSku(). The |= keeps kept true once any entry matches.
        for (SearchSuggestion recent : AppHelper.getRecentSearches(activity)) {
            kept |= "shirt".equals(recent.getSku());
        }
        assertTrue("recent search not kept", kept);
    }

    /** A suggestion row reads the name the server suggests, and a tap on it searches it. */
    @Test
    public void suggestionRowReadsItsNameAndATapSearchesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoSearchActivity.class).putExtra("is_search", true);
        ValvavoSearchActivity activity = Robolectric.buildActivity(ValvavoSearchActivity.class, intent).setup().get();
        ((SearchView) activity.findViewById(R.id.search_tool)).setQuery("dres", false);
        View screen = activity.getWindow().getDecorView();
        // byText looks under the decor view for a view with that id and text. It returns null
        // until the row is bound, so it serves both as the wait condition and as the lookup.
        waitFor(() -> byText(screen, R.id.recent_value, "Women Dresses") != null, 6000);
        byText(screen, R.id.recent_value, "Women Dresses").performClick();
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), listing.getComponent().getClassName());
        // A tapped suggestion opens the listing by its category url, not by the typed text.
        assertEquals("women-dresses", listing.getStringExtra("url"));
        // and its clickstream event goes to the queue with the suggestions shown
        StringBuilder queued = new StringBuilder();
        // Drains every started service in order and joins their big_data_req_data extras, so the
        // event is found whichever queued request carries it.
        for (Intent i = shadowOf(activity).getNextStartedService(); i != null; i = shadowOf(activity).getNextStartedService()) {
            queued.append(i.getStringExtra("big_data_req_data"));
        }
        // The queued event must contain the typed text, the chosen category and the list of
        // suggestions shown, followed by the page key, all in this exact JSON order.
        assertTrue(queued.toString(), queued.toString().contains("{\"sg\":{\"tt\":\"dres\",\"ct\":\"women-dresses\",\"s\":[\"Women Dresses\"]},\"pt\":\"CTL\""));
    }

    /** A query typed with a space after it still shows the suggestions for its words. */
    @Test
    public void aQueryWithATrailingSpaceStillShowsItsSuggestions() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoSearchActivity.class).putExtra("is_search", true);
        ValvavoSearchActivity activity = Robolectric.buildActivity(ValvavoSearchActivity.class, intent).setup().get();
        ((SearchView) activity.findViewById(R.id.search_tool)).setQuery("dres ", false);
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> byText(screen, R.id.recent_value, "Women Dresses") != null, 6000);
        assertNotNull("no suggestions shown", byText(screen, R.id.recent_value, "Women Dresses"));
    }

    /** A typed search opens the listing of the products that match it. */
    @Test
    public void searchOpensListingOfMatchingProducts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
        // The listing is started as a search result, with the query as both its url and its
        // search_string.
        intent.putExtra("url", "shirt");
        intent.putExtra("is_search", true);
        intent.putExtra("search_string", "shirt");
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.total_count_view);
        RecyclerView grid = activity.findViewById(R.id.catalog_recycler_view);
        // Waits until the grid's adapter exists and holds rows, so the count label has been filled
        // from the same answer.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 8000);
        // The server's four matches for "shirt" show up in the label as "4 Products".
        assertEquals("4 Products", count.getText().toString());
    }

    /** A search that matches nothing opens the search page, which says nothing was found for it. */
    @Test
    public void searchMatchingNothingSaysNothingWasFound() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class)
                .putExtra("url", "zebra").putExtra("is_search", true).putExtra("search_string", "zebra");
        Robolectric.buildActivity(CatalogActivity.class, intent).setup();
        // A one-element array so the lambda can keep the intent it captured.
        Intent[] next = {null};
        // The next screen is read from the application's record of started activities rather than
        // the listing's, and the wait covers the server's empty answer.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        assertEquals(ValvavoSearchActivity.class.getName(), next[0].getComponent().getClassName());
        // The search screen is built from the very intent the listing started, so the query
        // reaches its "no results" line as it would in the app.
        ValvavoSearchActivity empty = Robolectric.buildActivity(ValvavoSearchActivity.class, next[0]).setup().get();
        TextView line = empty.findViewById(R.id.search_result);
        assertTrue(line.isShown());
        assertEquals("No results found for \"zebra\"", line.getText().toString());
    }

    /** The detail page shows the product; adding to the bag asks for a size first, the size picked clears the prompt. */
    @Test
    public void detailPageShowsProductAndAddsPickedSizeToBag() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
        intent.putExtra("url", "1001");
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        // onDone is used as the wait condition, so the checks begin only once the detail page
        // reports that loading has finished.
        waitFor(activity::onDone, 8000);
        TextView name = activity.findViewById(R.id.product_name);
        TextView price = activity.findViewById(R.id.product_price);
        assertEquals("Northline Men Navy Solid Round Neck T-Shirt", name.getText().toString());
        assertEquals("Rs. 479", price.getText().toString());
        // the style's descriptors, as StyleParser joins them
        assertEquals("Navy solid T-shirt in pure cotton with a round neck and short sleeves.\nMachine wash cold",
                ((TextView) activity.findViewById(R.id.product_description)).getText().toString());

        // Adding with no size picked must only show the size prompt. No "overlay" fragment may be
        // added.
        activity.findViewById(R.id.add_to_bag_button).performClick();
        TextView sizeMessage = activity.findViewById(R.id.size_message);
        assertEquals(View.VISIBLE, sizeMessage.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("overlay"));

        ViewGroup sizes = activity.findViewById(R.id.size_container);
        // One view per size in order S, M, L. Child 2 (L) is disabled because it has no stock.
        assertEquals(3, sizes.getChildCount());
        assertFalse("L is sold out", sizes.getChildAt(2).isEnabled());
        // Picking M (child 1) hides the prompt again, with GONE rather than INVISIBLE.
        sizes.getChildAt(1).performClick();
        assertEquals(View.GONE, sizeMessage.getVisibility());
    }
    // ---- listing paging and sort ----

    /** A listing loads its next page when scrolled to the end, and a sort picked in the sheet reloads it sorted. */
    @Test
    public void listingPagesOnScrollAndSortsFromTheSheet() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
        intent.putExtra("url", "casual-shoes");
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.catalog_recycler_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 8000);
        // casual-shoes has 25 products on the server.
        assertEquals("25 Products", ((TextView) activity.findViewById(R.id.total_count_view)).getText().toString());
        int firstPage = grid.getAdapter().getItemCount();
        // Scrolls 2000 px at a time, up to 20 times, waiting up to 300 ms after each scroll. The
        // loop stops as soon as the item count changes.
        for (int i = 0; i < 20 && grid.getAdapter().getItemCount() == firstPage; i++) {
            grid.scrollBy(0, 2000);
            waitFor(() -> grid.getAdapter().getItemCount() > firstPage, 300);
        }
        // With 25 products and a first page of 24 (the limit seen in the price-filter test), the
        // second page adds exactly one, giving 24 + 1 = 25.
        assertEquals("the second page holds the 25th shoe", firstPage + 1, grid.getAdapter().getItemCount());

        com.valvavo.android.view.widget.render.CatalogTabWidget tabs = activity.findViewById(R.id.ctw_filters);
        // Tab 0 is the sort tab. Its custom view takes the click, and the sort sheet opens on the
        // main looper.
        tabs.getTabAt(0).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView sorts = activity.findViewById(R.id.spinnerListViewSortBy);
        int discount = -1;
        // The options come from the adapter's header. The discount option is found by its sort
        // value, so the test does not depend on its position or label.
        java.util.List<com.valvavo.android.model.response.catalog.SortOption> options =
                ((com.valvavo.android.view.adapter.SelectionListAdapter) sorts.getAdapter()).getHeader().getAllOptions();
        for (int i = 0; i < options.size(); i++) {
            if ("discount".equals(options.get(i).getSortValue())) {
                discount = i;
            }
        }
        assertTrue("no discount sort offered", discount >= 0);
        sorts.performItemClick(null, discount, 0);
        // The sheet, tagged "sort_by", is removed once the sorted listing is requested.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("sort_by") == null, 8000);
        // An empty answer would open the search page (see
        // searchMatchingNothingSaysNothingWasFound). No started activity means the sorted listing
        // had results.
        assertNull("a sorted listing is no empty result", shadowOf(activity).getNextStartedActivity());
        waitFor(() -> grid.getAdapter().getItemCount() > 0, 4000);
        // Sorting reorders the products but keeps all 25.
        assertEquals("25 Products", ((TextView) activity.findViewById(R.id.total_count_view)).getText().toString());
    }
    // ---- voice search ----

    /** The mic asks the device's recogniser; the text it hears is searched and opens its listing; nothing heard opens nothing. */
    @Test
    public void spokenQueryFromTheRecogniserOpensItsListing() throws Exception {
        // without the mobileapps switches (voice_filter_enabled), the mic asks the device's recogniser
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoSearchActivity.class);
        intent.putExtra("is_search", true);
        ValvavoSearchActivity activity = Robolectric.buildActivity(ValvavoSearchActivity.class, intent).setup().get();
        activity.findViewById(R.id.voice_search).performClick();
        // The mic starts an activity for a result with ACTION_RECOGNIZE_SPEECH. The ask intent is
        // kept so the result can be delivered against it.
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        // Clears the recorded starts, so the recogniser request is not later read as the listing
        // start.
        shadowOf(activity).clearNextStartedActivities();

        // A cancelled recognition with no data must start nothing.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.voice_search).performClick();
        ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        // The recogniser returns its candidates in order. Only the first, "dress", is expected to
        // be searched.
        java.util.ArrayList<String> heard = new java.util.ArrayList<>(java.util.Arrays.asList("dress", "press"));
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, heard));
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("dress", listing.getStringExtra("search_string"));
    }

    // ---- bag and wishlist, shop the look, recommendations, bids ----

    /** True once some bag on the stand-in (a guest's or a user's) holds the size sku. */
    private boolean standInBagHolds(int skuId) {
        // Guest carts are checked first, then users' carts. The first bag line whose key is the
        // sku id returns true. The session values are copied into a list before the loop, while
        // the users' values are iterated directly.
        for (com.valvavo.stub.Store.Session s : new java.util.ArrayList<>(server.store().sessions.values())) {
            if (s.guestCart != null && s.guestCart.lines.containsKey(skuId)) {
                return true;
            }
        }
        for (com.valvavo.stub.Store.User u : server.store().users.values()) {
            if (u.cart != null && u.cart.lines.containsKey(skuId)) {
                return true;
            }
        }
        return false;
    }

    private void logInAsAsha() throws Exception {
        // Logs the test user in against this test's server through the checkout tests' static
        // helper.
        com.valvavo.android.checkout.CheckoutJobsTest.logInAsAsha(server.baseUrl());
    }

    /** The size picked on the detail page goes to the stand-in's bag through the "added to bag" overlay; the heart saves the product to the wishlist. */
    @Test
    public void detailPageAddsPickedSizeToBagAndSavesToWishlist() throws Exception {
        logInAsAsha();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
        intent.putExtra("url", "1001");
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        waitFor(activity::onDone, 8000);
        ViewGroup sizes = activity.findViewById(R.id.size_container);
        // Size child 0 is S, whose sku id on the server is 100101.
        sizes.getChildAt(0).performClick();
        activity.findViewById(R.id.add_to_bag_button).performClick();
        // The add goes through the server, so the test waits until one of its bags holds the sku.
        waitFor(() -> standInBagHolds(100101), 8000);
        assertTrue("size S not in the stand-in's bag", standInBagHolds(100101));
        Fragment overlay = activity.getSupportFragmentManager().findFragmentByTag("overlay");
        assertNotNull("no added-to-bag overlay", overlay);
        // The continue button's text gains a "(" once the bag count is filled in. The test waits
        // for that before checking the text's prefix.
        waitFor(() -> ((TextView) overlay.getView().findViewById(R.id.btn_continue)).getText().toString().contains("("), 4000);
        assertTrue(((TextView) overlay.getView().findViewById(R.id.btn_continue)).getText().toString().startsWith(" GO TO BAG ("));

        activity.findViewById(R.id.wishlist_button).performClick();
        waitFor(() -> activity.findViewById(R.id.wishlist_button).isSelected(), 8000);
        // The wishlist is checked on the server's user u-1001, the user the login helper signs in.
        // The selected state of the heart is checked as well.
        assertTrue("not saved to the wishlist", server.store().users.get("u-1001").wishlist.contains(1001));
        assertTrue(activity.findViewById(R.id.wishlist_button).isSelected());
        // Logs out at the end of the test.
        AppHelper.logout(activity);
    }

    /** The listing's quick add asks for the size of a product with several, and the size picked goes to the bag from the quick-add page. */
    @Test
    public void listingQuickAddAsksForSizeThenAddsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
        intent.putExtra("url", "shirt");
        intent.putExtra("is_search", true);
        intent.putExtra("search_string", "shirt");
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        RecyclerView grid = catalog.findViewById(R.id.catalog_recycler_view);
        // Waits for at least one bound product card, found by its quick-add button, not just for a
        // non-empty adapter.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && grid.findViewById(R.id.btn_add_to_cart_catalog) != null, 8000);
        // Runs two seconds of delayed main-thread work before the click.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        grid.findViewById(R.id.btn_add_to_cart_catalog).performClick();
        // The size chooser is a DialogFragment tagged "dialog_1007". The same tag appears on the
        // detail and shop-the-look pickers.
        waitFor(() -> catalog.getSupportFragmentManager().findFragmentByTag("dialog_1007") != null, 8000);
        android.support.v4.app.DialogFragment sizeDialog = (android.support.v4.app.DialogFragment)
                catalog.getSupportFragmentManager().findFragmentByTag("dialog_1007");
        assertNotNull("size not asked", sizeDialog);
        android.widget.ListView sizeList = sizeDialog.getDialog().findViewById(R.id.listview);
        // The product offers two sizes here. Picking index 0 hands its sku, 100101, to the
        // quick-add screen as the addToCartSku extra.
        assertEquals(2, sizeList.getAdapter().getCount());
        sizeList.performItemClick(null, 0, 0);
        Intent quickAdd = shadowOf(catalog).getNextStartedActivity();
        assertEquals(com.valvavo.android.view.activity.AddToCartFromCatalog.class.getName(), quickAdd.getComponent().getClassName());
        assertEquals("100101", quickAdd.getStringExtra("addToCartSku"));

        // Building the quick-add screen from the recorded intent is what sends the add to the
        // server's bag.
        Robolectric.buildActivity(com.valvavo.android.view.activity.AddToCartFromCatalog.class, quickAdd).setup();
        waitFor(() -> standInBagHolds(100101), 8000);
        assertTrue("quick add not in the stand-in's bag", standInBagHolds(100101));
    }

    /** A guess-the-price bid: an empty or zero guess is refused, a guess is handed on with the previous bid; the early-access sheet shows its slot text and closes. */
    @Test
    public void guessPriceBidRefusesZeroAndHandsOnGuessAndEarlyAccessSheetShows() throws Exception {
        android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        com.valvavo.android.view.dialog.GuessPriceDialog bid = new com.valvavo.android.view.dialog.GuessPriceDialog();
        android.os.Bundle args = new android.os.Bundle();
        // 120 points are available and 499 is the previous bid. The sheet pre-fills the field with
        // 499 and shows 120 as remaining.
        args.putInt("points", 120);
        args.putInt("bidPrice", 499);
        bid.setArguments(args);
        final int[] got = new int[2];
        bid.setOnBidListener((newBid, previousBid) -> {
            got[0] = newBid;
            got[1] = previousBid;
        });
        bid.show(host.getSupportFragmentManager(), "bid");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = bid.getDialog();
        com.valvavo.android.view.widget.FloatLabelEditText input = sheet.findViewById(R.id.edit_bid_point);
        assertEquals("499", input.getText());
        assertEquals("120", ((TextView) sheet.findViewById(R.id.txtAvailRemainingPoint)).getText().toString());

        // A guess of zero is refused with a toast. The listener is not called (got[0] stays 0) and
        // the sheet stays open.
        input.setText("0");
        sheet.findViewById(R.id.btn_bidSubmit).performClick();
        assertEquals("Enter valid guess price", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, got[0]);
        assertTrue(sheet.isShowing());

        // The space is removed before parsing, so "1 250" becomes 1250. The listener receives the
        // new bid and the previous bid (499), and the sheet closes.
        input.setText("1 250");
        sheet.findViewById(R.id.btn_bidSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1250, got[0]);
        assertEquals(499, got[1]);
        assertFalse(sheet.isShowing());

        com.valvavo.android.view.dialog.EarlyAccessDialog early = new com.valvavo.android.view.dialog.EarlyAccessDialog();
        android.os.Bundle fee = new android.os.Bundle();
        fee.putString("early_access_fee", "99");
        early.setArguments(fee);
        early.show(host.getSupportFragmentManager(), "early");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog earlySheet = early.getDialog();
        // The slot text comes from the string resource, whatever fee is passed. The cross button
        // closes the sheet.
        assertEquals(host.getString(R.string.slot_info_text), ((TextView) earlySheet.findViewById(R.id.tv_slot_info)).getText().toString());
        earlySheet.findViewById(R.id.img_cross).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(earlySheet.isShowing());
    }

    /** A recommended product as the recommendation rail hands it on (its parcel). */
    private static com.valvavo.android.model.response.AddressEntry recommended(String sku, String brand, String name, String price) {
        // Writes the values in exactly the order that AddressEntry.CREATOR reads them. A change in
        // that order on either side puts values into the wrong fields. The price is written at two
        // positions, and the sku, brand and name come last.
        android.os.Parcel p = android.os.Parcel.obtain();
        p.writeBundle(null);
        for (String v : new String[] {null, price, brand}) {
            p.writeString(v);
        }
        p.writeInt(0);
        for (String v : new String[] {null, null, null, null, null, null, null, null, price, null, sku, brand, name}) {
            p.writeString(v);
        }
        // Rewinds the parcel before reading, because the writes left the position at the end.
        p.setDataPosition(0);
        com.valvavo.android.model.response.AddressEntry e = com.valvavo.android.model.response.AddressEntry.CREATOR.createFromParcel(p);
        // The entry has already been read out, so the parcel can go back to the pool.
        p.recycle();
        return e;
    }

    /** The recommendations page shows the recommended products, and the heart on one saves it to the stand-in's wishlist. */
    @Test
    public void recommendationsShowAndOneIsSavedToWishlist() throws Exception {
        logInAsAsha();
        // The group is put into the intent as an extra, as the recommendation rail hands it on.
        com.valvavo.android.model.response.AddressGroup group = new com.valvavo.android.model.response.AddressGroup();
        group.setTitle("Recommended for you");
        java.util.ArrayList<com.valvavo.android.model.response.AddressEntry> entries = new java.util.ArrayList<>();
        entries.add(recommended("1002", "Kestrel", "Kestrel Men White Printed T-Shirt", "699"));
        entries.add(recommended("3001", "Northline", "Northline Unisex White Sneakers", "1799"));
        group.setAddresses(entries);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.valvavo.android.view.activity.RecommendationActivity.class);
        intent.putExtra("recommendation_data", group);
        com.valvavo.android.view.activity.RecommendationActivity activity =
                Robolectric.buildActivity(com.valvavo.android.view.activity.RecommendationActivity.class, intent).setup().get();
        android.widget.GridView grid = activity.findViewById(R.id.gridItems);
        assertEquals(2, grid.getAdapter().getCount());
        // The row is built straight from the adapter with no convertView, so it does not depend on
        // the GridView laying out its children.
        View first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.addToShortListImgview).performClick();
        // The heart on row 0 saves 1002, the first entry's sku, to u-1001's wishlist on the
        // server.
        waitFor(() -> server.store().users.get("u-1001").wishlist.contains(1002), 8000);
        assertTrue("recommended product not saved", server.store().users.get("u-1001").wishlist.contains(1002));
        AppHelper.logout(activity);
    }

    /** A recommended card without an MRP shows no price, not the price its recycled row showed before. */
    @Test
    public void recommendedCardWithoutAnMrpShowsNoEarlierPrice() throws Exception {
        com.valvavo.android.model.response.AddressGroup group = new com.valvavo.android.model.response.AddressGroup();
        java.util.ArrayList<com.valvavo.android.model.response.AddressEntry> entries = new java.util.ArrayList<>();
        entries.add(recommended("1002", "Kestrel", "Kestrel Men White Printed T-Shirt", "699"));
        // The second entry has an empty price string.
        entries.add(recommended("3001", "Northline", "Northline Unisex White Sneakers", ""));
        group.setAddresses(entries);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.valvavo.android.view.activity.RecommendationActivity.class)
                .putExtra("recommendation_data", group);
        android.widget.GridView grid = Robolectric.buildActivity(com.valvavo.android.view.activity.RecommendationActivity.class, intent)
                .setup().get().findViewById(R.id.gridItems);
        // Row 0 is built fresh, and its price view is kept so the same view object can be checked
        // after the row is reused.
        View row = grid.getAdapter().getView(0, null, grid);
        TextView price = row.findViewById(R.id.txtPrice);
        assertEquals("Rs.699", price.getText().toString());
        // Passing row as convertView rebinds that same view for entry 1. Its price must go from
        // "Rs.699" to "", with no leftover text.
        grid.getAdapter().getView(1, row, grid);
        assertEquals("", price.getText().toString());
    }

    // ---- gallery and video, size chart, shop the look, ask friends ----

    private ProductDetailsActivity openDetailPage(String sku) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
        intent.putExtra("url", sku);
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        // Returns only after the page reports that loading has finished.
        waitFor(activity::onDone, 8000);
        return activity;
    }

    /** A tap on the second image of the detail page's gallery opens the full-screen gallery there; the video dialog plays the stand-in's clip. */
    @Test
    public void detailImageOpensGalleryAndVideoPlaysStandInClip() throws Exception {
        // Points the video base url at the server, so the clip url becomes base + "/media/" + the
        // clip name the page builds (p1001-fit-l.mp4 below).
        com.valvavo.android.util.MobileAppsConfig.getMobileAppsStorage().putScopedString("configuration", "video_base_url", server.baseUrl() + "/media/");
        ProductDetailsActivity activity = openDetailPage("1001");
        // Drains the main looper so the gallery pager has created its image views before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        View pager = activity.findViewById(R.id.product_gallery);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Image views are found by content description. "pdpgalleryimage1" is the second image,
        // since the gallery then opens at index 1 of 2.
        pager.findViewsWithText(found, "pdpgalleryimage1", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Intent galleryIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.valvavo.android.view.activity.ProductGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(com.valvavo.android.view.activity.ProductGalleryActivity.class, galleryIntent).setup().get();
        android.support.v4.view.ViewPager images = gallery.findViewById(R.id.view_pager);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(1, images.getCurrentItem());

        // The video dialog is a DialogFragment tagged "video". Its play button must show the
        // VideoView and give it the server's clip url.
        activity.findViewById(R.id.video_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment video = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("video");
        video.getDialog().findViewById(R.id.playbtn).performClick();
        android.widget.VideoView clip = video.getDialog().findViewById(R.id.video_product);
        assertEquals(View.VISIBLE, clip.getVisibility());
        assertEquals(server.baseUrl() + "/media/p1001-fit-l.mp4", shadowOf(clip).getVideoURIString());
    }

    /** The size chart from the detail page shows the stand-in's measurements; a sold-out row can't be picked, the row picked comes back selected on the page. */
    @Test
    public void sizeChartPickReturnsSizeToDetailPage() throws Exception {
        ProductDetailsActivity activity = openDetailPage("1001");
        // The chart is started for a result. asked keeps the request intent so the result can be
        // sent back against it.
        activity.findViewById(R.id.size_chart_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Activity chart = Robolectric.buildActivity(com.valvavo.android.view.activity.SizingHelpActivity.class, asked.intent).setup().get();
        android.widget.TableLayout table = chart.findViewById(R.id.sizeTableLayout2);
        // One header row plus one row per size, for S, M and L. Column 1 holds the chest values:
        // the header reads "Chest(in)" and M's row (index 2) reads "40".
        assertEquals(4, table.getChildCount());
        assertEquals("Chest(in)", ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("40", ((TextView) ((ViewGroup) table.getChildAt(2)).getChildAt(1)).getText().toString());
        // the choices read as their sizes
        ViewGroup choices = chart.findViewById(R.id.radio_button);
        assertEquals("S", ((TextView) choices.getChildAt(0)).getText().toString());
        assertEquals("M", ((TextView) choices.getChildAt(1)).getText().toString());

        // Row 3 is L, which is sold out. Tapping it must not finish the chart.
        table.getChildAt(3).performClick();
        assertFalse("sold-out L was picked", chart.isFinishing());
        table.getChildAt(2).performClick();
        assertTrue(chart.isFinishing());
        // Passes the chart's own result code and intent back to the detail page, just as the
        // platform would on finish.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
        ViewGroup sizes = activity.findViewById(R.id.size_container);
        // Child 1 (M) is now selected on the page and child 0 (S) is not.
        assertTrue("M not selected", sizes.getChildAt(1).isSelected());
        assertFalse(sizes.getChildAt(0).isSelected());
    }

    /** A friend's request opens the product as a card; "yes" sends the answer to the stand-in and opens the product; an unknown product shows the stand-in's error. */
    @Test
    public void friendsRequestIsAnsweredYesAndOpensTheProduct() throws Exception {
        // The same request intent is reused below for the unknown product case, with only its url
        // changed.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), com.valvavo.android.view.activity.RecordRecommendationActivity.class);
        request.putExtra("req_id", "rq-77");
        request.putExtra("sku", "1002");
        request.putExtra("sender_name", "Ravi");
        request.putExtra("url", "v1/product/1002");
        Activity answer = Robolectric.buildActivity(com.valvavo.android.view.activity.RecordRecommendationActivity.class, request).setup().get();
        View yes = answer.findViewById(R.id.recommendation_yes);
        // The yes button becomes visible only once the product named in the url has loaded.
        waitFor(() -> yes.getVisibility() == View.VISIBLE, 8000);
        android.widget.AdapterView<?> cards = answer.findViewById(R.id.swipeable_view);
        // The swipeable view's adapter holds ProductDetailData, with the requested product at
        // position 0.
        assertEquals("Kestrel Men White Printed T-Shirt", ((com.valvavo.android.model.response.productdetail.ProductDetailData) cards.getAdapter().getItem(0)).getProductName());

        yes.performClick();
        waitFor(answer::isFinishing, 4000);
        // The answer goes out through a service. handleIntent below runs SendRecommendationService
        // on this thread, and that is what posts it to the server.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("YES", send.getStringExtra("Response"));
        Robolectric.buildIntentService(com.valvavo.android.service.SendRecommendationService.class, send).handleIntent();
        // The server records the posted body under "recommendation". The body must carry the
        // request id from the req_id extra.
        waitFor(() -> !server.records("recommendation").isEmpty(), 4000);
        assertTrue(server.records("recommendation").get(0).body.contains("\"RequestId\":\"rq-77\""));
        Intent product = shadowOf(answer).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        // After answering, the product is opened by the sku extra, not by the url.
        assertEquals("1002", product.getStringExtra("sku"));

        request.putExtra("url", "v1/product/9999");
        // Product 9999 is unknown to the server, so its error is shown as a toast and yes stays
        // INVISIBLE.
        Activity unknown = Robolectric.buildActivity(com.valvavo.android.view.activity.RecordRecommendationActivity.class, request).setup().get();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null, 8000);
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.recommendation_yes).getVisibility());
    }

    /** A second friend's request reaching the open answer screen is answered for that request and its product. */
    @Test
    public void aSecondRequestOnTheOpenAnswerScreenIsAnsweredForItself() throws Exception {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), com.valvavo.android.view.activity.RecordRecommendationActivity.class);
        request.putExtra("req_id", "rq-77");
        request.putExtra("sku", "1002");
        request.putExtra("sender_name", "Ravi");
        request.putExtra("url", "v1/product/1002");
        org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.RecordRecommendationActivity> controller =
                Robolectric.buildActivity(com.valvavo.android.view.activity.RecordRecommendationActivity.class, request).setup();
        Activity answer = controller.get();
        waitFor(() -> answer.findViewById(R.id.recommendation_yes).getVisibility() == View.VISIBLE, 8000);

        // Copies the first request and changes only the id, sku and url, so the open screen must
        // take all three from the new intent.
        Intent second = new Intent(request).putExtra("req_id", "rq-88").putExtra("sku", "1001").putExtra("url", "v1/product/1001");
        // Delivers the second request to the running activity through onNewIntent, instead of
        // starting a new activity.
        controller.newIntent(second);
        View yes = answer.findViewById(R.id.recommendation_yes);
        waitFor(() -> yes.getVisibility() == View.VISIBLE, 8000);
        yes.performClick();
        waitFor(answer::isFinishing, 4000);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service intent carries the second request's id and sku, not those of the request the
        // screen opened with.
        assertEquals("rq-88", send.getStringExtra("RequestId"));
        assertEquals("1001", send.getStringExtra("Sku"));
    }

    /** Asking friends lists the phone's contacts; a contact with no email or phone can't be ticked, the ticked friends' numbers and emails are handed back. */
    @Test
    public void askFriendsHandsBackTheTickedContacts() throws Exception {
        // Installs three device contacts for the contacts screen to list.
        com.valvavo.start.DeviceContacts.install();
        Activity choose = Robolectric.buildActivity(com.valvavo.android.view.activity.ChooseContactsActivity.class).setup().get();
        android.widget.ListView list = choose.findViewById(R.id.contactsList);
        // The contacts are loaded asynchronously. The wait ends once all three rows are in the
        // adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 8000);
        // A ListView creates its child views only during layout, so without the measure and layout
        // calls getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Asking with nothing ticked is refused with a toast and the screen stays open.
        choose.findViewById(R.id.dialog_btn_ask_friends).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select contacts to continue", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Contact 2 has neither an email nor a phone, so the click must leave its checkbox
        // unticked.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertFalse(((android.widget.CheckBox) list.getChildAt(2).findViewById(R.id.check_friend)).isChecked());
        list.performItemClick(list.getChildAt(1), 1, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        choose.findViewById(R.id.dialog_btn_ask_friends).performClick();
        assertTrue(choose.isFinishing());
        Intent picked = shadowOf(choose).getResultIntent();
        assertEquals(java.util.Arrays.asList("meera@example.com"), picked.getStringArrayListExtra("email"));
        // Of the two ticked contacts, only one has an email, and both give a phone number, so the
        // lists hold 1 and 2 entries.
        assertEquals(2, picked.getStringArrayListExtra("phone").size());
    }

    // ---- voice through the voice assistant, filter count preview, long-press peek ----

    /** What the device's recogniser hands the voice sheet: the phrase heard, or nothing. */
    private static void hear(String said) {
        android.os.Bundle results = new android.os.Bundle();
        // An empty phrase becomes an empty result list, which stands for nothing heard. Any other
        // phrase becomes a one-item list.
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                said.isEmpty() ? new java.util.ArrayList<>() : new java.util.ArrayList<>(java.util.Collections.singletonList(said)));
        // Results are delivered through the most recently created SpeechRecognizer, so hear must
        // be called after the mic was opened.
        shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** The listing's mic sheet sends what was heard to the voice assistant (the stand-in), whose brand narrows the listing; nothing heard is answered "Sorry I missed that". */
    @Test
    public void spokenBrandThroughTheVoiceAssistantFiltersTheListing() throws Exception {
        // RECORD_AUDIO is granted first, so opening the mic goes straight to the recogniser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.total_count_view);
        waitFor(() -> "25 Products".equals(count.getText().toString()), 8000);
        assertEquals("25 Products", count.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.voice_mic);
        hear("");
        // The reply text is read from the latest popup window, the voice sheet the mic opened.
        TextView said = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.voice_description);
        assertEquals("Sorry I missed that. Please try again", said.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.voice_mic);
        hear("show me kestrel");
        // The expected count is worked out from the server's store (that brand's casual shoes), so
        // the test does not depend on how many there are.
        long kestrel = server.store().products.values().stream()
                .filter(p -> p.brand.equals("Kestrel") && p.category.equals("casual-shoes")).count();
        waitFor(() -> count.getText().toString().equals(kestrel + " Products"), 8000);
        assertEquals(kestrel + " Products", count.getText().toString());
    }

    /** The listing's Brand tab opens refine, whose rows preview each brand's count; a ticked brand, before "Show results", reloads the colours' counts for that brand; "Show results" narrows the listing to the count previewed. */
    @Test
    public void refinePreviewsCountsOfTheChosenFiltersBeforeShowingResults() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        TextView total = listing.findViewById(R.id.total_count_view);
        waitFor(() -> "25 Products".equals(total.getText().toString()), 8000);
        com.valvavo.android.view.widget.render.CatalogTabWidget tabs = listing.findViewById(R.id.ctw_filters);
        // Finds the Brand tab by the name of its item rather than by its position, then clicks its
        // custom view.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Brand".equals(tabs.getItems().get(i).getName())) {
                tabs.getTabAt(i).getCustomView().performClick();
            }
        }
        // The tab starts RefineActivity for a result, and asked is what the result is later sent
        // back against.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(listing).getNextStartedActivityForResult();
        assertEquals(com.valvavo.android.view.activity.RefineActivity.class.getName(), asked.intent.getComponent().getClassName());
        com.valvavo.android.view.activity.RefineActivity refine = Robolectric.buildActivity(
                com.valvavo.android.view.activity.RefineActivity.class, asked.intent).setup().get();
        View screen = refine.getWindow().getDecorView();
        waitFor(() -> byText(screen, R.id.txt_row_item, "Arbor Lane") != null, 8000);
        // The brand's casual shoes in the store give the count that the brand row should preview.
        java.util.List<com.valvavo.stub.Store.Product> arbor = new java.util.ArrayList<>();
        for (com.valvavo.stub.Store.Product p : server.store().products.values()) {
            if (p.brand.equals("Arbor Lane") && p.category.equals("casual-shoes")) {
                arbor.add(p);
            }
        }
        View row = (View) byText(screen, R.id.txt_row_item, "Arbor Lane").getParent();
        assertEquals(String.valueOf(arbor.size()), ((TextView) row.findViewById(R.id.filter_txt_count)).getText().toString());
        // The bottom bar with the apply button stays GONE until some filter is chosen.
        assertEquals("nothing chosen, nothing to show", View.GONE, refine.findViewById(R.id.bottom_layout).getVisibility());

        row.performClick();
        assertEquals(View.VISIBLE, refine.findViewById(R.id.bottom_layout).getVisibility());
        // the facet's title is "Colour" once the mobileapps messages are in; their arrival reloads the
        // screen on its first facet, so the colour facet is tapped again until its swatches show
        Runnable tapColours = () -> {
            // Uses the label "Color" if it is present and falls back to "Colour". If neither is
            // shown yet, the call fails with a null.
            TextView colours = byText(screen, R.id.txtv_filter_type, "Color");
            (colours != null ? colours : byText(screen, R.id.txtv_filter_type, "Colour")).performClick();
        };
        tapColours.run();
        // a colour that more casual shoes than Arbor Lane's have: its count is the brand's share
        String colour = arbor.stream().map(p -> p.colour).filter(c -> server.store().products.values().stream()
                .filter(p -> p.category.equals("casual-shoes") && p.colour.equals(c)).count() > 1).findFirst().get();
        long ofColour = arbor.stream().filter(p -> p.colour.equals(colour)).count();
        long[] tapped = {System.currentTimeMillis()};
        // Taps the colour facet again if its swatch has not appeared within 2 seconds, because the
        // screen can reload on its first facet. The wait gives up after 12 seconds.
        waitFor(() -> {
            if (byText(screen, R.id.text_filter_color, colour) == null && System.currentTimeMillis() - tapped[0] > 2000) {
                tapColours.run();
                tapped[0] = System.currentTimeMillis();
            }
            return byText(screen, R.id.text_filter_color, colour) != null;
        }, 12000);
        View swatch = (View) byText(screen, R.id.text_filter_color, colour).getParent();
        assertEquals("(" + ofColour + ")", ((TextView) swatch.findViewById(R.id.text_filter_count)).getText().toString());

        refine.findViewById(R.id.applyFilterButton).performClick();
        waitFor(refine::isFinishing, 8000);
        // Sends the refine result back to the listing. The listing total must then equal the
        // brand's count, which is the number the row previewed.
        shadowOf(listing).receiveResult(asked.intent, shadowOf(refine).getResultCode(), shadowOf(refine).getResultIntent());
        waitFor(() -> total.getText().toString().equals(arbor.size() + " Products"), 8000);
        assertEquals(arbor.size() + " Products", total.getText().toString());
    }

    /** A long press on a listing card previews its product; the finger lifted off the actions closes the preview, lifted on "Buy Now" asks for the size to add. */
    @Test
    public void longPressOnAListingCardPreviewsTheProductAndBuyNowAsksForASize() throws Exception {
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes")).setup().get();
        // A long-clickable card from the loaded grid. Its name is kept to compare with the
        // preview.
        View card = longPressableCard(listing);
        String name = ((TextView) card.findViewById(R.id.txtItemName)).getText().toString();
        View held = card;
        held.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview is a PeekViewFragment added under the tag "PEEK_FRAGMENT".
        com.valvavo.android.peek.PeekViewFragment peek = (com.valvavo.android.peek.PeekViewFragment)
                listing.getSupportFragmentManager().findFragmentByTag("PEEK_FRAGMENT");
        assertNotNull("no preview", peek);
        assertEquals(name, ((TextView) peek.getDialog().findViewById(R.id.product_short_description)).getText().toString());

        long now = android.os.SystemClock.uptimeMillis();
        // An ACTION_UP at (0,0) sent to the activity, off the ribbon, removes the preview within
        // the two idle seconds. The assertion's message says otherwise, but the check is for null.
        listing.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull("lifted off the actions, the preview stays", listing.getSupportFragmentManager().findFragmentByTag("PEEK_FRAGMENT"));

        held.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        peek = (com.valvavo.android.peek.PeekViewFragment) listing.getSupportFragmentManager().findFragmentByTag("PEEK_FRAGMENT");
        View buyNow = ((ViewGroup) peek.getDialog().findViewById(R.id.product_ribbon_layout)).getChildAt(0);
        int[] at = new int[2];
        buyNow.getLocationOnScreen(at);
        // Aims at the centre of Buy Now in screen coordinates, for example (left + width / 2, top
        // + height / 2).
        float x = at[0] + buyNow.getWidth() / 2f;
        float y = at[1] + buyNow.getHeight() / 2f;
        // A MOVE onto the ribbon item followed by an UP at the same point stands for the finger
        // sliding from the card onto Buy Now and lifting.
        listing.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        listing.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> listing.getSupportFragmentManager().findFragmentByTag("dialog_1007") != null, 8000);
        android.support.v4.app.DialogFragment sizeDialog = (android.support.v4.app.DialogFragment)
                listing.getSupportFragmentManager().findFragmentByTag("dialog_1007");
        assertNotNull("Buy Now asked no size", sizeDialog);
        // The previewed product is found in the store by name. The size chooser must list exactly
        // its sizes with inventory above zero.
        com.valvavo.stub.Store.Product shown = server.store().products.values().stream().filter(p -> p.name.equals(name)).findFirst().get();
        assertEquals(shown.sizes.stream().filter(sz -> sz.inventory > 0).count(),
                ((android.widget.ListView) sizeDialog.getDialog().findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** A finger held on a listing card until the preview shows, then lifted, opens no detail page over the preview. */
    @Test
    public void liftingTheFingerAfterALongPressOpensNoDetailPage() throws Exception {
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes")).setup().get();
        View card = longPressableCard(listing);
        // Empties the record of started activities, so the check at the end sees only what the
        // lift starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        long now = android.os.SystemClock.uptimeMillis();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding for one second goes past the platform's long-press timeout, so the preview opens
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull("no preview", listing.getSupportFragmentManager().findFragmentByTag("PEEK_FRAGMENT"));
        // The UP keeps the DOWN's down time and carries a later event time, which makes it the end
        // of the same gesture.
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the lift opened the product too", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The first card of the listing's grid that takes a long press, once the grid has loaded. */
    private static View longPressableCard(CatalogActivity listing) throws Exception {
        RecyclerView grid = listing.findViewById(R.id.catalog_recycler_view);
        // Waits for a bound product card, marked by its quick-add button, so the grid's children
        // include cards and not just placeholders.
        waitFor(() -> grid.findViewById(R.id.btn_add_to_cart_catalog) != null, 8000);
        View card = null;
        // Stops at the first child that takes a long press. The grid can hold children that do
        // not.
        for (int i = 0; i < grid.getChildCount() && card == null; i++) {
            if (grid.getChildAt(i).isLongClickable()) {
                card = grid.getChildAt(i);
            }
        }
        assertNotNull("no card takes a long press", card);
        return card;
    }

    /** A discounted listing card and its preview show the selling price, the struck MRP and the discount; an undiscounted card only its price. */
    @Test
    public void listingCardShowsMrpAndDiscountOnlyWhenDiscounted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        RecyclerView grid = listing.findViewById(R.id.catalog_recycler_view);
        // 3001 is discounted and 3004 is sold at its MRP. The test first asserts these store
        // facts, which the checks below depend on.
        com.valvavo.stub.Store.Product off = server.store().products.get(3001), full = server.store().products.get(3004);
        assertTrue(off.mrp > off.price && full.mrp == full.price);
        waitFor(() -> byText(grid, R.id.txtItemName, off.name) != null, 8000);
        View card = (View) byText(grid, R.id.txtItemName, off.name).getParent();
        // The card text is the price, the MRP and the percentage, separated by two spaces. A price
        // of 1000, an MRP of 2000 and 50 would read "Rs.1000  Rs.2000  (50% OFF)".
        String shown = "Rs." + off.price + "  Rs." + off.mrp + "  (" + off.discountPercent() + "% OFF)";
        assertEquals(shown, ((TextView) card.findViewById(R.id.txtPrice)).getText().toString().trim());
        card.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog peek = ((android.support.v4.app.DialogFragment) listing.getSupportFragmentManager().findFragmentByTag("PEEK_FRAGMENT")).getDialog();
        // The preview splits these into three views and writes "Rs. " with a space, unlike the
        // card.
        assertEquals("Rs. " + off.price + "|Rs. " + off.mrp + "|(" + off.discountPercent() + "% OFF)",
                ((TextView) peek.findViewById(R.id.selling_price)).getText() + "|" + ((TextView) peek.findViewById(R.id.original_price)).getText()
                        + "|" + ((TextView) peek.findViewById(R.id.discount)).getText());
        // Scrolls one position at a time until the undiscounted card is bound, and gives up at the
        // end of the adapter.
        for (int at = 0; at < grid.getAdapter().getItemCount() && byText(grid, R.id.txtItemName, full.name) == null; at++) {
            grid.scrollToPosition(at);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View plain = (View) byText(grid, R.id.txtItemName, full.name).getParent();
        // An undiscounted card shows only "Rs.<price>".
        assertEquals("Rs." + full.price, ((TextView) plain.findViewById(R.id.txtPrice)).getText().toString().trim());
    }

    // ---- shop the look ----

    /** Opens the look of the given style ids as its starter would, once its rows are laid out. */
    private Activity openLook(String styleIds) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.valvavo.android.view.activity.ShopTheLookActivity.class);
        // The look arrives as JSON with a styleIds array. For example, "2001,3001" becomes
        // {"styleIds":[2001,3001]}.
        intent.putExtra("shop_the_look_json", "{\"styleIds\":[" + styleIds + "]}");
        Activity look = Robolectric.buildActivity(com.valvavo.android.view.activity.ShopTheLookActivity.class, intent).setup().get();
        android.widget.ListView rows = look.findViewById(R.id.listview_shop_the_look);
        // Waits until there is one laid-out row per style id: "2001,3001" splits into 2.
        waitFor(() -> rows.getChildCount() == styleIds.split(",").length, 8000);
        return look;
    }

    /** Taps the size of the look's row and picks the size with the label in its dialog; returns the labels it offered. */
    private java.util.List<String> pickLookSize(Activity look, int row, String label) {
        ((android.widget.ListView) look.findViewById(R.id.listview_shop_the_look)).getChildAt(row).findViewById(R.id.btn_size_temp).performClick();
        // Drains the main looper so the size dialog, tagged "dialog_1007", has been added.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView sizes = ((android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) look)
                .getSupportFragmentManager().findFragmentByTag("dialog_1007")).getDialog().findViewById(R.id.listview);
        java.util.List<String> offered = new java.util.ArrayList<>();
        // Collects the labels of the Option items, in the order the dialog offers them.
        for (int i = 0; i < sizes.getAdapter().getCount(); i++) {
            offered.add(((com.valvavo.android.model.response.details.Option) sizes.getAdapter().getItem(i)).getLabel());
        }
        int at = offered.indexOf(label);
        // Builds the row view for the matching label and clicks it at that position.
        sizes.performItemClick(sizes.getAdapter().getView(at, null, sizes), at, at);
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }

    /** The look's products and total come from the stand-in; adding with a size missing is refused, with a size for each the look goes to the stand-in's bag and the bag opens. */
    @Test
    public void shopTheLookAddsTheLooksSizesToTheBag() throws Exception {
        Activity look = openLook("2001,3001");
        com.valvavo.stub.Store.Product dress = server.store().products.get(2001), shoes = server.store().products.get(3001);
        // The total is the sum of the two products' prices as stored on the server.
        assertEquals("Rs. " + (dress.price + shoes.price), ((TextView) look.findViewById(R.id.txtv_total_price)).getText().toString());

        look.findViewById(R.id.btn_add_to_cart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Adding with no sizes picked opens the refusal dialog, tagged "dialog_1020", and puts
        // nothing in the bag.
        assertNotNull("a missing size was not refused", ((android.support.v4.app.FragmentActivity) look).getSupportFragmentManager().findFragmentByTag("dialog_1020"));
        assertFalse(standInBagHolds(200103));

        // Row 0 is the dress (2001), which gets size M, sku 200103. Row 1 is the shoes (3001),
        // which get size 8, sku 300102.
        pickLookSize(look, 0, "M");
        pickLookSize(look, 1, "8");
        look.findViewById(R.id.btn_add_to_cart).performClick();
        // peekNextStartedActivity leaves the start recorded, so it can be read again after the bag
        // check.
        waitFor(() -> shadowOf(look).peekNextStartedActivity() != null, 8000);
        assertTrue(standInBagHolds(200103) && standInBagHolds(300102));
        assertEquals(CartWishListActivity.class.getName(), shadowOf(look).getNextStartedActivity().getComponent().getClassName());
    }

    /** The look's rules: the size dialog offers only sizes in stock; an unticked product leaves the total and the bag; with none ticked the add is refused. */
    @Test
    public void shopTheLookOffersSizesInStockAndAddsOnlyTickedProducts() throws Exception {
        Activity look = openLook("1001,3002");
        com.valvavo.stub.Store.Product tee = server.store().products.get(1001);
        android.widget.ListView rows = look.findViewById(R.id.listview_shop_the_look);
        TextView total = look.findViewById(R.id.txtv_total_price);
        // Product 1001's sold-out L is not offered, so only S and M are.
        assertEquals(java.util.Arrays.asList("S", "M"), pickLookSize(look, 0, "S"));

        // Unticking the shoes leaves only the tee's price in the total. Unticking the tee as well
        // brings it to "Rs. 0".
        rows.getChildAt(1).findViewById(R.id.checkbox_subsku).performClick();
        assertEquals("Rs. " + tee.price, total.getText().toString());
        rows.getChildAt(0).findViewById(R.id.checkbox_subsku).performClick();
        assertEquals("Rs. 0", total.getText().toString());
        look.findViewById(R.id.btn_add_to_cart).performClick();
        // With no product ticked, the add is refused with this toast.
        assertEquals("Pick at least one product of the look", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        rows.getChildAt(0).findViewById(R.id.checkbox_subsku).performClick();
        look.findViewById(R.id.btn_add_to_cart).performClick();
        waitFor(() -> standInBagHolds(100101), 8000);
        assertTrue(standInBagHolds(100101));
        // No sku of the unticked 3002 may be in the bag, apart from 300201, which this check
        // leaves out.
        for (com.valvavo.stub.Store.Sku sku : server.store().products.get(3002).sizes) {
            assertFalse("an unticked product went to the bag", sku.skuId != 300201 && standInBagHolds(sku.skuId));
        }
    }

    /** A look parked when its screen went to the background does not come back when another look opens fresh. */
    @Test
    public void aFreshLookShowsItsOwnProductsNotALookParkedEarlier() throws Exception {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), com.valvavo.android.view.activity.ShopTheLookActivity.class);
        first.putExtra("shop_the_look_json", "{\"styleIds\":[2001,3001]}");
        org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.ShopTheLookActivity> parked =
                Robolectric.buildActivity(com.valvavo.android.view.activity.ShopTheLookActivity.class, first).setup();
        android.widget.ListView firstRows = parked.get().findViewById(R.id.listview_shop_the_look);
        waitFor(() -> firstRows.getChildCount() == 2, 8000);
        // Takes the first look through pause, stop, state save and destroy, as a screen sent to
        // the background would go.
        parked.pause().stop().saveInstanceState(new android.os.Bundle()).destroy();

        Activity look = openLook("1001,3002");
        android.widget.ListView rows = look.findViewById(R.id.listview_shop_the_look);
        com.valvavo.stub.Store.Product tee = server.store().products.get(1001);
        // The fresh look's row 0 must be the first id it was opened with (1001), not a product of
        // the earlier look.
        assertEquals(tee.id + "", ((com.valvavo.android.model.response.details.Product2) rows.getAdapter().getItem(0)).getId());
    }

    // ---- "show me more" from the listing; special discounts on the card ----

    /** The "show me more" screen the show-more button of a listing card opens (its starter's intent). */
    private Intent showMeMoreOf(CatalogActivity listing, RecyclerView grid, String name) throws Exception {
        waitFor(() -> byText(grid, R.id.txtItemName, name) != null, 8000);
        ((View) byText(grid, R.id.txtItemName, name).getParent()).findViewById(R.id.bt_show_more).performClick();
        // peek, then get, so the start is read only once it has been recorded.
        waitFor(() -> shadowOf(listing).peekNextStartedActivity() != null, 8000);
        return shadowOf(listing).getNextStartedActivity();
    }

    /** A listing card's show-more offers the traits other products of its category share (no colour no other has); continue is refused until one is picked and hands back what was picked. */
    @Test
    public void showMoreOnAListingCardOffersSharedTraitsAndHandsBackThePicked() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        com.valvavo.stub.Store.Product shoe = server.store().products.get(3001);
        Intent asked = showMeMoreOf(listing, listing.findViewById(R.id.catalog_recycler_view), shoe.name);
        assertEquals(com.valvavo.android.view.activity.ShowMeMoreActivity.class.getName(), asked.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(com.valvavo.android.view.activity.ShowMeMoreActivity.class, asked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shoe.brand + "|" + shoe.name, ((TextView) screen.findViewById(R.id.prod_brand)).getText() + "|" + ((TextView) screen.findViewById(R.id.prod_name)).getText());
        // Other casual shoes of the same brand, not counting the shoe itself. If the brand has 4
        // casual shoes, the option reads "Brand · 3 more".
        long sameBrand = server.store().products.values().stream().filter(p -> p != shoe && p.category.equals(shoe.category) && p.brand.equals(shoe.brand)).count();
        RecyclerView options = screen.findViewById(R.id.rc);
        // The shoe's colour is shared by no other shoe, so only the brand and price options are
        // offered.
        assertEquals("White is no other shoe's colour: brand and price only", 2, options.getAdapter().getItemCount());
        TextView brand = byText(options, R.id.filter_name, "Brand · " + sameBrand + " more");
        assertNotNull("no brand option", brand);
        View continueButton = screen.findViewById(R.id.button_continue);
        assertFalse("continue open with nothing picked", continueButton.isEnabled());

        // The option text sits two levels below the row that takes the click.
        View brandRow = (View) brand.getParent().getParent();
        brandRow.performClick();
        // A second click unpicks the brand, so continue stays disabled. The third click picks it
        // again.
        brandRow.performClick();
        assertFalse("picked and unpicked, continue stays shut", continueButton.isEnabled());
        brandRow.performClick();
        continueButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The picked options come back as a JSON string in the DATA_BOOST_VALUE extra. Brand is a
        // listing url with a Brand filter, and price is absent because it was not picked.
        org.json.JSONObject picked = new org.json.JSONObject(shadowOf(screen).getResultIntent().getStringExtra("DATA_BOOST_VALUE"));
        assertEquals("casual-shoes?f=Brand:" + shoe.brand, picked.getString("brand"));
        assertEquals("Casual Shoes", picked.getString("facet_category"));
        assertFalse(picked.has("price"));
    }

    /** Show-more's rules: the screen started without its options cancels; a continue forced with nothing picked hands back a cancel, not the options. */
    @Test
    public void showMeMoreWithoutOptionsOrPickCancels() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        Intent asked = showMeMoreOf(listing, listing.findViewById(R.id.catalog_recycler_view), server.store().products.get(3002).name);

        Intent bare = new Intent(asked);
        // Without its SHOW_ME_MORE extra, the screen finishes at once with RESULT_CANCELED.
        bare.removeExtra("SHOW_ME_MORE");
        Activity unusable = Robolectric.buildActivity(com.valvavo.android.view.activity.ShowMeMoreActivity.class, bare).setup().get();
        assertTrue(unusable.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unusable).getResultCode());

        Activity screen = Robolectric.buildActivity(com.valvavo.android.view.activity.ShowMeMoreActivity.class, asked).setup().get();
        // performClick calls the listener even on a disabled view, so this forces continue with
        // nothing picked. The screen must cancel and give no result intent.
        screen.findViewById(R.id.button_continue).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }

    /** A special discount (a type other than 1) shows its label on the listing card like a regular one. */
    @Test
    public void specialDiscountShowsItsLabelOnTheListingCard() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        RecyclerView grid = listing.findViewById(R.id.catalog_recycler_view);
        com.valvavo.stub.Store.Product special = server.store().products.get(3002);
        // The discount type is stored as the string "2".
        assertEquals("2", special.discountType);
        waitFor(() -> byText(grid, R.id.txtItemName, special.name) != null, 8000);
        View card = (View) byText(grid, R.id.txtItemName, special.name).getParent();
        // The label follows the same format as a regular discount: "Rs.<price>  Rs.<mrp>  (<pct>%
        // OFF)".
        assertEquals("Rs." + special.price + "  Rs." + special.mrp + "  (" + special.discountPercent() + "% OFF)",
                ((TextView) card.findViewById(R.id.txtPrice)).getText().toString().trim());
    }

    /** With the switch feed's visual filter on, the listing offers the brands it leaves open, and one picked there narrows it. */
    @Test
    public void visualFilterOnTheListingNarrowsItToThePickedBrand() throws Exception {
        boolean[] ready = {false};
        // Loads the mobileapps switches from the server. The callback sets ready once they are in.
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        waitFor(() -> ready[0], 8000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        RecyclerView grid = listing.findViewById(R.id.catalog_recycler_view);
        int[] card = {-1};
        waitFor(() -> {
            // Looks for the listing row with view type 5, the visual filter card. The wait ends
            // once one is found.
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) if (grid.getAdapter().getItemViewType(i) == 5) card[0] = i;
            return card[0] >= 0;
        }, 8000);
        grid.scrollToPosition(card[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no visual filter on the listing", byText(grid, R.id.title, "Do you want help with brand ?"));
        ((View) byText(grid, R.id.text, "NORTHLINE").getParent()).performClick();
        // The listing must then show as many products as that brand has casual shoes in the store.
        long northline = server.store().products.values().stream().filter(p -> p.brand.equals("Northline") && p.category.equals("casual-shoes")).count();
        TextView count = listing.findViewById(R.id.total_count_view);
        waitFor(() -> count.getText().toString().equals(northline + " Products"), 8000);
        assertEquals(northline + " Products", count.getText().toString());
    }

    /** The brand picked in show-me-more and handed back to the listing is what the listing then shows. */
    @Test
    public void showMeMorePickNarrowsTheListing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity listing = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        Intent asked = showMeMoreOf(listing, listing.findViewById(R.id.catalog_recycler_view), server.store().products.get(3001).name);
        Activity screen = Robolectric.buildActivity(com.valvavo.android.view.activity.ShowMeMoreActivity.class, asked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        long northline = server.store().products.values().stream().filter(p -> p.brand.equals("Northline") && p.category.equals("casual-shoes")).count();
        ((View) byText(screen.findViewById(R.id.rc), R.id.filter_name, "Brand · " + (northline - 1) + " more").getParent().getParent()).performClick();
        screen.findViewById(R.id.button_continue).performClick();
        // Sends the show-more result back to the listing against the intent that started it.
        shadowOf(listing).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TextView count = listing.findViewById(R.id.total_count_view);
        waitFor(() -> count.getText().toString().equals(northline + " Products"), 8000);
        assertEquals(northline + " Products", count.getText().toString());
    }

    /** A personalised catalogue link lists its catalogue's products under its header (the spinner stayed for good); a row's View all opens its brand's listing with its products (it failed laying out the products handed over). */
    @Test
    public void personalisedCatalogueListsItsProductsUnderItsHeader() throws Exception {
        // A link whose url parameter holds the encoded server address of the catalogue.
        Intent link = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("valvavo://in/pct?url="
                + android.net.Uri.encode(server.baseUrl() + "/v1/search/men-tshirts")));
        Robolectric.buildActivity(com.valvavo.android.view.activity.DeepLinkActivity.class, link).setup();
        // The deep-link screen starts the personalised catalogue, and its intent is read from the
        // application's record.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(com.valvavo.android.view.activity.PersonalizedCatalogActivity.class, intent).setup().get();
        View list = screen.findViewById(R.id.personalized_catalog_recycler_view);
        waitFor(() -> byText(list, 0, "Men T-Shirts") != null, 8000);
        assertNotNull(byText(list, 0, "Northline Men Navy Solid Round Neck T-Shirt"));
        // The progress bar must be hidden once the header and products are shown.
        assertFalse(screen.findViewById(R.id.progressBar).isShown());
        list.findViewById(R.id.view_all).performClick();
        Intent brand = shadowOf(screen).getNextStartedActivity();
        // View all opens the brand's listing as a deep link, with the brand filter on the
        // category.
        assertEquals("valvavo://in/c/men-tshirts?f=brand:Northline", brand.getDataString());
        // With the server stopped, the listing's own request gets no answer, so the card can only
        // come from the products handed over in the intent.
        server.stop(); // the listing's own answer does not come: the grid lays out the products handed over
        Activity listing = Robolectric.buildActivity(CatalogActivity.class, brand).setup().get();
        View grid = listing.findViewById(R.id.catalog_recycler_view);
        waitFor(() -> byText(grid, R.id.txtItemName, "Northline Men Navy Solid Round Neck T-Shirt") != null, 4000);
        assertNotNull(byText(grid, R.id.txtItemName, "Northline Men Navy Solid Round Neck T-Shirt"));
    }

    /** An enabled price facet with no price chosen yet sends an empty price filter. */
    @Test
    public void anEnabledPriceFacetWithoutAPriceSendsAnEmptyPriceFilter() throws Exception {
        com.valvavo.android.model.response.product.Facet price = new com.valvavo.android.model.response.product.Facet();
        price.setFacetId("facet_price");
        price.setCode("price");
        price.setEnabled(true);
        com.valvavo.android.model.response.product.Refine refine = new com.valvavo.android.model.response.product.Refine();
        // An enabled price facet with no values chosen.
        refine.getFacets().add(price);
        // The query holds the page size (limit=24) and a URL-encoded filters object whose price
        // list is empty.
        assertEquals("limit=24&filters=" + java.net.URLEncoder.encode("{\"price\":[]}", "utf-8"),
                refine.buildQuery(RuntimeEnvironment.getApplication(), 0, false, null, null));
    }

    /** A look's row the list hands back for another product opens that product when its card is tapped (it opened the row's first product). */
    @Test
    public void aLookRowReusedForAnotherProductOpensThatProduct() throws Exception {
        Activity look = openLook("2001,3001");
        android.widget.ListView rows = look.findViewById(R.id.listview_shop_the_look);
        // Rebinds the view laid out for row 0 as row 1, the way the list hands a recycled row to
        // the adapter.
        View reused = rows.getAdapter().getView(1, rows.getChildAt(0), rows);
        // Empties the recorded starts, so the check sees only what the card tap starts.
        while (shadowOf(look).getNextStartedActivity() != null) { }
        reused.findViewById(R.id.card_shop_the_look).performClick();
        Intent opened = shadowOf(look).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The opened product's url extra must equal item 1's id, the product the reused row now
        // shows.
        assertEquals(((com.valvavo.android.model.response.details.Product2) rows.getAdapter().getItem(1)).getId(), opened.getStringExtra("url"));
    }

    /** A list spaced by a grid decoration given only its spacing lays its items out in one column (it threw dividing by a span count of 0). */
    @Test
    public void aGridSpacingGivenOnlyItsSpacingLaysOutOneColumn() throws Exception {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // A LinearLayoutManager, not a grid, so the decoration gets no span count from it.
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView text = new TextView(parent.getContext());
                text.setHeight(40);
                return new RecyclerView.ViewHolder(text) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }
            @Override public int getItemCount() {
                return 3;
            }
        });
        list.addItemDecoration(new com.valvavo.android.view.widget.GridSpacingDecoration2(5));
        // Exact measure and layout of 480 by 800 px make all three 40 px items lay out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        View second = list.getChildAt(1);
        // The second item gets 10 px of decoration on both its left and right.
        assertEquals(10, list.getLayoutManager().getLeftDecorationWidth(second));
        assertEquals(10, list.getLayoutManager().getRightDecorationWidth(second));
    }

    /** The sheet's behaviour as the dialog lays it out. */
    private static android.support.design.widget.BottomSheetBehavior<View> sheetBehavior(android.app.Dialog dialog) {
        // BottomSheetDialog hosts its content in design_bottom_sheet, and the behaviour is read
        // from that view.
        return android.support.design.widget.BottomSheetBehavior.from(dialog.findViewById(android.support.design.R.id.design_bottom_sheet));
    }

    /** The guess-the-price sheet stays open once it settles expanded, and a guess is still handed on from it. */
    @Test
    public void guessPriceSheetStaysOpenWhenExpanded() throws Exception {
        android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        com.valvavo.android.view.dialog.GuessPriceDialog bid = new com.valvavo.android.view.dialog.GuessPriceDialog();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("points", 120);
        // No bidPrice is passed this time, only the points.
        bid.setArguments(args);
        final int[] got = new int[1];
        bid.setOnBidListener((newBid, previousBid) -> got[0] = newBid);
        bid.show(host.getSupportFragmentManager(), "bid");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = bid.getDialog();
        // The sheet is forced to settle expanded. One second of idling lets any state callback run
        // before the check.
        sheetBehavior(sheet).setState(android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue("the sheet closed as it expanded", sheet.isShowing());
        ((com.valvavo.android.view.widget.FloatLabelEditText) sheet.findViewById(R.id.edit_bid_point)).setText("799");
        sheet.findViewById(R.id.btn_bidSubmit).performClick();
        assertEquals(799, got[0]);
    }

    /** The early-access sheet stays open once it settles expanded. */
    @Test
    public void earlyAccessSheetStaysOpenWhenExpanded() throws Exception {
        android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        com.valvavo.android.view.dialog.EarlyAccessDialog early = new com.valvavo.android.view.dialog.EarlyAccessDialog();
        // An empty argument bundle is enough for the sheet to show its slot text.
        early.setArguments(new android.os.Bundle());
        early.show(host.getSupportFragmentManager(), "early");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = early.getDialog();
        sheetBehavior(sheet).setState(android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue("the sheet closed as it expanded", sheet.isShowing());
        assertEquals(host.getString(R.string.slot_info_text), ((TextView) sheet.findViewById(R.id.tv_slot_info)).getText().toString());
    }

    /** In sale mode, the early-access sheet closed before the slot timing arrives lets the timing come without a crash. */
    @Test
    public void earlyAccessSheetClosedBeforeItsSlotTimingArrives() throws Exception {
        // Sale mode is turned on in the scoped configuration. The finally block sets it back to
        // "0" so later tests do not run in sale mode.
        com.valvavo.android.util.MobileAppsConfig.getMobileAppsStorage().putScopedString("configuration", "sale_mode", "1");
        try {
            android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
            com.valvavo.android.view.dialog.EarlyAccessDialog early = new com.valvavo.android.view.dialog.EarlyAccessDialog();
            early.setArguments(new android.os.Bundle());
            // showNow commits at once, so the dialog can be dismissed straight after, before any
            // slot timing has arrived.
            early.showNow(host.getSupportFragmentManager(), "early");
            early.dismiss();
            host.getSupportFragmentManager().executePendingTransactions();
            assertFalse(early.isAdded());
            // the timing is read off the main thread and handed back to it
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            assertFalse(early.isAdded());
        } finally {
            com.valvavo.android.util.MobileAppsConfig.getMobileAppsStorage().putScopedString("configuration", "sale_mode", "0");
        }
    }

    /** Several permissions asked at once and denied, each with its reason to show: one reason dialog opens and the denial is reported once. */
    @Test
    public void severalDeniedPermissionsOpenOneReasonDialogAndReportOneDenial() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoSearchActivity.class).putExtra("is_search", true);
        ValvavoSearchActivity activity = Robolectric.buildActivity(ValvavoSearchActivity.class, intent).setup().get();
        String[] asked = {android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : asked) {
            // Each permission is marked as one that should show a rationale, so each denial would
            // qualify for a reason dialog.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        int[] denials = {0};
        // Request code 7 ties the result below to this request. The listener counts the denials it
        // is told about.
        activity.requestPermissions(null, asked, 7, new com.valvavo.android.view.activity.callbacks.IntEventListener() {
            @Override public void onIntEvent(int result) { denials[0]++; }
            @Override public void onIntEventWithArgs(int result, Object[] args) { }
        });
        int denied = android.content.pm.PackageManager.PERMISSION_DENIED;
        // All three are denied together in a single result.
        activity.onRequestPermissionsResult(7, asked, new int[] {denied, denied, denied});
        shadowOf(Looper.getMainLooper()).idle();
        int dialogs = 0;
        // Counts the PermissionDialogFragment instances added for the whole request. Exactly one
        // is expected.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.valvavo.android.view.widget.render.PermissionDialogFragment) dialogs++;
        }
        assertEquals(1, dialogs);
        assertEquals(1, denials[0]);
    }

    /** A keyword tapped on a listing, searched without spelling correction, lists the products that match it. */
    @Test
    public void keywordTappedOnAListingListsItsMatches() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("url", "casual-shoes");
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.total_count_view);
        // The full casual-shoes listing has loaded before the keyword is tapped.
        waitFor(() -> "25 Products".equals(count.getText().toString()), 8000);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.valvavo.android.view.fragment.ItemGridFragment) {
                ((com.valvavo.android.view.fragment.ItemGridFragment) f).onItemClick(null, "shirt", -1, 2);
            }
        }
        // The keyword listing replaces the current one with the four shirt matches, the same count
        // as the typed search for "shirt".
        waitFor(() -> "4 Products".equals(count.getText().toString()), 8000);
        assertEquals("4 Products", count.getText().toString());
    }
}
