package com.valvavo.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The bag, checkout and payment jobs against the backend stand-in, logged in as its user Asha. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    private static BackendServer server;
    private Application app;
    private Store.User asha;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer().start(0);
        System.setProperty("valvavo.host", server.baseUrl());
        AppConstants.setServerHost(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in at the stand-in as the login screen does: the tokens kept, the profile saved. */
    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/auth/v1/login")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"userId\":\"asha@example.com\",\"accessKey\":\"secret123\"}")).build()).execute();
        TokenStore.getInstance().setAccessToken(r.header("At"));
        TokenStore.getInstance().setRefreshToken(r.header("Rt"));
        com.valvavo.android.model.response.address.CheckoutDetails profile = new com.valvavo.android.model.response.address.CheckoutDetails();
        profile.setTitle("u-1001");
        profile.setDescription("Asha");
        profile.setSubtitle("asha@example.com");
        profile.setPrice("9876543210");
        profile.setAvailable(true);
        AppHelper.saveLoginDetails(profile, 4, "", app, false);
        asha = server.store().users.get("u-1001");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CartListFragment bag(CartWishListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CartListFragment) {
                return (CartListFragment) f;
            }
        }
        return null;
    }

    /** Job 1: the bag lists the stand-in's cart with its total; a removal there shows on screen. */
    @Test
    public void bagShowsTheCartAndFollowsARemoval() throws Exception {
        CartWishListActivity activity = Robolectric.buildActivity(CartWishListActivity.class).setup().get();
        waitFor(() -> bag(activity) != null && bag(activity).getView() != null
                && ((TextView) bag(activity).getView().findViewById(R.id.cart_total)).length() > 0);
        TextView total = (TextView) bag(activity).getView().findViewById(R.id.cart_total);
        int expected = server.store().totals(asha.cart, asha).total;
        assertEquals("\u20b9" + expected + ".00", total.getText().toString());
        TextView count = (TextView) bag(activity).getView().findViewById(R.id.cart_count);
        assertTrue(count.getText().toString(), count.getText().toString().endsWith("(2)"));

        // The adapter's remove event (any index past 2) on the first line
        bag(activity).onIndexedEvent(3, com.valvavo.android.api.CartDataHolder.getInstance().getResponse().getItems().get(0));
        waitFor(() -> count.getText().toString().endsWith("(1)"));
        assertEquals(1, asha.cart.lines.size());
        assertEquals("\u20b9" + server.store().totals(asha.cart, asha).total + ".00", total.getText().toString());
    }
}
