/*
 * Builds the checkout payment screen from the launching intent and shows its payment options in a
 * RecyclerView. onCreate reads the totals, ids, cart items, options, gift-card balance and loyalty
 * points from the intent, may append a cash-on-delivery option, then hands everything to
 * PaymentOptionsAdapter. When the adapter expands a row, updateGiftCardVisibility decides whether
 * the gift-card and points form is added into that row. A successful order response for page index
 * 50 or 61 opens ThankYouActivity. Failures show the first one or two warnings. saveState and
 * restoreState keep screen fields across recreation through a positional list whose order both
 * methods must share.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.request.ParcelableAmount;
import com.valvavo.android.model.request.ParcelableOffer;
import com.valvavo.android.model.response.AddressInfo;
import com.valvavo.android.model.response.CartItemInfo;
import com.valvavo.android.model.response.ItemDetails;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ShipmentGroup;
import com.valvavo.android.model.response.ProductOptions;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.FormValidator;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.PaymentOptionsAdapter;
import com.valvavo.android.view.fragment.CheckoutGiftCardFragment;
import com.valvavo.android.view.fragment.CreditCardFragment;
import com.valvavo.android.view.widget.DividerItemDecoration;
import com.jalrafen.mynaco.builders.MynacoScreenBuilder;
import com.jalrafen.mynaco.builders.resultset.Screen;

import java.util.ArrayList;

/**
 * The class provides functionality of all kind of Payment methods
 */
public class CheckoutPaymentActivity extends BaseActivity
        implements ActionBar.TabListener, View.OnClickListener, PaymentOptionsAdapter.OptionClickListener, CreditCardFragment.PayListener {
    /**
     * Both counters are set together in restoreState from the first saved entry.
     */
    private int savedItemCount = 0;
    private int restoredItemCount = 0;
    /**
     * Null until a setter or restoreState assigns it, and it is saved and restored as is.
     */
    private ArrayList<String> selectedOptions;
    private ArrayList<String> optionNames;
    /**
     * Starts empty rather than null, so callers can compare it without a null check before any
     * coupon is set.
     */
    private String appliedCoupon = "";
    private ActionBar supportActionBar;
    private RecyclerView paymentList;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Raw string from the intent, and it may be null. It is parsed only for the cash-on-delivery
     * range check and is passed unparsed to the adapter and the gift-card form.
     */
    private String totalAmount;
    private String paymentMessage = "";
    private String orderId;
    private String orderNumber;
    private String paymentToken;
    private PaymentOptionsAdapter paymentAdapter;
    /**
     * Replaced in onCreate by the intent list. onCreate falls back to an empty list when that
     * extra is missing, so later size and get calls never see null.
     */
    private ArrayList<ProductOptions> paymentOptions = new ArrayList<>();
    private int itemCount;
    /**
     * Nullable and read from the intent. updateGiftCardVisibility and showGiftCardFragment treat
     * it as usable only when it is non-null and isFlag() is true.
     */
    private ParcelableAmount giftCardBalance;
    /**
     * Nullable, and counted as usable only when it is non-null and isActive() is true.
     */
    private ParcelableOffer loyaltyPoints;
    private boolean pointsApplied = false;
    /**
     * Holds only the last fragment this activity created. A fragment already registered under the
     * class-name tag is never reassigned here.
     */
    private Fragment giftCardFragment;
    private ItemDetails orderSummary;
    private ArrayList<CartItemInfo> cartItems = new ArrayList<>();
    private ShipmentGroup orderItems;
    /**
     * Saved and restored with the rest of the state but otherwise only written through
     * setFastCheckout.
     */
    private boolean fastCheckout;

    public String getPaymentMessage() {
        return paymentMessage;
    }

    /**
     * sets paymentMessage
     */
    public void setPaymentMessage(String paymentMessage) {
        this.paymentMessage = paymentMessage;
    }

    public ArrayList<String> getOptionNames() {
        return optionNames;
    }

    /**
     * sets optionNames
     */
    public void setOptionNames(ArrayList<String> optnames) {
        optionNames = optnames;
    }

    public String getAppliedCoupon() {
        return appliedCoupon;
    }

    /**
     * sets appliedCoupon
     */
    public void setAppliedCoupon(String appliedCoupon) {
        this.appliedCoupon = appliedCoupon;
    }

    public ArrayList<String> getSelectedOptions() {
        return selectedOptions;
    }

    /**
     * sets selected options
     */
    public void setSelectedOptions(ArrayList<String> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    /**
     * sets whether points are applied
     */
    public void setPointsApplied(boolean pointsApplied) {
        this.pointsApplied = pointsApplied;
    }

    public void setFastCheckout(boolean isFastCheckout) {
        fastCheckout = isFastCheckout;
    }

    /*
    when activity is created payment options/payment methods are inflated accordingly
    as option view are in recycler views so views are handled in adapter
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The checkout-payment event is sent before the layout exists, so it fires on every
        // creation, including recreation after rotation.
        BigDataEvents.sendCheckoutPayment(this);

        setContentView(R.layout.activity_checkout_payment);
        setupToolbar();
        paymentList = (RecyclerView) findViewById(R.id.payment_view_option);
        layoutManager = new LinearLayoutManager(CheckoutPaymentActivity.this);

        DividerItemDecoration divider = new DividerItemDecoration(this);
        divider.setOrientation(-1);

        paymentList.addItemDecoration(divider);

        paymentList.setLayoutManager(layoutManager);

        // Every intent value is read here, before initPaymentViews, because the adapter
        // constructor needs all of them.
        totalAmount = getIntent().getStringExtra("total_amount");
        orderId = getIntent().getStringExtra(AppConstants.cartIdKey);
        orderNumber = getIntent().getStringExtra(AppConstants.cartContextKey);
        paymentToken = getIntent().getStringExtra(AppConstants.codChargesKey);
        itemCount = getIntent().getIntExtra("no_of_items", 0);
        // Unlike paymentOptions, this may stay null if the extra is absent, and getCartItems then
        // returns null.
        cartItems = getIntent().getParcelableArrayListExtra(AppConstants.expressCheckoutKey);

        paymentOptions =
                getIntent().getParcelableArrayListExtra(AppConstants.paymentOptionsKey);

        giftCardBalance =
                getIntent().getParcelableExtra(AppConstants.availableCreditsKey);

        loyaltyPoints = getIntent().getParcelableExtra(AppConstants.availablePointsKey);

        orderItems = getIntent().getParcelableExtra("order_items");
        // An intent without the options extra yields null. An empty list here means no adapter is
        // set later.
        if (paymentOptions == null) {
            paymentOptions = new ArrayList<>();
        }

        // Cash on delivery is offered only when both of these extras are present and neither is
        // blank or "NA" by StringHelper.isBlankOrNa.
        String addCashLink = getIntent().getStringExtra("formSubmitUrl");
        String cashCarrierCode = getIntent().getStringExtra("csrfToken");

        if (!StringHelper.isBlankOrNa(addCashLink) && !StringHelper.isBlankOrNa(
                cashCarrierCode)) {
            ProductOptions codOption;
            // add a cash on delivery option unless the last option already is one
            if (paymentOptions.size() == 0 || !("cod".equals(paymentOptions.get(paymentOptions.size() - 1).getName()))) {
                // Both range bounds default to 0 when absent, so with no bounds only a total of
                // exactly 0 passes the range check.
                double min = getIntent().getDoubleExtra("minCOD", 0);
                double max= getIntent().getDoubleExtra("maxCOD", 0);
                // An unparseable or null total becomes 0. For example, min 500, max 5000 and total
                // "1299" give 1299, which lies within the inclusive range.
                double total = AppHelper.parseDoubleOrDefault(totalAmount, 0);
                String parameters = "codMin = " + min + " codMax = " + max;
                if (!StringHelper.isBlankOrNa(AppHelper.getLoggedInUidx(this))) {
                    parameters += " uidx = " + AppHelper.getLoggedInUidx(this);
                }
                // The range and, when logged in, the user id are reported every time a
                // cash-on-delivery option is appended, whether or not it turns out to be
                // applicable.
                AnalyticsEvents.sendEvent("cod_minmax_tracker", "cod_range_checkout_payment", parameters);
                // All three conditions must hold. With the applicable flag false, a total of 1299
                // inside 500 to 5000 still yields false.
                boolean isCodApplicable = getIntent().getBooleanExtra(AppConstants.codApplicableKey,
                        false) && total  >= min && total <= max;
                // The option is appended even when not applicable, and its availability flag
                // carries the result for the adapter.
                codOption = createCodOption(addCashLink, cashCarrierCode, isCodApplicable);
                paymentOptions.add(codOption);
            }
        }
        initPaymentViews(savedInstanceState);
    }

    private ProductOptions createCodOption(String addCashLink,
            String cashCarrierCode, boolean isAvailable) {
        // The description comes from the remote config store and falls back to "Cash on delivery"
        // when no value is configured.
        ProductOptions codOption = new ProductOptions();
        codOption.setDescription(MobileAppsConfig.getMobileAppsStorage()
                .getValue("messages", "cod_l",
                        "Cash on delivery"));
        // onCreate relies on this name to detect an existing cash-on-delivery option at the end of
        // the list.
        codOption.setName("cod");
        codOption.setAvailable(true);
        // The label holds the form-submit link and the code holds the token extra, so the adapter
        // can read both from the option itself.
        codOption.setLabel(addCashLink);
        codOption.setAvailable(isAvailable);
        codOption.setCode(cashCarrierCode);
        return codOption;
    }

    private void updateGiftCardVisibility(PaymentOptionsAdapter.ExpandedHolder holder) {
        // The form is hidden only when neither source is usable. For example, a null balance
        // together with points whose amount is "0.00" hides the view; a flagged balance of
        // "100.00" shows the form.
        if ((giftCardBalance == null || !giftCardBalance.isFlag()
                || giftCardBalance.getCurrency().equalsIgnoreCase("0.00")) && (
                loyaltyPoints == null || !loyaltyPoints.isActive() || loyaltyPoints.getAmount()
                        .equalsIgnoreCase("0.00"))) {
            // Some expanded holders carry no balance view, so the null check avoids a crash for
            // them.
            if (holder.fragmentContainer != null) {
                holder.fragmentContainer.setVisibility(View.GONE);
            }
        } else {
            showGiftCardFragment(holder);
        }
    }

    /**
     * collapses the payment option at the given position
     */
    public void collapseOption(int position) {
        // Only the model flag changes here, and the adapter is not notified, so the row redraws
        // when it is next bound.
        paymentOptions.get(position).setExpanded(false);
    }

    /**
     * shows giftcard form and ValvavoPoints form
     */
    private void showGiftCardFragment(PaymentOptionsAdapter.ExpandedHolder holder) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        // Each block's visibility flag uses the same non-null plus flag test as the values below,
        // so a hidden block never gets data.
        bundle.putBoolean("valvavo_points_block_visibility",
                loyaltyPoints != null && loyaltyPoints.isActive());
        bundle.putBoolean("gift_card_block_visibility", giftCardBalance != null &&
                giftCardBalance.isFlag());

        // The balance values are put only for a flagged balance, and the fragment receives no such
        // keys otherwise.
        if (giftCardBalance != null && giftCardBalance.isFlag()) {
            bundle.putString("balance_applied", giftCardBalance.getCurrency());
            bundle.putString("balance_remaining", giftCardBalance.getPrice());
        }
        if (loyaltyPoints != null && loyaltyPoints.isActive()) {
            bundle.putString("applied_points", loyaltyPoints.getAmount());
            bundle.putString("points_remaining", loyaltyPoints.getCode());
            bundle.putString("total_points", loyaltyPoints.getTitle());
        }
        // The raw total is passed through even when it is null.
        bundle.putString("total_balance_payable", totalAmount);

        bundle.putBoolean("disable_checkbox", true);

        /*
        add the fragment only if it is not already added
         */

        if (getSupportFragmentManager().findFragmentByTag(
                CheckoutGiftCardFragment.class.getName()) == null) {
            // The null check that follows cannot fail for a newly constructed object; only the
            // container check can skip the add.
            giftCardFragment = new CheckoutGiftCardFragment();
            if (giftCardFragment != null && holder.fragmentContainer != null) {
                giftCardFragment.setArguments(bundle);
                giftCardFragment.setRetainInstance(false);
                // The transaction is started inside a try because an IllegalStateException on this
                // path is caught and the add is retried in a new transaction that allows state loss.
                try {
                    transaction.add(holder.fragmentContainer.getId(), giftCardFragment,
                            CheckoutGiftCardFragment.class.getName());
                    transaction.commit();
                } catch (IllegalStateException e) {
                    getSupportFragmentManager().beginTransaction()
                            .add(holder.fragmentContainer.getId(), giftCardFragment,
                                    CheckoutGiftCardFragment.class.getName())
                            .commitAllowingStateLoss();
                }
            }
        }
        // This event fires whenever the form is requested, even when the fragment already existed
        // and nothing was added.
        AnalyticsTracker.trackEvent(null, "ReviewOrder", "FastCheckoutGiftCard",
                "GiftCard_Shown", null);
    }

    /*
    save the action bar state, order summary, selected options, coupon and flags
     */

    @Override protected Object saveState() {
        // The order of adds fixes the indices restoreState reads. Inserting or reordering an entry
        // here needs the same change there.
        ArrayList<Object> extras = new ArrayList<Object>();
        extras.add(getSupportActionBar().getTitle());
        extras.add(orderSummary);
        extras.add(selectedOptions);
        extras.add(appliedCoupon);
        pointsApplied = false;
        extras.add(fastCheckout);
        extras.add(pointsApplied);
        extras.add(optionNames);
        extras.add(paymentMessage);
        return extras;
    }

    /**
     * restores the state saved by saveState
     */
    @SuppressWarnings("unchecked") @Override protected void restoreState(Object object) {
        // The casts assume the list built by saveState. Index 0 is copied into both counters only
        // when it is an Integer.
        ArrayList<Object> extras = (ArrayList<Object>) object;
        if (extras.get(0) instanceof Integer) {
            restoredItemCount = (Integer) extras.get(0);
            savedItemCount = restoredItemCount;
        }
        orderSummary = (ItemDetails) extras.get(1);
        selectedOptions = (ArrayList<String>) extras.get(2);
        appliedCoupon = (String) extras.get(3);
        fastCheckout = (Boolean) extras.get(4);
        pointsApplied = (Boolean) extras.get(5);
        optionNames = (ArrayList<String>) extras.get(6);
        paymentMessage = (String) extras.get(7);
    }

    /**
     * Only delegates to the base class, so any extras restored there come from BaseActivity.
     */
    @Override protected void onRequestResult(int id, Object object) {
        super.onRequestResult(id, object);
    }

    /**
     * initialises payment views
     */
    private void initPaymentViews(Bundle savedInstanceState) {
        // The ActionBar reference is taken before the adapter is built and bound.
        keepActionBarReference();
        setupPaymentAdapter(savedInstanceState);
    }

    /**
     * @param responseHolder service response
     */
    @Override public void onBlock(ResponseHolder responseHolder) {
        super.onBlock(responseHolder);
        // Progress is dismissed on every response except those with a max-retries value of 6. Page
        // indices 50 and 61 dismiss it again regardless.
        if (responseHolder.getMaxRetries() != 6) {
            hideProgressDialog();
        }

        switch (responseHolder.getPageIndex()) {
            case 50:
            case 61:
                hideProgressDialog();
                if (responseHolder.getMaxRetries() == 6) {
                    // The raw payload is cast without a check, so a success for these pages must
                    // carry a ProductDetail2.
                    openThankYou(
                            (ProductDetail2) responseHolder
                                    .getRawData());
                } else if (responseHolder.getWarnings() != null
                        && responseHolder.getWarnings().size() > 0) {
                    String msg;
                    // One warning is shown alone. With two or more, only the first two are joined
                    // by a blank line, so a third is never shown.
                    if (responseHolder.getWarnings().size() == 1) {
                        msg = (String) responseHolder.getWarnings().get(0);
                    } else {
                        msg = (String) responseHolder.getWarnings().get(0)
                                + "\n\n" + (String) responseHolder.getWarnings().get(1);
                    }
                    // The only difference between the branches is the last dialog argument, which
                    // is false when the response is still loading.
                    if (responseHolder.getLoading()) {
                        showAlert(responseHolder.getPageIndex(), getString(R.string.oops), msg, false);
                    } else {
                        showAlert(responseHolder.getPageIndex(), getString(R.string.oops), msg, true);
                    }
                }
                break;
        }
    }

    /**
     * @param menu menu to show
     * @return populate ActionBar options
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar is reconfigured each time the menu is created, so title and subtitle are
        // reset after invalidations.
        setupActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning false after onBackPressed reports the home item as not consumed,
                // although the activity has already handled the back navigation.
                onBackPressed();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * configures the ActionBar
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setToolbarTitle(getResources().getString(R.string.checkout_payment));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setSubtitleText(null);
    }

    @Override public void onClick(View view) {
    }

    @Override public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onResult(int id, Object object) {
        onRequestResult(id, object);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * keeps a reference to the ActionBar
     */
    private void keepActionBarReference() {
        // Stored only, and no other method in this class reads this field.
        supportActionBar = getSupportActionBar();
    }

    /**
     * option click listener
     */
    @Override public void onOptionSelected(int position) {
        // Adapter positions are offset by one from the option index, so option 2 matches row 3.
        // That row gets the up arrow and every other row gets the down arrow.
        int index = position + 1;

        // Rows are looked up by adapter position, and rows with no bound holder come back null and
        // are skipped, so off-screen rows keep their old arrow.
        for (int i = 0; i < paymentAdapter.getItemCount(); i++) {
            PaymentOptionsAdapter.OptionHolder view =
                    (PaymentOptionsAdapter.OptionHolder) paymentList.findViewHolderForAdapterPosition(i);
            // Rows with no arrow button are left unchanged.
            if (view != null) {
                if (index == i) {
                    if (view.arrowButton != null) {
                        view.arrowButton.setImageResource(R.drawable.arrow_up);
                    }
                } else {
                    if (view.arrowButton != null) {
                        view.arrowButton.setImageResource(R.drawable.arrow_down);
                    }
                }
            }
        }
    }

    /**
     * sets adapter for payment options
     */
    private void setupPaymentAdapter(Bundle savedInstanceState) {
        // These values go straight to the adapter, and none is checked here.
        String addressId = getIntent().getStringExtra("address_id");

        ProductItem addressData =
                getIntent().getParcelableExtra("address_data");
        boolean giftCardApplied =
                getIntent().getBooleanExtra("gift_card_applied", false);
        // The amount extra defaults to 0, so a missing value becomes the string "0.0".
        String giftCardId = String.valueOf(getIntent()
                .getDoubleExtra("giftcard.0.amount", 0));

        // With no options at all, no adapter is attached and the list stays empty. No expand
        // listener exists then, so the gift-card form never appears.
        if (paymentOptions.size() != 0) {
            // The order items are read from the intent a second time, which overwrites any value
            // assigned since onCreate.
            orderItems = getIntent().getParcelableExtra("order_items");
            paymentAdapter = new PaymentOptionsAdapter(CheckoutPaymentActivity.this,
                    paymentOptions, addressId, addressData, itemCount, totalAmount,
                    savedInstanceState, giftCardBalance, loyaltyPoints, orderId,
                    orderNumber, giftCardApplied, giftCardId,
                    paymentToken, orderItems);
            paymentAdapter.setOptionClickListener(this);
            // Expanding a row is the only trigger for adding the gift-card and points form.
            paymentAdapter.setExpandListener(new PaymentOptionsAdapter.ExpandListener() {
                @Override public void onHolderExpanded(PaymentOptionsAdapter.ExpandedHolder holder) {
                    updateGiftCardVisibility(holder);
                }
            });
            paymentList.setAdapter(paymentAdapter);
        }
    }

    @Override public Screen buildScreen() {
        MynacoScreenBuilder myntraScreenBuilder;

        myntraScreenBuilder = new MynacoScreenBuilder();
        // The screen name is fixed, and no other attributes are set on the builder.
        myntraScreenBuilder.name("Checkout-payment");

        return myntraScreenBuilder.build();
    }

    public void openThankYou(ProductDetail2 PaymentThankYou) {
        // The thank-you screen reads this key spelling, so changing it on one side breaks the
        // other.
        Bundle mPaymentThankYouBundle = new Bundle();
        mPaymentThankYouBundle.putParcelable("paymemt_thank_you_data", PaymentThankYou);
        Intent mIntentThanks = new Intent(this, ThankYouActivity.class);
        // Tracking extras are added before the payload bundle, so a key present in both ends up
        // with the payload's value.
        mIntentThanks.putExtras(buildReferrerBundle(null));
        mIntentThanks.putExtras(mPaymentThankYouBundle);
        // Order items are forwarded separately from the bundle, under the same key this activity
        // reads.
        mIntentThanks.putExtra("order_items", orderItems);
        startActivity(mIntentThanks);
    }

    /*
    save instance state for payment option views
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        // The flag records only that a dialog was showing at save time, and its content is not
        // saved.
        if (progressDialog != null && progressDialog.isShowing()) {
            outState.putBoolean("key", true);
        }
        saveViewStates(outState);
        // The saveState list is stored under this class's name, and restoreState later reads it
        // back by position.
        savedStates.put(getClass().getName(), saveState());
        // Only featured debit or credit card options are visited, matched by name without case.
        // The fragment tag is the option's exact name.
        for (int i = 0; i < paymentOptions.size(); i++) {
            if (paymentOptions.get(i) != null && paymentOptions.get(i).isFeatured()) {
                if (paymentOptions.get(i).getName().equalsIgnoreCase("DebitCard") || paymentOptions.get(i)
                        .getName()
                        .equalsIgnoreCase("CreditCard")) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                            paymentOptions.get(i).getName());
                    fragment.onSaveInstanceState(outState);
                }
            }
        }
        // The base save runs after the card fragments have written into the same bundle.
        super.onSaveInstanceState(outState);
    }

    @Override protected void restoreViewStates(Bundle savedInstanceState) {
        super.restoreViewStates(savedInstanceState);
    }

    public ItemDetails getOrderSummary() {
        return orderSummary;
    }

    public void setOrderSummary(ItemDetails orderSummary) {
        this.orderSummary = orderSummary;
    }

    @Override public void onStart() {
        super.onStart();
        // The whole intent extras bundle goes to the screen-view tracker each time the activity
        // starts, including returns from other screens.
        AnalyticsTracker
                .trackScreenView(getIntent().getExtras(), "Payment", this);
    }

    public ArrayList<CartItemInfo> getCartItems() {
        return cartItems;
    }

    @Override public void onPayInvalid() {
        // Invalid card input is shown as a form error against the top layout rather than inside
        // the card fragment.
        FormValidator.showFormError(this, (LinearLayout) findViewById(R.id.layout_ck_top));
    }
}
