/*
 * Runs a two-step card screen. In the form step the user enters a card number and PIN; APPLY
 * validates them and sends request 109, whose Coupon answer is stored in paybackInfo and switches
 * to the result step, which shows the balance. In that step REDEEM NOW checks name, amount and the
 * terms box against the balance and sends request 110, which ends with RESULT_OK. Request 111
 * sends the card number alone, and the edit view clears paybackInfo to go back to the form;
 * paybackInfo survives recreation through the instance-state bundle, and refreshViews picks the
 * step from it.
 */
package com.valvavo.android.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.Coupon;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;

public class PayBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Card number and PIN are read in both steps, because the redeem request sends them again with
     * the name and the amount.
     */
    private FloatLabelEditText cardNumberField;
    private FloatLabelEditText pinField;
    /**
     * Only one of resultLayout and formLayout is shown at a time; isFormVisible reads formLayout
     * to decide what the shared button does.
     */
    private View resultLayout;
    private FloatLabelEditText nameField;
    private FloatLabelEditText amountField;
    private CheckBox termsCheckBox;
    private View formLayout;
    private CustomFontTextView termsLinkText;
    private CustomFontTextView pointsMsgText;
    private CustomFontTextView mobileNoText;
    /**
     * Balance from the last lookup; null means the form step is shown.
     */
    private Coupon paybackInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_back_layout);
        // Views must be looked up before refreshViews, which uses formLayout and resultLayout.
        onDone();
        setupToolbar();
        refreshViews();
    }

    protected void refreshViews() {
        if (paybackInfo != null) {
            setFormVisible(false);
            showPaybackInfo(paybackInfo);
        } else {
            setFormVisible(true);
        }
    }

    @Override
    protected void restoreViewStates(Bundle savedInstanceState) {
        super.restoreViewStates(savedInstanceState);
        // It may be null when the state was saved during the form step, and refreshViews then
        // shows the form.
        paybackInfo = (Coupon) savedInstanceState.getParcelable("payback");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("payback", paybackInfo);
    }

    private void onDone() {
        resultLayout = findViewById(R.id.result_view_layout);
        formLayout = findViewById(R.id.payback_form_layout);
        cardNumberField = (FloatLabelEditText) findViewById(R.id.edt_mobile_payback_card_no);
        pinField = (FloatLabelEditText) findViewById(R.id.edt_payback_pin);
        nameField = (FloatLabelEditText) findViewById(R.id.edt_name);
        amountField = (FloatLabelEditText) findViewById(R.id.edt_amount);
        termsCheckBox = (CheckBox) findViewById(R.id.tnc_chk_box);
        termsLinkText = (CustomFontTextView) findViewById(R.id.text_terms_of_use_payback);
        findViewById(R.id.btn_apply_redeem).setOnClickListener(this);
        findViewById(R.id.payback_edit_view).setOnClickListener(this);
        findViewById(R.id.forgot_pwd).setOnClickListener(this);
        termsLinkText.setOnClickListener(this);
        mobileNoText = (CustomFontTextView) findViewById(R.id.mobile_no_tv);
        pointsMsgText = (CustomFontTextView) findViewById(R.id.points_msg_tv);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.payback_label);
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
    public void onBlock(ResponseHolder ob) {
        // Loading is cleared first for every answer, so the form is usable again even after an
        // error.
        setLoading(false);
        super.onBlock(ob);
        // With getMaxRetries() equal to 6, the page index decides what happens; any other value
        // goes to showErrorResponse.
        if (ob.getMaxRetries() == 6) {
            switch (ob.getPageIndex()) {
                case 109:
                    paybackInfo = (Coupon) ob.getRawData();
                    refreshViews();
                    break;
                case 110:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 111:
                    try {
                        // The dialog appears only when the request's callback reports selected and
                        // the message is not blank; an exception while it is built or shown leaves
                        // the screen as it is.
                        if (ob.getCallback().isSelected()) {
                            String msg = ob.getMessage();
                            if (!StringHelper.isBlank(msg)) {
                                DialogParams params = new DialogParams(1020, getString(R.string.payback_title), null, msg);
                                params.setPositiveButton(getString(R.string.ok));
                                params.setThemeId(3);
                                MessageDialog dialog = MessageDialog.newInstance(params);
                                dialog.show(getSupportFragmentManager(), params.getDialogTag());
                            }
                        }
                    } catch (Exception ex) {
                        // the message dialog is skipped on failure
                    }
                default:
                    break;
            }
        } else {
            showErrorResponse(ob);
        }
    }



    @Override
    public void onClick(View v) {
        // The one button does two jobs, chosen by which step is visible.
        switch (v.getId()) {
            case R.id.btn_apply_redeem:
                if (isFormVisible()) {
                    submitCardRedeem();
                } else {
                    submitNameRedeem();
                }
                break;
            case R.id.forgot_pwd:
                // This request needs only a valid card number, not the PIN.
                if (validateCardNumber()) {
                    submitCardLookup();
                }
                break;
            case R.id.payback_edit_view:
                // Clearing the balance here means a later recreation also comes back to the form.
                paybackInfo = null;
                setFormVisible(true);
                break;
            case R.id.text_terms_of_use_payback:
                openTermsOfUse();
                break;
        }
    }

    private void openTermsOfUse() {
        String url = AppHelper.appendMobileAppFlag("https://www.shop.example/support/faq/");
        openWebPage(url, "Payback Terms of Service");
    }

    private void submitCardRedeem() {
        // Validates the card number and then the PIN; the 109 answer fills the result step.
        if (validatePin()) {
            setLoading(true);
            StringBuilder builder = new StringBuilder();
            builder.append("?paybackNo=").append(cardNumberField.getText().toString()).append(
                    "&paybackPin=").append(pinField.getText().toString());
            sendPaybackRequest(ApiEndpoint.getPayBackApi, builder.toString(), 109);
        }
    }

    private void submitNameRedeem() {
        if (validateRedeem()) {
            setLoading(true);
            // the card looked up, with the name and the amount to redeem
            sendPaybackRequest(ApiEndpoint.getPayBackApi, "?paybackNo=" + cardNumberField.getText().toString().trim()
                    + "&paybackPin=" + pinField.getText().toString().trim() + "&name=" + Uri.encode(nameField.getText().toString().trim())
                    + "&amount=" + amountField.getText().toString().trim(), 110);
        }
    }

    /** The answer comes back to onBlock under the request id: 109 the balance, 110 redeemed, 111 the PIN sent. */
    private void sendPaybackRequest(ApiEndpoint endpoint, String query, int requestId) {
        CacheRouter.getInstance().sendPaybackRequest(this, endpoint.getApiUrl(this) + query, getActivityKey())
                .setCallback(this).setRequestId(requestId).execute();
    }

    /**
     * Accepts a trimmed length of exactly 10, or of 16 or more; 9 and 12 fail while 10 and 16
     * pass, and the characters themselves are not checked.
     */
    private boolean validateCardNumber() {
        String cardNumber = cardNumberField.getText().toString().trim();
        if (StringHelper.isBlank(cardNumber)) {
            showErrorAndFocus(getString(R.string.payback_required_field), cardNumberField);
            return false;
        } else if (cardNumber.length() < 10) {
            showErrorAndFocus(getString(R.string.invalid_payback), cardNumberField);
            return false;
        } else if (cardNumber.length()>10 && cardNumber.length()<16) {
            showErrorAndFocus(getString(R.string.invalid_payback), cardNumberField);
            return false;
        }
        return true;
    }

    private boolean validatePin() {
        // The card number is checked first, so its error is shown before a missing PIN is
        // reported.
        if (!validateCardNumber()){
            return false;
        }
        String cardPin = pinField.getText().toString().trim();

        if (StringHelper.isBlank(cardPin)) {
            showErrorAndFocus(getString(R.string.payback_pin_reuired_field), pinField);
            return false;
        }
        return true;
    }

    /**
     * The checks run in order: name, amount present, amount numeric, terms accepted, then balance;
     * the first failure shows its message and stops.
     */
    private boolean validateRedeem() {
        String name = nameField.getText().toString().trim();
        String amount = amountField.getText().toString().trim();
        if (StringHelper.isBlank(name)) {
            showErrorAndFocus("Please enter name ", nameField);
            return false;
        }

        if (StringHelper.isBlank(amount)) {
            showErrorAndFocus(getString(R.string.please_enter_redeem_points), amountField);
            return false;
        }

        if (!AppHelper.isNumeric(amount)) {
            showErrorAndFocus(getString(R.string.please_enter_valid_redeem_points), amountField);
            return false;
        }
        if (!termsCheckBox.isChecked()) {
            showErrorAndFocus(getString(R.string.please_accept_terms_of_use), termsCheckBox);
            return false;
        }
        // Integer division: getMinAmount() 250 with getQuantity() 4 gives 62, the same figure that
        // showPaybackInfo displays.
        int oneRupee = paybackInfo.getMinAmount() / paybackInfo.getQuantity();
        // isNumeric() passing does not ensure a long can be parsed. A decimal or overlong value
        // is reported as invalid here.
        long points;
        try {
            points = Long.parseLong(amountField.getText().toString().trim());
        } catch (NumberFormatException e) {
            showErrorAndFocus(getString(R.string.please_enter_valid_redeem_points), amountField);
            return false;
        }
        // An amount equal to the balance is allowed: with 62 available, 62 passes and 63 shows the
        // balance error.
        if (points > oneRupee) {
            showMessage(getString(R.string.enough_balance_error));
            return false;
        }

        return true;
    }

    private boolean isFormVisible() {
        return (formLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * The shared button is relabelled to match what onClick will do in that step.
     */
    private void setFormVisible(boolean visible) {
        if (visible) {
            formLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            CustomFontTextView tv = (CustomFontTextView) findViewById(R.id.btn_apply_redeem_txt);
            tv.setText("APPLY");
        } else {
            formLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            CustomFontTextView tv = (CustomFontTextView) findViewById(R.id.btn_apply_redeem_txt);
            tv.setText("REDEEM NOW");
        }
    }

    private void showPaybackInfo(Coupon info) {
        mobileNoText.setText(info.getCode());
        // Same integer division as validateRedeem, so 250 points at 4 per unit reads "You have Rs.
        // 62 equivalent to 250 Point(s)".
        int oneRupee = info.getMinAmount() / info.getQuantity();
        pointsMsgText.setText("You have Rs. " + oneRupee + " equivalent to " + info.getMinAmount() + " Point(s)");
        findViewById(R.id.relative_terms_use).setVisibility(View.VISIBLE);
    }

    private void submitCardLookup() {
        setLoading(true);
        StringBuilder builder = new StringBuilder();
        // Only the trimmed card number is sent; the 111 answer's message may be shown in a dialog.
        builder.append("?paybackNo=").append(cardNumberField.getText().toString().trim());
        sendPaybackRequest(ApiEndpoint.getPayBackForgotPinApi, builder.toString(), 111);
    }

    /**
     * Disables the whole main layout and the button while a request runs; onBlock turns them back
     * on when any answer arrives.
     */
    private void setLoading(boolean value) {
        AppHelper.setViewTreeEnabled(findViewById(R.id.main_layout), !value);
        AppHelper.setViewTreeEnabled(findViewById(R.id.btn_apply_redeem), !value);
        findViewById(R.id.progress_bar).setVisibility(value ? View.VISIBLE : View.GONE);
    }
}
