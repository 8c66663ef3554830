package com.valvavo.android.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EventTracker;
import com.valvavo.android.view.fragment.BaseFragment;
import com.valvavo.android.network.ApiCallback;
import com.valvavo.android.network.ApiRequest;
import com.valvavo.android.network.ApiResponse;
import com.valvavo.android.network.ApiResult;
import com.valvavo.android.constants.ApiEndpoints;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.session.SessionManager;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.parser.ResponseParser;
import com.valvavo.android.model.response.BaseResponse;
import com.valvavo.android.model.response.OrderSummary;
import com.valvavo.android.model.response.messages.MessageModel;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.activity.CheckOutActivity;
import com.valvavo.android.view.activity.OrderSummaryActivity;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ValvavoGuestCheckoutFragment extends BaseFragment implements View.OnClickListener, ApiCallback, ApiResponse.ApiResponseListener {
    private FloatLabelEditText mEdtEmail;
    private CustomFontTextView mContinueAsGuest;
    private LinearLayout mHaveAccLayout;
    private Toolbar toolbar;
    private MessageModel mMessageModel;
    private boolean isGiftWrapAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message model gives the email field label and required-field text used in
        // validation.
        mMessageModel = SessionManager.getInstance(getActivity()).getMessageModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.guest, container, false);
        mEdtEmail = (FloatLabelEditText) root.findViewById(R.id.edit_email_guest);
        mContinueAsGuest = (CustomFontTextView) root.findViewById(R.id.btn_login_guest);
        mHaveAccLayout = (LinearLayout) root.findViewById(R.id.have_acc_layout);
        mHaveAccLayout.setOnClickListener(this);
        mContinueAsGuest.setOnClickListener(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Prefills the email that was last saved after a successful guest checkout.
        if (sharedPreferences.contains(getString(R.string.guest_email_id)))
            mEdtEmail.setText(sharedPreferences.getString(getString(R.string.guest_email_id), ""));

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });
        // Read once when the view is built; it decides which screen follows a successful order
        // summary load.
        isGiftWrapAdded = getActivity().getIntent().getBooleanExtra("isGiftWrapApplied",false);
        return root;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        switch (v.getId()) {
            case R.id.btn_login_guest:

                if (isFormValid()) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // The dialog stays up until executeResult handles the response; the
                        // success path keeps it while loading the order summary.
                        showInterestialProgressDialog();
                        String urlGuest = ApiEndpoints.getCheckoutAsGuestApi.getUrl(getActivity());
                        JSONObject CheckoutAsGuest = new JSONObject();
                        try {
                            // If the put fails, the request still goes out with an empty body
                            // object.
                            CheckoutAsGuest.put("Email", mEdtEmail.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ApiRequest apiRequest = new ApiRequest(getActivity());
                        // Command 27 ties the response to the branch in executeResult(ApiResult).
                        apiRequest.setUrl(urlGuest, getClassName())
                                .setCommand(27)
                                .setCallback(ValvavoGuestCheckoutFragment.this)
                                .setParser(new ResponseParser())
                                .setBody(CheckoutAsGuest.toString())
                                .setMethod(2)
                                .execute();
                        AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "checkout1", "ContinueAsGuest");
                    } else {
                        showCommonError(getString(R.string.error_internet_not_working));
                    }
                }

                break;

            case R.id.have_acc_layout:
                ((FragmentActivity) getActivity()).getSupportFragmentManager().executePendingTransactions();
                FragmentTransaction fragmentTransaction = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                fragment = new ValvavoMainLoginCheckoutFragment();
                fragment.setRetainInstance(true);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.addToBackStack(ValvavoMainLoginCheckoutFragment.TAG);
                fragmentTransaction.commitNow();
                break;
        }
    }

    private boolean isFormValid() {

        // Empty and bad-format emails each show their own message and focus the field; only a
        // match returns true.
        if (mEdtEmail.getText().toString().trim().equalsIgnoreCase("")) {
            showCommonErrorWithFocus(mMessageModel.getEmailField().getLabel() + " : " + mMessageModel.getEmailField().getValidation().getRequiredMessage(), mEdtEmail);
        } else if (!AppUtils.matchesPattern(mEdtEmail.getText().toString().trim(),
                "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
            showCommonErrorWithFocus(mMessageModel.getEmailField().getLabel() + " : " + getString(R.string.invalid_email), mEdtEmail);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void executeResult(ApiResult result) {
        BaseResponse apiResponse = result.getResponse();
        // Responses that arrive after the screen is finishing are ignored.
        if (handleResponse(apiResponse)) {
            switch (apiResponse.getCommand()) {
                case 27:
                    switch (apiResponse.getStatus()) {
                        case 6:
                            // Status 6 is success; the returned encrypted email is stored before
                            // the order summary is requested.
                            String encryptedEmail = (String) apiResponse.getData();
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("email_encrypted", encryptedEmail);
                            editor.commit();
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("page_type", "IND");
                            EventTracker.getInstance(getActivity()).trackAttribute("email", mEdtEmail.getText().toString(), map, true);
                            // The order summary result arrives in executeResult(ApiResponse) as
                            // command 65.
                            AppUtils.loadOrderSummary(getContext(), (ApiResponse.ApiResponseListener) this, null);
                            break;

                        case 5:
                            dismissInterestialProgressDialog();
                            showCommonError(apiResponse.getMessage());
                            break;

                        default:
                            dismissInterestialProgressDialog();
                            showCommonError(getResources().getString(R.string.common_error_msg));
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void executeResult(ApiResponse response) {
        BaseResponse apiResponse = response.getResponse();
        if (handleResponse(apiResponse)) {
            dismissInterestialProgressDialog();
            removeProgressDialog();
            switch (apiResponse.getCommand()) {
                case 65:
                    switch (apiResponse.getStatus()) {
                        case 6:
                            // With gift wrap applied, checkout always opens whatever the shipping
                            // address state.
                            if (!isGiftWrapAdded) {
                                OrderSummary orderSummary = (OrderSummary) apiResponse.getData();
                                Intent intent;
                                // No saved shipping address id means the address step is needed
                                // first; otherwise the order summary opens directly.
                                if (orderSummary == null || orderSummary.getShippingAddress() == null || TextUtils.isEmpty(orderSummary.getShippingAddress().getId())) {
                                    intent = new Intent(getActivity(), CheckOutActivity.class);
                                    intent.putExtra("EmailId", mEdtEmail.getText().toString());
                                    intent.putExtra("applied_valvavo_credits", getActivity().getIntent().getStringExtra("applied_valvavo_credits"));
                                    startActivityForResult(intent, 302);
                                } else {

                                    if (!StringUtils.isEmpty(apiResponse.getToastMessage()))
                                        AppUtils.showToast(getActivity(), apiResponse.getToastMessage());
                                    intent = new Intent(getActivity(), OrderSummaryActivity.class);
                                    intent.putExtra("is_cofirm_button_hide", false);
                                    intent.putExtra(AppConstants.ORDER_SUMMARY, orderSummary);
                                    startActivityForResult(intent, 302);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), CheckOutActivity.class);
                                intent.putExtra("EmailId", mEdtEmail.getText().toString());
                                intent.putExtra("applied_valvavo_credits", getActivity().getIntent().getStringExtra("applied_valvavo_credits"));
                                intent.putExtra("isGiftWrapApplied", isGiftWrapAdded);
                                startActivityForResult(intent, 302);
                            }
                            // The email is saved only on success, and this activity finishes after
                            // the next screen is started.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(getString(R.string.guest_email_id), mEdtEmail.getText().toString());
                            editor.commit();
                            getActivity().finish();
                            break;

                        case 5:
                            // When errors are present the first is shown, then
                            // showCommonError(null) is called as well.
                            if (apiResponse.getErrors() != null && apiResponse.getErrors().size() > 0) {
                                showCommonError((String) apiResponse.getErrors().get(0));
                            }
                            showCommonError(null);
                            break;

                        default:
                            showCommonError(getResources().getString(R.string.common_error_msg));
                            break;
                    }
                    break;
            }
        }
    }
}
