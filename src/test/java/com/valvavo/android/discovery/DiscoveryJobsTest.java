/*
 * Drives the app's discovery screens in Robolectric against a local test server: category trees,
 * the brand list, deep links and website links, web pages, editorial articles, onboarding cards,
 * the scratch card and the blocking screen. Each test gets a fresh server in setUp and stops it in
 * tearDown. Many tests first load the mobileapps switches, and some also load the home page,
 * because the screens read their page keys and page data from RemoteConfig. Started screens are
 * read back from Robolectric's record of started intents, and asynchronous work is awaited by
 * polling a condition. Tests that swap the card config, the cookies, the large-screen flag or
 * System.out put them back in finally blocks.
 */
package com.valvavo.android.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valvavo.testsupport.JobsTestSupport.idleUntil;
import static com.valvavo.testsupport.JobsTestSupport.byText;
import static com.valvavo.testsupport.JobsTestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valvavo.android.api.ApiLoader;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.LaunchConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.OnboardingCardSource;
import com.valvavo.android.view.activity.UserOnboardingActivity;
import com.valvavo.lib.useronboarding.cardstackview.WelcomeCardLoader;
import com.valvavo.android.view.activity.BrandDetailActivity;
import com.valvavo.android.view.activity.BrandsListActivity;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.android.view.activity.CategoriesActivity;
import com.valvavo.android.view.activity.DeepLinkActivity;
import com.valvavo.android.view.activity.JuiceArticleDetailActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.stub.BackendServer;
import com.valvavo.switchmanager.SwitchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of categories, brands and deep links, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    /**
     * Replaced in every setUp. Its baseUrl() is the root of every page, short link and image
     * address the tests build.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so page URLs differ from one test to the next. The
        // article-list test relies on this to tell its own config from a late earlier one.
        server = com.valvavo.testsupport.JobsTestSupport.startStandIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server is stopped either way.
        server.stop();
    }

    /**
     * Polls through idleUntil with the limits given and then asserts the condition. A condition
     * that never comes true therefore fails here, at the wait, and not at some later step.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition, 200, 300, 25);
        assertTrue(condition.getAsBoolean());
    }

    /** What the splash does first: the mobileapps switches (configuration, endpoints). */
    private void loadSwitches() throws InterruptedException {
        // A one-element array lets the callback lambda set a flag that this method reads back; a
        // plain local variable would have to be effectively final.
        final boolean[] ready = {false};
        SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        // The callback alone is not waited on. The page keys in RemoteConfig must also be
        // non-empty, so later steps that read them find them set.
        await(() -> ready[0] && !RemoteConfig.getInstance(app).getPageKeys().isEmpty());
    }

    /** Then the home page with the category pages. */
    private void loadHomeModel() throws InterruptedException {
        // Switches first, because the home URL template on the next line is built once they are in
        // place.
        loadSwitches();
        // The callback is empty here. Readiness is judged from RemoteConfig's page data in the
        // wait that follows, not from the callback.
        new ApiLoader(app).loadCategory(NavigationHelper.buildUrlTemplate(app, "home"), "home", request -> { });
        // Waits until the home page data exists and has a context. The category screens in the
        // tests below are opened only after that.
        await(() -> RemoteConfig.getInstance(app).getPageData() != null
                && RemoteConfig.getInstance(app).getPageData().getContext() != null);
    }

    /**
     * Drains every intent recorded since the last drain or clear and returns them in the order
     * they were started.
     */
    private List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        // getNextStartedActivity removes and returns the newest start first. Inserting each one at
        // the front restores start order, so index 0 is the first screen started and the last
        // index is the newest.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            out.add(0, i);
        }
        return out;
    }

    @Test
    public void categoryTreeOpensTheListingOfAChosenCategory() throws Exception {
        loadHomeModel();
        Intent intent = new Intent(app, CategoriesActivity.class)
                .putExtra("SELECTED_CATEGORY", "men").putExtra("CLICKED_POSITION", 0).putExtra("TO_OPEN_NEW_CATEGORY", true);
        // setup() takes the activity through create, start, resume and visible before the screen
        // is read.
        Activity screen = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        // The tree fills after the screen is up, so the test waits for the Topwear group's text
        // before touching it.
        await(() -> texts(screen.getWindow().getDecorView()).contains("Topwear"));

        ExpandableListView tree = screen.findViewById(com.valvavo.android.R.id.elv_categories);
        // A click at flat position 0 expands the first group. The assert checks that the list
        // handled the click.
        assertTrue(tree.performItemClick(tree.getChildAt(0), 0, 0));
        await(() -> texts(screen.getWindow().getDecorView()).contains("Men T-Shirts"));
        // Drops anything started during the expansion, so the next recorded start is the one made
        // by the child tap alone.
        shadowOf(app).clearNextStartedActivities();
        // With the first group expanded, flat position 1 is its first child, Men T-Shirts. Its
        // listing must open with url men-tshirts.
        tree.performItemClick(tree.getChildAt(1), 1, 0);

        Intent listing = shadowOf(app).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), listing.getComponent().getClassName());
        // The listing receives the category's key in the url extra, not a full web address.
        assertEquals("men-tshirts", listing.getStringExtra("url"));
    }

    @Test
    public void backOnTheCategoryScreenLeavesIt() throws Exception {
        loadHomeModel();
        Intent intent = new Intent(app, CategoriesActivity.class).putExtra("SELECTED_CATEGORY", "men");
        Activity screen = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        // Back with no category chosen must finish the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** A segment page's category tree opens a category to its listings, and one opens its listing. */
    @Test
    public void segmentCategoryTreeOpensACategoryToItsListings() throws Exception {
        // the home page with its segment pages loaded first, as the app's start does
        loadHomeModel();
        // The segment link goes through DeepLinkActivity. The newest intent it starts is then used
        // to build the main screen, so the main screen receives the link.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("valvavo://in/segment/women"))).setup();
        List<Intent> opened = started();
        Intent link = opened.get(opened.size() - 1);
        ValvavoMainActivity main = Robolectric.buildActivity(ValvavoMainActivity.class, link).setup().get();
        // the page in the container (a page an earlier load kept is shown in the fragment already there)
        java.util.function.Supplier<View> shown = () -> {
            // The page sits in whichever fragment holds the render container; it is read fresh on
            // every poll.
            android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentById(com.valvavo.android.R.id.render_fragment_container);
            return f == null ? null : f.getView();
        };
        // Each poll scrolls the widget list to its last item, so a segment row lower down gets
        // bound and its text can be found.
        await(() -> {
            android.support.v7.widget.RecyclerView widgets = shown.get() == null ? null : shown.get().findViewById(com.valvavo.android.R.id.parentRecyclerView);
            if (widgets != null && widgets.getAdapter() != null) widgets.scrollToPosition(widgets.getAdapter().getItemCount() - 1);
            return widgets != null && byText(shown.get(), com.valvavo.android.R.id.segmentTextView, "Dress") != null;
        });
        View page = shown.get();
        // Tapping the Dress segment opens its category list, where the Women Dresses row appears.
        byText(page, com.valvavo.android.R.id.segmentTextView, "Dress").performClick();
        // the row around the category's name takes the tap
        ((View) byText(page, com.valvavo.android.R.id.sub_cat_text_view, "Women Dresses").getParent()).performClick();
        // Intents started before the taps are dropped, so only starts caused by the taps are
        // counted.
        opened.clear();
        // Starts are gathered across polls because started() drains the record on each call;
        // without collecting them here, a start seen in one poll would be lost by the next.
        await(() -> {
            opened.addAll(started());
            return opened.stream().anyMatch(i -> CatalogActivity.class.getName().equals(i.getComponent().getClassName()));
        });
    }

    @Test
    public void brandLinkOpensItsStoreAboveHome() throws Exception {
        // A brand-store link with the brand key northline after bs.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valvavo://in/bs/northline"));
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        List<Intent> started = started();
        // Exactly two screens start: home first, then the brand store on top of it, carrying the
        // key in the brand extra.
        assertEquals(2, started.size());
        assertEquals(ValvavoMainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(BrandDetailActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals("northline", started.get(1).getStringExtra("brand"));
    }

    @Test
    public void shortLinkIsResolvedThroughTheServerToItsScreen() throws Exception {
        // A short link on the server's host has to be resolved by a request, so its screens start
        // later than a local link's.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/s/northline"));
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        List<Intent> started = new ArrayList<>();
        await(() -> {
            started.addAll(started());
            // Waits until both the main screen and the brand screen have been gathered.
            return started.size() == 2;
        });
        assertEquals(ValvavoMainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(BrandDetailActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals("northline", started.get(1).getStringExtra("brand"));
    }

    @Test
    public void unknownLinkPageLandsOnHomeAlone() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valvavo://in/nosuchpage/1"));
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        List<Intent> started = started();
        // An unknown path starts the main screen and nothing else.
        assertEquals(1, started.size());
        assertEquals(ValvavoMainActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void brandIsFoundInTheAToZListAndAnUnknownOneIsRefused() throws Exception {
        // The server's brand list has three brands, so an adapter count of 3 marks the list as
        // loaded.
        BrandsListActivity screen = Robolectric.buildActivity(BrandsListActivity.class).setup().get();
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = screen.findViewById(com.valvavo.android.R.id.content_root_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // the bar's search icon opens the field, and what is typed there narrows the list
        await(() -> screen.findViewById(com.valvavo.android.R.id.search_button) != null);
        // The search field exists only after the bar's search icon is tapped; the assert below
        // checks that it is shown.
        screen.findViewById(com.valvavo.android.R.id.search_button).performClick();
        TextView field = screen.findViewById(com.valvavo.android.R.id.search_src_text);
        assertTrue(field.isShown());
        // kest matches only Kestrel of the three brands, so the count drops to 1 and the empty
        // view stays gone.
        field.setText("kest");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Kestrel", texts(list.getListChildAt(0)).get(0));
        assertEquals(View.GONE, screen.findViewById(com.valvavo.android.R.id.empty_view).getVisibility());

        // zzz matches no brand, so the count is 0 and the empty view shows the no-result string.
        field.setText("zzz");
        await(() -> list.getAdapter().getCount() == 0);
        TextView empty = screen.findViewById(com.valvavo.android.R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(screen.getString(com.valvavo.android.R.string.brand_search_no_result_found), empty.getText().toString());
    }

    @Test
    public void editorialArticleIsReadFromTheServer() throws Exception {
        // Switches are loaded first because the article's address is built from them.
        loadSwitches();
        // Article 1 is the server's article with a title and category products.
        Intent intent = new Intent(app, JuiceArticleDetailActivity.class).putExtra("article_id", "1");
        Activity screen = Robolectric.buildActivity(JuiceArticleDetailActivity.class, intent).setup().get();
        // the story and the products of the article's category, with their prices
        await(() -> texts(screen.getWindow().getDecorView()).contains("Five ways to wear a white T-shirt"));
        // Checked once the title is up; the price comes with the article's products.
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Rs.479"));
    }

    @Test
    public void webPageOpensTheNativeScreenOfAnAppLinkAndKeepsOtherLinks() throws Exception {
        Intent intent = new Intent(app, ValvavoWebViewActivity.class)
                .putExtra("static_web_page_url", server.baseUrl() + "/help").putExtra("web_page_header_title", "Help");
        Activity screen = Robolectric.buildActivity(ValvavoWebViewActivity.class, intent).setup().get();
        // the header shows the title the page was opened with
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Help", ((ValvavoWebViewActivity) screen).getSupportActionBar().getTitle().toString());
        android.webkit.WebView web = screen.findViewById(com.valvavo.android.R.id.webView_valvavo);
        // The web view client is called directly, so link handling can be checked without any page
        // actually loading.
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // Clears any starts made while the screen was built, so the asserts below see only starts
        // caused by links.
        shadowOf(app).clearNextStartedActivities();

        // an ordinary link stays in the page
        assertTrue(!client.shouldOverrideUrlLoading(web, server.baseUrl() + "/help/returns"));
        // false from shouldOverrideUrlLoading leaves the load to the web view, and no screen is
        // started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // a product link in the page opens the product screen
        assertTrue(client.shouldOverrideUrlLoading(web, "valvavo://in/d/1001"));
        Intent product = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("sku"));
    }

    /** The help page's web view, as the app's web screen shows it. */
    private android.webkit.WebView helpPageWebView() {
        // Same extras as the web-page test above. The main looper is idled before the web view is
        // returned, so its clients are set.
        Intent intent = new Intent(app, ValvavoWebViewActivity.class)
                .putExtra("static_web_page_url", server.baseUrl() + "/help").putExtra("web_page_header_title", "Help");
        Activity screen = Robolectric.buildActivity(ValvavoWebViewActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return screen.findViewById(com.valvavo.android.R.id.webView_valvavo);
    }

    /** An alert the web page raises shows the page's own words. */
    @Test
    public void aWebPagesAlertShowsItsMessage() throws Exception {
        android.webkit.WebView web = helpPageWebView();
        // The alert is raised by calling the chrome client directly with a null JsResult, as the
        // page would raise it.
        shadowOf(web).getWebChromeClient().onJsAlert(web, server.baseUrl() + "/help", "Your pickup is booked", null);
        // The newest alert dialog is the one the screen showed for this call.
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", alert);
        assertEquals("Your pickup is booked", shadowOf(alert).getMessage().toString());
    }

    /** A web page asking for the location gets it only when the user allows it. */
    @Test
    public void aWebPageGetsTheLocationOnlyWhenTheUserAllowsIt() throws Exception {
        android.webkit.WebView web = helpPageWebView();
        final List<Boolean> answers = new ArrayList<>();
        // The callback records only the allow flag it is given, one entry per answer.
        android.webkit.GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        // Negative first, then positive. Each round raises a new prompt and taps one button, so
        // the answers must end up as false, then true.
        for (int button : new int[] {android.content.DialogInterface.BUTTON_NEGATIVE, android.content.DialogInterface.BUTTON_POSITIVE}) {
            shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.baseUrl(), callback);
            // Before this round's tap, the answers hold only earlier rounds: 0 in the negative
            // round, 1 in the positive round.
            assertEquals(button == android.content.DialogInterface.BUTTON_NEGATIVE ? 0 : 1, answers.size());
            android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("no prompt shown", ask != null && ask.isShowing());
            // The tap on the prompt's button is what answers the callback; idling then runs
            // anything the click posted.
            ask.getButton(button).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // No answer is given without a tap, and denying comes through as false.
        assertEquals(java.util.Arrays.asList(false, true), answers);
    }

    @Test
    public void onboardingCardsShowOnceAfterALaunch() throws Exception {
        loadSwitches();
        final boolean[] ready = {false};
        // Onboarding cards come from the promotional-messages switches, which are loaded
        // separately from mobileapps.
        SwitchManager.getInstance("promotional-messages").loadSwitches(() -> ready[0] = true);
        OnboardingCardSource source = new OnboardingCardSource(app);
        // Waits for both that load's callback and a non-empty card list from the source.
        await(() -> ready[0] && !source.getOnboardingCards().isEmpty());
        assertTrue(AppHelper.isOnboardingEnabled());
        // A launch is recorded before asking for due cards, as a start of the app does.
        LaunchConfig.Companion.recordLaunch(AppPreferences.getInstance(app));

        ArrayList<?> cards = dueCards(source);
        // Two cards are due on this launch; they are handed to the onboarding screen as a list
        // extra.
        assertEquals(2, cards.size());
        Intent intent = new Intent(app, UserOnboardingActivity.class).putExtra("appli_user_arr", cards);
        Activity screen = Robolectric.buildActivity(UserOnboardingActivity.class, intent).setup().get();
        await(() -> texts(screen.getWindow().getDecorView()).contains("Welcome"));

        // shown on this launch: the home screen gets no cards until the next launch
        assertTrue(dueCards(source).isEmpty());
    }

    /** The cards the home screen's loader finds due, as it runs it. */
    private static ArrayList<?> dueCards(OnboardingCardSource source) throws InterruptedException {
        // A one-element holder for the loader's result, set from the anonymous subclass.
        final Object[] result = {null};
        // The anonymous subclass captures what onPostExecute receives. execute() runs the loader's
        // background work, and the result is delivered through the loopers that await idles.
        new WelcomeCardLoader(source) {
            @Override
            protected void onPostExecute(Object cards) {
                result[0] = cards;
            }
        }.execute();
        // A null result counts as not yet delivered, so the wait ends only when the loader hands
        // over a list.
        await(() -> result[0] != null);
        return (ArrayList<?>) result[0];
    }

    // ---- website links, web pages, the article list, the scratch card, the blocking screen ----

    @Test
    public void websiteLinkOfACategoryOpensItsListing() throws Exception {
        // BROWSABLE plus the app's own package limits resolution to this app's manifest entries,
        // as a tap in a browser would reach them.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shopsite.example/men/men-tshirts"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        // the manifest hands the site's links to the deep-link screen
        assertEquals(DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The site link is routed asynchronously, so starts are gathered until a listing appears
        // among them.
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        List<Intent> started = new ArrayList<>();
        await(() -> {
            started.addAll(started());
            return started.stream().anyMatch(i -> CatalogActivity.class.getName().equals(i.getComponent().getClassName()));
        });
        Intent listing = started.get(started.size() - 1);
        assertEquals(CatalogActivity.class.getName(), listing.getComponent().getClassName());
        // The listing key is the site path men/men-tshirts followed by a '?', with nothing after
        // it because the link had no query.
        assertEquals("men/men-tshirts?", listing.getStringExtra("url"));
    }

    @Test
    public void siteUrlsMapToTheirPagesAndOthersToHome() throws Exception {
        // get() only constructs the activity without running its lifecycle; toUniversalUri is then
        // called as an ordinary method.
        DeepLinkActivity router = Robolectric.buildActivity(DeepLinkActivity.class).get();
        assertEquals("valvavo://in/", router.toUniversalUri("https://www.shopsite.example/", app).toString());
        // A product page address: the number at the end of white-tee-1001.htm becomes pId 1001.
        // The host without www is handled the same way.
        assertEquals("valvavo://in/d/pId/1001/", router.toUniversalUri("https://shopsite.example/men/white-tee-1001.htm", app).toString());
        assertEquals("valvavo://in/cart/cart", router.toUniversalUri("https://www.shopsite.example/cart", app).toString());
        assertEquals("valvavo://in/segment/sis/northline", router.toUniversalUri("https://www.shopsite.example/sis/northline", app).toString());
        // The query string of a segment link, utm_source=x, is carried over unchanged.
        assertEquals("valvavo://in/segment/men?utm_source=x", router.toUniversalUri("https://www.shopsite.example/men?utm_source=x", app).toString());
        // a link of another site: home, and the link kept for a look later
        assertEquals("valvavo://in/", router.toUniversalUri("https://www.elsewhere.example/men/shirts", app).toString());
        // A link to another site maps to home, and its address is stored under _PREF_NO_URI_URL.
        assertEquals("https://www.elsewhere.example/men/shirts", AppPreferences.getInstance(app).getString("_PREF_NO_URI_URL"));
    }

    @Test
    public void staticPageSendsProductAndAppLinksToTheirScreens() throws Exception {
        Intent intent = new Intent(app, com.valvavo.android.view.activity.StaticUrlWebViewActivity.class)
                .putExtra("static_web_page_url", server.baseUrl() + "/juicestyle/");
        Activity screen = Robolectric.buildActivity(com.valvavo.android.view.activity.StaticUrlWebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = screen.findViewById(com.valvavo.android.R.id.webView_staticUrl);
        // The static screen loads the address it was given in static_web_page_url.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/juicestyle/"));
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(app).clearNextStartedActivities();

        assertTrue(!client.shouldOverrideUrlLoading(web, server.baseUrl() + "/juicestyle/more"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // a product link: the product screen; one whose sku is followed by more parameters stays a page
        assertTrue(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/p?sku=1002"));
        Intent product = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1002", product.getStringExtra("url"));
        assertTrue(!client.shouldOverrideUrlLoading(web, server.baseUrl() + "/p?sku=1002&size=M"));
        // an app link goes through the deep-link screen
        assertTrue(client.shouldOverrideUrlLoading(web, "valvavo://in/bs/northline"));
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("valvavo://in/bs/northline", routed.getDataString());
    }

    @Test
    public void articleListOpensAnArticleAndAnUnknownOneShowsNone() throws Exception {
        loadSwitches();
        // a late answer to an earlier test's config fetch may still be written: wait for this server's pages
        await(() -> String.valueOf(com.valvavo.android.util.MobileAppsConfig.getMobileAppsStorage()
                .getString("configuration", "juice_list_page", null)).startsWith(server.baseUrl()));
        // openInternal with the articlelist link starts the list screen, which this test then
        // builds from the recorded intent.
        NavigationHelper.openInternal(app, "valvavo://in/articlelist", null);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(com.valvavo.android.view.activity.JuiceArticleListActivity.class.getName(), list.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(com.valvavo.android.view.activity.JuiceArticleListActivity.class, list).setup().get();
        android.webkit.WebView web = screen.findViewById(com.valvavo.android.R.id.webView_staticUrl);
        // The list page is served from this test's server, which shows the configuration wait
        // above found this server's entry.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/juicestyle/"));

        // the page's link of the second article
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "valvavo://in/article/2"));
        // The intent the web client started is fed to the deep-link screen, whose newest start is
        // the article screen.
        Robolectric.buildActivity(DeepLinkActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        List<Intent> started = started();
        Intent detail = started.get(started.size() - 1);
        assertEquals(JuiceArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity article = Robolectric.buildActivity(JuiceArticleDetailActivity.class, detail).setup().get();
        await(() -> texts(article.getWindow().getDecorView()).contains("The dress edit"));

        // Article 99 is not known to the server, so the screen shows the common error toast and no
        // price text.
        Activity unknown = Robolectric.buildActivity(JuiceArticleDetailActivity.class,
                new Intent(app, JuiceArticleDetailActivity.class).putExtra("article_id", "99")).setup().get();
        await(() -> app.getString(com.valvavo.android.R.string.common_error_msg).equals(
                String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(texts(unknown.getWindow().getDecorView()).stream().noneMatch(t -> t.contains("Rs.")));
    }

    @Test
    public void scratchCardRevealsItsOfferOnlyPastHalfAndThenOpensIt() throws Exception {
        // The offer deep link goes in scrat_red_dplnk and the widget id in scra_wid_id; the id is
        // also the preference key checked below.
        Intent intent = new Intent(app, com.valvavo.android.view.activity.ScratchWidgetOverlayActivity.class)
                .putExtra("un_scratched_image_url", server.baseUrl() + "/img/scratch-card.png")
                .putExtra("offer_image_url", server.baseUrl() + "/img/scratch-offer.png")
                .putExtra("scrat_red_dplnk", "valvavo://in/c/men-tshirts").putExtra("scra_sec_name", "Scratch to reveal your offer")
                .putExtra("scra_wid_id", "scratch-home").putExtra("aspect_ratio", 1.5f).putExtra("col_count", 1);
        com.valvavo.android.view.activity.ScratchWidgetOverlayActivity screen =
                Robolectric.buildActivity(com.valvavo.android.view.activity.ScratchWidgetOverlayActivity.class, intent).setup().get();
        // The card view is the tap target both before and after the reveal.
        View card = screen.findViewById(com.valvavo.android.R.id.scratch_view);
        shadowOf(app).clearNextStartedActivities();

        // half scratched: nothing revealed, a tap on the card does nothing
        screen.onScratchProgress(50f);
        // At 50 percent, completion reveals nothing: scratch-home stays unset, and a tap on the
        // card starts no screen.
        screen.onScratchComplete(false);
        card.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!AppHelper.getBoolPreference(app, "scratch-home"));

        // 62.5 percent is past half, so this completion records scratch-home as true.
        screen.onScratchProgress(62.5f);
        screen.onScratchComplete(false);
        assertTrue(AppHelper.getBoolPreference(app, "scratch-home"));
        card.performClick();
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("men-tshirts", offer.getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blockingScreenShowsItsPageUntilAnAppLinkLeavesIt() throws Exception {
        com.valvavo.android.model.response.MediaAsset asset = new com.valvavo.android.model.response.MediaAsset();
        asset.setCode(server.baseUrl() + "/queue");
        // A timestamp 600000 ms, ten minutes, after the current time.
        asset.setTimestamp(System.currentTimeMillis() + 600000L);
        // The asset goes in under b_j_m; its code is the address the screen's web view loads.
        Intent intent = new Intent(app, com.valvavo.android.view.activity.BlockingScreen.class).putExtra("b_j_m", asset);
        org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.BlockingScreen> controller =
                Robolectric.buildActivity(com.valvavo.android.view.activity.BlockingScreen.class, intent).setup();
        Activity screen = controller.get();
        android.webkit.WebView web = screen.findViewById(com.valvavo.android.R.id.webview);
        assertEquals(server.baseUrl() + "/queue", shadowOf(web).getLastLoadedUrl());
        // i_b_s_v is true while the screen is shown; after the screen stops, the test below
        // expects it false.
        assertTrue(AppPreferences.getInstance(app).getBoolean("i_b_s_v"));

        // retry: a new asset loads its page in the same screen
        asset.setCode(server.baseUrl() + "/queue?retry=1");
        // newIntent delivers a new asset to the live screen, which loads its address in the same
        // web view.
        controller.newIntent(new Intent(app, com.valvavo.android.view.activity.BlockingScreen.class).putExtra("b_j_m", asset));
        assertEquals(server.baseUrl() + "/queue?retry=1", shadowOf(web).getLastLoadedUrl());

        // an ordinary link stays in the page, an app link leaves the block for its screen
        shadowOf(app).clearNextStartedActivities();
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/queue/faq"));
        // An app link in the page starts its screen and finishes the blocking screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "valvavo://in/bs/northline"));
        assertEquals(BrandDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Pausing and stopping the finished screen must reset i_b_s_v to false.
        controller.pause().stop();
        assertTrue(!AppPreferences.getInstance(app).getBoolean("i_b_s_v"));

        // an asset with no page: nothing to show, the screen closes
        asset.setCode("");
        // With an empty code there is no page to show, so the screen is already finishing after
        // setup.
        assertTrue(Robolectric.buildActivity(com.valvavo.android.view.activity.BlockingScreen.class,
                new Intent(app, com.valvavo.android.view.activity.BlockingScreen.class).putExtra("b_j_m", asset)).setup().get().isFinishing());
    }

    /** A cookie the app holds reaches the queue page and the app's web pages with the value the server gave it. */
    @Test
    public void webPagesGetTheAppsCookiesWithTheirValuesUnchanged() throws Exception {
        // The value q,7,30 contains commas; the checks below need it to reach the web pages
        // exactly as the server set it, not split or changed.
        okhttp3.Cookie slot = okhttp3.Cookie.parse(okhttp3.HttpUrl.parse(server.baseUrl()), "slot=q,7,30; Max-Age=600; Path=/");
        com.valvavo.network3.PersistentCookieJar jar = com.valvavo.network3.PersistentCookieJar.getInstance(app);
        // The cookie is saved only in the app's OkHttp cookie jar; the screens must copy it into
        // the WebView CookieManager themselves.
        jar.saveCookies(java.util.Collections.singletonList(slot));
        android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();
        try {
            com.valvavo.android.model.response.MediaAsset asset = new com.valvavo.android.model.response.MediaAsset();
            asset.setCode(server.baseUrl() + "/queue");
            asset.setTimestamp(System.currentTimeMillis() + 600000L);
            Robolectric.buildActivity(com.valvavo.android.view.activity.BlockingScreen.class,
                    new Intent(app, com.valvavo.android.view.activity.BlockingScreen.class).putExtra("b_j_m", asset)).setup();
            // The cookie string is wrapped in '; ' and ';' so a plain contains matches slot=q,7,30
            // as a whole pair at any position.
            assertTrue(cookies.getCookie(server.baseUrl()), ("; " + cookies.getCookie(server.baseUrl()) + ";").contains("; slot=q,7,30;"));

            // All WebView cookies are cleared, so the next check shows that the web screen copies
            // the cookie in again by itself.
            cookies.removeAllCookie();
            Robolectric.buildActivity(ValvavoWebViewActivity.class, new Intent(app, ValvavoWebViewActivity.class)
                    .putExtra("static_web_page_url", server.baseUrl() + "/help").putExtra("web_page_header_title", "Help")).setup();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(cookies.getCookie(server.baseUrl()), ("; " + cookies.getCookie(server.baseUrl()) + ";").contains("; slot=q,7,30;"));
        } finally {
            // The cookie is removed from both stores even if an assert failed, so later tests
            // start without it.
            jar.removeCookies(java.util.Collections.singletonList(slot));
            cookies.removeAllCookie();
        }
    }

    /** A video link's id reaches the YouTube player (the screen only toasted SERVICE_MISSING). */
    @Test
    public void videoLinkLoadsItsVideoInThePlayer() throws Exception {
        // The video link carries the video id p1001-fit in its v parameter.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("valvavo://in/video?v=p1001-fit"))).setup();
        List<Intent> started = started();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream console = System.out;
        // System.out is captured to read the player's console line and is restored in finally even
        // if setup throws.
        System.setOut(new java.io.PrintStream(out, true));
        try {
            Robolectric.buildActivity(com.valvavo.android.view.activity.VideoActivity.class, started.get(started.size() - 1)).setup();
            // 200 ms of main-looper time lets the screen's posted work reach the player.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        } finally {
            System.setOut(console);
        }
        // No toast means the player was found and no error message was shown.
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(out.toString(), out.toString().contains("loads video p1001-fit"));
    }

    /** The home page as it has loaded, its own load done (so no answer of it comes later). */
    private com.valvavo.android.model.response.store.ResponseStore loadedHomePage() throws InterruptedException {
        loadSwitches();
        boolean[] done = {false};
        // Unlike loadHomeModel, this also waits for the load's own callback, so no reply from this
        // load arrives after a test swaps the card config.
        new ApiLoader(app).loadCategory(NavigationHelper.buildUrlTemplate(app, "home"), "home", request -> done[0] = true);
        await(() -> done[0] && RemoteConfig.getInstance(app).getPageData() != null
                && RemoteConfig.getInstance(app).getPageData().getContext() != null);
        return RemoteConfig.getInstance(app).getPageData();
    }

    /** On a tablet, the categories tab left before the home page has loaded lets the page load afterwards without a crash. */
    @Test
    public void categoriesTabLeftBeforeTheHomePageLoads() throws Exception {
        com.valvavo.android.model.response.store.ResponseStore home = loadedHomePage();
        RemoteConfig config = RemoteConfig.getInstance(app);
        // An empty store stands for a home page that has not loaded; the real one is put back
        // afterwards.
        config.setCardConfig(new com.valvavo.android.model.response.store.ResponseStore()); // not loaded yet
        boolean large = com.valvavo.android.app.Valvavo.isLargeScreen;
        // The large-screen flag is static, so its old value is saved above and restored in
        // finally.
        com.valvavo.android.app.Valvavo.isLargeScreen = true;
        try {
            org.robolectric.android.controller.ActivityController<com.valvavo.android.view.activity.NewCategoryActivity> screen =
                    Robolectric.buildActivity(com.valvavo.android.view.activity.NewCategoryActivity.class).setup();
            // On a large screen, the categories screen hosts CategoriesFragment, which must exist
            // before the screen is left.
            assertTrue(screen.get().getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof com.valvavo.android.view.fragment.CategoriesFragment));
            // The screen is fully destroyed before the page arrives, so the page is set after its
            // views are gone.
            screen.pause().stop().destroy();
            // This late page load is what must not throw.
            config.setCardConfig(home); // the home page loads now
        } finally {
            com.valvavo.android.app.Valvavo.isLargeScreen = large;
            // Restores the loaded home page even if an assert failed, so later tests see it.
            config.setCardConfig(home);
        }
    }

    /** The category tree left before the home page has loaded lets the page load afterwards without a crash. */
    @Test
    public void categoryTreeLeftBeforeTheHomePageLoads() throws Exception {
        com.valvavo.android.model.response.store.ResponseStore home = loadedHomePage();
        RemoteConfig config = RemoteConfig.getInstance(app);
        config.setCardConfig(new com.valvavo.android.model.response.store.ResponseStore()); // not loaded yet
        try {
            Intent intent = new Intent(app, CategoriesActivity.class)
                    .putExtra("SELECTED_CATEGORY", "men").putExtra("CLICKED_POSITION", 0).putExtra("TO_OPEN_NEW_CATEGORY", true);
            org.robolectric.android.controller.ActivityController<CategoriesActivity> screen =
                    Robolectric.buildActivity(CategoriesActivity.class, intent).setup();
            // Back leaves the tree before any page data arrives; the screen is then destroyed
            // before the page is set.
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
            // The home page is set only after the screen is destroyed, and this must not throw.
            config.setCardConfig(home); // the home page loads now
        } finally {
            // Restores the loaded home page on every path.
            config.setCardConfig(home);
        }
    }
}
