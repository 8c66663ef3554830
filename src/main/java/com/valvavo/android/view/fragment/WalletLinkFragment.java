/*
 * Runs a two-step wallet-linking dialog. The user enters a mobile number and requests an OTP, then
 * enters that OTP to verify it. Each click on the continue layout picks its step from the button's
 * current label. sendOtpRequest and verifyOtp start chained requests tagged 203 and 204, and their
 * results come back through executeResult into handleFragmentResponse. Progress flags, the timer
 * and the state and response code from the OTP reply live in fields that go through the
 * saved-instance bundle, so onCreate restores them before onViewCreated chooses the mobile or OTP
 * view. A background thread counts the OTP timer down on the UI thread.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.Address;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.CheckoutItem;
import com.valvavo.android.model.response.FormField;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.CloseListener;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.activity.callbacks.ProductActionListener;
import com.valvavo.android.view.widget.FloatLabelEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, checkbox and request-result listener, so all three callbacks read and
 * change the same fields below.
 */
public class WalletLinkFragment extends BaseDialogFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChainedRequest.ResultCallback2 {
	private View rootView;
	private TextView continueButton;
	private LinearLayout continueLayout;
	private LinearLayout linkLayout;
	private CheckBox linkCheckBox;
	private RecyclerView questionList;
	private ImageView closeButton;
	private TextView titleText;
	private TextView otpLabel;
	private TextView resendOtpText;
	private TextView timerText;
	/**
	 * Starts empty rather than null, but onCreate overwrites it from the bundle or arguments,
	 * where a missing key yields null.
	 */
	private String walletName = "";
	/**
	 * Set once a valid mobile number is submitted, and cleared on close and after verification;
	 * onViewCreated uses it to choose between the mobile view and the OTP view.
	 */
	private boolean otpSent;
	/**
	 * True only while the resend block is visible, meaning the countdown reached zero; it is saved
	 * so a recreated OTP view shows the resend block again instead of the timer.
	 */
	private boolean resendAvailable;
	/**
	 * When true the dialog only links the wallet: the title says "Link", the checkbox row is
	 * hidden and analytics go under "Me". When false it is part of paying.
	 */
	private boolean linkOnly;
	private FloatLabelEditText otpField;
	private FloatLabelEditText mobileField;
	/**
	 * Copied with responseCode from the FormField in the OTP reply, and sent back unchanged in the
	 * verify request.
	 */
	private String walletState;
	private String responseCode;
	private String totalAmount;
	private String walletId;
	/**
	 * Reloaded from AppHelper.getOtpTimerSeconds in onCreate and on every OTP reply, then
	 * decremented once per tick by the countdown.
	 */
	private int secondsLeft;
	private CloseListener checkoutListener;
	private ProductActionListener paymentListener;
	private Snackbar snackbar;
	/**
	 * Both savedMobile and mobileNumber are restored from the same "number" key; mobileNumber is
	 * also set when an OTP is requested and feeds the OTP-sent label.
	 */
	private String savedMobile;
	private String mobileNumber;

	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}

	public void setPaymentListener(ProductActionListener listener) {
		this.paymentListener = listener;
	}

	public void setCheckoutListener(CloseListener listener) {
		this.checkoutListener = listener;
	}

	/**
	 * Keys must match those read in onCreate. It reads mobileField and otpField, so bindViews must
	 * already have run. The OTP key is written only when the field is non-blank.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("link_mode", this.walletName);
		outState.putString("state", this.walletState);
		outState.putString("responseCode", this.responseCode);
		outState.putBoolean("otp_clicked", this.otpSent);
		outState.putBoolean("resend", this.resendAvailable);
		outState.putBoolean("mode", this.linkOnly);
		outState.putString("total", this.totalAmount);
		outState.putString("wallet_id", walletId);
		outState.putString("number", this.mobileField.getText().trim());
		if (!StringHelper.isBlank(this.otpField.getText().trim())) {
			outState.putString("otp", this.otpField.getText().trim());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are bound first, because every later call here dereferences the bound fields.
		this.bindViews(view);
		this.bindListeners();
		this.animateLinkLayout();
		this.updateTitle();
		// otpSent, restored from the bundle, decides which of the two input views comes back after
		// recreation.
		if (this.otpSent) {
			this.showOtpInputState();
		} else {
			this.showMobileInputState();
		}
	}

	private void animateLinkLayout() {
		Animation slide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_up);
		linkLayout.startAnimation(slide);
	}

	private void showOtpSentMessage() {
		if (this.otpLabel != null) {
			this.otpLabel
					.setText("We have sent an OTP on your number " + mobileNumber);
		}
	}

	/**
	 * Besides the title, puts any mobile number saved across recreation back into the field; with
	 * no saved number the field is left unchanged.
	 */
	private void updateTitle() {
		if (this.titleText != null) {
			if (this.linkOnly) {
				this.titleText
						.setText("Link " + StringHelper.toTitleCase(walletName));
			} else {
				this.titleText
						.setText("Pay Through " + StringHelper.toTitleCase(walletName));
			}
		}
		String number = savedMobile;
		if (this.mobileField != null && !StringHelper.isBlank(savedMobile)) {
			this.mobileField.setText(number);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over fragment arguments. With neither, returnToPaymentOptions
		// runs right away, before any view exists.
		if (savedInstanceState != null) {
			this.walletName = savedInstanceState.getString("link_mode");
			this.otpSent = savedInstanceState.getBoolean("otp_clicked");
			this.resendAvailable = savedInstanceState.getBoolean("resend");
			this.linkOnly = savedInstanceState.getBoolean("mode");
			this.walletState = savedInstanceState.getString("state");
			this.responseCode = savedInstanceState.getString("responseCode");
			this.savedMobile = savedInstanceState.getString("number");
			this.totalAmount = savedInstanceState.getString("total");
			this.walletId = savedInstanceState.getString("wallet_id");
			this.mobileNumber = savedInstanceState.getString("number");
		} else if (getArguments() != null) {
			this.walletName = getArguments().getString("link_mode");
			this.linkOnly = getArguments().getBoolean("mode");
			this.totalAmount = getArguments().getString("total");
			this.walletId = getArguments().getString("wallet_id");
		} else {
			this.returnToPaymentOptions();
		}
		// The timer setting arrives as a string; a value that is not a number makes parseInt throw
		// NumberFormatException here.
		this.secondsLeft = Integer.parseInt(AppHelper.getOtpTimerSeconds(getActivity()));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses any progress dialog left by an OTP or verify request that is still pending
		// when the view goes away.
		removeProgressDialog();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_wallet_link, container, false);
		return rootView;
	}

	/**
	 * Several views are cast to CustomFontTextView, so the layout must declare those ids with that
	 * type or a ClassCastException follows.
	 */
	private void bindViews(View view) {
		this.continueLayout = (LinearLayout) view.findViewById(R.id.linear_continue);
		this.questionList = (RecyclerView) view.findViewById(R.id.recycler_view_question);
		this.closeButton = (ImageView) view.findViewById(R.id.img_cross);
		this.titleText = (CustomFontTextView) view.findViewById(R.id.text_id);
		this.continueButton = (CustomFontTextView) view.findViewById(R.id.btn_continue);
		this.otpLabel = (CustomFontTextView) view.findViewById(R.id.otp_label);
		this.resendOtpText = (CustomFontTextView) view.findViewById(R.id.text_resend_otp);
		this.timerText = (CustomFontTextView) view.findViewById(R.id.text_timer_otp);
		this.otpField = (FloatLabelEditText) view.findViewById(R.id.edt_otp);
		this.mobileField = (FloatLabelEditText) view.findViewById(R.id.edt_mobile);
		this.linkCheckBox = (CheckBox) view.findViewById(R.id.check_link);
		this.linkLayout = (LinearLayout) view.findViewById(R.id.linear_link_layout);
	}

	private void bindListeners() {
		this.continueLayout.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		this.resendOtpText.setOnClickListener(this);
		rootView.findViewById(R.id.rel_root_link).setOnClickListener(this);
		this.linkCheckBox.setOnCheckedChangeListener(this);
		this.linkLayout.setOnClickListener(this);

		// Only beforeTextChanged acts: typing into the OTP field dismisses a visible snackbar.
		this.otpField.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (snackbar != null && snackbar.isShown()) {
					snackbar.dismiss();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Builds "<don't-receive label> <time>" with the same typeface span and grey colour on both
	 * parts, for example the label followed by "29 seconds". The null checks matter because
	 * countdown ticks can land after the view or activity is gone.
	 */
	private void setTimerText(String time) {

		if (this.timerText != null && getActivity() != null) {
			String labelString = getActivity().getString(R.string.dont_recieve_otp);
			SpannableStringBuilder label = new SpannableStringBuilder(labelString);
			label.setSpan(
					new CustomTypefaceSpan(3), 0, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			label.setSpan(new ForegroundColorSpan(
					getActivity().getResources().getColor(R.color.text_color_66)), 0, label.length(), 0);
			SpannableString timer = new SpannableString(time);
			timer.setSpan(
					new CustomTypefaceSpan(3), 0, timer.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			timer.setSpan(new ForegroundColorSpan(
					getActivity().getResources().getColor(R.color.text_color_66)), 0, timer.length(), 0);
			label.append(" ").append(timer);
			this.timerText.setText(label);
		}
	}

	/**
	 * Id 204 sends the reply to that case in handleFragmentResponse, which also removes this
	 * progress dialog.
	 */
	public void verifyOtp() {
		showProgressDialog("Verifying OTP...");
		ChainedRequest call = CacheRouter.getInstance().completeWalletLinking(getActivity(),
				buildVerifyParams(), getKeyForCommand()).performRequest(this).setRequestId(204);
		if (call != null) {
			call.execute();
		}
	}

	/**
	 * Sends the trimmed OTP with the state and response code from the OTP reply, and the wallet
	 * name in lower case. A JSONException is logged and the partly filled object is still
	 * returned.
	 */
	private JSONObject buildVerifyParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("otp", this.otpField.getText().trim());
			if (StringHelper.isBlank(walletState)) {
				walletState = "gdggd";
			}
			// An empty response code is sent as "" instead of null, so the key is always present
			// in the JSON.
			if (StringHelper.isBlank(responseCode)) {
				responseCode = "";
			}
			params.put("state", walletState);
			params.put("responseCode", responseCode);
			params.put("walletName", walletName.toLowerCase());
		} catch (JSONException e) {
			Logger.logException(e);
		}
		return params;
	}

	@Override
	public void onClick(View v) {

		// On the continue layout, the button label chooses the action. The get_otp label validates
		// the number and sends an OTP. Any other label verifies the OTP when linking is wanted,
		// either in link-only mode or with the box checked. Otherwise the label shows the pay
		// amount and the user goes back to payment options.
		switch (v.getId()) {
			case R.id.linear_continue:
				CustomFontTextView texrOtpButton = (CustomFontTextView) rootView.findViewById(R.id.btn_continue);
				if (texrOtpButton != null) {
					if (texrOtpButton.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.get_otp))) {
						if (validateMobile()) {
							// otpSent is set before the request returns, so rotating while the
							// request is in flight reopens the OTP view.
							otpSent = true;
							mobileNumber = this.mobileField.getText().toString().trim();
							requestOtpWithProgress();
						}
					} else if (this.linkOnly || this.linkCheckBox.isChecked()) {
						if (validateOtpInput()) {
							verifyOtp();
						}
					} else {
						this.returnToPaymentOptions();
					}
				}
				break;
			// Clears the OTP state before popping, so the dialog does not reopen in the OTP step.
			case R.id.img_cross:
				otpSent = false;
				otpField.setText("");
				AppHelper.hideKeyboard((Context) getActivity());
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			// Resend reuses sendOtpRequest; a new reply of 6 resets the timer and starts a fresh
			// countdown.
			case R.id.text_resend_otp:
				showProgressDialog("Please wait..sending OTP");
				sendOtpRequest();
				break;
			// Taps on the link layout are accepted and ignored; rel_root_link has no case and is
			// ignored too.
			case R.id.linear_link_layout:
				break;
		}
	}

	/**
	 * Starts a new thread on every call. Each second it posts a tick that decrements secondsLeft
	 * before showing it: from 30 the first tick shows "29 seconds" and the thirtieth shows "0
	 * seconds" and the resend block. The loop also ends when the activity is gone, or through the
	 * caught InterruptedException if the interrupt lands during sleep.
	 */
	private void startCountdown() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					while (!this.isInterrupted()) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setTimerText(--secondsLeft + " seconds");
									if (secondsLeft == 0) {
										showResendBlock();
										// stops the countdown thread
										interrupt();
									}
								}
							});
							Thread.sleep(1000);
						} else {
							break;
						}
					}
				} catch (InterruptedException e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * The flag and the two block visibilities change together, so the saved resendAvailable always
	 * matches what is on screen.
	 */
	private void showResendBlock() {
		resendAvailable = true;
		rootView.findViewById(R.id.linear_resend_block).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.linear_timer_block).setVisibility(View.GONE);
	}

	private void showTimerBlock() {
		resendAvailable = false;
		rootView.findViewById(R.id.linear_resend_block).setVisibility(View.GONE);
		rootView.findViewById(R.id.linear_timer_block).setVisibility(View.VISIBLE);
	}

	private void requestOtpWithProgress() {
		showProgressDialog("Please wait.. sending OTP");
		sendOtpRequest();
	}

	/**
	 * Serves both the first request and resend; the callers show the progress dialog, and id 203
	 * sends the reply to that case.
	 */
	public void sendOtpRequest() {
		ChainedRequest chainedRequest = CacheRouter.getInstance().initiateWalletLinking(getActivity(),
				buildOtpParams(), getKeyForCommand())
				.performRequest(this).setRequestId(203);
		if (chainedRequest != null) {
			chainedRequest.execute();
		}
	}

	/**
	 * Combines the user's id, first name and email from AppHelper with the mobile field, the
	 * upper-cased wallet name and channel "WEB". A JSONException is logged and the partial object
	 * returned.
	 */
	private JSONObject buildOtpParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("login", AppHelper.getUserId(getActivity()));
			params.put("url", "demourl");
			params.put("mobile", this.mobileField.getText());
			params.put("name", AppHelper.getUserFirstName(getActivity()));
			params.put("email", AppHelper.getUserEmail(getActivity()));
			params.put("walletName", walletName.toUpperCase());
			params.put("channel", "WEB");
		} catch (JSONException e) {
			Logger.logException(e);
		}
		return params;
	}

	/**
	 * Checks only that the trimmed OTP is not blank, and shows a toast if it is.
	 */
	private boolean validateOtpInput() {
		boolean valid = true;
		String otp = this.otpField.getText().toString().trim();
		if (StringHelper.isBlank(otp)) {
			AppHelper.showToast(getActivity(), "Please enter OTP");
			valid = false;
		}
		return valid;
	}

	/**
	 * Checks in order: blank, longer than the configured maximum, then not matching the configured
	 * regex. Only the first failure is reported, as "label : message". For the length case the
	 * maximum is put into the message, so a maximum of 10 puts 10 in the text.
	 */
	private boolean validateMobile() {
		MessagesModel messages = RemoteConfig.getInstance(getActivity()).getMessages();
		String mobile = this.mobileField.getText().toString().trim();
		boolean isValid = true;
		if (StringHelper.isBlank(mobile)) {
			showCommonErrorWithFocus(RemoteConfig.getInstance(getActivity()).getMessages().getMobile().getLabel() + " : " + RemoteConfig.getInstance(getActivity()).getMessages().getMobile().getMessages().getRequiredMessage(),this.mobileField);
			isValid = false;
		} else if (mobile.length() > messages.getMobile().getMessages().getMaxLength()) {
			String message = AppHelper.replaceCategoryPlaceholder(messages.getMobile().getMessages().getMaxLengthMessage(), String.valueOf(messages.getMobile().getMessages().getMaxLength()));
			showCommonErrorWithFocus(messages.getMobile().getLabel() + " : " + message, this.mobileField);
			isValid = false;
		} else if (!AppHelper.matchesRegex(mobile, messages.getMobile().getValidation().getRegex())) {
			showCommonErrorWithFocus(messages.getMobile().getLabel() + " : " + messages.getMobile().getMessages().getInvalidMessage(),this.mobileField);
			isValid = false;
		}
		return isValid;
	}

	private void showMobileInputState() {
		rootView.findViewById(R.id.linear_show_mobile).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.linear_show_otp).setVisibility(View.GONE);
		// Sets the get_otp label that onClick compares against to choose the send-OTP step.
		this.continueButton.setText(getActivity().getString(R.string.get_otp));
		this.mobileField.setText(AppHelper.getUserPhoneNumber(getActivity()));
		CustomFontTextView linkTextView = (CustomFontTextView) rootView.findViewById(R.id.link_text);
		linkTextView.setText("Link my " + StringHelper.toTitleCase(walletName) + " wallet account with Trendora");
		CustomFontTextView linkSubTxtView = (CustomFontTextView) rootView.findViewById(R.id.mobile_label_sub);
		linkSubTxtView.setText("*If you don\u2019t have a " + StringHelper.toTitleCase(walletName) + " wallet, It\u2019ll be created automatically");
		CustomFontTextView linkLabelTxtView = (CustomFontTextView) rootView.findViewById(R.id.mobile_label);
		linkLabelTxtView.setText("Proceed to link " + StringHelper.toTitleCase(walletName) + " wallet with this number");
		// The checkbox row is hidden in link-only mode and for one named wallet; in both cases the
		// checkbox stays unchecked.
		if (this.linkOnly || walletName.equalsIgnoreCase("Mobikwik")) {
			rootView.findViewById(R.id.rel_check_link).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.rel_check_link).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches the button to verify_and_proceed, so the next continue click no longer matches
	 * get_otp. A literal stands in when no activity is attached.
	 */
	private void showOtpInputState() {
		rootView.findViewById(R.id.linear_show_mobile).setVisibility(View.GONE);
		rootView.findViewById(R.id.linear_show_otp).setVisibility(View.VISIBLE);
		showOtpSentMessage();
		if (resendAvailable) {
			showResendBlock();
		}
		String enterOtp;
		if(getActivity() != null) {
			enterOtp = getActivity().getString(R.string.verify_and_proceed);
		} else {
			enterOtp = "VERIFY AND PROCEED";
		}
		this.continueButton.setText(enterOtp);
	}

	public void handleFragmentResponse(ResponseHolder response) {
		// Case values match the ids passed to setRequestId in sendOtpRequest (203) and verifyOtp
		// (204). Each case removes the progress dialog first.
		switch (response.getPageIndex()) {
			case 203:
				removeProgressDialog();
				// Only when getMaxRetries returns 6 and a FormField is present does it show the
				// OTP view, store state and response code, and restart the timer. Otherwise any
				// non-blank getRequestId text is shown as a toast.
				if (response.getMaxRetries() == 6) {
					FormField field = (FormField) response.getRawData();
					if (field != null) {
						showOtpInputState();
						this.walletState = field.getState();
						this.responseCode = field.getResponseCode();
						showTimerBlock();
						this.secondsLeft = Integer.parseInt(AppHelper.getOtpTimerSeconds(getActivity()));
						startCountdown();
						AppHelper.showToast(getActivity(), "OTP sent successfully");
					}
				} else if (!StringHelper.isBlank(response.getRequestId())) {
					AppHelper.showToast(getActivity(), response.getRequestId());
				}
				break;
			case 204:
				removeProgressDialog();
				// When 6 with an Address, it saves a snapshot matched on the wallet name in the
				// reply, logs analytics under "Checkout3" or "Me" by mode, clears the OTP state
				// and finishes.
				if (response.getMaxRetries() == 6) {
					Address address = (Address) response.getRawData();
					if (address != null) {
						if (address.getWalletName().equalsIgnoreCase("Paytm")) {
							AppHelper.savePaytmWalletSnapshot(getActivity(), address);
						} else if (address.getWalletName().equalsIgnoreCase("Mobikwik")) {
							AppHelper.saveMobikwikWalletSnapshot(getActivity(), address);
						}
						if (!this.linkOnly) {
							if (walletName.equalsIgnoreCase("Paytm")) {
								AnalyticsEvents.sendEvent("Checkout3", "LinkPaytmSuccess");
							} else if (walletName.equalsIgnoreCase("Mobikwik")) {
								AnalyticsEvents.sendEvent("Checkout3", "LinkMbkSuccess");
							}
						} else {
							if (walletName.equalsIgnoreCase("Paytm")) {
								AnalyticsEvents.sendEvent("Me", "LinkPaytmSuccess");
							} else if (walletName.equalsIgnoreCase("Mobikwik")) {
								AnalyticsEvents.sendEvent("Me", "LinkMbkSuccess");
							}
						}
						this.otpSent = false;
						this.otpField.setText("");
						AppHelper.showToast(getActivity(), StringHelper.toTitleCase(walletName)
								+ " wallet linked successfully");
						finishWithSuccess();
					}
				} else {
					AppHelper.showToast(getActivity(), response.getRequestId());
				}
				break;
			case 205:
				removeProgressDialog();
				// Finishes even when the CheckoutItem is null, skipping only the save; a value of
				// 5 shows getRequestId in a long toast instead.
				if (response.getMaxRetries() == 6) {
					CheckoutItem item = (CheckoutItem) response.getRawData();
					if (item != null) {
						if (item.getWalletName().equalsIgnoreCase("Paytm")) {
							AppHelper.savePaytmWallet(getActivity(), item);
						} else if (item.getWalletName().equalsIgnoreCase("Mobikwik")) {
							AppHelper.saveMobikwikWallet(getActivity(), item);
						}
					}
					finishWithSuccess();
				} else if (response.getMaxRetries() == 5) {
					Toast.makeText(getActivity(), response.getRequestId(), Toast.LENGTH_LONG).show();
				}
				break;

		}
	}

	/**
	 * Does nothing without a checkout listener; even the back-stack pop depends on it.
	 */
	private void finishWithSuccess() {
		if (this.checkoutListener != null) {
			this.checkoutListener.onDone();
			AppHelper.hideKeyboard((Context) getActivity());
			if (getActivity() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * Depends on the payment listener in the same way, and reports the wallet name through onError
	 * before popping.
	 */
	private void returnToPaymentOptions() {
		if (paymentListener != null) {
			AppHelper.hideKeyboard((Context) getActivity());
			AnalyticsEvents.sendEvent("Checkout3", "PaymentOption", "Wallet |" + walletName);
			paymentListener.onError(walletName);
			if (getActivity() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box restores get_otp so continue sends an OTP. Unchecking shows the pay_rs
		// text, the total and the securely text, which does not match get_otp, so continue returns
		// to payment options.
		if (buttonView.getId() == R.id.check_link) {
			if (isChecked) {
				if (walletName.equalsIgnoreCase("Paytm")) {
					AnalyticsEvents.sendEvent("Checkout3", "LinkPaytmCheck");
				} else if (walletName.equalsIgnoreCase("Mobikwik")) {
					AnalyticsEvents.sendEvent("Checkout3", "LinkMbkCheck");
				}
				this.continueButton.setText(getActivity().getString(R.string.get_otp));
			} else {
				String toTitle = getActivity().getString(R.string.pay_rs);
				this.continueButton.setText(toTitle + totalAmount + " " + getActivity().getString(R.string.securely));
				if (walletName.equalsIgnoreCase("Paytm")) {
					AnalyticsEvents.sendEvent("Checkout3", "LinkPaytmUncheck");
				} else if (walletName.equalsIgnoreCase("Mobikwik")) {
					AnalyticsEvents.sendEvent("Checkout3", "LinkMbkUncheck");
				}
			}
		}
	}

    @Override
    public void executeResult(ChainedRequest request) {
        // Replies that arrive while isFinishingOrDestroying() is true are dropped without being
        // handled.
        if (!isFinishingOrDestroying()) {
            ResponseHolder responseHolder = request.getResponse();
            handleFragmentResponse(responseHolder);
        }
    }
}
