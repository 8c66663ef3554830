/*
 * Runs the screen where a customer picks items from an order to exchange, chooses a new size and a
 * reason for each, confirms, and is then sent to address selection or review. The intent supplies
 * the order and an optional group position; loadItems either reuses retained rows or requests
 * reason options (request 220), and buildExchangeItems turns the order's grouped items into rows
 * with size variants. Dialog clicks, the reason picker and the exchange button update the shared
 * fields items, selectedItems, itemsMap, primaryItem, reasonCode and the two comments. Every
 * server answer comes back through onBlock, which dispatches on its page index to build rows, fill
 * in options, or launch the next screen.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.AddressBook;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.model.response.CheckoutInfo;
import com.valvavo.android.model.response.CustomerInfo;
import com.valvavo.android.model.response.ExchangeLineItem;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.model.response.OrderItem2;
import com.valvavo.android.model.response.ProductVariant;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.order.reason.SelectReasonActivity;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.TagAlt;
import com.valvavo.android.view.adapter.ExchangeItemAdapter;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.valvavo.android.view.widget.CartFullHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own button and text clicks, and to the adapter's change clicks, which open the
 * reason picker for one row.
 */
public class ExchangeInitiateActivity extends BaseActivity implements View.OnClickListener, ExchangeItemAdapter.OnChangeClickListener, TagAlt {

    private String orderId;
    private String orderDate;
    private String platform;
    private CartFullHeightListView itemListView;
    private ExchangeItemAdapter adapter;
    /**
     * Rows shown by the adapter; null until built from response 220, replaced by response 118 or
     * restored from retained state, and hasItems reports on it.
     */
    private ArrayList<OrderItem2> items = null;
    /**
     * Rows the exchange button found valid; it is cleared and refilled on every press, then sent
     * to the next screen.
     */
    private ArrayList<OrderItem2> selectedItems = null;
    /**
     * Order parcel from the intent; it supplies the item groups, the order code and the totals'
     * ppsId used in requests and extras.
     */
    private ReturnDetails orderDetail;
    /**
     * Index of the single item group to show, or -1 to show every group.
     */
    private int position;
    /**
     * Pairs the original size line with the chosen one; each size pick replaces the whole map with
     * one entry, so it holds at most one pair.
     */
    HashMap<ExchangeLineItem, ExchangeLineItem> itemsMap = null;
    /**
     * Line item whose variant sku matched its row's sku during buildExchangeItems; a later match
     * in any row overwrites it.
     */
    ExchangeLineItem primaryItem = null;
    /**
     * Each row's own original line, the one whose variant sku matched that row's sku, even when
     * its size is not offered.
     */
    private final HashMap<OrderItem2, ExchangeLineItem> originalLines = new HashMap<OrderItem2, ExchangeLineItem>();
    /**
     * Reason code from the latest reason picker result, used for every mapping in buildItemsJson.
     */
    private String reasonCode;
    /**
     * Primary reason comment, passed on in the AddressBook store code.
     */
    private String exchangeComment = "";
    /**
     * Secondary reason comment, passed on in the AddressBook store name.
     */
    private String secondaryComment = "";
    private AddressBook exchangeOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiate_exchange_layout);
        setupToolbar();
        setupActionBar();
        orderId = getIntent().getStringExtra("order_id_for_exchange");
        orderDate = getIntent().getStringExtra("order_date_for_exchange");
        orderDetail = getIntent().getParcelableExtra("order_detail_for_return");
        platform = getIntent().getStringExtra("platform");
        // Missing position falls back to -1, so all groups are listed.
        position = getIntent().getIntExtra("position", -1);

        // The exchange button is handled in onClick, which validates and then posts request 90.
        findViewById(R.id.btn_exchange_product).setOnClickListener(this);

        // Both label views toggle the confirmation checkbox through onClick, so tapping the text
        // works like tapping the box.
        final TextView tvConfirmed = (TextView) findViewById(R.id.confirmed_txt_view);
        tvConfirmed.setClickable(true);
        tvConfirmed.setOnClickListener(this);

        final TextView tvReturnNote = (TextView) findViewById(R.id.exchange_note_txt_view);
        tvReturnNote.setClickable(true);
        tvReturnNote.setOnClickListener(this);
        final TextView tvReturnPolicy = (TextView) findViewById(R.id.exchange_policy_txt_view);
        tvReturnPolicy.setClickable(true);

        // Replaces link handling so a tap on a link in the policy text opens openPolicyLink
        // instead of the default link action.
        tvReturnPolicy.setMovementMethod(new LinkMovementMethod() {

            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Turns touch coordinates into text-layout coordinates by removing padding and
                    // adding scroll; a tap at x 120 with left padding 20 and no scroll lands at x
                    // 100.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // Zero-width query returns the clickable spans that cover the touched
                    // character.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        // The link opens only when the finger lifts over it; the press only
                        // highlights it.
                        if (action == MotionEvent.ACTION_UP) {
                            if (link[0] instanceof URLSpan) {
                                openPolicyLink(((URLSpan) link[0]).getURL());
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            // Highlights the whole link text as a selection while it is pressed.
                            Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                        }
                        // Consuming the event keeps the base movement method from acting on the
                        // link.
                        return true;
                    } else {
                        // A touch outside any link clears an old highlight and then falls through
                        // to default handling.
                        Selection.removeSelection(buffer);
                    }
                }
                return super.onTouchEvent(widget, buffer, event);
            }
        });
        // Html.fromHtml turns anchors in the string resource into URLSpans, which the touch
        // handler above looks for.
        tvReturnPolicy.setText(Html.fromHtml(getResources().getString(R.string.exchange_policy_text)));
    }

    private void openPolicyLink(String url) {
        String title = null;
        // Any link containing "exchange" is swapped for the fixed policy page with the app flag
        // appended and a title; other links open unchanged with a null title.
        if (url.contains("exchange")) {
            url = AppHelper.appendMobileAppFlag("https://www.shop.example/support/faq/");
            title = "Exchange Policy";
        }
        openWebPage(url, title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adapter is null until setupItemList has run, so the counter text is saved only once the
        // list exists.
        if (adapter != null) {
            outState.putString("selected_item_count", adapter.getSelectedItemsCounter().getText().toString());
        }
        // Saved so a restored screen shows the same group.
        outState.putInt("position", position);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back the counter text and the group index written by onSaveInstanceState; -1 again
        // means all groups.
        if (savedInstanceState != null) {
            CustomFontTextView selectedItemsCounter = (CustomFontTextView) findViewById(R.id.selected_items_counter);
            selectedItemsCounter.setText(savedInstanceState.getString("selected_item_count"));
            position = savedInstanceState.getInt("position", -1);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen name carries the order id, so each order is tracked under its own screen name.
        AnalyticsTracker.trackScreenView(getIntent().getExtras(), "Exchange_SelectProduct/" + orderId, this);
    }

    @Override
    protected Object saveState() {
        // Slot order 0 to 3 must match the indices read in restoreRetainedState, or the casts
        // there fail.
        ArrayList<Object> state = new ArrayList<>();
        state.add(items);
        state.add(position);
        state.add(itemsMap);
        state.add(primaryItem);
        return state;
    }

    @Override
    protected void restoreState(Object retainedState) {
        ArrayList<Object> state = (ArrayList<Object>) retainedState;
        items = (ArrayList<OrderItem2>) state.get(0);
        // Unboxing is safe here because getRetainedState always stores position as an Integer.
        position = (Integer) state.get(1);
        itemsMap = (HashMap<ExchangeLineItem, ExchangeLineItem>) state.get(2);
        primaryItem = (ExchangeLineItem) state.get(3);
    }

    private void setupActionBar() {
        getSupportActionBar().setTitle(getString(R.string.initiate_exchnage_activity_action_bar_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation for leaving this screen.
        overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        finish();
    }

    @Override
    protected boolean canRestoreViews() {
        return !AppHelper.isListEmpty(items);
    }

    @Override
    protected void onRequestResult(int pageNo, Object tag) {
        // Retained rows are shown at once and no request is made.
        if (this.canRestoreViews()) {
            onRestoreReady();
        } else {
            // Without a network the screen shows a toast and closes, since no rows can be loaded.
            if (!AppHelper.isNetworkConnected(this)) {
                setInterstitialVisible((View) null, false);
                AppHelper.showToast(this, "Internet not available. Please check your network settings.");
                finish();
                overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
            } else {
                // A loading view covers the screen until response 220 shows the content again.
                findViewById(R.id.interestial_view).setVisibility(View.VISIBLE);
                findViewById(R.id.content_root_view).setVisibility(View.GONE);
                // Request id 220 routes the answer to the matching case in onBlock.
                CacheRouter.getInstance().fetchExchangeReasons(this, getActivityKey()).setRequestId(220)
                        .setListener(this).execute();
            }
        }
    }

    /**
     * Builds a fresh row list each call; each visible order item becomes an OrderItem2 carrying
     * its variants as ExchangeLineItems and the shared primary reason options.
     */
    private void buildExchangeItems(ArrayList<ChoiceOption> choiceOptions) {
        items = new ArrayList<OrderItem2>();
        // Groups are walked in the map's key order, which the position index below also relies on.
        Set<String> keys = orderDetail.getItemsByGroup().keySet();
        for (String item : keys) {
            // With position -1 every group is taken; otherwise only one group is used and the loop
            // stops after it.
            if (position == -1) {
                ArrayList<OrderItem> list = (ArrayList<OrderItem>) orderDetail.getItemsByGroup().get(item);
                for (int i = 0; i < list.size(); i++) {
                    OrderItem orderItem = list.get(i);

                    // Hidden order items never become rows.
                    if (orderItem.isVisible()) {
                        OrderItem2 orderItem2 = new OrderItem2();
                        orderItem2.setSku(orderItem.getSku());
                        orderItem2.setName(orderItem.getName());
                        orderItem2.setBrand(orderItem.getBrand());
                        orderItem2.setCity(orderItem.getCity());
                        orderItem2.setSize(orderItem.getSize());
                        orderItem2.setQuantity(orderItem.getQuantity());
                        orderItem2.setInStock(orderItem.isInStock());
                        orderItem2.setThumbnail(orderItem.getThumbnail());
                        orderItem2.setOriginalPrice(orderItem.getOriginalPrice());
                        orderItem2.setFinalPrice(orderItem.getFinalPrice());
                        orderItem2.setTag(orderItem.getTag());
                        orderItem2.setDisplayHeader(orderItem.getHeader());
                        orderItem2.setHeader(orderItem.getHeader());
                        orderItem2.setGift(!orderItem.isExchangeable());
                        orderItem2.setProductId(orderItem.getTitle2());
                        orderItem2.setUrl(orderItem.getUrl2());
                        orderItem2.setDetails(orderItem.getDetails());
                        orderItem2.setImageUrl(orderItem.getImageUrl3());
                        orderItem2.setMedia(orderItem.getMedia());
                        orderItem2.setNote(orderItem.getSku());
                        ArrayList<ProductVariant> arrayList = orderItem.getImages();
                        ArrayList<ExchangeLineItem> lineItemArrayList = new ArrayList<ExchangeLineItem>();

                        // Each variant becomes a line item: its price goes into sku and
                        // variantSku, its color into styleId, its size into sellerId and its title
                        // into supplyType.
                        for (ProductVariant variant : arrayList) {
                            ExchangeLineItem lineItem = new ExchangeLineItem();
                            lineItem.setDiscount(variant.getDiscount());
                            lineItem.setSupplyType(variant.getTitle());
                            lineItem.setSku(variant.getPrice());
                            lineItem.setVariantSku(variant.getPrice());
                            lineItem.setOrderLineId(orderItem2.getOrderLineId());
                            lineItem.setThumbnail(orderItem2.getThumbnail());
                            lineItem.setQuantity(orderItem2.getQuantity());
                            lineItem.setItemIdentifier(orderItem.getItemIdentifier());
                            lineItem.setStyleId(variant.getColor());
                            lineItem.setTags(variant.getTags());
                            lineItem.setSellerId(variant.getSize());
                            lineItem.setTags(variant.getTags());
                            lineItem.setAvailable(variant.isAvailable());
                            // Case-insensitive sku match finds the variant the customer already
                            // has; it becomes primaryItem, the key of itemsMap.
                            if (orderItem2.getSku().equalsIgnoreCase(variant.getPrice())) {
                                primaryItem = lineItem;
                                originalLines.put(orderItem2, lineItem);
                            }
                            if (variant.isAvailable()) {
                                lineItemArrayList.add(lineItem);
                            }
                        }

                        orderItem2.setVariants(lineItemArrayList);
                        orderItem2.setPrimaryOptions(choiceOptions);
                        items.add(orderItem2);
                    }
                }
            } else {
                // Only the group at the requested position is shown.
                List<String> key = new ArrayList<String>(keys);
                // The key set is copied to a list only so it can be indexed; position must be
                // below the number of groups, or get throws IndexOutOfBoundsException.
                String field = key.get(position);
                ArrayList<OrderItem> list = (ArrayList<OrderItem>) orderDetail.getItemsByGroup().get(field);
                for (int i = 0; i < list.size(); i++) {
                    OrderItem orderItem = list.get(i);

                    if (orderItem.isVisible()) {
                        OrderItem2 orderItem2 = new OrderItem2();
                        orderItem2.setSku(orderItem.getSku());
                        orderItem2.setName(orderItem.getName());
                        orderItem2.setBrand(orderItem.getBrand());
                        orderItem2.setCity(orderItem.getCity());
                        orderItem2.setColor(orderItem.getColor());
                        orderItem2.setSize(orderItem.getSize());
                        orderItem2.setQuantity(orderItem.getQuantity());
                        orderItem2.setInStock(orderItem.isInStock());
                        orderItem2.setThumbnail(orderItem.getThumbnail());
                        orderItem2.setProductType(orderItem.getProductType());
                        orderItem2.setStyleCode(orderItem.getStyleCode());
                        orderItem2.setOriginalPrice(orderItem.getOriginalPrice());
                        orderItem2.setFinalPrice(orderItem.getFinalPrice());
                        orderItem2.setTag(orderItem.getTag());
                        orderItem2.setDisplayHeader(orderItem.getHeader());
                        orderItem2.setHeader(orderItem.getHeader());
                        orderItem2.setGift(!orderItem.isExchangeable());
                        orderItem2.setProductId(orderItem.getTitle2());
                        orderItem2.setUrl(orderItem.getUrl2());
                        orderItem2.setDetails(orderItem.getDetails());
                        orderItem2.setImageUrl(orderItem.getImageUrl3());
                        orderItem2.setMedia(orderItem.getMedia());
                        orderItem2.setNote(orderItem.getSku());

                        ArrayList<ProductVariant> arrayList = orderItem.getImages();
                        ArrayList<ExchangeLineItem> lineItemArrayList = new ArrayList<ExchangeLineItem>();

                        for (ProductVariant variant : arrayList) {
                            ExchangeLineItem lineItem = new ExchangeLineItem();
                            lineItem.setDiscount(variant.getDiscount());
                            lineItem.setSupplyType(variant.getTitle());
                            lineItem.setSku(variant.getPrice());
                            lineItem.setVariantSku(variant.getPrice());
                            lineItem.setOrderLineId(orderItem2.getOrderLineId());
                            lineItem.setThumbnail(orderItem2.getThumbnail());
                            lineItem.setQuantity(orderItem2.getQuantity());
                            lineItem.setItemIdentifier(orderItem.getItemIdentifier());
                            lineItem.setTags(variant.getTags());
                            lineItem.setStyleId(variant.getColor());
                            lineItem.setSellerId(variant.getSize());
                            lineItem.setTags(variant.getTags());
                            lineItem.setAvailable(variant.isAvailable());
                            if (orderItem2.getSku().equalsIgnoreCase(variant.getPrice())) {
                                primaryItem = lineItem;
                                originalLines.put(orderItem2, lineItem);
                            }
                            // Only available variants are offered as new sizes in this branch.
                            if (variant.isAvailable()) {
                                lineItemArrayList.add(lineItem);
                            }
                        }

                        orderItem2.setVariants(lineItemArrayList);
                        orderItem2.setPrimaryOptions(choiceOptions);
                        items.add(orderItem2);
                    }
                }
                // Leaves the key loop, because this branch has already handled the one requested
                // group.
                break;
            }
        }
    }

    private void fetchReturnAddresses() {
        ApiEndpoint.getReturnAddressCollection.getApiUrl(this);
        // Posts the order parcel as payload with request id 90; onBlock case 90 then builds the
        // exchange order and opens address selection.
        CacheRouter.getInstance().fetchReturnAddressCollection(getApplicationContext(), getActivityKey(), (Object) orderDetail)
                .setListener(this).setRequestId(90).execute();
    }

    /**
     * Builds exchangeOrder from the selected rows and the checkout's addresses; it must run after
     * validateSelection has filled selectedItems.
     */
    private void populateExchangeOrder(CheckoutInfo checkoutInfo) {
        exchangeOrder = new AddressBook();

        ArrayList<OrderItem2> customerItems = selectedItems;
        // The local list hides the items field; it holds one CustomerInfo per selected row.
        ArrayList<CustomerInfo> items = new ArrayList<CustomerInfo>();
        // A null selection leaves the customer list empty instead of failing.
        if (customerItems != null) {
            Iterator<OrderItem2> iterator = customerItems.iterator();
            while (iterator.hasNext()) {
                OrderItem2 orderItem = iterator.next();

                CustomerInfo customerInfo = new CustomerInfo();
                customerInfo.setCity(orderItem.getCity());
                // Quantity is carried in the street field of CustomerInfo.
                customerInfo.setStreet(orderItem.getQuantity());
                customerInfo.setZip(orderItem.getZip());
                customerInfo.setSku(orderItem.getSku());
                customerInfo.setProductType(orderItem.getProductType());
                customerInfo.setName(orderItem.getName());
                customerInfo.setBrand(orderItem.getBrand());
                customerInfo.setColor(orderItem.getColor());
                customerInfo.setThumbnail(orderItem.getThumbnail());
                customerInfo.setStyleCode(orderItem.getStyleCode());
                customerInfo.setFinalPrice(orderItem.getFinalPrice());
                customerInfo.setOriginalPrice(orderItem.getOriginalPrice());
                customerInfo.setSize(orderItem.getSize());

                customerInfo.setDeliveryDate(orderItem.getDeliveryDate());
                customerInfo.setInStock(orderItem.isInStock());
                customerInfo.setStatus(orderItem.getStatus());
                customerInfo.setStatusLabel(orderItem.getStatusLabel());
                customerInfo.setReturnWindow(orderItem.getReturnWindow());
                customerInfo.setExchangeWindow(orderItem.getExchangeWindow());
                customerInfo.setTrackingUrl(orderItem.getTrackingUrl());
                // City is set a second time, so the row's display header is the value kept.
                customerInfo.setCity(orderItem.getDisplayHeader());
                items.add(customerInfo);
            }
        }
        exchangeOrder.setCustomers(items);
        exchangeOrder.setAddresses(checkoutInfo.getAddresses());
        exchangeOrder.setDefaultAddress(checkoutInfo.getDefaultAddress());
        // Reason comments travel in the store name and store code fields.
        exchangeOrder.setStoreName(secondaryComment);
        exchangeOrder.setStoreCode(exchangeComment);

    }

    @Override
    public void onBlock(ResponseHolder blockResponse) {
        super.onBlock(blockResponse);
        // Dispatch on the request id the response belongs to.
        switch (blockResponse.getPageIndex()) {
            // Follow-up option list for one row, handled by onItemsUpdated.
            case 87:
                onItemsUpdated(blockResponse);
                break;
            case 90:
                // Case 90 answers fetchReturnAddresses; on success it opens address selection with
                // the exchange order, selected rows and the mapping JSON.
                if (blockResponse != null && blockResponse.getCallback() != null && blockResponse.getCallback().isSelected()) {
                    populateExchangeOrder((CheckoutInfo) blockResponse.getRawData());
                    Intent intent = new Intent(this, InititateExchangeSelectAddressActivity.class);
                    intent.putExtra("_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING", exchangeOrder);
                    // validateSelection guarantees at least one selected row, and the first row's
                    // order id stands for the whole request.
                    intent.putExtra("_INTENT_EXTRA_ORDER_ID", selectedItems.get(0).getOrderId());
                    intent.putExtra("platform", platform);
                    intent.putParcelableArrayListExtra("exchangeItems", selectedItems);
                    // The mapping is sent as a JSON string; an empty string arrives if
                    // buildItemsJson failed.
                    intent.putExtra("ITEMS_MAP", buildItemsJson());
                    intent.putExtra("PPSID", orderDetail.getTotals().getPpsId());
                    startActivity(intent);
                } else {
                    showError(blockResponse);
                }
                break;
            // Case 220 answers the initial load; every case here treats a max-retries value of 6
            // as success.
            case 220:
                hideProgressDialog();
                findViewById(R.id.content_root_view).setVisibility(View.VISIBLE);
                if (blockResponse.getMaxRetries() == 6) {
                    // The raw data is the primary reason list that every built row receives.
                    buildExchangeItems((ArrayList<ChoiceOption>) blockResponse.getRawData());
                    onRestoreReady();
                } else {
                    showError(blockResponse);
                }
                break;
            // Case 118 replaces all rows with the list in the response and records the initiation
            // event.
            case 118:
                if (blockResponse.getMaxRetries() == 6) {
                    findViewById(R.id.content_root_view).setVisibility(View.VISIBLE);
                    items = (ArrayList<OrderItem2>) blockResponse.getRawData();
                    onRestoreReady();
                    AnalyticsTracker.trackEvent(null, "Exchange Initiation", "InitiateExchange", onDone(), null);
                } else {
                    showError(blockResponse);
                }
                break;
            // Case 119 chooses the next screen by the return address: a valid one goes to review,
            // an invalid one to address selection, and a missing one opens nothing.
            case 119:
                hideProgressDialog();
                if (blockResponse.getMaxRetries() == 6) {
                    exchangeOrder = (AddressBook) blockResponse.getRawData();
                    if (exchangeOrder.getReturnAddress() != null) {

                        if (exchangeOrder.getReturnAddress().isValid()) {
                            Intent intent = new Intent(this, ExchangeOrderReviewActivity.class);
                            intent.putExtra("_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING", exchangeOrder);
                            intent.putExtra("_INTENT_EXTRA_ORDER_ID", selectedItems.get(0).getOrderId());
                            intent.putParcelableArrayListExtra("exchangeItems", selectedItems);
                            intent.putExtra("platform", platform);
                            intent.putParcelableArrayListExtra("exchangeItems", selectedItems);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, InititateExchangeSelectAddressActivity.class);
                            intent.putExtra("_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING",
                                    exchangeOrder);
                            intent.putExtra("_INTENT_EXTRA_ORDER_ID", selectedItems.get(0).getOrderId());
                            intent.putExtra("platform", platform);
                            intent.putExtra("ITEMS_MAP", itemsMap);
                            intent.putParcelableArrayListExtra("exchangeItems", selectedItems);
                            intent.putExtra("PPSID", orderDetail.getTotals().getPpsId());
                            startActivity(intent);
                        }
                    }
                    // Reset runs after any intent has been started, and also when no return
                    // address came back.
                    exchangeOrder.reset();
                } else {
                    showError(blockResponse);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the exchange request as JSON: an items array of mappings, each with original and
     * exchange lines, the order line id and the reason code, plus order-level fields; any
     * exception gives an empty string.
     */
    private String buildItemsJson() {
        String itemsStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray itemsArray = new JSONArray();
            // The original and exchange objects are made once outside the loop, so every mapping
            // refers to the same two objects.
            JSONObject original = new JSONObject();
            JSONObject exchange = new JSONObject();

            String skuId = "";
            // A null itemsMap (no size picked yet) throws inside the try and the method returns an
            // empty string.
            for (Map.Entry<ExchangeLineItem, ExchangeLineItem> item : itemsMap.entrySet()) {
                ExchangeLineItem originalLineItem = item.getKey();
                ExchangeLineItem exchangeLineItem = item.getValue();

                // Only the sku of the last entry reaches txRefId.
                skuId = originalLineItem.getSku();

                original.put("itemIdentifier", originalLineItem.getItemIdentifier());
                // A non-numeric quantity throws NumberFormatException, caught below, giving an
                // empty result.
                original.put("quantity", Integer.parseInt(originalLineItem.getQuantity()));
                original.put("supplyType", originalLineItem.getSupplyType());
                original.put("type", "SKU");
                original.put("styleId", originalLineItem.getStyleId());
                original.put("sellerId", originalLineItem.getSellerId());

                exchange.put("itemIdentifier", exchangeLineItem.getItemIdentifier());
                exchange.put("quantity", Integer.parseInt(exchangeLineItem.getQuantity()));
                exchange.put("supplyType", exchangeLineItem.getSupplyType());
                exchange.put("type", "SKU");
                exchange.put("styleId", exchangeLineItem.getStyleId());
                exchange.put("sellerId", exchangeLineItem.getSellerId());

                JSONObject mapping = new JSONObject();
                mapping.put("original", original);
                mapping.put("exchange", exchange);
                mapping.put("originalOrderLineId", exchangeLineItem.getOrderLineId());
                mapping.put("reasonCode", reasonCode);

                itemsArray.put(mapping);
            }
            jsonObject.put("items", itemsArray);
            // Division runs before concatenation: code A1, sku B2 and 5000500 ms give
            // EXCHANGEA1SKUB25000.
            jsonObject.put("txRefId", "EXCHANGE" + orderDetail.getCode() + "SKU" + skuId + System.currentTimeMillis() / 1000);
            jsonObject.put("originalPpsID", orderDetail.getTotals().getPpsId());
            jsonObject.put("originalOrderID", orderDetail.getCode());
            jsonObject.put("userComments", "Exchange Request");
            jsonObject.put("reasonCode", reasonCode);
            itemsStr = jsonObject.toString();
        } catch (Exception e) {
            // do nothing
        }

        Log.i("ABC", itemsStr);
        return itemsStr;
    }

    @Override
    protected void onRestoreReady() {
        // Order header first, then the list; both read fields that must already be loaded.
        super.onRestoreReady();
        showOrderInfo();
        setupItemList();
    }

    private void showOrderInfo() {
        // The shared container appears only if the id or the date was shown; blank or NA values
        // are skipped.
        boolean bOrderDisplayed = false;
        if (!StringHelper.isBlankOrNa(orderId)) {
            CustomFontTextView orderIdTextView = (CustomFontTextView) findViewById(R.id.order_id_txtv);
            orderIdTextView.setText("Order ID " + orderId);
            orderIdTextView.setVisibility(View.VISIBLE);
            bOrderDisplayed = true;
        }
        if (!StringHelper.isBlankOrNa(orderDate)) {
            CustomFontTextView orderDateTxtView = (CustomFontTextView) findViewById(R.id.order_delivery_date_txtv);
            orderDateTxtView.setText("Placed on " + orderDate);
            orderDateTxtView.setVisibility(View.VISIBLE);
            bOrderDisplayed = true;
        }
        if (bOrderDisplayed) {
            findViewById(R.id.order_date_id_container).setVisibility(View.VISIBLE);
        }
    }

    private void setupItemList() {
        // With no rows nothing is bound, so adapter stays null.
        if (items != null && items.size() > 0) {
            itemListView = (CartFullHeightListView) findViewById(R.id.exchange_item_list_view);
            adapter = new ExchangeItemAdapter(this, this, items);
            adapter.setChangeListener(this);
            itemListView.setAdapter(adapter);
            // Proceed is enabled if at least one row is not a gift.
            boolean itemExchangeable = false;
            for (OrderItem2 item : items) {
                if (!item.isGift()) {
                    itemExchangeable = true;
                    break;
                }
            }
            setProceedEnabled(itemExchangeable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exchange_product:
                // Clearing first keeps a second press from adding the same rows twice.
                if (selectedItems != null && selectedItems.size() > 0) {
                    selectedItems.clear();
                }
                // Only a selection that passes validation sends request 90 and logs the review
                // event.
                if (validateSelection()) {
                    fetchReturnAddresses();
                    AnalyticsTracker.trackEvent(null, "Exchange Initiation", "ReviewExchange", buildReviewLabel(), null);
                }

                break;
            case R.id.confirmed_txt_view:
            case R.id.exchange_note_txt_view:
                // Labels flip the checkbox to the opposite of its current state.
                CheckBox checkBox = (CheckBox) findViewById(R.id.confirmed_check_box);
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                break;
        }
    }

    /**
     * Builds the review event label orderId|selected|total; order A1 with 2 of 5 rows selected
     * gives A1|2|5. It runs after validateSelection, so items is not null.
     */
    private String buildReviewLabel() {
        StringBuilder sb = new StringBuilder(orderId);
        sb.append("|");
        int exchanged = 0;
        for (OrderItem2 item : items) {
            if (item.isSelectedForExchange()) {
                exchanged += 1;
            }
        }
        sb.append(exchanged).append("|").append(items.size());
        return sb.toString();
    }

    /**
     * Builds the initiation event label orderId|non-gift|total, or just the order id when there
     * are no rows.
     */
    public String onDone() {
        StringBuilder sb = new StringBuilder(orderId);
        if (items != null && items.size() > 0) {
            sb.append("|");
            int gtExchangeable = 0;
            for (OrderItem2 item : items) {
                if (!item.isGift()) {
                    gtExchangeable += 1;
                }
            }
            sb.append(gtExchangeable).append("|").append(items.size());

        }
        return sb.toString();
    }

    /**
     * Walks the rows in order and stops at the first selected row missing a new size or a primary
     * reason; the check for any selection and the confirmation checkbox come after.
     */
    private boolean validateSelection() {
        if (items == null) {
            return false;
        } else {
            boolean atleastOneItemAddedForExchange = false;
            for (int index = 0; index < items.size(); index++) {
                OrderItem2 item = items.get(index);
                if (item.isSelectedForExchange()) {
                    atleastOneItemAddedForExchange = true;
                    // Created lazily on the first selected row; rows added before a failing row
                    // stay in it until the next press clears it.
                    if (selectedItems == null) {
                        selectedItems = new ArrayList<OrderItem2>();
                    }
                    if (item.getSelectedVariant() == null) {
                        AppHelper.showToastResource(this, R.string.please_select_new_size);
                        return false;
                    } else if (item.getPrimaryReason() == null) {
                        AppHelper.showToastResource(this, R.string.exchange_toast_msg_primary_reason_not_provided);
                        return false;
                    } else {
                        selectedItems.add(item);
                    }
                }
            }
            if (!atleastOneItemAddedForExchange) {
                Toast.makeText(this, "Please select product to exchange.", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!((CheckBox) findViewById(R.id.confirmed_check_box)).isChecked()) {
                Toast.makeText(this, "Please accept confirmation.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    public void onItemsUpdated(ResponseHolder blockResponse) {
        // Enable return button.
        AppHelper.setViewTreeEnabled(findViewById(R.id.btn_return_product), true);

        // Reads the adapter's current rows, so the adapter must already exist when response 87
        // arrives.
        items = adapter.getItems();
        ArrayList<ChoiceOption> options = (ArrayList<ChoiceOption>) blockResponse.getRawData();

        // The extra holds the row index; a missing or unparseable value falls back to row 0.
        int parentPosition = toIntOrDefault(blockResponse.getExtra(), 0);

        // An error is shown, yet the row still gets the options and leaves its loading state.
        if (blockResponse.getMaxRetries() != 6) {
            showError(blockResponse);
        }

        // Indices outside the list are ignored, but the adapter is still refreshed.
        if (items != null && parentPosition > -1 && parentPosition < items.size()) {
            OrderItem2 item = items.get(parentPosition);
            item.setSecondaryOptions(options);
            item.setLoading(false);
            items.set(parentPosition, item);
        }
        adapter.setItems(items);
    }

    /**
     * Parses the string form of obj; "3" gives 3, while "x" or null returns def.
     */
    private int toIntOrDefault(Object obj, int def) {
        if (obj != null) {
            try {
                def = Integer.parseInt(obj.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    protected void showError(ResponseHolder errorResult) {
        // Warnings are joined with no separator, so ["a", "b"] shows "ab"; with none, null goes to
        // showErrorDialog.
        String error = null;
        if (errorResult != null && errorResult.getWarnings() != null && errorResult.getWarnings().size() > 0) {
            for (int index = 0; index < errorResult.getWarnings().size(); index++) {
                if (error == null) {
                    error = (String) errorResult.getWarnings().get(index);
                } else {
                    error = error + (String) errorResult.getWarnings().get(index);
                }
            }
        }
        showAlertMessage(error);
    }

    @Override
    public void onDialogListItemClick(int requestCode, DialogFragment dialog, AdapterView<?> view, View convertView, int position,
            long id) {
        switch (requestCode) {
            // Reason choice dialog: its payload holds the list index (0 for primary) and the row
            // index.
            case 1016:
                SingleChoiceDialog choiceDialog = (SingleChoiceDialog) dialog;
                int parentIndex = (Integer) choiceDialog.getExtras().get(0);
                int childIndex = (Integer) choiceDialog.getExtras().get(1);
                // The row index goes into applyChoice's position parameter and the clicked list
                // position into its childIndex.
                applyChoice((OrderItem2) adapter.getItem(childIndex), parentIndex, childIndex, position);
                adapter.notifyDataSetChanged();
                break;
            case 1007:
                // Size dialog: its payload holds the row index, and the clicked position indexes
                // that row's variants.
                SingleChoiceDialog sizeChoiceDialog = (SingleChoiceDialog) dialog;
                int indexOfChild = (Integer) sizeChoiceDialog.getExtras().get(0);
                OrderItem2 item2 = (OrderItem2) adapter.getItem(indexOfChild);
                ExchangeLineItem exchangeLineItem = (ExchangeLineItem) item2.getVariants().get(position);

                // The map is rebuilt with one pair, original line to chosen line, only when an
                // original was found; otherwise the old map stays.
                ExchangeLineItem originalItem = findOriginalLine(item2);
                if (originalItem != null) {
                    itemsMap = new HashMap<ExchangeLineItem, ExchangeLineItem>();
                    itemsMap.put(originalItem, exchangeLineItem);
                }
                applySizeChoice((OrderItem2) adapter.getItem(indexOfChild), indexOfChild, position);
                items.get(indexOfChild).setSelectedDiscount(exchangeLineItem.getDiscount());
                // The chosen size is kept as the variant's sku string, which validateSelection
                // checks for.
                items.get(indexOfChild).setSelectedVariant(exchangeLineItem.getSku());
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

        // Base handling runs after this screen's own dialogs.
        super.onDialogListItemClick(requestCode, dialog, view, convertView, position, id);
    }

    private void applySizeChoice(OrderItem2 orderItem, int indexOfChild, int position) {
        // Records only the clicked variant index on the row.
        orderItem.setSelectedIndex(position);
    }

    private ExchangeLineItem findOriginalLine(OrderItem2 item) {
        // The row's original line as built, else its own variant whose sku matches the row's sku.
        if (originalLines.containsKey(item)) {
            return originalLines.get(item);
        }
        for (Object variant : item.getVariants()) {
            ExchangeLineItem lineItem = (ExchangeLineItem) variant;
            if (item.getSku().equalsIgnoreCase(lineItem.getSku())) {
                return lineItem;
            }
        }
        return primaryItem;
    }

    private void applyChoice(OrderItem2 orderItem, int parentIndex, int position, int childIndex) {
        // List 0 is the primary list: picking one resets the secondary choice and options.
        if (parentIndex == 0) {
            ChoiceOption option = (ChoiceOption) orderItem.getPrimaryOptions().get(childIndex);
            orderItem.setPrimaryOption(option);
            orderItem.setSecondaryOptions(new ArrayList<ChoiceOption>());
            orderItem.setSecondaryOption((ChoiceOption) null);
            // A primary option without text needs more options loaded; offline the method returns
            // with the new primary kept.
            if (!option.hasText()) {
                if (!AppHelper.isNetworkConnected(this)) {
                    AppHelper.showToast(this, "Internet not available. Please check your network settings.");
                    return;
                }
                orderItem.setLoading(true);
                // Marks the row as loading; onItemsUpdated clears that when response 87 arrives.
                onReturnSelectionChanged(position, option.getKey(), orderItem.getQuantity());
            }
        } else {
            orderItem.setSecondaryOption((ChoiceOption) orderItem.getSecondaryOptions().get(childIndex));
        }
    }

    public void onReturnSelectionChanged(int position, String key, String action) {
        // Only disables the return button, which onItemsUpdated enables again.
        AppHelper.setViewTreeEnabled(findViewById(R.id.btn_return_product), false);
    }

    private void setProceedEnabled(boolean bEnabled) {
        // A covering view blocks the proceed button when disabled, and the checkbox is disabled
        // with it.
        if (bEnabled) {
            findViewById(R.id.proceed_btn_disable_view).setVisibility(View.GONE);
            AppHelper.setViewTreeEnabled(findViewById(R.id.confirmed_check_box), true);
        } else {
            findViewById(R.id.proceed_btn_disable_view).setVisibility(View.VISIBLE);
            AppHelper.setViewTreeEnabled(findViewById(R.id.confirmed_check_box), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 is the result of the reason picker started in onChangeClick.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            OrderItem2 item = data.getParcelableExtra("item");
            // The returned row replaces the one at its position; a missing position gives row 0.
            int pos = data.getIntExtra("position", 0);
            items.set(pos, item);
            // The primary reason must be present in the result; its code and comment replace the
            // values shared by all rows.
            reasonCode = item.getPrimaryReason().getCode();
            exchangeComment = item.getPrimaryReason().getComment();

            // The secondary comment is updated only when a secondary reason came back, so an older
            // one can remain.
            if (item != null && item.getSecondaryReason() != null) {
                secondaryComment = item.getSecondaryReason().getComment();
            }
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onChangeClick(OrderItem2 item, int position) {

        // Opens the reason picker for one row with request code 1111; the row and its position
        // come back in onActivityResult.
        Intent intent = new Intent(this, SelectReasonActivity.class);
        intent.putExtra("returnItem", item);
        intent.putExtra("position", position);
        intent.putExtra("title", getString(R.string.reason_for_exchange));
        startActivityForResult(intent, 1111);

    }
}
