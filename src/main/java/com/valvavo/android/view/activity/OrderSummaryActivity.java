package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.CartDataHolder;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.model.response.ProductDetail;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ShipmentGroup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.model.response.voucher.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Order review before payment, opened by the address steps of checkout (and the guest checkout)
 * with the chosen address id. It loads the bag, lists its lines and totals, lets the user add gift
 * wrap, and hands the cart id, context, totals, item count, COD limits, address and gift-wrap state
 * to CheckoutPaymentActivity.
 */
public class OrderSummaryActivity extends BaseActivity implements View.OnClickListener {

    static final int LOAD_SUMMARY = 45;
    static final int GIFT_WRAP_REQUEST = 303;
    static final int PAYMENT_METHODS = 46;

    private CartData cart;
    private boolean giftWrapApplied;
    private Bundle giftWrapData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        setupToolbar();
        setToolbarTitle(getString(R.string.order_summary));
        findViewById(R.id.order_summary_pay).setOnClickListener(this);
        findViewById(R.id.order_summary_gift_wrap).setOnClickListener(this);
        // The confirm button is hidden when the opener asks for a read-only summary.
        if (getIntent().getBooleanExtra("is_cofirm_button_hide", false)) {
            findViewById(R.id.order_summary_pay).setVisibility(View.GONE);
        }
        loadSummary();
    }

    private void loadSummary() {
        setInterstitialVisible(null, true);
        CacheRouter.getInstance().load(this, new HashMap<String, String>(), getActivityKey())
                .setCallback(this).setRequestId(LOAD_SUMMARY).execute();
    }

    @Override
    public void executeResult(ChainedRequest request) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        ResponseHolder holder = request.getResponse();
        if (holder.getPageIndex() == PAYMENT_METHODS) {
            setInterstitialVisible(null, false);
            if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof CheckoutData) {
                startActivity(buildPaymentIntent((CheckoutData) holder.getRawData()));
            } else {
                showErrorResponse(holder);
            }
            return;
        }
        if (holder.getPageIndex() != LOAD_SUMMARY) {
            super.executeResult(request);
            return;
        }
        setInterstitialVisible(null, false);
        if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof CartData) {
            showSummary((CartData) holder.getRawData());
        } else {
            showErrorResponse(holder);
        }
    }

    void showSummary(CartData data) {
        cart = data;
        CartDataHolder.getInstance().setResponse(data);
        StringBuilder lines = new StringBuilder();
        if (data.getItems() != null) {
            for (ProductDetails item : data.getItems()) {
                lines.append(item.getName()).append("  x").append(item.getQuantity()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.order_summary_items)).setText(lines.toString().trim());
        OrderTotals totals = data.getOrderTotals();
        String payable = totals == null ? null : totals.getPayableAmount();
        ((TextView) findViewById(R.id.order_summary_total)).setText(
                getString(R.string.rupee_symbol) + (payable == null ? "0" : payable));
        findViewById(R.id.order_summary_pay).setEnabled(data.getItems() != null && !data.getItems().isEmpty());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_summary_pay) {
            openPayment();
        } else if (v.getId() == R.id.order_summary_gift_wrap) {
            Intent intent = new Intent(this, GiftWrapActivity.class);
            if (giftWrapData != null) {
                intent.putExtras(giftWrapData);
            }
            intent.putExtra(AppConstants.giftWrapItemsCountKey, cart == null || cart.getItems() == null ? 0 : cart.getItems().size());
            startActivityForResult(intent, GIFT_WRAP_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GIFT_WRAP_REQUEST && resultCode == RESULT_OK && data != null) {
            giftWrapData = data.getExtras();
            giftWrapApplied = true;
            ((TextView) findViewById(R.id.order_summary_gift_wrap)).setText(R.string.gift_wrap_added);
        }
    }

    /** The payment step: the stand-in's payment methods, the chosen address and the bag's lines. */
    Intent buildPaymentIntent(CheckoutData methods) {
        Intent intent = buildPaymentIntent();
        intent.putParcelableArrayListExtra(AppConstants.paymentOptionsKey, methods.getPromotions());
        intent.putExtra("formSubmitUrl", methods.getLanguageCode());
        intent.putExtra("csrfToken", methods.getCurrencyCode());
        ProductItem address = methods.getBillingAddress();
        if (methods.getShippingAddress() != null && methods.getShippingAddress().getItems() != null) {
            for (Object item : methods.getShippingAddress().getItems()) {
                if (((ProductItem) item).getZone() != null && ((ProductItem) item).getZone().equals(getIntent().getStringExtra("address_id"))) {
                    address = (ProductItem) item;
                }
            }
        }
        intent.putExtra("address_data", address);
        ShipmentGroup lines = new ShipmentGroup();
        ArrayList<ProductDetail> items = new ArrayList<>();
        if (cart.getItems() != null) {
            for (ProductDetails line : cart.getItems()) {
                // the fields the confirmation reads: the sku in name, the quantity in colour
                ProductDetail item = new ProductDetail();
                item.setName(line.getSku());
                item.setColor(line.getQuantity());
                item.setBrand(line.getName());
                items.add(item);
            }
        }
        lines.setItems(items);
        lines.setAddress(cart.getOrderTotals() == null ? new OrderTotals() : cart.getOrderTotals());
        intent.putExtra("order_items", lines);
        return intent;
    }

    Intent buildPaymentIntent() {
        Intent intent = new Intent(this, CheckoutPaymentActivity.class);
        OrderTotals totals = cart.getOrderTotals();
        intent.putExtra("total_amount", totals == null ? null : totals.getPayableAmount());
        intent.putExtra(AppConstants.cartIdKey, cart.getId());
        intent.putExtra(AppConstants.cartContextKey, cart.getContext());
        intent.putExtra("no_of_items", cart.getItems() == null ? 0 : cart.getItems().size());
        intent.putExtra("minCOD", cart.getMinCod());
        intent.putExtra("maxCOD", cart.getMaxCod());
        intent.putExtra(AppConstants.codApplicableKey, cart.isCodAvailable());
        intent.putExtra("address_id", getIntent().getStringExtra("address_id"));
        intent.putExtra("applied_valvavo_credits", getIntent().getStringExtra("applied_valvavo_credits"));
        intent.putExtra("isGiftWrapApplied", giftWrapApplied);
        return intent;
    }

    private void openPayment() {
        if (cart == null) {
            loadSummary();
            return;
        }
        // the payment methods (and the addresses) come from the payment step's request
        setInterstitialVisible(null, true);
        CacheRouter.getInstance().lock(this, new HashMap<String, String>(), getActivityKey())
                .setCallback(this).setRequestId(PAYMENT_METHODS).execute();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.order_summary);
    }
}
