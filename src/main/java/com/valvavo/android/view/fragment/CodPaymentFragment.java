/*
 * Cash-on-delivery payment screen within the checkout flow. It builds a price breakdown from the
 * activity's order summary, or from fragment arguments, adds the COD charge to the grand total,
 * and shows a prepaid-nudge banner when a charge applies. When the remote configuration flag is
 * "1", the pay button stays locked behind a reCAPTCHA checkbox: checking it calls SafetyNet, the
 * token is posted to the server as request 234, and the reply arriving in onBlock unlocks or
 * relocks the button. Pressing pay posts the payment form as request 50, and that reply also
 * returns through onBlock to handleCodResponse. When the method is unavailable, the main layout is
 * replaced by a notice whose tappable "Why?" opens a popup placed from the last recorded touch.
 */
package com.valvavo.android.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.FlaggedLabel;
import com.valvavo.android.model.response.ItemDetails;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.CheckoutPaymentActivity;

import java.util.HashMap;

/**
 * Fragment for showing the view of Cod payment object
 */
public class CodPaymentFragment extends PaymentMethodFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView totalPriceView;
    private TextView totalTextView;
    private CustomFontTextView hideDetailsText;
    private LinearLayout hideDetailsLayout;
    private LinearLayout cashlessLayout;
    private TextView cashlessText;
    private TextView cashlessTitle;
    private View cashlessSeparator;
    private View interstitialView;

    private CheckBox captchaCheckBox;
    private View payButton;
    private View disablePayButton;
    /**
     * Becomes true only after the server accepts the reCAPTCHA token. Once true, checking the box
     * no longer starts verification, onResume restores the checkbox from it, and it picks the
     * analytics label when the order is placed.
     */
    private boolean captchaVerified;
    private CustomFontTextView paymentUnavailableText;

    private LinearLayout priceBlockLayout;

    /**
     * Starts true because the price block is laid out expanded. toggleDetails flips it only when
     * an animation ends.
     */
    private boolean detailsExpanded = true;
    /**
     * Set when a collapse or expand starts and cleared in onAnimationEnd, so taps arriving
     * mid-animation are dropped.
     */
    private boolean detailsAnimating = false;
    /**
     * Holds the block's height measured just before collapsing, which is the target of the next
     * expand. It stays 0 until the first collapse.
     */
    private int collapsedHeight = 0;

    /**
     * Both counters are compared with configured limits when a page index 177 reply arrives.
     */
    private int verifyCallAttempts = 0;
    private int resendAttempts = 0;

    /**
     * Raw screen coordinates of the last touch on the unavailable notice, with x at index 0 and y
     * at index 1. The touch listener writes them and showInfoPopup reads them to place the arrow
     * and the popup.
     */
    private final int[] touchPosition = new int[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both attempt counters go back to zero each time the fragment is created.
        verifyCallAttempts = 0;
        resendAttempts = 0;
    }

    /**
     * Fallback used when the activity holds no order summary. Total and grand total both come from
     * "product_total_amount", so calculateTotal later adds the COD charge on top of that amount.
     * Without arguments it returns an empty ItemDetails.
     */
    private ItemDetails buildItemDetails() {
        ItemDetails itemDetails = new ItemDetails();
        if (getArguments() != null) {
            itemDetails.setTotalAmount((String) getArguments().get("product_total_amount"));
            itemDetails.setGrandTotal((String) getArguments().get("product_total_amount"));
            itemDetails.setCodCharges((String) getArguments().get(AppConstants.COD_CHARGES));
            itemDetails.setAddressDetails(addressData.getDetails());
        }

        return itemDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be looked up before setupRecaptcha runs, because that method changes the
        // checkbox and both pay-button views.
        rootView = inflater.inflate(R.layout.fragment_cod, container, false);
        payButton = rootView.findViewById(R.id.btn_pay);
        disablePayButton = rootView.findViewById(R.id.disable_pay_btn);
        payButton.setOnClickListener(this);

        priceBlockLayout = (LinearLayout) rootView.findViewById(R.id.collapsable_price_block);
        totalPriceView = (CustomFontTextView) rootView.findViewById(R.id.total_price);
        totalTextView = (CustomFontTextView) rootView.findViewById(R.id.total_text);
        cashlessText = (CustomFontTextView) rootView.findViewById(R.id.cashless_text);
        cashlessSeparator = rootView.findViewById(R.id.seperator_cashless);
        cashlessTitle = (CustomFontTextView) rootView.findViewById(R.id.cashless_title);
        cashlessLayout = (LinearLayout) rootView.findViewById(R.id.linear_go_cashless);
        hideDetailsText = (CustomFontTextView) rootView.findViewById(R.id.hide_details_text);
        hideDetailsLayout = (LinearLayout) rootView.findViewById(R.id.hide_details);
        interstitialView = rootView.findViewById(R.id.interestial_view);
        hideDetailsLayout.setOnClickListener(this);
        captchaCheckBox = (CheckBox) rootView.findViewById(R.id.captcha_check_box);
        captchaCheckBox.setOnCheckedChangeListener(this);
        // Defaults to "0", so if the key is missing the captcha stays off and the pay button stays
        // clickable as inflated. The match against "1" ignores case.
        String captchaFlag =
                MobileAppsConfig.getMobileAppsStorage()
                        .getString("configuration", "recaptcha_enable_flag",
                                "0"); // 0 for disabled, 1 for enabled
        if ("1".equalsIgnoreCase(captchaFlag)) {
            setupRecaptcha();
        }
        loadArguments();
        return rootView;
    }

    /**
     * Inflates with attachToRoot false so the row gets the block's layout params, then adds it
     * explicitly. A color of -1 keeps the layout's default right-hand text color.
     */
    private void addPriceRow(String left, String right, int color) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.cart_price_block_item, priceBlockLayout, false);
        ((TextView) linearLayout.findViewById(R.id.left_text)).setText(left);
        ((TextView) linearLayout.findViewById(R.id.right_text)).setText(right);
        if (color != -1) {
            ((TextView) linearLayout.findViewById(R.id.right_text)).setTextColor(color);
        }
        priceBlockLayout.addView(linearLayout);
    }

    /**
     * Returns grand total plus COD charge as String.valueOf of a double, with unparsable inputs
     * counted as 0.0. For example "499" and "49" give 548.0, i.e. "548.0", which the caller then
     * formats. It also appends rows and sets the banner, so callers must clear priceBlockLayout
     * first.
     */
    private String calculateTotal(String grandTotal, String codCharges) {
        double total =
                AppHelper.parseDouble(grandTotal, 0.0) + AppHelper
                        .parseDouble(codCharges, 0.0);
        double codCharge = AppHelper.parseDouble(codCharges, 0.0);

        // Breakdown rows and the banner appear only for a positive charge. A zero, negative or
        // unparsable charge hides the banner and adds no rows.
        if (codCharge > 0) {
            addPriceRow(getActivity().getString(R.string.total),
                    "Rs. " + AppHelper
                            .formatPrice(grandTotal), -1);
            addPriceRow(getActivity().getString(R.string.cod_charges_txt),
                    "Rs. " + AppHelper
                            .formatPrice(codCharges), -1);

            // Title and message come from remote common data with built-in defaults. The message's
            // {cod_price} placeholder is filled in below.
            String tempCashlessTitle =
                    RemoteConfig.getInstance(getActivity()).getCommonData().getCommonDataValue("cashless_title",
                            "#GoCashless");
            String tempCashlessMessage =
                    RemoteConfig.getInstance(getActivity()).getCommonData().getCommonDataValue("cashless_message",
                            "Save {cod_price} COD charges by placing a prepaid order");

            // An empty remote message hides the banner even though a charge applies.
            if (!(StringHelper.isEmpty(tempCashlessMessage))) {
                setCashlessVisible(true);

                if (cashlessText != null) {
                    // With the default template, {cod_price} becomes " Rs. " plus the formatted
                    // charge, so "49" yields "Save  Rs. <formatted 49> COD charges…".
                    tempCashlessMessage =
                            tempCashlessMessage.replace("{cod_price}", " Rs. " + AppHelper.formatPrice(codCharges));
                    cashlessText.setText(tempCashlessMessage);
                    cashlessTitle.setText(tempCashlessTitle);
                }
            } else {
                setCashlessVisible(false);
            }
        } else {
            setCashlessVisible(false);
        }
        return String.valueOf(total);
    }

    private void setCashlessVisible(boolean visible) {
        // The layout and its separator always change visibility together. GONE also frees their
        // space in the layout.
        if (visible) {
            cashlessLayout.setVisibility(View.VISIBLE);
            cashlessSeparator.setVisibility(View.VISIBLE);
        } else {
            cashlessLayout.setVisibility(View.GONE);
            cashlessSeparator.setVisibility(View.GONE);
        }
    }

    //Animation Method
    private void toggleDetails() {
        // Animates the price block's layout height over 300 ms, collapsing to 0 or expanding back
        // to the recorded height. Calls made while an animation runs return at once.
        if (detailsAnimating) {
            return;
        }
        detailsAnimating = true;
        // The collapse path records the current height first, so the later expand knows where to
        // stop.
        if (detailsExpanded) {
            // Prepare the View for the animation
            collapsedHeight = priceBlockLayout.getHeight();

            // Start the animation
            ValueAnimator collapseValueAnimator =
                    ValueAnimator.ofInt(priceBlockLayout.getHeight(), 0);
            collapseValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();

                    // Each frame writes a new pixel height, and requestLayout makes it take
                    // effect. Without that call the height would only change on some later layout
                    // pass.
                    priceBlockLayout.getLayoutParams().height = value.intValue();
                    priceBlockLayout.requestLayout();
                }
            });

            collapseValueAnimator.setDuration(300);

            AnimatorSet set = new AnimatorSet();
            set.play(collapseValueAnimator);
            set.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) {

                }

                @Override public void onAnimationEnd(Animator animator) {
                    // The label and flags change only here, after the block has finished moving.
                    hideDetailsText.setText(getActivity().getString(R.string.show_details));
                    detailsExpanded = false;
                    detailsAnimating = false;
                }

                @Override public void onAnimationCancel(Animator animator) {

                }

                @Override public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        } else {
            // Start the animation
            ValueAnimator expandValueAnimator = ValueAnimator.ofInt(0, collapsedHeight);
            // Expands from 0 to the recorded height. The block ends with that fixed pixel height,
            // not its original layout height setting.
            expandValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();

                    priceBlockLayout.getLayoutParams().height = value.intValue();
                    priceBlockLayout.requestLayout();
                }
            });

            expandValueAnimator.setDuration(300);

            AnimatorSet set = new AnimatorSet();
            set.play(expandValueAnimator);
            set.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) {

                }

                @Override public void onAnimationEnd(Animator animator) {
                    // Restores the hide label and allows the next toggle.
                    hideDetailsText.setText(getActivity().getString(R.string.hide_details));
                    detailsExpanded = true;
                    detailsAnimating = false;
                }

                @Override public void onAnimationCancel(Animator animator) {

                }

                @Override public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Logs COD applicability together with uidx before anything else, so unavailable cases are
        // tracked too.
        String uinq = "uidx = " + AppHelper.getUidx(getContext());
        String codApp = " codApplicability = " + isPaymentUnavailable();
        AnalyticsEvents.sendEvent("cod_minmax_tracker", "cod_applicability" , uinq + codApp);
        // An unavailable method skips building the price summary.
        if (isPaymentUnavailable()) {
            return;
        }
        // Prefers the summary held by CheckoutPaymentActivity over the arguments. The cast
        // requires that activity as the host.
        if (((CheckoutPaymentActivity) getActivity()).getOrderSummary() != null) {
            updatePriceSummary(((CheckoutPaymentActivity) getActivity()).getOrderSummary());
        } else if (getArguments() != null) {
            updatePriceSummary(buildItemDetails());
        }
        // Runs after updatePriceSummary because that method re-enables the whole view. Reversing
        // the order would leave an offline view enabled.
        if (!AppHelper.isNetworkAvailable(getActivity())) {
            setViewEnabled(getView(), false);
        }
    }

    private void showNotAvailableMessage() {
        paymentUnavailableText =
                (CustomFontTextView) rootView.findViewById(R.id.txtv_payment_method_not_available);
        // Opens the info popup when "Why?" is tapped.
        ClickableSpan spannableString = new ClickableSpan() {
            @Override public void onClick(View widget) {
                showInfoPopup(widget);
            }

            // Only turns off the underline, and super is not called. The link's color comes from
            // the ForegroundColorSpan set below.
            @Override public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(false);
            }
        };
        // Returns false so the touch still reaches LinkMovementMethod, which fires the
        // ClickableSpan. The position is stored first, so showInfoPopup sees this tap's
        // coordinates.
        View.OnTouchListener rootOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchPosition[0] = (int) motionEvent.getRawX();
                touchPosition[1] = (int) motionEvent.getRawY();
                return false;
            }
        };
        paymentUnavailableText.setOnTouchListener(rootOnTouchListener);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString notice = new SpannableString(
                "This order doesn't qualify for Cash/Card on delivery. Use prepaid options for"
                        + " seamless checkout and order confirmation.");

        notice.setSpan(new ForegroundColorSpan(
                        getActivity().getResources().getColor(R.color.txt_color_dark_grey_nine)), 0,
                notice.length(), 0);

        spannableStringBuilder.append(notice);
        SpannableString span = new SpannableString("Why?");
        span.setSpan(new ForegroundColorSpan(
                        getActivity().getResources().getColor(R.color.offers_row_middle_text_color)),
                0, span.length(), 0);
        // CustomTypefaceSpan, the color span and the click span each cover the whole word, so any
        // part of "Why?" is tappable.
        span.setSpan(new CustomTypefaceSpan(2), 0,
                span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(spannableString, 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannableStringBuilder.append(span);

        paymentUnavailableText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        paymentUnavailableText.setVisibility(View.VISIBLE);
        // LinkMovementMethod is what routes taps to the ClickableSpan. Without it the link does
        // nothing.
        paymentUnavailableText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override public void onStart() {
        super.onStart();
    }

    /**
     * Only the hidden case acts here. Passing true leaves the views unchanged. The root is
     * re-enabled so the "Why?" link can be tapped even when the view was disabled offline.
     */
    @Override protected void setPaymentViewVisible(boolean visible) {
        if (!visible) {
            setViewEnabled(rootView, true);
            rootView.findViewById(R.id.payment_main_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtv_payment_method_not_available).setVisibility(View.VISIBLE);
            showNotAvailableMessage();
        }
    }

    private void showPayButton() {
        // Shows the pay button and hides the resend block together.
        rootView.findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.linear_resend_block).setVisibility(View.GONE);
    }

    @Override public void onBlock(ResponseHolder responseHolder) {
        // The base class handles the response first, then the COD-specific handling runs.
        super.onBlock(responseHolder);
        handleCodResponse(responseHolder);
    }

    public void handleCodResponse(ResponseHolder responseHolder) {
        // Dispatches on the page index: 50 for the order result, 177 for call verification, 234
        // for the reCAPTCHA check. Any other index is ignored here.
        switch (responseHolder.getPageIndex()) {
            case 50: // order placed
                dismissProgress();
                // An unverified captcha logs "COD | Verified Customer" and a verified one logs
                // "COD | Verified".
                if(!captchaVerified) {
                    AnalyticsTracker.trackEvent(
                            getActivity().getIntent().getExtras(),
                            "checkout3",
                            "PaymentOption",
                            "COD | Verified Customer",
                            null);
                }else {
                    AnalyticsTracker.trackEvent(
                            getActivity().getIntent().getExtras(),
                            "checkout3",
                            "PaymentOption",
                            "COD | Verified",
                            null);
                }
                handlePaymentResult(responseHolder);
                // Hides the overlay that onClick shows when pay is pressed.
                interstitialView.setVisibility(View.GONE);
                break;
            case 177: // verify via call
                // Limits are read as strings and parsed on every call, and a non-numeric value
                // throws NumberFormatException. The resend check comes first, so when both limits
                // are reached only the pay button is shown.
                if (resendAttempts == Integer.parseInt(AppHelper.getResendAttemptLimit(getActivity()))) {
                    showPayButton();
                } else if (verifyCallAttempts == Integer
                        .parseInt(AppHelper.getVerifyCallAttemptLimit(getActivity()))) {
                    rootView.findViewById(R.id.linear_verify_via_call_block).setVisibility(View.VISIBLE);
                }
                break;

            case 234: // recaptcha verification
                dismissProgress();
                // Unlocking requires a max-retries value of 6 and a FlaggedLabel reporting
                // success. Any other combination runs the failure path, and the raw data is cast
                // to FlaggedLabel without a check.
                if (responseHolder.getMaxRetries() == 6) {
                    FlaggedLabel flaggedLabel = (FlaggedLabel) responseHolder.getRawData();
                    if (flaggedLabel.isSuccess()) {
                        disablePayButton.setVisibility(View.GONE);
                        // The flag is set before setChecked, which fires onCheckedChanged. With
                        // captchaVerified already true, that callback starts no new verification.
                        captchaVerified = true;
                        captchaCheckBox.setChecked(captchaVerified);
                        captchaCheckBox.setClickable(false);
                        payButton.setClickable(true);
                        AnalyticsEvents.sendEvent("Checkout3", "Recaptcha_success", "COD");
                    } else {
                        showRecaptchaFailure(true);
                    }
                } else {
                    showRecaptchaFailure(true);
                }
                break;
        }
    }

    /**
     * Builds and shows a popup explaining why COD is unavailable. Its width comes from a dimension
     * resource and it is centred on the screen horizontally. The pointing arrow's left margin is
     * the touch x divided by 1.13, so a tap at x 565 gives a margin of 500 px.
     */
    private void showInfoPopup(View view) {
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int popWidth = getResources().getDimensionPixelOffset(R.dimen.pop_width);
        View layout = inflater.inflate(R.layout.product_info_popup, null);
        ImageView ivArrow = (ImageView) layout.findViewById(R.id.bottom_arrow);
        ViewGroup.MarginLayoutParams paramArrow = (ViewGroup.MarginLayoutParams) ivArrow.getLayoutParams();
        paramArrow.leftMargin = (int) (touchPosition[0]/ 1.13);
        ivArrow.setLayoutParams(paramArrow);
        final PopupWindow pw = new PopupWindow(layout, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (layout == null)
            return;
        // The anchor rectangle starts at the last touch and is as wide as the tapped view. Only
        // its top, the touch y, is used below.
        final Rect anchorRect = new Rect(touchPosition[0], touchPosition[1],
                touchPosition[0] + view.getWidth(), touchPosition[1]);
        if (pw.isShowing()) {
            return;
        }
        CustomFontTextView infoTextView = (CustomFontTextView) layout.findViewById(R.id.infoText);
        // Text comes from the messages config, with a built-in default.
        infoTextView.setText(MobileAppsConfig.getMobileAppsStorage()
                .getString("messages", "cod_notAvailable_msg",
                        "Cash/Card on Delivery not applicable on the order."));
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                pw.dismiss();
            }
        });
        // Measures with unspecified specs to get the text's natural height before the popup is
        // shown. That height feeds popupHeight.
        infoTextView.measure(0, 0);
        int margin = AppHelper.dpToPx(2);
        // Popup height is the text height plus its vertical padding, the anchor view's measured
        // height and a 2 dp margin.
        final int popupHeight =
                infoTextView.getMeasuredHeight() + infoTextView.getPaddingTop() + infoTextView
                        .getPaddingBottom() + view.getMeasuredHeight() + margin;

        // A non-null background lets setOutsideTouchable dismiss the popup on outside touches.
        // Focusable also lets the back key close it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        AnimationUtils.loadAnimation(this.getContext(), R.anim.pdp_zoom_in_center);
        pw.setAnimationStyle(R.style.PdpInfoAnimationCenter); // pop animation
        // Scales from 0 to 1 with the pivot at the popup's bottom edge. Pivot x is the touch x
        // relative to the popup's left edge plus half the anchor width. For example, screen width
        // 1080 and popWidth 600 put the left edge at 240, so a touch at 500 on a 100 px view gives
        // a pivot x of 310.
        ScaleAnimation zoomInAnim = new ScaleAnimation(0, 1, 0, 1,
                touchPosition[0] - (Resources.getSystem().getDisplayMetrics().widthPixels / 2
                        - popWidth / 2) + view.getWidth() / 2, popupHeight);
        zoomInAnim.setDuration(300);
        zoomInAnim.setStartTime(0);
        pw.getContentView().startAnimation(zoomInAnim);
        // Posting defers showing until current event handling finishes. The top is the touch y
        // minus popupHeight/1.8, so a height of 180 places the popup 100 px above the touch.
        view.post(new Runnable() {
            public void run() {
                pw.showAtLocation(view, Gravity.NO_GRAVITY,
                        Resources.getSystem().getDisplayMetrics().widthPixels / 2 - popWidth / 2,
                        anchorRect.top - (int) (popupHeight / 1.8));
            }
        });
    }

    /**
     * Locks the pay button again. setChecked(false) fires onCheckedChanged with false, which only
     * logs a click event. Every caller shown passes true, so the toast always appears.
     */
    private void showRecaptchaFailure(boolean withError) {
        disablePayButton.setVisibility(View.VISIBLE);
        captchaCheckBox.setChecked(false);
        captchaCheckBox.setClickable(true);
        payButton.setClickable(false);
        AnalyticsEvents.sendEvent("Checkout3", "Recaptcha_fail", "COD");
        if (withError) {
            AppHelper.showToast(getContext(), "Please try again");
        }
    }

    private void updatePriceSummary(ItemDetails itemDetails) {
        // Enables the whole view, then stores the summary on the activity, even when it is null.
        setViewEnabled(getView(), true);
        ((CheckoutPaymentActivity) getActivity()).setOrderSummary(itemDetails);
        if (itemDetails != null) {
            // Clears old rows first, because calculateTotal appends new ones. Without this,
            // repeated updates would duplicate the breakdown.
            priceBlockLayout.removeAllViews();
            String total =
                    AppHelper.formatPrice(calculateTotal(itemDetails.getGrandTotal(), itemDetails.getCodCharges()));
            // The formatted total is used both here and on the pay button label.
            totalPriceView.setText("Rs. " + total);
            totalTextView.setText(RemoteConfig.getInstance(getActivity()).getCommonData().getCommonDataValue(
                    "total_amount_payable", "Total Amount Payable"));
            ((TextView) rootView.findViewById(R.id.btn_pay)).setText("PAY Rs. " + total);
        }
    }

    @Override public void onClick(View view) {
        // The base class gets the click first.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.hide_details:
                toggleDetails();
                break;
            case R.id.btn_pay:
                AnalyticsTracker.onPromotion("choosePayment","paymentMethod","COD");
                AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3",
                        "PaymentOption", "COD", null);
                AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", "COD");
                // Stays empty unless a gift card is applied, in which case two auto-giftcard flags
                // are added.
                HashMap<String, String> extraParams = new HashMap<String, String>();
                if (giftCardApplied) {
                    extraParams.put("auto_giftcard_used", "true");
                    extraParams.put("giftcard_type", "autoGiftcard");
                }
                EcommerceTracker.pushPaymentCheckout("COD", "COD");
                // Posts the payment form with request id 50. The reply comes back through onBlock
                // and is handled as the order result.
                CacheRouter.getInstance()
                        .postFormRequestAlt(getContext(), AppHelper
                                        .buildPaymentParams(addressData, TokenStore.getInstance().getAccessToken(), userId,
                                                csrfToken, "cod", extraParams,
                                                AppHelper.getDeviceId(getContext()), userEmail), formSubmitUrl,
                                getClassName()).setCallback(this).setRequestId(50).execute();
                // The overlay stays visible until the request 50 reply hides it.
                interstitialView.setVisibility(View.VISIBLE);
                if (AppHelper.isJpPartialPayment(getContext())) {
                    AnalyticsEvents.sendEvent("Checkout3", "JP_Pay", "JP_Partial");
                }
                break;

            case R.id.text_place_order:
                // This branch only records analytics. Nothing is posted.
                AnalyticsTracker.onPromotion("choosePayment","paymentMethod","COD");
                AnalyticsTracker.trackEvent(null, "checkout3", "PaymentOption",
                        "COD | Verify on Call", null);
                break;
        }
    }

    private void verifyRecaptcha() {
        // Runs SafetyNet reCAPTCHA with the primary site key. The listeners are registered against
        // the activity, so they are tied to its lifecycle.
        SafetyNet.getClient(getActivity()).verifyWithRecaptcha(AppConstants.recaptchaKeyPrimary)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                        handleTokenResponse(response);
                    }

                    public void handleTokenResponse(SafetyNetApi.RecaptchaTokenResponse response) {
                        String userResponseToken = response.getTokenResult();
                        // An empty token sends nothing. The box stays checked but the pay button
                        // stays locked.
                        if (!userResponseToken.isEmpty()) {
                            // Send the token for server-side verification
                            showErrorAndExit(userResponseToken);
                        }
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed SafetyNet call relocks the button and shows the retry toast.
                        showRecaptchaFailure(true);
                    }
                });
    }

    private void showErrorAndExit(String userResponseToken) {
        // Posts the token under the "response" key with request id 234. The loading dialog is
        // closed by dismissProgress when the reply reaches handleCodResponse.
        HashMap<String, String> map = new HashMap<>();
        map.put("response", userResponseToken);
        CacheRouter.getInstance().verifyRecaptchaToken(getContext(), getClassName(), map).setCallback(this)
                .setRequestId(234).execute();
        showDialog("Loading...", false);
    }

    @Override public void onResume() {
        super.onResume();
        // Re-syncs the checkbox with the verified flag after resume. A box left checked without
        // server confirmation is cleared, and setting it to true when verified starts no new
        // check.
        if (captchaCheckBox.getVisibility() == View.VISIBLE) {
            captchaCheckBox.setChecked(captchaVerified);
        }
    }

    private void setupRecaptcha() {
        // On ICE_CREAM_SANDWICH or newer, the disable overlay covers the pay button and clicks are
        // blocked until verification. Older versions show no captcha and leave pay usable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Show Recaptcha
            disablePayButton.setVisibility(View.VISIBLE);
            captchaCheckBox.setVisibility(View.VISIBLE);
            captchaCheckBox.setOnCheckedChangeListener(this);
            payButton.setClickable(false);
            AnalyticsEvents.sendEvent("Checkout3", "Recaptcha_shown", "COD");
        } else {
            // Do not show ReCaptcha
            disablePayButton.setVisibility(View.GONE);
            captchaCheckBox.setVisibility(View.GONE);
            payButton.setClickable(true);
            AnalyticsEvents.sendEvent("Checkout3", "Recaptcha_notshown", "COD");
        }
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Logs every change, including the programmatic ones from setChecked. Verification starts
        // only when the box becomes checked while unverified.
        switch (buttonView.getId()) {
            case R.id.captcha_check_box:
                AnalyticsEvents.sendEvent("Checkout3", "Recaptcha_clicked", "COD");
                if (isChecked && !captchaVerified) {
                    verifyRecaptcha();
                }
                break;
        }
    }
}
