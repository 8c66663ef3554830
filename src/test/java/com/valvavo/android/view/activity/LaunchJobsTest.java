/*
 * Drives the app's start-up screens under Robolectric against a local BackendServer: the launcher
 * splash leading to the main activity and its home page, a segment deep link, the drawer menu, the
 * force-upgrade prompt and the rating screen. The server starts once for the class, and its base
 * URL is set as the server host before any test builds an activity. Tests build activities with
 * Robolectric and then poll through await, which advances the main looper and gives background
 * work real time, until a fragment, page or started intent appears. texts walks the view tree for
 * shown text, so assertions check what is actually on screen.
 */
package com.valvavo.android.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.view.fragment.RenderFragment;
import com.valvavo.start.DevicePlayServices;
import com.valvavo.stub.BackendServer;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The app's start: the launcher's splash opens the home screen with the stand-in's home page, and a
 * segment link opens that segment's page over it, with the drawer menu from the stand-in's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    /**
     * Shared by every test in the class; it is started in startServer and stopped after the last
     * test.
     */
    private static final BackendServer server = new BackendServer();
    private Application app;

    /** Before the Application class is created, so that it starts against the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl then carries that port to
        // AppConstants.
        server.start(0);
        AppConstants.setServerHost(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before every test; the home test asserts that no text mentioning Play services
        // appears.
        DevicePlayServices.install(app);
    }

    @Test
    public void theLauncherOpensTheHomeScreenWithTheStandInsHomePage() throws Exception {
        // openApp returns the intent the splash started, so the main activity is built with the
        // same extras and data the splash gave it.
        Intent next = openApp();

        ValvavoMainActivity main = Robolectric.buildActivity(ValvavoMainActivity.class, next).setup().get();
        // The fragment can be found before its page has arrived from the server, so both must be
        // present before the page is read.
        RenderFragment home = await(() -> {
            RenderFragment f = (RenderFragment) main.getSupportFragmentManager().findFragmentByTag("home");
            return f != null && f.getPage() != null ? f : null;
        });
        ProductGroup page = home.getPage();
        assertEquals("home", page.getTitle());
        List<String> titles = new ArrayList<>();
        // Each widget's brand field holds its heading, and the headings must come in the server's
        // order.
        for (Product2 widget : page.getProducts()) titles.add(widget.getBrand());
        assertEquals(List.of("Scratch and win", "Shop by category", "Top brands", "Deals of the day"), titles);
        // The second widget's catalog nodes are counted against the server's categories, one node
        // per category.
        assertEquals(server.store().categories.size(), page.getProducts().get(1).getCatalogNodes().size());
        // Checking the shown view texts proves the widgets were rendered, not only parsed.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Shop by category"));
        assertTrue("no Play services dialog", !texts(main.getWindow().getDecorView()).toString().contains("Google Play services"));
    }

    @Test
    public void aSegmentLinkOpensTheSegmentPageOverHomeWithTheDrawerMenu() throws Exception {
        openApp();
        // the feeds the splash asked for have come in, the drawer menu with them
        await(() -> RemoteConfig.getInstance(app).getDrawer());
        // await needs a non-null value, so the line above waits until the drawer feed has been
        // stored.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("valvavo://in/segment/women-dresses"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        // Resolving through the package manager checks the manifest's intent filter for the app's
        // scheme. The class name is then set explicitly so Robolectric builds that activity.
        assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setClassName(app, DeepLinkActivity.class.getName());
        Robolectric.buildActivity(DeepLinkActivity.class, view).setup();
        // DeepLinkActivity hands over by starting the main activity, and that started intent is
        // what the new main activity is built from.
        Intent link = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ValvavoMainActivity.class.getName(), link.getComponent().getClassName());
        ValvavoMainActivity main = Robolectric.buildActivity(ValvavoMainActivity.class, link).setup().get();
        RenderFragment segment = await(() -> {
            RenderFragment f = (RenderFragment) main.getSupportFragmentManager().findFragmentByTag("segment");
            return f != null && f.getPage() != null ? f : null;
        });
        assertEquals("Women Dresses", segment.getPage().getHeader());
        // The home fragment is still in the fragment manager, so the segment page was added over
        // home rather than in its place.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
        // Passing false opens the drawer without animation, but its list may still need looper
        // time, hence await.
        main.drawerLayout.openDrawer(Gravity.START, false);
        List<String> shown = await(() -> main.drawerLayout.isDrawerOpen(Gravity.START) ? texts(main.drawerListView) : null);
        for (String entry : new String[] {"Home", "Men T-Shirts", "Women Dresses", "Casual Shoes", "Orders"}) {
            assertTrue(entry + " in the drawer: " + shown, shown.contains(entry));
        }
    }

    /** The drawer's list takes a menu that starts empty, and one that grows when the account header opens its items. */
    @Test
    public void theDrawerListTakesAnEmptyMenuAndOneThatGrows() throws Exception {
        // An empty adapter is set first to check that the list accepts a menu with no rows before
        // the real one replaces it.
        ValvavoMainActivity main = Robolectric.buildActivity(ValvavoMainActivity.class, new Intent(app, ValvavoMainActivity.class)).setup().get();
        android.widget.ListView list = new android.widget.ListView(main);
        list.setAdapter(new com.valvavo.android.view.adapter.MenuAdapter(main, new ArrayList<>(), new ArrayList<>()));
        com.valvavo.android.view.adapter.MenuAdapter menu = new com.valvavo.android.view.adapter.MenuAdapter(
                main, menuNodes("Asha", "Home"), menuNodes("Orders", "Addresses", "Saved cards"));
        list.setAdapter(menu);
        layOut(list);
        // The list is laid out again after every tap so that it rebuilds its child views from the
        // adapter's current rows. After the two taps it shows two rows, the size of the first node
        // list.
        for (int tap = 0; tap < 2; tap++) {
            menu.onClick(null);
            layOut(list);
        }
        assertEquals(2, list.getChildCount());
    }

    /**
     * Builds one MenuNode per key and sets only its meta key. A new node's getMeta() must return
     * an object for this to work.
     */
    private static ArrayList<com.valvavo.android.model.response.mainmenu.MenuNode> menuNodes(String... keys) {
        ArrayList<com.valvavo.android.model.response.mainmenu.MenuNode> nodes = new ArrayList<>();
        for (String key : keys) {
            com.valvavo.android.model.response.mainmenu.MenuNode node = new com.valvavo.android.model.response.mainmenu.MenuNode();
            node.getMeta().setKey(key);
            nodes.add(node);
        }
        return nodes;
    }

    private static void layOut(android.widget.ListView list) {
        // A ListView creates child views only for rows that fit, so a 4000-pixel-high layout
        // leaves room for every row and getChildCount equals the row count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The update prompt the version feed asks for (the home screen's extras, as checkForceUpgrade hands them): Update opens the store. */
    @Test
    public void theUpdatePromptsUpdateOpensTheStore() throws Exception {
        Intent upgrade = new Intent(app, ValvavoMainActivity.class).putExtra("is_force_upgrade", true).putExtra("upgrade_message", "A newer version");
        ValvavoMainActivity main = Robolectric.buildActivity(ValvavoMainActivity.class, upgrade).setup().get();
        // The prompt is a DialogFragment added under the tag dialog_1018, and await polls until it
        // is attached.
        android.support.v4.app.DialogFragment prompt = await(() -> (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_1018"));
        // Earlier started intents are cleared so the next one read is the one the Update button
        // starts.
        shadowOf(app).clearNextStartedActivities();
        com.valvavo.testsupport.JobsTestSupport.byText(prompt.getDialog().getWindow().getDecorView(), 0, "Update").performClick();
        Intent store = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

    /** The rating screen (the rate link's) reads Submit; with a star picked, Submit closes it and opens the store. */
    @Test
    public void theRatingScreensSubmitOpensTheStore() throws Exception {
        RatingsActivity rating = Robolectric.buildActivity(RatingsActivity.class, new Intent(app, RatingsActivity.class)).setup().get();
        TextView submit = com.valvavo.testsupport.JobsTestSupport.byText(rating.getWindow().getDecorView(), 0, "Submit");
        assertNotNull("no Submit shown", submit);
        ((android.widget.RatingBar) rating.findViewById(com.valvavo.android.R.id.rating_bar)).setRating(4);
        shadowOf(app).clearNextStartedActivities();
        ((View) submit.getParent()).performClick();
        Intent store = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Submitting also finishes the rating screen.
        assertTrue(rating.isFinishing());
    }

    /** The launcher's splash, up to the activity it opens. */
    /** A later launch by an app that names itself without a scheme still reaches the home screen. */
    @Test
    public void aLaterLaunchFromAReferrerWithoutASchemeOpensHome() throws Exception {
        // A first launch runs so that this one is a later launch. The intents it started are
        // cleared so the next one read belongs to the second splash.
        openApp();
        shadowOf(app).clearNextStartedActivities();
        // EXTRA_REFERRER_NAME holds a package name with no scheme, and the splash must still route
        // to the main activity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .putExtra(Intent.EXTRA_REFERRER_NAME, "com.example.news")).setup().get();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ValvavoMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private Intent openApp() throws Exception {
        // Builds the splash the way the launcher starts it, with ACTION_MAIN and
        // CATEGORY_LAUNCHER.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ValvavoMainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself after starting the main activity.
        assertTrue(splash.isFinishing());
        return next;
    }

    /**
     * Polls up to 200 times. Each round advances the main looper clock by 100 ms and sleeps 20 ms
     * of real time so the server and background threads can answer. That gives at most 20 s of
     * looper time and about 4 s of sleep before an AssertionError.
     */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T value = what.get();
            if (value != null) return value;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("not reached in time");
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects the trimmed text of shown TextViews depth-first, so Buttons and other TextView
        // subclasses count and hidden views do not.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
