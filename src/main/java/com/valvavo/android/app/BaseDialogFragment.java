package com.valvavo.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.valvavo.android.R;
import com.valvavo.android.config.SessionFlags;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.dialog.AlertDialogFragment;
import com.valvavo.android.view.dialog.DataDialog;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.widget.ProgressDialogFragment;

import java.util.ArrayList;

public class BaseDialogFragment extends Fragment
    implements DataDialog.DialogListener {
    public static final String PROGRESS_TAG = "progress_dialog";
    private ProgressDialog mInterestialDialog;

    private ProgressDialogFragment mProgressDialog;

    protected Activity mActivity;

    public AnalyticsTracker mynacoEventListener;

    public String getKeyForCommand() {
        return getClass().getName();
    }

    /**
     * Use this method to check whether the fragment should avoid execution or not.
     * @return - false in case the fragment flow can continue.
     */
    protected boolean isFinishingOrDestroying() {
        return isFinishingOrDestroying(null);
    }

    /**
     * Use this method to check whether the fragment should avoid execution or not.
     * @param responseHolder - a response whose code is 8 is passed on to the error handling first.
     * @return - false in case the fragment flow can continue.
     */
    protected boolean isFinishingOrDestroying(ResponseHolder responseHolder) {
        // Only a response whose getMaxRetries() returns 8 is passed to showErrorIfEmpty, before
        // the lifecycle check.
        if ((responseHolder != null) && (responseHolder.getMaxRetries()
            == 8)) {
            AppHelper.showErrorIfEmpty(responseHolder.getRequestId(), mActivity);
        }
        // True when the fragment is detached, or the host is a BaseActivity that is finishing or
        // destroyed; any other host counts as alive.
        return !((getActivity() != null)
            && !((mActivity instanceof com.valvavo.android.app.BaseActivity)
            && ((com.valvavo.android.app.BaseActivity) mActivity).isFinishingOrDestroyed()));
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept past detach; the dialog and toast helpers use this field, not getActivity().
        mActivity = activity;
    }

    /**
     * Keeps the attached context as the analytics listener when it is one.
     */
    @Override public void onAttach(final Context context) {
        super.onAttach(context);
        // Any host not implementing AnalyticsTracker leaves the listener null, so callers must
        // check for null.
        if (context instanceof AnalyticsTracker) {
            mynacoEventListener = (AnalyticsTracker) context;
        }
    }

    //Joins all the warnings of the response and shows them as a common error
    public void showCommonErrorFromResponse(ResponseHolder responseHolder) {
        ArrayList<String> warnings = responseHolder.getWarnings();

        String msg = null;
        // Warnings are joined with no separator, so "a" and "b" give "ab"; with no warnings msg
        // stays null and the common error is shown.
        if (warnings != null && responseHolder.getWarnings().size() > 0) {
            for (int i = 0; i < responseHolder.getWarnings().size(); i++) {
                if (msg == null) {
                    msg = responseHolder.getWarnings().get(i);
                } else {
                    msg = msg + responseHolder.getWarnings().get(i);
                }
            }
        }
        showCommonError(msg);
    }

    /*
     To show Progress Dialog
     * */
    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    /**
     * To show Progress Dialog
     * @param message : message string
     * @param cancelable : dialog will be cancellable or not
     */
    public void showProgressDialog(String message, boolean cancelable, boolean transactionFlag) {
        try {
            // With no network, no progress dialog is shown, even though loading may still go on.
            if (AppHelper.isNetworkConnected(mActivity)) {
                //check already dialog is exist
                if (getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_TAG)
                    == null) {
                    //if not create and add to fragment manager
                    mProgressDialog = new ProgressDialogFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("cancelable", cancelable);
                    args.putString("body_text", message);
                    mProgressDialog.setArguments(args);
                    // Retained so the dialog survives configuration changes.
                    mProgressDialog.setRetainInstance(true);
                    if (transactionFlag) {
                        // This commit path does not fail when state is already saved, so callers
                        // can use it late in the lifecycle.
                        getActivity().getSupportFragmentManager().beginTransaction()
                            .add(mProgressDialog, "progress_dialog")
                            .commitAllowingStateLoss();
                    } else {

                        mProgressDialog.show(getActivity().getSupportFragmentManager(),
                            PROGRESS_TAG);
                    }
                } else {
                    //else get instance and update ui
                    mProgressDialog = (ProgressDialogFragment) getActivity().getSupportFragmentManager()
                        .findFragmentByTag(PROGRESS_TAG);
                    if (mProgressDialog != null) mProgressDialog.setBodyText(message);
                }
            }
        } catch (Exception exception) {
            if (SessionFlags.sessionActive) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * To show Progress Dialog
     * @param message : message string
     * @param cancelable : dialog will be cancellable or not
     */
    public void showProgressDialog(String message, boolean cancelable) {
        showProgressDialog(message, cancelable, false);
    }

    /**
     * To dismiss interestial dialog
     */
    public void dismissInterestialProgressDialog() {
        if (mInterestialDialog != null && mInterestialDialog.isShowing()) {
            mInterestialDialog.dismiss();
        }
    }

    /**
    To show Interestial Dialog
     */
    public void showInterestialProgressDialog() {
        // A new dialog replaces the field each call, so an older one still showing is dismissed
        // first.
        dismissInterestialProgressDialog();
        mInterestialDialog = new ProgressDialog(mActivity);
        try {
            mInterestialDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

        mInterestialDialog.setCancelable(false);
        mInterestialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mInterestialDialog.setContentView(R.layout.progress_dialog);
    }

    /*
     * Shows the given message, or the common error message when it is empty.
     * */
    public void showCommonError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            // An empty message with no network shows nothing.
            if (AppHelper.isNetworkConnected(getContext())) {
                AppHelper.showToast(mActivity, getResources().getString(R.string.common_error_msg));
            }
        } else {
            AppHelper.showToast(mActivity, msg);
        }
    }

    /*
     To remove Progress Dialog
     * */
    public void removeProgressDialog() {
        try {
            // A dialog found by tag in showProgressDialog is also dismissed here, since the field
            // then points to it.
            if ((mProgressDialog != null) && (mActivity != null) && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception exception) {
            if (SessionFlags.sessionActive) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Set the focus on respective view
     * @param title
     * @param view
     */
    public void showCommonErrorWithFocus(String title, View view) {
        showCommonError(title);
        if (view != null) {
            view.requestFocus();
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            view.requestRectangleOnScreen(rect);
        }
    }

    /**
     * to check whether showing progress dialog or not currently
     */
    public boolean isProgressDialogShowing() {
        if (mProgressDialog != null) {
            return mProgressDialog.isVisible();
        }
        return false;
    }

    public AlertDialogFragment showAlertDialog(DialogParams dialogParam, Fragment fragment) {
        // Returns null when not resumed, so callers must check before using the dialog.
        if (!isResumed()) return null;
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(dialogParam);
        try {
            if (fragment != null) {
                dialogFragment.setTargetFragment(fragment, 0);
            }
            dialogFragment.setListener(this);
            // From Android O the dialog goes to the outer fragment manager; before that it goes to
            // the child manager.
            dialogFragment.show(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getFragmentManager() : getChildFragmentManager(), dialogParam.getDialogTag());

        } catch (Exception e) {
            Log.e("JB", "Error while displaying alert message dialog with message : " + dialogParam.getHeader(), e);
            AppHelper.logException("Exception while displaying alert message dialog in base activity. Message to be shown  : " + dialogParam.getHeader() + "       Message from exception : " + e.getMessage(), false);
        }

        return dialogFragment;
    }

    /**
     * To show MessageDialog Fragment
     * @param dialogParam : DialogParams obj
     * @param fragment : Target Fragment obj
     * @return the dialog, or null when the fragment is not resumed
     */
    public MessageDialog showAlertDialogFragment(DialogParams dialogParam, Fragment fragment,
                                                 final boolean showDrawable, Bundle data) {

        if (!isResumed()) return null;
        MessageDialog dialogFragment = MessageDialog.newInstance(dialogParam);
        dialogFragment.setShowDialogButtons(showDrawable);
        try {
            if (fragment != null) {
                dialogFragment.setTargetFragment(fragment, 0);
            }
            // Passed data replaces the arguments set by newInstance, including any dialog params
            // stored there.
            if (data != null) dialogFragment.setArguments(data);
            dialogFragment.setListener((DataDialog.DialogListener) this);
            dialogFragment.show(getFragmentManager(), dialogParam.getDialogTag());
        } catch (Exception e) {
            Log.e("JB", "Error while displaying alert message dialog with message : "
                + dialogParam.getHeader(), e);
            AppHelper.logException(
                "Exception while displaying alert message dialog in base activity. Message to be shown  : "
                    + dialogParam.getHeader() + "       Message from exception : " + e.getMessage(),
                false);
        }

        return dialogFragment;
    }

    public AlertDialogFragment showAlertDialog(DialogParams dialogParam) {
        return showAlertDialog(dialogParam, null);
    }

    @Override public void onDialogTitleSideClick(final int actionId, final DialogFragment dialogFragment,
                                                 final View view) {

    }

    @Override public void onDialogNegativeClick(final int actionId, final DialogFragment dialogFragment,
                                                final View view) {

    }

    @Override public void onDialogPositiveClick(final int actionId, final DialogFragment dialogFragment,
                                                final View view) {

    }

    @Override public boolean isUrlClickable(final int actionId, final DialogFragment alertDialogFragment) {
        return false;
    }

    @Override public void onDialogListItemClick(final int actionId, final DialogFragment dialogFragment,
                                                final AdapterView<?> adapterView, final View view, final int index,
                                                final long id) {

    }

    @Override public void onDialogUrlClick(final int actionId, final DialogFragment dialogFragment, final String url) {

    }

    @Override public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep a finished activity reachable.
        mynacoEventListener = null;
    }


}
