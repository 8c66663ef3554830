/*
 * Shows an exchange for review and places it. onCreate reads the order, items, ids and the
 * initiate screen's request from the intent, writes the items and address into the layout, and
 * wires the submit button to placeExchange. placeExchange builds a JSON body from those fields and
 * sends it to OrderApiService.confirmExchange with request id 123. executeResult takes the answer:
 * on success it opens ExchangeConfirmationActivity with an address card and closes this screen,
 * otherwise it shows the error. getAddress is used at every step, so the address shown, the
 * address sent and the address on the card are the same.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.OrderApiService;
import com.valvavo.android.model.response.AddressBook;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.KeyValue;
import com.valvavo.android.model.response.OrderItem2;
import com.valvavo.android.model.response.PageSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review of an exchange before it is placed: each item with the new size and the reason, and the
 * address the exchange is picked up from and delivered to. Placing it opens the exchange
 * confirmation. Started by ExchangeInitiateActivity and InititateExchangeSelectAddressActivity.
 */
public class ExchangeOrderReviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parcelable order that holds the exchange and return addresses. It is null when the extra is
     * missing, and then no address is shown and placing is refused.
     */
    private AddressBook exchangeOrder;
    private ArrayList<OrderItem2> exchangeItems;
    private String orderId;
    private String ppsId;
    private String serviceType;
    /** The exchange request the initiate screen built (items with original and new sku, reason, order). */
    private String itemsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_order_review);
        initToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.my_exchange));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        exchangeOrder = intent.getParcelableExtra("_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING");
        exchangeItems = intent.getParcelableArrayListExtra("exchangeItems");
        orderId = intent.getStringExtra("_INTENT_EXTRA_ORDER_ID");
        ppsId = intent.getStringExtra("PPSID");
        serviceType = intent.getStringExtra("service_type");
        itemsMap = intent.getStringExtra("ITEMS_MAP");

        // One line per item: the name, then ", new size X" when a variant was picked, then ":
        // reason" from the fallback reason, for example "Shirt, new size M: Too small". The final
        // newline is trimmed off before display.
        StringBuilder items = new StringBuilder();
        if (exchangeItems != null) {
            for (OrderItem2 item : exchangeItems) {
                items.append(item.getName());
                if (item.getSelectedVariant() != null) {
                    items.append(", new size ").append(item.getSelectedVariant().getValue());
                }
                ChoiceOption reason = item.getFallbackReason();
                if (reason != null) {
                    items.append(": ").append(reason.getLabel());
                }
                items.append('\n');
            }
        }
        ((TextView) findViewById(R.id.review_items)).setText(items.toString().trim());
        DeliveryOption address = getAddress();
        if (address != null) {
            ((TextView) findViewById(R.id.review_address)).setText(address.getName() + "\n" + address.getAddressLine1());
        }
        findViewById(R.id.btn_submit_exchange).setOnClickListener(this);
    }

    /** The address chosen on the address screen, else the order's own return address. */
    private DeliveryOption getAddress() {
        // Without the order there is no address, and placeExchange treats null as an error.
        if (exchangeOrder == null) {
            return null;
        }
        return exchangeOrder.getExchangeAddress() != null ? exchangeOrder.getExchangeAddress() : exchangeOrder.getReturnAddress();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit_exchange) {
            placeExchange();
        }
    }

    private void placeExchange() {
        DeliveryOption address = getAddress();
        // Nothing is sent without items or an address, and both cases show the same error text.
        if (exchangeItems == null || exchangeItems.isEmpty() || address == null) {
            showMessage(getString(R.string.compact_address_error_text));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // The initiate screen's request is the base object. The fields put below overwrite any
            // of its keys with the same name, and a malformed string ends in the catch below.
            if (itemsMap != null && itemsMap.length() > 0) {
                body = new JSONObject(itemsMap);
            }
            body.put("orderId", orderId);
            body.put("ppsId", ppsId);
            body.put("serviceType", serviceType);
            body.put("addressId", address.getAddressId());
            body.put("pincode", address.getPincode());
            JSONArray items = new JSONArray();
            // Each line sends the order line and the old sku. The new sku and the reason keys are
            // added only when present, and the reason keys come from the primary and secondary
            // reasons rather than the fallback reason shown in the review text.
            for (OrderItem2 item : exchangeItems) {
                JSONObject line = new JSONObject();
                line.put("orderLineId", item.getOrderLineId());
                line.put("skuId", item.getSku());
                if (item.getSelectedVariant() != null) {
                    line.put("newSkuId", item.getSelectedVariant().getSku());
                }
                if (item.getPrimaryReason() != null) {
                    line.put("reasonId", item.getPrimaryReason().getKey());
                }
                if (item.getSecondaryReason() != null) {
                    line.put("subReasonId", item.getSecondaryReason().getKey());
                }
                items.put(line);
            }
            // Items already in the initiate screen's request are kept, and the list built here is
            // then not used.
            if (!body.has("items")) {
                body.put("items", items);
            }
        } catch (JSONException e) {
            showMessage(null);
            return;
        }
        showLoading(getString(R.string.please_wait));
        // The callback lands in executeResult, and 123 is the request id this screen gives its
        // only request.
        new OrderApiService().confirmExchange(getApplicationContext(), body, getActivityKey()).setCallback(this).setRequestId(123).execute();
    }

    @Override
    public void executeResult(ChainedRequest request) {
        // The screen may have closed while the request ran, and views and new activities are then
        // left alone.
        if (isFinishingOrDestroyed()) {
            return;
        }
        hideProgressDialog();
        if (request.isSuccess()) {
            Intent intent = new Intent(this, ExchangeConfirmationActivity.class);
            // the confirmation's address card: the address the exchange goes to
            DeliveryOption address = getAddress();
            KeyValue card = new KeyValue();
            card.setText(address.getName());
            card.setValue(address.getAddressLine1());
            card.setLabel(address.getAddressLine2());
            card.setHint(address.getPhone());
            PageSection review = new PageSection();
            review.setHeader(card);
            intent.putExtra("INTENT_EXTRA_RETURN_REVIEW_OBJECT", review);
            intent.putExtra("_INTENT_EXTRA_EXCHANGE_ORDER_JSON_STRING", exchangeOrder);
            intent.putExtra("_INTENT_EXTRA_ORDER_ID", orderId);
            startActivity(intent);
            finish();
        } else {
            showErrorResponse(request.getResponse());
        }
    }
}
