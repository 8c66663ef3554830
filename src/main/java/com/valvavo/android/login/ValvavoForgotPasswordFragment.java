/*
 * Lets the user request a password reset by email: the field is prefilled from default shared
 * preferences, and the send button validates the text before issuing a request with id 15 and
 * showing a progress dialog. Responses come back through three executeResult overloads. The
 * ChainedRequest and BaseRequest paths go to handleResponse and the TrackedRequest path goes to
 * updateUi, and each acts only on page index 15. Confirming the reset dialog (code 1010) navigates
 * back. animateInView and animateOut fade the title in and this view out, and share the inherited
 * isAnimationRunning flag.
 */
package com.valvavo.android.login;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.HashMap;

/**
 * Fragment to handle forgot password functionality
 */
public class ValvavoForgotPasswordFragment extends ValvavoBaseAuthFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView by casting the parent fragment, so it is null when there is no
     * parent, and a parent that does not implement ForgotPasswordListener makes that cast throw
     * ClassCastException.
     */
    private ForgotPasswordListener mListener;

    private FloatLabelEditText editEmail;

    private Toolbar toolbar;

    /**
     * True only when the restored state says a progress dialog was showing at save time.
     */
    private boolean mISDialogShown;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forgot_password, container, false);
        editEmail = (FloatLabelEditText) v.findViewById(R.id.edit_email_forgot_password);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The previously logged-in email wins; the guest email is used only when that value is
        // blank, so with "" stored for the first key and a guest email saved, the guest email
        // fills the field.
        String previouslyLoggedInEmail = prefs.getString(AppConstants.previouslyLoggedInKey, "");

        if (!StringHelper.isBlank(previouslyLoggedInEmail)) {
            editEmail.setText(previouslyLoggedInEmail);
        } else {
            // Checking contains keeps the field untouched when no guest email was ever stored.
            if (prefs.contains(getString(R.string.guest_email_id))) {
                editEmail.setText(prefs.getString(getString(R.string.guest_email_id), ""));
            }
        }

        mListener = ((ForgotPasswordListener) getParentFragment());


        toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        // The keyboard is hidden before going back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.hideKeyboard(mActivity);
                mActivity.onBackPressed();
            }
        });

        View sendBtn = v.findViewById(R.id.btn_send_email);
        sendBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus goes to the email field before the keyboard is toggled, so typed input lands
        // there.
        editEmail.requestFocus();
        AppHelper.toggleKeyboard(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_email:
                // Blankness is checked before format, so empty input gets the "please provide"
                // toast rather than the invalid-email one.
                if (!StringHelper.isBlank(editEmail.getText().toString())) {
                    if (AppHelper.isValidEmail(editEmail.getText().toString())) {
                        callForgotPasswordApi(editEmail.getText().toString());
                    } else {
                        AppHelper.showToast(mActivity, getString(R.string.error_valid_email_id));
                    }
                } else {
                    AppHelper.showToast(mActivity, getString(R.string.please_provide_email_id));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save progress dialog object status for later use
        if (isProgressDialogShowing()) {
            // The key must match the one read in onViewStateRestored; when the dialog is not
            // showing nothing is written, and getBoolean later returns false.
            outState.putBoolean("key", true);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mISDialogShown = savedInstanceState.getBoolean("key");
            //is dialog get shown earlier then again open the dialog
            if (mISDialogShown) {
                // Only the dialog is reopened here; no request is sent again.
                showProgressDialog("Loading");
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenView(mActivity.getIntent().getExtras(), "ForgotPassword", getContext());
    }

    /**
     * call this method to sent forget password request
     * @param email
     */
    private void callForgotPasswordApi(String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // A null request means nothing is sent and no progress dialog appears.
        ChainedRequest request = CacheRouter.getInstance().forgotPassword(getContext(), params, getKeyForCommand());
        if (request != null) {
            // The progress dialog is shown only after execute, and a response handler removes it
            // once a page index 15 response arrives.
            request.performRequest(this)
                    .setRequestId(15)
                    .execute();
            showProgressDialog("Loading");
        }
    }

    public void updateUi(ResponseHolder message) {
        // Responses for other pages are ignored, and the progress dialog stays up.
        if (message.getPageIndex() != 15) {
            return;
        }

        removeProgressDialog();

        // Status 1 shows the generic error text, and status 5 shows the request id as the error.
        // Any other status is treated as a reply whose callback decides between the success dialog
        // and a warning toast.
        if (message.getStatusCode() == 1) {
            showCommonError(getResources().getString(R.string.common_error_msg));
        } else if (message.getStatusCode() == 5) {
            showCommonError(message.getRequestId());
        } else {
            try {
                if (message.getCallback().isSelected()) {
                    showForgotPasswordResponseDialog(message.getMessage());
                    // Notify the parent fragment on forget password sent
                    if (getParentFragment() != null && mListener != null) {
                        mListener.onForgotPasswordSent();
                    }
                } else if (message.getWarnings() != null && message.getWarnings().size() > 0) {
                    // Only the first warning is shown, and it is cast to String.
                    String errorMsg = (String) message.getWarnings().get(0);
                    AppHelper.showToast(mActivity, errorMsg);
                }
            } catch (Exception e) {}

        }
    }

    //Show response dialog with custom text and error code or id
    private void showForgotPasswordResponseDialog(String message) {
        // Code 1010 is the one onDialogPositiveClick checks to close this screen.
        DialogParams params = new DialogParams(1010,
                getString(R.string.forgot_password_dialog_title), null, message);
        params.setPositiveButton(getString(R.string.ok));
        showAlertDialog(params);
    }

    /**
     * Provide the contract to handle fragment's Forgot Password Events
     */
    public interface ForgotPasswordListener {
        void onForgotPasswordSent();
    }

    @Override
    public void executeResult(ChainedRequest request) {
        handleResponse(request.getResponse());
    }

    private void handleResponse(ResponseHolder holder) {
        // Unlike updateUi, status 6 is success here, and every status other than 1, 5 and 6 gives
        // the generic error. A blank message shows no dialog, and the listener is not notified on
        // this path.
        if (holder.getPageIndex() == 15) {
            removeProgressDialog();
            if (holder.getStatusCode() == 1) {
                showCommonError(getResources().getString(R.string.common_error_msg));
            } else if (holder.getStatusCode() == 5) {
                showCommonError(holder.getRequestId());
            } else if (holder.getStatusCode() == 6) {
                try {
                    if (!StringHelper.isBlank(holder.getMessage())) {
                        showForgotPasswordResponseDialog(holder.getMessage());
                    }
                } catch (Exception e) {
                }
            } else {
                showCommonError(getResources().getString(R.string.common_error_msg));
            }
        }
    }

    @Override
    public void executeResult(BaseRequest finalResponseHolder) {
        // Base handling runs first, then the page-index check in handleResponse.
        super.executeResult(finalResponseHolder);
        handleResponse(finalResponseHolder.getResponse());
    }

    @Override
    public void onDialogPositiveClick(int requestCode, android.support.v4.app.DialogFragment dialog, View button) {
        // Only the reset confirmation dialog closes the screen; super still runs for every code.
        if (requestCode == 1010) {
            mActivity.onBackPressed();
        }
        super.onDialogPositiveClick(requestCode, dialog, button);
    }

    public void executeResult(TrackedRequest finalResponseHolder) {
        // Skips the UI update when the response arrives while the fragment is finishing or being
        // destroyed.
        if (!isFinishingOrDestroying(finalResponseHolder.getResponse())) {
            updateUi(finalResponseHolder.getResponse());
        }
    }


    @Override
    public void animateInView(View v) {
        super.animateInView(v);

        // Runs only when there is a fragment to fade out and no animation is in progress, so
        // repeated calls do not stack animations.
        if (outFragment != null && !isAnimationRunning) {
            isAnimationRunning = true;

            final View toolBar = v.findViewById(R.id.title_container);
            toolBar.setAlpha(0);
            toolBar.setVisibility(View.VISIBLE);

            // The title container slides down 40 dp and fades from 0 to 1 over 500 ms; the
            // listener clears isAnimationRunning on end or cancel.
            toolBar.animate().translationY(AppHelper.dpToPixels(40)).
                    setDuration(500).start();

            toolBar.animate().alpha(1f).setDuration(500).
                    setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimationRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimationRunning = false;

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();

            //Fade out the previous fragment

            outFragment.animateOut(this);
        }
    }

    @Override
    public void animateOut(final ValvavoBaseAuthFragment internalFragment) {
        super.animateOut(internalFragment);
        // super runs even when this returns early.
        if (isAnimationRunning) return;

        if (getView() != null) {
            isAnimationRunning = true;
            // Fades this view to transparent over 500 ms. The back stack is popped at the end only
            // if the fragment is still attached to an activity.
            getView().animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimationRunning = false;
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else {
            // With no view there is nothing to animate, so the back stack is popped at once.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

}
