/*
 * Lets a customer choose which items of an order to return, give a reason for each and tick a
 * confirmation before going on to address selection. Order data comes from the launching intent.
 * onRequestResult shows restored rows straight away, or fetches the return reasons through
 * CacheRouter with request id 219. onBlock stores that reply in the static reasons lists, builds
 * the rows and fills the list through onRestoreReady. Reason taps from the adapter open
 * SelectReasonActivity, and its result may open an exchange or cross-exchange dialog whose buttons
 * come back through onIndex. The return button validates the selection and the checkbox, opens the
 * address step with the chosen rows and sends analytics.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.CartItemDetails;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.order.reason.SelectReasonActivity;
import com.valvavo.android.view.adapter.ReturnItemsAdapter;
import com.valvavo.android.view.activity.callbacks.IndexListener;
import com.valvavo.android.view.activity.callbacks.TagAlt;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.widget.CartFullHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Serves as click listener, adapter reason listener and dialog callback target, so every user
 * action comes back to this instance and its shared returnItems list.
 */
public class InitiateReturnActivity extends BaseActivity implements View.OnClickListener, ReturnItemsAdapter.OnReasonSelectedListener,
        TagAlt, IndexListener {

    private String orderId;

    private String orderReleaseId;

    private String storeId;

    /**
     * Parcelable order from the caller; its getItemsByGroup map is the only source of rows, and it
     * is passed on unchanged to the address and exchange screens.
     */
    private ReturnDetails orderDetail;

    private String orderDate;

    private String orderMain;

    private String platform;

    private String codValue;

    private String itemValue;

    /**
     * Links startActivityForResult in onReasonSelected to the matching branch in onActivityResult.
     */
    private static int REASON_REQUEST_CODE = 1001;

    /**
     * Index of the one item group to show, or -1 for every group; read from the intent and carried
     * across recreation by both saveState and the instance bundle.
     */
    private int position;

    /**
     * Rows behind the adapter; while it is non-empty, canRestoreViews is true and the reason fetch
     * is skipped.
     */
    private ArrayList<CartItemDetails> returnItems = null;

    /**
     * Item id of the last visible row built for a single group; the last pass of buildReturnItems
     * adds items whose link equals it, ignoring case.
     */
    private String selectedItemKey;

    /**
     * Maps each in-stock row's getSku3 value to its row index; filled by buildSelectedIndexMap and
     * handed to the adapter.
     */
    HashMap<String, Integer> selectedPositions = new HashMap<String, Integer>();

    private HashMap<ChoiceOption, ArrayList<ChoiceOption>> reasonMap;

    private CartFullHeightListView itemListView;

    /**
     * Secondary reasons keyed by primary reason key, set in onBlock; being static, it is shared by
     * every instance of this screen and outlives each one.
     */
    public static HashMap<String, ArrayList<ChoiceOption>> reasonsByCategory;

    /**
     * Rows that passed validateSelection on the last tap; created on first need and cleared at the
     * start of each tap.
     */
    private ArrayList<CartItemDetails> selectedReturnItems = null;

    private ReturnItemsAdapter itemAdapter;

    /**
     * Count restored from the instance bundle and given to the new adapter, so a recreated screen
     * shows the same number selected.
     */
    private int selectedItemCount = 0;

    /**
     * Primary reasons from the fetch; buildReturnItems adds every entry to each row, so this must
     * be set before that method runs.
     */
    public static ArrayList<ChoiceOption> reasons;

    /**
     * Item id to exchange flag, from the caller; a true entry plus a matching reason is needed
     * before the exchange dialog is offered.
     */
    private HashMap<String, Boolean> exchangeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiate_return_layout);
        initToolbar();
        setupActionBar();

        // A missing string extra stays null, and a missing position defaults to -1, which means
        // all groups.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id_for_return");
        orderMain = intent.getStringExtra("order_main");
        storeId = intent.getStringExtra("order_store_id_for_return");
        orderReleaseId = intent.getStringExtra("order_relase_id_for_return");
        orderDate = intent.getStringExtra("order_date_for_return");
        orderDetail = intent.getParcelableExtra("order_detail_for_return");
        platform = intent.getStringExtra("platform");
        codValue = intent.getStringExtra("codValue");
        itemValue = intent.getStringExtra("itemValue");
        position = intent.getIntExtra("position", -1);
        // The cast is unchecked; when the extra is absent the map is null, and onActivityResult
        // checks for that.
        exchangeMap = ((HashMap<String, Boolean>)getIntent().getSerializableExtra("exchange_hash_map_for_return"));

        findViewById(R.id.btn_return_product).setOnClickListener(this);
        // Making the whole confirm row clickable lets a tap anywhere on it toggle the checkbox in
        // onClick.
        findViewById(R.id.ll_confirm_return).setClickable(true);
        findViewById(R.id.ll_confirm_return).setOnClickListener(this);


    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name carries the order id; for order 123 it is Return_SelectProd/123.
        AnalyticsTracker.trackScreenView(this.getIntent().getExtras(), "Return_SelectProd/" + orderId, this);
    }

    @Override
    protected Object saveState() {
        // The list order is a contract with restoreState: index 0 holds the rows and index 1 the
        // group position.
        ArrayList<Object> data = new ArrayList<>();
        data.add(returnItems);
        data.add(position);
        return data;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written before the adapter exists, so a screen recreated while still loading
        // saves no count.
        if (itemAdapter != null) {
            outState.putInt("selected_item_count", itemAdapter.getSelectedCount());
            outState.putInt("position", position);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt falls back to 0 for the count and to -1 for the position when
            // onSaveInstanceState wrote nothing.
            selectedItemCount = savedInstanceState.getInt("selected_item_count");
            position = savedInstanceState.getInt("position", -1);
        }
    }

    @Override
    protected void restoreState(Object state) {
        // The unchecked casts rely on the layout written by saveState; position is unboxed from
        // the stored Integer.
        ArrayList<Object> data = (ArrayList<Object>)state;
        returnItems = (ArrayList<CartItemDetails>)data.get(0);
        position = (int)data.get(1);
    }

    private void setupActionBar() {
        getSupportActionBar().setTitle(getString(R.string.initiate_return_activity_action_bar_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the transition override that follows
        // sets the slide-out animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        finish();
    }

    @Override
    protected boolean canRestoreViews() {
        return !AppHelper.isListEmpty(returnItems);
    }

    @Override
    protected void onRequestResult(int requestId, Object previous) {
        // Restored rows are shown at once, and only this path calls trackStart. Otherwise the
        // reasons are fetched, and rows are built when onBlock receives the reply with page index
        // 219.
        if (canRestoreViews()) {
            onRestoreReady();
            trackStart();
        } else {
            // Without a network the screen cannot get reasons, so it hides the loader, shows a
            // message and closes.
            if (!AppHelper.isNetworkConnected(this)) {
                setInterstitialVisible((View) null, false);
                showMessage("Internet not available. Please check your network settings.");
                finish();
                overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
                return;
            }
            // The loader stays visible and the content hidden until onBlock handles the reply.
            findViewById(R.id.interestial_view).setVisibility(View.VISIBLE);
            findViewById(R.id.content_root_view).setVisibility(View.GONE);
            ChainedRequest request = CacheRouter.getInstance().fetchReturnSecondary(this, getActivityKey(), "return").withCallback(this);
            // onBlock uses this id, through getPageIndex, to recognise the reply.
            request.setRequestId(219);

            request.execute();
        }
    }

    /**
     * Turns the order's grouped items into adapter rows. With position -1, every visible item of
     * every group becomes a row. Otherwise only the visible items of the group at that index in
     * the key set's iteration order are used. Rows from these passes get every primary reason. A
     * last pass over all groups then appends visible, in-stock items whose link matches
     * selectedItemKey; those rows get no primary reasons.
     */
    private void buildReturnItems() {
        returnItems = new ArrayList();
        OrderItem item;
        @SuppressWarnings("unchecked")
        Set<String> keys = orderDetail.getItemsByGroup().keySet();

        if (position == -1) {
            for (String key : keys) {
                ArrayList<OrderItem> items = (ArrayList<OrderItem>)orderDetail.getItemsByGroup().get(key);
                for (int j = 0; j < items.size(); j++) {
                    item = items.get(j);
                    if (!item.isVisible())
                        continue;
                    CartItemDetails details = new CartItemDetails();
                    details.setSku(item.getSku());
                    details.setName(item.getName());
                    details.setBrand(item.getBrand());
                    details.setImageUrl(item.getImageUrl());
                    details.setPrice(item.getPrice());
                    details.setSize(item.getSize());
                    details.setColor(item.getColor());
                    details.setReturnable(item.isReturnable());
                    details.setQuantity(item.getQuantity());
                    details.setInStock(item.isInStock());

                    details.setStatus(item.getStatus());
                    details.setDeliveryDate(item.getDeliveryDate());
                    details.setReturnPeriod(item.getReturnPeriod());
                    details.setItemId(item.getItemId());

                    details.setOrderNumber(orderMain);
                    details.setParentOrderNumber(orderMain);
                    details.setNonReturnable(!item.isReturnable());

                    details.setSellerName(item.getSellerName());
                    details.setDiscount(item.getDiscount());
                    details.setCategory(item.getCategory());
                    details.setCodValue(codValue);
                    details.setItemValue(itemValue);
                    details.setOrderReleaseId(orderReleaseId);
                    details.setNonReturnable(false);
                    details.setShippingType(item.getShippingType());
                    details.setSimpleSku(item.getSimpleSku());

                    // reasons is the static list set in onBlock just before this call; each row's
                    // list gets the same ChoiceOption objects, so they are shared across rows.
                    for (ChoiceOption reason : reasons) {
                        details.getPrimaryReasons().add(reason);
                    }

                    returnItems.add(details);
                }
            }
        } else if (!keys.isEmpty()) {
            // The keys are copied into a list only so they can be indexed by position; with three
            // keys, position 2 picks the third in iteration order, and position 3 throws
            // IndexOutOfBoundsException.
            String key = new ArrayList<String>(keys).get(position);
            ArrayList<OrderItem> items = (ArrayList<OrderItem>) orderDetail.getItemsByGroup().get(key);

            for (int j = 0; j < items.size(); j++) {
                item = items.get(j);
                if (!item.isVisible())
                    continue;
                else {
                    CartItemDetails details = new CartItemDetails();
                    details.setSku(item.getSku());
                    details.setName(item.getName());
                    details.setBrand(item.getBrand());
                    details.setImageUrl(item.getImageUrl());

                    details.setSize(item.getSize());
                    details.setColor(item.getColor());
                    details.setPrice(item.getPrice());
                    details.setReturnable(item.isReturnable());
                    details.setQuantity(item.getQuantity());
                    details.setInStock(item.isInStock());
                    details.setStatus(item.getStatus());
                    details.setDeliveryDate(item.getDeliveryDate());
                    details.setReturnPeriod(item.getReturnPeriod());
                    details.setItemId(item.getItemId());
                    // Reassigned for every visible row, so after the loop it holds the id of the
                    // group's last visible item.
                    selectedItemKey = details.getItemId();
                    details.setReturnStatus(item.getReturnStatus());
                    details.setProductUrl(item.getProductUrl());
                    details.setOrderNumber(orderMain);
                    details.setParentOrderNumber(orderMain);
                    details.setNonReturnable(!item.isReturnable());
                    details.setSellerName(item.getSellerName());
                    details.setDiscount(item.getDiscount());
                    details.setCategory(item.getCategory());
                    details.setNonReturnable(false);
                    details.setShippingType(item.getShippingType());
                    details.setSimpleSku(item.getSimpleSku());
                    details.setCodValue(codValue);
                    details.setItemValue(itemValue);
                    details.setOrderReleaseId(orderReleaseId);
                    details.setNonReturnable(false);
                    for (ChoiceOption reason : reasons) {
                        details.getPrimaryReasons().add(reason);
                    }

                    returnItems.add(details);
                }
            }
        }

        // Runs after both branches. The -1 branch does not set selectedItemKey here, and while the
        // key is null equalsIgnoreCase returns false, so this pass then adds nothing.
        for (String key : keys) {
            ArrayList<OrderItem> items = (ArrayList<OrderItem>) orderDetail.getItemsByGroup().get(key);
            for (int j = 0; j < items.size(); j++) {
                item = items.get(j);
                if (item.isVisible() && item.isInStock() && item.getLink().equalsIgnoreCase(selectedItemKey)) {
                    CartItemDetails details = new CartItemDetails();
                    details.setSku(item.getSku());
                    details.setName(item.getName());
                    details.setBrand(item.getBrand());
                    details.setImageUrl(item.getImageUrl());

                    details.setSize(item.getSize());
                    details.setColor(item.getColor());
                    details.setPrice(item.getPrice());
                    details.setReturnable(item.isReturnable());
                    details.setQuantity(item.getQuantity());
                    details.setInStock(item.isInStock());
                    details.setStatus(item.getStatus());
                    details.setDeliveryDate(item.getDeliveryDate());
                    details.setReturnPeriod(item.getReturnPeriod());
                    details.setItemId(item.getItemId());
                    // Changing the key here changes what the later items of this same pass are
                    // compared against.
                    selectedItemKey = details.getItemId();
                    details.setReturnStatus(item.getReturnStatus());
                    details.setProductUrl(item.getProductUrl());
                    details.setOrderNumber(orderMain);
                    details.setParentOrderNumber(orderMain);
                    details.setNonReturnable(!item.isReturnable());
                    details.setSellerName(item.getSellerName());
                    details.setDiscount(item.getDiscount());
                    details.setCategory(item.getCategory());
                    details.setNonReturnable(false);
                    details.setShippingType(item.getShippingType());
                    details.setSimpleSku(item.getSimpleSku());
                    details.setCodValue(codValue);
                    details.setItemValue(itemValue);
                    details.setOrderReleaseId(orderReleaseId);
                    details.setNonReturnable(false);

                    returnItems.add(details);
                }
            }
        }
    }

    /**
     * indexOf returns the first element equal to the row. If two rows share a sku3 value, the
     * later index overwrites the earlier one in the map.
     */
    private void buildSelectedIndexMap() {
        for (CartItemDetails item : returnItems) {
            if (item.isInStock())
                selectedPositions.put(item.getSku3(), returnItems.indexOf(item));
        }
    }

    @Override
    public void onBlock(ResponseHolder intermediate) {
        super.onBlock(intermediate);
        if (intermediate.getPageIndex() == 219) {
            if (intermediate.getMaxRetries() == 6) {
                try {
                    findViewById(R.id.interestial_view).setVisibility(View.GONE);
                    findViewById(R.id.content_root_view).setVisibility(View.VISIBLE);
                    // The response data must be a list whose first entry is the flat reason list
                    // and whose second is the reasons by category; a different shape lands in the
                    // catch, which prints the trace and tells the user the items could not load.
                    List<Object> lists = (List<Object>) intermediate.getRawData();
                    // Both static fields must be set before buildReturnItems, which adds reasons
                    // to every row.
                    reasons = (ArrayList<ChoiceOption>) lists.get(0);
                    reasonsByCategory = (HashMap<String, ArrayList<ChoiceOption>>) lists.get(1);
                    buildReturnItems();
                    onRestoreReady();
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("Something went wrong. Please try again.");
                }
            } else {
                findViewById(R.id.interestial_view).setVisibility(View.GONE);
                showMessage(intermediate.getMessage());
            }
        }
    }

    /**
     * Fires the start events only when rows exist; the label from onDone has the form
     * orderId|nonExpressCount|total.
     */
    private void trackStart() {
        if (returnItems != null) {
            AnalyticsTracker.trackEvent(null, "Return Initiation", "InitiateReturn", onDone(), null);

            AnalyticsEvents.sendEvent("return_initiation", "start_return", orderId);
        }
    }

    @Override
    protected void onRestoreReady() {
        super.onRestoreReady();
        populateList();
    }

    /**
     * Builds a new adapter every time, seeded with the saved selection count, then attaches the
     * sku3 index map and count view and enables the proceed area. With no rows nothing changes,
     * and the proceed area stays as the layout set it.
     */
    private void populateList() {
        if (returnItems != null && returnItems.size() > 0) {
            itemListView = (CartFullHeightListView)findViewById(R.id.return_item_list_view);
            itemAdapter = new ReturnItemsAdapter(this, this, returnItems, selectedItemCount);
            buildSelectedIndexMap();
            itemAdapter.setIndexMap(selectedPositions);
            itemAdapter.setSelectedCountView((CustomFontTextView)findViewById(R.id.selected_items));
            itemAdapter.updateSelectedCount(selectedItemCount);
            itemAdapter.setSelectedCount(selectedItemCount);
            itemAdapter.setOnReasonSelectedListener(this);
            itemListView.setAdapter(itemAdapter);
            Iterator<CartItemDetails> iterator =  returnItems.iterator();
            while (iterator.hasNext() && iterator.next().isExpress()) {
            }

            setProceedEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return_product:
                // Cleared first so a second tap does not keep rows from an earlier attempt;
                // validateSelection then refills it.
                if (selectedReturnItems != null) {
                    selectedReturnItems.clear();
                }
                if (validateSelection()) {
                    // openAddressSelection also sends the refund analytics, which compare this
                    // selection's size to the total row count.
                    openAddressSelection(selectedReturnItems);
                    if (returnItems != null && returnItems.size() > 0) {
                        for (CartItemDetails item : returnItems) {
                            // Reports only the rows validateSelection accepted (selected and not
                            // in stock), each as sku|primary reason label.
                            if (item.isSelected() && !item.isInStock()) {
                                AnalyticsEvents.sendEvent("return_initiation", "select_product", item.getSku()
                                        + "|" + item.getPrimaryReason().getLabel());

                            }
                        }
                    }
                    AnalyticsTracker.trackEvent(null, "Return Initiation", "SelectProduct", buildProceedLabel(),
                            null);
                }
                break;
            case R.id.ll_confirm_return:

                // Flips the checkbox, so the row and the box behave the same whichever is tapped.
                CheckBox confirm = ((CheckBox)findViewById(R.id.confirmed_check_box));
                if (confirm.isChecked()) {
                    confirm.setChecked(false);
                } else {
                    confirm.setChecked(true);
                }
                break;
        }
    }

    /**
     * Builds orderId|selected|total; order 77 with 2 of 5 rows selected gives 77|2|5. This count
     * includes selected in-stock rows that validateSelection skips.
     */
    private String buildProceedLabel() {
        StringBuilder proceedLabel = new StringBuilder(orderId).append("|");
        int selectedItemCount = 0;
        for (CartItemDetails item : returnItems) {
            if (item.isSelected()) {
                selectedItemCount++;
            }
        }
        return proceedLabel.append(selectedItemCount).append("|").append(returnItems.size()).toString();
    }

    /**
     * Builds orderId|nonExpress|total; order 77 with one express row out of 4 gives 77|3|4. It
     * reads returnItems directly, so callers must only call it once rows exist, as trackStart
     * does.
     */
    public String onDone() {
        StringBuilder proceedLabel = new StringBuilder(orderId).append("|");
        int selectedItemCount = 0;
        for (CartItemDetails item : returnItems) {
            if (!item.isExpress()) {
                selectedItemCount++;
            }
        }
        return proceedLabel.append(selectedItemCount).append("|").append(returnItems.size()).toString();
    }

    /**
     * Checks each selected, not-in-stock row in order and stops at the first missing field with a
     * toast, so the user sees one problem at a time. Rows before a failing one may already be in
     * selectedReturnItems; onClick clears them on the next tap. At the end, at least one such row
     * and a ticked checkbox are required.
     */
    private boolean validateSelection() {
        if (returnItems == null) {
            return false;
        }
        boolean isAnyItemSelected = false;
        for (int i = 0; i < returnItems.size(); i++) {
            CartItemDetails item = returnItems.get(i);
            if (item.isSelected() && !item.isInStock()) {
                isAnyItemSelected = true;
                if (selectedReturnItems == null) {
                    selectedReturnItems = new ArrayList<>();
                }

                // Toasting out missing fields for giving return
                if (item.getPrimaryReason() == null) {
                    AppHelper.showToastResource(this, R.string.returns_toast_msg_primary_reason_not_provided);
                    return false;
                }

                // A primary reason without text needs a secondary choice; such reasons are the
                // ones loadSecondaryReasons gives a sub-list.
                if (!item.getPrimaryReason().hasText() && item.getSecondaryReason() == null) {
                    AppHelper.showToastResource(this, R.string.returns_toast_msg_secondary_reason_not_provided);
                    return false;
                }

                // When the primary reason's text equals the configured other-reason key (ignoring
                // case, with the stored default when unset), a non-blank comment is also required.
                if (item.getPrimaryReason().hasText() && MobileAppsConfig.getMobileAppsStorage().getString("configuration", "other_reason_key",
                        "RNL").equalsIgnoreCase(item.getPrimaryReason().getText())) {
                    if (StringHelper.isBlank(item.getReasonComment())) {
                        AppHelper.showToastResource(this, R.string.returns_toast_msg_other_reason_not_provided);
                        return false;
                    }
                }

                if (!item.isInStock())
                    selectedReturnItems.add(item);
            }
        }

        if (!isAnyItemSelected) {
            Toast.makeText(this, "Please select any product first.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The confirmation checkbox is checked last, so field errors are reported before it.
        if (!((CheckBox)findViewById(R.id.confirmed_check_box)).isChecked()) {
            Toast.makeText(this, "Please accept confirmation.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onDialogListItemClick(int requestCode, android.support.v4.app.DialogFragment dialog, android.widget.AdapterView<?> list, View child,
            int position, long id) {
        if (requestCode == 1016) {
            SingleChoiceDialog singleChoiceDialog = (SingleChoiceDialog)dialog;
            int parentPosition = (Integer)singleChoiceDialog.getExtras().get(0);
            int childPosition = (Integer)singleChoiceDialog.getExtras().get(1);
            onReasonChosen(
                    (CartItemDetails)itemAdapter.getItem(childPosition),
                    parentPosition, childPosition, position);
            itemAdapter.notifyDataSetChanged();
        }
        super.onDialogListItemClick(requestCode, dialog, list, child, position, id);
    }

    /**
     * Choosing a primary reason clears any secondary choice and installs an empty secondary list.
     * A primary reason with no text needs secondaries, so the loading flag is set and
     * loadSecondaryReasons fills them. Without a network the row keeps the new primary and the
     * empty list. For a secondary choice, position indexes the row's current secondary list.
     */
    private void onReasonChosen(CartItemDetails bean, int parentPosition, int childPosition, int position) {
        // It's a primary reason
        if (parentPosition == 0) {
            ChoiceOption primaryReason = (ChoiceOption)bean.getPrimaryReasons().get(position);
            bean.setPrimaryReason(primaryReason);
            ArrayList<ChoiceOption> secondaryReasons = new ArrayList<>();
            bean.setSecondaryReasons(secondaryReasons);
            bean.setSecondaryReason((ChoiceOption)null);
            if (!primaryReason.hasText()) {
                if (AppHelper.isNetworkConnected(this)) {
                    bean.setLoadingReasons(true);
                    loadSecondaryReasons(childPosition, primaryReason.getKey(), bean.getItemId());
                } else {
                    showMessage("Internet not available. Please check your network settings.");
                    return;
                }
            }
        } else { // It's a secondary reason
            ChoiceOption secondaryReason = (ChoiceOption)bean.getSecondaryReasons().get(position);
            bean.setSecondaryReason(secondaryReason);
        }
    }

    /**
     * Fills the row at itemPosition with the secondary reasons for reasonId from
     * reasonsByCategory, the map stored in onBlock; no request is made here. It first takes the
     * adapter's current rows as returnItems, so the change lands on what is shown, then hands them
     * back through setItems. An itemPosition outside 0 to size-1 leaves the rows unchanged, but
     * the adapter's items are still reset.
     */
    public void loadSecondaryReasons(int itemPosition, String reasonId, String itemId) {
        AppHelper.setViewTreeEnabled(findViewById(R.id.btn_return_product), false);
        AppHelper.setViewTreeEnabled(findViewById(R.id.btn_return_product), true);
        returnItems = itemAdapter.getItems();
        itemAdapter.setIndexMap(selectedPositions);
        ChoiceOption selectedReason = null;
        for (ChoiceOption key : reasons) {
            // This compares the key text, so equal strings match whatever their instance.
            if (key.getKey() != null && key.getKey().equals(reasonId)) {
                selectedReason = key;
                break;
            }
        }
        // The secondary reasons are keyed by the primary reason's key; if no key matched,
        // selectedReason stays null and the item gets none.
        ArrayList<ChoiceOption> reasonies = selectedReason == null ? null : reasonsByCategory.get(selectedReason.getKey());
        if (returnItems != null && itemPosition > -1 && itemPosition < returnItems.size()) {
            CartItemDetails detail = returnItems.get(itemPosition);
            detail.setSecondaryReasons(reasonies);
            detail.setLoadingReasons(false);
            returnItems.set(itemPosition, detail);
        }
        itemAdapter.setItems(returnItems);
    }

    /**
     * The store id goes under the order-id extra, together with the release id, platform, chosen
     * rows and the whole order; the refund analytics are sent after the next screen starts.
     */
    public void openAddressSelection(ArrayList<CartItemDetails> items) {
        Intent intent = new Intent(this, InitiateReturnsSelectAddressActivity.class).putExtra("_INTENT_EXTRA_ORDER_ID", storeId)
                .putExtra("platform", platform).putExtra("_INTENT_EXTRA_ORDER_RELEASE_ID", orderReleaseId)
                .putParcelableArrayListExtra("_INTENT_EXTRA_ITEMS_TO_RETURN", items).putExtra("order_detail_for_return", orderDetail);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);

        sendRefundAnalytics(items);
    }

    /**
     * Fewer chosen rows than total counts as partial and an equal number as full; for example 3 of
     * 5 is partial and 5 of 5 is full. An empty selection sends nothing. Any exception, such as a
     * paid price that Integer.parseInt rejects like 499.5, is logged and stops the remaining
     * events.
     */
    private void sendRefundAnalytics(ArrayList<CartItemDetails> items) {
        try {
            if (items != null && returnItems != null) {
                if (items.size() > 0 && returnItems.size() > 0 && items.size() < returnItems.size()) {
                    // this is partial refund only for items that are selected.
                    sendPartialRefundEvents(items);
                } else if (items.size() > 0 && returnItems.size() > 0 && items.size() == returnItems.size()) {
                    // this is full refund
                    sendFullRefundEvents(items);
                }
            }
        } catch (Exception e) {
            Logger.error("Error in sending ecommerce refund event", e);
        }
    }

    /**
     * Each chosen row is reported under the order id with its paid price parsed as an int.
     */
    private void sendPartialRefundEvents(ArrayList<CartItemDetails> items) {
        Iterator<CartItemDetails> iterator = items.iterator();
        while (iterator.hasNext()) {
            CartItemDetails details = iterator.next();
            AnalyticsTracker.onProductClick(AnalyticsTracker.createProduct(details.getSku(), Integer.parseInt(details.getPaidPrice())), orderId);
        }
    }

    /**
     * Same per-row reporting as the partial case, through the add-to-cart call.
     */
    private void sendFullRefundEvents(ArrayList<CartItemDetails> items) {
        for (CartItemDetails details : items) {
            AnalyticsTracker.onProductAddToCart(AnalyticsTracker.createProduct(details.getSku(), Integer.parseInt(details.getPaidPrice())), orderId);
        }
    }

    /**
     * Enabling hides the overlay over the proceed button and unlocks the checkbox; disabling does
     * the reverse.
     */
    private void setProceedEnabled(boolean isEnabled) {
        if (isEnabled) {
            findViewById(R.id.proceed_btn_disable_view).setVisibility(View.GONE);
            AppHelper.setViewTreeEnabled(findViewById(R.id.confirmed_check_box), true);
        } else {
            findViewById(R.id.proceed_btn_disable_view).setVisibility(View.VISIBLE);
            AppHelper.setViewTreeEnabled(findViewById(R.id.confirmed_check_box), false);
        }
    }

    /**
     * Joins all warnings with no separator, so ["A.", "B."] gives "A.B."; with no warnings the
     * message passed on is null.
     */
    protected void onWarnings(ResponseHolder pojo) {
        String messages = null;
        if (pojo != null && pojo.getWarnings() != null && pojo.getWarnings().size() > 0) {
            for (int i = 0; i < pojo.getWarnings().size(); i++) {
                if (messages == null) {
                    messages = (String) pojo.getWarnings().get(i);
                } else {
                    messages += (String) pojo.getWarnings().get(i);
                }
            }
        }
        showAlertMessage(messages);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REASON_REQUEST_CODE && resultCode == RESULT_OK) {
            CartItemDetails bean = data.getParcelableExtra("item");
            int position = data.getIntExtra("position", 0);
            boolean exchangeEnabled = false;
            String reasons[] = RemoteConfig.getInstance(this).getReasonDecisionKeys();
            if (reasons != null && reasons.length > 0) {
                // Exchange needs a true flag for this item id in the caller's map and a remote
                // decision key equal, ignoring case, to the primary reason's label.
                if (exchangeMap != null && bean != null && exchangeMap.get(bean.getItemId()) != null && exchangeMap.get(bean.getItemId())) {

                    for (int i = 0; i < reasons.length; i++) {
                        if (reasons[i].equalsIgnoreCase(bean.getPrimaryReason().getLabel())) {
                            exchangeEnabled = true;
                            break;
                        }
                    }
                }
            }
            if (exchangeEnabled) {
                showExchangeDialog();
            } else {
                String phone = RemoteConfig.getInstance(this).getCrossExchangePhone();
                // The configured phone must pass StringHelper.isBlankOrNa and match the configured
                // mobile regex before the call dialog is shown.
                if (!StringHelper.isBlankOrNa(phone) && AppHelper.matchesRegex(phone, RemoteConfig.getInstance(this).getMessages().getMobile().getValidation().getRegex())) {
                    showCrossExchangeDialog(phone);
                }
            }

            // The returned parcel replaces the row so the chosen reasons are kept; position falls
            // back to 0 if the extra is missing.
            returnItems.set(position, bean);
            itemAdapter.notifyDataSetChanged();
        }
    }

    private void showCrossExchangeDialog(String phone) {
        // Action id 1016 makes a tap on the call button dial the configured phone in onIndex.
        AppHelper.showAlertDialog(this, RemoteConfig.getInstance(this).getMessages().getCommonDataValue("cross_exchng_title"),
                RemoteConfig.getInstance(this).getMessages().getCommonDataValue("cross_exchng_msg"),
                this.getString(R.string.call_us_now), this.getString(R.string.no_exchange_dialog), this, 1016);
    }

    private void showExchangeDialog() {
        // Action id 1020 makes a tap on the yes button open the exchange screen in onIndex.
        AppHelper.showAlertDialog(this, RemoteConfig.getInstance(this).getMessages().getCommonDataValue("exchange_dialog_title"),
                RemoteConfig.getInstance(this).getMessages().getCommonDataValue("exchange_dialog_message"),
                this.getString(R.string.yes_exchange_dialog), this.getString(R.string.no_exchange_dialog), this, 1020);
    }

    private void openExchangeActivity() {
        // Hands the same order over for an exchange instead of a return.
        Intent intent = new Intent(this, ExchangeInitiateActivity.class);
        intent.putExtra("order_id_for_exchange", orderId);
        intent.putExtra("order_date_for_exchange", orderDate);
        intent.putExtra("order_detail_for_return", orderDetail);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
    }

    @Override
    public void onReasonSelected(CartItemDetails item, int position) {
        Intent intent = new Intent(this, SelectReasonActivity.class);
        intent.putExtra("returnItem", item);
        intent.putExtra("position", position);
        intent.putExtra("title", getString(R.string.reason_for_return));

        startActivityForResult(intent, REASON_REQUEST_CODE);
    }

    @Override
    public void onIndex(int actionId) {
        // Dispatches the dialog buttons: 1020 opens the exchange screen, 1016 dials the
        // cross-exchange number and records the call, and any other id is ignored.
        switch (actionId) {
        case 1020:
            openExchangeActivity();
            break;
        case 1016:
            AppHelper.dialPhone(this, RemoteConfig.getInstance(this).getCrossExchangePhone());
            AnalyticsTracker.trackEvent(null, "Return Initiation", "Cross Exchange", "Call Now", null);
            break;

        default:
            break;
        }
    }
}
