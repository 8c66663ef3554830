/*
 * Lets the user cancel an order: it loads the order's cancellable items, shows them with a reason
 * picker, a remarks field and policy text, and posts the cancellation. Loading starts from onRetry
 * with request code 125. onResponse stores the OrderCancel, which reaches renderOrderDetails
 * through populateBrands. The confirm button sends code 126, whose result either opens the
 * received screen or shows an error dialog. The chosen reason code lives in cancelReasonId, is set
 * from the reason dialog and is checked against the loaded reasons each time it is shown, and
 * orderCancel, the order id and the reason id are saved and restored across recreation.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.network.ApiRequest;
import com.valvavo.android.constants.ApiEndpoints;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.handler.CancelPolicyHandler;
import com.valvavo.android.handler.CancelResponseHandler;
import com.valvavo.android.model.DialogData;
import com.valvavo.android.model.OrderCancel;
import com.valvavo.android.model.OrderCancelThankYou;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.view.adapter.CancelSummaryAdapter;
import com.valvavo.android.view.adapter.ReasonAdapter;
import com.valvavo.android.view.dialog.ErrorDialog;
import com.valvavo.android.view.dialog.ReasonDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;
import com.valvavo.android.view.widget.FloatLabelSpinnerText;
import com.valvavo.android.view.widget.CartFullHeightListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelInitiateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cancellation details loaded by the code 125 response. Rendering, the request body and the
     * reason lookups all read from it, so they need it non-null.
     */
    private OrderCancel orderCancel;
    private String orderId;
    /**
     * Code of the chosen reason; empty or null means none is chosen, which blocks submission.
     */
    private String cancelReasonId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancel_initiate_activity);

        setupActionBar();

        findViewById(R.id.btn_confirm_cancellation).setOnClickListener(this);
        findViewById(R.id.cancel_reasons).setOnClickListener(this);

        // A fresh start takes the order id from the launching intent, and a recreation takes it
        // from the saved bundle.
        if (savedInstanceState == null) {
            orderId = getIntent().getStringExtra("order_id_for_cancel");
        } else {
            orderId = savedInstanceState.getString("order_id_for_cancel");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The slide transition is applied after finish so the screen leaves with that
            // animation.
            overridePendingTransition(R.anim.stay_as_is, R.anim.slide_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRetry(int requestCode, Object extraData) {
        // Every retry, whatever its request code, reloads the cancellable item list.
        requestCancelList();
    }

    /**
     * onResponse calls this right after storing the code 125 result, so rendering sees the new
     * details.
     */
    @Override
    protected void populateBrands() {
        renderOrderDetails();
    }


    private void setupActionBar() {
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Cancel Order");
    }


    /**
     * The loading view hides the form until the response arrives. Example: order id "A17" gives
     * the URL base + "/A17/cancel/list".
     */
    private void requestCancelList() {
        showLoading(true);
        requestOrderApi(ApiEndpoints.getOrderWithCancelItemList.getUrl(this)
                + "/" + orderId
                + "/cancel/list", 125);

    }

    private void requestOrderApi(String url, int requestCode) {

        // CancelResponseHandler parses the response, which is delivered to onResponse with the
        // given request code.
        new ApiRequest(this)
                .setUrl(url, getRequestHeaders()).setRequestCode(requestCode)
                .setListener(this).setParser(new CancelResponseHandler())
                .execute();
    }

    @Override
    public void onResponse(ApiResponse result) {
        super.onResponse(result);

        // Response type 6 is handled by request code; any other type goes to handleErrorResponse.
        if (result.getResponseType() == 6) {
            switch (result.getRequestCode()) {
                // cancellable items of the order
                case 125:
                    orderCancel = (OrderCancel) result.getData();
                    if(orderCancel != null) {
                        // The order value goes through AppUtils.toInt before it is sent as the
                        // event label.
                        AnalyticsTracker.trackEvent(null, "OrderCancellation", "CancelAttempt", Integer.valueOf(AppUtils.toInt(orderCancel.getOrderValue())).toString(), null);
                    }
                    populateBrands();
                    break;
                // result of the cancel request
                case 126:
                    OrderCancelThankYou thankYou = (OrderCancelThankYou) result.getData();
                    if (thankYou != null) {
                        // Status "0" or "2", in any letter case, counts as success; any other
                        // status shows the returned title and message in the error dialog. The
                        // tracked order value needs orderCancel from the 125 response.
                        if ("0".equalsIgnoreCase(thankYou.getStatus()) || "2".equalsIgnoreCase(thankYou.getStatus())) {
                            AnalyticsTracker.trackEvent(null, "OrderCancellation", "CancelSuccess", Integer.valueOf(AppUtils.toInt(orderCancel.getOrderValue())).toString(), null);
                            openCancelReceived(thankYou);
                        } else {
                            showErrorDialog(thankYou.getTitle(), thankYou.getMessage());
                        }
                    } else {
                        showMessage((String) null);
                    }
                    break;
                default:
                    break;
            }
        } else {
            handleErrorResponse(result);
        }
        // Runs after every response, success or not, to re-enable the confirm button and let
        // showLoading decide whether the form stays visible.
        setSubmitting(false);
        showLoading(false);
    }


    @Override
    protected boolean canRestoreViews() {
        // Saved views are restored only once order details have been loaded.
        return orderCancel != null;
    }

    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
        // OrderCancel is stored as a Parcelable, so the loaded details survive recreation without
        // a new request.
        outState.putParcelable("cancel_order_instance", orderCancel);
        outState.putString("order_id_for_cancel", orderId);
        outState.putString("order_cancel_reason_id", cancelReasonId);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        orderCancel = savedInstanceState.getParcelable("cancel_order_instance");
        orderId = savedInstanceState.getString("order_id_for_cancel");
        cancelReasonId = savedInstanceState.getString("order_cancel_reason_id");
    }

    /**
     * To set information about order
     */
    private void renderOrderDetails() {
        // With no details a generic message is shown. When isCancellable() is true, the error
        // dialog shows getReturnAddressLine() as its message and closes the screen on OK; when it
        // is false, the form is rendered.
        if (orderCancel != null) {
            if (orderCancel.isCancellable()) {
                showErrorDialog(orderCancel.getReturnAddressLine(), orderCancel.getOrderItemId());
            } else {
                findViewById(R.id.layout_initiate_cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_confirm_cancellation).setVisibility(View.VISIBLE);
                // Each optional row is shown only when its value is non-empty and is hidden
                // otherwise.
                if (!StringUtils.isEmpty(orderCancel.getOrderNo())) {
                    ((TextView) findViewById(R.id.orderid)).setText(orderCancel.getOrderNo());
                    findViewById(R.id.layout_order_id).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_order_id).setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(orderCancel.getOrderNumber())) {
                    ((TextView) findViewById(R.id.price_txt)).setText(orderCancel.getOrderNumber());
                    findViewById(R.id.layout_price).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_price).setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(orderCancel.getOrderDate())) {
                    ((TextView) findViewById(R.id.payment_mode)).setText(orderCancel.getOrderDate());
                    findViewById(R.id.layout_payment_mode).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_payment_mode).setVisibility(View.GONE);
                }

                if (!StringUtils.isEmpty(orderCancel.getCancelReason())) {
                    ((TextView) findViewById(R.id.cancel_money_refund)).setText(Html.fromHtml(orderCancel.getCancelReason()));
                    findViewById(R.id.cancel_money_refund).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.cancel_money_refund).setVisibility(View.GONE);
                }
                ((TextView) findViewById(R.id.coupon_cashback_label)).setText(orderCancel.getCancelStatus());
                ((TextView) findViewById(R.id.cancellation_note_label)).setText(orderCancel.getItemId());
                ((FloatLabelSpinnerText) findViewById(R.id.cancel_reasons)).setHint("Select reason for cancellation");
                // Re-checks the current reason id, such as one restored from saved state, against
                // the loaded reasons; an id not among them is cleared.
                setReasonText(cancelReasonId);

                setupSummaryList();
                setupPolicyText();
            }
        } else {
            showMessage((String) null);
        }

    }

    /*
    API for submitting cancellation
     */
    private void submitCancellation() {
        // Nothing is sent without a reason. The button stays disabled until onResponse runs
        // setSubmitting(false).
        if (validateReason()) {
            setSubmitting(true);
            requestApiWithParam(ApiEndpoints.getProcessCancelRequest.getUrl(this),
                    126, buildCancelJson());
        }
    }

    /**
     * Build json for cancellation.
     */
    private String buildCancelJson() {
        // Stays empty when no details are loaded or building the JSON throws, since json is
        // assigned only after every field is put.
        String json = "";
        if (orderCancel != null) {
            try {
                JSONObject cancelObj = new JSONObject();
                // putOpt skips a key whose value is null, so a null order field, amount, reason or
                // remark is left out of the body rather than sent as null.
                cancelObj.putOpt("OrderNo", orderCancel.getOrderNo());
                cancelObj.putOpt("OrderId", orderCancel.getOrderId2());
                // CancelMode is always sent as the string "5".
                cancelObj.putOpt("CancelMode", "5");
                cancelObj.putOpt("CancelAmount", getCancelAmount());
                cancelObj.putOpt("reasonid", getReasonId());
                cancelObj.putOpt("Remarks", getRemarks());
                cancelObj.putOpt("ItemList", buildItemList());

                json = cancelObj.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private void setSubmitting(boolean isSubmitting) {
        if (isSubmitting) {
            findViewById(R.id.btn_progress_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_confirm_cancellation).setEnabled(false);
        } else {
            findViewById(R.id.btn_progress_bar).setVisibility(View.GONE);
            findViewById(R.id.btn_confirm_cancellation).setEnabled(true);
        }
    }

    /**
     * The amount sent is the value of getPickupDate().
     */
    private String getCancelAmount() {
        return orderCancel.getPickupDate();
    }

    /**
     * return remarks
     */
    private String getRemarks() {
        return ((FloatLabelEditText) findViewById(R.id.remarks_tv)).getText();
    }

    private boolean validateReason() {
        if (StringUtils.isEmpty(cancelReasonId)) {
            showMessage("Please select cancel reason");
            return false;
        }

        return true;
    }

    /**
     * Returns id of selected reason.
     */
    private String getReasonId() {

        return cancelReasonId;
    }


    /**
     * Build json array of the items to cancel.
     */
    private JSONArray buildItemList() {
        JSONArray itemsArr = new JSONArray();
        // Copies each entry of getReasonNotes(), in order, into the ItemList array; the list must
        // be non-null.
        for (int i = 0; i < orderCancel.getReasonNotes().size(); i++) {
            itemsArr.put(orderCancel.getReasonNotes().get(i));
        }
        return itemsArr;
    }

    /**
     * To start activity when cancel process was a success
     */
    private void openCancelReceived(OrderCancelThankYou orderCancel) {

        // The thank-you result is passed on as the CANCELLED_ORDER extra; this activity does not
        // finish itself here.
        Intent cancelledIntent = new Intent(CancelInitiateActivity.this, CancelReceivedActivity.class);
        cancelledIntent.putExtra(AppConstants.CANCELLED_ORDER, orderCancel);
        startActivity(cancelledIntent);
    }


    @Override
    public void onClick(View v) {

        // The reason field opens the picker, and the confirm button validates and submits.
        switch (v.getId()) {
            case R.id.cancel_reasons:
                showReasonDialog(v);

                break;
            case R.id.btn_confirm_cancellation:
                submitCancellation();

                break;
        }

    }

    /**
     * To set order Summary list
     */
    private void setupSummaryList() {

        // Lists the loaded items together with the order number; the last adapter argument is an
        // empty string.
        CancelSummaryAdapter summaryAdapter = new CancelSummaryAdapter(this, orderCancel.getItems(), orderCancel.getOrderNo(), "");

        ((CartFullHeightListView) findViewById(R.id.listview_summary)).setAdapter(summaryAdapter);
    }

    /**
     * True hides the form behind the loading view. False hides the loading view and shows the form
     * only when details are loaded, have at least one item and isCancellable() is false. Because
     * onResponse calls this after rendering, it decides the final visibility, so an order with no
     * items keeps the form hidden.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            findViewById(R.id.interestial_view).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_initiate_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_confirm_cancellation).setVisibility(View.GONE);
        } else {
            findViewById(R.id.interestial_view).setVisibility(View.GONE);
            if (orderCancel != null && orderCancel.getItems().size() != 0 && !orderCancel.isCancellable()) {
                findViewById(R.id.layout_initiate_cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_confirm_cancellation).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_initiate_cancel).setVisibility(View.GONE);
                findViewById(R.id.btn_confirm_cancellation).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Setup policy text. Only show policy when all info is available.
     */
    private void setupPolicyText() {
        TextView policyText = (TextView) findViewById(R.id.text_cancel_policy);
        if (isPolicyAvailable()) {
            policyText.setVisibility(View.VISIBLE);
            // Replaces every occurrence of getBankName() in the getIfscCode() text with
            // getAccountHolder(), then highlights that inserted text. Example: "See {p} here" with
            // bank name "{p}" and holder "policy" becomes "See policy here" with "policy"
            // highlighted.
            String tempStr = orderCancel.getIfscCode().replace(orderCancel.getBankName(), orderCancel.getAccountHolder());
            SpannableStringBuilder spnStr = new SpannableStringBuilder(tempStr);
            policyText.setText(AppUtils.highlightText(this, spnStr, tempStr, orderCancel.getAccountHolder()));
            policyText.setClickable(true);
            // A tap on a colored span opens the page at getAccountNumber().
            setupPolicyLinkHandler(policyText);
        } else {
            policyText.setVisibility(View.GONE);
        }
    }

    /**
     * Check if any field necessary for policy is empty or not. Return false if any one of them is not available.
     */
    private boolean isPolicyAvailable() {
        // All four values are required: the text template, the part to replace, its replacement
        // and the URL opened by the policy tap.
        if (StringUtils.isEmpty(orderCancel.getIfscCode())
                || StringUtils.isEmpty(orderCancel.getBankName())
                || StringUtils.isEmpty(orderCancel.getAccountNumber())
                || StringUtils.isEmpty(orderCancel.getAccountHolder())) {
            return false;
        }
        return true;
    }

    /**
     * To show and process Reason dialog
     */
    private void showReasonDialog(View view) {
        // The picker opens only when reasons were loaded; otherwise the click does nothing.
        if (orderCancel != null && orderCancel.getReasons() != null && orderCancel.getReasons().size() != 0) {

            // Dialog id 1016 routes the chosen row to onDialogListItemClick.
            DialogData dialogData = new DialogData(1016, "Select Reason", null, null);
            ReasonAdapter adapter = new ReasonAdapter<>(this, orderCancel.getReasons());
            // Preselects the current reason, or -1 for none; findReasonIndex also clears
            // cancelReasonId when the code is not found.
            adapter.setSelectedPosition(findReasonIndex(cancelReasonId));
            dialogData.setListAdapter(adapter);
            ReasonDialog dialog = ReasonDialog.newInstance(dialogData);
            dialog.setDialogListener(this);
            dialog.show(getSupportFragmentManager(), dialogData.getDialogIdString());
        }
    }

    /*
  * getting reason text
   */
    private String findReasonText(String reason) {
        // Besides returning the display text, this sets cancelReasonId: to the given code when it
        // matches a reason code case-insensitively, and to "" otherwise. Example: with reason
        // codes "R1" and "R2", input "r2" keeps "r2" as the id and returns the text of "R2", while
        // input "R9" clears the id and returns "".
        if (!StringUtils.isEmpty(reason)) {
            for (int i = 0; i < orderCancel.getReasons().size(); i++) {
                if (reason.equalsIgnoreCase(orderCancel.getReasons().get(i).getCode())) {

                    cancelReasonId = reason;
                    return orderCancel.getReasons().get(i).getText();
                }
            }
        }
        cancelReasonId = "";
        return "";
    }

    /**
     * find reason id index
     */
    private int findReasonIndex(String reasonIndex) {
        // Uses the same matching and has the same side effect on cancelReasonId as findReasonText,
        // but returns the matching index or -1.
        if (!StringUtils.isEmpty(reasonIndex)) {
            for (int i = 0; i < orderCancel.getReasons().size(); i++) {
                if (reasonIndex.equalsIgnoreCase(orderCancel.getReasons().get(i).getCode())) {
                    cancelReasonId = reasonIndex;
                    return i;
                }
            }
        }
        cancelReasonId = "";
        return -1;
    }

    @Override
    public void onDialogListItemClick(int requestCode, android.support.v4.app.DialogFragment dialog, AdapterView<?> parent, View view, int position, long id) {
        switch (requestCode) {

            case 1016:
                // The clicked position indexes the same getReasons() list that the ReasonAdapter
                // shows.
                cancelReasonId = orderCancel.getReasons().get(position).getCode();
                setReasonText(cancelReasonId);
                break;
        }
        super.onDialogListItemClick(requestCode, dialog, parent, view, position, id);
    }

    private void setReasonText(String cancelReasonId) {


        // Goes through findReasonText, so the field shows a reason only when its code is in the
        // loaded list.
        String reason = findReasonText(cancelReasonId);

        // An unknown or empty reason resets the field to its hint with no text.
        if (StringUtils.isEmpty(reason)) {
            ((FloatLabelSpinnerText) findViewById(R.id.cancel_reasons)).setHint("Select reason for cancellation");
            ((FloatLabelSpinnerText) findViewById(R.id.cancel_reasons)).setText("");
        } else {
            ((FloatLabelSpinnerText) findViewById(R.id.cancel_reasons)).setText(reason);
        }

    }

    private void showErrorDialog(String message, String orderNo) {
        // Error dialog with id 1020, whose positive button closes this activity in
        // onDialogPositiveClick.
        DialogData data = new DialogData(1020, message,
                null, orderNo);
        data.setPending(true);
        data.setFooter(getString(R.string.ok));
        data.setDialogStyle(3);
        // Showing a dialog fragment after state is saved throws IllegalStateException; it is
        // logged here so the activity does not crash.
        try {
            ErrorDialog.newInstance(data).show(getSupportFragmentManager(), data.getDialogIdString());
        } catch (IllegalStateException e) {
            AppUtils.log("Exception while displaying error message in Cancel Initiate activity. Message from exception : " + e.getMessage(), false);
        }
    }

    @Override
    public void onDialogPositiveClick(int requestCode, android.support.v4.app.DialogFragment dialog, View v) {
        switch (requestCode) {
            case 1020:
                // OK on the 1020 dialog finishes the screen, both for the non-cancellable notice
                // and for failed submissions.
                finish();
                break;
        }
        super.onDialogPositiveClick(requestCode, dialog, v);
    }

    /**
     * To process clicks on policy link
     */
    private void setupPolicyLinkHandler(TextView policyText) {
        policyText.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

                // Only ACTION_UP is checked. The touch point is moved into text coordinates by
                // removing padding and adding scroll, then mapped to a line and a character
                // offset.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Any ForegroundColorSpan covering that offset counts as the link.
                    ForegroundColorSpan[] link = buffer.getSpans(off, off,
                            ForegroundColorSpan.class);

                    if (link.length != 0) {
                        openWebPage(orderCancel.getAccountNumber(), "Cancellation Policy");
                    }
                }
                // Returns false for every event without calling the LinkMovementMethod base
                // method, so its own link handling and scrolling do not run.
                return false;
            }
        });
    }

    private void requestApiWithParam(String url, int responseMessageType, String postData) {
        // Sends postData with setMethod(2) and parses the reply with CancelPolicyHandler; the
        // result reaches onResponse under the given code, 126 for a cancellation.
        new ApiRequest(this)
                .setUrl(url, getRequestHeaders()).setRequestCode(responseMessageType)
                .setListener(this).setPostData(postData)
                .setMethod(2).setParser(new CancelPolicyHandler())
                .submit();
    }
}
