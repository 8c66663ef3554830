/*
 * Shows a dialog where the user enters a referral code, prefilled from an extra on the host
 * activity's intent. Continue rejects blank input, builds a JSON body and submits it through
 * CacheRouter with request ID 219, but only if the network is connected. The response returns
 * through executeResult and handleResponse, which reports it to the ReferralCodeCallback. Skip
 * removes the fragment and finishes the activity.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.model.response.NamedCount;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.FloatLabelEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralCodeFragment extends BaseDialogFragment implements View.OnClickListener,
		ChainedRequest.ResultCallback2 {

	/**
	 * Starts as the intent extra, then is overwritten with the typed text on continue, so the
	 * callback reports the code that was actually submitted.
	 */
	private String referralCode;
	private FloatLabelEditText referralInput;
	private ReferralCodeCallback callback;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_referral_code, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		referralCode = getActivity().getIntent().getStringExtra("referral_code_from_utm");
		referralInput = (FloatLabelEditText) view.findViewById(R.id.et_referral_code);
		if (!StringHelper.isBlank(referralCode)) {
			referralInput.setText(referralCode);
		}

		view.findViewById(R.id.btn_continue).setOnClickListener(this);
		view.findViewById(R.id.btn_skip).setOnClickListener(this);
		// Kept as the anchor view for showErrorSnackbar.
		rootView = view;
	}

	/**
	 * The snackbar stays until dismissed, and its action only dismisses it; it does not resend
	 * anything.
	 */
	public void showErrorSnackbar(String message) {
		final Snackbar snackbar = Snackbar.make(rootView, message,
				Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("TRY AGAIN",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snackbar.dismiss();
					}
				}).setActionTextColor(getResources().getColor(R.color.primary_orange));
		snackbar.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_continue) {
			// A blank field stops here, before any request body is built.
			if (StringHelper.isBlank(referralInput.getText())) {
				showErrorSnackbar("Referral Code is mandatory");
			} else {
				referralCode = referralInput.getText().toString();
				JSONObject reqBody = buildRequestBody();
				if (reqBody == null) {
					// A null body means buildRequestBody hit a JSONException.
					showCommonError(null);
				} else if (AppHelper.isNetworkConnected(getContext())) {
					submitReferral(reqBody);
				} else {
					showCommonError(getString(R.string.error_internet_not_working));
				}
			}
		} else if (view.getId() == R.id.btn_skip) {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
			getActivity().finish();
		}
	}

	/**
	 * Builds the body from code, channel and device data, and returns null if any put fails.
	 */
	private JSONObject buildRequestBody() {
		JSONObject reqBody = new JSONObject();
		try {
			reqBody.put("code", referralCode);
			reqBody.put("channel", "android");
			reqBody.put("deviceData", AppHelper.getDeviceData(getContext()));
			return reqBody;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The progress dialog shown here is removed in handleResponse under case 219. Returns whether
	 * a request was created and started.
	 */
	private boolean submitReferral(JSONObject reqBody) {
		showProgressDialog("Loading..");
		ChainedRequest request = CacheRouter.getInstance().applyReferralCode(getContext(), reqBody.toString(), getKeyForCommand());
		if (request != null) {
			// The ID 219 is the value handleResponse matches against the response's page index.
			request.setCallback(this).setRequestId(219).execute();
			return true;
		}
		return false;
	}

	@Override
	public void executeResult(ChainedRequest request) {
		handleResponse(request.getResponse());
	}

	private void handleResponse(ResponseHolder response) {
		// Responses that arrive after the fragment detaches or while the activity is finishing are
		// dropped, so no views or activity are touched.
		if (!isAdded() || getActivity().isFinishing()) {
			return;
		}
		switch (response.getPageIndex()) {
		case 219:
			removeProgressDialog();

			NamedCount model = (NamedCount) response.getRawData();

			if (callback != null) {
				// Status 6 counts as success and any other code as failure. The model's name and
				// count are passed in both cases.
				if (response.getStatusCode() == 6) {
					callback.onReferralResult(referralCode, true, model.getName(), model.getCount());
				} else {
					callback.onReferralResult(referralCode, false, model.getName(), model.getCount());
				}
			}
			break;
		}
	}

	public void setCallback(ReferralCodeCallback callback) {
		this.callback = callback;
	}

	public interface ReferralCodeCallback {
		void onReferralResult(String referralCode, boolean status, String message, int count);
	}
}
