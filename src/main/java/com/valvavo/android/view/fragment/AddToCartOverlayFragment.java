/*
 * Shows the overlay that appears after a product is added to the bag. On first creation it sends
 * an add-to-cart request through CacheRouter behind a progress dialog. The result comes back
 * through either executeResult overload into handleCartResponse, which stores the cart in
 * CartDataHolder, relabels the bag button, notifies the OrderListener and fires analytics, or
 * shows an error and backs out. View setup fills the best-offer voucher panel, the bundle-offer
 * text and a grid of category banners, whose taps go through onResult to searchAndOpen. The
 * product, referrer and search keyword setters must run before onCreate, because the request reads
 * them there.
 */
package com.valvavo.android.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.CartDataHolder;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.ContactInfo;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.homesegment.Banner;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.callbacks.OrderListener;
import com.valvavo.android.view.activity.callbacks.ResultListener;
import com.valvavo.android.view.adapter.CategoryAdapter;
import com.valvavo.android.view.widget.AutoFitCategoryGridRecyclerView;
import com.valvavo.android.view.widget.CategoryItemSpanSizeLookup;

import java.util.HashMap;

/**
 * Show add to cart overlay fragment using this fragment
 */
public class AddToCartOverlayFragment extends BaseDialogFragment implements View.OnClickListener, RequestListener,
        ChainedRequest.ResultCallback2, ResultListener {
    private TextView goToBagText;
    private TextView continueButton;
    private TextView categoryTitle;
    private LinearLayout continueLayout;
    private CustomFontTextView backToCatalogButton;
    private CustomFontTextView backToHomeButton;
    /**
     * Must be non-null by onViewCreated, since setupBestOffer and setupBundleOffers dereference it
     * without a check; on recreation it is re-read from the host activity.
     */
    private Product2 product;
    /**
     * Filled from the add-to-cart response in storeCartResponse, or from CartDataHolder when the
     * fragment is recreated.
     */
    private CartData cart;
    private OrderListener cartListener;
    /**
     * Sent as the simple_sku request parameter and passed on to the AppsFlyer add-to-bag event.
     */
    private String referrer;
    private FrameLayout cartOverlayFrame;
    private RelativeLayout bestOfferLayout;
    private View overlaySeparator, bagCrossView;
    private AutoFitCategoryGridRecyclerView categoryRecyclerView;
    private CategoryAdapter categoryAdapter;
    private final int cartRequestCode = 9991;
    /**
     * When non-blank and not equal to the product id, ignoring case, this replaces the id as the
     * sku sent in the add-to-cart request.
     */
    private String searchKeyword;
    private String sourceScreen, trackingCode;

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * The listener gets onLoaded with the stored cart after a successful add, and onFailed when
     * the continue-to-bag layout is tapped.
     */
    public void setCartListener(OrderListener cartListener) {
        this.cartListener = cartListener;
    }

    public void setProduct(Product2 product) {
        this.product = product;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackEvent(null, "PDV", "Bag Card Shown");
        // The request is sent only on first creation, so a configuration change does not add the
        // item to the bag a second time; the recreated view restores its data in onCreateView
        // instead.
        if (savedInstanceState == null) {
            sendAddToCartRequest();
        }
    }

    @Override
    public void onDestroyView() {
        AnalyticsEvents.sendEvent("product_detail", "Bag Card Clicked", "Back");
        super.onDestroyView();
        // Dismisses a progress dialog still showing from sendAddToCartRequest so it does not
        // outlive the view.
        removeProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the setters were never called again, so product, cart and source screen
        // are taken from the hosting ProductDetailsActivity and the shared CartDataHolder. This cast
        // assumes the host is always a ProductDetailsActivity.
        if (savedInstanceState != null) {
            product = ((ProductDetailsActivity) getActivity()).getProduct();
            cart = CartDataHolder.getInstance().getResponse();
            sourceScreen = ((ProductDetailsActivity) getActivity()).getSourceScreen();
        }
        return inflater.inflate(R.layout.fragment_add_to_cart_overlay, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        removeProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relabels the bag button on every resume, so the label follows the count currently held
        // in CartDataHolder.
        updateBagButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound first, because the click listeners, offer setup, category grid
        // and home label all write to the fields that bindViews assigns.
        bindViews(view);
        bindClickListeners();
        setupBestOffer(view);
        setupCategoryRecycler(view);
        updateBackToHomeLabel();

        // With the host reporting the overlay as hidden, the whole view is set to GONE; the
        // fragment and its request still run.
        if (getActivity() instanceof ProductDetailsActivity) {
            if (getView() != null && ((ProductDetailsActivity) getActivity()).isCartOverlayHidden()) {
                getView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label also acts as state: onClick compares it with back_to_home_caps to choose between
     * going home and opening saved items. For example, with wishlist enabled and two pending
     * messages, the button reads GO TO WISHLIST and opens saved items.
     */
    private void updateBackToHomeLabel() {
        if (AppHelper.isWishlistEnabled(getActivity()) && Valvavo.pendingMessages.size() > 0) {
            backToHomeButton.setText("GO TO WISHLIST");
        } else {
            backToHomeButton.setText(getActivity().getString(R.string.back_to_home_caps));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void bindViews(View v) {
        goToBagText = (CustomFontTextView) v.findViewById(R.id.customFontTextView);
        continueButton = (CustomFontTextView) v.findViewById(R.id.btn_continue);
        continueLayout = (LinearLayout) v.findViewById(R.id.linear_continue);
        backToCatalogButton = (CustomFontTextView) v.findViewById(R.id.btn_back_to_catalog);
        backToHomeButton = (CustomFontTextView) v.findViewById(R.id.btn_back_to_home);
        categoryTitle = (CustomFontTextView) v.findViewById(R.id.text_product_category_title);
        cartOverlayFrame = (FrameLayout) v.findViewById(R.id.frame_cart_overlay);
        bestOfferLayout = (RelativeLayout) v.findViewById(R.id.linear_best_offer_deal);
        overlaySeparator = v.findViewById(R.id.overlay_sep);
        bagCrossView = v.findViewById(R.id.bag_cross);
        // onClick has no case for this id, so taps on the root are taken by it and do nothing
        // else.
        v.findViewById(R.id.relative_root_overlay).setOnClickListener(this);
    }

    private void bindClickListeners() {
        goToBagText.setOnClickListener(this);
        continueLayout.setOnClickListener(this);
        backToCatalogButton.setOnClickListener(this);
        backToHomeButton.setOnClickListener(this);
        cartOverlayFrame.setOnClickListener(this);
        bagCrossView.setOnClickListener(this);
    }

    /**
     * The cart count from CartDataHolder takes priority. Valvavo.sessionCount is used only when there
     * is no cart or its count is blank, and the plain label is used when the session count is zero
     * or less. The first branch writes to continueButton, while the fallbacks write to
     * goToBagText.
     */
    private void updateBagButton() {
        if (CartDataHolder.getInstance().getResponse() != null && !StringHelper
                .isBlank(CartDataHolder.getInstance().getResponse().getCount())) {
            // In full-sale mode the label gets the spanned early-access text and a shadow
            // background; otherwise it gets plain text on the touch-interceptor background.
            if (SaleModeManager.getInstance().isFullSale()) {
                setupEarlyAccessBagText();
                continueLayout.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.early_access_shadow));
            } else {
                continueLayout.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cta_without_border_touch_interceptor));
                // For example, a count of "3" gives " GO TO BAG (3)".
                continueButton.setText(" GO TO BAG (" + CartDataHolder.getInstance().getResponse()
                        .getCount() + ")");
            }
        } else if (Valvavo.sessionCount > 0) {
            // No usable cart count, so the session counter is used; a sessionCount of 2 gives " GO
            // TO BAG (2)".
            goToBagText.setText(" GO TO BAG (" + Valvavo.sessionCount + ")");
        } else {
            goToBagText.setText(" GO TO BAG");
        }
    }

    /**
     * Relies on updateBagButton having checked that CartDataHolder holds a response. The first
     * line shows the count in typeface 2, and the second line, added only when the "ea_pdp_msg"
     * message is neither blank nor NA, follows a newline at 80% size in typeface 0.
     */
    private void setupEarlyAccessBagText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString(
                " GO TO BAG (" + CartDataHolder.getInstance().getResponse().getCount() + ")");
        ss1.setSpan(new CustomTypefaceSpan(2), 0, ss1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.append(ss1);
        String eaMessage = MobileAppsConfig.getMobileAppsStorage().getString("messages", "ea_pdp_msg", "");
        if (!StringHelper.isBlankOrNa(eaMessage)) {
            SpannableString ss2 = new SpannableString("\n");
            sb.append(ss2);
            SpannableString ss3 = new SpannableString(eaMessage);
            ss3.setSpan(new RelativeSizeSpan(0.8f), 0, ss3.length(), 0);
            ss3.setSpan(new CustomTypefaceSpan(0), 0, ss3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sb.append(ss3);
        }
        continueButton.setText(sb, TextView.BufferType.SPANNABLE);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_to_catalog:
                AnalyticsTracker.trackEvent(null, "PDV", "Bag Card Clicked", "Back", null);
                // Back to catalog closes the whole host activity instead of just the overlay.
                getActivity().finish();
                break;
            case R.id.btn_back_to_home:
                // The branch is chosen by the text set in updateBackToHomeLabel, not by a separate
                // flag.
                if (backToHomeButton.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.back_to_home_caps))) {
                    AnalyticsEvents.sendEvent("product_detail", "Bag Card Clicked", "Home");
                    AnalyticsTracker.trackEvent(null, "PDV", "Bag Card Clicked", "Home", null);
                    goToHomeScreen();
                } else {
                    AnalyticsTracker.trackEvent(null, "PDV", "Wishlist");
                    NavigationHelper.openSavedItems(getActivity());
                }
                break;
            case R.id.linear_continue:
                ((ProductDetailsActivity) getActivity()).setCartMessage("");
                if (cartListener != null) {
                    cartListener.onFailed();
                }
                Intent buyIntent = new Intent(getActivity(), CartWishListActivity.class);
                if (mynacoEventListener != null) {
                    buyIntent.putExtras(mynacoEventListener.createBundle(null));
                }
                buyIntent.putExtra("landing_on_for_cart", true);
                // CLEAR_TOP with SINGLE_TOP brings an existing CartWishListActivity on the back
                // stack to the front instead of stacking a new one.
                buyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                buyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(buyIntent);
                AnalyticsEvents.sendEvent("product_detail", "BagClicked", "Card | ", Valvavo.sessionCount);
                AnalyticsTracker.trackEvent(null, "PDV", "BagClicked", "Card |" + Valvavo.sessionCount, null);
                // After starting the cart screen, the host is asked to handle back.
                getActivity().onBackPressed();
                break;
            case R.id.frame_cart_overlay:
            case R.id.bag_cross:
                // The frame behind the card and the cross both dismiss the overlay; the
                // slide-out-bottom animation is set before the back press so that it applies.
                getActivity().overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
                getActivity().onBackPressed();
                break;
        }
    }

    private void goToHomeScreen() {
        Intent intent = new Intent(getActivity(), ValvavoMainActivity.class);
        // These flags clear activities above an existing main activity and reuse it; the extras
        // ask it to move to the home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_thank_you_page", true);
        intent.putExtra("move_to_home_screen", true);
        startActivity(intent);
        getActivity().finish();
        // Set right after finish so that the exit animation applies to this activity closing.
        getActivity().overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
    }

    /**
     * A null product sends no request and shows no progress dialog. Example: product id "AB12"
     * with keyword "ab12" matches ignoring case, so sku stays "AB12"; with keyword "XY99" the sku
     * becomes "XY99".
     */
    private void sendAddToCartRequest() {
        if (product != null) {
            String style = product.getId();
            showProgressDialog("Loading");
            if (!StringHelper.isBlank(searchKeyword) && !searchKeyword.equalsIgnoreCase(style)) {
                style = searchKeyword;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("sku", style);
            params.put("simple_sku", referrer);
            params.put("quantity", "1");
            params.put("brand", product.getDiscount());
            // The request is tagged with id 12 and calls back into this fragment, which leads to
            // one of the executeResult overloads.
            CacheRouter.getInstance().addToCart(getActivity(), params, getKeyForCommand()).setCallback(this)
                    .setRequestId(12).execute();
        }
    }

    private void handleCartResponse(ResponseHolder response) {
        // Stops here when the fragment is being torn down, so no views or dialogs are touched
        // after destruction.
        if (isFinishingOrDestroying()) {
            return;
        }
        // The dialog is removed before the page-index check, so it also closes for responses that
        // are otherwise ignored.
        removeProgressDialog();
        // Only responses with page index 12 are handled, the same number the request in
        // sendAddToCartRequest is tagged with. A max-retries value of 6 takes the success path,
        // and any other value takes the error path.
        if (response != null && response.getPageIndex() == 12) {
            if (response.getMaxRetries() == 6) {
                // The cart is stored before updateBagButton runs, because the button label reads
                // the count from CartDataHolder.
                storeCartResponse(response);
                updateBagButton();
                if (cartListener != null) {
                    cartListener.onLoaded(cart);
                }
                Object extra = response.getExtra();
                // The big-data add-to-cart event fires only when the extra is a String array and
                // the stored cart carries at least one warning.
                if (extra != null && extra instanceof String[]) {
                    String extraValues[] = (String[]) extra;
                    if (cart != null && cart.getWarnings() != null && cart.getWarnings().size() > 0 && product != null) {
                        BigDataEvents.sendAddToCart(getActivity(), product.getId(), product.getDiscount(), cart.getWarnings());
                    }
                }

                // Missing item details fall back to empty strings for the image and subtitle, so
                // the event is still sent.
                if (product != null) {
                    AppsFlyerEvents.trackAddToBag(getActivity().getApplicationContext(), "af_add_to_cart", product.getDiscount(),
                            product.getModel(), product.getProductId(), product.getItemDetails() != null ? product.getItemDetails().getImage()
                                    : "", product.getItemDetails() != null ? product.getItemDetails().getSubtitle() : "",
                            product.getId(), product.getSizeGuide(), referrer, getTrackingCode(), product.getPriceText());
                }


            } else {
                // Warnings are joined with no separator, so ["A", "B"] becomes "AB"; with no
                // warnings the value stays null.
                String warnings = null;
                if (response.getWarnings() != null && response.getWarnings().size() > 0) {
                    for (int i = 0; i < response.getWarnings().size(); i++) {
                        if (warnings == null) {
                            warnings = response.getWarnings().get(i);
                        } else {
                            warnings += response.getWarnings().get(i);
                        }
                    }
                }
                // The error is shown only when the response has a callback, but the back press
                // below runs either way, so the overlay closes on every failure.
                if (response.getCallback() != null) {
                    showCommonError(warnings);
                }
                getActivity().onBackPressed();
            }
        }
    }

    @Override public void executeResult(BaseRequest request) {
        // Assumes every BaseRequest delivered here is a TrackedRequest; both overloads end in
        // handleCartResponse.
        TrackedRequest task = (TrackedRequest) request;
        handleResult(task);
    }

    @Override public void executeResult(ChainedRequest task) {
        handleCartResponse(task.getResponse());
    }

    public void handleResult(TrackedRequest task) {
        ResponseHolder response = task.getResponse();

        handleCartResponse(response);
    }

    private void storeCartResponse(ResponseHolder response) {
        // A null raw payload sets cart to null and leaves the shared CartDataHolder unchanged.
        cart = (CartData) response.getRawData();
        if (cart != null) {
            CartDataHolder.getInstance().setResponse(cart);

        }
    }

    public void setupBundleOffers(View view) {
        // Blank delivery text hides both the bundle-offer text and its splitter.
        if (!StringHelper.isBlank(product.getDeliveryText())) {
            ((CustomFontTextView) view.findViewById(R.id.txtv_bundle_offers_text)).setText(product.getDeliveryText());
        } else {
            view.findViewById(R.id.txtv_bundle_offers_text).setVisibility(View.GONE);
            view.findViewById(R.id.splitter_offer).setVisibility(View.GONE);
        }
    }

    private void setupBestOffer(View view) {
        // Without a price range the offer panel is hidden; bundle offers are set up in both cases.
        if (product.getPriceRange() != null) {
            setupVoucher("default", view);
        } else {
            hideOfferViews();
        }
        setupBundleOffers(view);
    }

    private void setupVoucher(String deafult, View view) {
        HashMap<String, ContactInfo> contacts = product.getPriceRange().getVariantMap();
        // The panel is shown only when the variant map has a "default" entry whose phone and name
        // are both non-blank; a missing map, empty map, missing entry or blank phone hides it.
        if (contacts != null && contacts.size() > 0) {
            ContactInfo contact = contacts.get(deafult);
            if (contact != null) {
                if (!StringHelper.isBlank(contact.getPhone())) {
                    // Declared final so the click listener below can capture it.
                    final String voucherName = contact.getName();
                    if (!StringHelper.isBlank(contact.getName())) {
                        product.getPriceRange().applyRange();
                        bestOfferLayout.setVisibility(View.VISIBLE);
                        if (null != overlaySeparator)
                            overlaySeparator.setVisibility(View.VISIBLE);
                        ((CustomFontTextView) view.findViewById(R.id.txtv_voucher_message))
                                .setText(buildVoucherText(product.getPriceRange().getVoucherText()));
                        // A tap copies the upper-cased voucher name to the clipboard, shows it
                        // between the prefix and suffix strings in a toast, and logs a
                        // Copy_Voucher event.
                        view.findViewById(R.id.linear_root_click_for_offers).setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                AppHelper.copyToClipboard(getActivity(), voucherName.toUpperCase());
                                AppHelper.showToast(getActivity(),
                                        getString(R.string.voucher_code_prefix) + voucherName.toUpperCase() + getString(R.string.voucher_code_suffix));
                                AnalyticsTracker.trackEvent(null, "Catalog", "Copy_Voucher", voucherName.toUpperCase(), null);
                            }
                        });
                        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "PDV", "BackClicked", "Best Price Available", null);
                    }
                } else {
                    hideOfferViews();
                }
            } else {
                hideOfferViews();
            }

        } else {
            hideOfferViews();
        }
    }

    private SpannableString buildVoucherText(String voucherText) {
        // Only the voucher text gets typeface 2; the suffix after the space keeps the default. For
        // example, "Best price 499" plus suffix "with code" styles just the first 14 characters.
        String str = voucherText + " " + product.getPriceRange().getVoucherSuffix();
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new CustomTypefaceSpan(2), 0, voucherText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    private void hideOfferViews() {
        // Null checks let this run safely even when the offer views are absent from the layout.
        if (null != bestOfferLayout)
            bestOfferLayout.setVisibility(View.GONE);
        if (null != overlaySeparator)
            overlaySeparator.setVisibility(View.GONE);
    }

    private void setupCategoryRecycler(View view) {
        // The grid and its title show only when the product has at least one banner; otherwise
        // both are hidden.
        if (product != null && product.getBanners() != null && product.getBanners().size() > 0) {
            view.findViewById(R.id.recyclerview_product_category).setVisibility(View.VISIBLE);
            categoryTitle.setVisibility(View.VISIBLE);
            categoryTitle.setText(RemoteConfig.getInstance(getActivity()).getPdpOverlayText());
            // The adapter receives this fragment as its ResultListener, so banner taps arrive in
            // onResult.
            categoryAdapter = new CategoryAdapter(this, product.getBanners());
            categoryRecyclerView = (AutoFitCategoryGridRecyclerView) view.findViewById(R.id.recyclerview_product_category);

            if (categoryRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // Columns are capped at three: 5 banners give 3 columns, and 2 banners give 2.
                int spanCount = product.getBanners().size();
                if (spanCount > 3) {
                    spanCount = 3;
                }
                categoryRecyclerView.setExternalSpanCount(spanCount);
                ((GridLayoutManager) categoryRecyclerView.getLayoutManager()).setSpanCount(spanCount);
                ((GridLayoutManager) categoryRecyclerView.getLayoutManager())
                        .setSpanSizeLookup(new CategoryItemSpanSizeLookup(product.getBanners()));
            }

            categoryRecyclerView.setAdapter(categoryAdapter);
        } else {
            view.findViewById(R.id.recyclerview_product_category).setVisibility(View.GONE);
            categoryTitle.setVisibility(View.GONE);
        }
    }

    @Override public void onResult(Banner selectedBanner) {
        AnalyticsEvents.sendEvent("product_detail", "Bag Card Clicked", selectedBanner.getImageUrl());
        AnalyticsTracker.trackEvent(null, "PDV", "Bag Card Clicked", selectedBanner.getImageUrl(), null);
        // The banner link is used as the search key, and a count of 0 logs the search event
        // without a count suffix.
        searchAndOpen(selectedBanner.getLink(), "KeywordSearch", 0, true);
    }

    public void searchAndOpen(String key, String source, int count, boolean recentSearch) {

        // Without a network the user gets a toast and nothing else runs; a blank key or the
        // recent-search label also returns without any action.
        if (!AppHelper.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_internet_not_working, Toast.LENGTH_SHORT).show();
            return;
        }
        if (key == null || key.trim().isEmpty()) {
            return;
        }

        try {
            if (key.equalsIgnoreCase(getString(R.string.recent_search_string))) {
                return;
            }

            key = key.trim();
            // The gender filter is appended after encoding, so it is not escaped. For example, key
            // "red shoes" with brand "Men" gives "red%20shoes?f=Gender:men".
            String encodedSearchKey = Uri.encode(key, "utf-8");

            if (!StringHelper.isBlank(product.getBrand())) {
                encodedSearchKey +=
                        ("?f=Gender:" + product.getBrand().toLowerCase());
            }
            // A positive count is added to the event label, so key "shoes" with count 4 is logged
            // as "shoes | 4".
            if (count <= 0) {
                AnalyticsTracker.trackEvent(null, "Search", source, key, null);
            } else if (count > 0) {
                AnalyticsTracker.trackEvent(null, "Search", source, key + " | " + String.valueOf(count), null);
            }
            String upperCaseKey = key.toUpperCase();
            // A key with the SKU: prefix, in any case, opens the product directly. For example,
            // "sku:ab12" becomes "AB12" after upper-casing, so the sku passed on is upper-case.
            if (upperCaseKey.startsWith("SKU:")) {
                String sku = upperCaseKey.replace("SKU:", "");
                NavigationHelper.openProductBySku(getActivity(), sku.trim());
            } else {
                NavigationHelper.openSearchResults(getActivity(), key, encodedSearchKey, source);
            }
        } catch (Exception e) {
            //Catching exception
        }
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    /**
     * Passed into the AppsFlyer add-to-bag event after a successful add.
     */
    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

}
