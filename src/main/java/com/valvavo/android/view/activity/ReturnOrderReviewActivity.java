package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.model.CategoryGroup;
import com.valvavo.android.model.response.Address2;
import com.valvavo.android.model.response.CartItemDetails;
import com.valvavo.android.model.response.ChoiceOption;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.PageSection;
import com.valvavo.android.model.response.ProductSummary;
import com.valvavo.android.model.response.ResponseHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review of a return before it is placed: the items with their reasons, the pickup (or self-ship)
 * address and the refund mode chosen here. Submitting sends the return and opens the thank-you
 * screen with the same address and items. Started by InitiateReturnsSelectAddressActivity.
 */
public class ReturnOrderReviewActivity extends BaseActivity implements View.OnClickListener {

    private DeliveryOption returnAddress;
    private ArrayList<CartItemDetails> returnItems;
    private ArrayList<ProductSummary> refundModes;
    private String orderId;
    private String orderReleaseId;
    private String serviceType;
    private RadioGroup refundGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_order_review);
        initToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.initiate_return_activity_action_bar_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        returnAddress = intent.getParcelableExtra("INTENT_EXTRA_RETURN_ADDRESS_OBJECT");
        returnItems = (ArrayList) intent.getSerializableExtra("INTENT_EXTRA_ITEM_TO_RETURN");
        if (returnItems == null) {
            returnItems = intent.getParcelableArrayListExtra("INTENT_EXTRA_ITEM_TO_RETURN");
        }
        CategoryGroup refundMode = intent.getParcelableExtra("_INTENT_EXTRA_REFUND_MODE");
        refundModes = refundMode == null ? null : refundMode.getProductSummaries();
        orderId = intent.getStringExtra("_INTENT_EXTRA_ORDER_ID");
        orderReleaseId = intent.getStringExtra("_INTENT_EXTRA_ORDER_RELEASE_ID");
        serviceType = intent.getStringExtra("service_type");

        StringBuilder items = new StringBuilder();
        if (returnItems != null) {
            for (CartItemDetails item : returnItems) {
                items.append(item.getName()).append(" (").append(item.getSku()).append(")");
                ChoiceOption reason = item.getSecondaryReason() != null ? item.getSecondaryReason() : item.getPrimaryReason();
                if (reason != null) {
                    items.append(": ").append(reason.getLabel());
                }
                items.append('\n');
            }
        }
        ((TextView) findViewById(R.id.review_items)).setText(items.toString().trim());
        if (returnAddress != null) {
            ((TextView) findViewById(R.id.review_address)).setText(returnAddress.getName() + "\n" + returnAddress.getAddress());
        }

        refundGroup = (RadioGroup) findViewById(R.id.refund_mode_group);
        if (refundModes != null) {
            for (int i = 0; i < refundModes.size(); i++) {
                RadioButton button = new RadioButton(this);
                button.setId(View.generateViewId());
                button.setTag(i);
                button.setText(refundModes.get(i).getTitle());
                refundGroup.addView(button);
                if (i == 0) {
                    button.setChecked(true);
                }
            }
        }
        findViewById(R.id.btn_submit_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit_return) {
            submitReturn();
        }
    }

    /**
     * The return names the order, the shipment, each item with its reason codes and comment, the
     * address and service type, and the refund mode picked (none when no mode was offered).
     */
    private void submitReturn() {
        if (returnItems == null || returnItems.isEmpty() || returnAddress == null) {
            showMessage(getString(R.string.compact_address_error_text));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", orderId);
            body.put("shipmentId", orderReleaseId);
            JSONArray items = new JSONArray();
            for (CartItemDetails item : returnItems) {
                JSONObject line = new JSONObject();
                line.put("skuId", item.getSku());
                line.put("quantity", item.getQuantity());
                if (item.getPrimaryReason() != null) {
                    line.put("reasonId", item.getPrimaryReason().getKey());
                }
                if (item.getSecondaryReason() != null) {
                    line.put("subReasonId", item.getSecondaryReason().getKey());
                }
                line.put("comment", item.getReasonComment());
                items.put(line);
            }
            body.put("items", items);
            body.put("addressId", returnAddress.getAddressId());
            body.put("pincode", returnAddress.getPincode());
            body.put("serviceType", serviceType);
            View checked = refundGroup.findViewById(refundGroup.getCheckedRadioButtonId());
            if (checked != null && refundModes != null) {
                body.put("refundMode", refundModes.get((Integer) checked.getTag()).getTitle());
            }
        } catch (JSONException e) {
            showMessage(null);
            return;
        }
        showLoading(getString(R.string.please_wait));
        CacheRouter.getInstance().initiateReturn(getApplicationContext(), body, getActivityKey()).setCallback(this).setRequestId(91).execute();
    }

    @Override
    public void executeResult(ChainedRequest request) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        hideProgressDialog();
        ResponseHolder holder = request.getResponse();
        if (request.isSuccess()) {
            Intent intent = new Intent(this, ReturnThankYouActivity.class);
            intent.putExtra("INTENT_EXTRA_RETURN_ADDRESS_OBJECT", returnAddress);
            intent.putExtra("INTENT_EXTRA_RETURN_REVIEW_OBJECT", refundReview(holder));
            intent.putParcelableArrayListExtra("return_info", returnItems);
            intent.putExtra("_INTENT_EXTRA_ORDER_ID", orderId);
            startActivity(intent);
            finish();
        } else {
            showErrorResponse(holder);
        }
    }

    /** The thank-you screen's refund block: the return's refund amount (street) and mode (city), as it reads them. */
    private static PageSection refundReview(ResponseHolder holder) {
        PageSection review = new PageSection();
        try {
            JSONObject refund = new JSONObject(String.valueOf(holder.getRawData())).getJSONObject("returnRefundDetailsEntry");
            Address2 footer = new Address2();
            footer.setStreet(refund.optString("refundAmount"));
            footer.setCity(refund.optString("refundMode"));
            review.setFooter(footer);
        } catch (JSONException e) {
            // no refund details in the answer: the block stays out
        }
        return review;
    }
}
