/*
 * Shows a titled, horizontally scrolling product list inside a dialog fragment, and can fill that
 * list from a recommendations request. The host supplies the adapter and Callback2 through
 * setCallbacks, and supplies titles and items through setTitles and updateItems. onViewCreated
 * then draws the list if items already exist. loadRecommendations sends request 166, and
 * executeResult turns the returned AddressGroup into items, titles and product impressions, calls
 * refreshView, and shows or hides the host's container. refreshView reads views created in
 * onCreateView, so it must not run before that.
 */
package com.valvavo.android.cart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.model.response.AddressGroup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartHorizontalListFragment extends BaseDialogFragment implements ChainedRequest.ResultCallback2 {
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * The raw list that refreshView checks for the show-more rule; it must be set before any
     * refresh.
     */
    private ArrayList items;
    private String title, subtitle, showMoreLabel;
    private CustomFontTextView titleView, subtitleView, showMoreView;
    private HorizontalListAdapter adapter;
    private Callback2 callback;
    /**
     * The divider is hidden in compact mode; the container is an outer view from the host that
     * executeResult shows or hides.
     */
    private View divider, container;
    private View rootView;
    /**
     * Used as the analytics category for the Present and Absent events; when it is blank, those
     * events are skipped.
     */
    private String sourceScreen;
    /**
     * Compact mode gives a white background with bottom padding, hides the divider, and drops the
     * recommendation subtitle.
     */
    private boolean compact = false;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    public HorizontalListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Stores the list and returns true only when a different list object is passed; passing the
     * same list returns false and changes nothing.
     */
    public boolean updateItems(ArrayList items) {
        if (this.items != items || this.items.size() != items.size()) {
            this.items = items;
            return true;
        }
        return false;
    }

    public void setCompact(boolean state) {
        compact = state;
    }

    public void setCallbacks(HorizontalListAdapter adapter, Callback2 callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    public void setTitles(String title, String subtitle, String showMoreLabel) {
        this.title = title;
        this.subtitle = subtitle;
        this.showMoreLabel = showMoreLabel;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.cart_horizontal_list_fragment, container, false);
        // The fragment instance is retained across configuration changes, so fields such as items
        // and adapter survive them.
        setRetainInstance(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.horizontal_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        titleView = (CustomFontTextView) rootView.findViewById(R.id.title);
        subtitleView = (CustomFontTextView) rootView.findViewById(R.id.sub_title);
        showMoreView = (CustomFontTextView) rootView.findViewById(R.id.show_more);
        divider = rootView.findViewById(R.id.divider_view);

        showMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback the click does nothing, and the analytics event is not sent
                // either.
                if (callback == null) return;
                Object tag = view.getTag();
                AnalyticsTracker.trackEvent(null,
                        "cart",
                        "SaveForLater",
                        "View All",
                        null);
                callback.onViewAllClicked();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no items the first draw is skipped; a later refreshView, such as the one in
        // executeResult, draws the list.
        if (items != null && items.size() > 0) {
            refreshView();
        }
    }

    public void refreshView() {
        // The else branch only shows the divider; it does not reset the background or padding.
        if (compact) {
            rootView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            rootView.setPadding(0, 0, 0, activity.getResources().
                    getDimensionPixelOffset(R.dimen.margin_14));
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        if (!StringHelper.isBlank(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!StringHelper.isBlank(subtitle)) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        // The link appears only for more than three items: four items show it, three hide it.
        if (!StringHelper.isBlank(showMoreLabel) && items.size() > 3) {
            showMoreView.setText(showMoreLabel);
            showMoreView.setVisibility(View.VISIBLE);
        } else {
            showMoreView.setVisibility(View.GONE);
        }
        // The first refresh attaches the adapter with whatever data it already holds; later
        // refreshes hand it the current items and notify.
        if (recyclerView.getAdapter() != null) {
            adapter.setData(items, true);
        } else {
            recyclerView.setAdapter(adapter);
        }
        // This runs on every refresh, so the host may receive the same adapter several times.
        if (callback != null) {
            callback.onAdapterReady(adapter);
        }
    }

    public void loadRecommendations(Context context, JSONArray styles) {
        JSONObject payload = new JSONObject();
        JSONArray attributes = new JSONArray();
        // The same config value goes into a one-element recommendationType array and is also
        // passed as the request's second argument.
        attributes.put(MobileAppsConfig.getMobileAppsStorage().getConfigValue(
                "configuration",
                "recommendation_cart_thankyou",
                "similarAttributes"));
        try {
            payload.put("styleIds", styles);
            payload.put("recommendationType", attributes);
        } catch (JSONException e) {
            return;
        }
        // Request id 166 is the value executeResult compares with getPageIndex to recognise this
        // response.
        CacheRouter.getInstance()
                .fetchRecommendedProducts(context,
                        MobileAppsConfig.getMobileAppsStorage().getConfigValue(
                                "configuration",
                                "recommendation_cart_thankyou",
                                "similarAttributes"),
                        payload)
                .setCallback(this)
                .setRequestId(166).execute();
    }

    @Override
    public void executeResult(ChainedRequest request) {
        // Returns before touching any view or the activity when isFinishingOrDestroying reports
        // true.
        if (isFinishingOrDestroying()) return;
        ResponseHolder holder = request.getResponse();
        if (holder.getPageIndex() == 166) {
            AddressGroup group = (AddressGroup) holder.getRawData();
            // The group's subtitle is read as a number; a null group, or a value that parses to 0
            // or less, hides the container and logs Absent.
            if (group == null || AppHelper.parseIntSafe(group.getSubtitle()) <= 0) {
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                if (!StringHelper.isBlank(sourceScreen)) {
                    AnalyticsTracker.trackEvent(null,
                            sourceScreen,
                            "Recommended For You",
                            "Absent",
                            null);
                }
                return;
            }
            // items must be replaced before refreshView below, which reads its size for the
            // show-more rule.
            items = group.getAddresses();
            title = group.getTitle();
            if (StringHelper.isBlank(title)) {
                title = activity.getResources().getString(R.string.recommended_for_you);
            }
            subtitle = group.getFooter();
            if (StringHelper.isBlank(subtitle)) {
                subtitle = activity.getResources().getString(R.string.recommended_for_you_subheading);
            }
            if (compact) {
                subtitle = null;
            }
            if (adapter != null) {
                // notify is false here because refreshView below either notifies the attached
                // adapter or attaches it.
                adapter.setData(group.getAddresses(), false);
            }
            ArrayList<CatalogProduct> products = new ArrayList<>();
            // Each AddressEntry is copied into a CatalogProduct for impression tracking. The copy
            // maps phone to brand, email to image URL, name to SKU, state to special price and
            // city to price text, and puts the list index in the quantity field, so the third
            // entry gets quantity 2.
            for (int i = 0; i < group.getAddresses().size(); i++) {
                CatalogProduct item = new CatalogProduct();
                item.setBrandName(((AddressEntry) group.getAddresses().get(i)).getPhone());
                item.setImageUrl(((AddressEntry) group.getAddresses().get(i)).getEmail());
                item.setSku(((AddressEntry) group.getAddresses().get(i)).getName());
                item.setSpecialPrice(((AddressEntry) group.getAddresses().get(i)).getState());
                item.setPriceText(((AddressEntry) group.getAddresses().get(i)).getCity());
                item.setQuantity(i); //to set position
                products.add(item);
            }
            EcommerceTracker.pushProductImpressions(products, "Recommendations");
            refreshView();
            // The container is made visible only after the list has been drawn.
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            if (!StringHelper.isBlank(sourceScreen)) {
                AnalyticsTracker.trackEvent(null,
                        sourceScreen,
                        "Recommended For You",
                        "Present",
                        null);
            }
        }
    }

    /**
     * Host hooks: onViewAllClicked fires from the show-more link, and onAdapterReady fires after
     * each refreshView.
     */
    public interface Callback2 {
        void onViewAllClicked();

        void onAdapterReady(HorizontalListAdapter adapter);
    }
}
