/*
 * Drives the checkout payment-method list: row 0 is a bare header frame, and each later row shows
 * one payment option whose text, when tapped, opens or closes that option's payment fragment
 * inside the row. Each holder takes a distinct container id from a shared counter. When a row
 * opens, that id is given to the row's frame so a fragment transaction can place the option's
 * fragment there. The featured flag on each option serves as its open/closed state. A tap removes
 * every option fragment found by name, then opens the tapped option unless it was already open.
 * Opened indexes, or -1 on close, go to the OptionClickListener, and the header holder is handed
 * to the ExpandListener when attached.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.request.ParcelableAmount;
import com.valvavo.android.model.request.ParcelableOffer;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ProductOptions;
import com.valvavo.android.model.response.ShipmentGroup;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.CheckoutPaymentActivity;
import com.valvavo.android.view.fragment.CodPaymentFragment;
import com.valvavo.android.view.fragment.CreditCardFragment;
import com.valvavo.android.view.fragment.DeepWalletFragment;
import com.valvavo.android.view.fragment.EmiFragment;
import com.valvavo.android.view.fragment.ExpressCheckoutFragment;
import com.valvavo.android.view.fragment.NetBankingFragment;
import com.valvavo.android.view.fragment.WalletFragment;

import java.util.ArrayList;

/**
 * Provides the View for each view item in recylerView
 */
public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionsAdapter.OptionHolder> implements CreditCardFragment.ResetListener {

    /**
     * Gets the opened option's list index, or -1 for each fragment removed when an open option is
     * tapped again; the click handler calls it without a null check, so it must be set before rows
     * are tapped.
     */
    private OptionClickListener listener;
    Context context;
    /**
     * Held by reference and shared with every click handler, which rewrites the options' featured
     * flags to record which option is open.
     */
    ArrayList<ProductOptions> paymentOptions;
    /**
     * Nested under the R.string.bundle key only into credit and debit card fragment arguments, and
     * only when non-null.
     */
    private Bundle fragmentArgs;
    private String addressId;
    /**
     * Passed only to the COD fragment, under AppConstants.codChargesKey.
     */
    private String codDetails;
    private String orderKey;
    private String orderNumber;
    private int productCount;
    private int viewIdCounter;//stores the current ID available for binding with a fragment.
    /**
     * Copied into fragment arguments and compared with the stored balance in getBalanceStatus.
     */
    private String productTotal;
    private ProductItem addressData;
    private ParcelableAmount checkoutSummary;
    private ParcelableOffer paymentSummary;
    private boolean giftCardApplied;
    private String giftCardAmount;
    private ShipmentGroup orderItems;
    private ExpandListener expandListener;

    /**
     * Receives index = adapter position minus one, so the first option row reports 0.
     */
    public static interface OptionClickListener {
        public void onOptionSelected(int option);

    }

    /**
     * Fired from onViewAttachedToWindow for the header holder only, each time it is attached
     * again.
     */
    public static interface ExpandListener {
        public void onHolderExpanded(final PaymentOptionsAdapter.ExpandedHolder expandedHolder);
    }

    /**
     * Starting viewIdCounter at 10 means the first holder created gets container id 10, the next
     * 11, and so on.
     */
    public PaymentOptionsAdapter(Context context, ArrayList<ProductOptions> paymentOptions, String addressId, ProductItem addressData, int productCount, String productTotal, Bundle fragmentArgs, ParcelableAmount checkoutSummary, ParcelableOffer paymentSummary, String orderKey, String orderNumber, boolean giftCardApplied, String giftCardAmount, String codDetails, ShipmentGroup orderItems) {
        this.context = context;
        this.paymentOptions = paymentOptions;
        this.addressId = addressId;
        this.addressData = addressData;
        this.productCount = productCount;
        this.productTotal = productTotal;
        this.fragmentArgs = fragmentArgs;
        this.checkoutSummary = checkoutSummary;
        this.paymentSummary = paymentSummary;
        this.orderKey = orderKey;
        this.orderNumber = orderNumber;
        this.codDetails = codDetails;
        this.giftCardApplied = giftCardApplied;
        this.giftCardAmount = giftCardAmount;
        this.viewIdCounter = 10;
        this.orderItems = orderItems;
    }

    // One extra item: position 0 is a header frame, the options follow it.
    @Override
    public int getItemCount() {
        // A null list yields no rows at all, not even the header.
        if (paymentOptions == null) {
            return 0;
        }
        // For example, 4 options give 5 rows, and positions 1 to 4 map to list indexes 0 to 3.
        return paymentOptions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the header; option rows keep the default type, so onCreateViewHolder tells the
        // two kinds apart only by -1.
        if (position == 0) {
            return -1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OptionHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType != -1) {
            View view = inflater.inflate(R.layout.payment_option_expanded, parent, false);
            holder = new OptionHolder(view);
        } else {
            // The header is built in code, with 10dp top and bottom margins, from the adapter's
            // context rather than the parent's.
            FrameLayout frame = new FrameLayout(context);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            params.topMargin = AppHelper.dpToPx(10);
            params.bottomMargin = AppHelper.dpToPx(10);
            frame.setLayoutParams(params);
            // ExpandedHolder.bindFragmentContainer looks up this id; findViewById returns the view
            // itself when its own id matches, so the frame becomes its own fragmentContainer.
            frame.setId(198237);
            // ExpandedHolder also runs the OptionHolder constructor, so the header uses up one
            // container id, and its optionText, fragmentFrame and arrowButton lookups find nothing
            // in the bare frame.
            holder = new ExpandedHolder(frame);
        }
        return holder;
    }

    public void setOptionClickListener(OptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Row holder that finds its text, arrow and fragment frame in the inflated layout and reserves
     * a container id when created.
     */
    public class OptionHolder extends RecyclerView.ViewHolder {

        CustomFontTextView optionText;
        FrameLayout fragmentFrame;
        public ImageView arrowButton;
        /**
         * Ids are unique within this adapter because the counter only grows; a recycled holder
         * keeps its id when it is rebound to another option.
         */
        int containerId;

        public OptionHolder(View itemView) {
            super(itemView);
            optionText = (CustomFontTextView) itemView.findViewById(R.id.payment_option_text);
            fragmentFrame = (FrameLayout) itemView.findViewById(R.id.payment_fragment);
            arrowButton = (ImageView) itemView.findViewById(R.id.arrow_btn);
            // Read, then incremented: holders built in order get 10, 11, 12 and so on.
            containerId = viewIdCounter;
            viewIdCounter++;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * Runs each time a row attaches, so the header's listener can fire many times as it scrolls in
     * and out of view.
     */
    @Override
    public void onViewAttachedToWindow(OptionHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(this.expandListener != null && holder instanceof ExpandedHolder) {
            expandListener.onHolderExpanded((ExpandedHolder) holder);
        }
    }

    /**
     * Holder for the row-0 header, exposing the frame itself as fragmentContainer.
     */
    public class ExpandedHolder extends OptionHolder {
        public FrameLayout fragmentContainer;

        /**
         * Binds the header frame of the list.
         *
         * @param view the header frame
         */
        public ExpandedHolder(View view) {
            super(view);
            bindFragmentContainer(view);
        }

        /**
         * Binds variable to already inflated Layout Views
         *
         * @param view the header frame
         */
        public void bindFragmentContainer(View view) {
            fragmentContainer = (FrameLayout) view.findViewById(198237);
            // The header frame is made visible whenever a header holder is built.
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final OptionHolder holder, final int position) {
        // The header carries no option data, so binding stops here.
        if(holder instanceof ExpandedHolder) {
            return;
        }
        final int index = position - 1;
        holder.optionText.setText(paymentOptions.get(index).getDescription());
        // These shown events are sent on every bind, so a row that scrolls back into view reports
        // again.
        if (paymentOptions.get(index).getName().equalsIgnoreCase("DeepWallet_PhonePe")) {
            AnalyticsTracker.trackEvent(null, "checkout3", "PhonePe", "PhonePe_Shown", null);
            // The label gains the balance status, for example "PhonePe | Sufficient".
            AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionShown", "PhonePe | " + getBalanceStatus());
        } else if (paymentOptions.get(index).getName().equalsIgnoreCase("EMI")){
            AnalyticsTracker.trackEvent(null, "checkout3", "PaymentOption", "EMI_Shown", null);
            AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionShown", "EMI");
        }  else if (paymentOptions.get(index).getName().equalsIgnoreCase("ExpressCheckout")) {
            AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionShown", "Saved Card");
        }
        // The arrow reflects the featured flag only at bind time; the click handler does not
        // change the image itself.
        if (!paymentOptions.get(index).isFeatured()) {
            holder.arrowButton.setImageResource(R.drawable.arrow_down);
        } else {
            holder.arrowButton.setImageResource(R.drawable.arrow_up);
        }
        holder.optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs the adapter's context to be a CheckoutPaymentActivity.
                FragmentManager manager = ((CheckoutPaymentActivity) context).getSupportFragmentManager();
                // One transaction gathers the removals and the add; nothing takes effect until
                // commitAllowingStateLoss.
                FragmentTransaction transaction = manager.beginTransaction();
                //starting the required fragment of Payment here.
                ProductOptions option = paymentOptions.get(index);
                // Opening path: remove the fragment of every option found by its name tag, clear
                // those options' flags, then mark the tapped option featured.
                if (!option.isFeatured()) {
                    for (int i = 0; i < paymentOptions.size(); i++) {

                        Fragment fragment = manager.findFragmentByTag(paymentOptions.get(i).getName());
                        if (fragment != null) {
                            transaction.remove(fragment);
                            paymentOptions.get(i).setFeatured(false);
                        }
                    }
                    option.setFeatured(true);
                } else {
                    // Closing path: only options that have a fragment are cleared, and -1 is
                    // reported once per removed fragment. A featured option with no fragment in
                    // the manager stays featured, so the branch below opens it; an option that
                    // arrives already featured opens on its first tap.
                    for (int i = 0; i < paymentOptions.size(); i++) {

                        Fragment fragment = manager.findFragmentByTag(paymentOptions.get(i).getName());
                        if (fragment != null) {
                            transaction.remove(fragment);
                            paymentOptions.get(i).setFeatured(false);
                            listener.onOptionSelected(-1);
                        }
                    }
                }
                if (option != null) {
                    // Still featured here means this tap opens the option; false means it was just
                    // closed.
                    if (option.isFeatured()) {


                        Bundle fragArgs = new Bundle();
                        // The listener hears of the selection before the fragment is built or
                        // committed.
                        listener.onOptionSelected(index);
                        fragArgs.putString("address_id", addressId);
                        fragArgs.putString(AppConstants.cartIdKey, orderKey);
                        fragArgs.putString(AppConstants.cartContextKey, orderNumber);
                        fragArgs.putParcelable("address_data", addressData);
                        fragArgs.putString("csrfToken", option.getCode());
                        fragArgs.putString("pm_title", option.getDescription());
                        fragArgs.putParcelable("order_items", orderItems);
                        fragArgs.putString("formSubmitUrl", option.getLabel());
                        fragArgs.putBoolean("is_payment_method_available", option.isAvailable());
                        fragArgs.putBoolean("is_show_otp", option.isEnabled());
                        fragArgs.putBoolean("gift_card_applied", giftCardApplied);
                        fragArgs.putString("giftcard.0.amount", giftCardAmount);
                        // The option's tags, rebuilt as a String by joinPaymentDetails.
                        fragArgs.putString("no_payment_method_available_msg", joinPaymentDetails(option));
                        fragArgs.putInt("no_of_products", productCount);
                        fragArgs.putString("product_total_amount", productTotal);
                        // Added only when the summary is not blank or NA, so fragments must cope
                        // with the key being absent.
                        if(!StringHelper.isBlankOrNa(option.getSummary())) {
                            fragArgs.putString("payment_option_json", option.getSummary());
                        }
                            // The case-insensitive option name picks the fragment class and
                            // screen_mode. CreditCard and DebitCard share CreditCardFragment with
                            // modes 102 and 105, while Wallet, UPI, PhonePe and EMI all use mode
                            // 106 with different classes.
                            Fragment fragment = null;
                            if (option.getName().equalsIgnoreCase("Netbanking")) {

                                AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionView", option.getName());
                                fragArgs.putInt("screen_mode", 103);
                                fragment = new NetBankingFragment();
                            } else if (option.getName().equalsIgnoreCase("savedcard") || option.getName().equalsIgnoreCase("ExpressCheckout")) {
                                fragArgs.putInt("screen_mode", 101);
                                fragArgs.putInt("payment_option_position", index);
                                fragment = new ExpressCheckoutFragment();
                            } else if (option.getName().equalsIgnoreCase("CreditCard")) {
                                AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionView", option.getName());
                                fragArgs.putInt("screen_mode", 102);
                                fragArgs.putInt("payment_option_position", index);
                                if (fragmentArgs != null) {
                                    fragArgs.putBundle(context.getResources().getString(R.string.bundle), fragmentArgs);
                                }
                                fragment = new CreditCardFragment();
                            } else if (option.getName().equalsIgnoreCase("DebitCard")) {
                                AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionView", option.getName());
                                fragArgs.putInt("screen_mode", 105);
                                fragArgs.putInt("payment_option_position", index);
                                if (fragmentArgs != null) {
                                    fragArgs.putBundle(context.getResources().getString(R.string.bundle), fragmentArgs);
                                }
                                fragment = new CreditCardFragment();
                            } else if (option.getName().equalsIgnoreCase("COD")) {
                                AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionView", option.getName());
                                fragArgs.putString(AppConstants.codChargesKey, codDetails);
                                fragArgs.putInt("screen_mode", 104);
                                fragArgs.putInt("payment_option_position", index);
                                fragment = new CodPaymentFragment();
                            } else if (option.getName().equalsIgnoreCase("Wallet") || option.getName().equalsIgnoreCase("UPI")) {
                                AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionView", option.getName());
                                fragArgs.putInt("screen_mode", 106);
                                fragArgs.putInt("payment_option_position", index);
                                fragment = new WalletFragment();
                            } else if (option.getName().equalsIgnoreCase("DeepWallet_PhonePe")) {
                                AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionView", "PhonePe | " + getBalanceStatus());
                                fragArgs.putInt("screen_mode", 106);
                                fragArgs.putInt("payment_option_position", index);
                                // The option's brand field is passed as the remaining balance.
                                fragArgs.putString(AppConstants.leftBalanceKey, option.getBrand());
                                fragment = new DeepWalletFragment();
                            } else if (option.getName().equalsIgnoreCase("EMI")) {
                                AnalyticsEvents.sendEvent("Checkout3", "PaymentOptionView", option.getName());
                                fragArgs.putInt("screen_mode", 106);
                                fragArgs.putInt("payment_option_position", index);
                                fragment = new EmiFragment();
                            }

                            // Giving the row's frame its holder's unique id just before replace
                            // makes this row the target container, not some other row's frame.
                            holder.fragmentFrame.setId(holder.containerId);
                            // Fires for every opening tap, including names that match no branch.
                            AnalyticsTracker.trackEvent((Bundle) null, "checkout3", "PaymentOptionView", option.getName());
                            if (fragment != null) {
                                fragment.setArguments(fragArgs);
                                // Tagging with the option name lets the removal loops above find
                                // this fragment later.
                                transaction.replace(holder.containerId, fragment, option.getName());
                                // Committed allowing state loss, so a tap after the activity
                                // state was saved still applies.
                                transaction.commitAllowingStateLoss();
                            }

                    } else {
                        // Removes the tapped option's fragment if it is still present; this commit
                        // also applies the removals queued by the closing loop.
                        Fragment fragment = manager.findFragmentByTag(option.getName());
                        if (fragment != null) {
                            transaction.remove(fragment);
                        }
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        });

    }

    private String getBalanceStatus(){
        // The balance comes from the app preferences key phonepe_balance.
        String balance = AppPreferences.getInstance(context).getString("phonepe_balance");
        if (balance != null && productTotal != null){
            return AppHelper.isAmountSufficient(balance, productTotal) ? "Sufficient" : "Insufficient";
        }
        // Empty when the balance or the total is missing, so the analytics label ends in "PhonePe
        // | ".
        return "";
    }

    /**
     * Builds a String with the same characters as the option's tags, one char at a time; tags "ab"
     * give "ab".
     */
    private String joinPaymentDetails(ProductOptions options){
        String result = "";
        for(int i = 0; i < options.getTags().length(); i++){
            result += options.getTags().charAt(i);
        }
        return result;
    }

    /**
     * Satisfies CreditCardFragment.ResetListener; the adapter takes no action on reset.
     */
    @Override
    public void onReset() {

    }
}
