package com.valvavo.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valvavo.android.R;

import com.valvavo.android.config.AppConstants;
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
}
