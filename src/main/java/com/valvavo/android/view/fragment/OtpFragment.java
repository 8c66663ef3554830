/*
 * Runs a dialog fragment that collects a phone number, asks the server to send an OTP to it, and
 * then sends the phone and OTP back to be checked. Setup in onViewCreated fills the phone field
 * and may send at once, then starts the SMS retriever and a local "otp" broadcast receiver that
 * writes a received code into the OTP field. A text watcher submits once the code reaches the
 * configured length, and replies come back through executeResult, where handleResponse routes them
 * by request id. The sendOtpEnabled flag is shared by sendOtp, the resend timer and the response
 * handler, and it gates repeat sends.
 */
package com.valvavo.android.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.NamedCount;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;
import com.valvavo.android.view.activity.callbacks.ValueListener;
import com.valvavo.android.view.widget.FloatLabelEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpFragment extends BaseDialogFragment implements View.OnClickListener,
		ChainedRequest.ResultCallback2, FloatLabelEditText.RightButtonListener {

	private FloatLabelEditText et_phone;
	private FloatLabelEditText et_otp;
	private CustomFontTextView tv_message;
	private CustomFontTextView btn_continue;
	public View rootView;
	private ValueListener listener;
	/**
	 * Parsed once per instance from the helper's configured value and multiplied by 1000 in
	 * startResendTimer, so a value of 30 holds resend for 30000 ms.
	 */
	private int resendDelaySeconds = AppHelper.parseIntSafe(AppHelper.getOtpResendDelay(Valvavo
			.getInstance()));
	/**
	 * True while a new send may start; sendOtp clears it before a request, and enableResend sets
	 * it again.
	 */
	private boolean sendOtpEnabled = true;
	/**
	 * True only while the receiver's setText runs, so a watcher call made during that setText is
	 * not logged as manual entry.
	 */
	private boolean otpAutoRead;
	/**
	 * Optional number from the caller; initViews prefers it over the stored user phone number.
	 */
	private String phoneNumber;

	/**
	 * Otp Listener
	 */
	private BroadcastReceiver otpreceiver = new BroadcastReceiver() {

		// Registered only through LocalBroadcastManager for action "otp", so it hears in-process
		// broadcasts that carry an "otp" extra; blank extras are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			// get otp using receiver and set to the Otp field.
			String otp = intent.getStringExtra("otp");
			if (!StringHelper.isBlank(otp)) {
				otpAutoRead = true;
				et_otp.setText(String.valueOf(otp));
				otpAutoRead = false;
				if (!AppHelper.isTrackingDisabled(getActivity())) {
					AnalyticsEvents.sendEvent(
							"OTP Verification",
							"OTP Verification Shown | "
									+ AppPreferences.getInstance().getString(
											"screen") + "| "
									+ AppHelper.getRequirementLabel(), "OTP Auto Read");
				}
			}
		}
	};

	public OtpFragment() {

	}

	/**
	 * Takes effect only if called before the view is created, because initViews reads it once.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Receives onValue with the phone after a successful verify, and onDone when the close icon is
	 * tapped.
	 */
	public void setListener(ValueListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.valvavo_otp, container, false);
		return rootView;
	}

	/**
	 * Locks resend and re-enables it after resendDelaySeconds on the main thread. The getActivity
	 * check skips enableResend once the fragment is detached, because enableResend reads string
	 * resources and touches views.
	 */
	private void startResendTimer() {
		sendOtpEnabled = false;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					enableResend();
				}
			}
		}, resendDelaySeconds * 1000);
	}

	/**
	 * Reopens sending: the right-hand label reads send when the phone field is blank and resend
	 * otherwise, and the field becomes clickable again.
	 */
	private void enableResend() {
		sendOtpEnabled = true;
		if (StringHelper.isBlank(et_phone.getText())) {
			et_phone.setRightText(getString(R.string.send_otp));
		} else {
			et_phone.setRightText(getString(R.string.resend_otp));
		}

		et_phone.setEnabled(true);
		et_phone.setClickable(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are looked up on rootView, which onCreateView set; initViews must run after these
		// assignments because it uses all four fields.
		et_phone = (FloatLabelEditText) rootView.findViewById(R.id.et_phone);
		et_otp = (FloatLabelEditText) rootView.findViewById(R.id.et_otp);
		tv_message = (CustomFontTextView) rootView.findViewById(R.id.tv_message);
		btn_continue = (CustomFontTextView) rootView.findViewById(R.id.btn_continue);
		rootView.findViewById(R.id.btn_continue).setOnClickListener(this);
		rootView.findViewById(R.id.img_cross).setOnClickListener(this);
		et_phone.setRightButtonListener(this);
		startSlideInAnimation();
		initViews();
	}

	/**
	 * Uses the caller's number if it is set and the stored user number otherwise. The continue
	 * button starts disabled until the watcher or a verify reply enables it.
	 */
	private void initViews() {
		AppHelper.hideKeyboard((Context) getActivity());
		et_phone.setFocusable(false);
		String phoneNo = AppHelper.getUserPhoneNumber(mActivity);
		if (!StringHelper.isBlank(phoneNumber)) {
			phoneNo = phoneNumber;
		}
		et_phone.setText(phoneNo);
		resetResendState();
		if (!StringHelper.isBlank(phoneNo)) {
			tv_message.setText(getString(R.string.otp_verify_message, phoneNo));
			et_otp.requestFocus();
			// Sends the OTP at once when a number is already known. It runs after
			// resetResendState, so the send keeps resend locked until a response arrives.
			sendOtp();
		}

		btn_continue.setEnabled(false);
		registerSmsReceiver();
		setOtpWatcher();
	}

	/**
	 * The watcher drives auto-submit, and it returns early if the OTP field was not found.
	 */
	private void setOtpWatcher() {
		if (et_otp == null) {
			return;
		}
		et_otp.setFloatLabelEditTextWatcherListener(new TextChangeListener() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String max_otp_limit = MobileAppsConfig.getMobileAppsStorage().getValue(
						"config", "otp_characters", "4");
				String TextString = s.toString();
				// With the default "4" from the config, "123" keeps continue disabled and the
				// overlay shown, while "1234" logs manual entry (unless auto-filled) and calls
				// submitOtp.
				if (StringHelper.isBlank(TextString)
						|| TextString.length() != Integer.valueOf(max_otp_limit)) {
					btn_continue.setEnabled(false);
					rootView.findViewById(R.id.disable_pay_btn).setVisibility(View.VISIBLE);
				} else {
					if (!otpAutoRead && !AppHelper.isTrackingDisabled(getActivity())) {
						AnalyticsEvents.sendEvent(
								"OTP Verification",
								"OTP Verification Shown | "
										+ AppPreferences.getInstance().getString(
												"screen") + "| "
										+ AppHelper.getRequirementLabel(), "OTP Manual Entry");
					}
					submitOtp();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void resetResendState() {
		enableResend();
	}

	/**
	 * Starts the Play services SMS retriever and then registers the local receiver; onDestroyView
	 * undoes the registration.
	 */
	private void registerSmsReceiver() {
		startSmsRetriever();
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(otpreceiver,
				new IntentFilter("otp"));
	}

	/**
	 * The task result is not acted on; the code is read from the local "otp" broadcast handled by
	 * otpreceiver.
	 */
	private void startSmsRetriever() {
		SmsRetrieverClient client = SmsRetriever.getClient(getActivity() /* context */);
		Task<Void> task = client.startSmsRetriever();
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				// Successfully started retriever, expect broadcast intent
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Failure to start the retriever is ignored
			}
		});
	}

	private void startSlideInAnimation() {
		Animation slidein = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.slide_in_up);
		rootView.findViewById(R.id.relative_otp).startAnimation(slidein);
	}

	@Override
	public void onClick(View view) {
		// Continue logs a manual-entry event and submits; the close icon hides the keyboard and
		// hands control back through listener.onDone.
		if (view.getId() == R.id.btn_continue) {
			if (!AppHelper.isTrackingDisabled(getActivity())) {
				AnalyticsEvents.sendEvent(
						"OTP Verification",
						"OTP Verification Shown | "
								+ AppPreferences.getInstance().getString("screen")
								+ "| " + AppHelper.getRequirementLabel(), "OTP Manual Entry");
			}
			submitOtp();
		} else if (view.getId() == R.id.img_cross) {
			AppHelper.hideKeyboard((Context) getActivity());
			if (listener != null) {
				listener.onDone();
			}
		}
	}

	/**
	 * Returns quietly when validation fails, because the validators have already shown their
	 * error, and also returns quietly when no context remains. It shows a generic error if the
	 * JSON cannot be built.
	 */
	private void submitOtp() {

		if (validateInput()) {

			JSONObject requestObj = buildOtpJson();

			if (requestObj == null) {
				showCommonError(null);
				return;
			}
			final Context context = getContext();

			if (context != null) {
				if (AppHelper.isNetworkConnected(context)) {
					// requestOtpSend shows the progress dialog itself, so a false return means no
					// request started and the dialog is cleared here.
					if (!requestOtpSend(requestObj)) {
						removeProgressDialog();
					}
				} else {
					showCommonError(getString(R.string.error_internet_not_working));
				}
			}
		}

	}

	@Override
	public void onRightButtonClick(View v) {
		sendOtp();
	}

	/**
	 * Asks the server to send an OTP to the phone field's number; it is used both at startup and
	 * from the field's right button.
	 */
	private void sendOtp() {
		if (validatePhone(et_phone.getText())) {
			tv_message.setText(getString(R.string.otp_verify_message, et_phone.getText()));
			JSONObject requestObj = buildPhoneJson();
			if (requestObj == null) {
				return;
			}

			if (AppHelper.isNetworkConnected(getContext())) {
				// Protects against repeated sends while a request or the resend delay is pending.
				// The flag is reset by startResendTimer or enableResend after a response, or at
				// once when no request is made.
				if (sendOtpEnabled) {
					startSmsRetriever();
					sendOtpEnabled = false;
					showProgressDialog("Loading..");
					// When no request is created, no reply will arrive, so the dialog and the
					// resend lock are released here.
					if (!requestOtpVerify(requestObj)) {
						removeProgressDialog();
						enableResend();
					}
				}
			} else {
				showCommonError(getString(R.string.error_internet_not_working));
			}
		}
	}

	/**
	 * Returns null only when JSONObject.put throws, and callers then skip the request.
	 */
	private JSONObject buildPhoneJson() {
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("phoneNumber", et_phone.getText().toString());
		} catch (JSONException e) {
			Logger.log(e);
			return null;
		}
		return requestObj;
	}

	private JSONObject buildOtpJson() {
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("phoneNumber", et_phone.getText().toString());
			requestObj.put("otp", et_otp.getText().toString());
		} catch (JSONException e) {
			Logger.log(e);
			return null;
		}
		return requestObj;
	}

	/**
	 * Builds the send request through CacheRouter.requestOtp and tags it 237, matching that case
	 * in handleResponse; false means the router returned no request.
	 */
	private boolean requestOtpVerify(JSONObject requestObj) {

		ChainedRequest chainedRequest = CacheRouter.getInstance().requestOtp(getContext(),
				requestObj.toString(), getKeyForCommand());
		if (chainedRequest != null) {
			chainedRequest.performRequest(this).setRequestId(237).execute();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the verify request through CacheRouter.verifyOtp, tagged 236 to match that case in
	 * handleResponse. It shows the progress dialog before calling the router, and it returns false
	 * when the activity is gone or the router yields nothing.
	 */
	private boolean requestOtpSend(JSONObject requestObj) {
		if (getActivity() == null) {
			return false;
		}
		showProgressDialog("Loading..");

		ChainedRequest chainedRequest = CacheRouter.getInstance().verifyOtp(getContext(),
				requestObj.toString(), getKeyForCommand());
		if (chainedRequest != null) {
			chainedRequest.performRequest(this).setRequestId(236).execute();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void executeResult(ChainedRequest request) {
		handleResponse(request.getResponse());
	}

	/**
	 * Drops the reply when the fragment is detached or its activity is finishing, because every
	 * branch touches views or resources. Otherwise it clears the dialog and branches on the page
	 * index and then on getMaxRetries.
	 */
	private void handleResponse(ResponseHolder response) {
		if (!isAdded() || getActivity().isFinishing()) {
			return;
		}

		removeProgressDialog();
		switch (response.getPageIndex()) {
		case 237:
			NamedCount resp = (NamedCount) response.getRawData();
			switch (response.getMaxRetries()) {

			// Code 6 on a send starts the resend delay and focuses the OTP field; the success
			// notice appears only when raw data is present.
			case 6:
				startResendTimer();
				et_otp.requestFocus();

				if (response.getRawData() != null) {
					showCommonError(getResources().getString(R.string.otp_success));
				}
				break;
			// Codes 5 and 1 both show the server message and unlock sending at once, without the
			// delay; any other code leaves sending locked.
			case 5:
				showCommonError(response.getMessage());
				enableResend();
				break;
			case 1:
				enableResend();
				showCommonError(response.getMessage());
				break;
			}
			break;
		case 236:
			// Code 6 with a listener stores the phone under user_phone_no_key, enables continue,
			// hides the overlay and passes the phone to listener.onValue. Without a listener, this
			// code does nothing.
			if (response.getMaxRetries() == 6) {
				if (listener != null) {
					AppPreferences.getInstance().putString("user_phone_no_key",
							et_phone.getText());
					btn_continue.setEnabled(true);
					rootView.findViewById(R.id.disable_pay_btn).setVisibility(View.GONE);
					listener.onValue(et_phone.getText());
				}
				break;
			}
			// Every other verify code enables continue, keeps the overlay shown and logs an
			// invalid-OTP event; only code 5 also shows the server message.
			if (response.getMaxRetries() == 5) {
				showCommonError(response.getMessage());
			}
			btn_continue.setEnabled(true);
			rootView.findViewById(R.id.disable_pay_btn).setVisibility(View.VISIBLE);
			if (!AppHelper.isTrackingDisabled(getActivity())) {
				AnalyticsEvents.sendEvent(
						"OTP Verification",
						"OTP Verification Shown | "
								+ AppPreferences.getInstance().getString(
										"screen") + "| "
								+ AppHelper.getRequirementLabel(), "OTP Invalid");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks against the remote messages config in order. An empty string gives the required
	 * message, a length over the max gives fixed text, and a regex mismatch gives the invalid
	 * message. With a max of 10, an 11-digit number fails at the second check, before the regex
	 * runs.
	 */
	private boolean validatePhone(String phoneNumber) {

		MessagesModel messages = RemoteConfig.getInstance(getContext()).getMessages();
		if (phoneNumber.equalsIgnoreCase("")) {
			showCommonErrorWithFocus(messages.getMobile().getLabel() + " : "
					+ messages.getMobile().getMessages().getRequiredMessage(), et_phone);
			return false;
		} else if (phoneNumber.length() > messages.getMobile().getMessages().getMaxLength()) {
			showCommonErrorWithFocus("Enter valid mobile number", et_phone);
			return false;
		} else if (!AppHelper.matchesRegex(phoneNumber, messages.getMobile().getValidation().getRegex())) {
			showCommonErrorWithFocus(messages.getMobile().getLabel() + " : "
					+ messages.getMobile().getMessages().getInvalidMessage(), et_phone);
			return false;
		}
		return true;
	}

	/**
	 * Checks only that the OTP is non-blank; its length is not checked here.
	 */
	private boolean validateInput() {
		if (validatePhone(et_phone.getText())) {
			if (StringHelper.isBlank(et_otp.getText())) {
				showCommonErrorWithFocus("Enter valid OTP", et_otp);
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removeProgressDialog();
		// Undoes registerSmsReceiver, and is skipped once no context remains.
		if (getContext() != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(otpreceiver);
		}
	}
}
