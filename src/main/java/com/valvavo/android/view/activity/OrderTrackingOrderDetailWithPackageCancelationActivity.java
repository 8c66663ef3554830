package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.parser2.OrderResponseParser;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.adapter.OrderTrackingAdapter;

import java.util.ArrayList;

/**
 * One order's detail at package level: each docket of the order with its items, tracking state and
 * the cancel, return and exchange actions that OrderTrackingAdapter offers for it. Opened from the
 * order list (product_order_id / product_store_order_id, is_order_archived, platform), from the
 * thank-you page (order_email_from_thanku for guests) and from the "pt" deep link
 * (order_no_frm_deeplink). The order is loaded from the order-details endpoint, or the archived one.
 */
public class OrderTrackingOrderDetailWithPackageCancelationActivity extends BaseActivity {

    private static final int ORDER_DETAIL_REQUEST = 76;
    private static final int TRACKING_REQUEST = 103;

    private String orderId;
    private String storeOrderId;
    private String platform;
    private String guestEmail;
    private String highlightItemId;
    private boolean archived;
    private ReturnDetails orderDetail;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking_order_detail_with_package_cancelation);
        initToolbar();
        listView = (ListView) findViewById(R.id.order_tracking_listview);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("product_order_id");
        storeOrderId = intent.getStringExtra("product_store_order_id");
        if (orderId == null) {
            orderId = intent.getStringExtra("order_no_frm_deeplink");
        }
        if (orderId == null) {
            orderId = storeOrderId;
        }
        // the deep link names the store order alone: the return and exchange screens get it as the store order id
        if (storeOrderId == null) {
            storeOrderId = orderId;
        }
        platform = intent.getStringExtra("platform");
        archived = intent.getBooleanExtra("is_order_archived", false);
        highlightItemId = intent.getStringExtra("item_id");
        guestEmail = intent.getStringExtra("order_email_from_thanku");
        if (guestEmail == null) {
            guestEmail = intent.getStringExtra("order_detail_guest_email");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setToolbarTitle(getString(R.string.order_tracker_order_detail_title) + (orderId != null ? orderId : ""));
        }
        if (orderDetail == null) {
            // the guest tracking screen hands on the order it fetched by number and email
            orderDetail = intent.getParcelableExtra("order_detail_obj");
            if (orderDetail == null) {
                fetchOrderDetails();
            } else {
                onRestoreReady();
            }
        }
    }

    private void fetchOrderDetails() {
        if (orderId == null) {
            showMessage(getString(R.string.common_error_msg));
            return;
        }
        if (!AppHelper.isNetworkConnected(this)) {
            showMessage("Internet not available. Please check your network settings.");
            return;
        }
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        if (archived) {
            CacheRouter.getInstance().fetchArchivedOrderDetails(this, orderId, getActivityKey(), platform, new OrderResponseParser(RemoteConfig.getInstance(this).getMessages()))
                    .setCallback(this).setRequestId(ORDER_DETAIL_REQUEST).execute();
        } else {
            CacheRouter.getInstance().fetchOrderDetails(this, orderId, getActivityKey(), platform, new OrderResponseParser(RemoteConfig.getInstance(this).getMessages()))
                    .setCallback(this).setRequestId(ORDER_DETAIL_REQUEST).execute();
        }
    }

    @Override
    public void onBlock(ResponseHolder holder) {
        super.onBlock(holder);
        if (holder.getPageIndex() != ORDER_DETAIL_REQUEST) {
            return;
        }
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof ArrayList
                && !((ArrayList) holder.getRawData()).isEmpty()) {
            orderDetail = (ReturnDetails) ((ArrayList) holder.getRawData()).get(0);
            onRestoreReady();
        } else if (holder.getWarnings() != null && !holder.getWarnings().isEmpty()) {
            showMessage(holder.getWarnings().get(0));
        } else {
            showMessage(holder.getMessage());
        }
    }

    @Override
    protected Object saveState() {
        return orderDetail;
    }

    @Override
    protected void restoreState(Object state) {
        orderDetail = (ReturnDetails) state;
    }

    @Override
    protected boolean canRestoreViews() {
        return orderDetail != null;
    }

    @Override
    protected void onRestoreReady() {
        if (orderDetail == null) {
            return;
        }
        ((TextView) findViewById(R.id.txtv_order_id)).setText(
                getString(R.string.order_tracker_order_detail_title) + orderDetail.getUniqueKey());
        listView.setAdapter(new OrderTrackingAdapter(this, orderDetail, guestEmail, highlightItemId,
                platform, orderId, storeOrderId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, return or exchange started from a package changes the order: load it again.
        if (requestCode == TRACKING_REQUEST && resultCode == RESULT_OK) {
            fetchOrderDetails();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
