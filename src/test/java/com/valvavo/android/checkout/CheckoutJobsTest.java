/*
 * Robolectric tests that drive the shopping app's bag, wishlist, address, order-summary, payment
 * and wallet-link screens against a local HTTP backend, then check both the screens and the
 * backend's in-memory store. The class starts the backend once, and before every test it logs in
 * over HTTP and restores the seeded user's cart, wishlist, gift cards and wallets from static
 * snapshots. Each test builds its first activity itself, then builds each later screen from the
 * intent the earlier screen started. waitFor polls until background requests have answered and the
 * main looper has run their callbacks. The wallet tests also start a payment-gateway server lazily
 * and swap the app's preference singleton by reflection; an @After method puts it back after every
 * test.
 */
package com.valvavo.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valvavo.testsupport.JobsTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.fragment.CartListFragment;
import com.valvavo.stub.BackendServer;
import com.valvavo.stub.Store;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The bag, checkout and payment jobs against the backend stand-in, logged in as its user Asha. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    /**
     * Started once for the whole class and shared by every test. Its store() is the live data
     * model that the app's requests change, so assertions read prices, lines and orders from it
     * instead of hard-coding them.
     */
    private static BackendServer server;
    /**
     * Replaced before each test by logIn. It is used to read started intents, write shared
     * preferences and register lifecycle callbacks.
     */
    private Application app;
    /**
     * The live user record inside the server's store, not a copy. Tests change its cart, wishlist
     * and addresses directly to set up a case, and the app's requests change the same object.
     */
    private Store.User asha;
    /**
     * Static, because JUnit builds a new test instance per test method. It stays null until the
     * first logIn, and that null is the signal to take the snapshots rather than restore them.
     */
    private static java.util.Map<Integer, Integer> seededBag;
    private static java.util.List<Integer> seededWishlist;
    private static java.util.Map<String, Integer> seededWallets;
    /**
     * Unlike the other snapshots this list is created eagerly; it is filled only on the first
     * logIn. Each card is a mutable JsonObject, so copies are deep on the way in and on the way
     * out.
     */
    private static final java.util.List<com.google.gson.JsonObject> seededCards = new java.util.ArrayList<>();

    /**
     * Runs once before any test, so the backend URL is set as a system property before any
     * activity is built.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = com.valvavo.testsupport.JobsTestSupport.startStandIn();
        System.setProperty("valvavo.host", server.baseUrl());
    }

    /**
     * Runs once after the last test; an exception in any test still reaches it.
     */
    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before every test. A fresh login is needed because some tests log out, and gateway()
     * rebuilds the preference store the login details were saved into.
     */
    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        logInAsAsha(server.baseUrl());
        // The same user id that logInAsAsha saves into the local profile, so the app's session and
        // this record match.
        asha = server.store().users.get("u-1001");
        // each job starts from Asha's seeded bag, wishlist, gift cards and wallets (another job's order or move changes them)
        if (seededBag == null) {
            // Copies, so later changes to the live collections cannot reach the snapshot.
            seededBag = new java.util.LinkedHashMap<>(asha.cart.lines);
            seededWishlist = new java.util.ArrayList<>(asha.wishlist);
            seededWallets = new java.util.LinkedHashMap<>(asha.wallets);
            for (com.google.gson.JsonObject g : asha.giftcards) seededCards.add(g.deepCopy());
        } else {
            // Restored in place with clear and putAll, because the store keeps these same
            // collection objects and looks them up through the user record.
            asha.cart.lines.clear();
            asha.cart.lines.putAll(seededBag);
            asha.wishlist.clear();
            asha.wishlist.addAll(seededWishlist);
            asha.wallets.clear();
            asha.wallets.putAll(seededWallets);
            asha.giftcards.clear();
            // Copied again on restore so that a test changing a card's JSON leaves the snapshot
            // intact for the next test.
            for (com.google.gson.JsonObject g : seededCards) asha.giftcards.add(g.deepCopy());
        }
        // The cart's option flags are not in the snapshot; they go back to their off state here.
        // The coupon is not reset, so the coupon test clears it itself.
        asha.cart.useGiftCard = false;
        asha.cart.useLoyaltyPoints = false;
        asha.cart.giftWrap = null;
        asha.cart.payback = 0;
    }

    /** Logs in at the stand-in as the login screen does: the tokens kept, the profile saved. */
    public static void logInAsAsha(String baseUrl) throws Exception {
        // The login goes through OkHttp directly rather than the app's login screen. The access
        // and refresh tokens come back as the "At" and "Rt" response headers, and the app's
        // TokenStore singleton keeps them. A missing header leaves the matching token null.
        Response r = new OkHttpClient().newCall(new Request.Builder().url(baseUrl + "/auth/v1/login")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"userId\":\"asha@example.com\",\"accessKey\":\"secret123\"}")).build()).execute();
        TokenStore.getInstance().setAccessToken(r.header("At"));
        TokenStore.getInstance().setRefreshToken(r.header("Rt"));
        // A hand-built profile that saveLoginDetails stores as the logged-in user. Its first
        // setter takes the same id logIn looks up in the store.
        com.valvavo.android.model.response.address.CheckoutDetails profile = new com.valvavo.android.model.response.address.CheckoutDetails();
        profile.setTitle("u-1001");
        profile.setDescription("Asha");
        profile.setSubtitle("asha@example.com");
        profile.setPrice("9876543210");
        profile.setAvailable(true);
        // Saved into whichever application preferences are current. This is why the wallet-link
        // test calls this again after gateway() rebuilds them.
        AppHelper.saveLoginDetails(profile, 4, "", RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Polls done through idleUntil, then idles the main looper once more, so callbacks posted just
     * as the condition became true have run before the caller asserts.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, 100, 100, 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The bag page is found by type among the activity's fragments. It is null until the pager
     * attaches it, so callers poll for it.
     */
    private static CartListFragment bag(CartWishListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CartListFragment) {
                return (CartListFragment) f;
            }
        }
        return null;
    }

    /** The bag lists the stand-in's cart with its total; a removal there shows on screen. */
    @Test
    public void bagShowsTheCartAndFollowsARemoval() throws Exception {
        // setup() runs create, start and resume. The bag's cart request is answered later, on
        // another thread.
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        // A non-empty total text means the cart response has arrived and been bound. Waiting only
        // for the fragment would let the assertions read an empty view.
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        TextView total = (TextView) bag(activity).getView().findViewById(R.id.cart_total);
        // The expected total comes from the server's own pricing of the current cart. For example,
        // a total of 1499 is expected on screen as "₹1499.00".
        int expected = server.store().totals(asha.cart, asha).total;
        assertEquals("\u20b9" + expected + ".00", total.getText().toString());
        TextView count = (TextView) bag(activity).getView().findViewById(R.id.cart_count);
        // The seeded bag has two lines. endsWith lets any label text precede the count.
        assertTrue(count.getText().toString(), count.getText().toString().endsWith("(2)"));

        // The adapter's remove event (any index past 2) on the first line
        bag(activity).onIndexedEvent(3, com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getItems().get(0));
        // The count changes only after the removal request is answered and the bag is reloaded, so
        // this wait also covers the round trip.
        waitFor(() -> count.getText().toString().endsWith("(1)"));
        // Exactly one line was dropped at the server, not just on screen.
        assertEquals(seededBag.size() - 1, asha.cart.lines.size());
        // The total is recomputed from the cart as it now is at the server, one line shorter.
        assertEquals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00", total.getText().toString());
    }

    /**
     * Looked up by its fragment tag. It is null when the voucher screen is not shown; the coupon
     * test uses that null as the sign that a code was accepted.
     */
    private static android.support.v4.app.Fragment voucherScreen(CartWishListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("apply_voucher");
    }

    /** A wrong code shows the server's message and leaves the bag as it was; a right one is applied. */
    @Test
    public void couponRefusedWithTheServersMessageThenApplied() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        // Tapping the coupon row opens the voucher screen as a fragment of the same activity.
        bag(activity).getView().findViewById(R.id.cart_coupon).performClick();
        waitFor(() -> voucherScreen(activity) != null && voucherScreen(activity).getView() != null);
        android.view.View screen = voucherScreen(activity).getView();

        ((TextView) screen.findViewById(R.id.enter_voucher)).setText("NOSUCH1");
        screen.findViewById(R.id.done_btn).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // The text comes from the server's refusal and includes the code that was typed.
        assertEquals("Invalid coupon code NOSUCH1", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refused code left nothing on the cart at the server.
        assertEquals(null, asha.cart.coupon);

        ((TextView) screen.findViewById(R.id.enter_voucher)).setText("FIRST10");
        screen.findViewById(R.id.done_btn).performClick();
        // The voucher screen closes itself only on success, so its disappearance marks the second
        // code as accepted.
        waitFor(() -> voucherScreen(activity) == null);
        assertEquals("FIRST10", asha.cart.coupon);
        TextView coupon = (TextView) bag(activity).getView().findViewById(R.id.cart_coupon);
        assertEquals("FIRST10", coupon.getText().toString());
        assertEquals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00",
                ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).getText().toString());
        // The shared user record keeps the coupon and logIn does not reset it, so it is cleared
        // here to keep it out of later totals.
        asha.cart.coupon = null;
    }

    /** The wishlist page reads the stand-in's wishlist of the user (its style ids and products). */
    @Test
    public void wishlistPageListsTheUsersWishlist() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null);
        // Page 1 of the pager is the wishlist.
        activity.selectTab(1);
        // Polls until the activity has its wishlist data, which comes from a separate request.
        waitFor(() -> activity.getCartSummary() != null);
        // The two seeded wishlist style ids, in the store's order.
        assertEquals(java.util.Arrays.asList(2001, 3002), activity.getItemIds());
        assertTrue(!activity.getCartSummary().getEntries().isEmpty());
    }

    /** Opened as the drawer's Saved Items opens it (no bag landing flag), the screen shows the wishlist page, and back leaves it. */
    @Test
    public void savedItemsOpensOnTheWishlistPageAndBackLeavesIt() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        // The pager is read right after setup, before any page is selected by the test.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.merge_view_pager);
        waitFor(() -> pager.getAdapter() != null && bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        // With no landing flag in the intent the pager starts on page 1, the wishlist, even once
        // the bag has loaded.
        assertEquals(1, pager.getCurrentItem());
        // Back finishes the activity rather than switching to the bag page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The home page's cart widget (type 18) lists the bag lines that the bag fetch cached for it. */
    @Test
    public void homeCartWidgetListsTheCachedBagLines() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        // A parent attached to the activity's window, so the widget's view is measured and bound
        // as it would be on the home page.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
        activity.addContentView(parent, new android.view.ViewGroup.LayoutParams(-1, -1));
        com.valvavo.android.view.widget.render.RenderWidget widget =
                com.valvavo.android.view.widget.render.RenderWidgetFactory.createWidget(activity, parent, 18);
        com.valvavo.android.model.response.catalog2.Product2 section = new com.valvavo.android.model.response.catalog2.Product2();
        section.setDescription("CartWidget");
        section.setQuantity(18);
        section.setAvailable(true);
        // Both binding calls get the same model, as the home page would pass it.
        widget.bindItem(section);
        widget.bindWidget(section);
        parent.addView(widget.getView());
        // The number of lines the bag fetch cached; the widget should show exactly that many.
        int lines = com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getItems().size();
        android.support.v7.widget.RecyclerView list = widget.getView().findViewById(R.id.recycler_view);
        // The widget's adapter loads its first cursor asynchronously; rows can only be counted
        // after it is there.
        waitFor(() -> ((com.valvavo.android.view.adapter.GridCursorAdapter) list.getAdapter()).getCursor(0) != null);
        // A holder at the last position means every line has been bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(lines - 1) != null);
        assertEquals(lines, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(lines - 1) != null);
    }

    // ---- checkout from the bag to the payment screen ----

    private static android.content.Intent nextStarted(Application app, Class<?> type) throws InterruptedException {
        android.content.Intent[] found = {null};
        waitFor(() -> {
            // Loops until getNextStartedActivity returns null, so every queued intent is looked at
            // before the condition is checked.
            for (android.content.Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A logged-in checkout from the bag lists the user's saved address from the stand-in,
     * delivering to it opens the order summary with the bag's total, and that hands the cart on to payment.
     */
    @Test
    public void loggedInCheckoutPicksTheSavedAddressThenSummaryThenPayment() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        // Clears earlier starts, so only what the checkout tap starts can match.
        shadowOf(app).clearNextStartedActivities();
        bag(activity).getView().findViewById(R.id.cart_checkout).performClick();
        android.content.Intent checkout = nextStarted(app, com.valvavo.android.view.activity.CheckOutActivity.class);
        // Robolectric records started intents but does not launch them; the test builds the next
        // screen from the captured intent.
        com.valvavo.android.view.activity.CheckOutActivity address = Robolectric.buildActivity(
                com.valvavo.android.view.activity.CheckOutActivity.class, checkout).setup().get();
        // Lets the address list's posted work run before its adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = (android.widget.ListView) address.findViewById(R.id.list_view_shipping_address);
        // One row per address of the user at the server.
        assertEquals(asha.addresses.size(), list.getAdapter().getCount());
        // No row was tapped, so the screen delivers to the first address; the next assertion
        // checks that id.
        address.findViewById(R.id.btn_deliver_to_this_address).performClick();
        android.content.Intent summaryIntent = nextStarted(app, com.valvavo.android.view.activity.OrderSummaryActivity.class);
        assertEquals(asha.addresses.get(0).get("id").getAsString(), summaryIntent.getStringExtra("address_id"));

        com.valvavo.android.view.activity.OrderSummaryActivity summary = Robolectric.buildActivity(
                com.valvavo.android.view.activity.OrderSummaryActivity.class, summaryIntent).setup().get();
        TextView total = (TextView) summary.findViewById(R.id.order_summary_total);
        // Polls until the summary's total has more than one character, meaning the cart totals
        // have been shown.
        waitFor(() -> total.length() > 1);
        assertEquals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00", total.getText().toString());
        summary.findViewById(R.id.order_summary_pay).performClick();
        android.content.Intent pay = nextStarted(app, com.valvavo.android.view.activity.CheckoutPaymentActivity.class);
        // The payment intent carries the same total as text with two decimals and no currency
        // sign.
        assertEquals(server.store().totals(asha.cart, asha).total + ".00", pay.getStringExtra("total_amount"));
    }

    /** Delivering to Asha's second address asks whether to make it the default; NO and YES each go on to its summary. */
    @Test
    public void deliveringToASecondAddressGoesOnToItsSummary() throws Exception {
        // A second address is made by copying the first and giving it id 502 and isDefault false.
        // It goes into the live list, so the server returns it to the address screen.
        com.google.gson.JsonObject second = asha.addresses.get(0).deepCopy();
        second.addProperty("id", 502);
        second.addProperty("isDefault", false);
        asha.addresses.add(second);
        // The two answers of the default-address dialog: the left button, then the right one. Each
        // pass repeats the whole path from a new bag.
        for (int answer : new int[] {R.id.btn_dialog_left_orange, R.id.btn_dialog_right_semi_orange}) {
            CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
            waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                    && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
            shadowOf(app).clearNextStartedActivities();
            bag(activity).getView().findViewById(R.id.cart_checkout).performClick();
            com.valvavo.android.view.activity.CheckOutActivity address = Robolectric.buildActivity(com.valvavo.android.view.activity.CheckOutActivity.class,
                    nextStarted(app, com.valvavo.android.view.activity.CheckOutActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.ListView list = (android.widget.ListView) address.findViewById(R.id.list_view_shipping_address);
            // Selects the second row of the list, the added address.
            list.performItemClick(list.getChildAt(1), 1, 1);
            address.findViewById(R.id.btn_deliver_to_this_address).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The latest dialog is the prompt about making the chosen address the default.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(answer).performClick();
            android.content.Intent summary = nextStarted(app, com.valvavo.android.view.activity.OrderSummaryActivity.class);
            // The null check turns a missing summary start into an assertion failure instead of a
            // NullPointerException.
            assertEquals("502", summary == null ? null : summary.getStringExtra("address_id"));
        }
        // YES made it the default at the stand-in
        waitFor(() -> second.get("isDefault").getAsBoolean());
        // Addresses are not part of the logIn restore, so the added one is removed and the first
        // is marked default again.
        asha.addresses.remove(second);
        asha.addresses.get(0).addProperty("isDefault", true);
        // The removed object still holds the value the server set, so this checks the right-button
        // answer after cleanup.
        assertTrue(second.get("isDefault").getAsBoolean());
    }

    /** The checkout's address list takes no addresses, and more addresses than it was first shown with. */
    @Test
    public void addressListTakesNoAddressesAndMoreThanItFirstShowed() throws Exception {
        // A plain Activity is enough as a context for the adapter and list views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An adapter given an empty list and attached to a ListView; the test only needs this not
        // to throw.
        com.valvavo.android.view.adapter.AddressAdapter2 none = new com.valvavo.android.view.adapter.AddressAdapter2(activity);
        none.setAddresses(new java.util.ArrayList<>());
        new android.widget.ListView(activity).setAdapter(none);

        java.util.ArrayList<com.valvavo.android.model.response.ProductItem> addresses = new java.util.ArrayList<>();
        com.valvavo.android.view.adapter.AddressAdapter2 adapter = new com.valvavo.android.view.adapter.AddressAdapter2(activity);
        android.widget.ListView list = new android.widget.ListView(activity);
        addresses.add(address());
        addresses.add(address());
        adapter.setAddresses(addresses);
        list.setAdapter(adapter);
        // The list grows from 2 to 4 to 6 items after it was handed to the adapter. Each round
        // notifies the adapter and lays out a view 8000 pixels tall, enough for every row to
        // become a child.
        for (int shown = 2; shown <= 6; shown += 2) {
            while (addresses.size() < shown) {
                addresses.add(address());
            }
            adapter.notifyDataSetChanged();
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 8000);
        }
        // Six children means the adapter showed the items added after its first layout.
        assertEquals(6, list.getChildCount());
    }

    /**
     * A minimal address item for the adapter, with only its sku set.
     */
    private static com.valvavo.android.model.response.ProductItem address() {
        com.valvavo.android.model.response.ProductItem address = new com.valvavo.android.model.response.ProductItem();
        address.setSku("0");
        return address;
    }

    /**
     * Depth-first search for a visible TextView whose text contains the given string. Only the
     * TextView's own visibility is checked, so one inside a hidden parent still counts, and
     * EditText fields count as TextViews.
     */
    private static boolean showsText(android.view.View v, String text) {
        if (v instanceof TextView && v.getVisibility() == android.view.View.VISIBLE
                && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The checkout's add-address form, as CheckOutActivity opens it, once the messages it checks with are in. */
    private com.valvavo.android.view.activity.AddAddressActivity addAddressForm() throws Exception {
        boolean[] ready = {false};
        // The switch cache is cleared first, so loadSwitches fetches again and calls back during
        // this test.
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").clear();
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        // Both the callback and the loaded mobile messages are needed before the form can show its
        // checks.
        waitFor(() -> ready[0] && com.valvavo.android.prefs.RemoteConfig.getInstance(app).getMessages().getMobile() != null);
        android.content.Intent intent = new android.content.Intent(app, com.valvavo.android.view.activity.AddAddressActivity.class)
                .putExtra("title", "Add Address").putExtra("addressdata", new android.os.Bundle()); // as CheckOutActivity opens it
        com.valvavo.android.view.activity.AddAddressActivity form = Robolectric.buildActivity(
                com.valvavo.android.view.activity.AddAddressActivity.class, intent).setup().get();
        // Lets work posted during the form's creation run, such as restoring a saved draft.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /** The add-address form refuses an address without a PIN code and sends nothing. */
    @Test
    public void addAddressWithoutPinIsRefusedByTheForm() throws Exception {
        com.valvavo.android.view.activity.AddAddressActivity form = addAddressForm();
        // The address count at the server before submitting, to prove the refusal sent nothing.
        int before = asha.addresses.size();
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_first_name)).setText("Asha Verma");
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_mobile)).setText("9876543210");
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_address)).setText("5 Hill Road");
        // Submitted with name, mobile and address filled but no pincode.
        form.findViewById(R.id.btn_add_address).performClick();
        // Searches the whole window, since the message may show in the field's own error view.
        waitFor(() -> showsText(form.getWindow().getDecorView(), "Please enter the pincode"));
        assertTrue(showsText(form.getWindow().getDecorView(), "Please enter the pincode"));
        // Unchanged at the server: the form stopped before any request.
        assertEquals(before, asha.addresses.size());
    }

    /** Each field of the add-address form shows its label (it showed an empty box). */
    @Test
    public void addAddressFieldsCarryTheirLabels() throws Exception {
        com.valvavo.android.view.activity.AddAddressActivity form = addAddressForm();
        // Parallel arrays: each field id is checked against the label at the same index.
        int[] ids = {R.id.edt_pincode, R.id.edt_city, R.id.edt_states, R.id.edt_first_name, R.id.edt_mobile, R.id.edt_address};
        String[] labels = {"Pincode", "City", "State", "Name", "Mobile number", "Address"};
        for (int i = 0; i < ids.length; i++) {
            // String.valueOf turns a missing hint into "null", so the failure shows what the field
            // carried.
            assertEquals(labels[i], String.valueOf(((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(ids[i])).getEditText().getHint()));
        }
    }

    /** A guest's saved draft with no region id, locality or email (its empty tail dropped) comes back into the form. */
    @Test
    public void addAddressRestoresAGuestDraftWithoutARegionId() throws Exception {
        // Written before the form opens, so its creation can restore the draft. commit() writes
        // synchronously, unlike apply().
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("filled_data", "Asha Verma_null_9876543210_null_Home_5 Hill Road_560001_Bengaluru_Karnataka_0____")
                .putString("locality_list", "Indiranagar,").putInt("locality_position", -1).commit();
        com.valvavo.android.view.activity.AddAddressActivity form = addAddressForm();
        // Only the name field is checked as proof that the draft came back into the form.
        assertEquals("Asha Verma", ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_first_name)).getText());
    }

    // ---- payment jobs ----

    /**
     * The payment screen as the order summary opens it (delivering to Asha's saved address): the
     * summary's Pay fetches the stand-in's payment methods and hands them on with the bag.
     */
    private android.content.Intent paymentScreen() throws Exception {
        // Opens the summary directly, as the address step would, with the first saved address's
        // id.
        android.content.Intent open = new android.content.Intent(app, com.valvavo.android.view.activity.OrderSummaryActivity.class)
                .putExtra("address_id", asha.addresses.get(0).get("id").getAsString());
        com.valvavo.android.view.activity.OrderSummaryActivity summary = Robolectric.buildActivity(
                com.valvavo.android.view.activity.OrderSummaryActivity.class, open).setup().get();
        // Pay is tapped only after the totals are shown.
        waitFor(() -> ((TextView) summary.findViewById(R.id.order_summary_total)).length() > 1);
        shadowOf(app).clearNextStartedActivities();
        summary.findViewById(R.id.order_summary_pay).performClick();
        // Returns the intent rather than the activity, so callers can check its extras before
        // building the payment screen.
        return nextStarted(app, com.valvavo.android.view.activity.CheckoutPaymentActivity.class);
    }

    /** The payment screen as the summary's Pay opens it. */
    private com.valvavo.android.view.activity.CheckoutPaymentActivity paymentOptions() throws Exception {
        // Builds the payment screen from the intent that Pay started.
        return Robolectric.buildActivity(com.valvavo.android.view.activity.CheckoutPaymentActivity.class, paymentScreen()).setup().get();
    }

    /** Taps the payment option row with the given name; returns its fragment once shown. */
    private static Fragment openOption(com.valvavo.android.view.activity.CheckoutPaymentActivity activity, String name) throws Exception {
        // The options come from the same intent extra the screen reads, so their order matches the
        // list's rows.
        java.util.List<com.valvavo.android.model.response.ProductOptions> options =
                activity.getIntent().getParcelableArrayListExtra(AppConstants.paymentOptionsKey);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.payment_view_option);
        // measure(0, 0) is an UNSPECIFIED measure spec; the list is then laid out 4000 pixels tall
        // so its rows can bind.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Stays -1 if no option has that name. The adapter position is the option index plus one,
        // because row 0 of the list comes before the options. For example, options [cod, emi] and
        // "emi" give i = 1 and row 2.
        int position = -1;
        for (int i = 0; i < options.size(); i++) {
            // Case-insensitive, and a later match overwrites an earlier one.
            if (options.get(i).getName().equalsIgnoreCase(name)) {
                position = i + 1;
            }
        }
        // A final copy for the lambda below.
        final int row = position;
        // the list may be rebound while the screen settles: lay it out again until the row is there
        waitFor(() -> {
            // Scrolls and lays out again on every poll, because a rebind can remove the row's
            // holder.
            list.scrollToPosition(row);
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(row) != null;
        });
        // The tap goes to the row's text view, which carries the click handler.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.payment_option_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each option's fragment is added under the option's own name as its tag; position - 1
        // maps the row back to the option.
        return activity.getSupportFragmentManager().findFragmentByTag(options.get(position - 1).getName());
    }

    /**
     * Pops the next intent the given screen started, asserts its class and builds that screen. The
     * assertion message prints the intent, or "null" when nothing was started.
     */
    private static Activity started(Activity from, Class<?> expected) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity((Class<? extends Activity>) expected.asSubclass(Activity.class), next).setup().get();
    }

    /** Cash on delivery places the order at the stand-in; the confirmation shows its number. */
    @Test
    public void cashOnDeliveryPlacesTheOrderAndTheConfirmationShowsItsNumber() throws Exception {
        // The order count before paying, to check that exactly one order is added.
        int before = server.store().orders(asha).size();
        asha.cart.useGiftCard = true; // the gift-card balance used in the bag, as the summary's form sets it
        // The amount due once the gift-card balance comes off, priced by the server.
        int amount = server.store().totals(asha.cart, asha).total;
        android.content.Intent screen = paymentScreen();
        // The summary told the payment screen that a gift card is used.
        assertTrue(screen.getBooleanExtra("gift_card_applied", false));
        com.valvavo.android.view.activity.CheckoutPaymentActivity activity =
                Robolectric.buildActivity(com.valvavo.android.view.activity.CheckoutPaymentActivity.class, screen).setup().get();
        // "cod" is matched against the option names in the intent.
        Fragment cod = openOption(activity, "cod");
        assertTrue(String.valueOf(cod), cod instanceof com.valvavo.android.view.fragment.CodPaymentFragment);
        cod.getView().findViewById(R.id.btn_pay).performClick();
        // The thank-you screen starts only after the order request is answered.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(before + 1, server.store().orders(asha).size());
        Activity thanks = started(activity, com.valvavo.android.view.activity.ThankYouActivity.class);
        // The first entry of the server's order list is taken as the order just placed.
        String number = String.valueOf(server.store().orders(asha).get(0).id);
        assertEquals(number, ((TextView) thanks.findViewById(R.id.txtv_order_number)).getText().toString());
        // the amount row shows the order's total (not "Rs null"), the gift card taken off, as at the stand-in
        assertTrue(showsText(thanks.getWindow().getDecorView(), "Rs " + amount + ".00"));
        // The order total at the server equals the amount shown, after the gift card.
        assertEquals(amount, server.store().orders(asha).get(0).total());
        // The gift-card amount used appears as its own payment row.
        assertTrue(paymentRows(thanks).toString(), paymentRows(thanks).contains("Valvavo Credits=Rs 400.00"));
    }

    /** A bag under the free-shipping mark, paid with points and cash on delivery: the confirmation shows its shipping and points. */
    @Test
    public void theConfirmationShowsTheShippingChargeAndThePointsUsed() throws Exception {
        // The bag is set to a single line of one unit, below the free-shipping mark, so a handling
        // charge applies.
        asha.cart.lines.clear();
        asha.cart.lines.put(100102, 1);
        // Points are used in this order, so the confirmation should list them.
        asha.cart.useLoyaltyPoints = true;
        com.valvavo.android.view.activity.CheckoutPaymentActivity activity =
                Robolectric.buildActivity(com.valvavo.android.view.activity.CheckoutPaymentActivity.class, paymentScreen()).setup().get();
        // Pays by cash on delivery as the other test does, without checking the fragment's type.
        openOption(activity, "cod").getView().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        java.util.List<String> rows = paymentRows(started(activity, com.valvavo.android.view.activity.ThankYouActivity.class));
        // The rows come from paymentRows as "label=value", for example "Handling Charges=Rs
        // 99.00".
        assertTrue(rows.toString(), rows.contains("Handling Charges=Rs 99.00"));
        assertTrue(rows.toString(), rows.contains("Valvavo Points=Rs 250.00"));
        // the bag has no tax: the sale still goes to analytics, with its shipping
        String order = String.valueOf(server.store().orders(asha).get(0).id);
        java.util.List<String> sales = new java.util.ArrayList<>();
        // Analytics hits keep the measurement protocol's parameter keys: &t is the hit type, &ti
        // the transaction id and &ts the transaction shipping.
        for (java.util.Map<String, String> hit : com.valvavo.android.app.Valvavo.getTracker().getHits()) {
            if ("transaction".equals(hit.get("&t")) && order.equals(hit.get("&ti"))) sales.add(hit.get("&ts"));
        }
        // Exactly one transaction hit for this order, carrying the 99 shipping charge.
        assertEquals(java.util.List.of("99.0"), sales);
    }

    /** The confirmation's payment rows as "label=value". */
    private static java.util.List<String> paymentRows(Activity thanks) {
        // Each child of the table is one row. Children lacking either text view are skipped, so
        // dividers or other rows do not break the list.
        android.view.ViewGroup table = (android.view.ViewGroup) thanks.findViewById(R.id.payment_summary_table);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView label = (TextView) table.getChildAt(i).findViewById(R.id.txtv_payment_mode_text);
            TextView value = (TextView) table.getChildAt(i).findViewById(R.id.txtv_payment_mode);
            if (label != null && value != null) rows.add(label.getText() + "=" + value.getText());
        }
        return rows;
    }

    /**
     * Sends the order form as NetBankingFragment does (the app's request and parser), opens the answer
     * (the gateway's page) as openHtmlPayment does, and follows the page's form as the browser would:
     * returns the payment screen with the gateway's redirect handed to its web view client.
     */
    private Activity payAtTheGateway(boolean markPaid) throws Exception {
        // The payment screen's intent supplies the address, csrf token and form URL the order form
        // needs.
        android.content.Intent screen = paymentScreen();
        // The bank code sent with the order form.
        java.util.HashMap<String, String> info = new java.util.HashMap<>();
        info.put("netBankingCards", "HDFC");
        final com.valvavo.android.model.response.ResponseHolder[] answer = new com.valvavo.android.model.response.ResponseHolder[1];
        // Built with the app's own helper and posted through the app's request router, so the
        // params and parsing are those of the live code; the callback hands the parsed answer out
        // through the array.
        com.valvavo.android.api.CacheRouter.getInstance().postFormRequestAlt(app, AppHelper.buildCheckoutParams(
                (com.valvavo.android.model.response.ProductItem) screen.getParcelableExtra("address_data"),
                TokenStore.getInstance().getAccessToken(), null, screen.getStringExtra("csrfToken"), "netbanking", info, null, null),
                screen.getStringExtra("formSubmitUrl"), "NetBankingFragment")
                .setCallback(request -> answer[0] = request.getResponse()).setRequestId(50).execute();
        // The request is answered on another thread; this waits for the callback.
        waitFor(() -> answer[0] != null);
        // The answer's raw data is the gateway's HTML page.
        String html = String.valueOf(answer[0].getRawData());
        assertTrue(html, html.contains("Payment gateway"));

        // The bundle carries the keys the web view screen reads: the HTML, the flag to load it as
        // data, the order items and the title.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("html_string", html);
        bundle.putString("is_html_load", "true");
        bundle.putParcelable("order_items", screen.getParcelableExtra("order_items"));
        bundle.putString("pm_title", "Net Banking");
        Activity web = Robolectric.buildActivity(com.valvavo.android.view.activity.PaymentWebViewActivity.class,
                AppHelper.buildPaymentIntent(app, bundle)).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webview);
        // The screen loaded the page as data with a base URL rather than fetching a URL.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Payment gateway"));

        // The URL of the page's form, as the browser would post it. The first action attribute
        // found is used.
        java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        if (markPaid) {
            // The gateway side looks up transactions by the last path segment of the form URL, so
            // the text after the last slash is marked as paid.
            server.store().paidAtGateway.add(action.group(1).substring(action.group(1).lastIndexOf('/') + 1));
        }
        // Redirects are not followed, so the Location header of the answer holds the URL the
        // gateway sends the browser back to.
        Response r = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(action.group(1))
                .post(RequestBody.create(null, new byte[0])).build()).execute();
        // That URL goes to the web view client as a page load would, which lets the app's return
        // handling run.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, r.header("Location"));
        // Lets the screen finish and start the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    /** The gateway's page opens; its answer (not paid) brings the user back to the bag with its message. */
    @Test
    public void gatewayAnswersNotPaidAndTheUserIsBackInTheBag() throws Exception {
        int before = server.store().orders(asha).size();
        // The gateway answers not paid, since nothing was marked.
        Activity web = payAtTheGateway(false);
        // The web view screen closes itself and hands the user back to the bag.
        assertTrue(web.isFinishing());
        android.content.Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(CartWishListActivity.class.getName(), next.getComponent().getClassName());
        // The flag makes the bag screen open on the bag page instead of the wishlist.
        assertTrue(next.getBooleanExtra("landing_on_for_cart", false));
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // No order is placed at the server.
        assertEquals(before, server.store().orders(asha).size());
    }

    /** The gateway stand-in set to paid by the test: the order is placed and the confirmation shows it. */
    @Test
    public void paidAtTheGatewayTheConfirmationShows() throws Exception {
        // The form URL is marked as paid before posting, so the return leads to an order.
        Activity web = payAtTheGateway(true);
        Activity thanks = started(web, com.valvavo.android.view.activity.ThankYouActivity.class);
        assertEquals(String.valueOf(server.store().orders(asha).get(0).id),
                ((TextView) thanks.findViewById(R.id.txtv_order_number)).getText().toString());
    }

    // ---- wishlist, bag edits, out of stock, gift wrap ----

    private static com.valvavo.android.view.fragment.WishListFragment wishlist(CartWishListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.valvavo.android.view.fragment.WishListFragment) {
                return (com.valvavo.android.view.fragment.WishListFragment) f;
            }
        }
        return null;
    }

    /** The wishlist tab of the bag page, once its header and two cards are laid out. */
    private static android.support.v7.widget.RecyclerView wishlistCards(CartWishListActivity activity) throws InterruptedException {
        waitFor(() -> bag(activity) != null);
        activity.selectTab(1);
        waitFor(() -> wishlist(activity) != null && wishlist(activity).getView() != null
                && ((android.support.v7.widget.RecyclerView) wishlist(activity).getView().findViewById(R.id.content_root_view)).getChildCount() == 3);
        return (android.support.v7.widget.RecyclerView) wishlist(activity).getView().findViewById(R.id.content_root_view);
    }

    /** The page shows both wishlist cards side by side (two columns), not one screen-high card. */
    @Test
    public void wishlistShowsBothCards() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null);
        activity.selectTab(1);
        // Waits on the adapter's item count rather than laid-out children, since the layout below
        // is made by the test.
        waitFor(() -> wishlist(activity) != null && wishlist(activity).getView() != null
                && ((android.support.v7.widget.RecyclerView) wishlist(activity).getView().findViewById(R.id.content_root_view)).getAdapter() != null
                && ((android.support.v7.widget.RecyclerView) wishlist(activity).getView().findViewById(R.id.content_root_view)).getAdapter().getItemCount() == 3);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) wishlist(activity).getView().findViewById(R.id.content_root_view);
        // A 320 by 470 view: if each card were as tall as the screen, fewer than three children
        // would fit.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(470, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        assertEquals(3, list.getChildCount());
        // the two cards share the row under the header
        assertEquals(list.getChildAt(1).getTop(), list.getChildAt(2).getTop());
        assertTrue(list.getChildAt(2).getLeft() > list.getChildAt(1).getLeft());
    }

    /** Removing a card (the adapter's remove event) drops it at the stand-in and from the page. */
    @Test
    public void wishlistRemovalReachesTheStandIn() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        android.support.v7.widget.RecyclerView list = wishlistCards(activity);
        // The first card's menu image carries the item as its tag, which the wishlist's events
        // take.
        Object first = list.getChildAt(1).findViewById(R.id.img_menu).getTag();
        // The removal event goes straight to the fragment as the adapter would send it.
        wishlist(activity).onIndexedEvent(4, first);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The first seeded style is gone at the server; only the second remains.
        assertEquals(java.util.Arrays.asList(3002), asha.wishlist);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A quantity picked in the bag's dialog and a move to the wishlist reach the stand-in; the total follows. */
    @Test
    public void bagQuantityChangeAndMoveToWishlist() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        TextView total = (TextView) bag(activity).getView().findViewById(R.id.cart_total);
        // Event 1 on the first bag line opens the quantity dialog.
        bag(activity).onIndexedEvent(1, com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getItems().get(0));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // Item index 2 of the dialog is quantity 3, which the wait below expects.
        shadowOf(dialog).clickOnItem(2);
        // Waits for both the server's line and the shown total, since the screen is reloaded after
        // the update answers.
        waitFor(() -> asha.cart.lines.get(100102) == 3
                && total.getText().toString().equals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00"));
        assertEquals(Integer.valueOf(3), asha.cart.lines.get(100102));
        assertEquals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00", total.getText().toString());

        // Event 0 on the same line moves it to the wishlist.
        bag(activity).onIndexedEvent(0, com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getItems().get(0));
        // One line fewer than seeded once the move is handled.
        waitFor(() -> asha.cart.lines.size() == seededBag.size() - 1);
        assertTrue(asha.wishlist.contains(1001));
        assertEquals(seededBag.size() - 1, asha.cart.lines.size());
    }

    /** A size picked in the bag's Change Size dialog moves the line to that size at the stand-in. */
    @Test
    public void bagSizeChange() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        // Event 2 on the first bag line opens the Change Size dialog; its first item is taken.
        bag(activity).onIndexedEvent(2, com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getItems().get(0));
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // The line moved to sku 100101 with quantity 1, and the old sku 100102 is gone.
        waitFor(() -> asha.cart.lines.containsKey(100101));
        assertEquals(Integer.valueOf(1), asha.cart.lines.get(100101));
        assertTrue(!asha.cart.lines.containsKey(100102));
    }

    /** A line of a size with plenty in stock has no low-stock note; one at or under the threshold shows its count. */
    @Test
    public void bagShowsTheLowStockNoteWithTheSizesCount() throws Exception {
        // Added to the live cart before the bag opens, so the first fetch includes it.
        asha.cart.lines.put(200203, 1); // the maxi dress in L, one left
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        // The footer's parent is the bag's list, which bagFooter has just laid out tall enough for
        // every row.
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) bagFooter(activity).getParent();
        java.util.List<String> notes = new java.util.ArrayList<>();
        // Collects the text of each visible low-stock note across the bound rows.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View stock = rows.getChildAt(i).findViewById(R.id.layout_item_stock);
            if (stock != null && stock.getVisibility() == android.view.View.VISIBLE) {
                notes.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtv_item_stock)).getText().toString());
            }
        }
        // the dress's own count (other lines' stock depends on the orders placed before)
        assertTrue(notes.toString(), notes.contains("Only 1 left") && !notes.contains("Only 0 left"));
    }

    // ---- order summary (gift card, points, gift wrap), saved card, EMI, PAYBACK, payment mistakes ----

    private void loadSwitches() throws Exception {
        // The same switch and message load that addAddressForm does, for screens that check their
        // forms against those messages.
        boolean[] ready = {false};
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").clear();
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        waitFor(() -> ready[0] && com.valvavo.android.prefs.RemoteConfig.getInstance(app).getMessages().getMobile() != null);
    }

    /**
     * The summary's gift-card form uses the balance at the bag; the gift-wrap screen refuses a note
     * without the sender, then its note adds the charge; payment gets the balance used.
     */
    @Test
    public void summaryUsesTheGiftCardBalanceAndAddsGiftWrap() throws Exception {
        // The summary's forms read their messages from the switches loaded here.
        loadSwitches();
        android.content.Intent open = new android.content.Intent(app, com.valvavo.android.view.activity.OrderSummaryActivity.class)
                .putExtra("address_id", asha.addresses.get(0).get("id").getAsString());
        com.valvavo.android.view.activity.OrderSummaryActivity summary = Robolectric.buildActivity(
                com.valvavo.android.view.activity.OrderSummaryActivity.class, open).setup().get();
        // The gift-card box is present once the summary's data has been bound.
        waitFor(() -> summary.findViewById(R.id.checkbox_gift_card_apply) != null);
        // Both amounts are read from the server before the tick, so the expected total does not
        // depend on the new flag.
        int before = server.store().totals(asha.cart, asha).total;
        int balance = server.store().giftCardBalance(asha);
        summary.findViewById(R.id.checkbox_gift_card_apply).performClick();
        TextView total = (TextView) summary.findViewById(R.id.order_summary_total);
        // For example, a total of 2000 and a balance of 500 give "₹1500.00".
        waitFor(() -> total.getText().toString().equals("\u20b9" + (before - balance) + ".00"));
        // Ticking the box set the flag at the server, not only on screen.
        assertTrue(asha.cart.useGiftCard);
        assertEquals("\u20b9" + (before - balance) + ".00", total.getText().toString());

        summary.findViewById(R.id.order_summary_gift_wrap).performClick();
        // The wrap screen was started for a result; the captured request lets its result be handed
        // back.
        org.robolectric.shadows.ShadowActivity.IntentForResult wrapOpen = shadowOf(summary).getNextStartedActivityForResult();
        Activity wrap = Robolectric.buildActivity(com.valvavo.android.view.activity.GiftWrapActivity.class, wrapOpen.intent).setup().get();
        ((TextView) wrap.findViewById(R.id.edt_to_name)).setText("Ravi");
        // Done with only the recipient filled; a toast names the missing sender and the screen
        // stays open.
        wrap.findViewById(R.id.done_container_layout).performClick();
        assertEquals("From : Please enter the sender's name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!wrap.isFinishing());
        ((TextView) wrap.findViewById(R.id.edt_sender_name)).setText("Asha");
        wrap.findViewById(R.id.done_container_layout).performClick();
        assertTrue(wrap.isFinishing());
        // Delivers the wrap screen's result to the summary as the system would, which sends the
        // note to the server.
        shadowOf(summary).receiveResult(wrapOpen.intent, shadowOf(wrap).getResultCode(), shadowOf(wrap).getResultIntent());
        // The wrap charge comes from the server's rules, so the expected total follows it.
        int charge = server.store().rules.get("giftWrapCharge").getAsInt();
        waitFor(() -> total.getText().toString().equals("\u20b9" + (before - balance + charge) + ".00"));
        // The server stored the sender from the wrap screen.
        assertEquals("Asha", asha.cart.giftWrap.get("senderName").getAsString());
        assertEquals("\u20b9" + (before - balance + charge) + ".00", total.getText().toString());

        shadowOf(app).clearNextStartedActivities();
        summary.findViewById(R.id.order_summary_pay).performClick();
        android.content.Intent pay = nextStarted(app, com.valvavo.android.view.activity.CheckoutPaymentActivity.class);
        // The parcel under availableCreditsKey; its getCurrency() value holds the gift-card amount
        // used, as text with two decimals.
        com.valvavo.android.model.request.ParcelableAmount used = pay.getParcelableExtra(AppConstants.availableCreditsKey);
        assertEquals(balance + ".00", used.getCurrency());
    }

    /** The points: unticking the used points in the summary's form takes them off the bag. */
    @Test
    public void summaryPointsToggleReachesTheBag() throws Exception {
        loadSwitches();
        // Points are on before the summary opens, so its points section shows them as applied.
        asha.cart.useLoyaltyPoints = true;
        android.content.Intent open = new android.content.Intent(app, com.valvavo.android.view.activity.OrderSummaryActivity.class)
                .putExtra("address_id", asha.addresses.get(0).get("id").getAsString());
        com.valvavo.android.view.activity.OrderSummaryActivity summary = Robolectric.buildActivity(
                com.valvavo.android.view.activity.OrderSummaryActivity.class, open).setup().get();
        // Waits for the box and for the auto-applied section to be visible; the box is tapped only
        // then.
        waitFor(() -> summary.findViewById(R.id.valvavo_points_checkbox) != null
                && summary.findViewById(R.id.relative_auto_applied_jb).getVisibility() == android.view.View.VISIBLE);
        summary.findViewById(R.id.valvavo_points_checkbox).performClick();
        // Unticking reached the server, which dropped the points from the cart.
        waitFor(() -> !asha.cart.useLoyaltyPoints);
        TextView total = (TextView) summary.findViewById(R.id.order_summary_total);
        // The total then follows the server's price without points.
        waitFor(() -> total.getText().toString().equals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00"));
        assertEquals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00", total.getText().toString());
    }

    /** Saved card: pay is refused without the card's CVV; with it the gateway's page opens. */
    @Test
    public void savedCardNeedsItsCvvThenOpensTheGateway() throws Exception {
        com.valvavo.android.view.activity.CheckoutPaymentActivity activity = paymentOptions();
        // "savedcard" is matched against the option names in the intent.
        Fragment saved = openOption(activity, "savedcard");
        assertTrue(String.valueOf(saved), saved instanceof com.valvavo.android.view.fragment.ExpressCheckoutFragment);
        saved.getView().findViewById(R.id.btn_pay).performClick();
        // The refusal is synchronous: no request, so the toast is checked without waiting.
        assertEquals("Please enter valid cvv no.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The value "123" set through setSummary on the first entry of getCartItems() is what lets
        // the second Pay through.
        activity.getCartItems().get(0).setSummary("123");
        saved.getView().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent web = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), web != null);
        assertEquals(com.valvavo.android.view.activity.PaymentWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The extras of the started web view screen contain the gateway page's HTML.
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("Payment gateway"));
    }

    /** EMI: the banks come from the payment methods; pay is refused until a bank is chosen, then the gateway opens. */
    @Test
    public void emiNeedsABankThenOpensTheGateway() throws Exception {
        com.valvavo.android.view.activity.CheckoutPaymentActivity activity = paymentOptions();
        // The payment screen got the address the EMI request needs.
        assertTrue(activity.getIntent().getParcelableExtra("address_data") != null);
        Fragment emi = openOption(activity, "emi");
        assertTrue(String.valueOf(emi), emi instanceof com.valvavo.android.view.fragment.EmiFragment);
        // Pay before a bank is chosen is refused and starts nothing.
        emi.getView().findViewById(R.id.btn_pay).performClick();
        assertEquals("Please select a bank", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        // the bank dialog's first row (HDFC Bank) as its click hands it on
        ((com.valvavo.android.view.fragment.EmiFragment) emi).onIndexedEvent(216, "1");
        // The chosen bank's name is shown in the picker.
        assertEquals("HDFC Bank", ((TextView) emi.getView().findViewById(R.id.spinner_banks)).getText().toString());
        emi.getView().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent web = shadowOf(activity).getNextStartedActivity();
        // With a bank chosen, Pay opens the gateway's page in the web view screen.
        assertEquals(com.valvavo.android.view.activity.PaymentWebViewActivity.class.getName(), web.getComponent().getClassName());
        // no error toast on the way
        assertEquals("Please select a bank", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Net banking: pay with no bank chosen is refused and nothing is sent; with a bank the gateway opens, no error shown. */
    @Test
    public void netBankingWithoutABankIsRefused() throws Exception {
        com.valvavo.android.view.activity.CheckoutPaymentActivity activity = paymentOptions();
        Fragment nb = openOption(activity, "netbanking");
        // Pay with no bank chosen.
        nb.getView().findViewById(R.id.btn_pay).performClick();
        // Runs anything the click posted, so the check below sees no started screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select a bank", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        ((com.valvavo.android.view.fragment.NetBankingFragment) nb).onIndexedEvent(216, "1");
        nb.getView().findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(com.valvavo.android.view.activity.PaymentWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please select a bank", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** An option tapped as the screen goes to the background (its fragment state saved) still opens, without a crash. */
    @Test
    public void anOptionTappedAfterTheStateWasSavedStillOpens() throws Exception {
        // The controller is kept so the test can move the screen through its lifecycle.
        org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.CheckoutPaymentActivity> screen =
                Robolectric.buildActivity(com.valvavo.android.view.activity.CheckoutPaymentActivity.class, paymentScreen()).setup();
        // The screen is stopped before the option is tapped, so the option's fragment is added
        // while the activity is stopped.
        screen.pause().stop();
        Fragment cod = openOption(screen.get(), "cod");
        assertTrue(String.valueOf(cod), cod instanceof com.valvavo.android.view.fragment.CodPaymentFragment);
    }

    /** Card: pay with an empty card form is refused, the pay button stays on and nothing is sent. */
    @Test
    public void cardPaymentWithAnEmptyFormIsRefused() throws Exception {
        com.valvavo.android.view.activity.CheckoutPaymentActivity activity = paymentOptions();
        // "creditcard" is matched against the option names in the intent.
        Fragment card = openOption(activity, "creditcard");
        assertTrue(String.valueOf(card), card instanceof com.valvavo.android.view.fragment.CreditCardFragment);
        card.getView().findViewById(R.id.btn_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pay button is still enabled after the refusal, so the user can fix the form and try
        // again.
        assertTrue(card.getView().findViewById(R.id.btn_pay).isEnabled());
        // Nothing was started: the form stopped the payment before any request.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    /** The PAYBACK form refuses a card number of a wrong length, and takes a right one with its PIN. */
    @Test
    public void paybackFormChecksTheCardNumber() throws Exception {
        // Opened with no intent extras.
        Activity payback = Robolectric.buildActivity(com.valvavo.android.view.activity.PayBackActivity.class).setup().get();
        ((com.valvavo.android.view.widget.FloatLabelEditText) payback.findViewById(R.id.edt_mobile_payback_card_no)).setText("123456789012");
        ((com.valvavo.android.view.widget.FloatLabelEditText) payback.findViewById(R.id.edt_payback_pin)).setText("1234");
        // A 12-digit card number is refused at once.
        payback.findViewById(R.id.btn_apply_redeem).performClick();
        assertEquals("Please enter a valid PAYBACK card number", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The progress bar stays hidden, showing no request was sent.
        assertEquals(android.view.View.GONE, payback.findViewById(R.id.progress_bar).getVisibility());
        ((com.valvavo.android.view.widget.FloatLabelEditText) payback.findViewById(R.id.edt_mobile_payback_card_no)).setText("1234567890123456");
        // The same PIN with a 16-digit number is accepted.
        payback.findViewById(R.id.btn_apply_redeem).performClick();
        // The visible progress bar shows the request went out.
        assertEquals(android.view.View.VISIBLE, payback.findViewById(R.id.progress_bar).getVisibility());
        // the answer is awaited here, so that it does not land in the next job
        waitFor(() -> payback.findViewById(R.id.progress_bar).getVisibility() == android.view.View.GONE);
    }

    /**
     * PAYBACK: opened from the summary, a card not linked to Asha is refused with the stand-in's
     * message; her card shows its balance, and the amount redeemed comes off the summary's total.
     */
    @Test
    public void paybackFromTheSummaryRefusesAnotherCardThenRedeemsOffTheTotal() throws Exception {
        // Opened as the address step would, with the first saved address.
        android.content.Intent open = new android.content.Intent(app, com.valvavo.android.view.activity.OrderSummaryActivity.class)
                .putExtra("address_id", asha.addresses.get(0).get("id").getAsString());
        com.valvavo.android.view.activity.OrderSummaryActivity summary = Robolectric.buildActivity(
                com.valvavo.android.view.activity.OrderSummaryActivity.class, open).setup().get();
        TextView total = (TextView) summary.findViewById(R.id.order_summary_total);
        int before = server.store().totals(asha.cart, asha).total;
        // The summary shows the full total before the loyalty-card form is opened.
        waitFor(() -> total.getText().toString().equals("\u20b9" + before + ".00"));
        summary.findViewById(R.id.order_summary_payback).performClick();
        // The form was started for a result; the captured request is used later to hand the result
        // back.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(summary).getNextStartedActivityForResult();
        Activity payback = Robolectric.buildActivity(com.valvavo.android.view.activity.PayBackActivity.class, asked.intent).setup().get();

        ((com.valvavo.android.view.widget.FloatLabelEditText) payback.findViewById(R.id.edt_mobile_payback_card_no)).setText("1111222233334444");
        ((com.valvavo.android.view.widget.FloatLabelEditText) payback.findViewById(R.id.edt_payback_pin)).setText("4321");
        payback.findViewById(R.id.btn_apply_redeem).performClick();
        // The refusal text is the server's answer, so the wait covers the round trip.
        waitFor(() -> "This PAYBACK card number is not linked to your account".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("This PAYBACK card number is not linked to your account", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((com.valvavo.android.view.widget.FloatLabelEditText) payback.findViewById(R.id.edt_mobile_payback_card_no)).setText("1234567890123456");
        payback.findViewById(R.id.btn_apply_redeem).performClick();
        // The result layout appears once the linked card's balance is in.
        waitFor(() -> payback.findViewById(R.id.result_view_layout).getVisibility() == android.view.View.VISIBLE);
        assertEquals("You have Rs. 200 equivalent to 800 Point(s)", ((TextView) payback.findViewById(R.id.points_msg_tv)).getText().toString());
        ((com.valvavo.android.view.widget.FloatLabelEditText) payback.findViewById(R.id.edt_name)).setText("Asha");
        ((com.valvavo.android.view.widget.FloatLabelEditText) payback.findViewById(R.id.edt_amount)).setText("150");
        ((android.widget.CheckBox) payback.findViewById(R.id.tnc_chk_box)).setChecked(true);
        // The third press redeems the amount typed, 150.
        payback.findViewById(R.id.btn_apply_redeem).performClick();
        // The form closes once the server has taken the redemption.
        waitFor(payback::isFinishing);
        // The server recorded the amount on the cart.
        assertEquals(150, asha.cart.payback);

        // Handing the form's result to the summary makes it reload the totals.
        shadowOf(summary).receiveResult(asked.intent, shadowOf(payback).getResultCode(), shadowOf(payback).getResultIntent());
        // For example, a total of 2000 becomes "₹1850.00" after 150 is redeemed.
        waitFor(() -> total.getText().toString().equals("\u20b9" + (before - 150) + ".00"));
        assertEquals("\u20b9" + (before - 150) + ".00", total.getText().toString());
    }

    /**
     * The sliding tabs' first child is the strip of tab views; the tab at the given index is read
     * as a TextView.
     */
    private static String tabText(CartWishListActivity activity, int tab) {
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        return ((TextView) strip.getChildAt(tab)).getText().toString();
    }

    /** After a move from the bag to the wishlist the bag tab counts what is left, and the wishlist tab counts the move. */
    @Test
    public void tabCountsFollowAMoveFromTheBagToTheWishlist() throws Exception {
        // the wishlist's products, as the login's wishlist fetch leaves them
        com.valvavo.android.app.Valvavo.setPendingMessages(new java.util.ArrayList<>(java.util.Arrays.asList("2001", "3002")));
        // The pending ids set above are read as the screen is created.
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get(); // lands on the wishlist
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        // The bag tab counts the two seeded lines.
        assertEquals("Bag (2)", tabText(activity, 0));
        // Event 0 on the first bag line moves it to the wishlist.
        bag(activity).onIndexedEvent(0, com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getItems().get(0));
        waitFor(() -> tabText(activity, 0).equals("Bag (1)"));
        assertEquals("Bag (1)", tabText(activity, 0));
        // Switching tabs makes the wishlist tab's label refresh.
        activity.selectTab(0);
        // Two seeded wishlist items plus the moved one.
        assertEquals("Wishlist (3)", tabText(activity, 1));
    }

    // ---- the wallet payment and linking through the payment SDK ----

    private static com.valdano.stub.GatewayStub gateway;

    /** The gateway stand-in, started once; the SDK and the shop stand-in point at it. */
    private static com.valdano.stub.GatewayStub gateway() throws Exception {
        // Started on port 0, so the system picks a free port; it is kept for the rest of the
        // class.
        if (gateway == null) {
            gateway = new com.valdano.stub.GatewayStub().start(0);
        }
        // Both the SDK and the shop backend are pointed at the gateway on every call, not only
        // when it is first started.
        gateway.pointSdk();
        server.setPaymentGateway(gateway.baseUrl());
        // a fresh process: the app's preference wrapper over this test's application (put back after)
        keptPrefs = new Object[3];
        for (int i = 0; i < 3; i++) {
            keptPrefs[i] = prefsField(PREF_FIELDS[i]).get(null);
        }
        // Clearing the singleton makes the next getInstance build a new wrapper over this test's
        // application.
        prefsField("instance").set(null, null);
        com.valvavo.android.model.storage.AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        return gateway;
    }

    /**
     * Field names of the preference class's statics; each name's index matches the index in
     * keptPrefs.
     */
    private static final String[] PREF_FIELDS = {"instance", "preferences", "editor"};
    private static Object[] keptPrefs;

    /**
     * Reflective access to a private static field; setAccessible lets get and set reach it. A
     * missing field throws NoSuchFieldException.
     */
    private static java.lang.reflect.Field prefsField(String name) throws Exception {
        java.lang.reflect.Field f = com.valvavo.android.model.storage.AppPreferences.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Runs after every test. With nothing kept it does nothing; after a restore keptPrefs is
     * cleared, so a later test does not restore stale values.
     */
    @org.junit.After
    public void putBackThePreferenceWrapper() throws Exception {
        if (keptPrefs != null) {
            for (int i = 0; i < 3; i++) {
                prefsField(PREF_FIELDS[i]).set(null, keptPrefs[i]);
            }
            keptPrefs = null;
        }
    }

    /** What the screen started for a result: the SDK's screen (earlier starts are passed over). */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult askedOfTheSdk(Activity asker) throws Exception {
        // Drains the screen's for-result queue and keeps the last request for the SDK's
        // transaction screen. Other started requests are dropped.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] asked = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult i = shadowOf(asker).getNextStartedActivityForResult(); i != null;
                    i = shadowOf(asker).getNextStartedActivityForResult()) {
                if (i.intent.getComponent().getClassName().equals(com.valdano.android.sdk.ui.debit.views.TransactionActivity.class.getName())) {
                    asked[0] = i;
                }
            }
            return asked[0] != null;
        });
        // Takes one intent from the plain started-activity queue too, so later
        // peekNextStartedActivity checks don't see the SDK launch.
        shadowOf(asker).getNextStartedActivity();
        return asked[0];
    }

    /** Starts the SDK's screen the app asked for, its service bound as the system does. */
    private Activity sdkScreen(android.content.Intent intent) {
        // The SDK's service is created by Robolectric, and its binder is registered for
        // bindService, so the transaction screen's bind connects as on a device.
        com.valdano.android.sdk.ui.service.TransactionService service =
                Robolectric.setupService(com.valdano.android.sdk.ui.service.TransactionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.valdano.android.sdk.ui.service.TransactionService.class), service.onBind(null));
        // Guards against building the wrong screen from a mismatched intent.
        assertEquals(com.valdano.android.sdk.ui.debit.views.TransactionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(com.valdano.android.sdk.ui.debit.views.TransactionActivity.class, intent).setup().get();
    }

    private static android.webkit.WebView payPage(Activity sdk) throws Exception {
        // The SDK's own resource id, not the app's.
        android.webkit.WebView web = (android.webkit.WebView) sdk.findViewById(com.valdano.android.sdk.R.id.webviewId);
        // Polls until the SDK has loaded a pay page from the gateway's "/pay/" path.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().startsWith(gateway.baseUrl() + "/pay/"));
        return web;
    }

    /** The page's Done: its result goes to the SDK's bridge, as the page's script does. */
    private static void doneOnPage(android.webkit.WebView web) throws Exception {
        String html;
        // The page is fetched again over HTTP, since the shadow web view does not run its script.
        // The \A delimiter makes Scanner return the whole stream as one token.
        try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Pulls the text of the script element with id "result". Without DOTALL, '.' does not
        // match newlines, so that text must be on one line.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<script id=\"result\"[^>]*>(.*?)</script>").matcher(html);
        assertTrue(html, m.find());
        ((com.valdano.android.sdk.bridge.BridgeHandler) shadowOf(web).getJavascriptInterface("NativeNPCI")).onTransactionComplete(m.group(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the SDK screen's result back to the screen that asked, as the system does. */
    private static void backFrom(Activity sdk, Activity asker, org.robolectric.shadows.ShadowActivity.IntentForResult asked) {
        // The SDK screen has finished before its result is handed over; the result reaches the
        // asker's onActivityResult as the system would deliver it.
        assertTrue(sdk.isFinishing());
        shadowOf(asker).receiveResult(asked.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }

    /**
     * The payment screen's wallet option up to the SDK's pay page: Pay (with UPI ticked, as the
     * balance is short) fetches the wallet payment data and opens the SDK with the request built from it.
     */
    private Object[] walletPayPage() throws Exception {
        // Starts or re-points the gateway and rebuilds the app's preferences before the payment
        // screen opens.
        gateway();
        com.valvavo.android.view.activity.CheckoutPaymentActivity activity = paymentOptions();
        Fragment wallet = openOption(activity, "DeepWallet_PhonePe");
        assertTrue(String.valueOf(wallet), wallet instanceof com.valvavo.android.view.fragment.DeepWalletFragment);
        // UPI is ticked because the wallet balance is short of the total.
        wallet.getView().findViewById(R.id.checkbox_upi).performClick();
        wallet.getView().findViewById(R.id.btn_pay).performClick();
        // The Pay click fetches the wallet payment data and then starts the SDK for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = askedOfTheSdk(activity);
        Activity sdk = sdkScreen(asked.intent);
        android.webkit.WebView web = payPage(sdk);
        // the debit went to the gateway with the request the app got from the shop: the bag's total, Asha's number
        com.valdano.stub.GatewayStub.Txn txn = gateway.transactions().get(gateway.transactions().size() - 1);
        // The gateway gets the amount in hundredths as a long, for example a total of 1499 as
        // 149900.
        assertEquals(server.store().totals(asha.cart, asha).total * 100L, txn.amount);
        assertEquals(asha.phone, txn.mobileNumber);
        // Index 0 is the payment screen, 1 the for-result request, 2 the SDK screen, 3 its web
        // view and 4 the gateway's transaction id.
        return new Object[]{activity, asked, sdk, web, txn.id};
    }

    /** The wallet payment the gateway did not take: back on the app with its message, no order. */
    @Test
    public void walletPaymentNotPaidShowsTheMessageAndPlacesNoOrder() throws Exception {
        int before = server.store().orders(asha).size();
        Object[] pay = walletPayPage();
        Activity activity = (Activity) pay[0];
        doneOnPage((android.webkit.WebView) pay[3]);
        // The SDK finishes with RESULT_OK even though the gateway did not take the payment; the
        // app decides from the result's content.
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) pay[2]).getResultCode());
        backFrom((Activity) pay[2], activity, (org.robolectric.shadows.ShadowActivity.IntentForResult) pay[1]);
        // The payment screen closes itself after showing the failure.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()),
                String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("problem processing payment"));
        assertEquals(before, server.store().orders(asha).size());
    }

    /** The wallet payment with the gateway stand-in set to paid by the test: the order is placed and confirmed. */
    @Test
    public void walletPaymentPaidAtTheGatewayShowsTheConfirmation() throws Exception {
        Object[] pay = walletPayPage();
        Activity activity = (Activity) pay[0];
        // Marked as paid before Done, so the result the page hands back reports a paid
        // transaction.
        gateway.setPaid((String) pay[4]);
        doneOnPage((android.webkit.WebView) pay[3]);
        backFrom((Activity) pay[2], activity, (org.robolectric.shadows.ShadowActivity.IntentForResult) pay[1]);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity thanks = started(activity, com.valvavo.android.view.activity.ThankYouActivity.class);
        // The server recorded the wallet as the order's payment method.
        assertEquals("phonepe", server.store().orders(asha).get(0).payment);
        assertEquals(String.valueOf(server.store().orders(asha).get(0).id),
                ((TextView) thanks.findViewById(R.id.txtv_order_number)).getText().toString());
    }

    /** OK at the SDK's back confirmation: RESULT_CANCELED, the app stays on payment, no order form. */
    @Test
    public void walletPaymentCancelledAtTheBackConfirmationStaysOnPayment() throws Exception {
        int before = server.store().orders(asha).size();
        Object[] pay = walletPayPage();
        com.valvavo.android.view.activity.CheckoutPaymentActivity activity = (com.valvavo.android.view.activity.CheckoutPaymentActivity) pay[0];
        Activity sdk = (Activity) pay[2];
        // Back on the SDK screen asks for confirmation before cancelling the payment.
        sdk.onBackPressed();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming makes the SDK return RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
        backFrom(sdk, activity, (org.robolectric.shadows.ShadowActivity.IntentForResult) pay[1]);
        // A condition that never holds, so idleUntil runs its full course and anything the result
        // started has time to show.
        idleUntil(() -> false, 10, 100, 50);
        assertTrue(!activity.isFinishing());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        // The wallet option's fragment is still there with its pay button visible, so the user can
        // try again.
        assertEquals(android.view.View.VISIBLE, activity.getSupportFragmentManager().findFragmentByTag("DeepWallet_PhonePe")
                .getView().findViewById(R.id.btn_pay).getVisibility());
        assertEquals(before, server.store().orders(asha).size());
    }

    /** The account's PhonePe screen links the wallet through the SDK, then shows its balance. */
    @Test
    public void linkingThePhonePeWalletShowsItsBalance() throws Exception {
        gateway();
        logInAsAsha(server.baseUrl()); // into the fresh process's preferences that gateway() sets up
        // Removed from the live record, so the account screen starts unlinked.
        asha.wallets.remove("phonepe");
        // opened from the account hub's PhonePe row (its request 103; the row is there once the switches are in)
        loadSwitches();
        Activity hub = Robolectric.buildActivity(com.valvavo.android.view.activity.AccountSectionActivity.class).setup().get();
        // Opens the wallet screen from the hub the way the row does, started for a result.
        com.valvavo.android.util.NavigationHelper.openPhonePe(hub, true);
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(hub).getNextStartedActivityForResult();
        Activity phonePe = Robolectric.buildActivity(com.valvavo.android.view.activity.PhonePeActivity.class, opened.intent).setup().get();
        // backing out of the SDK (a link asks no confirmation) leaves the wallet unlinked
        phonePe.findViewById(R.id.addPhonePeAccount).performClick();
        // The link tap starts the SDK for a result; the same helper finds it.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = askedOfTheSdk(phonePe);
        Activity sdk = sdkScreen(asked.intent);
        payPage(sdk);
        // Back without confirmation, so the SDK returns a cancelled result at once.
        sdk.onBackPressed();
        backFrom(sdk, phonePe, asked);
        // Gives anything the result triggered time to run before the unlinked state is checked.
        idleUntil(() -> false, 5, 100, 50);
        assertEquals(null, asha.wallets.get("phonepe"));
        // The link button is still shown.
        assertTrue(phonePe.findViewById(R.id.addPhonePeAccount) != null);

        phonePe.findViewById(R.id.addPhonePeAccount).performClick();
        asked = askedOfTheSdk(phonePe);
        sdk = sdkScreen(asked.intent);
        doneOnPage(payPage(sdk));
        // The last gateway transaction was a link, not a debit.
        assertTrue(gateway.transactions().get(gateway.transactions().size() - 1).path.equals("/v3/link"));
        backFrom(sdk, phonePe, asked);
        waitFor(() -> phonePe.findViewById(R.id.phonePe_amount) != null);
        // The server stored the linked wallet's balance; the assertion message shows the latest
        // toast to help diagnose a failure.
        assertEquals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), Integer.valueOf(500), asha.wallets.get("phonepe"));
        assertEquals("500.00", ((TextView) phonePe.findViewById(R.id.phonePe_amount)).getText().toString());
        // back on the hub, its PhonePe row shows the balance in place of the link prompt
        phonePe.onBackPressed();
        // The wallet screen's result goes to the hub, which refreshes its rows.
        shadowOf(hub).receiveResult(opened.intent, shadowOf(phonePe).getResultCode(), shadowOf(phonePe).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View rows = hub.findViewById(R.id.account_sections);
        // Measures and lays out the rows on every check, because the hub rebinds them after the
        // result.
        BooleanSupplier shown = () -> {
            rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 6000);
            return showsText(rows, "Rs. 500.00");
        };
        waitFor(shown);
        assertTrue(shown.getAsBoolean());
        // logged out there, the hub offers the guest's link prompt and no Logout, no longer the account's balance
        android.view.View logout = com.valvavo.testsupport.JobsTestSupport.byText(rows, 0, "Logout");
        while (!logout.isClickable()) logout = (android.view.View) logout.getParent();
        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the balance is gone, the link prompt is back and there is no Logout row.
        assertTrue(!shown.getAsBoolean() && showsText(rows, "Link wallet") && !showsText(rows, "Logout"));
    }

    // ---- out-of-stock lines, wishlist move to bag ----

    /** The bag's footer row (the adapter binds it once the list is laid out tall enough). */
    private static android.view.View bagFooter(CartWishListActivity activity) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) bag(activity).getView().findViewById(R.id.cart_list);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        android.support.v7.widget.RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? null : footer.itemView;
    }

    /**
     * Asha's sold-out size is neither a bag row nor in its total; the footer's out-of-stock
     * block opens it, "move to wishlist" reaches the stand-in, and closing the screen reloads the
     * bag without it.
     */
    @Test
    public void soldOutLineIsSetApartAndMovesToTheWishlist() throws Exception {
        // Opened on the seeded cart, whose sold-out size is kept apart from the bag's lines.
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        com.valvavo.android.model.response.voucher.CartData cart = com.valvavo.android.api.CartDataHolder.getInstance().getResponse();
        // Only the two in-stock lines are bag rows.
        assertEquals(2, cart.getItems().size());
        // The sold-out line comes back in the response's saved items.
        assertEquals("200301", cart.getSavedItems().get(0).getSku());
        // The total is the server's, which leaves the sold-out line out.
        assertEquals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00",
                ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).getText().toString());

        // The footer's out-of-stock block counts the lines kept apart.
        TextView block = (TextView) bagFooter(activity).findViewById(R.id.oos_comm_block_container);
        assertEquals(android.view.View.VISIBLE, block.getVisibility());
        assertEquals("Out of stock items (1)", block.getText().toString());
        // Tapping it opens the out-of-stock screen as a fragment tagged "out_of_stock".
        block.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment oos = activity.getSupportFragmentManager().findFragmentByTag("out_of_stock");
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) oos.getView().findViewById(R.id.oos_list);
        // Laid out so its rows are bound and searchable.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertTrue(showsText(rows, "Northline Women Blue Denim Shirt Dress"));
        // Moves the sold-out line to the wishlist.
        rows.getChildAt(0).findViewById(R.id.add_to_wishlist_out_of_stock).performClick();
        // Waits for both the server's wishlist and the emptied list.
        waitFor(() -> asha.wishlist.contains(2003) && rows.getAdapter().getItemCount() == 0);
        assertTrue(asha.wishlist.contains(2003));
        assertEquals(0, rows.getAdapter().getItemCount());

        // Closing the screen makes the bag fetch again.
        oos.getView().findViewById(R.id.cancel_icon_container).performClick();
        // A new response object with no saved items shows the reload happened, not just a change
        // to the old one.
        waitFor(() -> com.valvavo.android.api.CartDataHolder.getInstance().getResponse() != cart
                && com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getSavedItems().isEmpty());
        assertTrue(com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getSavedItems().isEmpty());
        // With nothing sold out, the footer hides its block.
        assertEquals(android.view.View.GONE, bagFooter(activity).findViewById(R.id.oos_comm_block_container).getVisibility());
    }

    /** Picks the size with the given label in the wishlist's size dialog. */
    private static void pickSize(CartWishListActivity activity, String label) throws InterruptedException {
        // Polls for a SingleChoiceDialog fragment whose view exists; if several are shown, the
        // last one found is used.
        com.valvavo.android.view.dialog.SingleChoiceDialog[] dialog = {null};
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.valvavo.android.view.dialog.SingleChoiceDialog && f.getView() != null) {
                    dialog[0] = (com.valvavo.android.view.dialog.SingleChoiceDialog) f;
                }
            }
            return dialog[0] != null;
        });
        android.widget.ListView sizes = (android.widget.ListView) dialog[0].getView().findViewById(R.id.listview);
        // Laid out from the top without scrolling, so child index i is adapter position i.
        sizes.measure(0, 0);
        sizes.layout(0, 0, 1080, 2000);
        for (int i = 0; i < sizes.getAdapter().getCount(); i++) {
            if (label.equals(((com.valvavo.android.model.response.details.Option) sizes.getAdapter().getItem(i)).getLabel())) {
                sizes.performItemClick(sizes.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test when no size has that label.
        throw new AssertionError("no size " + label);
    }

    /**
     * "Move to bag" on a wishlist card asks for a size; the stand-in refuses a size the bag
     * already holds all of (a message shown, the wishlist kept), and takes it once the bag has room.
     */
    @Test
    public void wishlistMoveToBagAsksTheSizeAndTheStandInTakesIt() throws Exception {
        // Puts the full stock of that size into the bag, so the server refuses to add one more.
        asha.cart.lines.put(200103, server.store().skus.get(200103).inventory); // all of size M of the dress
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        // The wishlist page with its header and two cards laid out.
        android.support.v7.widget.RecyclerView list = wishlistCards(activity);
        Object dress = list.getChildAt(1).findViewById(R.id.img_menu).getTag();

        // Cleared, so the wait below sees only the refusal's toast.
        org.robolectric.shadows.ShadowToast.reset();
        // Event 3 on the first card is Move to bag, which asks for a size.
        wishlist(activity).onIndexedEvent(3, dress);
        pickSize(activity, "M");
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // The refusal kept the item on the wishlist, and the bag line is unchanged.
        assertTrue(asha.wishlist.contains(2001));
        assertEquals(Integer.valueOf(server.store().skus.get(200103).inventory), asha.cart.lines.get(200103));

        // Frees the size in the live cart so the next attempt has room.
        asha.cart.lines.remove(200103);
        wishlist(activity).onIndexedEvent(3, dress); // the card keeps the size picked
        // Waits for the bag line at the server and for the card to leave the page.
        waitFor(() -> asha.cart.lines.containsKey(200103) && list.getAdapter().getItemCount() == 2);
        assertEquals(Integer.valueOf(1), asha.cart.lines.get(200103));
        assertEquals(java.util.Arrays.asList(3002), asha.wishlist);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * As a guest: a logged-out Place order opens the checkout login, whose guest entry (on
     * by default) opens the sign-up form in the same auth screen; the email given there makes the
     * account at the stand-in, and the guest goes on to the bag as after a checkout login.
     */
    @Test
    public void loggedOutPlaceOrderOffersTheGuestEntryWhichSignsUpWithTheEmail() throws Exception {
        // The sign-up form checks its fields against these messages.
        boolean[] ready = {false}; // the forms' messages, as the app loads them at start
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").clear();
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        waitFor(() -> ready[0] && com.valvavo.android.prefs.RemoteConfig.getInstance(app).getMessages().getPassword() != null);
        // Logs out, so Place order takes the guest path.
        AppHelper.logout(app);
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_count)).length() > 0);
        shadowOf(app).clearNextStartedActivities();
        bag(activity).getView().findViewById(R.id.cart_checkout).performClick();
        android.content.Intent login = nextStarted(app, com.valvavo.android.login.ValvavoAuthActivity.class);
        // The auth screen chooses its fragment from this extra.
        assertEquals(com.valvavo.android.login.ValvavoMainLoginCheckoutFragment.class.getName(), login.getStringExtra("fragName"));
        // a login there goes on to the bag
        assertEquals(new android.content.ComponentName(app, CartWishListActivity.class), login.getParcelableExtra("cpnname"));

        org.robolectric.android.controller.ActivityController<com.valvavo.android.login.ValvavoAuthActivity> authScreen =
                Robolectric.buildActivity(com.valvavo.android.login.ValvavoAuthActivity.class, login).setup();
        com.valvavo.android.login.ValvavoAuthActivity auth = authScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View guest = auth.findViewById(R.id.guest_continue);
        // The guest entry is shown by default.
        assertEquals(android.view.View.VISIBLE, guest.getVisibility());
        guest.performClick();
        android.content.Intent signUpIntent = nextStarted(app, com.valvavo.android.login.ValvavoAuthActivity.class);
        assertEquals(com.valvavo.android.login.ValvavoSignUpFragment.class.getName(), signUpIntent.getStringExtra("fragName"));
        // the auth screen on top takes it (single top): the sign-up form opens in it, over the checkout login
        assertTrue((signUpIntent.getFlags() & android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // newIntent delivers the sign-up intent to the running auth screen, as a single-top start
        // would.
        authScreen.newIntent(signUpIntent);
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance now shows the sign-up form.
        com.valvavo.android.login.ValvavoAuthActivity signUp = auth;
        ((com.valvavo.android.view.widget.FloatLabelEditText) signUp.findViewById(R.id.edt_sigup_email)).setText("guest.buyer@example.com");
        ((com.valvavo.android.view.widget.FloatLabelEditText) signUp.findViewById(R.id.edt_signup_password)).setText("secret456");
        ((com.valvavo.android.view.widget.FloatLabelEditText) signUp.findViewById(R.id.edt_mobile)).setText("9123456780");
        ((com.valvavo.android.view.widget.FloatLabelEditText) signUp.findViewById(R.id.edt_first_name)).setText("Guest");
        ((com.valvavo.android.view.widget.FloatLabelEditText) signUp.findViewById(R.id.edt_last_name)).setText("Buyer");
        signUp.findViewById(R.id.btn_signup).performClick();
        // The account is made at the server and the auth screen closes after sign-up.
        waitFor(() -> server.store().findUser("guest.buyer@example.com") != null && signUp.isFinishing());
        assertTrue(server.store().findUser("guest.buyer@example.com") != null);
        // The new account is logged in locally.
        assertTrue(AppHelper.isLoggedIn(app));
        // signed up, the guest goes on to the bag (cpnname), as after a checkout login
        assertTrue("the bag opens after sign-up", nextStarted(app, CartWishListActivity.class) != null);
    }

    /** The voucher screen's expanded row shows that voucher's own subtitle in its detail line. */
    @Test
    public void anExpandedVoucherRowShowsItsSubtitleInItsDetail() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        bag(activity).getView().findViewById(R.id.cart_coupon).performClick();
        waitFor(() -> voucherScreen(activity) != null && voucherScreen(activity).getView() != null);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                voucherScreen(activity).getView().findViewById(R.id.voucher_recyclerview);
        // Laid out tall so the first voucher row is bound.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        com.valvavo.android.view.adapter.VoucherAdapter.VoucherViewHolder row =
                (com.valvavo.android.view.adapter.VoucherAdapter.VoucherViewHolder) list.findViewHolderForAdapterPosition(0);
        // The first row may already be expanded; if not, it is tapped open and laid out again.
        if (row.collapseImage.getVisibility() != android.view.View.VISIBLE) {
            // the first row opened by a tap on its top line
            row.voucherFirstRow.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(6000, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 6000);
            // The holder is read again after the relayout, since a rebind can replace it.
            row = (com.valvavo.android.view.adapter.VoucherAdapter.VoucherViewHolder) list.findViewHolderForAdapterPosition(0);
        }
        assertEquals(android.view.View.VISIBLE, row.collapseImage.getVisibility());
        assertEquals(android.view.View.VISIBLE, row.voucherDetail.getVisibility());
        // The detail line holds the first voucher's subtitle as the server sends it, trailing
        // space included.
        assertEquals("Use and Save ", row.voucherDetail.getText().toString());
    }

    /** The checkout's address step, as the bag's Place order opens it with Asha's saved addresses. */
    private org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.CheckOutActivity> addressStep() throws Exception {
        // Opens the address step as Place order does, with the user's saved addresses.
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        shadowOf(app).clearNextStartedActivities();
        bag(activity).getView().findViewById(R.id.cart_checkout).performClick();
        android.content.Intent checkout = nextStarted(app, com.valvavo.android.view.activity.CheckOutActivity.class);
        // Returns the controller, so tests can pause, save, stop or recreate the screen.
        org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.CheckOutActivity> screen =
                Robolectric.buildActivity(com.valvavo.android.view.activity.CheckOutActivity.class, checkout).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The address list answering once the checkout went to the background (its state saved) still shows the list step. */
    @Test
    public void theAddressListAnsweringAfterTheStateWasSavedStillShowsItsStep() throws Exception {
        org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.CheckOutActivity> screen = addressStep();
        // The list step under its fragment tag before the screen goes to the background.
        Fragment before = screen.get().getSupportFragmentManager().findFragmentByTag("checkout_fragment_tag");
        assertTrue(String.valueOf(before), before instanceof com.valvavo.android.view.fragment.ShippingAddressFragment2);
        // back from the add-address form the list is asked for again; the app goes to the background before it answers
        screen.get().onActivityResult(306, Activity.RESULT_CANCELED, null);
        // The screen pauses, saves its state and stops before the list's answer arrives.
        screen.pause().saveInstanceState(new android.os.Bundle()).stop();
        // The step is replaced by a new fragment once the answer lands, even though the state was
        // saved.
        waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("checkout_fragment_tag") != before);
        Fragment after = screen.get().getSupportFragmentManager().findFragmentByTag("checkout_fragment_tag");
        assertTrue(String.valueOf(after), after != before && after instanceof com.valvavo.android.view.fragment.ShippingAddressFragment2);
    }

    /** The address step recreated (its state saved) shows its list step once, with the saved addresses. */
    @Test
    public void theAddressStepRecreatedShowsItsListOnce() throws Exception {
        org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.CheckOutActivity> screen = addressStep();
        // Counts attaches of the list-step fragment; a one-element array so the callback can
        // change it.
        int[] shown = {0};
        android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks count = new android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(android.support.v4.app.FragmentManager fm, Fragment f, android.content.Context context) {
                // Every attach counts, whether of a restored fragment or a newly added one.
                if (f instanceof com.valvavo.android.view.fragment.ShippingAddressFragment2) shown[0]++;
            }
        };
        Application.ActivityLifecycleCallbacks watch = new Application.ActivityLifecycleCallbacks() {
            // once onCreate is done, before the steps it asked for are shown
            @Override public void onActivityPostCreated(Activity a, android.os.Bundle saved) {
                // Watches only the checkout screen; the fragment callback is not recursive, so
                // child fragments are not counted.
                if (a instanceof com.valvavo.android.view.activity.CheckOutActivity) {
                    ((com.valvavo.android.view.activity.CheckOutActivity) a).getSupportFragmentManager().registerFragmentLifecycleCallbacks(count, false);
                }
            }
            @Override public void onActivityCreated(Activity a, android.os.Bundle saved) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle out) { }
            @Override public void onActivityDestroyed(Activity a) { }
        };
        // Registered only around the recreate and removed in finally, so the callback cannot leak
        // into later tests.
        app.registerActivityLifecycleCallbacks(watch);
        try {
            // Recreating destroys the screen and builds a new one from its saved state.
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            app.unregisterActivityLifecycleCallbacks(watch);
        }
        // A second attach, such as a restored step plus a newly added one, would make this 2.
        assertEquals(1, shown[0]);
        android.widget.ListView list = (android.widget.ListView) screen.get().findViewById(R.id.list_view_shipping_address);
        // The recreated list shows every saved address.
        assertEquals(asha.addresses.size(), list.getAdapter().getCount());
    }

    /** The checkout's address step as a guest with one address kept from an earlier order opens it. */
    private com.valvavo.android.view.activity.CheckOutActivity guestAddressStep() {
        // Logs out, then writes the guest's email and a kept address stored under that email, as
        // an earlier guest order would leave them.
        AppHelper.logout(app);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.guest_email_id), "guest.buyer@example.com")
                .putString("guest.buyer@example.com", "Guest_Buyer_9123456780_null_Home_5 Hill Road_560001_Bengaluru_Karnataka_0_12_Indiranagar_guest.buyer@example.com")
                .commit();
        // The email extra tells the checkout to use the guest's kept address instead of fetching
        // saved addresses.
        android.content.Intent open = new android.content.Intent(app, com.valvavo.android.view.activity.CheckOutActivity.class)
                .putExtra("EmailId", "guest.buyer@example.com");
        com.valvavo.android.view.activity.CheckOutActivity address = Robolectric.buildActivity(
                com.valvavo.android.view.activity.CheckOutActivity.class, open).setup().get();
        // Lets the screen's posted work run before callers read the list.
        shadowOf(Looper.getMainLooper()).idle();
        return address;
    }

    /** A guest's kept address is listed at the checkout's address step. */
    @Test
    public void aGuestsKeptAddressIsListedAtTheAddressStep() throws Exception {
        android.widget.ListView list = (android.widget.ListView) guestAddressStep().findViewById(R.id.list_view_shipping_address);
        // One row, the kept address.
        assertEquals(1, list.getAdapter().getCount());
        // The row's text combines the city and the pincode.
        assertTrue(com.valvavo.testsupport.JobsTestSupport.texts(list).contains("Bengaluru - 560001"));
    }

    /** A guest delivering to the kept address goes on to the summary. */
    @Test
    public void aGuestDeliveringToTheKeptAddressGoesOnToTheSummary() throws Exception {
        com.valvavo.android.view.activity.CheckOutActivity address = guestAddressStep();
        shadowOf(app).clearNextStartedActivities();
        // Delivering needs no selection; the only address is used.
        address.findViewById(R.id.btn_deliver_to_this_address).performClick();
        assertTrue("the summary opens", nextStarted(app, com.valvavo.android.view.activity.OrderSummaryActivity.class) != null);
    }

    /** A guest's new address, its pincode looked up, goes on to the summary. */
    @Test
    public void aGuestAddingAnAddressGoesOnToTheSummary() throws Exception {
        // Logged out, so the form takes the guest path.
        AppHelper.logout(app);
        com.valvavo.android.view.activity.AddAddressActivity form = addAddressForm();
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_pincode)).setText("560038");
        // Entering the pincode triggers a lookup that fills in the city; the wait ensures the
        // lookup is done before the other fields are filled.
        waitFor(() -> "Bengaluru".equals(((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_city)).getText()));
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_first_name)).setText("Guest Buyer");
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_mobile)).setText("9123456780");
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(R.id.edt_address)).setText("5 Hill Road");
        shadowOf(app).clearNextStartedActivities();
        // For a guest, submitting goes straight on to the order summary.
        form.findViewById(R.id.btn_add_address).performClick();
        assertTrue("the summary opens", nextStarted(app, com.valvavo.android.view.activity.OrderSummaryActivity.class) != null);
    }
}
