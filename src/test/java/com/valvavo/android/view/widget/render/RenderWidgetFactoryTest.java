/*
 * Checks, under Robolectric, the render factory's widget filter and three drawn widgets: a priced
 * item in the widget adapter, a tab strip bound again with a new section, and a bottom bar bound
 * with a section. The drawing tests share one activity built for each test instance and a themed
 * context from themed(). Sections are built with node() and section(), which pack a type and
 * catalog nodes into a Product2. A tab tap is seen as the next started activity on the
 * application's shadow, read after the main looper is idled.
 */
package com.valvavo.android.view.widget.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.view.adapter.WidgetRecyclerAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Which widgets of a server page the render screens draw. */
@RunWith(RobolectricTestRunner.class)
public class RenderWidgetFactoryTest {

    @Test
    public void onlyKnownUnblockedWidgetsForThisAppVersionAreDrawn() {
        // Type 3 with the name "deals" and third argument 100 is accepted; each later case changes
        // one input against a case like this.
        assertTrue(RenderWidgetFactory.isValidWidget(3, "deals", 100));
        assertFalse(RenderWidgetFactory.isValidWidget(12, "", 100));          // blocked type
        assertFalse(RenderWidgetFactory.isValidWidget(29, "", 100));          // unknown type
        assertTrue(RenderWidgetFactory.isValidWidget(16, "style-p-1", 100));  // product widget needs a product sku
        assertFalse(RenderWidgetFactory.isValidWidget(16, "style-1", 100));
        assertFalse(RenderWidgetFactory.isValidWidget(3, "grid-v90", 100));   // made for an older app version
        // Same type and third argument as the line before; only the name differs, so the name
        // alone turns rejection into acceptance here.
        assertTrue(RenderWidgetFactory.isValidWidget(3, "grid-v120", 100));
    }

    /**
     * A field initializer, so JUnit builds a fresh, set-up activity for each test method; the tab
     * test also sets its content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the activity wrapped in AppTheme so inflated layouts find their theme attributes; it
     * fills the static FontLoader.instance only while it is null, so later tests reuse the first
     * loader.
     */
    private Context themed() {
        if (FontLoader.instance == null) FontLoader.instance = new FontLoader(activity);
        return new ContextThemeWrapper(activity, R.style.AppTheme);
    }

    /**
     * The description carries the label shown on a tab and the name carries the deep link, as the
     * tab tests read them back ("Women" as text, "home-living" from the URL).
     */
    private static CatalogNode node(String name, String url) {
        return new CatalogNode().setDescription(name).setName(url);
    }

    /**
     * Packs the widget type into the quantity field and the nodes into a mutable list; the factory
     * turns -1002 into a TabWidget and -1001 into a BottomTabWidget, as the casts below require.
     */
    private static Product2 section(int type, CatalogNode... nodes) {
        Product2 section = new Product2();
        section.setQuantity(type);
        section.setCatalogNodes(new ArrayList<>(java.util.Arrays.asList(nodes)));
        return section;
    }

    @Test
    public void aPricedWidgetItemAsTheServerSendsItShowsItsPrice() {
        Context context = themed();
        // as the widget parser makes it: no colour, price without a special price
        Product2 section = section(9, node("Kestrel T-Shirt", "valvavo://in/d/1002").setCategory("Kestrel")
                .setSize("Rs. 699").setDepartment("").setSummary(""));
        // The holder is created and bound at position 0 through the adapter's own calls, with no
        // RecyclerView in between.
        WidgetRecyclerAdapter adapter = new WidgetRecyclerAdapter(context, section);
        WidgetRecyclerAdapter.WidgetViewHolder holder = adapter.createWidgetHolder(new FrameLayout(context), 0);
        adapter.bindWidgetHolder(holder, 0);
        TextView price = holder.itemView.findViewById(R.id.txtLinedPrice);
        assertEquals("Rs. 699", price.getText().toString());
        assertEquals(View.VISIBLE, price.getVisibility());
    }

    @Test
    public void aRefreshedTabStripOpensATabOnlyWhenItIsTapped() {
        Context context = themed();
        TabWidget tabs = (TabWidget) RenderWidgetFactory.createWidget(context, new FrameLayout(context), -1002);
        activity.setContentView(tabs);
        tabs.bindWidget(section(-1002, node("Men", "valvavo://in/segment/men"), node("Women", "valvavo://in/segment/women")));

        // the page comes again with other tabs
        tabs.bindSection(section(-1002, node("Kids", "valvavo://in/segment/kids"), node("Home", "valvavo://in/segment/home-living")));
        // A second of looper time lets any posted selection callback run; no activity may start,
        // since binding a new section is not a tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Tab 1 of the new section is "Home", so selecting it must open the page named by the last
        // segment of its link.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("home-living", opened.getStringExtra("extra_page"));
    }

    @Test
    public void aBottomBarBoundWithASectionShowsTheSectionsTabs() {
        Context context = themed();
        BottomTabWidget bar = (BottomTabWidget) RenderWidgetFactory.createWidget(context, new FrameLayout(context), -1001);
        // A tab name is selected before binding; the asserts check only the tab count and the
        // second tab's label.
        bar.setSelectedTab("Home");
        bar.bindWidget(section(-1001, node("Men", "valvavo://in/segment/men"), node("Women", "valvavo://in/segment/women")));
        // Two nodes in the section give two tabs, and each label is read from the custom view's
        // tab_textview.
        assertEquals(2, bar.getTabCount());
        assertEquals("Women", ((TextView) bar.getTabAt(1).getCustomView().findViewById(R.id.tab_textview)).getText().toString());
    }
}
