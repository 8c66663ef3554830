/*
 * Collects card number, expiry, name and CVV for a credit or debit card payment at checkout,
 * validates them, and submits them as a checkout request. The screen mode argument (102 for credit
 * and 105 for debit, per the code's own comments) sets the card number length, the accepted card
 * types, the request code and the analytics labels. Focus, text and keyboard listeners set in
 * onCreateView run the four validate methods either silently or with errors shown, and validateAll
 * runs all of them before onClick builds the request. The chosen expiry is kept both in fields
 * here and on the hosting CheckoutPaymentActivity, so it survives the fragment being rebuilt.
 * Responses arrive in handleResponse, which either finishes a card payment or applies a bank
 * cashback to the shown total.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.util.MonthDisplayHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.fonts.CustomFontEditText;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ValvavoCardType;
import com.valvavo.android.model.response.PriceBreakup;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.ExpiryDateTextWatcher;
import com.valvavo.android.util.FormValidator;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.CheckoutPaymentActivity;
import com.valvavo.android.view.activity.callbacks.FocusListener;
import com.valvavo.android.view.activity.callbacks.ResultCallback2;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for the date picker, the expiry watcher (ResultCallback2) and the
 * checkout request, so all of those callbacks land on this instance.
 */
public class CreditCardFragment extends PaymentMethodFragment implements DatePickerDialog.OnDateSetListener,
        View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener,
        ResultCallback2 {

    private int orangeColor;
    private int grayColor;
    private int redColor;
    private FloatLabelEditText cardNumberEdit;
    private FloatLabelEditText nameOnCardEdit;
    private FloatLabelEditText cvvEdit;
    private CustomFontTextView cashbackTextView;
    /**
     * 1-based month: onDateSet adds one to the picker's month, and isExpiryInPast subtracts one
     * before handing it to Calendar.
     */
    private int expiryMonth;
    /**
     * Four-digit year: onResult adds 2000 to the two-digit year the watcher reports, and onClick
     * sends only the last two digits.
     */
    private int expiryYear;
    private int expiryDay;
    private CheckBox saveCardCheckBox;
    private TextView payButton;
    private CustomFontTextView expiryText;
    private PayListener listener;
    private DatePickerDialog datePickerDialog;
    /**
     * These four hold values restored from the arguments' saved bundle; they are written into the
     * fields once the views exist.
     */
    private String cardNumber;
    private String totalAmount;
    private String cardName;
    private String expiryDate;
    private String cvv;
    /**
     * Cleared by validateExpiry or onResult when the expiry fails; while it is false, focusing the
     * expiry field revalidates it with errors shown.
     */
    private boolean expiryValid = true;
    private FloatLabelEditText expiryEditText;
    /**
     * True once a date of at least five characters is present or chosen; validateExpiry recomputes
     * it from the field text on every call.
     */
    private boolean expiryDateSet;
    private ArrayList<ValvavoCardType> cardTypes;
    private MessagesModel messagesModel;
    /**
     * Reported to the ecommerce tracker; stays "NA" until the typed card number matches a
     * configured card type.
     */
    private String cardTypeName = "NA";
    /**
     * "C" or "D", set on each pay click; trackPaymentFailure picks its labels from it.
     */
    private String paymentType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PayListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ShowErrorLayoutListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remote config messages and the card type list are read once per fragment creation;
        // findCardType and the length rule depend on them.
        messagesModel = RemoteConfig.getInstance(getActivity()).getMessages();
        cardTypes = RemoteConfig.getInstance(getActivity()).getBankCards();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Earlier input is restored only when the saved bundle's "card_type" equals the current
        // "screen_mode", so input saved under one mode is not shown in the other;
        // onSaveInstanceState writes the same keys.
        if (getArguments() != null && getArguments().getBundle(getResources().getString(R.string.bundle)) != null && getArguments()
                .getBundle(getResources().getString(R.string.bundle)).getInt("card_type") == getArguments()
                .getInt("screen_mode")) {
            cardNumber = getArguments().getBundle(getResources().getString(R.string.bundle)).getString(getResources()
                    .getString(R.string
                            .card_number));
            cardName = getArguments().getBundle(getResources().getString(R.string.bundle)).getString(getResources()
                    .getString(R.string
                            .card_name));
            expiryDate = getArguments().getBundle(getResources().getString(R.string.bundle)).getString(getResources()
                    .getString(R.string
                            .expiry_date_spinner));
            cvv = getArguments().getBundle(getResources().getString(R.string.bundle)).getString(getResources()
                    .getString(R.string
                            .cvv));
        }
        grayColor = getResources().getColor(R.color.color_b3b3b3);
        orangeColor = getResources().getColor(R.color.color_ff8800);
        redColor = getResources().getColor(R.color.red);

        rootView = inflater.inflate(R.layout.fragment_card, container, false);

        payButton = (TextView) rootView.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);

        // The total comes in as a string argument and is shown unchanged; handleResponse restores
        // this same text when a cashback is withdrawn.
        totalAmount = getArguments().getString("product_total_amount");
        payButton.setText(getText(R.string.pay_rs) + totalAmount);
        RelativeLayout layao = (RelativeLayout) rootView.findViewById(R.id.layout_top_card);

        nameOnCardEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_name_on_card);
        cvvEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_cvv);
        cardNumberEdit = (FloatLabelEditText) rootView.findViewById(R.id.edt_card_number);
        cashbackTextView = (CustomFontTextView) rootView.findViewById(R.id.icb_txttv);
        cvvEdit.setEyeInfoVisibility(false);

        // expiry validation
        expiryEditText = (FloatLabelEditText) rootView.findViewById(R.id.expiry_edit_text);
        // The watcher reports the parsed month and year back through onResult, which is why
        // setListener receives this fragment.
        ExpiryDateTextWatcher expiryTextChangeListener = new ExpiryDateTextWatcher(expiryEditText);
        expiryEditText.getEditText().addTextChangedListener(expiryTextChangeListener);
        expiryTextChangeListener.setResultCallback(this);
        expiryEditText.setFocusChangeListener(new FocusListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // Gaining focus highlights the field and re-shows the error if the last check
                // failed; losing focus validates with errors shown and marks the field valid only
                // on success.
                if (hasFocus) {
                    onExpiryFocused();
                } else {
                    expiryEditText.setEditTextBottomLine(0);
                    if (validateExpiry(true)) {
                        expiryEditText.hideError();
                        expiryEditText.setEnteredFieldValid(true);
                    }
                }
            }
        });

        // Card number validation
        cardNumberEdit.setFocusChangeListener(new FocusListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // The CVV length limit follows the card type every time focus moves, before the
                // card number is validated.
                updateCvvMaxLength(v);
                if (hasFocus) {
                    onCardNumberFocused();
                } else {
                    cardNumberEdit.setEditTextBottomLine(0);
                    // On blur, a valid number triggers checkCardCashback, whose answer comes back
                    // as request 222; an invalid number removes any cashback text already shown,
                    // so a discount for an earlier number is not kept.
                    if (validateCardNumber(true)) {
                        cardNumberEdit.hideError();
                        cardNumberEdit.setEnteredFieldValid(true);
                        startIcbPayment(cardNumberEdit.getText(), "");
                    } else if (placeOrderEnabled) {
                        cashbackTextView.setText("");
                        cashbackTextView.setVisibility(View.GONE);
                        placeOrderEnabled = false;
                    }
                }
            }
        });
        cardNumberEdit.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ImageView cardType;
                // The card icon is looked up only at lengths 14, 15, 16 or 19; any other length,
                // such as 13 digits while still typing, hides the icon and skips the silent
                // validation below.
                if (s.toString().length() != 19 && s.toString().length() != 16 && s.toString().length() != 15 && s
                        .toString().length
                                () != 14) {
                    cardType = (ImageView) rootView.findViewById(R.id.card_type_icon);
                    cardType.setVisibility(View.GONE);
                    return;
                }
                ValvavoCardType card = findCardType(cardNumberEdit.getText().toString().trim());
                // Maestro is not accepted in credit card mode
                if (card != null) {
                    if (getArguments().getInt("screen_mode", 102) == 102
                            && "maestro".equalsIgnoreCase(card.getCardName())) {
                        card = null;
                    }
                }
                if (card != null) {
                    cardType = (ImageView) rootView.findViewById(R.id.card_type_icon);
                    cardType.setVisibility(View.VISIBLE);
                    cardTypeName = card.getCardName();
                    // The old image is cleared before loading so an earlier card's icon is not
                    // left showing; the card type's icon id serves as the fallback image on error.
                    cardType.setImageDrawable(null);

                    String iconUrl = AppHelper.buildImageUrlForView(card.getCardImageUrl(), cardType,
                            getActivity());
                    ImageLoader2.load(ImageLoader2.requestManager(getContext()), cardType, ImageLoader2
                            .createErrorOptions(card.getIconId
                                    ()), iconUrl);
                }
                // Validation here shows no error text, so typing can clear an earlier error as
                // soon as the number becomes valid, while messages appear only on blur, Next or
                // pay.
                if (validateCardNumber(false)) {
                    if (!cardNumberEdit.isEnteredFieldValid()) {
                        cardNumberEdit.setEditTextBottomLine(1);
                        cardNumberEdit.hideError();
                        cardNumberEdit.setEnteredFieldValid(true);
                    }
                }
            }
        });


        int maxLength = messagesModel.getMobile().getLengthRule().getMaxLength();
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        saveCardCheckBox = (CheckBox) rootView.findViewById(R.id.check_save_card);
        // A restored expiry string counts as a chosen date.
        if (!StringHelper.isBlank(expiryDate)) {
            expiryEditText.setText(expiryDate);
            expiryDateSet = true;
        }
        // Tablets show a single saved-card message, while phones show a message plus a separate
        // CVV note.
        if (Valvavo.isLargeScreen || Valvavo.isXLargeScreen) {
            rootView.findViewById(R.id.text_saved_card_message_tablet).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.text_saved_card_message).setVisibility(View.GONE);
            rootView.findViewById(R.id.text_saved_card_cvv).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.text_saved_card_message_tablet).setVisibility(View.GONE);
            rootView.findViewById(R.id.text_saved_card_message).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.text_saved_card_cvv).setVisibility(View.VISIBLE);
        }

        layao.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The layout_checkout block is hidden unless the user is logged in.
        if (!AppHelper.isLoggedIn(getActivity()))
            rootView.findViewById(R.id.layout_checkout).setVisibility(View.GONE);
        // Debit numbers may be up to 19 digits and credit numbers up to 16, which also limits
        // which of the lengths watched in afterTextChanged can be reached.
        if (getArguments().getInt("screen_mode", 102) == 105) {
            // debit card
            ((TextView) rootView.findViewById(R.id.cardDetailTxtView)).setText(getActivity().getResources().getString(R
                    .string.debit_card_details));
            cardNumberEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        } else {
            // credit card
            ((TextView) rootView.findViewById(R.id.cardDetailTxtView)).setText(getActivity().getResources().getString(R
                    .string.credit_card_details));
            cardNumberEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }

        Calendar c = Calendar.getInstance();
        ArrayList<String> options = new ArrayList<>();
        // A date chosen earlier is kept on the activity. In credit mode it is stored as the
        // selected options plus the applied-coupon string, and in debit mode as the option names
        // plus the payment message; onDateSet writes both strings as "year,month,day". For
        // example, "2027,3,15" sets expiryYear 2027, expiryMonth 3 and expiryDay 15.
        if (getArguments().getInt("screen_mode", 102) == 102 && ((CheckoutPaymentActivity) getActivity()).getSelectedOptions() != null) {
            options = ((CheckoutPaymentActivity) getActivity()).getSelectedOptions();
            String[] strDate = ((CheckoutPaymentActivity) getActivity()).getAppliedCoupon().split(",");
            expiryYear = Integer.parseInt(strDate[0]);
            expiryMonth = Integer.parseInt(strDate[1]);
            expiryDay = Integer.parseInt(strDate[2]);
            showExpiryList(options);
        } else {
            // Debit mode reads the same "year,month,day" format from the payment message.
            if (getArguments().getInt("screen_mode", 102) == 105 && ((CheckoutPaymentActivity) getActivity()).getOptionNames() != null) {
                options = ((CheckoutPaymentActivity) getActivity()).getOptionNames();
                String[] strDate = ((CheckoutPaymentActivity) getActivity()).getPaymentMessage().split(",");
                expiryYear = Integer.parseInt(strDate[0]);
                expiryMonth = Integer.parseInt(strDate[1]);
                expiryDay = Integer.parseInt(strDate[2]);
                showExpiryList(options);

            } else {
                // With no stored date, a single placeholder option makes showExpiryList clear the
                // field and show the hint.
                options.add(getActivity().getString(R.string.date_of_expiry));
                showExpiryList(options);
            }
        }

        if (!StringHelper.isBlank(cardNumber)) {
            cardNumberEdit.setText(cardNumber);
        }
        if (!StringHelper.isBlank(cardName)) {
            nameOnCardEdit.setText(cardName);
        }
        if (!StringHelper.isBlank(cvv)) {
            cvvEdit.setText(cvv);
        }
        loadArguments();
        /* Card number edit text: next button press listener */
        cardNumberEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Pressing Next on the number field validates it with errors shown, closes the
                // keyboard and moves to the expiry field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateCardNumber(true);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cardNumberEdit.getWindowToken(), 0);
                    expiryEditText.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        /* Name edit text: done button press listener */
        nameOnCardEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done or Go on the name field validates the card number with errors shown, hides
                // the keyboard and moves focus to the pay button.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    validateCardNumber(true);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameOnCardEdit.getWindowToken(), 0);
                    payButton.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        nameOnCardEdit.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    onNameFocused();
                } else {
                    nameOnCardEdit.setEditTextBottomLine(0);
                    if (validateName(true)) {
                        nameOnCardEdit.hideError();
                        nameOnCardEdit.setEnteredFieldValid(true);
                    }
                }
            }
        });
        nameOnCardEdit.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The name check runs in beforeTextChanged, so it sees the text as it was before
                // the current edit; a non-empty name that passes clears a previous error.
                if (s.length() > 0) {
                    if (validateName(false)) {
                        if (!nameOnCardEdit.isEnteredFieldValid()) {
                            nameOnCardEdit.setEditTextBottomLine(1);
                            nameOnCardEdit.hideError();
                            nameOnCardEdit.setEnteredFieldValid(true);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /* Cvv edit text: listeners */
        cvvEdit.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    onCvvFocused();
                } else {
                    cvvEdit.setEditTextBottomLine(0);
                    if (validateCvv(true)) {
                        cvvEdit.hideError();
                        cvvEdit.setEnteredFieldValid(true);
                    }
                }
            }
        });

        cvvEdit.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same pattern for CVV: once the text before the edit has three or more characters
                // and passes, any earlier error is cleared.
                if (s.length() >= 3) {
                    if (validateCvv(false)) {
                        if (!cvvEdit.isEnteredFieldValid()) {
                            cvvEdit.setEditTextBottomLine(1);
                            cvvEdit.hideError();
                            cvvEdit.setEnteredFieldValid(true);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cvvEdit.getmCvvImageInfoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the CVV info icon opens a cancelable message dialog, using the
                // activity's fragment manager on Android O and later and the child fragment
                // manager before that.
                DialogParams mDialogParams = new DialogParams(1020,
                        "", null, "");
                mDialogParams.setRequestCode(0);
                mDialogParams.setCancelable(true);
                MessageDialog newCvvDialog = MessageDialog.newInstance(mDialogParams);
                newCvvDialog.show(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? getFragmentManager() : getChildFragmentManager(),
                        mDialogParams.getDialogTag());
            }
        });
        return rootView;
    }

    /**
     * Caps CVV length at 4 for numbers that isAmexCard accepts and at 3 otherwise, and does
     * nothing while the number is blank. The view passed in must be the card number's
     * CustomFontEditText: the focus listener passes the focused view, and validateAll passes
     * cardNumberEdit.getEditText(). A new length filter limits only further input, not text
     * already typed.
     */
    private void updateCvvMaxLength(View v) {
        CustomFontEditText field = (CustomFontEditText) v;
        if (!StringHelper.isBlank(field.getText().toString())) {
            if (StringHelper.isBlank(cvvEdit.getText())) {
                cvvEdit.setText("");
            }
            if (isAmexCard(field.getText().toString())) {
                cvvEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            } else {
                cvvEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            }
        }
    }

    /**
     * Each onXFocused helper highlights its field and, if the field is not yet marked valid,
     * validates it with errors shown; validateAll reuses them to show the first bad field's error.
     */
    private void onCardNumberFocused() {
        cardNumberEdit.setEditTextBottomLine(1);
        if (!cardNumberEdit.isEnteredFieldValid()) {
            validateCardNumber(true);
        }
    }

    private void onExpiryFocused() {
        expiryEditText.setEditTextBottomLine(orangeColor);
        if (!expiryValid) {
            validateExpiry(true);
        }
    }

    private void onNameFocused() {
        nameOnCardEdit.setEditTextBottomLine(1);
        if (!nameOnCardEdit.isEnteredFieldValid()) {
            validateName(true);
        }
    }

    private void onCvvFocused() {
        cvvEdit.setEditTextBottomLine(1);
        if (!cvvEdit.isEnteredFieldValid()) {
            validateCvv(true);
        }
    }

    /**
     * Returns the first configured card type whose non-blank regex matches the whole number, so
     * the order of the remote list decides overlaps. Returns null when the list is missing or
     * nothing matches. Patterns are compiled on every call, and this runs on each keystroke at the
     * watched lengths.
     */
    private ValvavoCardType findCardType(String number) {
        if (cardTypes != null) {
            for (ValvavoCardType cardType : cardTypes) {
                if (!StringHelper.isBlank(cardType.getRegex()) && Pattern.compile(cardType.getRegex()).matcher(number).matches
                        ()) {
                    return cardType;
                }
            }
        }
        return null;
    }

    /**
     * A first option other than the placeholder text is shown as the chosen date and marks it as
     * set. A null, empty or placeholder list clears the field and shows the hint. onDateSet
     * passes, for example, "03/2027 ".
     */
    private void showExpiryList(ArrayList<String> options) {
        if (options != null && options.size() > 0 && !options.get(0).equalsIgnoreCase(getResources().getString(R
                .string.date_of_expiry))) {
            expiryEditText.setText(options.get(0));
            expiryDateSet = true;
        } else {
            expiryEditText.setText("");
            expiryEditText.setHint(getResources().getString(R.string.date_of_expiry));
        }
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        // Hides the loading indicator before the shared response handling runs.
        dismissProgress();
        handleFragmentResponse(responseHolder);
    }

    public void handleFragmentResponse(ResponseHolder responseHolder) {
        // The pay button is re-enabled for every response, so a failed or finished request allows
        // another attempt.
        enablePayButton();
        int requestCode = responseHolder.getPageIndex();
        // 46 and 62 are the credit and debit card submits, 222 the bank cashback check
        if (requestCode == 46 || requestCode == 62) {
            // For card submits, the outcome is tracked first; then the raw response text and the
            // request id go to openHtmlPayment.
            dismissProgress();
            trackPaymentSuccess(responseHolder);
            if (responseHolder != null && responseHolder.getRawData() != null) {
                openHtmlPayment(responseHolder.getRawData().toString(), responseHolder.getRequestId());
            }
        } else if (requestCode == 222) {
            // A positive amount turns on the cashback flag and stores the amount that onClick
            // later sends. It fills the message template (read from remote storage, with a
            // built-in default) by replacing {perc} with the response's currency field and {amt}
            // with the amount. It then shows the reduced total from the quantity field divided by
            // 100; for example, 149900 gives 1499.0 before formatting. A success with zero amount
            // changes nothing, and a failure removes the cashback and restores the original total.
            if (responseHolder.getMaxRetries() == 6) {
                PriceBreakup object = (PriceBreakup) responseHolder.getRawData();
                if (object.getAmount() > 0.0d) {
                    placeOrderEnabled = true;
                    errorMessage = String.valueOf(object.getAmount());
                    String msg = MobileAppsConfig.getMobileAppsStorage().getString("messages",
                            "icb_msg", "{perc}% instant discount.Save <b>Rs.{amt}</b> on this order.");
                    String cashback = StringHelper.replaceAllPairs(msg, "{perc}", object.getCurrency(), "{amt}",
                            AppHelper
                                    .formatDouble(object.getAmount()));
                    cashbackTextView.setText(Html.fromHtml(cashback));
                    cashbackTextView.setVisibility(View.VISIBLE);
                    payButton.setText(getText(R.string.pay_rs) + AppHelper.formatDouble(object.getQuantity() / 100d));
                }
            } else {
                placeOrderEnabled = false;
                cashbackTextView.setVisibility(View.GONE);
                payButton.setText(getText(R.string.pay_rs) + totalAmount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own clicks first; only the pay button is handled here.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.btn_pay) {
            if (validateAll()) {
                // The button is disabled at once to stop repeated submits; handleResponse and
                // onResume enable it again.
                v.setEnabled(false);

                String addrId = getArguments().getString("address_id");
                ProductItem addr = addressData;

                String paymentOpt = "C";
                String paymentCode = "creditcard";
                int requestCode = 46;
                // Any mode other than 102 is submitted as a debit card.
                if (getArguments().getInt("screen_mode") != 102) {
                    paymentOpt = "D";
                    paymentCode = "debitcard";
                    requestCode = 62;
                }
                paymentType = paymentOpt;
                HashMap<String, String> additionalParams = new HashMap<>();
                additionalParams.put("card_number", cardNumberEdit.getText());
                // The month is sent zero-padded and the year as two digits: expiryMonth 7 and
                // expiryYear 2027 send "07" and "27".
                additionalParams.put("card_month", expiryMonth > 9 ? String.valueOf(expiryMonth) : "0" + String.valueOf(expiryMonth));
                additionalParams.put("card_year", String.valueOf(expiryYear % 100));
                additionalParams.put("cvv_code", cvvEdit.getText());
                additionalParams.put("bill_name", nameOnCardEdit.getText());

                if (giftCardApplied) {
                    additionalParams.put("auto_giftcard_used", "true");
                    additionalParams.put("giftcard_type", "autoGiftcard");
                }

                // Cashback is claimed only when a 222 response has set a non-blank amount, and
                // save_card is sent only when the box is ticked.
                if (placeOrderEnabled && !StringHelper.isBlankOrNa(errorMessage)) {
                    additionalParams.put("bank_cashback_eligible", "true");
                    additionalParams.put("bank_cashback_amount", errorMessage);
                }
                if (saveCardCheckBox.isChecked()) {
                    additionalParams.put("save_card", "on");
                }

                // The card fields travel inside the shared checkout parameters together with the
                // access token, user id and CSRF token. The request reports back to this fragment
                // with 46 or 62, the codes handleResponse treats as card submits.
                HashMap<String, String> params = AppHelper.buildCheckoutParams(addressData, TokenStore.getInstance().getAccessToken(),
                        userId, csrfToken, paymentCode, additionalParams, AppHelper.getUserEmail(getContext()), userEmail);
                CacheRouter.getInstance().postFormRequestAlt(getContext(), params, formSubmitUrl, getClassName()).
                        setListener(this).setRequestCode(requestCode).execute();

                showDialog("Loading", false);
                AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", paymentCode);
                if (AppHelper.isExpressCheckoutEnabled(getContext())) {
                    AnalyticsEvents.sendEvent("Checkout3", "JP_Pay", "JP_Partial");
                }
                AnalyticsTracker.onPromotion("choosePayment", "paymentMethod", paymentCode);
            } else {
                // Invalid input is reported to the host activity, with the first failing field
                // already brought into view.
                listener.onPayInvalid();
            }
        }
    }

    /**
     * All four checks run silently first, so every failing field is marked invalid at once. Then
     * the first failure in form order (number, expiry, name, CVV) is scrolled into view, and its
     * focus helper shows the error. The CVV limit is refreshed along with a bad number.
     */
    private boolean validateAll() {
        boolean cardNumber = validateCardNumber(false);
        boolean expiryOk = validateExpiry(false);
        boolean nameCheck = validateName(false);
        boolean cvv = validateCvv(false);
        if (!cardNumber) {
            focusViewOnScreen(cardNumberEdit);
            updateCvvMaxLength(cardNumberEdit.getEditText());
            onCardNumberFocused();
            return false;
        }

        if (!expiryOk) {
            focusViewOnScreen(expiryEditText);
            onExpiryFocused();
            return false;
        }

        if (!nameCheck) {
            focusViewOnScreen(nameOnCardEdit);
            onNameFocused();
            return false;
        }

        if (!cvv) {
            focusViewOnScreen(cvvEdit);
            onCvvFocused();
            return false;
        }

        return true;
    }

    /**
     * Checks run in order: a matched card type with status "0" is refused as unsupported, an empty
     * number asks for input, and anything that fails isRupayCard or is shorter than 12 characters
     * is invalid. The field is marked invalid in every failing case; showErrors only decides
     * whether the message appears. For example, a 16-digit number that passes
     * AppHelper.isValidCardNumber and matches no disabled type is valid.
     */
    private boolean validateCardNumber(boolean showErrors) {
        boolean valid = false;
        String cardNumber = cardNumberEdit.getText().trim();
        ValvavoCardType cardType = findCardType(cardNumberEdit.getText().toString().trim());
        if (cardType != null && "0".equalsIgnoreCase(cardType.getStatus())) {
            if (showErrors) {
                cardNumberEdit.showError("This type of card is not supported.");
            }
            FormValidator.markFieldInvalid(cardNumberEdit);
        } else if (cardNumber.equalsIgnoreCase("")) {
            if (showErrors) {
                cardNumberEdit.showError("Please enter card number.");
            }
            FormValidator.markFieldInvalid(cardNumberEdit);
        } else if (!isRupayCard() || cardNumber.length() < 12) {
            if (showErrors) {
                cardNumberEdit.showError("Please enter valid card number.");
            }
            FormValidator.markFieldInvalid(cardNumberEdit);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Text under five characters, such as "03/2", counts as no date. A card number of 19 or more
     * characters skips both expiry checks. Otherwise the date passes when isExpiryInPast returns
     * true, which happens when the expiry month ends on or after the current month: in March 2025,
     * 03/2025 passes and 02/2025 fails. Failure colours the line red and clears expiryValid.
     */
    private boolean validateExpiry(boolean showErrors) {
        boolean valid = false;
        String cardNumber = cardNumberEdit.getText().trim();
        boolean expiryBlank = StringHelper.isBlank(expiryEditText.getText().toString().trim());
        if (expiryBlank || expiryEditText.getText().toString().trim().length() < 5) {
            expiryDateSet = false;
        } else {
            expiryDateSet = true;
        }
        if (!expiryDateSet && cardNumber.length() < 19) {
            if (showErrors) {
                expiryEditText.showError("Please enter card expiry date.");
            }
            expiryEditText.setEditTextBottomLine(redColor);
            FormValidator.markFieldInvalid(expiryEditText);
            expiryValid = false;
        } else if (!(isExpiryInPast() || cardNumber.length() >= 19)) {
            if (showErrors) {
                expiryEditText.showError("Please enter valid  card expiry date.");
            }
            expiryEditText.setEditTextBottomLine(redColor);
            FormValidator.markFieldInvalid(expiryEditText);
            expiryValid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Only a blank or whitespace-only name fails.
     */
    private boolean validateName(boolean showErrors) {
        boolean valid = false;
        if (nameOnCardEdit.getText().trim().equalsIgnoreCase("")) {
            if (showErrors) {
                nameOnCardEdit.showError("Please enter name on card");
            }
            FormValidator.markFieldInvalid(nameOnCardEdit);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * The first three checks (missing, not numeric, under three characters) are waived when
     * isMaestroCard holds for a 19-character number, which can happen only in debit mode. Such a
     * card with an empty CVV reaches the last branches and passes unless isAmexCard also matches
     * it. Other cards need at least three numeric characters, and numbers that isAmexCard accepts
     * need at least four. For example, "123" passes for an ordinary 16-digit card but fails for an
     * amex-pattern number.
     */
    private boolean validateCvv(boolean showErrors) {
        boolean valid = false;
        String cardNumber = cardNumberEdit.getText().trim();
        String cvv = cvvEdit.getText().trim();
        if (cvv.equalsIgnoreCase("") && (!isMaestroCard(cardNumber) || cardNumber.length() != 19)) {
            if (showErrors) {
                cvvEdit.showError("Please enter cvv number.");
            }
            FormValidator.markFieldInvalid(cvvEdit);
        } else if (!AppHelper.isNumeric(cvv) && (!isMaestroCard(cardNumber) || cardNumber.length() != 19)) {
            if (showErrors) {
                cvvEdit.showError("Please enter valid cvv no.");
            }
            FormValidator.markFieldInvalid(cvvEdit);
        } else if (cvv.length() < 3 && (!isMaestroCard(cardNumber) || cardNumber.length() != 19)) {
            if (showErrors) {
                cvvEdit.showError("cvv number should be more than 2 characters");
            }
            FormValidator.markFieldInvalid(cvvEdit);
        } else if (!isAmexCard(cardNumber)) {
            valid = true;
        } else if (cvv.length() >= 4) {
            valid = true;
        } else {
            if (showErrors) {
                cvvEdit.showError("Please enter valid cvv no.");
            }
            FormValidator.markFieldInvalid(cvvEdit);
        }
        return valid;
    }

    /**
     * Returns true when the expiry month ends on or after the end of the current month. Both sides
     * go through getMonthEndMillis, so only year and month matter. expiryMonth is 1-based, hence
     * the minus one.
     */
    private boolean isExpiryInPast() {
        long inputExpiry = getMonthEndMillis(expiryYear, expiryMonth - 1);
        Calendar cal = Calendar.getInstance();
        long today = getMonthEndMillis(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        return inputExpiry >= today;
    }

    /**
     * Takes a 0-based month and returns the last day of that month with its time fields zeroed,
     * using MonthDisplayHelper for the day count: year 2024, month 1 gives 29 February.
     */
    private long getMonthEndMillis(int year, int month) {
        Calendar cal = Calendar.getInstance();
        MonthDisplayHelper helper = new MonthDisplayHelper(year, month);
        cal.set(year, month, helper.getNumberOfDaysInMonth());
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * True when the number is all digits and either passes AppHelper.isValidCardNumber or matches
     * the rupay card type's regex, falling back to a string resource when the configured regex is
     * empty. The regex branch also needs the card type list and the rupay entry to exist.
     */
    private boolean isRupayCard() {
        String number = cardNumberEdit.getText().toString();
        ValvavoCardType rupay = RemoteConfig.getInstance(getContext()).getCardType(getActivity().getString(R
                .string.rupay));
        return AppHelper.isNumeric(number) && (AppHelper.isValidCardNumber(number) ||
                (cardTypes != null && rupay != null && Pattern.compile
                        (AppHelper.firstNonEmpty(rupay.getRegex(), getActivity().getString(R.string
                                .rupay_card_regex))).matcher(number).matches()));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is 0-based: choosing March gives monthOfYear 2, expiryMonth 3 and the
        // text "03/2027 " with a trailing space.
        expiryYear = year;
        expiryMonth = monthOfYear + 1;
        expiryDay = dayOfMonth;
        expiryDateSet = true;
        int temp = expiryMonth;
        ArrayList<String> options = new ArrayList<>();
        String expiryDateText;
        String monthText;
        monthText = String.valueOf(temp);
        expiryDateText = (monthText.length() == 1 ? "0" + String.valueOf(expiryMonth) : monthText) + "/"
                + (String.valueOf(expiryYear)) + " ";
        options.add(expiryDateText);
        // The date is stored on the activity in the current mode's own slots so that onCreateView
        // can restore it; any other mode clears both option lists. Fast checkout and applied
        // points are reset in every case.
        if (getArguments().getInt("screen_mode", 102) == 102) {
            ((CheckoutPaymentActivity) getActivity()).setSelectedOptions(options);
            ((CheckoutPaymentActivity) getActivity()).setAppliedCoupon(String.valueOf(expiryYear) + "," + String.valueOf(expiryMonth) + "," + String.valueOf(expiryDay));
        } else if (getArguments().getInt("screen_mode", 102) == 105) {
            ((CheckoutPaymentActivity) getActivity()).setOptionNames(options);
            ((CheckoutPaymentActivity) getActivity()).setPaymentMessage(String.valueOf(expiryYear) + "," + String.valueOf(expiryMonth) + "," + String.valueOf(expiryDay));
        } else {
            ((CheckoutPaymentActivity) getActivity()).setSelectedOptions(null);
            ((CheckoutPaymentActivity) getActivity()).setOptionNames(null);
        }
        ((CheckoutPaymentActivity) getActivity()).setFastCheckout(false);
        ((CheckoutPaymentActivity) getActivity()).setPointsApplied(false);


        showExpiryList(options);
    }

    @Override
    public void onGlobalLayout() {
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout_top_card);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {

        }
    }

    /**
     * Matches against the remote "americanexpress" card type's regex, or against a string-resource
     * default when that regex is empty; returns false when the card type is not configured.
     */
    private boolean isAmexCard(String number) {
        ValvavoCardType amexCard = RemoteConfig.getInstance(getContext()).getCardType("americanexpress");
        return (amexCard != null &&
                Pattern.compile(AppHelper.firstNonEmpty(amexCard.getRegex(),
                        getActivity().getString(R.string.amex_card_regex))).matcher(number).matches());
    }

    /**
     * True only in debit mode, for numbers that pass AppHelper.isValidCardNumber and match the
     * "maestro" regex or its resource default.
     */
    private boolean isMaestroCard(String number) {
        // Check for number validation and Maestro card
        ValvavoCardType maestroCard = RemoteConfig.getInstance(getContext()).getCardType("maestro");
        return getArguments().getInt("screen_mode", 102) == 105 && AppHelper.isValidCardNumber(number)
                && maestroCard != null &&
                Pattern.compile(AppHelper.firstNonEmpty(maestroCard.getRegex(),
                        getActivity().getString(R.string.maestro_card_regex))).matcher(number).matches();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Leaving the screen resets the activity's points-applied flag.
     */
    @Override
    public void onDetach() {
        ((CheckoutPaymentActivity) getActivity()).setPointsApplied(false);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // A date picker that is still open is dismissed along with the view, and the points flag
        // is reset as in onDetach.
        if (this.datePickerDialog != null && datePickerDialog.isShowing()) {
            ((CheckoutPaymentActivity) getActivity()).setPointsApplied(false);
            this.datePickerDialog.dismiss();
        }
        super.onDestroyView();
    }


    @Override
    public void onIndexedEvent(int eventId, Object extra) {
    }

    private void trackPaymentSuccess(ResponseHolder responseHolder) {
        // A response with a callback counts as success: the save-card choice is tracked, then the
        // payment option and cardTypeName are reported under debit or credit labels by screen
        // mode. Anything else goes to trackPaymentFailure.
        if (responseHolder != null && responseHolder.getCallback() != null) {
            if (saveCardCheckBox.isChecked()) {
                AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3", "SaveCard", ((BaseActivity)
                        getActivity()).getScreenLabel(), null);
            }
            Bundle extras = new Bundle();
            if (getArguments().getInt("screen_mode", 102) ==
                    105) {
                extras.putInt("screen_mode", 105);
                // Track event for debit card
                AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3", "PaymentOption", "Debit Card",
                        null);
                EcommerceTracker.pushPaymentCheckout(cardTypeName, "DebitCard");
            } else {
                extras.putInt("screen_mode", 102);
                EcommerceTracker.pushPaymentCheckout(cardTypeName, "CreditCard");
                AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3", "PaymentOption", "Credit Card",
                        null);
            }
        } else {
            trackPaymentFailure();
        }
    }

    /**
     * Maps paymentType "C" (any case) to credit labels and anything else to debit labels, then
     * reports the failure together with cardTypeName.
     */
    private void trackPaymentFailure() {
        dismissProgress();
        String action;
        String label;
        if (paymentType.equalsIgnoreCase("c")) {
            action = "Credit Card";
            label = "CreditCard";
        } else {
            action = "Debit Card";
            label = "DebitCard";
        }
        AnalyticsTracker.onPromotion("failedPayment", "transactionTotal", action);
        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout3", "PaymentOption", action, null);
        EcommerceTracker.pushPaymentCheckout(cardTypeName, label);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each field is saved only if its view exists; "card_type" records the screen mode that
        // onCreateView compares before restoring.
        if (cardNumberEdit != null)
            outState.putString(getResources().getString(R.string.card_number), cardNumberEdit.getText());
        if (nameOnCardEdit != null)
            outState.putString(getResources().getString(R.string.card_name), nameOnCardEdit.getText());
        if (cvvEdit != null)
            outState.putString(getResources().getString(R.string.cvv), cvvEdit.getText());
        if (expiryEditText != null && expiryEditText.getText() != null)
            outState.putString(getResources().getString(R.string.expiry_date_spinner), expiryEditText.getText().toString());
        outState.putInt("card_type", getArguments().getInt("screen_mode"));

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen re-enables a pay button left disabled by an earlier click.
        enablePayButton();
    }

    /**
     * Enable the Pay button if it is in disabled state
     */
    private void enablePayButton() {
        if (!rootView.findViewById(R.id.btn_pay).isEnabled()) {
            rootView.findViewById(R.id.btn_pay).setEnabled(true);
        }
    }

    // It will be used for validation of expiry date
    @Override
    public void onResult(boolean validResult, String data, int month, int year) {
        // Called by ExpiryDateTextWatcher with a two-digit year: month 3 and year 27 set
        // expiryMonth 3 and expiryYear 2027. A valid date moves focus to the CVV field; an invalid
        // one clears expiryValid so the next focus shows the error. Blank data keeps the previous
        // date.
        if (!StringHelper.isBlank(data)) {
            expiryYear = (year + 2000);
            expiryMonth = month;

            if (validResult) {
                cvvEdit.requestFocus();
            } else {
                expiryValid = false;
            }
        }
    }

    /**
     * Implemented by the host activity, as onAttach requires; onClick calls it when pay is pressed
     * with invalid input.
     */
    public interface PayListener {

        void onPayInvalid();
    }



    /** Told when the card form is reset. */
    public interface ResetListener {
        void onReset();
    }
}
