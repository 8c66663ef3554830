/*
 * Collects a gift card number and PIN, checks them against lengths from RemoteConfig, and posts
 * them through CacheRouter as request code 180. A button tap runs validateInput, then submitCard,
 * which builds the JSON body, sends it and shows the progress dialog. The reply comes back through
 * executeResult into handleResponse. On success the activity result is set and an
 * AddGiftCardDialog offers adding another card or finishing. Header, hint and terms texts come
 * from the remote MessagesModel, and the typed number and PIN survive recreation through the
 * saved-state Bundle.
 */
package com.valvavo.android.view.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.MeasuredItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.dialog.AddGiftCardDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGiftCardFragment extends BaseDialogFragment implements View.OnClickListener, ChainedRequest
        .ResultCallback2, AddGiftCardDialog.AddGiftCardListener {

    /**
     * Keys looked up in the remote messages common data for the input hints and the two headers.
     */
    final String hintNumberKey = "hint_gc_num";
    private final String hintPinKey = "hint_gc_pin";
    private final String primaryHeaderKey = "gc_header_primary";
    private final String secondaryHeaderKey = "gc_header_secondary";
    /**
     * Bundle keys under which onSaveInstanceState stores the typed PIN and number and
     * populateViews reads them back.
     */
    private final String pinKey = "pin";
    private final String numberKey = "number";
    private View rootView;
    private FloatLabelEditText cardNumberEdit;
    private FloatLabelEditText cardPinEdit;
    private Button addButton;
    /**
     * Result dialog shown after a successful add; this fragment registers itself as its listener,
     * so onAddNewClick and onDoneClick land here.
     */
    private AddGiftCardDialog loadingDialog;

    public AddGiftCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_gift_card, container, false);
        // Keeps this fragment instance across configuration changes, but the views are still
        // inflated again, so bindViews and populateViews run on each call.
        setRetainInstance(true);
        // bindViews must run first, since populateViews dereferences the three bound input fields.
        bindViews(rootView);
        populateViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the raw, untrimmed field texts; populateViews trims only the number when
        // restoring.
        outState.putString(numberKey, cardNumberEdit.getText());
        outState.putString(pinKey, cardPinEdit.getText());
        super.onSaveInstanceState(outState);
    }

    private void bindViews(View root) {
        cardNumberEdit = (FloatLabelEditText) root.findViewById(R.id.et_gc_num);
        cardPinEdit = (FloatLabelEditText) root.findViewById(R.id.et_gc_pin);
        addButton = (Button) root.findViewById(R.id.btn_add);

    }

    /**
     * Each remote text replaces the layout default only when it is present and non-blank; the
     * primary header only needs to be non-null. tv_header_sec is written twice, first from gc_msg
     * and then from gc_header_secondary, so the latter wins when both are set.
     */
    private void populateViews(View root, Bundle savedData) {
        MessagesModel messagesModel = RemoteConfig.getInstance(getContext()).getMessages();
        String textValue = messagesModel.getCommonDataValue("gc_msg");
        String hintText;
        if (!StringHelper.isBlank(textValue)) {
            CustomFontTextView secondaryHeader = (CustomFontTextView) root.findViewById(R.id.tv_header_sec);
            secondaryHeader.setText(textValue);
        }

        hintText = messagesModel.getCommonDataValue(hintNumberKey);
        if (cardNumberEdit != null && !StringHelper.isBlank(hintText)) {
            cardNumberEdit.setHint(hintText);
        }

        hintText = messagesModel.getCommonDataValue(hintPinKey);
        if (cardPinEdit != null && !StringHelper.isBlank(hintText)) {
            cardPinEdit.setHint(hintText);
        }

        addButton.setOnClickListener(this);

        TextView headerTextView = (TextView) root.findViewById(R.id.tv_header_primary);
        String headerString = messagesModel.getCommonDataValue(primaryHeaderKey);
        if (headerTextView != null && headerString != null) {
            headerTextView.setText(headerString);
        }
        headerTextView = (TextView) root.findViewById(R.id.tv_header_sec);
        headerString = messagesModel.getCommonDataValue(secondaryHeaderKey);
        if (headerTextView != null && !StringHelper.isBlank(headerString)) {
            headerTextView.setText(headerString);
        }

        // An empty terms result hides the terms view, for example when every placeholder lacks its
        // text or link.
        Spannable linkText = buildTermsText(messagesModel);
        TextView linkView = (TextView) root.findViewById(R.id.tv_gc_tc);
        if (linkView != null && !TextUtils.isEmpty(linkText)) {
            linkView.setText(linkText);
            // LinkMovementMethod is what lets the ClickableSpan regions respond to taps.
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            linkView.setVisibility(View.GONE);
        }

        // Restores values saved by onSaveInstanceState: the PIN when non-empty, the number only
        // when not blank, and the number is trimmed.
        if (savedData != null) {
            String pinValue = savedData.getString(pinKey);
            if (!TextUtils.isEmpty(pinValue)) {
                cardPinEdit.setText(pinValue);
            }
            String numberValue = savedData.getString(numberKey);
            if (!StringHelper.isBlank(numberValue)) {
                cardNumberEdit.setText(numberValue.trim());
            }
        }
        // Caps typing at the configured lengths, and the config strings must parse as integers or
        // Integer.parseInt throws NumberFormatException. With a length of 16, the filter rejects a
        // 17th typed character, and validateInput later rejects anything shorter than 16.
        cardNumberEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt
                (RemoteConfig.getInstance(mActivity).getGiftCardNumberLength()))});
        cardPinEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt
                (RemoteConfig.getInstance(mActivity).getGiftCardPinLength()))});
    }

    /**
     * Expands {key} placeholders in the template into orange, non-underlined clickable spans. For
     * each key, the display text and URL are read under AppConstants.textPrefix + key and
     * AppConstants.linkPrefix + key, and if either is empty the placeholder is dropped from the
     * output. Example: 'visit our {help_gc}' yields 'visit our ' followed by the help_gc text,
     * linked to its URL. A '}' outside a placeholder is kept as literal text, and an unclosed '{'
     * swallows the rest of the template. Returns null only when messagesModel is null.
     */
    private Spannable buildTermsText(MessagesModel messagesModel) {
        if (messagesModel == null) {
            return null;
        }
        String linkText = messagesModel.getCommonDataValue("message_gc_tc", "For " +
                "questions on Gift card, visit our {help_gc} or {tc_gc}");
        Boolean inTag = false;
        StringBuilder keyBuilder = new StringBuilder();
        SpannableStringBuilder linkSpannable = new SpannableStringBuilder();
        for (int i = 0; i < linkText.length(); i++) {
            char character = linkText.charAt(i);
            if (character == '{' && !inTag) {
                inTag = true;
                // Starting a fresh builder discards characters collected for an earlier
                // placeholder.
                keyBuilder = new StringBuilder();
            } else if (character == '}' && inTag) {
                inTag = false;
                String key = keyBuilder.toString();
                // An empty pair {} produces no output.
                if (!TextUtils.isEmpty(key)) {
                    String textValue = messagesModel.getCommonDataValue(AppConstants.textPrefix + key);
                    String linkValue = messagesModel.getCommonDataValue(AppConstants.linkPrefix + key);
                    if (!TextUtils.isEmpty(textValue) && !TextUtils.isEmpty(linkValue)) {
                        SpannableString orangeText = new SpannableString(textValue);
                        orangeText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_orange)), 0, textValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        LinkClickSpan span = new LinkClickSpan(linkValue);
                        orangeText.setSpan(span, 0, textValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        linkSpannable.append(orangeText);
                    }
                }
            } else if (inTag) {
                keyBuilder.append(character);
            } else {
                linkSpannable.append(character);
            }
        }
        return linkSpannable;
    }

    @Override
    public void executeResult(ChainedRequest request) {
        // Responses that arrive while isFinishingOrDestroying reports true are ignored, so no UI
        // is touched.
        if (!isFinishingOrDestroying(request.getResponse())) {
            handleResponse(request.getResponse());
        }
    }

    private void handleResponse(ResponseHolder responseHolder) {
        // 180 is the request code set in postAddCard. Any other value, or a null response, is
        // treated as a generic failure with no message.
        if (responseHolder != null && responseHolder.getPageIndex() == 180) {
            removeProgressDialog();
            // Success needs getMaxRetries() to equal 6 and a MeasuredItem in the raw data. Any
            // other combination falls through to showCommonError with the response message.
            if (responseHolder.getMaxRetries() == 6 && responseHolder.getRawData() != null) {
                MeasuredItem item = (MeasuredItem) responseHolder.getRawData();
                if (item != null) {
                    // Passes the item's weight to AppHelper.buildUserAgent and records the linked
                    // flag. It then hands the card back through activity result code 1 under
                    // extra_data, before showing the result dialog.
                    AppHelper.buildUserAgent(getContext(), item.getWeight());
                    AppHelper.saveGcLinked(getContext(), true);
                    Intent intent = new Intent();
                    intent.putExtra("extra_data", item);
                    getActivity().setResult(1, intent);
                    showDialog(buildResultBundle(item));
                    return;
                }
            }
            showCommonError(responseHolder.getMessage());
        } else {
            showCommonError(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Analytics and the request happen only after both fields pass validation.
        if (validateInput()) {
            AnalyticsTracker.trackEvent(null, "Gift Card", "Add New", "Add_Card_Manage");
            submitCard();
        }
    }

    /**
     * Checks in order that the number is present, the number is long enough, the PIN is present
     * and the PIN is long enough. It stops at the first failure with a toast. Example with a
     * configured PIN length of 4: '12 ' trims to '12', which is shorter than 4 and shows 'Gift
     * Card Pin should be of 4 characters'.
     */
    private boolean validateInput() {
        String input = cardNumberEdit.getText().toString().trim();
        if (StringHelper.isBlank(input)) {
            AppHelper.showToast(mActivity, "Gift Card : Required Field");
            return false;
        }
        // Compares the trimmed length against the configured length, as the blank check above
        // uses the trimmed value.
        if ((input.length()) < Integer.parseInt(RemoteConfig.getInstance(mActivity).getGiftCardNumberLength())) {
            AppHelper.showToast(mActivity, "Gift Card Number should be of " + RemoteConfig.getInstance(mActivity).getGiftCardNumberLength
                    () + " characters");
            return false;
        }
        input = cardPinEdit.getText().toString().trim();
        if (StringHelper.isBlank(input)) {
            AppHelper.showToast(mActivity, "Gift Card Pin: Required Field");
            return false;
        }
        if ((input.length()) < Integer.parseInt(RemoteConfig.getInstance(mActivity).getGiftCardPinLength())) {
            AppHelper.showToast(mActivity, "Gift Card Pin should be of " + RemoteConfig.getInstance(mActivity).getGiftCardPinLength
                    () + " characters");
            return false;
        }
        return true;
    }

    private void submitCard() {
        // Without a connection nothing is sent and only the no-internet error is shown.
        if (AppHelper.isNetworkConnected(getContext())) {
            JSONObject creds = buildRequestJson();
            if (creds != null) {
                postAddCard(creds.toString(), creds.optString("giftCardNumber"));
            }
            // The progress dialog opens after the request is started. Its override also disables
            // the inputs until handleResponse removes it.
            showProgressDialog(getString(R.string.loading_dialog_string));
        } else {
            showCommonError(getResources().getString(R.string.cb_no_internet));
        }
    }

    /**
     * Both values are trimmed, and a JSONException is only logged, so the returned object is never
     * null.
     */
    private JSONObject buildRequestJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("giftCardNumber", cardNumberEdit.getText().toString().trim());
            object.put("pin", cardPinEdit.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * The card JSON travels as the credentials argument and the bare number as card_no. Request
     * code 180 and this callback route the reply to executeResult.
     */
    private void postAddCard(String strCreds, String cardNo) {
        HashMap<String, String> urlArgs = new HashMap<>();
        urlArgs.put("credentials", strCreds);
        urlArgs.put("card_no", cardNo);
        CacheRouter.getInstance().addGiftCard(getContext(), urlArgs, getKeyForCommand()).setCallback(this).setRequestCode(180).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showDialog(Bundle args) {
        // On API 26 and above the dialog goes through getFragmentManager, and below that through
        // the child fragment manager. A dialog already found under the null tag is reused;
        // otherwise a new one is created.
        loadingDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? (AddGiftCardDialog) getFragmentManager().findFragmentByTag(null)
                : (AddGiftCardDialog) getChildFragmentManager().findFragmentByTag(null);
        if (loadingDialog == null) {
            loadingDialog = new AddGiftCardDialog();
        }
        loadingDialog.setListener(this);
        loadingDialog.setArguments(args);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            loadingDialog.show(getFragmentManager(), null);
        } else {
            loadingDialog.show(getChildFragmentManager(), null);
        }
        // Not cancelable, so back presses and taps outside the dialog do not dismiss it.
        loadingDialog.setCancelable(false);
    }

    private Bundle buildResultBundle(MeasuredItem gc) {
        Bundle data = new Bundle();
        data.putParcelable("add_gc", gc);
        return data;
    }

    @Override
    public void onAddNewClick() {
        // Empties both fields and, because setInputsEnabled negates its flag, re-enables them for
        // another card.
        clearInputs();
        setInputsEnabled(false);
    }

    @Override
    public void onDoneClick() {
        // Finishes the host activity, which then returns the result set in handleResponse.
        getActivity().finish();
    }

    /**
     * Passing true disables the number field, the PIN field and the add button while a request is
     * in flight.
     */
    @Override
    public void showProgressDialog(String title) {
        super.showProgressDialog(title);
        setInputsEnabled(true);
    }

    @Override
    public void removeProgressDialog() {
        super.removeProgressDialog();
        setInputsEnabled(false);
    }

    /**
     * The flag is inverted: true disables all three controls and false enables them.
     */
    private void setInputsEnabled(boolean inputsEnabled) {
        cardNumberEdit.setEnabled(!inputsEnabled);
        cardPinEdit.setEnabled(!inputsEnabled);
        addButton.setEnabled(!inputsEnabled);
    }

    private void clearInputs() {
        cardNumberEdit.setText("");
        cardPinEdit.setText("");
    }

    /**
     * Opens its URL through NavigationHelper when tapped. updateDrawState skips the ClickableSpan
     * default, so no underline or link colour is applied and the ForegroundColorSpan sets the
     * colour.
     */
    private class LinkClickSpan extends ClickableSpan {

        String url;

        public LinkClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            NavigationHelper.openWebPage(getContext(), url, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
