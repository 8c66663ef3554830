/*
 * Drives the app's order screens under Robolectric: order list and tracking, cancel, returns,
 * exchanges, guest tracking, pickup addresses and the refund bank form. They run against a
 * BackendServer started before each test and stopped after it. Assertions read both the rendered
 * text and the records the server's store keeps, and some tests change that store directly first.
 * Screen changes are followed by taking the next started Intent from the shadow application,
 * building that activity with the same Intent, and idling until a condition holds. Results between
 * screens are handed back with receiveResult, because each activity is built on its own.
 */
package com.valvavo.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valvavo.testsupport.JobsTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.order.myorder.ValvavoMyOrderTabActivity;
import com.valvavo.android.view.activity.OrderTrackingWithPackageCancellationActivity;
import com.valvavo.android.util.AppHelper;
import com.valvavo.stub.BackendServer;
import com.valvavo.testsupport.JobsTestSupport;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The order jobs, each through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * A new server per test from JobsTestSupport.startStandIn(). Its store() is read and changed
     * directly, both to set orders up and to check what the app sent.
     */
    private BackendServer server;
    /**
     * The Robolectric application, used to build intents, record login state and read default
     * preferences.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = JobsTestSupport.startStandIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the server from setUp, so the next test starts with its own.
        server.stop();
    }

    /** Logs the stand-in's user in: the session tokens and the profile the login screen stores. */
    void logIn() throws Exception {
        // Posts the credentials straight to the server's login endpoint with a plain OkHttp
        // client, so the app's login screen is not used. The session tokens come back in the At
        // and Rt response headers.
        okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "/auth/v1/login")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        "{\"userId\":\"asha@example.com\",\"accessKey\":\"secret123\"}")).build()).execute();
        // The tokens go into the TokenStore singleton, and every test that needs a session calls
        // this before building its first screen.
        TokenStore.getInstance().setAccessToken(r.header("At"));
        TokenStore.getInstance().setRefreshToken(r.header("Rt"));
        // The profile's title holds the user id u-1001, the same key the tests use with
        // store.users.get to find the logged-in user's orders.
        CheckoutDetails profile = new CheckoutDetails();
        profile.setTitle("u-1001");
        profile.setSubtitle("asha@example.com");
        // The arguments 4, "" and false are passed as given. The assertion after the call fails
        // the test at once if the app does not report the user as logged in.
        AppHelper.saveLoginDetails(profile, 4, "", context, false);
        assertTrue(AppHelper.isUserLoggedIn(context));
    }

    /**
     * Joins every non-empty text under the decor view, one per line, in the order
     * JobsTestSupport.texts returns them. Tests depend on that order when they compare indexOf
     * positions or match multi-line blocks such as a label, a newline and its value.
     */
    static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (String t : JobsTestSupport.texts(a.getWindow().getDecorView())) if (!t.isEmpty()) sb.append(t).append('\n');
        return sb.toString();
    }

    /** Starts the activity the app asked for last, as Android would. */
    static Activity follow() throws Exception {
        // getNextStartedActivity removes the intent from the queue. The activity class named in
        // its component is built with that same intent, so its extras arrive, and setup() runs it
        // to the resumed state.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // This form settles for a fixed time, not on a condition, so it suits screens whose text
        // is ready right after the server answers.
        settle();
        return a;
    }

    static void settle() throws Exception {
        // A condition that never holds makes idleUntil run through the whole budget it is given.
        // This lets pending main-looper work and server answers finish when there is nothing
        // specific to wait for.
        idleUntil(() -> false, 30, 100, 100);
    }

    /** Lets the app run (its main looper, the stand-in's answers) until done holds, at most 10 s. */
    static void settle(java.util.function.BooleanSupplier done) throws Exception {
        idleUntil(done, 100, 100, 100);
        // One more idle after the wait runs any task the last answer posted, so views already show
        // it when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app asks for, once it has, and runs it until its screen is ready. */
    static Activity follow(java.util.function.Predicate<Activity> ready) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity on the
        // next line takes that same intent.
        settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The caller's ready predicate is tested against the new activity, typically a view being
        // shown or a text appearing after its data loads.
        settle(() -> ready.test(a));
        return a;
    }

    /**
     * A plain substring match over the joined texts, so the text may contain newlines and span
     * several views in order.
     */
    static boolean shows(Activity a, String text) {
        return texts(a).contains(text);
    }

    /**
     * findViewById may be null for a layout without the id. isShown() also needs each ancestor to
     * be visible, not just the view itself.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id) != null && a.findViewById(id).isShown();
    }

    /**
     * Peeks without removing, so a later follow() or peek still finds the same intent.
     */
    static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    static View byText(View v, String text) {
        // Searches the tree under v through JobsTestSupport.byText. Callers treat a null result as
        // the text not being on screen.
        return JobsTestSupport.byText(v, 0, text);
    }

    /**
     * Clicks the view that carries the text itself and then settles for a fixed time. press climbs
     * to a clickable parent or list row instead, for texts sitting in a passive child.
     */
    static void tap(Activity a, String text) throws Exception {
        View v = byText(a.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on " + a.getClass().getSimpleName(), v != null);
        v.performClick();
        settle();
    }

    /** Taps the text once it shows, then runs until after holds. */
    static void tap(Activity a, String text, java.util.function.BooleanSupplier after) throws Exception {
        // Waits for the text first, since many screens fill their buttons and rows only after the
        // server's answer.
        settle(() -> byText(a.getWindow().getDecorView(), text) != null);
        View v = byText(a.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on " + a.getClass().getSimpleName(), v != null);
        v.performClick();
        // after is the caller's signal: started for a new screen, or () -> true when a refused tap
        // only shows a toast.
        settle(after);
    }

    @Test
    public void myOrdersShowsRecentOrdersAndOneOrdersTracking() throws Exception {
        // Both orders come from the server's own seed data: 7000002 shows as CONFIRMED and 7000001
        // as DELIVERED.
        logIn();
        Activity list = Robolectric.buildActivity(ValvavoMyOrderTabActivity.class,
                new Intent(context, ValvavoMyOrderTabActivity.class)).setup().get();
        settle();
        String orders = texts(list);
        assertTrue(orders, orders.contains("Order ID 7000002") && orders.contains("Kestrel Women Red Floral A-Line Dress")
                && orders.contains("CONFIRMED") && orders.contains("Order ID 7000001") && orders.contains("DELIVERED"));
        // Taps the first DETAILS label byText finds. follow() then takes the intent it started,
        // which must be the tracking screen.
        tap(list, "DETAILS");
        Activity tracking = follow();
        assertEquals(OrderTrackingWithPackageCancellationActivity.class, tracking.getClass());
        String timeline = texts(tracking);
        // latest first: the expected delivery, then the order's creation
        assertTrue(timeline, timeline.indexOf("Delivery expected") < timeline.indexOf("Ordered") && timeline.contains("Kestrel"));
    }

    // ---- cancel ----

    @Test
    public void cancelAnItemWithAReasonShowsTheConfirmationAndCancelsItAtTheStandIn() throws Exception {
        logIn();
        // Opens the order detail the way a deep link does, with the order number in the
        // order_no_frm_deeplink extra.
        Intent detail = new Intent(context, com.valvavo.android.view.activity.OrderTrackingOrderDetailWithPackageCancelationActivity.class);
        detail.putExtra("order_no_frm_deeplink", "7000002");
        Activity order = Robolectric.buildActivity(com.valvavo.android.view.activity.OrderTrackingOrderDetailWithPackageCancelationActivity.class, detail).setup().get();
        settle();
        // The cancel button is clicked directly, so follow() below must find the cancel screen's
        // intent in the queue.
        order.findViewById(com.valvavo.android.R.id.btn_cancel_package).performClick();
        com.valvavo.android.view.activity.CancelInitiateWithPackageCancellationActivity cancel =
                (com.valvavo.android.view.activity.CancelInitiateWithPackageCancellationActivity) follow();
        assertTrue(texts(cancel), texts(cancel).contains("Kestrel Women Red Floral A-Line Dress") && texts(cancel).contains("Back To Source"));
        // no reason picked: refused, nothing sent
        tap(cancel, "CONFIRM CANCELLATION");
        assertEquals("Please select cancel reason", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes what it finds, so null here proves the refused tap
        // started nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Calls the reason dialog's list-click callback directly instead of drawing a dialog. The
        // argument 1016 is passed as given. The shown reason text and the store's cancelReason "1"
        // afterwards show which reason it chose.
        cancel.onDialogListItemClick(1016, null, null, null, 0, 0);
        assertTrue(texts(cancel).contains("Ordered by mistake"));
        tap(cancel, "CONFIRM CANCELLATION");
        Activity received = follow();
        assertEquals(com.valvavo.android.view.activity.CancelReceivedActivity.class, received.getClass());
        // Reads order 7000002's first item from the server's store. Status "IC" and cancelReason
        // "1" are what the cancel request left there.
        com.valvavo.stub.Store.OrderItem line = server.store().order(server.store().users.get("u-1001"), 7000002L).items.get(0);
        assertEquals("IC", line.status);
        assertEquals("1", line.cancelReason);
    }

    // ---- returns and exchanges ----

    @Test
    public void myReturnsListsAReturnAndOpensItsDetail() throws Exception {
        logIn();
        com.valvavo.stub.Store store = server.store();
        com.valvavo.stub.Store.Order delivered = store.order(store.users.get("u-1001"), 7000001L);
        // The return is created in the store before the list screen is built, so the list's first
        // load contains it. The "1" and null arguments go to createReturn as given.
        com.valvavo.stub.Store.Return r = store.createReturn(delivered, delivered.items.get(0).id, "1", null);
        Activity list = Robolectric.buildActivity(com.valvavo.android.order.myreturn.MyReturnListTabActivity.class,
                new Intent(context, com.valvavo.android.order.myreturn.MyReturnListTabActivity.class)).setup().get();
        settle();
        String returns = texts(list);
        assertTrue(returns, returns.contains(String.valueOf(r.id)) && returns.contains(delivered.items.get(0).sku.product.name));
        // Loads the switch feed as the app's first screen would. The wait that follows holds until
        // RemoteConfig has a non-empty support email, which the detail's contact line is checked
        // against.
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").loadSwitches(null); // the switch feed, as the splash fetches it
        settle(() -> !com.valvavo.android.prefs.RemoteConfig.getInstance(context).getSupportEmail().isEmpty());
        // Clicking the header layout opens the first return's detail. settle() then follow() pick
        // up the started intent.
        list.findViewById(com.valvavo.android.R.id.header_layout).performClick();
        settle();
        Activity detail = follow();
        assertEquals(com.valvavo.android.view.activity.ReturnOrderDetailActivity.class, detail.getClass());
        assertTrue(texts(detail), texts(detail).contains("Items to be returned (1)") && texts(detail).contains(delivered.items.get(0).sku.product.brand)
                && texts(detail).contains("ORIGINAL") && texts(detail).contains("12 Lake View Road")); // the pickup address
        // its order, date, status, the item's name and price as the list parser fills them, the contact from the switch feed
        com.valvavo.stub.Store.OrderItem line = delivered.items.get(0);
        // Takes the date the list printed after "Return initiated on " up to the end of its line.
        // The detail is then checked against the same formatted text, with no date formatting in
        // the test.
        String date = returns.split("Return initiated on ")[1].split("\n")[0];
        // The expected price is "Rs. " followed by unitPrice * quantity as Java prints it, built
        // from the same store item the list parser read.
        assertTrue(texts(detail), texts(detail).contains("7000001\n" + date + "\nRETURN REQUESTED") && texts(detail).contains(line.sku.product.name)
                && texts(detail).contains("Qty\n" + line.quantity + "\nRs. " + line.unitPrice * line.quantity)
                && texts(detail).contains("write back at support@shopsite.example or call us at 0123456789"));
        // The tracker must hold a hit whose &ea is ReturnDetails and whose &el joins the order
        // number and the return id with "|", for example 7000001|42 for return id 42.
        assertTrue(com.valvavo.android.app.Valvavo.getTracker().getHits().stream().anyMatch(
                hit -> "ReturnDetails".equals(hit.get("&ea")) && ("7000001|" + r.id).equals(hit.get("&el"))));
    }

    @Test
    public void myExchangesListsAnExchangedItem() throws Exception {
        logIn();
        com.valvavo.stub.Store store = server.store();
        com.valvavo.stub.Store.Order delivered = store.order(store.users.get("u-1001"), 7000001L);
        com.valvavo.stub.Store.OrderItem line = delivered.items.get(0);
        com.valvavo.stub.Store.Sku other = null;
        // Picks an in-stock size of the same product other than the bought one, and the last match
        // wins. If none exists, other stays null and the exchange call throws.
        for (com.valvavo.stub.Store.Sku s : store.skus.values()) if (s.product == line.sku.product && s != line.sku && s.inventory > 0) other = s;
        // Places the exchange in the store with reason "2". The assertions then use line.returnId
        // as the exchange's return id.
        store.exchange(store.users.get("u-1001"), delivered, line.id, other.skuId, "2");
        // A plain return on the second item. It must appear in My Returns but not in My Exchanges,
        // so the two lists are told apart.
        com.valvavo.stub.Store.Return plain = store.createReturn(delivered, delivered.items.get(1).id, "1", null);
        Activity list = Robolectric.buildActivity(com.valvavo.android.order.myexchange.MyExchangeListTabActivity.class,
                new Intent(context, com.valvavo.android.order.myexchange.MyExchangeListTabActivity.class)).setup().get();
        settle();
        String exchanges = texts(list);
        assertTrue(exchanges, exchanges.contains("My Exchanges") && exchanges.contains(line.sku.product.name) && exchanges.contains(String.valueOf(line.returnId)));
        // only the exchange, with its status and new size, no refund
        assertTrue(exchanges, exchanges.contains("EXCHANGE PLACED\nNew size\n" + other.label) && !exchanges.contains("Refund")
                && !exchanges.contains(String.valueOf(plain.id)));
        list.findViewById(com.valvavo.android.R.id.header_layout).performClick(); // its detail: the server's label, uncoloured
        settle();
        assertTrue(texts(follow()).contains("EXCHANGE PLACED"));
        Activity returnList = Robolectric.buildActivity(com.valvavo.android.order.myreturn.MyReturnListTabActivity.class,
                new Intent(context, com.valvavo.android.order.myreturn.MyReturnListTabActivity.class)).setup().get();
        settle();
        String returns = texts(returnList);
        // The return list shows the plain return but leaves out the exchange's return id, the
        // mirror image of the exchange list check above.
        assertTrue(returns, returns.contains(String.valueOf(plain.id)) && !returns.contains(String.valueOf(line.returnId)));
    }

    // ---- exchange for another size, and the order rules it rests on ----

    /** Taps a view as a finger would: the nearest clickable view up from it, or the list row it sits in. */
    static void press(View v) throws Exception {
        press(v, null);
    }

    /** As press(v), then runs until after holds (a fixed settle without one). */
    static void press(View v, java.util.function.BooleanSupplier after) throws Exception {
        // Climbs from v through its parents until it reaches a clickable view or finds an
        // AdapterView parent. In a list, the row goes through performItemClick with its position
        // and id, which is how a real tap on a row reaches the list's item listener.
        View target = v;
        // The climb ends at the root, where getParent() is no longer a View, and whatever was
        // reached gets performClick.
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                // The position comes from the list for this child view, so it still matches the
                // bound item after recycling.
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                if (after == null) settle(); else settle(after);
                return;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        if (after == null) settle(); else settle(after);
    }

    /**
     * Uses the same deep-link extra as the cancel test. It returns only once "Item 1" shows,
     * meaning the order's items arrived from the server.
     */
    static Activity orderDetail(Context context, String orderNo) throws Exception {
        Intent detail = new Intent(context, com.valvavo.android.view.activity.OrderTrackingOrderDetailWithPackageCancelationActivity.class);
        detail.putExtra("order_no_frm_deeplink", orderNo);
        Activity order = Robolectric.buildActivity(com.valvavo.android.view.activity.OrderTrackingOrderDetailWithPackageCancelationActivity.class, detail).setup().get();
        settle(() -> shows(order, "Item 1")); // the order's items, from the stand-in
        return order;
    }

    @Test
    public void exchangeADeliveredItemForAnotherSizeNeedsASizeAndAReasonAndCarriesThemToThePickupAddress() throws Exception {
        logIn();
        com.valvavo.stub.Store store = server.store();
        com.valvavo.stub.Store.OrderItem line = store.order(store.users.get("u-1001"), 7000001L).items.get(0);
        com.valvavo.stub.Store.Sku other = null;
        // The last in-stock size other than the bought one. A null here would make other.label
        // below throw.
        for (com.valvavo.stub.Store.Sku s : line.sku.product.sizes) if (s != line.sku && s.inventory > 0) other = s;
        Activity order = orderDetail(context, "7000001");
        // The exchange button on delivered order 7000001. follow then waits until the item
        // checkbox is shown.
        order.findViewById(com.valvavo.android.R.id.exchange_shipment_btn).performClick();
        Activity exchange = follow(a -> shown(a, com.valvavo.android.R.id.selected_product_chk_box));
        assertEquals(com.valvavo.android.view.activity.ExchangeInitiateActivity.class, exchange.getClass());
        assertTrue(texts(exchange), texts(exchange).contains(line.sku.product.name) && texts(exchange).contains(line.sku.label));
        // Selecting the item reveals the size picker link. The "Selected items : 1" check confirms
        // the screen counted it.
        press(exchange.findViewById(com.valvavo.android.R.id.selected_product_chk_box), () -> shows(exchange, "Select new size"));
        assertTrue(texts(exchange).contains("Selected items : 1"));
        // the mistake: no new size yet, refused
        tap(exchange, "EXCHANGE", () -> true);
        assertEquals("Please select new size", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        String newSize = other.label;
        // Opens the size dialog and waits until it lists the chosen size's label.
        press(byText(exchange.getWindow().getDecorView(), "Select new size"), () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && byText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), newSize) != null);
        // Presses that label in the dialog. press climbs to the dialog's list row, so the dialog's
        // item listener receives the choice.
        press(byText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), other.label), () -> true);
        // still no reason: refused, nothing started
        tap(exchange, "EXCHANGE", () -> true);
        assertEquals("Please select a reason for exchange", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes what it finds, so null proves the second refusal started
        // no screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The reason picker is its own activity. Its intent is peeked before follow takes it, so
        // the result can be delivered against that request.
        press(byText(exchange.getWindow().getDecorView(), "Select Reason for Exchange"), OrderJobsTest::started);
        Intent askReason = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity reason = follow(a -> shows(a, "Need a different size"));
        press(byText(reason.getWindow().getDecorView(), "Need a different size"), reason::isFinishing);
        assertTrue(reason.isFinishing());
        // The two activities are built separately, so the test passes the reason screen's result
        // intent back to the exchange screen itself, paired with the original request.
        shadowOf(exchange).receiveResult(askReason, Activity.RESULT_OK, shadowOf(reason).getResultIntent());
        settle(() -> shows(exchange, "Need a different size"));
        // Ticks the confirmation checkbox, the last step before EXCHANGE starts the pickup address
        // screen.
        press(exchange.findViewById(com.valvavo.android.R.id.confirmed_check_box), () -> true);
        tap(exchange, "EXCHANGE", OrderJobsTest::started);
        Intent pickup = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(com.valvavo.android.view.activity.InititateExchangeSelectAddressActivity.class.getName(), pickup.getComponent().getClassName());
        // The pickup screen receives the whole exchange request as JSON in the ITEMS_MAP extra.
        // Its first item maps the bought SKU to the new one with reason code "21", next to the
        // original order id.
        org.json.JSONObject request = new org.json.JSONObject(pickup.getStringExtra("ITEMS_MAP"));
        org.json.JSONObject mapping = request.getJSONArray("items").getJSONObject(0);
        assertEquals(String.valueOf(line.sku.skuId), mapping.getJSONObject("original").getString("itemIdentifier"));
        assertEquals(String.valueOf(other.skuId), mapping.getJSONObject("exchange").getString("itemIdentifier"));
        assertEquals("21", mapping.getString("reasonCode"));
        assertEquals("7000001", request.getString("originalOrderID"));
        Activity address = follow(a -> shows(a, "12 Lake View Road"));
        assertTrue(texts(address), texts(address).contains("12 Lake View Road"));
        // the pickup address passes the serviceability check: review, place, confirmation, the stand-in's record
        address.findViewById(com.valvavo.android.R.id.relative_btn_proceed).performClick();
        Activity review = follow(a -> shows(a, "12 Lake View Road"));
        assertEquals(com.valvavo.android.view.activity.ExchangeOrderReviewActivity.class, review.getClass());
        assertTrue(texts(review), texts(review).contains(line.sku.product.name + ", new size " + other.label + ": Need a different size")
                && texts(review).contains("12 Lake View Road"));
        // Placing the exchange must start the confirmation screen, which is ready once it counts
        // the products to exchange.
        tap(review, "Place exchange", OrderJobsTest::started);
        Activity confirmation = follow(a -> shows(a, "Products to be exchanged: 1"));
        assertEquals(com.valvavo.android.view.activity.ExchangeConfirmationActivity.class, confirmation.getClass());
        // the confirmation's address block: where the exchange goes
        assertTrue(texts(confirmation), texts(confirmation).contains("Products to be exchanged: 1")
                && texts(confirmation).contains("Asha Verma") && texts(confirmation).contains("12 Lake View Road") && texts(confirmation).contains("9876543210"));
        // Checks what the place call left in the store: the item marked EXC, its return record an
        // exchange in status LPI with reason "21", and a new order whose first item is the new
        // size.
        assertEquals("EXC", line.returnStatus);
        com.valvavo.stub.Store.Return record = store.returns.get(line.returnId);
        assertTrue(record.exchange);
        assertEquals("LPI", record.status);
        assertEquals("21", record.reason);
        assertEquals(other, store.orders.get(line.exchangedFor).items.get(0).sku);
    }

    @Test
    public void onlyADeliveredOrderOffersTheExchangeAndEachFlagMapsToItsState() throws Exception {
        logIn();
        // a confirmed order: the exchange button stays off and starts nothing
        Activity confirmed = orderDetail(context, "7000002");
        confirmed.findViewById(com.valvavo.android.R.id.exchange_shipment_btn).performClick();
        // getNextStartedActivity removes what it finds, so null shows the confirmed order's button
        // started nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a delivered order: on
        Activity delivered = orderDetail(context, "7000001");
        assertTrue(delivered.findViewById(com.valvavo.android.R.id.exchange_shipment_btn).isEnabled());
        // the order's return/exchange flags: 1 on, 2 on but not now, anything else off
        assertEquals(com.valvavo.android.model.response.ReturnDetails.ReturnEnableState.ENABLED, com.valvavo.android.model.response.ReturnDetails.parseReturnEnableState("1"));
        assertEquals(com.valvavo.android.model.response.ReturnDetails.ReturnEnableState.ENABLED_BUT_NOT_INITIATEABLE, com.valvavo.android.model.response.ReturnDetails.parseReturnEnableState("2"));
        assertEquals(com.valvavo.android.model.response.ReturnDetails.ReturnEnableState.NOT_ENABLED, com.valvavo.android.model.response.ReturnDetails.parseReturnEnableState("7"));
        // parseReturnEnable maps non-numeric "x" to NOT_ENABLED too, so unreadable flags fall to
        // off instead of throwing.
        assertEquals(com.valvavo.android.model.response.ReturnDetails.ReturnEnableFlag.NOT_ENABLED, com.valvavo.android.model.response.ReturnDetails.parseReturnEnable("x"));
        assertEquals(com.valvavo.android.model.response.ReturnDetails.ReturnEnableFlag.ENABLED_BUT_NOT_INITIATEABLE, com.valvavo.android.model.response.ReturnDetails.parseReturnEnable("2"));
    }

    // ---- return items ----

    /** Taps the row holding the text once it shows, then runs until after holds. */
    private static void tapRow(Activity a, String text, java.util.function.BooleanSupplier after) throws Exception {
        // Clicks the text view's direct parent, for rows whose listener sits one level up. The
        // failure message includes the screen's texts to show what was there instead.
        settle(() -> byText(a.getWindow().getDecorView(), text) != null);
        View v = byText(a.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on " + a.getClass().getSimpleName() + ": " + texts(a), v != null);
        ((View) v.getParent()).performClick();
        settle(after);
    }

    private Activity openDeliveredOrder() throws Exception {
        return orderDetail(context, "7000001");
    }

    /** From the delivered order to the return screen, its item list shown. */
    private Activity openReturnScreen() throws Exception {
        Activity order = openDeliveredOrder();
        // the reasons an item offers are mapped by the app's switch feed (return_reasons), which the app
        // fetches as it starts (the splash), here once the first screen asks for it; the return screen
        // reads it each time it opens
        settle(() -> ((com.valvavo.android.model.ReturnReasons) com.valvavo.android.util.MobileAppsConfig
                .getMobileAppsStorage().getObject("return_reasons", AppHelper.getReturnReasonsType())).getReasonMapping() != null);
        // Starts the return screen from the delivered order's row link. follow waits for the item
        // checkbox, which shows the item list has loaded.
        tapRow(order, "Return items of this package", OrderJobsTest::started);
        return follow(a -> shown(a, com.valvavo.android.R.id.selected_product_chk_box));
    }

    /** From the delivered order to the return screen: one item, its reason and the reason's detail picked. */
    private Activity returnWithAReason(String reason, String detail) throws Exception {
        Activity pick = openReturnScreen();
        assertEquals(com.valvavo.android.view.activity.InitiateReturnActivity.class, pick.getClass());
        // Selecting the first item shows the "Select Reason for Return" link, and the wait below
        // is for it.
        pick.findViewById(com.valvavo.android.R.id.selected_product_chk_box).performClick();
        settle(() -> byText(pick.getWindow().getDecorView(), "Select Reason for Return") != null);
        // selected without a reason: refused, nothing started
        pick.findViewById(com.valvavo.android.R.id.btn_return_product).performClick();
        // The toast is compared with the app's own string resource, so a wording change in
        // resources does not break the test.
        assertEquals(pick.getString(com.valvavo.android.R.string.returns_toast_msg_primary_reason_not_provided),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Peek leaves the queue as it is, and null still means nothing was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        tapRow(pick, "Select Reason for Return", OrderJobsTest::started);
        // Keeps the picker's request intent, so its result can be paired with it below.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity reasons = follow(a -> shows(a, reason));
        // Choosing a main reason reveals its detailed reasons on the same screen. Choosing the
        // detail then finishes the picker, which is the signal waited for.
        tapRow(reasons, reason, () -> shows(reasons, detail));
        tapRow(reasons, detail, reasons::isFinishing);
        // Passes back the picker's own result code and intent, since the two activities are not
        // linked by Robolectric here.
        shadowOf(pick).receiveResult(asked, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        // change_btn being shown is the signal that the pick screen applied the reason.
        settle(() -> shown(pick, com.valvavo.android.R.id.change_btn));
        assertTrue(texts(pick), shows(pick, detail)); // the chosen reason, in its words
        return pick;
    }

    /** A main reason chosen in the item list itself brings the detailed reasons the screen loaded for it. */
    @Test
    public void aMainReasonChosenInTheListGetsItsDetailedReasons() throws Exception {
        logIn();
        com.valvavo.android.view.activity.InitiateReturnActivity pick = (com.valvavo.android.view.activity.InitiateReturnActivity) openReturnScreen();
        String size = null;
        // Finds the key of the reason labelled "Size too small" in the static reasons list the
        // screen filled. size stays null if no such label exists.
        for (com.valvavo.android.model.response.ChoiceOption reason : com.valvavo.android.view.activity.InitiateReturnActivity.reasons) {
            if ("Size too small".equals(reason.getLabel())) size = reason.getKey();
        }
        // Loads the detailed reasons for row 0 and that key directly, with the null third argument
        // passed as given.
        pick.loadSecondaryReasons(0, size, null);
        android.widget.ListView items = pick.findViewById(com.valvavo.android.R.id.return_item_list_view);
        // The adapter's first item must now carry the detailed reason as the first entry of its
        // secondary reasons.
        com.valvavo.android.model.response.CartItemDetails item = (com.valvavo.android.model.response.CartItemDetails) items.getAdapter().getItem(0);
        assertEquals("Tight at the chest", item.getSecondaryReasons().get(0).getLabel());
    }

    /** From the delivered order to the return's pickup screen: one item, its reason (the exchange offered, declined), confirmed. */
    private Activity returnPickupScreen() throws Exception {
        // A size reason makes the screen offer an exchange in a dialog. Its negative button
        // declines the offer, so the flow stays a return.
        Activity pick = returnWithAReason("Size too small", "Tight at the chest");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Ticks the confirmation and submits. The pickup screen counts as ready once the delivery
        // address's pincode shows.
        pick.findViewById(com.valvavo.android.R.id.ll_confirm_return).performClick();
        pick.findViewById(com.valvavo.android.R.id.btn_return_product).performClick();
        return follow(a -> shows(a, "560038"));
    }

    @Test
    public void returnAnItemWithAReasonPickupAndRefundModeIsRecordedAtTheStandIn() throws Exception {
        logIn();
        Activity address = returnPickupScreen();
        assertTrue(texts(address), texts(address).contains("560038"));
        // the delivery address's card checks its own type (Asha's is HOME)
        assertTrue(((android.widget.RadioButton) address.findViewById(com.valvavo.android.R.id.erb_delivery_address).findViewById(com.valvavo.android.R.id.rb_home)).isChecked());
        // Goes on with the delivery address to review, which is ready once the GIFTCARD refund
        // option shows.
        address.findViewById(com.valvavo.android.R.id.btn_proceed2).performClick();
        Activity review = follow(a -> shows(a, "GIFTCARD"));
        assertEquals(com.valvavo.android.view.activity.ReturnOrderReviewActivity.class, review.getClass());
        assertTrue(texts(review), texts(review).contains("Tight at the chest") && texts(review).contains("ORIGINAL"));
        // Chooses GIFTCARD as the refund mode by its text before submitting.
        byText(review.getWindow().getDecorView(), "GIFTCARD").performClick();
        review.findViewById(com.valvavo.android.R.id.btn_submit_return).performClick();
        Activity thanks = follow(a -> shows(a, "GIFTCARD"));
        assertEquals(com.valvavo.android.view.activity.ReturnThankYouActivity.class, thanks.getClass());
        com.valvavo.stub.Store.OrderItem line = server.store().order(server.store().users.get("u-1001"), 7000001L).items.get(0);
        // the confirmation: the pickup address, the refund's amount and mode (no placeholder rows)
        assertTrue(texts(thanks), shows(thanks, "12 Lake View Road") && shows(thanks, "Rs. " + line.unitPrice * line.quantity)
                && shows(thanks, "GIFTCARD") && !shows(thanks, "txtv") && !shows(thanks, "null"));
        // Store side: the item's return status becomes LPI, and its return record holds reason
        // "11" and refund mode GIFTCARD.
        com.valvavo.stub.Store.Return r = server.store().returns.get(line.returnId);
        assertEquals("LPI", line.returnStatus);
        assertEquals("11", r.reason);
        assertEquals("GIFTCARD", r.refundMode);
    }

    /** The return's confirmation shows the pickup address in its rows: the person's name, the street, then the locality. */
    @Test
    public void returnConfirmationShowsThePickupNameOnItsNameRow() throws Exception {
        // Builds the screen's inputs by hand, with no server involved. The address is passed as
        // the pickup, and a PageSection's footer Address2 carries street "499" and city
        // "GIFTCARD", which the screen reads as the refund.
        com.valvavo.android.model.response.DeliveryOption address = new com.valvavo.android.model.response.DeliveryOption();
        address.setName("Asha Rao");
        address.setStreetAddress("12 Lake View Road");
        address.setLocality("Indiranagar");
        address.setPhone("9800000001");
        com.valvavo.android.model.response.Address2 refund = new com.valvavo.android.model.response.Address2();
        refund.setStreet("499");
        refund.setCity("GIFTCARD");
        com.valvavo.android.model.response.PageSection review = new com.valvavo.android.model.response.PageSection();
        review.setFooter(refund);
        Intent intent = new Intent(context, com.valvavo.android.view.activity.ReturnThankYouActivity.class)
                .putExtra("INTENT_EXTRA_RETURN_ADDRESS_OBJECT", address).putExtra("INTENT_EXTRA_RETURN_REVIEW_OBJECT", review);
        Activity thanks = Robolectric.buildActivity(com.valvavo.android.view.activity.ReturnThankYouActivity.class, intent).setup().get();
        // GIFTCARD appearing shows the review footer was read. The three address rows are then
        // checked one by one by id.
        settle(() -> shows(thanks, "GIFTCARD"));
        assertEquals("Asha Rao", ((android.widget.TextView) thanks.findViewById(com.valvavo.android.R.id.txtv_shipping_name)).getText().toString());
        assertEquals("12 Lake View Road", ((android.widget.TextView) thanks.findViewById(com.valvavo.android.R.id.txtv_address1)).getText().toString());
        assertEquals("Indiranagar", ((android.widget.TextView) thanks.findViewById(com.valvavo.android.R.id.txtv_address2)).getText().toString());
    }

    /** Logged in, the return's pickup choice "Another address": its list of saved addresses, once ready. */
    private Activity otherPickupAddresses(java.util.function.Predicate<Activity> ready) throws Exception {
        logIn();
        Activity address = returnPickupScreen();
        // Switching to another address reveals an "Another address" choice, and pressing it starts
        // the saved-address list.
        tap(address, "Pick up from another address");
        press(byText(address.getWindow().getDecorView(), "Another address"), OrderJobsTest::started);
        return follow(ready);
    }

    @Test
    public void theReturnsOtherPickupAddressIsPickedFromTheSavedAddressesOnceServiceable() throws Exception {
        Activity pickup = otherPickupAddresses(a -> shows(a, "Bengaluru - 560038"));
        assertEquals(com.valvavo.android.view.activity.PickupAddressActivity.class, pickup.getClass());
        // the saved address's pincode is served: the serviceability check takes it, without a toast
        org.robolectric.shadows.ShadowToast.reset();
        press(byText(pickup.getWindow().getDecorView(), "Bengaluru - 560038"));
        // Null here relies on the reset above, which cleared the toasts of earlier steps.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        pickup.findViewById(com.valvavo.android.R.id.done_linear_layout).performClick();
        // Done finishes the list, which must report RESULT_OK and service_type PICKUP in its
        // result intent.
        settle(pickup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pickup).getResultCode());
        assertEquals("PICKUP", shadowOf(pickup).getResultIntent().getStringExtra("service_type"));
    }

    /** On the pickup address list: Add Address, the pincode 110001 typed digit by digit (its city looked up), the rest, Save. */
    private static void addPickupAddress(Activity pickup, String mobile) throws Exception {
        tap(pickup, "Add Address");
        android.widget.EditText pin = ((com.valvavo.android.view.widget.FloatLabelEditText) pickup.findViewById(com.valvavo.android.R.id.edt_pincode)).getEditText();
        // Appending one digit at a time fires the field's text watchers once per keystroke, as
        // typing would. The next line waits for the city looked up from the full code.
        for (char digit : "110001".toCharArray()) pin.append(String.valueOf(digit)); // typed once, digit by digit
        settle(() -> "New Delhi".equals(((com.valvavo.android.view.widget.FloatLabelEditText) pickup.findViewById(com.valvavo.android.R.id.edt_city)).getText()));
        ((com.valvavo.android.view.widget.FloatLabelEditText) pickup.findViewById(com.valvavo.android.R.id.edt_first_name)).setText("Asha Rao");
        ((com.valvavo.android.view.widget.FloatLabelEditText) pickup.findViewById(com.valvavo.android.R.id.edt_mobile)).setText(mobile);
        ((com.valvavo.android.view.widget.FloatLabelEditText) pickup.findViewById(com.valvavo.android.R.id.edt_address)).setText("4 Janpath Lane");
        // Done saves the address and finishes the screen, so the wait is on isFinishing.
        pickup.findViewById(com.valvavo.android.R.id.done_linear_layout).performClick();
        settle(pickup::isFinishing);
    }

    @Test
    public void aNewPickupAddressTakesTheCityAndStateOfItsPincodeTypedOnce() throws Exception {
        Activity pickup = otherPickupAddresses(a -> shows(a, "Add Address"));
        addPickupAddress(pickup, "9876543210");
        // the address went out with the city and state the lookup filled (the stand-in refuses one without a city)
        java.util.List<com.google.gson.JsonObject> saved = server.store().users.get("u-1001").addresses;
        assertEquals("4 Janpath Lane", saved.get(saved.size() - 1).get("streetAddress").getAsString());
        assertEquals("New Delhi", saved.get(saved.size() - 1).get("city").getAsString());
        assertEquals("Delhi", saved.get(saved.size() - 1).getAsJsonObject("state").get("name").getAsString());
    }

    /** A damaged item (no size reason, so no exchange is offered) picked up from a new address: its card, then review and placing. */
    @Test
    public void aReturnPickedUpFromANewAddressShowsItsLinesAndTypeAndIsPlaced() throws Exception {
        logIn();
        // Unlike returnPickupScreen, no exchange dialog is dismissed before confirming the return.
        Activity pick = returnWithAReason("Product damaged", "Torn");
        pick.findViewById(com.valvavo.android.R.id.ll_confirm_return).performClick();
        pick.findViewById(com.valvavo.android.R.id.btn_return_product).performClick();
        Activity address = follow(a -> shows(a, "560038"));
        tap(address, "Pick up from another address");
        press(byText(address.getWindow().getDecorView(), "Another address"), OrderJobsTest::started);
        // Keeps the picker's request intent, to pair it with the list's result further down.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity pickup = follow(a -> shows(a, "Add Address"));
        tap(pickup, "Save"); // no address picked yet: refused
        assertEquals("Please select serviceable address", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Saves a new address with its own mobile number, which the card assertion below then
        // looks for.
        addPickupAddress(pickup, "9812345678");
        // Passes the address list's result to the address screen, since the two are built
        // separately.
        shadowOf(address).receiveResult(picker, shadowOf(pickup).getResultCode(), shadowOf(pickup).getResultIntent());
        settle(() -> shows(address, "4 Janpath Lane"));
        // the card: the new address's lines, and its type (saved as HOME) checked
        assertTrue(texts(address), shows(address, "4 Janpath Lane\nNew Delhi - Delhi\n9812345678\n110001"));
        assertTrue(((android.widget.RadioButton) address.findViewById(com.valvavo.android.R.id.erb_other_address).findViewById(com.valvavo.android.R.id.rb_home)).isChecked());
        // Chooses the new address and waits for the review screen to start.
        tap(address, "PICKUP FROM THIS ADDRESS", OrderJobsTest::started);
        Activity review = follow(a -> shows(a, "ORIGINAL"));
        assertTrue(texts(review), shows(review, "Asha Rao\n4 Janpath Lane"));
        review.findViewById(com.valvavo.android.R.id.btn_submit_return).performClick();
        follow(a -> shows(a, "4 Janpath Lane")); // the thank-you, with the pickup address
        com.valvavo.stub.Store.OrderItem line = server.store().order(server.store().users.get("u-1001"), 7000001L).items.get(0);
        assertEquals("LPI", line.returnStatus);
        // The return is stored with reason "13" for this pick.
        assertEquals("13", server.store().returns.get(line.returnId).reason);
    }

    @Test
    public void anItemDeliveredBeforeTheReturnWindowOffersNoReturn() throws Exception {
        logIn();
        com.valvavo.stub.Store store = server.store();
        // Moves each item's updatedOn back by 40 * Store.DAY before the screen loads. The order
        // still lists its item but offers no return link.
        for (com.valvavo.stub.Store.OrderItem i : store.order(store.users.get("u-1001"), 7000001L).items) i.updatedOn -= 40 * com.valvavo.stub.Store.DAY;
        Activity order = openDeliveredOrder();
        assertTrue(texts(order), texts(order).contains("Northline Men Navy Solid Round Neck T-Shirt"));
        assertEquals(null, byText(order.getWindow().getDecorView(), "Return items of this package"));
    }

    // ---- track an order as a guest ----

    /** Opens the ot link logged out, as the system delivers it, and starts the guest tracking screen it leads to. */
    Activity openGuestTracking(String query) throws Exception {
        // Logs out first, so the link is handled on the guest path.
        AppHelper.logout(context);
        Robolectric.buildActivity(com.valvavo.android.view.activity.DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("valvavo://in/ot" + query))).setup();
        Intent next;
        // Takes started intents until one names the guest tracking class and discards the rest.
        // next ends as null if the queue runs out first, which the assertion reports.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !next.getComponent().getClassName().endsWith("OrderTrackingLoginWithPackageCancellationActivity")) { }
        assertTrue("the ot link opened no guest tracking", next != null);
        return Robolectric.buildActivity(com.valvavo.android.view.activity.OrderTrackingLoginWithPackageCancellationActivity.class, next).setup().get();
    }

    @Test
    public void aGuestTracksAnOrderByItsNumberAndEmail() throws Exception {
        // The order number and email come from the link's query, where %40 decodes to @.
        Activity guest = openGuestTracking("?order_nr=7000001&email=asha%40example.com");
        // The fields filled from the link are enough for TRACK ORDER to open the order detail.
        tap(guest, "TRACK ORDER");
        Activity order = follow();
        assertEquals(com.valvavo.android.view.activity.OrderTrackingOrderDetailWithPackageCancelationActivity.class, order.getClass());
        assertTrue(texts(order), texts(order).contains("7000001") && texts(order).contains("Northline Men Navy Solid Round Neck T-Shirt")
                && texts(order).contains("DELIVERED"));
        // The tracking timeline must list Delivered before Shipped and invite the guest to log in.
        order.findViewById(com.valvavo.android.R.id.btn_track_product).performClick();
        Activity tracking = follow();
        assertTrue(texts(tracking), texts(tracking).contains("Delivered") && texts(tracking).indexOf("Delivered") < texts(tracking).indexOf("Shipped")
                && texts(tracking).contains("Log in to do more"));
    }

    @Test
    public void guestTrackingRefusesAMissingOrMalformedEmailAndAWrongPairWithTheServersMessage() throws Exception {
        // The path form carries the order number alone, so the email field is empty and the first
        // tap is refused.
        Activity guest = openGuestTracking("/7000001");
        tap(guest, "TRACK ORDER");
        // The toast joins the field's title and its message as "Email : ...".
        assertEquals("Email : Please enter your email", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((com.valvavo.android.view.widget.FloatLabelEditText) guest.findViewById(com.valvavo.android.R.id.edt_order_tracker_email)).setText("asha@");
        tap(guest, "TRACK ORDER");
        assertEquals("Email : Invalid email", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((com.valvavo.android.view.widget.FloatLabelEditText) guest.findViewById(com.valvavo.android.R.id.edt_order_tracker_email)).setText("ravi@example.com");
        tap(guest, "TRACK ORDER");
        // A well-formed email that does not match the order gets the server's own message back.
        assertEquals("We could not find an order with this order number and email", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Takes every started intent and checks that none opened the order detail.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(i.toString(), !i.getComponent().getClassName().contains("OrderTrackingOrderDetail"));
        }
    }

    // ---- the exchange offered for a size reason ----

    @Test
    public void theExchangeOfferedOnAReturnOffersEachInStockSizeOnce() throws Exception {
        logIn();
        com.valvavo.stub.Store store = server.store();
        com.valvavo.stub.Store.OrderItem line = store.order(store.users.get("u-1001"), 7000001L).items.get(0);
        returnWithAReason("Size too small", "Tight at the chest");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity exchange = follow(a -> shown(a, com.valvavo.android.R.id.selected_product_chk_box));
        press(exchange.findViewById(com.valvavo.android.R.id.selected_product_chk_box), () -> shows(exchange, "Select new size"));
        press(byText(exchange.getWindow().getDecorView(), "Select new size"), () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        // Gathers every text in the size dialog. Each size label must appear exactly once if in
        // stock and not at all otherwise, so a size with inventory 0 counts 0.
        java.util.List<String> offered = JobsTestSupport.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (com.valvavo.stub.Store.Sku s : line.sku.product.sizes) {
            assertEquals(s.label + " in " + offered, s.inventory > 0 ? 1 : 0, java.util.Collections.frequency(offered, s.label));
        }
    }

    @Test
    public void aSizeReasonOnAReturnOffersTheExchangeWhoseYesOpensIt() throws Exception {
        logIn();
        returnWithAReason("Size too small", "Tight at the chest");
        android.app.AlertDialog offer = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Joins the dialog's texts, so the phrases can be found across its title and message.
        String words = String.join("\n", JobsTestSupport.texts(offer.getWindow().getDecorView()));
        assertTrue(words, offer.isShowing() && words.contains("Want another size instead?") && words.contains("another size of the same product"));
        // Yes opens the exchange screen for the same order.
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity exchange = follow(a -> shown(a, com.valvavo.android.R.id.selected_product_chk_box));
        assertEquals(com.valvavo.android.view.activity.ExchangeInitiateActivity.class, exchange.getClass());
        assertTrue(texts(exchange), shows(exchange, "Order ID 7000001"));
    }

    // ---- the order's item rows ----

    /** A delivered item's row in the order says when it was delivered. */
    @Test
    public void aDeliveredItemsRowSaysWhenItWasDelivered() throws Exception {
        logIn();
        Activity delivered = orderDetail(context, "7000001");
        // The item row's delivery text view must exist, be shown, and start with "Delivered on ".
        View date = delivered.findViewById(com.valvavo.android.R.id.txtv_delivery);
        assertTrue(texts(delivered), date != null && date.isShown()
                && ((android.widget.TextView) date).getText().toString().startsWith("Delivered on "));
    }

    // ---- the return's item choice ----

    /** On the return screen a second tap on a chosen item's checkbox leaves it unchosen again. */
    @Test
    public void aSecondTapOnAChosenReturnItemUnchoosesIt() throws Exception {
        logIn();
        Activity pick = openReturnScreen();
        android.widget.ListView items = pick.findViewById(com.valvavo.android.R.id.return_item_list_view);
        // Holds the adapter's first item, so its selected flag can be read after each click.
        com.valvavo.android.model.response.CartItemDetails item = (com.valvavo.android.model.response.CartItemDetails) items.getAdapter().getItem(0);
        pick.findViewById(com.valvavo.android.R.id.selected_product_chk_box).performClick();
        settle(() -> byText(pick.getWindow().getDecorView(), "Select Reason for Return") != null);
        assertTrue(item.isSelected());
        // A second click undoes the choice: the flag goes false, the counter reads 0 and the
        // checkbox is unchecked.
        pick.findViewById(com.valvavo.android.R.id.selected_product_chk_box).performClick();
        settle();
        assertTrue(!item.isSelected());
        assertEquals("Selected items: 0", ((android.widget.TextView) pick.findViewById(com.valvavo.android.R.id.selected_items)).getText().toString());
        assertTrue(!((android.widget.CheckBox) pick.findViewById(com.valvavo.android.R.id.selected_product_chk_box)).isChecked());
    }

    /** The refund's bank form as the return screen opens it, the switch feed loaded first; a saved account handed in when given. */
    private ActivityController<com.valvavo.android.view.activity.BankDetailsActivity> refundBankForm(boolean withSavedAccount) throws Exception {
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] ready = {false};
        com.valvavo.switchmanager.SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        // Waits for both the feed's callback and RemoteConfig's account-number message before the
        // form is built.
        settle(() -> ready[0] && com.valvavo.android.prefs.RemoteConfig.getInstance(context).getMessages().getAccountNo() != null);
        Intent intent = new Intent(context, com.valvavo.android.view.activity.BankDetailsActivity.class).putExtra("is_from_account", false);
        if (withSavedAccount) {
            // A saved account packed into a ProductTile. The later checks read the account number
            // from the link URL and the IFSC from the price.
            com.valvavo.android.model.response.ProductTile saved = new com.valvavo.android.model.response.ProductTile();
            saved.setTitle("b-1");
            saved.setSubtitle("Asha Verma");
            saved.setImageUrl("State Bank");
            saved.setLinkUrl("112233445566");
            saved.setPrice("SBIN0001234");
            saved.setOldPrice("1");
            saved.setBadge("1");
            java.util.ArrayList<com.valvavo.android.model.response.ProductTile> list = new java.util.ArrayList<>();
            list.add(saved);
            intent.putParcelableArrayListExtra("bank_list", list);
        }
        ActivityController<com.valvavo.android.view.activity.BankDetailsActivity> form =
                Robolectric.buildActivity(com.valvavo.android.view.activity.BankDetailsActivity.class, intent).setup();
        settle();
        return form;
    }

    /** The IFSC code's eleventh character typed looks the full code up and fills in its bank and branch. */
    @Test
    public void theRefundsIfscCodeTypedInFullIsLookedUp() throws Exception {
        com.valvavo.android.view.activity.BankDetailsActivity form = refundBankForm(false).get();
        com.valvavo.android.view.widget.FloatLabelEditText ifsc = form.findViewById(com.valvavo.android.R.id.edt_ifsc_code);
        com.valvavo.android.view.widget.FloatLabelEditText bank = form.findViewById(com.valvavo.android.R.id.edt_bank_name);
        // Ten characters typed and the looper idled: the bank name is still empty, so no lookup
        // has run yet.
        ifsc.getEditText().append("ICIC000123");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", bank.getText());
        // The eleventh character completes the code. The wait then holds until the bank name is
        // filled, and the branch is checked next.
        ifsc.getEditText().append("4");
        settle(() -> !bank.getText().isEmpty());
        assertEquals("ICIC Bank", bank.getText());
        assertEquals("Branch 001234", ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(com.valvavo.android.R.id.edt_branch_name)).getText());
    }

    /** A bank picked by its id once the add form has fetched the bank list is kept as the form's bank. */
    @Test
    public void aBankPickedOnTheRefundsAddFormIsFoundInTheFetchedList() throws Exception {
        ActivityController<com.valvavo.android.view.activity.BankDetailsActivity> screen = refundBankForm(true);
        com.valvavo.android.view.activity.BankDetailsActivity form = screen.get();
        form.findViewById(com.valvavo.android.R.id.header_short_description).performClick(); // the list's add-account link
        settle(); // the form's bank list arrives
        assertTrue(shown(form, com.valvavo.android.R.id.containerScrollView));
        com.valvavo.android.view.fragment.BankDetailsFragment fragment = (com.valvavo.android.view.fragment.BankDetailsFragment)
                form.getSupportFragmentManager().findFragmentByTag("bank_fragment");
        // Calls the fragment's onErrorMessage with "UBIN". Pausing the screen then must leave
        // bank_selected at 1 in the default preferences.
        fragment.onErrorMessage("UBIN");
        screen.pause(); // the form's input is kept as the screen is left
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("bank_selected", -1));
    }

    /** A bank added on the refund's form without saving it, with no saved accounts, is handed back to the return. */
    @Test
    public void aBankAddedWithoutSavingItIsHandedBackToTheReturn() throws Exception {
        com.valvavo.android.view.activity.BankDetailsActivity form = refundBankForm(false).get();
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(com.valvavo.android.R.id.edt_account_holder_name)).setText("Asha Verma");
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(com.valvavo.android.R.id.edt_account_number)).setText("998877665544");
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(com.valvavo.android.R.id.edt_confirm_account_number)).setText("998877665544");
        ((com.valvavo.android.view.widget.FloatLabelEditText) form.findViewById(com.valvavo.android.R.id.edt_ifsc_code)).setText("ICIC0001234");
        com.valvavo.android.view.widget.FloatLabelEditText branch = form.findViewById(com.valvavo.android.R.id.edt_branch_name);
        settle(() -> branch.getText().equals("Branch 001234")); // the code's bank and branch filled in
        ((android.widget.CheckBox) form.findViewById(com.valvavo.android.R.id.check_confirm_submission)).setChecked(true);
        ((android.widget.CheckBox) form.findViewById(com.valvavo.android.R.id.checkbox_confirm_promotion)).setChecked(false);
        // With submission ticked and promotion unticked, Save finishes at once with RESULT_OK, so
        // no wait is needed before the checks.
        form.findViewById(com.valvavo.android.R.id.btn_save_cont_new_bank).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // One ProductTile is handed back, with the account number in its link URL and the IFSC in
        // its price.
        java.util.ArrayList<com.valvavo.android.model.response.ProductTile> handed =
                shadowOf(form).getResultIntent().getParcelableArrayListExtra("bank_list");
        assertTrue("no bank handed back", handed != null && handed.size() == 1);
        assertEquals("998877665544", handed.get(0).getLinkUrl());
        assertEquals("ICIC0001234", handed.get(0).getPrice());
    }

    /** A self-ship phone stored among the messages stays out of the self-ship address's pincode. */
    @Test
    public void theSelfShipAddressPincodeIsNotItsStoredPhone() throws Exception {
        // Stores a ten-digit phone under messages/self_phone. The built address's pincode must be
        // 100001, so the phone is not copied into it.
        com.valvavo.android.util.MobileAppsConfig.getMobileAppsStorage().putScopedString("messages", "self_phone", "9876500000");
        com.valvavo.android.model.response.CategoryItem selfShip = new com.valvavo.android.returns.parsers.ReturnAddressParser(
                new com.valvavo.android.model.response.ReturnDetails()).buildSelfShipAddress("1");
        assertEquals("100001", selfShip.getPincode());
    }

    /** The item's not-listed reason (the server's "RNL"), as the reason list sets it. */
    private static com.valvavo.android.model.response.ChoiceOption notListedReason() {
        // Makes a new object on each call, so two items never share one reason instance.
        com.valvavo.android.model.response.ChoiceOption other = new com.valvavo.android.model.response.ChoiceOption();
        other.setKey("14");
        other.setText("RNL");
        other.setLabel("Reason not listed");
        return other;
    }

    /** A return for the not-listed reason, its reason typed, moves on to the pickup address. */
    @Test
    public void aReturnWithItsNotListedReasonTypedMovesOnToThePickup() throws Exception {
        logIn();
        Activity pick = openReturnScreen();
        android.widget.ListView items = pick.findViewById(com.valvavo.android.R.id.return_item_list_view);
        ((com.valvavo.android.model.response.CartItemDetails) items.getAdapter().getItem(0)).setPrimaryReason(notListedReason());
        // With the not-listed reason already set on the item, selecting it shows the free-text
        // reason field.
        pick.findViewById(com.valvavo.android.R.id.selected_product_chk_box).performClick();
        settle(() -> shown(pick, com.valvavo.android.R.id.edt_other_reason));
        ((com.valvavo.android.view.widget.FloatLabelEditText) pick.findViewById(com.valvavo.android.R.id.edt_other_reason)).setText("Colour differs from the photo");
        pick.findViewById(com.valvavo.android.R.id.ll_confirm_return).performClick();
        // Success is any started activity. If a refusal stopped it, the latest toast is printed as
        // the failure message.
        pick.findViewById(com.valvavo.android.R.id.btn_return_product).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), started());
    }

    /** A return row reused for another item with the not-listed reason shows that item's own typed reason. */
    @Test
    public void aReusedReturnRowShowsItsOwnItemsTypedReason() throws Exception {
        logIn();
        Activity pick = openReturnScreen();
        android.widget.ListView items = pick.findViewById(com.valvavo.android.R.id.return_item_list_view);
        com.valvavo.android.view.adapter.ReturnItemsAdapter adapter = (com.valvavo.android.view.adapter.ReturnItemsAdapter) items.getAdapter();
        // a second item of the list, with the same reason
        com.valvavo.android.model.response.CartItemDetails second = new com.valvavo.android.model.response.CartItemDetails();
        second.setName("Kestrel Women Red Floral A-Line Dress");
        second.setBrand("Kestrel");
        // Adds a second item straight to the adapter's list without notifying it, since getView is
        // called by hand below.
        adapter.getItems().add(second);
        adapter.getItems().get(0).setPrimaryReason(notListedReason());
        second.setPrimaryReason(notListedReason());
        // Binds row 0 into a new view and types into its reason field. The same view is then
        // rebound to item 1 and back, so the text must be kept per item and not per view.
        View row = adapter.getView(0, null, items);
        com.valvavo.android.view.widget.FloatLabelEditText field = row.findViewById(com.valvavo.android.R.id.edt_other_reason);
        field.setText("Colour differs from the photo");
        adapter.getView(1, row, items);
        // Item 1 has no typed reason yet, so the reused field must be empty.
        assertEquals("", field.getText());
        adapter.getView(0, row, items);
        assertEquals("Colour differs from the photo", field.getText());
    }
}
