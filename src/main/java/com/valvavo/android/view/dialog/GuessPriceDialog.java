/*
 * Bottom sheet for entering a guess price. It reads the player's points and any previous guess
 * from its arguments in onCreate. setupDialog inflates the layout, attaches a sheet callback and a
 * peek height, and then binds the views and their clicks. Text and link targets come from common
 * data values when they are not blank, otherwise from string resources or the FAQ URL. Submit
 * parses the entered number, hands it with the previous guess to OnBidListener, and dismisses.
 */
package com.valvavo.android.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.FloatLabelEditText;

public class GuessPriceDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Closes the fragment once the sheet is swiped fully hidden; every other state is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            Log.d("BSB", "sliding " + slideOffset);
        }
    };

    private CustomFontButton historyButton, submitButton;
    private CustomFontTextView rulesText, termsText, remainingPointsText, availPointsText, guessDescText, guessText;
    private FloatLabelEditText bidInput;
    private OnBidListener listener;
    /**
     * Available points; shown only when above zero.
     */
    private int points;
    /**
     * Previous guess, where 0 means none. It picks between the first-guess and guess-again text
     * and is passed back as previousBid.
     */
    private int bidPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a missing key reads as 0.
        points = getArguments().getInt("points");
        bidPrice = getArguments().getInt("bidPrice");
    }

    private void bindViews(View contentView) {
        rulesText = (CustomFontTextView) contentView.findViewById(R.id.txtGameRules);
        termsText = (CustomFontTextView) contentView.findViewById(R.id.txtGameTerms);
        historyButton = (CustomFontButton) contentView.findViewById(R.id.btn_bidHistory);
        submitButton = (CustomFontButton) contentView.findViewById(R.id.btn_bidSubmit);
        bidInput = (FloatLabelEditText) contentView.findViewById(R.id.edit_bid_point);
        remainingPointsText = (CustomFontTextView) contentView.findViewById(R.id.txtRemainingPoint);
        availPointsText = (CustomFontTextView) contentView.findViewById(R.id.txtAvailRemainingPoint);
        guessDescText = (CustomFontTextView) contentView.findViewById(R.id.txtGuessDesc);
        guessText = (CustomFontTextView) contentView.findViewById(R.id.txtGuess);
        // The remaining points shown come from the primary config, parsed to an int.
        int remainingPoints = AppHelper.parseIntSafe(AppHelper.getPrimaryConfig(getContext()));
        bidInput.setHint(getResources().getString(R.string.bid_hint1));
        remainingPointsText.setText("" + remainingPoints);

        // A previous guess pre-fills the input and switches to the guess-again description and
        // label.
        if (bidPrice > 0) {
            bidInput.setText("" + bidPrice);
            // A non-blank common data value wins over the bundled string resource; the same
            // pattern is used for each configurable text and link below.
            if (StringHelper.isBlank(AppHelper.getCommonDataValue(getContext(), "gtp_guess_again_desc"))) {
                guessDescText.setText(getResources().getString(R.string.guess_again_desc1));
            } else {
                guessDescText.setText(AppHelper.getCommonDataValue(getContext(), "gtp_guess_again_desc"));
            }
            guessText.setText(getResources().getString(R.string.guess_again_price));
        } else {
            if (StringHelper.isBlank(AppHelper.getCommonDataValue(getContext(), "gtp_guess_desc"))) {
                guessDescText.setText(getResources().getString(R.string.bid_description1));
            } else {
                guessDescText.setText(AppHelper.getCommonDataValue(getContext(), "gtp_guess_desc"));
            }
        }
        // At zero or less, the text already in the layout is left as it is.
        if (points > 0) {
            availPointsText.setText("" + points);
        }
    }

    public void setOnBidListener(OnBidListener listener) {
        this.listener = listener;
    }

    private void setupClickListeners() {
        termsText.setOnClickListener(this);
        rulesText.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_guess_price, null);
        dialog.setContentView(contentView);

        // In a bottom sheet dialog the content's parent carries the CoordinatorLayout params that
        // hold the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bsb = (BottomSheetBehavior) behavior;
            bsb.setBottomSheetCallback(bottomSheetCallback);
            // 700 dp is converted to pixels for the peek height.
            bsb.setPeekHeight(AppHelper.dpToPx(getContext(), 700));
        }

        // Views are bound only after the content view is set on the dialog.
        bindViews(contentView);
        setupClickListeners();
    }

    @Override
    public void onClick(View v) {

        // Built on every click, with the mobile app flag appended; it is the fallback page for the
        // terms, rules and history links.
        String faqUrl = RemoteConfig.getInstance(getActivity()).getFaqUrl();
        faqUrl = AppHelper.appendMobileAppFlag(faqUrl);
        switch (v.getId()) {
            case R.id.txtGameTerms:
                // Each link click is recorded in both analytics systems before its page opens.
                AnalyticsEvents.sendEvent("guess_the_price", "Details", "T&C");
                AnalyticsTracker.trackEvent(null, "guess_the_price", "Details", "T&C");
                if (StringHelper.isBlank(AppHelper.getCommonDataValue(getContext(), "gtp_terms"))) {
                    AppHelper.openWebPage(getActivity(), faqUrl, "");
                } else {
                    AppHelper.openWebPage(getActivity(), AppHelper.getCommonDataValue(getContext(), "gtp_terms"), "");
                }
                break;
            case R.id.txtGameRules:
                AnalyticsEvents.sendEvent("guess_the_price", "Details", "Rules");
                AnalyticsTracker.trackEvent(null, "guess_the_price", "Details", "Rules");
                if (StringHelper.isBlank(AppHelper.getCommonDataValue(getContext(), "gtp_rule"))) {
                    AppHelper.openWebPage(getActivity(), faqUrl, "");
                } else {
                    AppHelper.openWebPage(getActivity(), AppHelper.getCommonDataValue(getContext(), "gtp_rule"), "");
                }
                break;
            case R.id.btn_bidHistory:
                AnalyticsEvents.sendEvent("guess_the_price", "Details", "History");
                AnalyticsTracker.trackEvent(null, "guess_the_price", "Details", "History");
                if (StringHelper.isBlank(AppHelper.getCommonDataValue(getContext(), "gtp_history"))) {
                    AppHelper.openWebPage(getActivity(), faqUrl, "");
                } else {
                    AppHelper.openWebPage(getActivity(), AppHelper.getCommonDataValue(getContext(), "gtp_history"), "");
                }
                break;
            case R.id.btn_bidSubmit:
                // All whitespace is removed before parsing, so "1 200" becomes 1200. Input such as
                // "12a", or a number beyond int range, throws and leaves bid at 0.
                int bid = 0;
                try {
                    if (bidInput.getText() != null) {
                        bid = Integer.parseInt(bidInput.getText().replaceAll("\\s+", ""));
                    }
                } catch (Exception e) {

                }
                // A listener, non-blank text and a positive bid are all required. Input of "0" or
                // text that failed to parse shows the toast, and the sheet stays open.
                if (listener != null && bidInput.getText().trim().length() > 0 && bid > 0) {
                    listener.onBid(bid, bidPrice);
                    dismiss();
                } else {
                    AppHelper.showToast(getActivity(), "Enter valid guess price");
                }
                break;
        }
    }

    public interface OnBidListener {
        /**
         * newBid is the parsed input; previousBid is the bidPrice read from the arguments.
         */
        void onBid(int newBid, int previousBid);
    }

}
