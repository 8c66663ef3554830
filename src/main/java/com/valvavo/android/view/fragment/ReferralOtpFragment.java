/*
 * Runs a two-step referral check. The phone field's right button requests an OTP (request ID 221),
 * and continue verifies phone, OTP and referral code together (request ID 220). Repeat OTP
 * requests are held back by the canResend flag and a main-thread timer whose length comes from
 * AppHelper.getOtpResendDelay. Both responses go through executeResult into handleResponse, which
 * switches on page index; only the verification result reaches the OtpCallback. Skip hides this
 * view and shows a non-cancelable MessageDialog with this fragment as its listener.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.NamedCount;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.widget.FloatLabelEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralOtpFragment extends BaseDialogFragment implements View.OnClickListener,
		ChainedRequest.ResultCallback2, FloatLabelEditText.RightButtonListener {

	/**
	 * Public so the host can check or change visibility through isViewVisible and
	 * setViewVisibility without removing the fragment.
	 */
	public View otpView;
	private FloatLabelEditText phoneInput;
	private FloatLabelEditText otpInput;
	private String referralCode;
	private OtpCallback callback;
	/**
	 * The delay is in seconds; startResendTimer multiplies it by 1000 to get milliseconds.
	 */
	private int resendSeconds = AppHelper.parseIntSafe(AppHelper.getOtpResendDelay(Valvavo.getInstance()));
	/**
	 * Cleared when an OTP request goes out and set again by enableResend, so only one request is
	 * in flight at a time.
	 */
	private boolean canResend = true;

	/**
	 * The code is stored in the arguments Bundle, which onCreateView reads, so it is available
	 * again after recreation.
	 */
	public static ReferralOtpFragment newInstance(String referralCode) {
		ReferralOtpFragment fragment = new ReferralOtpFragment();
		Bundle args = new Bundle();
		args.putString("ARG_REFERRAL_CODE", referralCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires construction through newInstance; otherwise there are no arguments to read.
		referralCode = getArguments().getString("ARG_REFERRAL_CODE");

		otpView = inflater.inflate(R.layout.fragment_referral_otp, container, false);
		return otpView;
	}

	/**
	 * For example, a delay of 30 posts the re-enable after 30000 ms. The getActivity check skips
	 * touching views once the fragment has detached.
	 */
	private void startResendTimer() {
		canResend = false;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					enableResend();
				}
			}
		}, resendSeconds * 1000);
	}

	/**
	 * Also restores the resend label on the phone field's right button.
	 */
	private void enableResend() {
		canResend = true;
		phoneInput.setRightText(getString(R.string.resend_otp));
		phoneInput.setEnabled(true);
		phoneInput.setClickable(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		phoneInput = (FloatLabelEditText) view.findViewById(R.id.et_phone);
		otpInput = (FloatLabelEditText) view.findViewById(R.id.et_otp);

		view.findViewById(R.id.btn_continue).setOnClickListener(this);
		view.findViewById(R.id.btn_skip).setOnClickListener(this);
		phoneInput.setRightButtonListener(this);
	}

	public boolean isViewVisible() {
		if (otpView != null) {
			return otpView.getVisibility() == View.VISIBLE;
		}
		return false;
	}

	public void setViewVisibility(int visibility) {
		if (otpView != null) {
			otpView.setVisibility(visibility);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_continue) {
			verifyOtp();
		} else if (view.getId() == R.id.btn_skip) {
			showSkipDialog();
		}
	}

	public void showSkipDialog() {
		// Hides this fragment's view while the dialog is up. The dialog is non-cancelable, so the
		// user has to pick one of its two buttons.
		setViewVisibility(View.GONE);
		DialogParams dialogParams = new DialogParams(
				3,
				getString(R.string.skip_otp_verification),
				null,
				getString(R.string.otp_not_verified)
		);
		dialogParams.setCancelable(false);
		dialogParams.setPositiveButton(getString(R.string.skip_otp));
		dialogParams.setNegativeButton(getString(R.string.enter_otp_title));
		dialogParams.setThemeId(3);
		try {
			MessageDialog messageDialog = MessageDialog.newInstance(dialogParams);
			messageDialog.setListener(this);
			messageDialog.setCancelable(false);
			messageDialog.show(getActivity().getSupportFragmentManager(), dialogParams.getDialogTag());
		} catch (IllegalStateException exception) {
			getActivity().finish();
		}
	}

	private void verifyOtp() {
		// validateInputs shows its own error, so a failed check needs nothing more here.
		if (validateInputs()) {
			JSONObject reqBody = buildVerifyJson();
			if (reqBody == null) {
				showCommonError(null);
			} else if (AppHelper.isNetworkConnected(getContext())) {
				submitOtpVerify(reqBody);
			} else {
				showCommonError(getString(R.string.error_internet_not_working));
			}
		}
	}

	@Override
	public void onRightButtonClick(View view) {
		// Checks run in order: phone format, body built, network, then canResend. When canResend
		// is false the tap is ignored silently.
		if (validatePhone(phoneInput.getText().toString())) {
			JSONObject reqBody = buildPhoneJson();
			if (reqBody != null) {
				if (AppHelper.isNetworkConnected(getContext())) {
					if (canResend) {
						// Cleared before the request goes out, so a quick second tap cannot send a
						// second OTP.
						canResend = false;
						showProgressDialog("Loading..");
						requestOtp(reqBody);
					}
				} else {
					showCommonError(getString(R.string.error_internet_not_working));
				}
			}
		}
	}

	private JSONObject buildPhoneJson() {
		JSONObject reqBody = new JSONObject();
		try {
			reqBody.put("mobile", phoneInput.getText().toString());
			return reqBody;
		} catch (JSONException e) {
			Logger.logException(e);
		}
		return null;
	}

	/**
	 * Sends everything the verification needs in one body, and returns null if any put fails.
	 */
	private JSONObject buildVerifyJson() {
		JSONObject reqBody = new JSONObject();
		try {
			reqBody.put("mobile", phoneInput.getText().toString());
			reqBody.put("code", referralCode);
			reqBody.put("channel", "android");
			reqBody.put("deviceData", AppHelper.getDeviceData(getContext()));
			reqBody.put("otp", otpInput.getText().toString());
			return reqBody;
		} catch (JSONException e) {
			Logger.logException(e);
		}
		return null;
	}

	/**
	 * Shows no progress dialog itself; onRightButtonClick has already shown one.
	 */
	private boolean requestOtp(JSONObject reqBody) {
		ChainedRequest request = CacheRouter.getInstance().sendReferralOtp(getContext(), reqBody.toString(), getKeyForCommand());
		if (request != null) {
			request.setCallback(this).setRequestId(221).execute();
			return true;
		}
		return false;
	}

	private boolean submitOtpVerify(JSONObject reqBody) {
		showProgressDialog("Loading..");
		ChainedRequest request = CacheRouter.getInstance().verifyReferralOtp(getContext(), reqBody.toString(), getKeyForCommand());
		if (request != null) {
			request.setCallback(this).setRequestId(220).execute();
			return true;
		}
		return false;
	}

	@Override
	public void executeResult(ChainedRequest request) {
		handleResponse(request.getResponse());
	}

	private void handleResponse(ResponseHolder response) {
		if (!isAdded() || getActivity().isFinishing()) {
			return;
		}
		// The progress dialog is removed for every response that arrives while the fragment is
		// attached.
		removeProgressDialog();
		NamedCount model;
		switch (response.getPageIndex()) {

			case 221:
				model = (NamedCount) response.getRawData();

				// Status 1 shows a generic error and allows resend. Status 6 starts the resend
				// timer and shows the model's name as a message. Status 5 shows the server message
				// and allows resend.
				switch (response.getStatusCode()) {
					case 1:
						enableResend();
						showCommonError(getResources().getString(R.string.common_error_msg));
						break;
					case 6:
						startResendTimer();
						// The raw data is checked before its name is read, because the model can
						// be null.
						if (response.getRawData() != null) {
							showCommonError(model.getName());
						}
						break;
					case 5:
						showCommonError(response.getMessage());
						enableResend();
						break;
				}
				break;
			case 220:
				model = (NamedCount) response.getRawData();

				// Status 6 is success. The callback is used without a null check, so setCallback
				// must run before a verification response arrives.
				if (response.getStatusCode() == 6) {
					callback.onOtpResult(referralCode, true, model.getName(), model.getCount());
				} else {
					callback.onOtpResult(referralCode, false, model.getName(), model.getCount());
				}
				break;

		}

	}

	public void setCallback(OtpCallback callback) {
		this.callback = callback;
	}

	@SuppressWarnings("ConstantConditions")
	private boolean validatePhone(String phoneNumberText) {
		final MessagesModel messages = RemoteConfig.getInstance(getContext()).getMessages();
		if (phoneNumberText.equalsIgnoreCase("")) {
			showCommonErrorWithFocus(messages.getMobile().getLabel() + " : "
					+ messages.getMobile().getMessages().getRequiredMessage(), phoneInput);
			return false;
		} else if (phoneNumberText.length() > messages.getMobile().getMessages().getMaxLength()) {
			showCommonErrorWithFocus("Enter valid mobile number", phoneInput);
			return false;
		} else if (!AppHelper.matchesRegex(phoneNumberText, messages.getMobile().getValidation()
				.getRegex())) {
			showCommonErrorWithFocus(messages.getMobile().getLabel() + " : "
					+ messages.getMobile().getMessages().getInvalidMessage(), phoneInput);
			return false;
		}
		return true;
	}

	/**
	 * The OTP is only checked for being non-blank; it is validated only after the phone number
	 * passes.
	 */
	private boolean validateInputs() {
		if (validatePhone(phoneInput.getText().toString())) {
			if (!StringHelper.isBlank(otpInput.getText().toString())) {
				return true;
			}
			showCommonErrorWithFocus("Enter valid OTP", otpInput);
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removeProgressDialog();
	}

	public interface OtpCallback {
		void onOtpResult(String code, boolean success, String msg, int count);
	}
}
