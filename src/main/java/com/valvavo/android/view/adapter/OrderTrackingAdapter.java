/*
 * Builds one list row per shipment group of an order, where each group is a list of OrderItem
 * taken from the ReturnDetails grouping map in key order. getView inflates or reuses a row, adds
 * one item card per OrderItem through buildItemRow, and folds the items' exchange and return flags
 * into per-row booleans. It then hands those booleans to configureStatusSection, which draws
 * either a Confirmed, Shipped, Delivered progress strip or the return and exchange buttons. Track,
 * cancel, return, exchange and product-image taps each start another screen with extras read from
 * the group's first item or from the whole order. The hasDelivered and hasInTransit fields are
 * overwritten inside each getView call and read later in that same call, while expandedItems keeps
 * growing across every row bound.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.CancelInitiateWithPackageCancellationActivity;
import com.valvavo.android.view.activity.ExchangeInitiateActivity;
import com.valvavo.android.view.activity.InitiateReturnActivity;
import com.valvavo.android.view.activity.OrderTrackingWithPackageCancellationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * List position N maps to shipmentKeys[N], and the row shows the group stored under that key.
 */
public class OrderTrackingAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * Group key to the items in that group. Because it is a LinkedHashMap, its key set iterates in
     * insertion order, so the snapshot in shipmentKeys keeps the groups in the order the order
     * details supplied them.
     */
    private LinkedHashMap<String, ArrayList<OrderItem>> shipmentsByDocket;

    private LayoutInflater inflater;

    /**
     * Sent unchanged as an extra to the tracking screen, so guest orders can be looked up there.
     */
    private String orderGuestEmail = "";

    /**
     * The order's unique key, sent with the cancel request.
     */
    private String orderIdForCancel = "";

    /**
     * The full order details, passed whole to the cancel, return and exchange screens.
     */
    private ReturnDetails orderDetail;

    /**
     * Snapshot of the map's keys, taken once in the constructor. Every position lookup goes
     * through this array, so keys added to the map later are not seen by the adapter.
     */
    private String[] shipmentKeys;

    /**
     * Item id whose group gets its details list toggled open while the row is bound, compared
     * case-insensitively.
     */
    private String highlightItemId = "";

    private GlideRequestManager imageLoader;
    private String platform = "";
    /**
     * One popup shared by every info icon in the list. A new one is built only when none is
     * showing.
     */
    private PopupWindow popupWindow;

    /**
     * Scratch flags. hasDelivered is reset and filled in getView's item loop, and hasInTransit is
     * set in configureStatusSection; both are read only later in the same getView call.
     */
    private boolean hasDelivered = false;
    private boolean hasInTransit = false;
    /**
     * Order-level return and exchange states. Only the ENABLED value of each lets the row-level
     * flags reach the buttons.
     */
    private ReturnDetails.ReturnEnableFlag returnStatus;
    private ReturnDetails.ReturnEnableState exchangeStatus;

    /**
     * Item id to exchangeable flag, filled from every item with a usable id in every row bound so
     * far and never cleared. It is sent to the return screen.
     */
    private HashMap<String, Boolean> expandedItems;

    private String paymentMethod;
    /**
     * Collectible amount per docket, looked up with the group's getLabel2() value when the order
     * is paid cash on delivery.
     */
    private HashMap<String, String> codAmounts;

    /**
     * orderMain and storeId are only passed through to the return screen.
     */
    private String orderMain;
    private String storeId;

    /**
     * App-wide switches. A return or exchange button is enabled only when its switch and the row's
     * own flag are both true.
     */
    private boolean returnEnabled;
    private boolean exchangeEnabled;

    /**
     * Reads all order-level data once. shipmentList and its getTotals() result must be non-null,
     * since both are dereferenced here without a check.
     */
    public OrderTrackingAdapter(Activity activity, ReturnDetails shipmentList,
                                String guestEmail,
                                String highlightItemId,
                                String platform,
                                String orderMain,
                                String storeId) {

        this.activity = activity;
        this.orderDetail = shipmentList;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        shipmentsByDocket = shipmentList.getItemsByGroup();
        this.orderGuestEmail = guestEmail;
        this.orderIdForCancel = shipmentList.getUniqueKey();
        this.highlightItemId = highlightItemId;
        this.platform = platform;

        // The array is sized to the map, so shipmentKeys.length equals getCount() as long as the
        // map is not changed afterwards.
        shipmentKeys = shipmentsByDocket.keySet().toArray(new String[shipmentsByDocket.size()]);

        returnStatus = shipmentList.getReturnEnable();
        exchangeStatus = shipmentList.getReturnEnableState();

        expandedItems = new HashMap<>();

        paymentMethod = shipmentList.getTotals().getPaymentMethod();
        codAmounts = shipmentList.getAttributes();

        this.orderMain = orderMain;
        this.storeId = storeId;

        // Each flag is on when the stored string equals "1" ignoring case; "1" is also passed as
        // the fallback argument to getString.
        returnEnabled = "1".equalsIgnoreCase(MobileAppsConfig.getMobileAppsStorage().getString("config", "return_enable_flag", "1"));
        exchangeEnabled = "1".equalsIgnoreCase(MobileAppsConfig.getMobileAppsStorage().getString("config", "exchange_enable_flag", "1"));

        // One image request manager is tied to the activity and reused for every product image in
        // the list.
        imageLoader = ImageLoader2.requestManager(this.activity);

    }

    @Override
    public int getCount() {
        // With no grouping map the list has zero rows, so getView and getItem are never called.
        return (shipmentsByDocket == null) ? 0 : shipmentsByDocket.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole list of items in the group, not a single OrderItem.
        return (shipmentsByDocket == null) ? null : shipmentsByDocket.get(shipmentKeys[position]);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are stable only while the key order stays the same.
        return position;
    }

    /**
     * Binds one shipment row. It clears or creates the item cards, then the details toggle, then
     * the item cards with their folded flags. After that it handles the status section, the COD
     * amount and header, the track and cancel listeners, and finally the cancel button state. The
     * COD amount step depends on hasInTransit having just been set by configureStatusSection.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemHolder holder;
        // On a fresh inflate the holder caches every lookup so reused rows skip findViewById for
        // these views.
        if (convertView == null) {
            // inflate layout
            view = inflater.inflate(R.layout.single_package_row_order_tracking, null);

            holder = new ItemHolder();
            holder.buttonTray = (RelativeLayout) view.findViewById(R.id.button_tray);
            holder.trackButton = (CustomFontTextView) view.findViewById(R.id.btn_track_product);
            holder.cancelButton = (CustomFontTextView) view.findViewById(R.id.btn_cancel_package);
            holder.cancelDivider = (ImageView) view.findViewById(R.id.cancle_button_divider);

            holder.exchangeButton = (LinearLayout) view.findViewById(R.id.exchange_shipment_btn);
            holder.returnButton = (LinearLayout) view.findViewById(R.id.return_shipment_btn);
            holder.returnHeader = (CustomFontTextView) view.findViewById(R.id.return_shipment_level_header_text);
            holder.returnFooter = (CustomFontTextView) view.findViewById(R.id.return_shipment_level_footer_text);
            holder.exchangeHeader = (CustomFontTextView) view
                .findViewById(R.id.exchange_shipment_level_header_text);
            holder.exchangeFooter = (CustomFontTextView) view
                .findViewById(R.id.exchange_shipment_level_footer_text);

            holder.trackingList = (ListView) view.findViewById(R.id.shipment_tracking_view);
            holder.showHideButton = (CustomFontTextView) view
                .findViewById(R.id.show_hide_button_tracking_details);
            holder.planogramContainer = (LinearLayout) view.findViewById(R.id.planogram_container);
            holder.tearBorderImage = (ImageView) view.findViewById(R.id.planogram_tear_border_img);
            holder.returnExchangeContainer = (LinearLayout) view
                    .findViewById(R.id.return_exchange_shipment_button_container);

            holder.shipmentHolder = new ShipmentHolder(view);

            // store holder with view
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
            // A recycled row still holds the item cards of whatever group it showed before. They
            // are removed here so the cards added below do not stack on top of the old ones.
            LinearLayout subView = (LinearLayout) convertView.findViewById(R.id.item_listing);
            subView.removeAllViews();
        }

        // In both branches the tag holds the same ItemHolder that holder refers to.
        ItemHolder rowHolder = (ItemHolder) view.getTag();

        LinearLayout subViewList = (LinearLayout) view.findViewById(R.id.item_listing);

        // The first item stands for the whole group in the header, tracking, status and cancel
        // extras. Each group must hold at least one item, or get(0) throws
        // IndexOutOfBoundsException.
        final OrderItem shipmentItemSample = shipmentsByDocket.get(shipmentKeys[position]).get(0);

        // set in tracking adapter
        final OrderTrackingAdapter2 adapter = new OrderTrackingAdapter2(this.activity,
            shipmentItemSample);

        // The holder rides on the button's tag so the listener finds its own row's views from the
        // clicked view instead of from captured variables.
        rowHolder.showHideButton.setTag(rowHolder);
        rowHolder.showHideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemHolder row = (ItemHolder) v.getTag();

                // Toggles the tracking list. Visible becomes GONE with a down arrow and "SHOW
                // DETAILS"; hidden becomes VISIBLE with an up arrow and "HIDE DETAILS".
                if (row.trackingList.getVisibility() == View.VISIBLE) {
                    row.trackingList.setVisibility(View.GONE);
                    row.showHideButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.down_arrow, 0);
                    row.showHideButton.setText("SHOW DETAILS");
                } else {
                    row.trackingList.setVisibility(View.VISIBLE);
                    row.showHideButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.up_arrow, 0);
                    row.showHideButton.setText("HIDE DETAILS");
                }
            }
        });

        // for sequencing, init values
        OrderItem itemInList;
        // Group-level accumulators. They start false and become true as soon as any one item sets
        // them.
        boolean isExchangeable = false;
        boolean isReturnable = false;
        hasDelivered = false;

        for (int j = 0; j < shipmentsByDocket.get(shipmentKeys[position]).size(); j++) {

            itemInList = shipmentsByDocket.get(shipmentKeys[position]).get(j);

            // by default hide tracking list
            rowHolder.trackingList.setVisibility(View.GONE);
            // This collapse runs on every pass of the loop, so the state left at the end is set by
            // the last pass. A highlight click made on an earlier item's pass is collapsed again
            // by the next pass.
            rowHolder.showHideButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.down_arrow, 0);
            rowHolder.showHideButton.setText("SHOW DETAILS");

            String itemId = itemInList.getTag();
            // Any one item whose text is "Delivered" in any case marks the whole group delivered.
            if ("Delivered".equalsIgnoreCase(itemInList.getText())) {
                hasDelivered = true;
            }

            boolean itemExchangeable;
            // A null Boolean counts as false; reading it straight into a boolean would throw
            // NullPointerException on unboxing.
            if (itemInList.isExchangeable() == null) {
                itemExchangeable = false;
            } else {
                itemExchangeable = itemInList.isExchangeable();
            }

            // save isExchangeable to a hashmap with key itemId
            if (!StringHelper.isBlankOrNa(itemId)) {
                expandedItems.put(itemId, itemExchangeable);

                // performClick runs the toggle listener above, turning the list VISIBLE, because
                // the reset just before left it GONE.
                if (itemId.equalsIgnoreCase(highlightItemId)) {
                    // expand item with same id as perItem
                    rowHolder.showHideButton.performClick();
                }
            }

            boolean itemReturnable;
            // The cancellable flag is used as the item's returnable flag, and null again counts as
            // false.
            if (itemInList.getCancellableFlag() == null) {
                itemReturnable = false;
            } else {
                itemReturnable = itemInList.getCancellableFlag();
            }

            // Logical OR across the group. For items with exchangeable flags false, true, false,
            // the group ends with isExchangeable true.
            boolean combinedExchange = (isExchangeable || itemExchangeable) ? true : false;
            boolean combinedReturn = (isReturnable || itemReturnable) ? true : false;

            isExchangeable = combinedExchange;
            isReturnable = combinedReturn;

            // fill tarcking row
            if (j < shipmentsByDocket.get(shipmentKeys[position]).size() - 1) {
                subViewList.addView(buildItemRow(itemInList, rowHolder, true));
            } else {
                subViewList.addView(buildItemRow(itemInList, rowHolder, false));
            }
        }

        // tracking list is not interactive
        rowHolder.trackingList.setEnabled(false);
        // The tracking list only shows the group's first item, through its own adapter.
        rowHolder.trackingList.setAdapter(adapter);

        // configureStatusSection returns the same holder it was given, so this reassignment keeps
        // pointing at this row's views.
        holder = configureStatusSection(rowHolder, shipmentItemSample, isReturnable, isExchangeable,
            hasDelivered, position);

        String collectibleAmount = "";
        String docketNo = shipmentItemSample.getLabel2();
        // The amount is looked up only for cash-on-delivery orders, matched ignoring case, whose
        // sample item is In Transit and has a usable docket number. Otherwise an empty string
        // reaches the header, which hides the amount box.
        if (codAmounts != null && hasInTransit
                && "Cash on delivery".equalsIgnoreCase(paymentMethod)
                && !StringHelper.isBlankOrNa(docketNo)) {

            collectibleAmount = codAmounts.get(docketNo);
        }

        // Position is zero-based, so the first row is labelled "Item 1".
        holder.shipmentHolder.bindShipmentHeader(shipmentItemSample, position + 1,
                shipmentsByDocket.get(shipmentKeys[position]).size(), collectibleAmount);

        holder.trackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The group is read again at click time through the captured position, not through
                // the sample captured during binding.
                final OrderItem track = shipmentsByDocket.get(shipmentKeys[position]).get(0);

                Intent intent = new Intent(activity, OrderTrackingWithPackageCancellationActivity.class);
                intent.putExtra("product_order_id", track.getMessage());
                intent.putExtra("product_docket_id", track.getLabel2());
                intent.putExtra("item_id", track.getTag());
                intent.putExtra("order_guest_email", orderGuestEmail);
                intent.putExtra("product_status", track.getName2());

                // Started for a result, so the outcome comes back to the hosting activity's result
                // callback under this request code.
                activity.startActivityForResult(intent, 103);

                // The event carries the hosting activity's own intent extras and the item's SKU.
                AnalyticsTracker.trackEvent(
                    activity.getIntent().getExtras(),
                    "Track Order Details",
                    "Track Item",
                    track.getSku(),
                    null
                );
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CancelInitiateWithPackageCancellationActivity.class);
                intent.putExtra("orderDetailWithPackageCancellation", orderDetail);
                intent.putExtra("order_id_for_cancel", orderIdForCancel);
                intent.putExtra("platform", platform);

                // Item-level extras are added only when the group has a non-null first item. The
                // order total is added only when that item also has stock details.
                if (shipmentsByDocket != null
                        && shipmentsByDocket.get(shipmentKeys[position]).size() > 0
                        && shipmentsByDocket.get(shipmentKeys[position]).get(0) != null) {
                    if (shipmentsByDocket.get(shipmentKeys[position]).get(0).getStockDetails() != null) {
                        intent.putExtra("order_total",
                            shipmentsByDocket.get(shipmentKeys[position]).get(0).getStockDetails().getTotal());
                    }

                    intent.putExtra("product_docket_id",
                        shipmentsByDocket.get(shipmentKeys[position]).get(0).getLabel2());
                    intent.putExtra("item_id",
                        shipmentsByDocket.get(shipmentKeys[position]).get(0).getTag());
                    intent.putExtra("product_sku",
                        shipmentsByDocket.get(shipmentKeys[position]).get(0).getSku());
                }

                activity.startActivity(intent);
                // Slides the new screen in from the right while the current one stays in place.
                activity.overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
            }
        });

        // Runs on every bind, so a recycled row always gets the cancel state of its current group.
        applyCancelVisibility(holder, shipmentsByDocket.get(shipmentKeys[position]));

        String webLink = "";
        for (OrderItem item : shipmentsByDocket.get(shipmentKeys[position])) {

            if (!StringHelper.isBlank(item.getLink())) {
                webLink = item.getLink();
                break;
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Cancel is hidden for logged-out users. Otherwise one ENABLED item anywhere in the group
     * makes it visible and tappable. Failing that, one ENABLED_BUT_NOT_INITIATEABLE item shows it
     * greyed out, and with neither it is hidden. For statuses [NOT_INITIATEABLE, ENABLED] the
     * result is visible and enabled.
     */
    private void applyCancelVisibility(ItemHolder holder, ArrayList<OrderItem> bag) {
        if (!AppHelper.isLoggedIn(activity)) {

            setCancelButtonState(holder, View.GONE, false);
            return;
        }

        boolean foundCancellable = false;
        boolean foundNotInitiatable = false;

        for (OrderItem item : bag) {

            if (item.getCancelStatus() == OrderItem.CancelStatus.ENABLED) {

                foundCancellable = true;
                // An ENABLED item needs no second check, so the loop moves on to the next item.
                continue;
            }

            if (item.getCancelStatus() == OrderItem.CancelStatus.ENABLED_BUT_NOT_INITIATEABLE) {
                foundNotInitiatable = true;
            }
        }

        if (foundCancellable) {

            setCancelButtonState(holder, View.VISIBLE, true);
        } else if (foundNotInitiatable) {

            setCancelButtonState(holder, View.VISIBLE, false);
        } else {

            setCancelButtonState(holder, View.GONE, false);
        }

        return;
    }

    /**
     * The divider always follows the button's visibility. Enabled switches the background and text
     * colour between the disabled and active styles.
     */
    private void setCancelButtonState(ItemHolder holder, int visibility, boolean enabled) {
        holder.cancelButton.setVisibility(visibility);
        holder.cancelDivider.setVisibility(visibility);
        holder.cancelButton.setEnabled(enabled);

        //Cancel formatting
        if (!enabled) {

            holder.cancelButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_disabled_state));
            // Redraws the drawable state after the background is replaced, so it matches the
            // enabled flag just set.
            holder.cancelButton.refreshDrawableState();
            holder.cancelButton.setTextColor(activity.getResources().getColor(R.color.text_color_cc));
        } else {

            holder.cancelButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_feedback));
            holder.cancelButton.refreshDrawableState();
            holder.cancelButton.setTextColor(activity.getResources().getColor(R.color.text_color_f67c2d));
        }
    }

    /**
     * Builds one item card and returns it for the caller to add. A null item yields an empty View,
     * so the card count still matches the item count.
     */
    private View buildItemRow(OrderItem orderItemBag, ItemHolder holder, boolean hasLowerSibling) {

        View row = null;
        if (orderItemBag == null) {

            row = new View(activity);
            return row;
        }

        // Inflated fresh with no parent for each item. Cards are never recycled; getView removes
        // them on reuse.
        row = inflater.inflate(R.layout.single_row_order_tracking_with_package_cancellation, null);

        TextView itemNumberView = (TextView) row.findViewById(R.id.txt_item_no);

        TextView statusView = (TextView) row.findViewById(R.id.txt_status);
        TextView brandView = (TextView) row.findViewById(R.id.txtv_cart_brand);
        TextView sizeView = (TextView) row.findViewById(R.id.txtv_cart_size);
        TextView colorView = (TextView) row.findViewById(R.id.txtv_cart_color);
        TextView quantityView = (TextView) row.findViewById(R.id.txtv_cart_quantity);
        ImageView imageView = (ImageView) row.findViewById(R.id.img_product_cart);
        TextView originalPriceView = (TextView) row.findViewById(R.id.txt_stashed_price);
        TextView actualPriceView = (TextView) row.findViewById(R.id.txtv_price_actual);
        TextView deliveredOnView = (TextView) row.findViewById(R.id.txtv_delivery);
        TextView discountPercentView = (TextView) row.findViewById(R.id.txtv_price_off);
        LinearLayout colorLayout = (LinearLayout) row.findViewById(R.id.layout_item_des_2);

        LinearLayout delieverbyLayout = (LinearLayout) row.findViewById(R.id.faster_delivery_layout);
        TextView deliveredbyInfo = (TextView) row.findViewById(R.id.text_faster_options);

        View cardDivider = row.findViewById(R.id.card_divider_view);
        RelativeLayout imageLayout = (RelativeLayout) row.findViewById(R.id.img_product_cart_layout);

        ReturnExchangeHolder returnExchangeHolder = new ReturnExchangeHolder(row);

        boolean isCancellable = false;
        boolean isExchangeable = false;
        // The return and exchange status strip shows only for items whose text is "Delivered", in
        // any case, and which have at least one non-null flag. A null flag then counts as false.
        if ("Delivered".equalsIgnoreCase(orderItemBag.getText()) && (orderItemBag.getCancellableFlag() != null || orderItemBag.isExchangeable() != null)) {
            isCancellable = orderItemBag.getCancellableFlag() == null ? false : orderItemBag.getCancellableFlag();
            isExchangeable = orderItemBag.isExchangeable() == null ? false : orderItemBag.isExchangeable();

            returnExchangeHolder.bindReturnExchangeStatus(isCancellable, isExchangeable,
                    orderItemBag.getSubtitle(), orderItemBag.getTitle2());
            returnExchangeHolder.statusContainer.setVisibility(View.VISIBLE);
        } else {

            // not available for return exchange
            returnExchangeHolder.statusContainer.setVisibility(View.GONE);
        }

        // The item travels on the tag so the click handler reads it back from the clicked view.
        imageLayout.setTag(orderItemBag);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();

                // The tap does nothing for a null item, for a missing product id, or when
                // isInStock() returns true. Product details open only when isInStock() is false.
                if (item == null || item.getProductId() == null || item.isInStock()) {
                    // do nothing, is not clickable
                    return;
                }

                NavigationHelper.openProductDetails(
                    activity,
                    item.getProductId(),
                    item.getImageUrl(),
                    item.getProductName(),
                    item.getBrand(),
                    item.getActualPrice(),
                    null
                );

                AnalyticsTracker.trackEvent(
                    activity.getIntent().getExtras(),
                    "PDP_Track Order Details",
                    "Item unit ",
                    item.getProductId(),
                    null
                );
            }
        });

        if (hasLowerSibling) {
            cardDivider.setVisibility(View.VISIBLE);
        } else {
            cardDivider.setVisibility(View.GONE);
        }

        // A count of 0 or less hides the label; a count of 2 shows "Item 2".
        if (orderItemBag.getCount() > 0) {
            itemNumberView.setText("Item " + orderItemBag.getCount());
            itemNumberView.setVisibility(View.VISIBLE);
        } else {
            itemNumberView.setVisibility(View.GONE);
        }

        // Brand and product name are shown together only when both are non-null. The brand comes
        // first in grey at the brand text size, then a line break, then the name in a darker
        // colour.
        if (orderItemBag.getBrand() != null && orderItemBag.getProductName() != null) {

            SpannableStringBuilder strBuilderForBrand = new SpannableStringBuilder(orderItemBag.getBrand());

            // INCLUSIVE_INCLUSIVE makes the typeface span also cover text inserted at either end
            // of the brand range.
            strBuilderForBrand.setSpan(new CustomTypefaceSpan(0), 0, strBuilderForBrand.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            strBuilderForBrand.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color_99)), 0, strBuilderForBrand.length(), 0);
            int brandDPSize = activity.getResources().getDimensionPixelSize(R.dimen.cart_brand_size);
            strBuilderForBrand.setSpan(new AbsoluteSizeSpan(brandDPSize), 0, strBuilderForBrand.length(), 0);

            SpannableString nameForBrand = new SpannableString(orderItemBag.getProductName());
            nameForBrand.setSpan(new CustomTypefaceSpan(3), 0, nameForBrand.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            nameForBrand.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color_33)), 0, nameForBrand.length(), 0);
            strBuilderForBrand.append("\n").append(nameForBrand);

            brandView.setText(strBuilderForBrand);
            brandView.setVisibility(View.VISIBLE);
        } else {
            brandView.setVisibility(View.GONE);
        }

        if (orderItemBag.getSize() != null) {
            sizeView.setText(orderItemBag.getSize());
            sizeView.setVisibility(View.VISIBLE);
        } else {
            sizeView.setVisibility(View.GONE);
        }

        // When the colour is blank, the whole colour block is hidden, label included, not just the
        // value.
        if (!StringHelper.isBlank(orderItemBag.getColor())) {
            colorLayout.setVisibility(View.VISIBLE);
            colorView.setText(orderItemBag.getColor());
        } else {
            colorLayout.setVisibility(View.GONE);
        }

        if (orderItemBag.getQuantity() != null) {
            quantityView.setText(orderItemBag.getQuantity());
            quantityView.setVisibility(View.VISIBLE);
        } else {
            quantityView.setVisibility(View.GONE);
        }

        if (!StringHelper.isBlank(orderItemBag.getName2())) {
            try {
                // A non-blank getCode() is used as a colour for a rectangle. The eight radii are
                // four corner pairs of x and y, each 2 pixels. If Color.parseColor rejects the
                // string, it throws IllegalArgumentException and the catch below falls back to the
                // fixed status backgrounds.
                if (!StringHelper.isBlank(orderItemBag.getCode())) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable.setCornerRadii(new float[]{
                        2f, 2f, 2f, 2f, 2f, 2f, 2f, 2f
                    });
                    gradientDrawable.setColor(Color.parseColor(orderItemBag.getCode()));
                    statusView.setBackgroundDrawable(gradientDrawable);
                } else {
                    applyStatusBackground(orderItemBag.getName2(), statusView, deliveredOnView);
                }
            } catch (IllegalArgumentException exception) {
                applyStatusBackground(orderItemBag.getName2(), statusView, deliveredOnView);
            }

            // The status text is shown upper-cased, whatever its source case.
            statusView.setText(orderItemBag.getName2().toUpperCase());
            statusView.setVisibility(View.VISIBLE);
            String deliveryText = activity.getString(R.string.cart_delievery);
            // The label defaults to the delivery string and switches to the delivered-on string
            // when the status matches the delivered resource, ignoring case.
            if (activity.getString(R.string.status_delivered).equalsIgnoreCase(orderItemBag.getName2()))
                deliveryText = activity.getString(R.string.delivered_on);

            // The delivery line is hidden for a cancelled status or a blank date. Otherwise it
            // reads label, one space, then the date, each with its own typeface span.
            if (orderItemBag.getName2().equalsIgnoreCase(activity.getString(R.string.cancelled))
                    || StringHelper.isBlank(orderItemBag.getDeliveryDate())) {
                deliveredOnView.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(deliveryText);
                spannableString.setSpan(new CustomTypefaceSpan(3), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                SpannableString dateSpannable = new SpannableString(orderItemBag.getDeliveryDate());
                dateSpannable.setSpan(new CustomTypefaceSpan(2), 0,
                    dateSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                spannableString.append(" ").append(dateSpannable);

                deliveredOnView.setText(spannableString);
                deliveredOnView.setVisibility(View.VISIBLE);
            }
        } else {
            statusView.setVisibility(View.GONE);
            deliveredOnView.setVisibility(View.GONE);
        }

        if (!StringHelper.isBlank(orderItemBag.getFasterDelivery())) {
            delieverbyLayout.setVisibility(View.VISIBLE);
            deliveredbyInfo.setText(orderItemBag.getFasterDelivery());
        } else {
            delieverbyLayout.setVisibility(View.GONE);
        }

        // The URL is built for the image view's layout height and width, so the view must already
        // have layout params. With a blank URL nothing is loaded.
        if (!StringHelper.isBlank(orderItemBag.getImageUrl())) {
            imageView.setTag(orderItemBag.getImageUrl());
            String url = AppHelper.buildImageUrl(
                activity,
                orderItemBag.getImageUrl(),
                imageView.getLayoutParams().height,
                imageView.getLayoutParams().width
            );
            loadProductImage(url, imageView);
        }

        // Prices are shown only when both are non-blank, and both must then parse as doubles or
        // parseDouble throws NumberFormatException. For original "1999" and actual "1499", the
        // card shows a struck-through "Rs.1999" and "Rs.1499". When they are equal, or the
        // original is lower, only "Rs." plus the actual price shows.
        if (!StringHelper.isBlank(orderItemBag.getOriginalPrice())
            && !StringHelper.isBlank(orderItemBag.getActualPrice())) {

            if (Double.parseDouble(orderItemBag.getOriginalPrice()) > Double.parseDouble(orderItemBag
                .getActualPrice())) {

                originalPriceView.setVisibility(View.VISIBLE);
                discountPercentView.setVisibility(View.GONE);
                actualPriceView.setVisibility(View.VISIBLE);

                originalPriceView
                    .setText(
                        new StringBuilder().append("Rs.").append(orderItemBag.getOriginalPrice())
                            .toString()
                    );

                (originalPriceView).setPaintFlags(originalPriceView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);

                discountPercentView
                    .setText(
                        new StringBuilder().append("-").append(orderItemBag.getDiscountPercent())
                            .append("%").toString()
                    );

                actualPriceView.setText(
                    new StringBuilder().append("Rs.").append(orderItemBag.getActualPrice())
                        .toString()
                );
            } else {
                actualPriceView.setText(
                    new StringBuilder().append("Rs.").append(orderItemBag.getActualPrice())
                        .toString()
                );

                originalPriceView.setVisibility(View.GONE);
                discountPercentView.setVisibility(View.GONE);
                actualPriceView.setVisibility(View.VISIBLE);
            }
        }

        return row;
    }

    /**
     * Fixed backgrounds used when the item carries no usable colour: yellow for In Transit or
     * Confirmed, green for Delivered, red for Cancelled, and dark grey for anything else. Matching
     * ignores case, and Cancelled also hides the delivery line.
     */
    private void applyStatusBackground(String text, TextView statusView, View deliveryView) {
        if (text.equalsIgnoreCase("In Transit") || text.equalsIgnoreCase("Confirmed")) {

            statusView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_yellow));
        } else if (text.equalsIgnoreCase("Delivered")) {

            statusView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_green));
        } else if (text.equalsIgnoreCase("Cancelled")) {

            statusView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_btn_red));
            deliveryView.setVisibility(View.GONE);
        } else {

            statusView.setBackgroundDrawable(activity.getResources()
                .getDrawable(R.drawable.bg_btn_dark_grey));
        }
    }

    private void loadProductImage(String url, ImageView fireTarget) {
        // Loads the image through the adapter's shared request manager into the given view.
        ImageLoader2.load(
            imageLoader,
            fireTarget,
            url
        );
    }

    private View createPendingInfoRow(String info, LinearLayout parent) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without attaching it; the caller adds it.
        View row = inflater.inflate(R.layout.pending_conformation_info_item_row, parent, false);

        CustomFontTextView content = (CustomFontTextView) row
            .findViewById(R.id.pending_confirmation_bullet_point);

        // Each reason string is rendered as HTML, so markup in it shows as formatting.
        content.setText(Html.fromHtml(info));

        return row;
    }

    /**
     * Decides what sits below a shipment's header. A non-trackable status, or a group with a
     * delivered item, gets the return and exchange buttons and loses the details toggle. Pending
     * Confirmation gets a list of reasons and Cancelled gets a fixed view. Any other status whose
     * sample is not visible gets the three-step progress strip.
     */
    private ItemHolder configureStatusSection(
            ItemHolder holder, OrderItem shipmentItemSampleParm,
            boolean isReturnableParm, boolean isExchangeableParm,
            boolean hasDeliveredParm, int idx) {

        String shipmentStatus = shipmentItemSampleParm.getText();

        // Rows are reused, so everything this method may add or show is cleared or hidden first.
        holder.planogramContainer.removeAllViews();
        holder.tearBorderImage.setVisibility(View.GONE);
        holder.returnExchangeContainer.setVisibility(View.GONE);
        holder.showHideButton.setVisibility(View.VISIBLE);

        // Reset for each row and set only when the sample's text is In Transit, ignoring case.
        // getView reads it right after this call for the COD amount.
        hasInTransit = false;
        if ("In Transit".equalsIgnoreCase(shipmentItemSampleParm.getText())) {
            hasInTransit = true;
        }

        if (!isStatusTrackable(shipmentItemSampleParm.getText()) || hasDeliveredParm) {
            // The buttons appear only if the sample item itself is returnable or exchangeable.
            // Each button is then enabled from the group-wide flag and the order-level state. For
            // a returnable sample, group isReturnable true and returnStatus ENABLED, the return
            // button is offered.
            if (Boolean.TRUE.equals(shipmentItemSampleParm.getCancellableFlag()) || Boolean.TRUE.equals(shipmentItemSampleParm.isExchangeable())) {
                boolean enableReturn = returnStatus == ReturnDetails.ReturnEnableFlag.ENABLED;
                boolean enableExchange = (exchangeStatus == ReturnDetails.ReturnEnableState.ENABLED);

                holder = configureReturnExchange(
                        holder, shipmentItemSampleParm,
                    isReturnableParm && enableReturn,
                    isExchangeableParm && enableExchange,
                    idx
                );

                holder.returnExchangeContainer.setVisibility(View.VISIBLE);
            }

            // hide show details button
            holder.showHideButton.setVisibility(View.GONE);
            holder.trackingList.setVisibility(View.GONE);
        } else {
            if ("Pending Confirmation".equalsIgnoreCase(shipmentStatus)) {

                View container = inflater.inflate(R.layout.pending_confirmation_container_layout, null);
                LinearLayout infoList = (LinearLayout) container
                    .findViewById(R.id.pending_conformation_bullet_point_list);

                // The item's getSizes() array supplies the reason lines, one bullet row each. A
                // null array leaves the box empty.
                String[] reasons = shipmentItemSampleParm.getSizes();
                if (reasons != null) {
                    String reason = null;

                    for (int i = 0; i < reasons.length; i++) {
                        reason = reasons[i];

                        infoList.addView(createPendingInfoRow(reason, infoList));
                    }
                }

                holder.planogramContainer.addView(container);
            } else if ("Cancelled".equalsIgnoreCase(shipmentStatus)) {

                // Inflating with the container as root attaches the cancelled view directly, so no
                // addView is needed.
                inflater.inflate(R.layout.cancelled_tracking_view, holder.planogramContainer);
                holder.tearBorderImage.setVisibility(View.VISIBLE);
            } else {

                // The strip is drawn only when isVisible() is false. A visible sample gets nothing
                // here, and the container stays empty.
                if (!shipmentItemSampleParm.isVisible()) {

                    holder.tearBorderImage.setVisibility(View.VISIBLE);

                    // getDetailInfo() must be non-null here. The confirmed date is always
                    // formatted as dd-MMM-yy.
                    String confirmedDate = AppHelper.formatTimestampWithPattern(shipmentItemSampleParm.getDetailInfo().getConfirmedDate(), "dd-MMM-yy");
                    String deliverDate = shipmentItemSampleParm.getDetailInfo().getDeliveredDate();
                    String shippedDate = shipmentItemSampleParm.getDetailInfo().getShippedDate();

                    // A shipped timestamp in the past reads as the configured delayed text, unless
                    // the status is In Transit, where the past date is shown formatted. A future
                    // timestamp is formatted. A value that is not a number skips the comparison
                    // and is formatted as is.
                    if (!StringHelper.isBlank(shippedDate)) {
                        try {
                            long dateInMilis = Long.parseLong(shippedDate);
                            long now = System.currentTimeMillis();

                            if (now > dateInMilis) {
                                if (!"In Transit".equalsIgnoreCase(shipmentItemSampleParm.getText())) {

                                    shippedDate = MobileAppsConfig.getMobileAppsStorage().getString("order_delayed", "(Delayed)");
                                } else {

                                    shippedDate = AppHelper.formatTimestampWithPattern(shippedDate, "dd-MMM-yy");
                                }
                            } else {

                                shippedDate = AppHelper.formatTimestampWithPattern(shippedDate, "dd-MMM-yy");
                            }
                        } catch (Exception ex) {

                            shippedDate = AppHelper.formatTimestampWithPattern(shippedDate, "dd-MMM-yy");
                        }
                    } else {

                        // A blank shipped date reads "(Not Yet)" except while In Transit, where it
                        // stays blank.
                        if (!"In Transit".equalsIgnoreCase(shipmentItemSampleParm.getText())) {

                            shippedDate = "(Not Yet)";
                        }
                    }

                    // A deliver timestamp in the past always shows the delayed text, whatever the
                    // status. A future one is formatted, a non-numeric one is formatted as is, and
                    // a blank one reads "(Not Yet)".
                    if (!StringHelper.isBlank(deliverDate)) {
                        try {
                            long dateInMilis = Long.parseLong(deliverDate);
                            long now = System.currentTimeMillis();

                            if (now > dateInMilis) {
                                String message = MobileAppsConfig.getMobileAppsStorage()
                                    .getString("order_delayed", "(Delayed)");
                                deliverDate = message;
                            } else {
                                deliverDate = AppHelper.formatTimestampWithPattern(deliverDate,
                                    "dd-MMM-yy");
                            }
                        } catch (Exception ex) {
                            deliverDate = AppHelper.formatTimestampWithPattern(deliverDate, "dd-MMM-yy");
                        }
                    } else {
                        deliverDate = "(Not Yet)";
                    }

                    // Weight 1 on one shared params object makes the three nodes split the row
                    // width equally.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);

                    // Before transit only Confirmed is drawn as a past step, and Shipped's left
                    // line is coloured to join it. In transit, Confirmed and Shipped are both past
                    // and only Delivered is future. In both cases the first node has no left line
                    // and the last has no right line.
                    if (!"In Transit".equalsIgnoreCase(shipmentItemSampleParm.getText())) {

                        View node1 = createPlanogramPastNode(confirmedDate, "Confirmed", false, true);
                        node1.setLayoutParams(layoutParams);
                        holder.planogramContainer.addView(node1);

                        View node2 = createPlanogramFutureNode(shippedDate, "Shipped", true, true);
                        node2.findViewById(R.id.left_line).setBackgroundColor(activity.getResources().getColor(R.color.color_planogram));
                        node2.setLayoutParams(layoutParams);
                        holder.planogramContainer.addView(node2);

                        View node3 = createPlanogramFutureNode(deliverDate, "Delivered", true, false);
                        node3.setLayoutParams(layoutParams);
                        holder.planogramContainer.addView(node3);
                    } else {
                        View node1 = createPlanogramPastNode(confirmedDate, "Confirmed", false, true);
                        node1.setLayoutParams(layoutParams);
                        holder.planogramContainer.addView(node1);

                        View node2 = createPlanogramPastNode(shippedDate, "Shipped", true, true);
                        node2.setLayoutParams(layoutParams);
                        holder.planogramContainer.addView(node2);

                        View node3 = createPlanogramFutureNode(deliverDate, "Delivered", true, false);
                        node3.setLayoutParams(layoutParams);
                        holder.planogramContainer.addView(node3);
                    }
                }
            }
        }

        // The container is made visible only when something was added to it.
        if (holder.planogramContainer.getChildCount() > 0) {
            holder.planogramContainer.setVisibility(View.VISIBLE);
        }

        return holder;
    }

    // statuses without a tracking planogram
    private boolean isStatusTrackable(String status) {
        // Matches exactly, case included, unlike the ignore-case checks elsewhere. status must be
        // non-null, since a switch on a null String throws NullPointerException.
        switch (status) {
            case "Delivered":
            case "Delivery Unsuccessful":
            case "Failed Transaction":
            case "Payment Pending":
                return false;

            default:
                return true;
        }
    }

    private View createPlanogramPastNode(String date, String status, boolean leftEnable,
                                         boolean rightEnable) {
        // The past and future nodes differ only in the layout inflated; the text and connector
        // lines are set the same way.
        View planogramPastNode = inflater.inflate(R.layout.planogram_past_status_node, null);
        planogramPastNode = setNodeDateAndStatus(planogramPastNode, date, status);
        return setNodeLines(planogramPastNode, leftEnable, rightEnable);
    }

    private View createPlanogramFutureNode(String date, String status, boolean leftEnable,
                                           boolean rightEnable) {
        View planogramFutureNode = inflater.inflate(R.layout.planogram_future_status_node, null);
        planogramFutureNode = setNodeDateAndStatus(planogramFutureNode, date, status);
        return setNodeLines(planogramFutureNode, leftEnable, rightEnable);
    }

    /**
     * Both node layouts must contain the date and status views looked up here.
     */
    private View setNodeDateAndStatus(View planogramNode, String date, String status) {
        CustomFontTextView dateTextView = (CustomFontTextView) planogramNode
            .findViewById(R.id.planogram_node_date);
        dateTextView.setText(date);
        CustomFontTextView statusTextView = (CustomFontTextView) planogramNode
            .findViewById(R.id.planogram_node_status);
        statusTextView.setText(status);
        return planogramNode;
    }

    /**
     * A false flag hides that side's connector. The first node passes false for the left line and
     * the last passes false for the right line, so the strip has no loose ends.
     */
    private View setNodeLines(View planogramNode, boolean leftEnable, boolean rightEnable) {
        if (!leftEnable) {
            View leftLine = planogramNode.findViewById(R.id.left_line);
            leftLine.setVisibility(View.GONE);
        }

        if (!rightEnable) {
            View rightLine = planogramNode.findViewById(R.id.right_line);
            rightLine.setVisibility(View.GONE);
        }

        return planogramNode;
    }

    /**
     * Sets the return and exchange buttons and their text styles. A button is enabled only when
     * its offered flag and the matching app-wide switch are both true. The row position is stored
     * in the button's tag and read back on click.
     */
    private ItemHolder configureReturnExchange(ItemHolder holder, final OrderItem orderItemBag,
                                               boolean initiateReturn,
                                               boolean initiateExchange,
                                               int currentPosition) {

        if (initiateReturn && returnEnabled) {

            holder.returnButton.setEnabled(true);
            holder.returnButton.setTag(currentPosition);
            holder.returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag set during binding and sent with the
                    // request.
                    int position = (int) v.getTag();
                    Intent intent = new Intent(activity, InitiateReturnActivity.class);
                    intent.putExtra("order_id_for_return", orderItemBag.getMessage());
                    intent.putExtra("order_main", orderMain);
                    intent.putExtra("position", position);
                    intent.putExtra("platform", platform);
                    intent.putExtra("order_store_id_for_return", storeId);
                    intent.putExtra("order_relase_id_for_return", orderItemBag.getFootnote());
                    intent.putExtra("order_date_for_return", orderItemBag.getIconUrl());
                    intent.putExtra("OrderDetailSingleItem", orderItemBag);
                    String codValue = "";
                    // Any null along the stock-details and payment-info chain is caught, leaving
                    // the COD value empty.
                    try {
                        codValue = orderItemBag.getStockDetails().getPaymentInfo().get("cod");
                    } catch (Exception e) {
                        // do nothing
                    }
                    intent.putExtra("codValue", codValue);
                    if (orderItemBag.getStockDetails() != null) {
                        intent.putExtra("itemValue", orderItemBag.getStockDetails().getTotal());
                    }
                    intent.putExtra("order_detail_for_return", orderDetail);
                    intent.putExtra("order_detail_for_return", orderDetail);
                    // Sends the exchangeable flags of every item bound so far, across all rows,
                    // not only this shipment's items.
                    intent.putExtra("exchange_hash_map_for_return", expandedItems);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
                }
            });
        } else {

            holder.returnButton.setEnabled(false);
        }

        if (initiateExchange && exchangeEnabled) {
            holder.exchangeButton.setEnabled(true);
            holder.exchangeButton.setTag(currentPosition);
            holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Intent intent = new Intent(activity, ExchangeInitiateActivity.class);

                    intent.putExtra("order_id_for_exchange", orderItemBag.getMessage());
                    intent.putExtra("order_date_for_exchange", orderItemBag.getIconUrl());
                    intent.putExtra("order_detail_for_return", orderDetail);
                    intent.putExtra("platform", platform);
                    intent.putExtra("position", position);
                    // The analytics event is sent before the exchange screen starts, tagged with
                    // the item's getMessage() value.
                    AnalyticsEvents.sendEvent("exchange_initiation",
                        "start_exchange", orderItemBag.getMessage());

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right, R.anim.stay_as_is);
                }
            });
        } else {
            holder.exchangeButton.setEnabled(false);
        }

        // Headers and footers follow the same rule as their buttons, so enabled text uses the
        // enabled styles and disabled text the greyed ones.
        if (initiateExchange && exchangeEnabled) {
            holder.exchangeHeader.setEnabled(true);
            holder.exchangeHeader.setTextAppearance(activity, R.style.return_exchange_button_header_enable_style);
            holder.exchangeFooter.setEnabled(true);
            holder.exchangeFooter.setTextAppearance(activity, R.style.return_exchange_button_footer_enable_style);
        } else {
            holder.exchangeHeader.setEnabled(false);
            holder.exchangeHeader.setTextAppearance(activity, R.style.return_exchange_button_header_disable_style);
            holder.exchangeFooter.setEnabled(false);
            holder.exchangeFooter.setTextAppearance(activity, R.style.return_exchange_button_footer_disable_style);
        }

        if (initiateReturn && returnEnabled) {
            holder.returnHeader.setEnabled(true);
            holder.returnHeader.setTextAppearance(activity, R.style.return_exchange_button_header_enable_style);
            holder.returnFooter.setEnabled(true);
            holder.returnFooter.setTextAppearance(activity, R.style.return_exchange_button_footer_enable_style);
        } else {
            holder.returnHeader.setEnabled(false);
            holder.returnHeader.setTextAppearance(activity, R.style.return_exchange_button_header_disable_style);
            holder.returnFooter.setEnabled(false);
            holder.returnFooter.setTextAppearance(activity, R.style.return_exchange_button_footer_disable_style);
        }

        return holder;
    }

    /**
     * Caches the header views of one shipment row and fills them from the group's sample item.
     */
    public class ShipmentHolder {
        public CustomFontTextView shipmentIndex;
        public CustomFontTextView itemCount;

        public CustomFontTextView shipmentStatus;
        public CustomFontTextView deliveryStatusText;
        public CustomFontTextView deliveryDate;
        public CustomFontTextView specialDeliveryOption;

        public LinearLayout amountContainer;
        public LinearLayout dateContainer;
        public CustomFontTextView amountLabel;
        public CustomFontTextView amountValue;

        public ShipmentHolder(View view) {
            shipmentIndex = (CustomFontTextView) view.findViewById(R.id.shipment_index);
            itemCount = (CustomFontTextView) view.findViewById(R.id.shipment_item_count);
            shipmentStatus = (CustomFontTextView) view.findViewById(R.id.shipment_status);
            deliveryStatusText = (CustomFontTextView) view.findViewById(R.id.shipment_delivery_status_text);
            deliveryDate = (CustomFontTextView) view.findViewById(R.id.shipment_delivery_date);
            specialDeliveryOption = (CustomFontTextView) view.findViewById(R.id.shipment_special_delivery_option);
            amountContainer = (LinearLayout) view.findViewById(
                    R.id.shipment_collectible_delivery_amount_container);
            dateContainer = (LinearLayout) view.findViewById(R.id.shipment_date_container);
            amountLabel = (CustomFontTextView) view.findViewById(R.id.shipment_collectible_delivery_amount_text);
            amountValue = (CustomFontTextView) view.findViewById(R.id.shipment_collectible_delivery_amount);
        }

        public void bindShipmentHeader(OrderItem sample,
                                       int currentIndex,
                                       int totalItems,
                                       String codAmount) {
            // Shows the one-based index passed by getView, so row 0 reads "Item 1".
            shipmentIndex.setText("Item " + String.valueOf(currentIndex));
            // A non-blank getCode() must be a colour string that Color.parseColor accepts. Here it
            // is not caught.
            if (!StringHelper.isBlank(sample.getCode())) {
                shipmentStatus.setTextColor(Color.parseColor(sample.getCode()));
            }
            shipmentStatus.setText(sample.getName2());
            String onDateNode = sample.getDeliveryDate();

            // A blank or NA delivery date hides the whole date line. Otherwise the prefix is
            // "Delivered on " when isVisible() is true and "Expected delivery by " when it is
            // false.
            if (StringHelper.isBlankOrNa(onDateNode)) {
                dateContainer.setVisibility(View.GONE);
            } else {
                String statusBy = "Delivered on ";

                if (!sample.isVisible()) {
                    statusBy = "Expected delivery by ";
                }

                deliveryStatusText.setText(statusBy);
                deliveryDate.setText(onDateNode);
                dateContainer.setVisibility(View.VISIBLE);
            }
            // The amount container is made visible only when an amount is given, and hidden
            // otherwise.
            if (!StringHelper.isBlankOrNa(codAmount)) {
                amountContainer.setVisibility(View.VISIBLE);
                amountLabel.setText("Amount to be paid via Cash/Card : ");
                amountValue.setText("Rs. " + codAmount);
            } else {
                amountContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the return and exchange status views of one item card and fills them.
     */
    public class ReturnExchangeHolder {

        public View statusContainer;
        public View visualStatus;

        public CustomFontTextView disabilityStatus;
        public ImageView exchangeStatusImage;
        public CustomFontTextView exchangeStatus;
        public ImageView exchangeInfoView;

        public ImageView returnStatusImage;
        public CustomFontTextView returnStatus;
        public ImageView returnInfoView;

        public ReturnExchangeHolder(View view) {
            statusContainer = view.findViewById(R.id.return_exchange_status_container);
            visualStatus = view.findViewById(R.id.return_exchange_visual_status);

            disabilityStatus = (CustomFontTextView) view.findViewById(R.id.txtv_return_exchange_disability_status);
            exchangeStatusImage = (ImageView) view.findViewById(R.id.exchange_status_image);
            exchangeStatus = (CustomFontTextView) view.findViewById(R.id.exchange_status);
            exchangeInfoView = (ImageView) view.findViewById(R.id.info_view_exchange);

            returnStatusImage = (ImageView) view.findViewById(R.id.return_status_image);
            returnStatus = (CustomFontTextView) view.findViewById(R.id.return_status);
            returnInfoView = (ImageView) view.findViewById(R.id.info_view_return);

        }

        public void bindReturnExchangeStatus(boolean isCancellable, boolean isExchangeable,
                                             String returnInfo, String exchangeInfo) {

            // If either flag is true, both icons show, each as a tick or a cross. If both are
            // false, the icons are hidden and only the exchange text is shown, and only when it is
            // non-blank.
            if (isCancellable || isExchangeable) {
                disabilityStatus.setVisibility(View.GONE);
                visualStatus.setVisibility(View.VISIBLE);

                setStatusIcon((isCancellable) ? "Return" : "No Return", isCancellable, returnInfo, returnStatusImage, returnStatus, returnInfoView);
                setStatusIcon((isExchangeable) ? "Exchange" : "No Exchange", isExchangeable, exchangeInfo, exchangeStatusImage, exchangeStatus, exchangeInfoView);
            } else {
                // hide detailed container
                // check if any information is available

                if (!StringHelper.isBlank(exchangeInfo)) {
                    disabilityStatus.setText(exchangeInfo);
                    disabilityStatus.setVisibility(View.VISIBLE);
                }

                visualStatus.setVisibility(View.GONE);
            }
        }

        /**
         * A true state shows a tick with the enabled style and no info icon. A false state shows a
         * cross with the disabled style and an info icon whose tap opens a popup holding the info
         * text.
         */
        public void setStatusIcon(
                String message, boolean state,
                final String info,
                View iconView, View labelView, View infoView) {

            if (state) {
                ((ImageView) iconView).setImageResource(R.drawable.recommended_by_popup_tick);
                ((CustomFontTextView) labelView).setTextAppearance(activity, R.style.return_exchange_enable_style);
                infoView.setVisibility(View.GONE);
            } else {
                ((ImageView) iconView).setImageResource(R.drawable.recommended_by_popup_cross);
                ((CustomFontTextView) labelView).setTextAppearance(activity, R.style.return_exchange_disable_style);

                infoView.setVisibility(View.VISIBLE);
                infoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View popupView = inflater.inflate(R.layout.info_pop_up, null);
                        if (popupView == null) {
                            return;
                        }

                        int[] location = new int[2];
                        // Screen coordinates of the info icon, measured at tap time.
                        infoView.getLocationOnScreen(location);

                        Rect anchorRect = new Rect(location[0], location[1], location[0] + infoView.getMeasuredWidth(), location[1] + infoView.getMeasuredHeight());
                        int popWidth = activity.getResources().getDimensionPixelOffset(R.dimen.order_info_pop_width);

                        // A second tap while the popup is open is ignored. Otherwise a new popup
                        // replaces the shared one, at the configured width and wrapped height.
                        if (popupWindow == null || !popupWindow.isShowing()) {
                            popupWindow = new PopupWindow(popupView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            return;
                        }

                        CustomFontTextView shopByColor = (CustomFontTextView) popupView.findViewById(R.id.infoText);
                        shopByColor.setText(info);

                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popupWindow.dismiss();
                            }
                        });
                        // The background drawable, outside-touchable and focusable settings let a
                        // touch outside the popup close it.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setFocusable(true);
                        popupWindow.setAnimationStyle(R.style.PdpInfoAnimation);

                        final View container = infoView;

                        // post queues the show on the UI thread, to run after the current click
                        // handling returns. The popup opens against the icon at its top end.
                        infoView.post(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.showAsDropDown(container, 0, 0, Gravity.TOP | Gravity.END);
                            }
                        });
                    }
                });
            }
            ((CustomFontTextView) labelView).setText(message);
        }
    }

    /**
     * Holds one shipment row's views. It is stored in the row's tag and reused whenever the list
     * recycles the row.
     */
    public class ItemHolder {
        public CustomFontTextView trackButton;

        public CustomFontTextView cancelButton;
        public ImageView cancelDivider;

        public RelativeLayout buttonTray;

        public LinearLayout returnExchangeContainer;

        public LinearLayout exchangeButton;
        public LinearLayout returnButton;

        public CustomFontTextView returnHeader;
        public CustomFontTextView returnFooter;

        public CustomFontTextView exchangeHeader;
        public CustomFontTextView exchangeFooter;

        public ListView trackingList;

        public CustomFontTextView showHideButton;

        public LinearLayout planogramContainer;

        public ImageView tearBorderImage;

        public ShipmentHolder shipmentHolder;
    }

}
