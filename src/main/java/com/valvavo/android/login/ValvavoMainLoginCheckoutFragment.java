/*
 * Handles the checkout login screen. Password login sends request id 4 and logs checkout
 * analytics. The forgot-password and guest buttons open other login fragments, and the social
 * buttons call inherited login methods with fixed codes. Both executeResult overloads pass
 * responses to handleResult, which acts only on page index 31. There, status 6 completes login
 * with checkout details, status 5 shows the server message, and anything else shows a generic
 * error. The overrides supply "checkout/login" as the request URL and hide the sign-up pre-text.
 */
package com.valvavo.android.login;

import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.util.AppHelper;

import java.util.HashMap;

/**
 * Main login fragment for checkout steps
 */
public class ValvavoMainLoginCheckoutFragment extends ValvavoMainLoginFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_new:
                onLoginWithPassword();
                break;
            case R.id.forgot_password_login:
                AppHelper.openLoginFragment(getContext(), ValvavoForgotPasswordFragment.class.getName());
                break;
            case R.id.btn_facebook_login:
                loginWithFb(67);
                break;
            case R.id.btn_google_login:
                loginWithGplus(82);
                break;
            // This case has no break and falls through to default, which only breaks.
            case R.id.guest_continue:
                AppHelper.openLoginFragment(getContext(), ValvavoSignUpFragment.class.getName());
            default:
                break;
        }
    }

    private void onLoginWithPassword() {
        // Both validation and form building are inherited; a null form sends nothing.
        if (isFormValid()) {
            HashMap<String, String> params = getLoginForm();

            if (params != null) {
                // The progress dialog is shown before the request is built, even if the router
                // returns null.
                showProgressDialog("Logging in...",false,true);
                ChainedRequest request = CacheRouter.getInstance().loginUser(getContext(), params, getKeyForCommand(), Boolean.valueOf(true));

                if (request != null) {

                    request.performRequest(this)
                            .setRequestId(4)
                            .execute();

                    // Analytics events are recorded only when a request was actually executed.
                    AnalyticsTracker.trackEvent(mActivity.getIntent().getExtras(),
                            "checkout1",
                            "ContinueAsMember");
                    AnalyticsEvents.sendEvent("Checkout1", "ContinueAsMember");
                }
            }
        }
    }

    @Override
    protected View.OnClickListener getClickListener() {
        return this;
    }

    @Override
    protected boolean getSignUpPreTextVisibility() {
        return false;
    }

    @Override
    protected String getRequestUrl() {
        return "checkout/login";
    }

    @Override
    public void executeResult(ChainedRequest request) {
        // Base handling runs before the checkout-specific handling, the same order as the other
        // overload.
        super.executeResult(request);
        handleResult(request.getResponse());
    }

    @Override
    public void executeResult(BaseRequest finalResponseHolder) {
        super.executeResult(finalResponseHolder);
        handleResult(finalResponseHolder.getResponse());
    }


    private void handleResult(ResponseHolder message) {
        // Responses for any other page index are left to the base class.
        if (message.getPageIndex() == 31) {
            switch (message.getStatusCode()) {
                case 5:
                    removeProgressDialog();
                    showCommonError(message.getMessage());
                    AnalyticsTracker.trackEvent(mActivity.
                            getIntent().getExtras(),
                            "Account", "LoginFailure");
                    break;

                // The progress dialog is not removed here. Raw data must be CheckoutDetails, and
                // the extra must be a non-null Boolean because the cast unboxes it.
                case 6:
                    BigDataEvents.sendCheckoutLogin(getContext());
                    AppHelper.onLoginSuccess((CheckoutDetails) message.getRawData(), 31, "", mActivity, (boolean) message.getExtra());
                    break;

                // Covers every status except 5 and 6; the error is shown with a null message.
                default:
                    removeProgressDialog();
                    showCommonError(null);

            }
        }
    }
}
