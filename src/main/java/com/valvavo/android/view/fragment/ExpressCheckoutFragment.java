/*
 * Pays with a saved card. It lists the host activity's cart items as cards, checks the CVV and
 * posts the checkout form for the selected card. Selecting a card starts an instant-discount
 * lookup through onPositionChanged. The reply under page index 222 either writes a discount
 * message into the card and shows a reduced amount, or marks the card with state 2. Each card's
 * getIndex() holds its lookup state (0 not checked, 1 requested, 2 set on failure or no amount)
 * and getTitle() holds the discount text, while the chosen card's getSize() value is stored as a
 * token so that card is preselected next time.
 */
package com.valvavo.android.view.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.model.response.CartItemInfo;
import com.valvavo.android.model.response.PriceBreakup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.WeakBitmapCache;
import com.valvavo.android.view.activity.CheckoutPaymentActivity;
import com.valvavo.android.view.adapter.CardAdapter;
import com.valvavo.android.view.adapter.OnPositionChangedListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpressCheckoutFragment extends PaymentMethodFragment
        implements OnPositionChangedListener {
    /**
     * Taken from the host activity in onCreateView, which therefore must be a
     * CheckoutPaymentActivity.
     */
    ArrayList<CartItemInfo> savedCards = new ArrayList<>();
    private ListView cardsListView;
    private WeakBitmapCache paymentManager;
    /**
     * Starts at 0, which restoreSelectedCard falls back to when no saved token matches.
     */
    private int selectedCardIndex = 0;
    private TextView payButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_express_checkout, container, false);
        paymentManager = WeakBitmapCache.getInstance();

        payButton = (TextView) rootView.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        @SuppressWarnings("ConstantConditions")
        String amount = getArguments().getString("product_total_amount");
        // The undiscounted amount is kept in statusMessage so onLoad can restore the pay label
        // when a discount is dropped.
        super.statusMessage = amount;
        payButton.setText(getText(R.string.pay_rs) + amount);
        cardsListView = (ListView) rootView.findViewById(R.id.listview_cards);
        savedCards = ((CheckoutPaymentActivity) getActivity()).getCartItems();
        CardAdapter cardAdapter = new CardAdapter(getActivity(), savedCards);
        cardAdapter.setListener(this);
        // Preselects the card whose getSize() matches the saved token, otherwise keeps index 0.
        selectedCardIndex = restoreSelectedCard();
        cardAdapter.setSelectedPosition(selectedCardIndex);
        cardsListView.setAdapter(cardAdapter);
        cardsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                // Only the last discount amount is held, so a card picked again with a discount
                // title is checked again.
                if (position != selectedCardIndex && !StringHelper.isBlankOrNa(savedCards.get(position).getTitle())) {
                    savedCards.get(position).setTitle("");
                    savedCards.get(position).setIndex(0);
                }
                // Tapping a row only moves the selection; lookups start from onPositionChanged,
                // the listener set on the adapter.
                selectedCardIndex = position;
                CardAdapter cardAdapter = (CardAdapter) lv.getAdapter();
                cardAdapter.setSelectedPosition(position);
                cardAdapter.notifyDataSetChanged();
            }
        });
        loadArguments();

        // Shows either the card list or the "not available" message, depending on whether any
        // cards exist.
        if (savedCards.size() > 0) {
            rootView.findViewById(R.id.save_card_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.card_not_available).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.save_card_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.card_not_available).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        // Every response goes to handleSavedCardResponse; the base onBlock is not called.
        handleSavedCardResponse(responseHolder);
    }

    @SuppressWarnings("unchecked")
    public void handleSavedCardResponse(ResponseHolder responseHolder) {
        switch (responseHolder.getPageIndex()) {
            // With raw data present, the card's token is saved before the HTML payment opens.
            // Otherwise the response's messages are shown and a failed-payment event is recorded.
            case 47:
                dismissProgress();
                if (responseHolder != null && responseHolder.getRawData() != null) {
                    saveSelectedToken();
                    openHtmlPayment(responseHolder.getRawData().toString(), responseHolder.getRequestId());
                    AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3",
                            "PaymentOption", "Express Checkout", null);

                } else {
                    showResponseMessages(responseHolder);
                    AnalyticsTracker.onPromotion("failedPayment", "paymentMethod", "Express Checkout");

                }
                break;
            case 222:
                // Any status other than 6 marks the selected card with state 2 and restores the
                // full amount.
                if (responseHolder.getMaxRetries() != 6) {
                    savedCards.get(selectedCardIndex).setIndex(2);
                    onLoad();
                } else {
                    PriceBreakup breakup = (PriceBreakup) responseHolder.getRawData();
                    // A positive amount arms the discount: placeOrderEnabled and errorMessage feed
                    // the cashback params in onClick. In the message template, {perc} is replaced
                    // by getCurrency() and {amt} by the formatted amount. The button shows
                    // getQuantity() / 100, so 149900 becomes 1499.0 before formatting.
                    if (breakup.getAmount() > 0) {
                        placeOrderEnabled = true;
                        errorMessage = String.valueOf(breakup.getAmount());
                        String message = MobileAppsConfig.getMobileAppsStorage().getMessage("messages",
                                "icb_msg", "{perc}% instant discount.Save <b>Rs.{amt}</b> on this order.");
                        message = StringHelper.replaceAllPairs(message, "{perc}",
                                breakup.getCurrency(), "{amt}",
                                AppHelper.formatDouble(breakup.getAmount()));
                        savedCards.get(selectedCardIndex).setTitle(message);

                        payButton.setText(getText(R.string.pay_rs) + AppHelper.formatDouble(breakup.getQuantity() / 100d));
                    } else {
                        savedCards.get(selectedCardIndex).setIndex(2);
                        onLoad();
                    }
                }
                ((CardAdapter) cardsListView.getAdapter()).notifyDataSetChanged();
                break;
        }
    }

    private void onLoad() {
        // Drops any armed discount so a later pay request carries no cashback params, and puts
        // back the original amount.
        placeOrderEnabled = false;
        payButton.setText(getText(R.string.pay_rs) + statusMessage);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_pay:
                if (selectedCardIndex < 0) {
                    Toast.makeText(getActivity(), "Please select a card to proceed.", Toast.LENGTH_LONG).show();
                } else {
                    CartItemInfo cvvItem = savedCards.get(selectedCardIndex);
                    // getUnit() and getSummary() are passed to the CVV check, and getSummary() is
                    // also what is sent as cvv_code.
                    if (!AppHelper.isValidCvv(cvvItem.getUnit(), cvvItem.getSummary())) {
                        Toast.makeText(getActivity(), "Please enter valid cvv no.", Toast.LENGTH_LONG).show();
                    } else {
                        AnalyticsEvents.sendEvent("Checkout3", "PaymentOption",
                                "Saved Card");
                        HashMap<String, String> params = new HashMap<>();
                        params.put("cvv_code", cvvItem.getSummary());
                        params.put("payment_instrument", cvvItem.getFooter());
                        params.put("use_saved_card", "true");
                        params.put("bill_name", cvvItem.getType());
                        if (giftCardApplied) {
                            params.put("auto_giftcard_used", String.valueOf(true));
                            params.put("giftcard_type", "autoGiftcard");
                        }
                        // Cashback params are added only while a discount armed by the 222
                        // response is active and errorMessage holds its amount.
                        if (placeOrderEnabled && !StringHelper.isBlankOrNa(errorMessage)) {
                            params.put("bank_cashback_eligible", String.valueOf(true));
                            params.put("bank_cashback_amount", String.valueOf(errorMessage));
                        }
                        // Each card supplies its own form values: getPath() and getLabel() go into
                        // the checkout params, and getName() fills the slot where EmiFragment
                        // passes formSubmitUrl. The request uses request id 47.
                        CacheRouter.getInstance()
                                .postFormRequestAlt(getContext(), AppHelper.buildCheckoutParams(addressData,
                                        TokenStore.getInstance().getAccessToken(), userId, cvvItem.getPath(), cvvItem.getLabel(), params,
                                        AppHelper.getClientInfo(getContext()), userEmail), cvvItem.getName(), paymentMethodCode)
                                .setCallback(this).setRequestId(47).execute();
                        showDialog(getString(R.string.progress_message), false);
                        if (null != savedCards && null != savedCards.get(selectedCardIndex))
                            EcommerceTracker.pushPaymentCheckout(savedCards.get(selectedCardIndex).getValue(), "ExpressCheckout");
                    }
                }
                // Sent on every pay tap, even when a missing card or an invalid CVV stopped the
                // request.
                if (AppHelper.isJpPartialPayment(getContext())) {
                    AnalyticsEvents.sendEvent("Checkout3", "JP_Pay", "JP_Partial");
                }
                break;
        }
    }

    private void saveSelectedToken() {
        // The card's getSize() value serves as the token; commit writes it synchronously.
        String id = savedCards.get(selectedCardIndex).getSize();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("previously_selected_valvavo_token", id);
        editor.commit();
    }

    private int restoreSelectedCard() {
        // When the saved token is blank or matches no card, the current selectedCardIndex is
        // returned. For example, a token that matches the third card returns 2.
        int index = -1;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String id = sharedPref.getString("previously_selected_valvavo_token", "");
        if (!StringHelper.isBlank(id)) {
            for (int i = 0; i < savedCards.size(); i++) {
                if (savedCards.get(i).getSize().equalsIgnoreCase(id)) {
                    index = i;
                    break;
                }
            }
            index = index == -1 ? selectedCardIndex : index;
        }
        return index == -1 ? selectedCardIndex : index;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets each card's discount title and lookup state to 0 when the fragment is detached.
        for (int i = 0; i < savedCards.size(); i++) {
            savedCards.get(i).setTitle("");
            savedCards.get(i).setIndex(0);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Only the selected card without a discount title gets here, so no discount applies now.
        // Only cards that have not been checked start a discount lookup.
        onLoad();
        if (savedCards.get(position).getIndex() == 0) {
            savedCards.get(position).setIndex(1);
            startIcbPayment("", savedCards.get(position).getFooter());
            // The selection moves here only when a lookup starts, so the 222 reply updates this
            // card.
            selectedCardIndex = position;
        }
    }
}
