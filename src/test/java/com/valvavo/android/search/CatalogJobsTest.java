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

    // ---- k9b: jobs 7 to 10 (bag and wishlist, shop the look, recommendations, bids) ----

    /** True once some bag on the stand-in (a guest's or a user's) holds the size sku. */
    private boolean standInBagHolds(int skuId) {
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

    /** Logs in at the stand-in as the login screen does: the tokens kept, the profile saved. */
    private void logInAsAsha() throws Exception {
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "/auth/v1/login")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        "{\"userId\":\"asha@example.com\",\"accessKey\":\"secret123\"}")).build()).execute();
        com.valvavo.android.auth.TokenStore.getInstance().setAccessToken(r.header("At"));
        com.valvavo.android.auth.TokenStore.getInstance().setRefreshToken(r.header("Rt"));
        com.valvavo.android.model.response.address.CheckoutDetails profile = new com.valvavo.android.model.response.address.CheckoutDetails();
        profile.setTitle("u-1001");
        profile.setDescription("Asha");
        profile.setSubtitle("asha@example.com");
        profile.setPrice("9876543210");
        profile.setAvailable(true);
        AppHelper.saveLoginDetails(profile, 4, "", RuntimeEnvironment.getApplication(), false);
    }

    /** Job 7: the size picked on the detail page goes to the stand-in's bag through the "added to bag" overlay; the heart saves the product to the wishlist. */
    @Test
    public void detailPageAddsPickedSizeToBagAndSavesToWishlist() throws Exception {
        logInAsAsha();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
        intent.putExtra("url", "1001");
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        waitFor(activity::onDone, 8000);
        ViewGroup sizes = activity.findViewById(R.id.size_container);
        sizes.getChildAt(0).performClick();
        activity.findViewById(R.id.add_to_bag_button).performClick();
        waitFor(() -> standInBagHolds(100101), 8000);
        assertTrue("size S not in the stand-in's bag", standInBagHolds(100101));
        Fragment overlay = activity.getSupportFragmentManager().findFragmentByTag("overlay");
        assertNotNull("no added-to-bag overlay", overlay);
        waitFor(() -> ((TextView) overlay.getView().findViewById(R.id.btn_continue)).getText().toString().contains("("), 4000);
        assertTrue(((TextView) overlay.getView().findViewById(R.id.btn_continue)).getText().toString().startsWith(" GO TO BAG ("));

        activity.findViewById(R.id.wishlist_button).performClick();
        waitFor(() -> activity.findViewById(R.id.wishlist_button).isSelected(), 8000);
        assertTrue("not saved to the wishlist", server.store().users.get("u-1001").wishlist.contains(1001));
        assertTrue(activity.findViewById(R.id.wishlist_button).isSelected());
    }

    /** Job 7: the listing's quick add asks for the size of a product with several, and the size picked goes to the bag from the quick-add page. */
    @Test
    public void listingQuickAddAsksForSizeThenAddsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class);
        intent.putExtra("url", "shirt");
        intent.putExtra("is_search", true);
        intent.putExtra("search_string", "shirt");
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        RecyclerView grid = catalog.findViewById(R.id.catalog_recycler_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && grid.findViewById(R.id.btn_add_to_cart_catalog) != null, 8000);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        grid.findViewById(R.id.btn_add_to_cart_catalog).performClick();
        waitFor(() -> catalog.getSupportFragmentManager().findFragmentByTag("dialog_1007") != null, 8000);
        android.support.v4.app.DialogFragment sizeDialog = (android.support.v4.app.DialogFragment)
                catalog.getSupportFragmentManager().findFragmentByTag("dialog_1007");
        assertNotNull("size not asked", sizeDialog);
        android.widget.ListView sizeList = sizeDialog.getDialog().findViewById(R.id.listview);
        assertEquals(2, sizeList.getAdapter().getCount());
        sizeList.performItemClick(null, 0, 0);
        Intent quickAdd = shadowOf(catalog).getNextStartedActivity();
        assertEquals(com.valvavo.android.view.activity.AddToCartFromCatalog.class.getName(), quickAdd.getComponent().getClassName());
        assertEquals("100301", quickAdd.getStringExtra("addToCartSku"));

        Robolectric.buildActivity(com.valvavo.android.view.activity.AddToCartFromCatalog.class, quickAdd).setup();
        waitFor(() -> standInBagHolds(100301), 8000);
        assertTrue("quick add not in the stand-in's bag", standInBagHolds(100301));
    }

    /** Job 10: a guess-the-price bid: an empty or zero guess is refused, a guess is handed on with the previous bid; the early-access sheet shows its slot text and closes. */
    @Test
    public void guessPriceBidRefusesZeroAndHandsOnGuessAndEarlyAccessSheetShows() throws Exception {
        android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        com.valvavo.android.view.dialog.GuessPriceDialog bid = new com.valvavo.android.view.dialog.GuessPriceDialog();
        android.os.Bundle args = new android.os.Bundle();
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

        input.setText("0");
        sheet.findViewById(R.id.btn_bidSubmit).performClick();
        assertEquals("Enter valid guess price", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, got[0]);
        assertTrue(sheet.isShowing());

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
        assertEquals(host.getString(R.string.slot_info_text), ((TextView) earlySheet.findViewById(R.id.tv_slot_info)).getText().toString());
        earlySheet.findViewById(R.id.img_cross).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(earlySheet.isShowing());
    }
}
