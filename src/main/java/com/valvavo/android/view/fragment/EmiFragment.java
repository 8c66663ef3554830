/*
 * Shows the EMI payment screen: a bank picker, a grid of popular banks and an info line, then
 * posts the chosen bank to the checkout form. Bank lists come either from the
 * "payment_option_json" argument merged with locally stored "emi_banks", or from a response
 * handled in handleFragmentResponse. Both routes end in applyBankDetails. The selection is kept in
 * two places: selectedBankIndex indexes banks, and the bank id is stored in default
 * SharedPreferences so later loads and the popular grid can find it again by a case-insensitive id
 * match. Responses arrive through onBlock and are routed by page index.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.BankDetails;
import com.valvavo.android.model.response.PaymentOptions;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ProductMeta;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.parser2.PaymentOptionsParser;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.BankListAdapter;
import com.valvavo.android.view.adapter.ChoiceAdapter;
import com.valvavo.android.view.activity.callbacks.ErrorListener;
import com.valvavo.android.view.dialog.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmiFragment extends PaymentMethodFragment implements ErrorListener {
    /**
     * Full bank list shown in the picker dialog; selectedBankIndex points into it, and -1 means no
     * bank is chosen.
     */
    private ArrayList<BankDetails> banks;
    /**
     * Subset shown in the grid. Its positions differ from those in banks, so the grid selection is
     * looked up by id rather than by reusing selectedBankIndex.
     */
    private ArrayList<BankDetails> popularBanks;
    private CustomFontTextView bankNameView;
    private int selectedBankIndex = -1;
    private BankListAdapter popularBanksAdapter;
    /**
     * Grid cell size in pixels, computed once in onCreate and handed to each new popular-bank
     * adapter.
     */
    private int itemWidth;
    private int itemHeight;

    @Override
    protected Object getSavedState() {
        // Packs state as a fixed-order list of banks, popularBanks, then the selected index;
        // restoreState reads it back by these same positions.
        ArrayList<Object> result = new ArrayList<>();
        result.add(banks);
        result.add(popularBanks);
        result.add(selectedBankIndex);
        return result;
    }

    @Override
    protected void restoreState(Object savedState) {
        ArrayList<Object> data = (ArrayList<Object>) savedState;
        // A null or empty list leaves the fields unchanged, so onViewCreated falls back to parsing
        // the arguments.
        if (null != data && data.size() > 0) {
            banks = (ArrayList<BankDetails>) data.get(0);
            popularBanks = (ArrayList<BankDetails>) data.get(1);
            selectedBankIndex = (int) data.get(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the activity attached, because computeGridSizes reads its window manager.
        computeGridSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emi, container, false);
        bankNameView = (CustomFontTextView) rootView.findViewById(R.id.spinner_banks);
        TextView payButton = (TextView) rootView.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        @SuppressWarnings("ConstantConditions")
        String amount = getArguments().getString("product_total_amount");
        // The pay label is the localized prefix followed by the raw amount string from the
        // arguments.
        payButton.setText(getText(R.string.pay_rs) + amount);
        // The label itself is not clickable; taps go to the enclosing layout_bank, which opens the
        // picker in onClick.
        bankNameView.setClickable(false);

        rootView.findViewById(R.id.layout_bank).setOnClickListener(this);
        loadArguments();
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3",
                "PaymentOption", "EMI_Clicked", null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the lists only when restoreState left none; otherwise the restored lists are
        // redrawn as they are.
        if (null == banks || banks.size() == 0) {
            String jsonData = "";
            if (null != getArguments()) {
                jsonData = getArguments().getString("payment_option_json");
            }
            if (!StringHelper.isBlankOrNa(jsonData)) {
                PaymentOptionsParser parser = new PaymentOptionsParser();
                try {
                    PaymentOptions options = parser.parseBankList(new JSONObject(jsonData));
                    // Banks stored locally under "emi_banks" are placed ahead of the parsed ones,
                    // and those flagged popular are also appended to the popular list. For
                    // example, with two stored banks of which one is popular, they end up at
                    // positions 0 and 1 of banks, and the popular one is last in popularBanks.
                    ArrayList<BankDetails> emiList = (ArrayList<BankDetails>) MobileAppsConfig.getMobileAppsStorage()
                            .getList("emi_banks", (ArrayList<BankDetails>) null);
                    if (null != emiList && emiList.size() > 0) {
                        options.getBanks().addAll(0, emiList);
                    }
                    if (null != emiList) {
                        for (int i = 0; i < emiList.size(); i++) {
                            if (emiList.get(i).isPopular()) {
                                options.getPopularBanks().add(emiList.get(i));
                            }
                        }
                    }
                    applyBankDetails(options);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            refreshBankViews();
        }
        // When offline, the whole view tree is disabled after any bank views were drawn and
        // re-enabled by refreshBankViews.
        if (!AppHelper.isNetworkAvailable((Context) getActivity())) {
            AppHelper.setViewTreeEnabled(getView(), false);
        }
    }

    @Override
    protected void setPaymentViewVisible(boolean visible) {
        // Only the hidden case does anything: the form is replaced by the "not available" message.
        // A true argument changes nothing here.
        if (!visible) {
            setViewEnabled(rootView, true);
            rootView.findViewById(R.id.payment_main_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtv_payment_method_not_available).setVisibility(View.VISIBLE);
        }
    }

    public void handleFragmentResponse(ResponseHolder responseHolder) {
        // Dispatches on the response's page index, and several cases branch further on the value
        // returned by getMaxRetries().
        switch (responseHolder.getPageIndex()) {
            case 61:
                dismissProgress();
                handlePaymentResult(responseHolder);
                break;
            case 43:
                // With 6, the raw data is a PaymentOptions that replaces the bank lists. With 8,
                // only selectPaymentOption runs. Any other value first disables the view and shows
                // the default messages.
                if (responseHolder.getMaxRetries() == 6) {
                    PaymentOptions options = (PaymentOptions) responseHolder.getRawData();
                    if (null != options) {
                        applyBankDetails(options);
                    }
                } else if (responseHolder.getMaxRetries() != 8) {
                    AppHelper.setViewTreeEnabled(getView(), false);
                    showResponseMessages(null);
                    selectPaymentOption();
                } else {
                    selectPaymentOption();
                }
                break;
            case 50:
                // Nothing happens when the raw data is null.
                if (responseHolder != null && responseHolder.getRawData() != null) {
                    openHtmlPayment(responseHolder.getRawData().toString(), responseHolder.getRequestId());
                }
                break;
            case 178:
                dismissProgress();
                if (responseHolder.getMaxRetries() == 6) {
                    ProductMeta meta = (ProductMeta) responseHolder.getRawData();
                    if (meta == null) {
                        return;
                    }
                    // The meta result is added to meta's URL as a "result" query parameter, and
                    // meta's params map travels in the bundle under "map" to the payment activity
                    // started with request code 108.
                    String baseUrl = AppHelper.appendQueryParams(meta.getUrl(),
                            new String[]{"result", meta.getResult()});
                    HashMap<String, String> params = meta.getParams();
                    Bundle b = new Bundle();
                    b.putInt("screen_mode", 108);
                    b.putSerializable("map", params);
                    b.putString("webviewurl", baseUrl);
                    b.putParcelable("order_items", orderItems);
                    b.putString("pm_title", paymentMethodTitle);
                    startActivityForResult(AppHelper.buildPaymentIntent(getActivity(), b), 108);
                    AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3",
                            "PaymentOption", "EMI", null);
                } else {
                    // Any other value shows the response's messages and records a failed-payment
                    // promotion event.
                    showResponseMessages(responseHolder);
                    AnalyticsTracker.onPromotion("failedPayment", "paymentMethod", "EMI");
                }
                break;
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        super.onBlock(responseHolder);
        // Runs the base handling first, then routes the response by page index.
        handleFragmentResponse(responseHolder);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_pay:
                // Paying needs a chosen bank; without one, an error is shown and focus moves to
                // the bank row.
                if (selectedBankIndex >= 0) {
                    showDialog("Loading...", false);
                    // Read only to decide whether analytics run; the request itself uses the
                    // addressData field.
                    ProductItem mAddress = getArguments().getParcelable("address_data");
                    HashMap<String, String> params = new HashMap<>();
                    // Only the part of the bank id before the first underscore is sent, so
                    // "abc_12" gives "abc". An id without an underscore is sent whole.
                    params.put("netBankingCards", banks.get(selectedBankIndex).getBankId().split("_")[0]);
                    if (giftCardApplied) {
                        params.put("auto_giftcard_used", String.valueOf(true));
                        params.put("giftcard_type", "autoGiftcard");
                    }
                    // Posts the form with payment type "netbanking" to formSubmitUrl, tagged with
                    // request id 50 and with this fragment as the callback.
                    CacheRouter.getInstance()
                            .postFormRequestAlt(getContext(), AppHelper.buildCheckoutParams(addressData,
                                    TokenStore.getInstance().getAccessToken(), userId, csrfToken, "netbanking", params,
                                    AppHelper.getClientInfo(getContext()), userEmail), formSubmitUrl, paymentMethodCode)
                            .setCallback(this).setRequestId(50).execute();
                    // The request has already been sent at this point; a missing address only
                    // skips analytics and shows the default response messages.
                    if (null != mAddress) {
                        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3",
                                "PaymentOption", "EMI_" + banks.get(selectedBankIndex).getBankName(), null);
                        AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", "EMI | " + banks.get(selectedBankIndex).getBankName());
                        if (banks != null && banks.get(selectedBankIndex) != null) {
                            EcommerceTracker.pushPaymentCheckout(banks.get(selectedBankIndex).getBankName(), "EMI");
                        }
                        if (AppHelper.isJpPartialPayment(getContext())) {
                            AnalyticsEvents.sendEvent("Checkout3", "JP_Pay", "JP_Partial");
                        }
                    } else {
                        showResponseMessages(null);
                    }
                    AnalyticsTracker.onPromotion("choosePayment", "paymentMethod", "EMI");
                } else {
                    showErrorAndFocus(getString(R.string.msg_no_bank), rootView.findViewById(R.id.layout_bank));
                }
                break;
            case R.id.layout_bank:
                // Opens the bank picker; the choice comes back through onDialogListItemClick.
                onLoad();
                break;
        }
    }

    private void onLoad() {
        // onDialogListItemClick checks dialog id 1012 to recognise clicks from this picker. The
        // fragment is set as the dialog's target so those clicks reach it.
        DialogParams dp = new DialogParams(1012,
                getString(R.string.select_locality), null, null);
        dp.setTitle(getResources().getString(R.string.select_bank));
        ChoiceAdapter<BankDetails> adapter = new ChoiceAdapter<BankDetails>(getActivity(), banks);
        // Preselects the current bank, or none when the index is -1.
        adapter.setSelectedPosition(selectedBankIndex);
        dp.setAdapter(adapter);
        SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(dp);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), dp.getDialogTag());
    }

    @Override
    public void onDialogListItemClick(int which, android.support.v4.app.DialogFragment dialogFragment,
                                      AdapterView<?> parent, View view, int i, long l) {
        if (which == 1012) {
            final ChoiceAdapter<?> adapter = (ChoiceAdapter<?>) parent.getAdapter();
            adapter.setSelectedPosition(i);
            adapter.notifyDataSetChanged();
            // The position is passed on 1-based, as a string. onIndexedEvent parses it and
            // subtracts 1. For example, row 0 arrives as "1" and becomes index 0.
            onIndexedEvent(216, String.valueOf(i + 1));
        }
        // Base handling runs for every dialog id, including after the bank selection above.
        super.onDialogListItemClick(which, dialogFragment, parent, view, i, l);
    }

    @SuppressWarnings("unchecked")
    private void applyBankDetails(PaymentOptions options) {
        // Takes the lists as given, then restores the selection from the saved bank id; the index
        // is -1 when that id is absent from banks.
        banks = options.getBanks();
        popularBanks = options.getPopularBanks();
        selectedBankIndex = findSavedBankIndex();
        refreshBankViews();
    }

    private void refreshBankViews() {
        // Updates the label first, then the grid, then the info text, and finally enables the
        // view, which undoes any earlier disable.
        updateSelectedBankLabel();
        setupPopularBanks();
        showEmiInfo();
        setViewEnabled(getView(), true);
    }

    private void showEmiInfo() {
        // The text comes from the remote config key "emi_info" and falls back to the built-in
        // default string; a blank value hides the view.
        String emiInfo = RemoteConfig.getInstance(getActivity()).getMessages()
                .getCommonDataValue("emi_info",
                        "*3-24 months EMI available at applicable interest rates and zero processing fee.");
        CustomFontTextView emiInfoView = (CustomFontTextView) rootView.findViewById(R.id.txt_emi_info);
        if (!StringHelper.isBlank(emiInfo)) {
            if (null != emiInfoView) {
                emiInfoView.setVisibility(View.VISIBLE);
                emiInfoView.setText(emiInfo);
            }
        } else {
            emiInfoView.setVisibility(View.GONE);
        }
    }

    private void setupPopularBanks() {
        // With no popular banks, the whole popular section is hidden and popularBanksAdapter is
        // left as it was.
        if (popularBanks.size() > 0) {
            // Grid position of the saved bank within popularBanks, or -1 when it is not there.
            int selectedBank = showErrorAndExit(getSavedBankId());
            rootView.findViewById(R.id.popular_bank_layout).setVisibility(View.VISIBLE);
            // A new adapter is built on each refresh, with this fragment as its listener and cells
            // sized by computeGridSizes.
            popularBanksAdapter = new BankListAdapter(getActivity(), this, popularBanks);
            popularBanksAdapter.setSelectedPosition(selectedBank);
            popularBanksAdapter.onDimensionsChanged(itemWidth, itemHeight);

            GridView popularBanksGridView = (GridView) rootView.findViewById(R.id.top_banks_grid_view);
            popularBanksGridView.setAdapter(popularBanksAdapter);
        } else {
            rootView.findViewById(R.id.popular_bank_layout).setVisibility(View.GONE);
        }
    }

    private int showErrorAndExit(String bankId) {
        // Linear, case-insensitive search of popularBanks by id. It returns the first match, or -1
        // for a blank id or when nothing matches.
        if (!StringHelper.isBlank(bankId)) {
            for (int i = 0; i < popularBanks.size(); i++) {
                if (popularBanks.get(i).getBankId().equalsIgnoreCase(bankId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int findSavedBankIndex() {
        // Same search as showErrorAndExit but over banks, so the result can serve as
        // selectedBankIndex.
        String bankId = getSavedBankId();
        if (!StringHelper.isBlank(bankId)) {
            for (int i = 0; i < banks.size(); i++) {
                if (banks.get(i).getBankId().equalsIgnoreCase(bankId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onIndexedEvent(int resultCode, Object result) {
        if (resultCode == 216) {
            // Turns the 1-based string back into an index and stores that bank's id so later loads
            // and the grid can find it. It then updates the label and the grid. Other result codes
            // go straight to the base class.
            selectedBankIndex = Integer.parseInt((String) result) - 1;
            saveSelectedBankId(banks.get(selectedBankIndex).getBankId());
            refreshPopularBanks();
        }
        super.onIndexedEvent(resultCode, result);
    }

    @Override
    public void onErrorMessage(String bankId) {
        // The id is saved first, so findSavedBankIndex and the grid lookup in refreshPopularBanks
        // both see it. An id that is not in banks leaves selectedBankIndex at -1.
        saveSelectedBankId(bankId);
        selectedBankIndex = findSavedBankIndex();

        refreshPopularBanks();
    }

    private void refreshPopularBanks() {
        updateSelectedBankLabel();
        if (popularBanksAdapter != null) {
            // selectedBankIndex is an index into banks, so the grid position is looked up
            // separately in popularBanks by the saved bank id.
            popularBanksAdapter.setSelectedPosition(showErrorAndExit(getSavedBankId()));
            popularBanksAdapter.notifyDataSetChanged();
        }
    }

    private void updateSelectedBankLabel() {
        // A non-negative index shows that bank's name in the selected colour. At -1 the
        // placeholder text is shown and its colour is left unchanged.
        if (selectedBankIndex > -1) {
            bankNameView.setText(banks.get(selectedBankIndex).getBankName());
            bankNameView.setTextColor(getResources().getColor(R.color.text_color_33));
        } else {
            bankNameView.setText("Select a Bank");
        }
    }


    private void saveSelectedBankId(String bankId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("previously_selected_bank_id", bankId);
        // commit writes synchronously and returns once the value is stored.
        editor.commit();
    }

    private String getSavedBankId() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Returns an empty string when nothing was saved, which both index lookups treat as no
        // selection.
        return sharedPref.getString("previously_selected_bank_id", "");
    }

    // Sizes the popular bank grid cells from the screen width and the column count
    private void computeGridSizes() {
        Resources res = getResources();
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Width and height of the default display in pixels.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // The column count is read as a float so the division below keeps its fraction until the
        // cast.
        float maxColumns = res.getInteger(R.integer.top_bank_grid_max_col);
        // Subtracts the left margin on both sides and one pixel per gap between columns. For
        // example, a width of 1080, a margin of 16 and 4 columns give 1080 - 32 - 3 = 1045.
        // itemWidth is then 1045 / 4 = 261.25, truncated to 261, and itemHeight is 261 * 1.45 =
        // 378.45, truncated to 378.
        int withoutMargins = (int) (screenWidth - res
                .getDimension(R.dimen.generic_page_margin_left) * 2 - (maxColumns - 1));
        itemWidth = (int) (withoutMargins / maxColumns);
        itemHeight = (int) (itemWidth * 1.45);
    }
}
