/*
 * Drives the order review through a single callback. Every request goes out with this activity as
 * callback and a request id, and executeResult routes each answer by that id. LOAD_SUMMARY answers
 * come from the bag load, gift wrap and the gift-card or points toggles, and they go to
 * showSummary. showSummary stores the cart and, when the bag allows balances, asks for them with
 * BALANCES, whose answer builds the CheckoutGiftCardFragment form. PAYMENT_METHODS answers build
 * the CheckoutPaymentActivity intent. cart must be loaded before balanceFlags, showGiftCardForm or
 * buildPaymentIntent run, and openPayment loads it first when it is missing.
 */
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
import com.valvavo.android.model.request.ParcelableAmount;
import com.valvavo.android.model.request.ParcelableOffer;
import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.model.response.GiftWrapSelection;
import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.model.response.ProductDetail;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ShipmentGroup;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.model.response.voucher.ProductDetails;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.callbacks.ScrollListener;
import com.valvavo.android.view.fragment.CheckoutGiftCardFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Order review before payment, opened by the address steps of checkout (and the guest checkout)
 * with the chosen address id. It loads the bag, lists its lines and totals, lets the user add gift
 * wrap (sent to the bag), use the gift-card balance or points (CheckoutGiftCardFragment's toggles
 * apply them to the bag) or redeem PAYBACK points (PayBackActivity; the bag is loaded again after),
 * and hands the cart id, context, totals, item count, COD limits, address, gift-wrap state and the
 * balances used to CheckoutPaymentActivity.
 */
public class OrderSummaryActivity extends BaseActivity implements View.OnClickListener, ScrollListener {

    /**
     * Request ids, compared with the holder's page index in executeResult. GIFT_WRAP_REQUEST and
     * PAYBACK_REQUEST are instead activity request codes checked in onActivityResult.
     */
    static final int LOAD_SUMMARY = 45;
    static final int GIFT_WRAP_REQUEST = 303;
    static final int PAYBACK_REQUEST = 304;
    static final int PAYMENT_METHODS = 46;
    static final int BALANCES = 47;

    private CartData cart;
    /**
     * Recomputed from the bag's gift wrap amount on each summary, and sent to the payment step as
     * isGiftWrapApplied.
     */
    private boolean giftWrapApplied;
    /**
     * Extras last returned by GiftWrapActivity, passed back to it on the next open so it starts
     * from the earlier choice.
     */
    private Bundle giftWrapData;
    /** The gift-card balance and points, from the payment step's request. */
    private CheckoutData balances;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        setupToolbar();
        setToolbarTitle(getString(R.string.order_summary));
        findViewById(R.id.order_summary_pay).setOnClickListener(this);
        findViewById(R.id.order_summary_gift_wrap).setOnClickListener(this);
        findViewById(R.id.order_summary_payback).setOnClickListener(this);
        // The confirm button is hidden when the opener asks for a read-only summary.
        if (getIntent().getBooleanExtra("is_cofirm_button_hide", false)) {
            findViewById(R.id.order_summary_pay).setVisibility(View.GONE);
        }
        loadSummary();
    }

    private void loadSummary() {
        // Shows the blocking overlay, which each LOAD_SUMMARY answer clears in executeResult.
        setInterstitialVisible(null, true);
        CacheRouter.getInstance().fetchCartList(this, new HashMap<String, String>(), getActivityKey())
                .setCallback(this).setRequestId(LOAD_SUMMARY).execute();
    }

    @Override
    public void executeResult(ChainedRequest request) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        ResponseHolder holder = request.getResponse();
        // Balances answer. On failure the form simply stays absent, and there is no overlay to
        // clear because this request never sets one.
        if (holder.getPageIndex() == BALANCES) {
            if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof CheckoutData) {
                balances = (CheckoutData) holder.getRawData();
                showGiftCardForm();
            }
            return;
        }
        if (holder.getPageIndex() == PAYMENT_METHODS) {
            setInterstitialVisible(null, false);
            if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof CheckoutData) {
                startActivity(buildPaymentIntent((CheckoutData) holder.getRawData()));
            } else {
                showErrorResponse(holder);
            }
            return;
        }
        // Any id not handled here goes to BaseActivity's handling.
        if (holder.getPageIndex() != LOAD_SUMMARY) {
            super.executeResult(request);
            return;
        }
        setInterstitialVisible(null, false);
        // The summary is drawn only when the holder passes the max-retries check of 6 and carries
        // CartData; any other answer goes to showErrorResponse.
        if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof CartData) {
            showSummary((CartData) holder.getRawData());
        } else {
            showErrorResponse(holder);
        }
    }

    void showSummary(CartData data) {
        cart = data;
        // The loaded bag is also published to CartDataHolder's single instance.
        CartDataHolder.getInstance().setResponse(data);
        StringBuilder lines = new StringBuilder();
        if (data.getItems() != null) {
            for (ProductDetails item : data.getItems()) {
                // Each line is the name, two spaces and the quantity, for example "Shirt  x2".
                lines.append(item.getName()).append("  x").append(item.getQuantity()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.order_summary_items)).setText(lines.toString().trim());
        OrderTotals totals = data.getOrderTotals();
        String payable = totals == null ? null : totals.getPayableAmount();
        ((TextView) findViewById(R.id.order_summary_total)).setText(
                getString(R.string.rupee_symbol) + (payable == null ? "0" : payable));
        findViewById(R.id.order_summary_pay).setEnabled(data.getItems() != null && !data.getItems().isEmpty());
        // A gift wrap amount of "30" shows the added label followed by the rupee symbol and 30 in
        // brackets; any amount not above 0 shows the add label.
        giftWrapApplied = totals != null && isApplied(totals.getGiftWrap());
        ((TextView) findViewById(R.id.order_summary_gift_wrap)).setText(giftWrapApplied
                ? getString(R.string.gift_wrap_added) + " (" + getString(R.string.rupee_symbol) + totals.getGiftWrap() + ")"
                : getString(R.string.add_gift_wrap));
        boolean paybackRedeemed = totals != null && isApplied(totals.getPaybackCredits());
        ((TextView) findViewById(R.id.order_summary_payback)).setText(paybackRedeemed
                ? getString(R.string.payback_redeemed) + " (" + getString(R.string.rupee_symbol) + totals.getPaybackCredits() + ")"
                : getString(R.string.redeem_payback));
        // Balances are fetched at most once per successful fetch. Later summaries, after a toggle
        // or gift wrap, reuse them and only rebuild the form with the new totals.
        if (balances != null) {
            showGiftCardForm();
        } else if (data.isGiftcardApplicable() || data.isLoyaltyPointsApplicable()) {
            CacheRouter.getInstance().fetchPaymentMethods(this, balanceFlags(), getActivityKey())
                    .setCallback(this).setRequestId(BALANCES).execute();
        }
    }

    /** The bag's flags that let the payment step's request ask for the gift-card balance and points. */
    private HashMap<String, String> balanceFlags() {
        HashMap<String, String> flags = new HashMap<>();
        flags.put("giftcardApplicable", String.valueOf(cart.isGiftcardApplicable()));
        flags.put("loyaltyPointsApplicable", String.valueOf(cart.isLoyaltyPointsApplicable()));
        return flags;
    }

    /**
     * Parses with a default of 0, so only a positive amount counts as applied.
     */
    private static boolean isApplied(String amount) {
        return AppHelper.parseDoubleOrDefault(amount, 0) > 0;
    }

    /**
     * Locale.US keeps the decimal point a dot on any device locale, so 380 becomes "380.00".
     */
    private static String twoDecimals(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** The gift-card and points form, with what the bag uses of each and what is left to pay. */
    private void showGiftCardForm() {
        ParcelableAmount credits = balances.getValvavoCredits();
        ParcelableOffer points = balances.getValvavoPoints();
        OrderTotals totals = cart.getOrderTotals();
        // No form is shown when the bag has no totals, or when neither the gift card flag is set
        // nor the points are active.
        if (totals == null || (!credits.isFlag() && !points.isActive())) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("gift_card_block_visibility", credits.isFlag());
        if (credits.isFlag()) {
            // Example: a balance of "500" with the bag using "120" gives applied "120.00" and
            // remaining "380.00".
            double used = AppHelper.parseDoubleOrDefault(totals.getGiftCard(), 0);
            args.putString("balance_applied", twoDecimals(used));
            args.putString("balance_remaining", twoDecimals(AppHelper.parseDoubleOrDefault(credits.getPrice(), 0) - used));
        }
        args.putBoolean("valvavo_points_block_visibility", points.isActive());
        if (points.isActive()) {
            double used = AppHelper.parseDoubleOrDefault(totals.getLoyaltyPoints(), 0);
            args.putString("applied_points", twoDecimals(used));
            args.putString("points_remaining", twoDecimals(AppHelper.parseDoubleOrDefault(points.getTitle(), 0) - used));
            // The total is passed as the raw title string, while the remainder above is computed
            // from it.
            args.putString("total_points", points.getTitle());
        }
        args.putString("total_balance_payable", totals.getPayableAmount());
        CheckoutGiftCardFragment form = new CheckoutGiftCardFragment();
        form.setArguments(args);
        // replace swaps out any earlier form, so rebuilding after each summary leaves exactly one.
        // commitAllowingStateLoss lets this run from a network callback after state is saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.order_summary_gift_card, form, CheckoutGiftCardFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /** The form's toggles: the gift card's state first, then the points'. */
    @Override
    public void onScrollChanged(boolean giftCard, boolean points) {
        if (cart == null || cart.getOrderTotals() == null) {
            return;
        }
        OrderTotals totals = cart.getOrderTotals();
        setInterstitialVisible(null, true);
        // One request per call. The gift card is compared first, and points are compared only when
        // the gift card already matches. When neither changed, the overlay is taken down at once.
        // The answer returns as LOAD_SUMMARY and redraws the summary.
        if (giftCard != isApplied(totals.getGiftCard())) {
            CacheRouter.getInstance().applyRemoveGiftCard(this, new HashMap<String, String>(), getActivityKey(),
                    giftCard ? "apply" : "remove", cart.getContext()).setCallback(this).setRequestId(LOAD_SUMMARY).execute();
        } else if (points != isApplied(totals.getLoyaltyPoints())) {
            CacheRouter.getInstance().applyRemoveLoyaltyPoints(this, new HashMap<String, String>(), getActivityKey(),
                    points ? "apply" : "remove", cart.getContext()).setCallback(this).setRequestId(LOAD_SUMMARY).execute();
        } else {
            setInterstitialVisible(null, false);
        }
    }

    @Override
    public void onScrollStart() {
    }

    /** The form's pay button: the balances cover the order, go on to the payment step. */
    @Override
    public void onScrollEnd() {
        openPayment();
    }

    @Override
    public void onScrollStopped() {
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
            // The gift wrap screen gets the bag's line count, which is 0 while the bag is not
            // loaded.
            intent.putExtra(AppConstants.giftWrapItemsCountKey, cart == null || cart.getItems() == null ? 0 : cart.getItems().size());
            startActivityForResult(intent, GIFT_WRAP_REQUEST);
        } else if (v.getId() == R.id.order_summary_payback) {
            startActivityForResult(new Intent(this, PayBackActivity.class), PAYBACK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // points redeemed at PAYBACK: the bag's total takes them
        if (requestCode == PAYBACK_REQUEST && resultCode == RESULT_OK) {
            loadSummary();
        }
        // The note is sent to the bag as JSON. Its answer returns as LOAD_SUMMARY, so the summary
        // and giftWrapApplied are refreshed from the bag's new totals.
        if (requestCode == GIFT_WRAP_REQUEST && resultCode == RESULT_OK && data != null) {
            giftWrapData = data.getExtras();
            GiftWrapSelection note = data.getParcelableExtra("gift_wrap_data");
            JSONObject body = new JSONObject();
            try {
                body.put("recipientName", note.getRecipientName());
                body.put("senderName", note.getSenderName());
                body.put("message", note.getMessage());
                // The occasion is optional, and org.json's put with a null value leaves the key
                // out of the body.
                body.put("occasion", note.getOccasion() == null ? null : note.getOccasion().getOccassionName());
            } catch (JSONException e) {
                return;
            }
            setInterstitialVisible(null, true);
            CacheRouter.getInstance().addGiftWrap(this, body.toString(), getActivityKey())
                    .setCallback(this).setRequestId(LOAD_SUMMARY).execute();
        }
    }

    /** The payment step: the stand-in's payment methods, the chosen address and the bag's lines. */
    Intent buildPaymentIntent(CheckoutData methods) {
        // Starts from the cart-based intent and adds what the payment methods answer carries.
        Intent intent = buildPaymentIntent();
        intent.putParcelableArrayListExtra(AppConstants.paymentOptionsKey, methods.getPromotions());
        intent.putParcelableArrayListExtra(AppConstants.expressCheckoutKey, methods.getVouchers());
        // The form URL and token are read from the answer's language and currency code fields.
        intent.putExtra("formSubmitUrl", methods.getLanguageCode());
        intent.putExtra("csrfToken", methods.getCurrencyCode());
        // The billing address is the default. A shipping address item whose zone equals the
        // address_id extra replaces it, and the last match wins if several match.
        ProductItem address = methods.getBillingAddress();
        if (methods.getShippingAddress() != null && methods.getShippingAddress().getItems() != null) {
            for (Object item : methods.getShippingAddress().getItems()) {
                if (((ProductItem) item).getZone() != null && ((ProductItem) item).getZone().equals(getIntent().getStringExtra("address_id"))) {
                    address = (ProductItem) item;
                }
            }
        }
        intent.putExtra("address_data", address);
        // the gift-card balance and points: what the bag uses of them (the payment screen shows it) and what is left
        OrderTotals totals = cart.getOrderTotals() == null ? new OrderTotals() : cart.getOrderTotals();
        ParcelableAmount credits = methods.getValvavoCredits();
        if (credits.isFlag()) {
            double used = AppHelper.parseDoubleOrDefault(totals.getGiftCard(), 0);
            // The credits object carries the result: currency holds the used amount and price the
            // remainder. For example, price "500" with gift card "120" becomes currency "120.00"
            // and price "380.00".
            credits.setCurrency(twoDecimals(used));
            credits.setPrice(twoDecimals(AppHelper.parseDoubleOrDefault(credits.getPrice(), 0) - used));
            intent.putExtra(AppConstants.availableCreditsKey, credits);
            intent.putExtra("gift_card_applied", used > 0); // the order form then says so (auto_giftcard_used)
        }
        ParcelableOffer points = methods.getValvavoPoints();
        if (points.isActive()) {
            double used = AppHelper.parseDoubleOrDefault(totals.getLoyaltyPoints(), 0);
            // Points work the same way: amount holds the used points, code the remainder, and
            // title keeps the total.
            points.setAmount(twoDecimals(used));
            points.setCode(twoDecimals(AppHelper.parseDoubleOrDefault(points.getTitle(), 0) - used));
            intent.putExtra(AppConstants.availablePointsKey, points);
        }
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
        // The bag's totals travel in the group's address field, and an empty OrderTotals is used
        // when the bag has none.
        lines.setAddress(cart.getOrderTotals() == null ? new OrderTotals() : cart.getOrderTotals());
        intent.putExtra("order_items", lines);
        return intent;
    }

    Intent buildPaymentIntent() {
        Intent intent = new Intent(this, CheckoutPaymentActivity.class);
        // Needs cart to be set, and total_amount is null when the bag has no totals.
        OrderTotals totals = cart.getOrderTotals();
        intent.putExtra("total_amount", totals == null ? null : totals.getPayableAmount());
        intent.putExtra(AppConstants.cartIdKey, cart.getId());
        intent.putExtra(AppConstants.cartContextKey, cart.getContext());
        intent.putExtra("no_of_items", cart.getItems() == null ? 0 : cart.getItems().size());
        intent.putExtra("minCOD", cart.getMinCod());
        intent.putExtra("maxCOD", cart.getMaxCod());
        intent.putExtra(AppConstants.codApplicableKey, cart.isCodAvailable());
        intent.putExtra("address_id", getIntent().getStringExtra("address_id"));
        // Copied unchanged from the opener's own extra.
        intent.putExtra("applied_valvavo_credits", getIntent().getStringExtra("applied_valvavo_credits"));
        intent.putExtra("isGiftWrapApplied", giftWrapApplied);
        return intent;
    }

    private void openPayment() {
        // Without a bag, paying reloads it instead, and the user taps again once the summary
        // shows.
        if (cart == null) {
            loadSummary();
            return;
        }
        // the payment methods (and the addresses) come from the payment step's request
        setInterstitialVisible(null, true);
        // Sends the same balance flags as showSummary's request, and the answer is handled by the
        // PAYMENT_METHODS branch.
        CacheRouter.getInstance().fetchPaymentMethods(this, balanceFlags(), getActivityKey())
                .setCallback(this).setRequestId(PAYMENT_METHODS).execute();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.order_summary);
    }
}
