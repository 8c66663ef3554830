/*
 * Lets the user pay for a checkout with a wallet. Wallet data comes either from the
 * payment_option_json argument, parsed in onViewCreated, or from a page-index 102 response. Both
 * sources fill walletItems for a grid and paymentGroups for a linked-wallet list, and both
 * adapters receive this fragment as their listener. The chosen wallet key is kept in the default
 * SharedPreferences under previously_selected_wallet_id, and findSavedWalletIndex maps it back to
 * a grid position. Paying posts a checkout form tagged with request id 44, and
 * handleWalletResponse turns its reply into a payment result, an HTML payment page or messages.
 * The lists, the selection and the last reply survive recreation through getSavedState and
 * restoreState.
 */
package com.valvavo.android.view.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valvavo.android.model.ItemGroup;
import com.valvavo.android.model.PaymentGroup;
import com.valvavo.android.model.response.FilterOption;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.parser2.PaymentOptionsParser;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.CloseListener;
import com.valvavo.android.view.activity.callbacks.ErrorListener;
import com.valvavo.android.view.activity.callbacks.ProductActionListener;
import com.valvavo.android.view.adapter.BankWalletAdapter;
import com.valvavo.android.view.adapter.WalletAdapter;
import com.valvavo.android.view.widget.FullHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends PaymentMethodFragment
        implements ProductActionListener, CloseListener, ErrorListener {

    /**
     * Grid wallets; selectedWalletIndex indexes this list, and each entry's key is what gets saved
     * as the selected wallet.
     */
    private ArrayList<FilterOption> walletItems;

    /**
     * Linked-wallet groups; topWalletView is made visible only when this list is non-empty.
     */
    private ArrayList<ResponseHolder> paymentGroups;

    private FullHeightGridView walletGrid;

    private RecyclerView topWalletView;
    private MessagesModel messagesModel;
    /**
     * Sent as netBankingCards in every payment form; if it is blank when pay is clicked, it is
     * filled from the saved wallet id.
     */
    private String selectedWalletCode;

    /**
     * A value of -1 means no wallet has been chosen, and the pay button then shows an error
     * instead of paying.
     */
    private int selectedWalletIndex = -1;

    private ItemGroup walletResponse;
    private BankWalletAdapter walletAdapter;
    private WalletAdapter walletLinkAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messagesModel = RemoteConfig.getInstance(getActivity()).getMessages();
        // A link fragment kept across a configuration change reports to this recreated fragment
        // from now on, not to the destroyed one.
        WalletLinkFragment walletLinkFragment = (WalletLinkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("wallet_link");
        if (walletLinkFragment != null) {
            walletLinkFragment.setCheckoutListener(this);
            walletLinkFragment.setPaymentListener(this);
        }
    }

    /**
     * The list order is a contract with restoreState: items, selected index, groups, then
     * the response.
     */
    @Override
    protected Object getSavedState() {
        ArrayList<Object> objects = new ArrayList<>();
        objects.add(walletItems);
        objects.add(selectedWalletIndex);
        objects.add(paymentGroups);
        objects.add(walletResponse);
        return objects;
    }

    // Restores the list built by getSavedState(), in the same order.
    @Override
    protected void restoreState(final Object savedInstanceState) {

        ArrayList<Object> objects = (ArrayList<Object>) savedInstanceState;

        // A null or empty list leaves the current fields unchanged.
        if (objects != null && objects.size() > 0) {
            walletItems = (ArrayList<FilterOption>) objects.get(0);
            // Unboxes the Integer that getSavedState stored by autoboxing.
            selectedWalletIndex = (int) objects.get(1);
            paymentGroups = (ArrayList<ResponseHolder>) objects.get(2);
            walletResponse = (ItemGroup) objects.get(3);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        walletGrid = (FullHeightGridView) rootView.findViewById(R.id.grid_walletItems);
        topWalletView = (RecyclerView) rootView.findViewById(R.id.top_wallet_recycler);
        final TextView btnPay = (TextView) rootView.findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        // The amount string is appended directly after the pay_rs label, with no separator added
        // here.
        String text = getArguments().getString("product_total_amount");
        btnPay.setText(getText(R.string.pay_rs) + text);
        loadArguments();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String options = "";
        if (getArguments() != null) {
            options = getArguments().getString("payment_option_json");
        }

        // Blank or NA options skip parsing; a JSON error is printed and leaves the grid without an
        // adapter.
        if (!StringHelper.isBlankOrNa(options)) {
            PaymentOptionsParser parser = new PaymentOptionsParser();
            ItemGroup itemGroup = null;
            try {
                itemGroup = parser.parseWallets(new JSONObject(options));
                bindWalletResponse(itemGroup);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When offline, the view is disabled and its progress hidden, even if wallets were just
        // bound above.
        if (!AppHelper.isNetworkConnected(getActivity())) {
            setViewEnabled(getView(), false);
            setProgressVisible(getView(), false);
        }
    }

    @Override
    protected void setPaymentViewVisible(final boolean b) {
        // Only the hidden case does anything: the payment layout, policy text and pay button are
        // replaced by the not-available message, and passing true changes nothing.
        if (!b) {
            setViewEnabled(rootView, true);
            rootView.findViewById(R.id.payment_main_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtv_payment_method_not_available).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.txtv_wallet_policy_text).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_pay).setVisibility(View.GONE);
        }
    }

    public void handleWalletResponse(final ResponseHolder data) {
        // Progress is dismissed first for every page index, including indexes no case matches.
        dismissProgress();

        switch (data.getPageIndex()) {

            case 102: {
                setProgressVisible(getView(), false);
                // Only a reply whose getMaxRetries() returns 6 is bound; any other value takes the
                // error branch.
                if (data.getMaxRetries() == 6) {
                    setViewEnabled(getView(), true);
                    // This binding mirrors bindWalletResponse, but also keeps the reply in
                    // walletResponse so that it is saved with the state.
                    walletResponse = (ItemGroup) data.getRawData();
                    if (walletResponse != null) {
                        walletItems = walletResponse.getItems();
                        paymentGroups = walletResponse.getGroups();
                        walletAdapter = new BankWalletAdapter(getActivity(), walletItems, WalletFragment.this);
                        if (null != walletAdapter) {
                            walletGrid.setAdapter(walletAdapter);
                        }
                        if (paymentGroups != null && paymentGroups.size() > 0) {
                            topWalletView.setVisibility(View.VISIBLE);
                            topWalletView.setLayoutManager(new LinearLayoutManager(getActivity()));

                            walletLinkAdapter = new WalletAdapter(paymentGroups, getActivity().getApplicationContext(), WalletFragment.this);
                            // The linked-wallet list highlights the wallet id saved in
                            // preferences.
                            walletLinkAdapter.setSelectedCode(getSavedWalletId());
                            walletLinkAdapter.setAmount(getArguments().getString("product_total_amount"));
                            DividerItemDecoration divider = new DividerItemDecoration(topWalletView.getContext(), LinearLayoutManager.VERTICAL);
                            topWalletView.addItemDecoration(divider);
                            topWalletView.setAdapter(walletLinkAdapter);
                        }
                    }
                } else {
                    // The request id field carries the message to show; a blank one falls back to
                    // no_wallets_available.
                    String message = data.getRequestId();
                    if (StringHelper.isBlank(message)) {
                        message = getActivity().getResources().getString(R.string.no_wallets_available);
                    }
                    CustomFontTextView error = (CustomFontTextView) rootView.findViewById(R.id.txtv_payment_method_not_available);
                    error.setText(message);
                    // State is cleared before the layout switches to the not-available message, so
                    // a later save and restore brings back no wallets.
                    updatePaymentState(null);
                    setPaymentViewVisible(false);
                    selectPaymentOption();
                }
            }
            break;
            case 50:
                handlePaymentResult(data);
                break;
            case 44: {
                if (data.getRawData() != null) {
                    // A ProductDetail2 reply is handled as a payment result. Any other non-blank
                    // text opens as an HTML payment page together with the request id, and blank
                    // text shows the reply's messages.
                    if (data.getRawData() instanceof ProductDetail2) {
                        handlePaymentResult(data);
                    } else {
                        if (!StringHelper.isBlank(data.getRawData().toString())) {
                            openHtmlPayment(data.getRawData().toString(), data.getRequestId());
                        } else {
                            showResponseMessages(data);
                        }
                    }
                    // The selection is saved for every non-null reply, so the next visit
                    // pre-selects this wallet.
                    saveSelectedWalletFromResponse();
                } else {
                    showResponseMessages(data);
                }
            }
            break;
        }
    }

    /**
     * Replaces the wallet state kept by getSavedState with the given reply; null clears it, so a
     * restore brings back no stale wallets or selection.
     */
    private void updatePaymentState(ItemGroup response) {
        walletResponse = response;
        walletItems = response == null ? null : response.getItems();
        paymentGroups = response == null ? null : response.getGroups();
        selectedWalletIndex = -1;
    }

    private void bindWalletResponse(ItemGroup itemGroup) {
        // Enables the view even when itemGroup is null.
        setViewEnabled(getView(), true);
        if (itemGroup != null) {
            walletItems = itemGroup.getItems();
            paymentGroups = itemGroup.getGroups();
            walletAdapter = new BankWalletAdapter(getActivity(), walletItems, WalletFragment.this);
            if (null != walletAdapter) {
                walletGrid.setAdapter(walletAdapter);
            }
            if (paymentGroups != null && paymentGroups.size() > 0) {
                topWalletView.setVisibility(View.VISIBLE);
                topWalletView.setLayoutManager(new LinearLayoutManager(getActivity()));

                walletLinkAdapter = new WalletAdapter(paymentGroups, getActivity().getApplicationContext(), WalletFragment.this);
                walletLinkAdapter.setSelectedCode(getSavedWalletId());
                walletLinkAdapter.setAmount(getArguments().getString("product_total_amount"));
                DividerItemDecoration divider = new DividerItemDecoration(topWalletView.getContext(), LinearLayoutManager.VERTICAL);
                topWalletView.addItemDecoration(divider);
                topWalletView.setAdapter(walletLinkAdapter);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The parent handles its own clicks first; this switch reacts only to btn_pay.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pay: {
                // When a wallet is chosen but no code is set, the saved wallet id is used as the
                // code.
                if (selectedWalletIndex >= 0) {
                    if (StringHelper.isBlank(selectedWalletCode)) {
                        selectedWalletCode = getSavedWalletId();
                    }
                    payWithSelectedWallet();
                } else {
                    showErrorAndFocus(getString(R.string.msg_no_wallet), walletGrid);
                }

                // The express checkout event is sent on every pay click, whether or not a wallet
                // was chosen.
                if (AppHelper.isExpressCheckoutEnabled(getContext())) {
                    AnalyticsEvents.sendEvent("Checkout3", "JP_Pay", "JP_Partial");
                }
            }
            break;
        }
    }

    /**
     * Records analytics, then posts a payment with method wallet, using message as the wallet
     * value. With no grid items or a blank message, it shows the no-wallet error instead.
     */
    private void showErrorAndExit(final String message) {
        AnalyticsTracker.onPromotion("choosePayment", "paymentMethod", "Wallet");
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3",
                "PaymentOption", "Wallet", null);

        AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", "Wallet | " + message);

        if (walletItems == null || StringHelper.isBlank(message)) {
            showErrorAndFocus(getString(R.string.msg_no_wallet), walletGrid);
        } else {
            showDialog("Loading...", false);
            requestWalletPaymentById(message);
            EcommerceTracker.pushPaymentCheckout(message, "Wallet");
        }
    }

    /**
     * Pays with the value of the grid wallet at selectedWalletIndex, using the netbanking method.
     * The index must lie within walletItems, and onClick only checks that it is not negative.
     */
    private void payWithSelectedWallet() {
        AnalyticsTracker.onPromotion("choosePayment", "paymentMethod", "Wallet");
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3",
                "PaymentOption", "Wallet", null);

        AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", "Wallet | " + walletItems.get(selectedWalletIndex).getValue());

        if (walletItems == null || StringHelper.isBlank(walletItems.get(selectedWalletIndex).getValue())) {
            showErrorAndFocus(getString(R.string.msg_no_wallet), walletGrid);
        } else {
            showDialog("Loading...", false);
            requestWalletPayment(walletItems.get(selectedWalletIndex).getValue(), "netbanking");
            EcommerceTracker.pushPaymentCheckout(walletItems.get(selectedWalletIndex).getValue(), "Wallet");
        }
    }

    /**
     * Tagged with request id 44, the id that case 44 of handleWalletResponse handles.
     */
    private void requestWalletPayment(final String value, final String method) {
        CacheRouter.getInstance().postFormRequestAlt(getContext(), AppHelper.buildCheckoutParams(addressData, TokenStore.getInstance().getAccessToken(), userId, csrfToken, method, buildPaymentParams(value), AppHelper.getUserEmail(getContext()), userEmail), formSubmitUrl, getClassName()).setCallback(this).setRequestId(44).execute();
    }

    /**
     * Builds the same form as requestWalletPayment, but with the fixed method wallet, and posts it
     * through postFormRequestWithHeaders.
     */
    private void requestWalletPaymentById(final String value) {
        CacheRouter.getInstance().postFormRequestWithHeaders(getContext(), AppHelper.buildCheckoutParams(addressData, TokenStore.getInstance().getAccessToken(), userId, csrfToken, "wallet", buildPaymentParams(value), AppHelper.getUserEmail(getContext()), userEmail), formSubmitUrl, getClassName()).setCallback(this).setRequestId(44).execute();
    }

    /**
     * Every form carries netBankingCards set to selectedWalletCode; the gift-card flags are added
     * only when giftCardApplied is set.
     */
    private HashMap<String, String> buildPaymentParams(final String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("netBankingCards", selectedWalletCode);
        if (giftCardApplied) {
            params.put("auto_giftcard_used", "true");
            params.put("giftcard_type", "autoGiftcard");
        }
        // Paytm or Mobikwik is matched ignoring case, and the wallet name is sent lowercased, so
        // PAYTM becomes paytm. It goes with the stored wallet mobile, or else the user's phone
        // number, and with the total amount, or 0 when there are no arguments.
        if ("Paytm".equalsIgnoreCase(value) || "Mobikwik".equalsIgnoreCase(value)) {
            String wallet_mobile = AppHelper.getWalletMobile(value, getContext());
            params.put("wallet", value.toLowerCase());
            params.put("wallet_mobile", StringHelper.isBlank(wallet_mobile) ? AppHelper.getUserPhoneNumber(getContext()) : wallet_mobile);
            params.put("wallet_amount", getArguments() != null ? getArguments().getString("product_total_amount") : "0");
        }

        return params;
    }

    private void saveSelectedWalletFromResponse() {
        try {
            // With no selection the index is -1, so get throws IndexOutOfBoundsException and
            // nothing is saved.
            saveSelectedWalletId(walletItems.get(selectedWalletIndex).getKey());
        } catch (IndexOutOfBoundsException e) {
        }
    }

    private void saveSelectedWalletId(final String key) {
        // Does nothing when the fragment is detached; commit writes the preference to disk before
        // returning.
        if (null != getActivity()) {
            SharedPreferences preference =
                    PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("previously_selected_wallet_id", key);
            editor.commit();
        }
    }

    /**
     * Returns the saved key, or an empty string when the fragment is detached or nothing has been
     * saved.
     */
    private String getSavedWalletId() {
        if (null != getActivity()) {
            SharedPreferences preference =
                    PreferenceManager.getDefaultSharedPreferences(getActivity());
            return preference.getString("previously_selected_wallet_id", "");
        }
        return "";
    }

    /**
     * Finds the first grid item whose key equals the saved id ignoring case, so a saved PAYTM
     * matches the key paytm. It returns -1 when the id is blank, the list is null or no key
     * matches.
     */
    private int findSavedWalletIndex() {
        SharedPreferences preference =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        String id = preference.getString("previously_selected_wallet_id", "");
        if (!StringHelper.isBlank(id) && walletItems != null) {
            for (int index = 0; index < walletItems.size(); index++) {
                FilterOption option = walletItems.get(index);
                if (option.getKey().equalsIgnoreCase(id)) {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        handleWalletResponse(responseHolder);
    }

    /**
     * Makes paymentId the current wallet: it becomes the code and the saved id, the index is
     * looked up from preferences, both adapters refresh, and onLoad shows the pay controls again.
     * The save must come before findSavedWalletIndex reads it back.
     */
    @Override
    public void onErrorMessage(String paymentId) {
        selectedWalletCode = paymentId;
        saveSelectedWalletId(paymentId);
        selectedWalletIndex = findSavedWalletIndex();
        refreshWalletViews();
        onLoad();
    }

    private void refreshWalletViews() {
        if (walletAdapter != null) {
            walletAdapter.setSelectedPosition(findSavedWalletIndex());
            walletAdapter.notifyDataSetChanged();
        }
        if (walletLinkAdapter != null) {
            walletLinkAdapter.setSelectedCode(getSavedWalletId());
            walletLinkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the item's key, then pays with its value through showErrorAndExit.
     */
    @Override
    public void onAdd(FilterOption filterOption) {
        onErrorMessage(filterOption.getKey());
        showErrorAndExit(filterOption.getValue());
    }

    @Override
    public void onRemove(FilterOption filterOption) {
        // Selects the item's key, then opens the link screen with the item's value as link_mode
        // and its key as wallet_id.
        onErrorMessage(filterOption.getKey());
        openWalletLinkFragment(filterOption.getValue(), filterOption.getKey());
    }

    @Override
    public void onError(String name) {
        // The same name serves as both the saved key and the wallet value that is paid with.
        onErrorMessage(name);
        showErrorAndExit(name);
    }

    @Override
    public void onSelect(FilterOption filterOption) {
        // Hides the pay controls until onLoad shows them again, and updates only the grid's
        // selection, not the linked-wallet list.
        rootView.findViewById(R.id.btn_pay).setVisibility(View.GONE);
        rootView.findViewById(R.id.txtv_wallet_policy_text).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_redirected_to_secure_payment).setVisibility(View.GONE);
        saveSelectedWalletId(filterOption.getKey());
        if (walletAdapter != null) {
            walletAdapter.setSelectedPosition(findSavedWalletIndex());
            walletAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoad() {
        rootView.findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.txtv_wallet_policy_text).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.txt_redirected_to_secure_payment).setVisibility(View.VISIBLE);
    }

    /**
     * The fragment argument becomes link_mode and the total argument becomes wallet_id; the amount
     * sent as total is read from product_total_amount.
     */
    public void openWalletLinkFragment(String fragment, String total) {
        WalletLinkFragment walletLinkFragment = new WalletLinkFragment();
        // Retained so the link fragment keeps its state across configuration changes; the
        // recreated WalletFragment sets itself as its listeners again in onCreate.
        walletLinkFragment.setRetainInstance(true);
        walletLinkFragment.setCheckoutListener(this);
        walletLinkFragment.setPaymentListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("link_mode", fragment);
        bundle.putString("total", getArguments().getString("product_total_amount"));
        bundle.putString("wallet_id", total);
        bundle.putBoolean("mode", false);
        walletLinkFragment.setArguments(bundle);
        // The wallet_link tag is the one onCreate looks up, and the back stack entry lets Back
        // remove the link screen. commitAllowingStateLoss lets the commit run even after state was
        // saved, at the cost of the transaction being lost on restore.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_checkout, walletLinkFragment, "wallet_link").addToBackStack("wallet_link").commitAllowingStateLoss();
    }

    @Override
    public void onDone() {
        // Re-applies the saved wallet id to the selections in both adapters.
        refreshWalletViews();
    }

}
