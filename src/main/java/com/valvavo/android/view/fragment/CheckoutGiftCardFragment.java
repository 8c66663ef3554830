/*
 * Builds a checkout panel with two payment blocks: index 0 for a gift card and index 1 for points.
 * onCreateView reads the fragment arguments into PaymentBlock holders, binds each block's views
 * and then sets each visible block to applied or not applied. The host later drives it through
 * applyGiftCard, applyValvavoPoints, resetPaymentOption and the setters, which share paymentBlocks
 * and totalBalancePayable. Every state change ends in routeByPayableAmount, which shows or hides
 * the payment container and tells the ScrollListener host. Checkbox and click events go to that
 * host and to analytics, so onCreateView must run before any public method that touches views.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.request.ParcelableAmount;
import com.valvavo.android.model.request.ParcelableOffer;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.OrderSummaryActivity;
import com.valvavo.android.view.activity.callbacks.ScrollListener;

public class CheckoutGiftCardFragment extends BaseDialogFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Fixed pair of holders; index 0 is always the gift card and index 1 the points block, and
     * methods pick behaviour by that index. The elements stay null until onCreateView fills them.
     */
    PaymentBlock[] paymentBlocks = new PaymentBlock[2];
    private TextView payButton;
    /**
     * Payable amount as a string. Besides feeding the "Rs" labels, routeByPayableAmount parses it
     * as a double, so it must hold a numeric value whenever a block is applied or reset.
     */
    private String totalBalancePayable;
    private View rootView;
    /**
     * Host listener; it may be null until setCallback or onResume assigns it, so every use checks
     * for null first.
     */
    private ScrollListener callback;
    private String totalPoints;
    /**
     * Only one info popup is kept; showInfoPopup returns early while it is showing.
     */
    private PopupWindow infoPopup;
    private ImageView pointsAppliedInfoIcon;
    private ImageView pointsApplyInfoIcon;
    private int selectedIndex = 0;

    public ScrollListener getCallback() {
        return callback;
    }

    public void setCallback(ScrollListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_gift_card, container, false);
        Bundle args = getArguments();
        paymentBlocks[0] = new PaymentBlock();
        paymentBlocks[1] = new PaymentBlock();

        if (args != null) {

            paymentBlocks[0].blockVisible = getArguments().getBoolean("gift_card_block_visibility");
            if (paymentBlocks[0].blockVisible) {
                // Both blocks read the same "disable_checkbox" key, so the two blocks are either
                // both auto-applied without a checkbox or both user-toggled.
                paymentBlocks[0].disableCheckbox = getArguments().getBoolean("disable_checkbox", false);
                paymentBlocks[0].appliedBalance = getArguments().getString("balance_applied");
                paymentBlocks[0].remainingBalance = getArguments().getString("balance_remaining");
            } else {
                rootView.findViewById(R.id.relative_apply_gc).setVisibility(View.GONE);
                rootView.findViewById(R.id.relative_auto_applied_gc).setVisibility(View.GONE);
                rootView.findViewById(R.id.main_divider).setVisibility(View.GONE);
            }
            paymentBlocks[1].blockVisible = getArguments().getBoolean("valvavo_points_block_visibility");
            if (paymentBlocks[1].blockVisible) {
                paymentBlocks[1].disableCheckbox = getArguments().getBoolean("disable_checkbox", false);
                paymentBlocks[1].appliedBalance = getArguments().getString("applied_points");
                paymentBlocks[1].remainingBalance = getArguments().getString("points_remaining");
                totalPoints = getArguments().getString("total_points");

                // The shown event fires here only for the checkable case; trackPointsShown sends a
                // different event for the auto-applied case.
                if (!paymentBlocks[1].disableCheckbox) {
                    AnalyticsEvents.sendEvent("ReviewOrder", "ValvavoPointsShown", "JP_Shown");
                }
            } else {
                rootView.findViewById(R.id.relative_apply_jb).setVisibility(View.GONE);
                rootView.findViewById(R.id.relative_auto_applied_jb).setVisibility(View.GONE);
            }
            // Hides the slider when exactly one block is visible, for example gift card visible
            // and points hidden, and shows it when both or neither are visible.
            if (paymentBlocks[1].blockVisible && !paymentBlocks[0].blockVisible
                    || !paymentBlocks[1].blockVisible && paymentBlocks[0].blockVisible) {
                rootView.findViewById(R.id.gift_card_slider).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.gift_card_slider).setVisibility(View.VISIBLE);
            }
            // This check runs after the previous one and sets the slider again, so its result is
            // the slider's state on leaving this block. Example: a checkable gift card with no
            // saved card visible hides the slider even if both blocks are visible. hideZeroBalance
            // may still hide it afterwards.
            if (!paymentBlocks[0].disableCheckbox && !getArguments().getBoolean("is_saved_card_visible", false)) {
                rootView.findViewById(R.id.gift_card_slider).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.gift_card_slider).setVisibility(View.VISIBLE);
            }
        }
        // The payable total stays null when no arguments were bundled, and every later "Rs"
        // label and payable-amount check uses it.
        totalBalancePayable = args != null ? args.getString("total_balance_payable") : null;
        // Views must be bound before the per-block steps below, because they dereference the
        // block's view fields.
        bindViews();
        // Order per block: set listeners, hide the checkbox and adjust padding if it is disabled,
        // show the applied or unapplied state, and then hide the whole block when the auto-applied
        // amount is zero.
        if (paymentBlocks[0].blockVisible) {
            attachListeners(paymentBlocks[0]);
            adjustPaddingForCheckbox(paymentBlocks[0], 0);
            updateAppliedState(paymentBlocks[0], 0);
            hideZeroBalance(paymentBlocks[0]);
        }
        if (paymentBlocks[1].blockVisible) {
            attachListeners(paymentBlocks[1]);
            adjustPaddingForCheckbox(paymentBlocks[1], 1);
            updateAppliedState(paymentBlocks[1], 1);
            hideZeroBalance(paymentBlocks[1]);
            trackPointsShown(paymentBlocks[1]);
        }
        setPlaceOrderText();
        // Runs last so it sees both blocks' applied balances as read from the arguments.
        hideBalancePayableJb();
        return rootView;
    }

    private void trackPointsShown(PaymentBlock block) {
        // Fires only for an auto-applied points block with a non-null amount other than "0.00";
        // for example "25.00" fires and "0.00" does not.
        if (block.disableCheckbox && block.appliedBalance != null && !block.appliedBalance.equalsIgnoreCase("0.00")) {
            AnalyticsEvents.sendEvent("Checkout3", "ValvavoPointsShown", "JP_Shown");
        }
    }

    /**
     * An auto-applied block with nothing applied is removed from view along with the slider. A
     * checkable block with "0.00" keeps its apply layout so the user can still tick it.
     */
    private void hideZeroBalance(PaymentBlock block) {
        if (block.disableCheckbox && "0.00".equalsIgnoreCase(block.appliedBalance)) {
            block.autoAppliedLayout.setVisibility(View.GONE);
            block.applyLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.gift_card_slider).setVisibility(View.GONE);
        }
    }

    private void hideBalancePayableJb() {
        // Hides the points payable row only when both blocks have a non-null applied amount other
        // than "0.00", for example "50.00" and "20.00". It never makes the row visible;
        // resetPaymentOption and applyValvavoPoints do that.
        if (paymentBlocks[0] != null && paymentBlocks[0].appliedBalance != null && paymentBlocks[1] != null
                && paymentBlocks[1].appliedBalance != null) {
            if (!paymentBlocks[0].appliedBalance.equalsIgnoreCase("0.00") && !paymentBlocks[1].appliedBalance.equalsIgnoreCase("0.00")) {
                rootView.findViewById(R.id.balance_payable_cont_jb).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only stores the string; no view is refreshed. paymentBlocks[0] is created in onCreateView,
     * so a call before that throws a NullPointerException, and onCreateView later replaces the
     * holder anyway.
     */
    public void setGiftCardBalance(String balance) {
        paymentBlocks[0].appliedBalance = balance;
    }

    /**
     * Same as setGiftCardBalance but for the points holder; the value is read by
     * hideBalancePayableJb on the next apply.
     */
    public void setPointsBalance(String balance) {
        paymentBlocks[1].appliedBalance = balance;
    }

    /**
     * Chooses between applied and unapplied by exact text. A blank value or "0.00" counts as not
     * applied, while "0" or "0.0" counts as applied because the comparison is string equality, not
     * numeric.
     */
    private void updateAppliedState(PaymentBlock block, int paymentOption) {
        if (!StringHelper.isBlank(block.appliedBalance) && !block.appliedBalance.equalsIgnoreCase("0.00")) {
            block.appliedBalanceText.setText("- Rs " + block.appliedBalance);
            if (paymentOption == 0) {
                setGiftCardRemainingText("(Remaining Balance ", block.remainingBalance, block);
            } else {
                // The points line passes totalPoints as the balance and the applied amount in the
                // last slot, so setPointsRemainingText needs totalPoints to be non-null here.
                setPointsRemainingText("(Balance ", totalPoints, block.appliedBalance);
            }
            block.balancePayableText.setText("Rs " + totalBalancePayable);
            block.autoAppliedLayout.setVisibility(View.VISIBLE);
            block.applyLayout.setVisibility(View.GONE);
            if (paymentOption == 0) {
                AnalyticsEvents.sendEvent("ReviewOrder", "GiftCardcheck", "GC_Pay_check");
                AppHelper.setGiftCardApplied(true, getContext());
            } else if (paymentOption == 1 && !block.disableCheckbox) {
                AnalyticsEvents.sendEvent("ReviewOrder", "ValvavoPointscheck", "JP_Pay_check");
                AppHelper.setValvavoPointsApplied(true, getContext());
            }
            // Runs after the labels and layouts are set so the payment container and host state
            // match the new payable total.
            routeByPayableAmount(block);
        } else {
            // The unapplied path reuses resetPaymentOption, which also resets the checkbox, sends
            // an uncheck event and routes by the payable total.
            resetPaymentOption(block.remainingBalance, totalBalancePayable, paymentOption);
            if (paymentOption == 0) {
                AppHelper.setGiftCardApplied(false, getContext());
            } else if (paymentOption == 1) {
                AppHelper.setValvavoPointsApplied(false, getContext());

            }
        }
    }

    /**
     * Public so the host can close the tooltip, for example when the screen scrolls or is left.
     */
    public void dismissInfoPopup() {
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }
    }

    /**
     * Only stores the value; labels and routing pick it up on the next apply, reset or
     * updateAppliedState.
     */
    public void setTotalBalancePayable(String totalBalance) {
        this.totalBalancePayable = totalBalance;

    }

    /**
     * Takes the applied and remaining figures from the server amount instead of the stored block
     * strings, so the block fields are not updated here.
     */
    private void showGiftCardBalance(ParcelableAmount amount) {
        paymentBlocks[0].appliedBalanceText.setText("- Rs " + amount.getAppliedAmount());
        setGiftCardRemainingText("(Remaining Balance ", amount.getRemainingBalance(), paymentBlocks[0]);
        paymentBlocks[0].balancePayableText.setText("Rs " + totalBalancePayable);
    }

    private void showPointsApplied(ParcelableOffer parcelableOffer) {
        paymentBlocks[1].appliedBalanceText.setText("- Rs " + parcelableOffer.getAppliedPoints());
        setPointsRemainingText("(Balance ", parcelableOffer.getTotalPoints(), parcelableOffer.getAppliedPoints());
        paymentBlocks[1].balancePayableText.setText("Rs " + totalBalancePayable);
    }

    /**
     * The bold span starts at staticText + totalPoints + applicable + 1, which is the space just
     * before the remaining value, and ends before the closing ")". Example: "(Balance " (9) +
     * "120" (3) + a 10-character applicable text gives a start of 23, so only " " plus the
     * remaining value is styled. A null totalPoints throws here.
     */
    private void setPointsRemainingText(String staticText, String totalPoints, String remaining) {
        String applicable = getResources().getString(R.string.applicable_static);
        SpannableString spanStr =
                new SpannableString(staticText + totalPoints + " " + applicable + " " + remaining + ")");
        spanStr.setSpan(new CustomTypefaceSpan(0),
                staticText.length() + totalPoints.length() + applicable.length() + 1, spanStr.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        paymentBlocks[1].remainingBalanceText.setText(spanStr);
    }

    /**
     * Only auto-applied blocks change. The checkbox is hidden and its space is replaced by left
     * padding, and the payment container is hidden, so an auto-applied block starts with that
     * container gone.
     */
    private void adjustPaddingForCheckbox(PaymentBlock block, int index) {
        if (block.disableCheckbox) {
            int margin1 = (int) getResources().getDimension(R.dimen.card_margin_6);
            int margin2 = (int) getResources().getDimension(R.dimen.margin_1);
            int margin3 = (int) getResources().getDimension(R.dimen.card_margin_4);
            block.balanceAmountText.setPadding(margin1, 0, 0, 0);
            block.checkBox.setVisibility(View.GONE);
            block.balancePayableText.setPadding(margin1, 0, 0, margin3);
            block.autoAppliedLayout.setPadding(margin2, 0, 0, 0);
            hidePaymentContainer();
        }
    }

    /**
     * Fills both holders from one layout. Casting to CustomFontTextView means each of these ids
     * must be that view type in checkout_gift_card, or a ClassCastException follows.
     */
    private void bindViews() {
        payButton = (CustomFontTextView) rootView.findViewById(R.id.btn_pay);

        paymentBlocks[0].checkBox = (CheckBox) rootView.findViewById(R.id.checkbox_gift_card);
        paymentBlocks[0].applyCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_gift_card_apply);
        paymentBlocks[0].appliedBalanceText = (CustomFontTextView) rootView.findViewById(R.id.text_gc_applied_balance);
        paymentBlocks[0].remainingBalanceText =
                (CustomFontTextView) rootView.findViewById(R.id.text_remaining_balance);
        paymentBlocks[0].balancePayableText = (CustomFontTextView) rootView.findViewById(R.id.text_balance_payable);
        paymentBlocks[0].appliedText = (CustomFontTextView) rootView.findViewById(R.id.text_giftcard_applied);
        paymentBlocks[0].balanceAmountText = (CustomFontTextView) rootView.findViewById(R.id.balance_amount);
        paymentBlocks[0].balanceLeftText = (CustomFontTextView) rootView.findViewById(R.id.balance_left);
        paymentBlocks[0].autoAppliedLayout = (RelativeLayout) rootView.findViewById(R.id.relative_auto_applied_gc);
        paymentBlocks[0].applyLayout = (RelativeLayout) rootView.findViewById(R.id.relative_apply_gc);

        paymentBlocks[1].checkBox = (CheckBox) rootView.findViewById(R.id.valvavo_points_checkbox);
        paymentBlocks[1].applyCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_valvavo_points_apply);
        paymentBlocks[1].appliedBalanceText =
                (CustomFontTextView) rootView.findViewById(R.id.valvavo_points_text_applied_balance);
        paymentBlocks[1].remainingBalanceText =
                (CustomFontTextView) rootView.findViewById(R.id.valvavo_points_text_remaining_balance);
        paymentBlocks[1].appliedText = (CustomFontTextView) rootView.findViewById(R.id.valvavo_points_text_applied);
        paymentBlocks[1].balanceLeftText = (CustomFontTextView) rootView.findViewById(R.id.balance_left_jb);
        paymentBlocks[1].applyLayout = (RelativeLayout) rootView.findViewById(R.id.relative_apply_jb);
        paymentBlocks[1].autoAppliedLayout = (RelativeLayout) rootView.findViewById(R.id.relative_auto_applied_jb);
        paymentBlocks[1].balancePayableText = (CustomFontTextView) rootView.findViewById(R.id.text_balance_payable_jb);
        paymentBlocks[1].balanceAmountText = (CustomFontTextView) rootView.findViewById(R.id.balance_amount_jb);
        pointsApplyInfoIcon = (ImageView) rootView.findViewById(R.id.pointsApplyInfo);
        pointsAppliedInfoIcon = (ImageView) rootView.findViewById(R.id.pointsAppliedInfo);

    }

    /**
     * Besides the block's two checkboxes, this sets the shared pay button and both info icons each
     * time it is called; setting the same listener again simply replaces it.
     */
    private void attachListeners(PaymentBlock block) {

        block.checkBox.setOnCheckedChangeListener(this);
        block.applyCheckBox.setOnCheckedChangeListener(this);
        payButton.setOnClickListener(this);
        pointsAppliedInfoIcon.setOnClickListener(this);
        pointsApplyInfoIcon.setOnClickListener(this);
    }

    /**
     * Only used on the full-payment path; it tells the host that the fragment's own payment area
     * is back in use.
     */
    private void notifyCallbackCheckout(PaymentBlock block) {
        Log.i("ANAS", "1");
        if (getCallback() != null) {
            getCallback().onScrollStart();
            Log.i("ANAS", "2");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.pointsApplyInfo:
            showInfoPopup(pointsApplyInfoIcon);
            break;
        case R.id.pointsAppliedInfo:
            showInfoPopup(pointsAppliedInfoIcon);
            break;
        // The pay button reports only through the host; with no callback attached a tap does
        // nothing, including analytics.
        case R.id.btn_pay: {
            if (callback != null) {
                callback.onScrollEnd();
                AnalyticsTracker.trackEvent(null, "checkout2", "GC_Pay",
                        "GC_Sufficient");
                AnalyticsEvents.sendEvent("ReviewOrder", "GC_Pay", "GC_Sufficient");
                // This flag is the one set by updateAppliedState for a checkable points block, so
                // an auto-applied points block does not add the partial event here.
                if (AppHelper.isValvavoPointsApplied(getContext()))
                    AnalyticsEvents.sendEvent("Checkout3", "JP_Pay", "JP_Partial");
            }
        }
        }
    }

    /**
     * Places a fixed-width tooltip centred horizontally on the screen and directly above the
     * anchor, with its arrow moved under the anchor.
     */
    private void showInfoPopup(View anchor) {

        LayoutInflater inflaterOnline =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflaterOnline.inflate(R.layout.product_info_popup, null);
        if (popupView == null) {
            return;
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        final int popupWidth = getResources().getDimensionPixelOffset(R.dimen.pop_width);

        // The anchor position is read before this guard, but nothing is created while a popup is
        // already open, so a second tap does not stack a second popup.
        if (infoPopup != null && infoPopup.isShowing()) {
            return;
        }

        // arrow location
        ImageView arrowView = (ImageView) popupView.findViewById(R.id.bottom_arrow);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();

        // The popup's left edge is screenWidth/2 - popupWidth/2, so the arrow margin is the
        // anchor's x relative to that edge. Example: a 1080-pixel screen, a 600-pixel popup and an
        // anchor at x 700 give a left edge of 240 and a margin of 460.
        param.leftMargin = location[0] - (Resources.getSystem().getDisplayMetrics().widthPixels / 2 - popupWidth / 2);
        arrowView.setLayoutParams(param);
        infoPopup = new PopupWindow(popupView, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        CustomFontTextView textView = (CustomFontTextView) popupView.findViewById(R.id.infoText);
        // The text comes from remote config under "points_msg", with a bundled string as the
        // fallback when the key is absent.
        String points_msg = RemoteConfig.getInstance(getContext()).getMessages()
                .getCommonDataValue("points_msg", getContext().getResources().getString(R.string.tooltip_fallback));
        textView.setText(points_msg);

        infoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                infoPopup.dismiss();
            }
        });

        // A zero measure spec is unspecified in both directions, so this gives the text's natural
        // height before the popup has been laid out.
        textView.measure(0, 0);
        // The height is the text plus its padding, the anchor's height and 2 dp; it is used both
        // as the scale pivot y and as the upward offset from the anchor's top.
        int popupHeight = AppHelper.dpToPixels(2) + (textView.getMeasuredHeight() + textView.getPaddingTop()
                + textView.getPaddingBottom() + anchor.getMeasuredHeight());
        // A background drawable, touches outside the popup and focus together let a tap outside or
        // the back key close the popup.
        infoPopup.setBackgroundDrawable(new BitmapDrawable());
        infoPopup.setOutsideTouchable(true);
        infoPopup.setFocusable(true);

        // animation for popup
        AnimationUtils.loadAnimation(getContext(), R.anim.pdp_zoom_in_center);
        infoPopup.setAnimationStyle(R.style.PdpInfoAnimationCenter);

        // scale animation
        ScaleAnimation sat = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                location[0] - (Resources.getSystem().getDisplayMetrics().widthPixels / 2 - popupWidth / 2)
                        + anchor.getWidth() / 2,
                popupHeight);
        sat.setDuration(300);
        sat.setStartTime(0);
        infoPopup.getContentView().startAnimation(sat);
        final int y = popupHeight;
        // Showing is posted to the anchor's queue so it runs after the current UI work rather than
        // inside the click handler. Gravity 0 makes x and y absolute window coordinates.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                infoPopup.showAtLocation(anchor, 0,
                        Resources.getSystem().getDisplayMetrics().widthPixels / 2 - popupWidth / 2,
                        anchorRect.top - y);
            }
        });

    }

    /**
     * Hidden for auto-applied blocks and partial payments; only onFullPayment shows this container
     * again.
     */
    private void hidePaymentContainer() {

        rootView.findViewById(R.id.linear_checkcout_payment).setVisibility(View.GONE);
    }

    /**
     * Builds "(Remaining Balance " in typeface span 3 and grey, then "Rs. <amount>)" in typeface
     * span 0 with green stopping before the closing bracket. The amount is passed through
     * AppHelper.formatTwoDecimals.
     */
    private void setGiftCardRemainingText(String staticText, String remainingAmount, PaymentBlock block) {
        SpannableStringBuilder builder = new SpannableStringBuilder(staticText);
        builder.setSpan(new CustomTypefaceSpan(3), 0, builder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_color_66)), 0,
                builder.length(), 0);
        SpannableString strSBalance =
                new SpannableString("Rs. " + AppHelper.formatTwoDecimals(remainingAmount) + ")");
        strSBalance.setSpan(new CustomTypefaceSpan(0), 0, strSBalance.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        strSBalance.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_3d9604)), 0,
                strSBalance.length() - 1, 0);
        builder.append(strSBalance);
        block.remainingBalanceText.setText(builder);

    }

    /**
     * Same two-part layout as the remaining-balance text, but uses the prefix "Rs " and " )" and
     * colours the whole value part green including the bracket; it writes to the indexed block's
     * balance-left view.
     */
    private void setPaymentBalanceText(String staticText, String value, int index) {
        SpannableStringBuilder builder = new SpannableStringBuilder(staticText);
        builder.setSpan(new CustomTypefaceSpan(3), 0, builder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_color_66)), 0,
                builder.length(), 0);
        SpannableString strSBalance =
                new SpannableString("Rs " + AppHelper.formatTwoDecimals(value) + " )");
        strSBalance.setSpan(new CustomTypefaceSpan(0), 0, strSBalance.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        strSBalance.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_3d9604)), 0,
                strSBalance.length(), 0);
        builder.append(strSBalance);
        paymentBlocks[index].balanceLeftText.setText(builder);
    }

    /**
     * Indexes other than 0 or 1 are ignored. For the given block, this brings back the apply
     * layout, and if the other block is still applied it shows that block's payable row so one
     * total stays on screen.
     */
    public void resetPaymentOption(String balance, String totalBalance, int paymentBlockIndex) {
        if (paymentBlockIndex == 0 || paymentBlockIndex == 1) {

            paymentBlocks[paymentBlockIndex].autoAppliedLayout.setVisibility(View.GONE);
            paymentBlocks[paymentBlockIndex].applyLayout.setVisibility(View.VISIBLE);
            if (paymentBlockIndex == 0) {
                if (paymentBlocks[1].autoAppliedLayout.getVisibility() == View.VISIBLE) {
                    rootView.findViewById(R.id.balance_payable_cont_jb).setVisibility(View.VISIBLE);
                }
            } else {
                if (paymentBlocks[0].autoAppliedLayout.getVisibility() == View.VISIBLE) {
                    rootView.findViewById(R.id.balance_payable_cont).setVisibility(View.VISIBLE);
                }
            }
            // The gift card balance line is shown with "Rs " and a colour, while the points
            // balance is a plain formatted number.
            if (paymentBlockIndex == 0) {
                setPaymentBalanceText("(Balance ", balance, paymentBlockIndex);
            } else {
                setPointsAppliedText("(Balance ", balance);
            }

            // The listener is removed before unchecking so the programmatic change does not reach
            // onCheckedChanged and report a user toggle to the host and analytics; attachListeners
            // puts it back below.
            paymentBlocks[paymentBlockIndex].applyCheckBox.setOnCheckedChangeListener(null);
            paymentBlocks[paymentBlockIndex].applyCheckBox.setChecked(false);
            // The new total is stored before routing because routeByPayableAmount parses this
            // field, not the argument.
            this.totalBalancePayable = totalBalance;
            paymentBlocks[paymentBlockIndex].balancePayableText.setText("Rs " + totalBalance);
            if (paymentBlockIndex == 0) {
                AnalyticsEvents.sendEvent("ReviewOrder", "GiftCardUncheck", "GC_Pay_Uncheck");
            } else if (paymentBlockIndex == 1) {
                AnalyticsEvents.sendEvent("ReviewOrder", "ValvavoPointsUncheck", "JB_Pay_Uncheck");
            }
            attachListeners(paymentBlocks[paymentBlockIndex]);
            routeByPayableAmount(paymentBlocks[paymentBlockIndex]);
        }
    }

    /**
     * Points version of the balance line: no currency prefix and no colour on the number, only
     * typeface span 0.
     */
    private void setPointsAppliedText(String staticText, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder(staticText);
        builder.setSpan(new CustomTypefaceSpan(3), 0, builder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_color_66)), 0,
                builder.length(), 0);
        SpannableString strSBalance = new SpannableString(AppHelper.formatTwoDecimals(value) + ")");
        strSBalance.setSpan(new CustomTypefaceSpan(0), 0, strSBalance.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(strSBalance);
        paymentBlocks[1].balanceLeftText.setText(builder);
    }

    /**
     * Host entry point after a gift card is applied. hideBalancePayableJb runs before the gift
     * card payable row is shown, so only the points row can be hidden by it here.
     */
    public void applyGiftCard(ParcelableAmount amount) {

        paymentBlocks[0].autoAppliedLayout.setVisibility(View.VISIBLE);
        hideBalancePayableJb();
        rootView.findViewById(R.id.balance_payable_cont).setVisibility(View.VISIBLE);
        paymentBlocks[0].applyLayout.setVisibility(View.GONE);
        showGiftCardBalance(amount);
        routeByPayableAmount(paymentBlocks[0]);
        // The checkbox is ticked without firing onCheckedChanged, so applying from the host does
        // not echo back to the host as a user check.
        paymentBlocks[0].checkBox.setOnCheckedChangeListener(null);
        paymentBlocks[0].checkBox.setChecked(true);
        attachListeners(paymentBlocks[0]);
    }

    /**
     * The points payable row is made visible first and hideBalancePayableJb may hide it straight
     * away; when both blocks already hold non-zero amounts, only the gift card row stays.
     */
    public void applyValvavoPoints(ParcelableOffer parcelableOffer) {
        paymentBlocks[1].autoAppliedLayout.setVisibility(View.VISIBLE);
        paymentBlocks[1].applyLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.balance_payable_cont_jb).setVisibility(View.VISIBLE);
        hideBalancePayableJb();
        showPointsApplied(parcelableOffer);
        routeByPayableAmount(paymentBlocks[1]);
        paymentBlocks[1].checkBox.setOnCheckedChangeListener(null);
        paymentBlocks[1].checkBox.setChecked(true);
        attachListeners(paymentBlocks[1]);
    }

    /**
     * Routes on the parsed payable total: a value above zero, for example "150.50", takes the
     * partial path, while "0.00" or a negative value takes the full path. A null value throws a
     * NullPointerException and non-numeric text throws a NumberFormatException.
     */
    private void routeByPayableAmount(PaymentBlock block) {
        if (Double.parseDouble(totalBalancePayable) > 0) {
            onPartialPayment(block);
        } else {
            onFullPayment(block);
        }
    }

    /**
     * When money is still owed, the fragment hides its own payment container and tells the host
     * that scrolling stopped. The analytics event is skipped for auto-applied blocks.
     */
    private void onPartialPayment(PaymentBlock block) {

        if (!block.disableCheckbox) {
            AnalyticsEvents.sendEvent("ReviewOrder", "JP_Pay", "JP_Partial");
        }
        hidePaymentContainer();
        if (callback != null) {
            callback.onScrollStopped();
        }
    }

    /**
     * When nothing remains to pay, the payment container returns with the place-order label, and
     * the host gets onScrollStart through notifyCallbackCheckout.
     */
    private void onFullPayment(PaymentBlock block) {
        rootView.findViewById(R.id.linear_checkcout_payment).setVisibility(View.VISIBLE);
        payButton.setText(getResources().getString(R.string.place_order_text));
        Log.i("ANAS", "-1");
        notifyCallbackCheckout(block);
        Log.i("ANAS", "0");
    }

    private void setPlaceOrderText() {
        payButton.setText(getResources().getString(R.string.place_order_text));
    }

    /**
     * Throws if the id is not in rootView, so it is only called with ids from checkout_gift_card.
     */
    private boolean isViewVisible(int id) {
        return rootView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Each resume assigns the callback again from an OrderSummaryActivity host; any other activity
     * keeps whatever setCallback stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof OrderSummaryActivity) {
            callback = (ScrollListener) getActivity();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();
        switch (id) {
        case R.id.checkbox_gift_card:
            if (callback != null) {
                boolean isPaymentVisible = isViewVisible(R.id.relative_auto_applied_jb);
                callback.onScrollChanged(isChecked, isPaymentVisible);
            }
            AnalyticsTracker.trackEvent(null, "checkout2", "GiftCardUncheck", "GC_Pay_Uncheck");
            AnalyticsEvents.sendEvent("ReviewOrder", "GiftCardUncheck", "GC_Pay_Uncheck");
            break;
        case R.id.checkbox_gift_card_apply:
            if (callback != null) {
                boolean isPaymentVisible = isViewVisible(R.id.relative_auto_applied_jb);
                callback.onScrollChanged(isChecked, isPaymentVisible);
            }
            AnalyticsTracker.trackEvent(null, "checkout2", "GiftCardCheck", "GC_Pay_Check");
            AnalyticsEvents.sendEvent("ReviewOrder", "GiftCardcheck", "GC_Pay_check");
            break;
        case R.id.valvavo_points_checkbox:
            if (callback != null) {
                boolean isPaymentVisible = isViewVisible(R.id.relative_auto_applied_gc);
                callback.onScrollChanged(isPaymentVisible, isChecked);
                // Unlike the other cases, this uncheck event is sent only when a callback is
                // attached.
                AnalyticsEvents.sendEvent("ReviewOrder", "ValvavoPointsUncheck", "JB_Pay_Uncheck");
            }
            break;
        case R.id.checkbox_valvavo_points_apply:
            if (callback != null) {
                boolean isPaymentVisible = isViewVisible(R.id.relative_auto_applied_gc);
                callback.onScrollChanged(isPaymentVisible, isChecked);
            }
            AnalyticsEvents.sendEvent("ReviewOrder", "ValvavoPointscheck", "JP_Pay_check");
            break;
        }
    }

    /**
     * Per-block view and value holder. It is an inner class, so instances belong to this fragment.
     * remainingBalance and appliedBalance hold the raw argument strings, and disableCheckbox marks
     * a block that is applied automatically without a checkbox.
     */
    public class PaymentBlock {
        private CheckBox checkBox, applyCheckBox;
        private CustomFontTextView remainingBalanceText, appliedBalanceText, appliedText;
        private CustomFontTextView balancePayableText;
        private String remainingBalance, appliedBalance;
        private RelativeLayout autoAppliedLayout, applyLayout;
        private CustomFontTextView balanceAmountText;
        private CustomFontTextView balanceLeftText;
        private boolean disableCheckbox, blockVisible;
    }

}
