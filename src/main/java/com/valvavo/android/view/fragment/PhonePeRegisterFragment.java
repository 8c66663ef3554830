/*
 * Shows a dialog that invites the user to link a wallet account, listing selling points from
 * remote config or from a string array. Tapping add sends the linking request 161. Its response is
 * kept in phonePeResponse and drives an SDK transaction started with request code 10002, and a
 * successful result triggers the status update request 162. The 162 response either swaps in a
 * PhonePeFragment (when isFromMe) or finishes the activity with RESULT_OK. Both responses arrive
 * through one of the executeResult overloads and meet in handleApiResponse, which first closes
 * whichever progress dialog is open.
 */
package com.valvavo.android.view.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.Address2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.ContactInfo;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.prefs.RemoteConfig;
import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.api.PhonePeInitException;
import com.valdano.android.sdk.api.builders.TransactionRequestBuilder;
import com.valdano.android.sdk.base.model.TransactionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonePeRegisterFragment extends BaseDialogFragment implements View.OnClickListener, RequestListener,
        ChainedRequest.ResultCallback2 {
    /**
     * Set in onAttach(Context), which Android calls before onCreateView; it is used for resources,
     * preferences, dialogs and toasts.
     */
    private Context context;
    private LinearLayout termsLayout, pointsLayout;
    private CustomFontTextView addAccountView, faqView, termsView;
    /**
     * Filled only by a successful 161 response; startPhonePeTransaction reads its email, nickname
     * and mobile fields as the SDK data, checksum and url.
     */
    private ContactInfo phonePeResponse;
    /**
     * Created only by updatePhonePeStatus; the linking step uses the inherited showProgressDialog
     * instead, so handleApiResponse closes both.
     */
    private ProgressDialog progressDialog;
    /**
     * Matched in onActivityResult to tell this SDK transaction's result apart from others.
     */
    public final int requestCode = 10002;
    /**
     * Decides what happens after a successful status update: true replaces the screen with
     * PhonePeFragment, and false finishes the activity.
     */
    private boolean isFromMe = false;

    @Override
    public void executeResult(BaseRequest request) {
        // Casts the request to TrackedRequest and sends its response through the same handler used
        // for chained requests.
        handleCommandResponse((TrackedRequest) request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // mActivity is the inherited field that the 162 handling later uses to swap fragments or
        // finish.
        this.mActivity = mActivity;
    }


    @Override
    public View onCreateView(LayoutInflater mInflator, ViewGroup container, Bundle savedInstanceState) {
        String[] labelVals = null;
        labelVals = context.getResources().getStringArray(R.array.phonePe_points);
        String data = null;
        // Starting data as null makes null the fallback, so when remote config has no
        // "phonepe_text" the string array below is used.
        data = RemoteConfig.getInstance(context).getCommonData().getCommonDataValue("phonepe_text", data);
        View view = mInflator.inflate(R.layout.fragment_phonepe_register, container, false);
        addAccountView = (CustomFontTextView) view.findViewById(R.id.addPhonePeAccount);
        faqView = (CustomFontTextView) view.findViewById(R.id.phonePeFAQs);
        termsView = (CustomFontTextView) view.findViewById(R.id.terms);
        termsLayout = (LinearLayout) view.findViewById(R.id.termsLayout);
        pointsLayout = (LinearLayout) view.findViewById(R.id.points_layout);

        addAccountView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        faqView.setOnClickListener(this);
        if (!StringHelper.isBlank(data)) {
            // split takes a regex, so the pipe is escaped; "Fast|Secure" becomes two rows, "Fast"
            // and "Secure". Remote rows get no dash, while array rows get a "- " prefix.
            String[] arr = data.split("\\|");
            for (String string : arr) {
                // Inflated with no parent, and the cast relies on the layout's root being a
                // CustomFontTextView.
                View subview = mInflator.inflate(R.layout.phonepe_textiew, null);
                // set value into textview
                CustomFontTextView textView = (CustomFontTextView) subview;
                textView.setText(string);
                // add the textview to the linearlayout
                pointsLayout.addView(subview);
            }
        } else {
            for (String string : labelVals) {
                View subview = mInflator.inflate(R.layout.phonepe_textiew, null);
                // set value into textview
                CustomFontTextView textView = (CustomFontTextView) subview;
                textView.setText("- " + string);
                // add the textview to the linearlayout
                pointsLayout.addView(subview);
            }
        }

        // A saved state takes priority over the activity's intent extra, which defaults to false.
        if (savedInstanceState != null) {
            isFromMe = savedInstanceState.getBoolean("isFromMe");
        } else {
            isFromMe = getActivity().getIntent().getBooleanExtra("isFromMe", false);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addPhonePeAccount:
                startPhonePeLinking();
                AnalyticsTracker.trackEvent(null, "PhonePe", "Add PhonePe", "Not Linked", null);
                break;

            case R.id.terms:
                // URI is declared in this case and reused in the FAQ case, since both cases share
                // the switch's scope.
                String URI = AppHelper.getFormattedUrl("https://www.valdano.com/merchants/terms.html");
                AppHelper.openWebView(context, URI, "PhonePe Terms Of Use");
                AnalyticsTracker.trackEvent(null, "PhonePe", "Terms Of Use", "Not Linked", null);


                break;

            case R.id.phonePeFAQs:
                URI = AppHelper.getFormattedUrl("https://www.shop.example/support/faq/#PhonePe");
                AppHelper.openWebView(context, URI, "PhonePe FAQs");
                AnalyticsTracker.trackEvent(null, "PhonePe", "FAQ", "Not Linked", null);
                break;
        }
    }

    private void startPhonePeLinking() {
        // The dialog opened here is closed in handleApiResponse, or right away below if no request
        // is returned.
        showProgressDialog("Linking...");
        ChainedRequest request = CacheRouter.getInstance()
                .initiatePhonePeLinking(getContext(),
                        buildLinkPayload(),
                        getKeyForCommand());

        // A null request means the router gave nothing to run. The "Linking..." dialog is
        // removed and a toast is shown.
        if (request != null) {
            // Request id 161 is the page index that handleApiResponse later matches for the
            // linking response.
            request.performRequest(this).setRequestId(161).execute();
        } else {
            removeProgressDialog();
            AppHelper.showToast(context, "Could not start phonePe linking. Please try again later!");
        }
    }


    public void startPhonePeTransaction(){
        // Nothing happens when the email field is blank, and no message is shown; the caller has
        // already checked phonePeResponse for null.
        if(!StringHelper.isBlank(phonePeResponse.getEmail())) {
            TransactionRequest transactionRequest = new TransactionRequestBuilder()
                    .setData(phonePeResponse.getEmail())
                    .setChecksum(phonePeResponse.getNickname())
                    .setUrl(phonePeResponse.getMobileNumber())
                    .build();

            try {
                startActivityForResult(PhonePe.getTransactionIntent(getActivity(), transactionRequest), requestCode);
            } catch (PhonePeInitException e) {
                // On an init failure the exception is only logged; no SDK screen opens and the
                // dialog has already closed.
                Logger.logException(e);
            }

        }
    }

    /**
     * PhonePe activity fetching result
     *
     * @param requestCode int required request code
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            /**
             * Transaction is successful
             */
            updatePhonePeStatus("linked");
        }
    }

    public void updatePhonePeStatus(String link){
        // A new spinner dialog is built on each call; it cannot be cancelled, and the key listener
        // also consumes the camera and search keys.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Updating...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.custom_spinner_for_progressbar));
        progressDialog.show();
        ChainedRequest request = CacheRouter.getInstance()
                .updatePhonePeWalletStatus(getContext(),
                buildStatusPayload(), getKeyForCommand());

        if (request != null) {
            // Request id 162 is the page index that handleApiResponse matches for the
            // status-update response.
            request.performRequest(this).setRequestId(162).execute();
        } else {
            progressDialog.dismiss();
            AppHelper.showToast(context, "Could not update phonePe status. Please try again later!");
        }
    }

    @Override
    public void executeResult(ChainedRequest request) {
        handleApiResponse(request.getResponse());
    }

    /**
     * Values come from the default SharedPreferences, and missing keys become empty strings. If
     * put throws, the message is logged and the object built so far is returned.
     */
    private JSONObject buildLinkPayload() {

        JSONObject phonePeData = null;
        try{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            phonePeData = new JSONObject();
            phonePeData.put("login", preferences.getString("user_id_key", ""));
            phonePeData.put("url", "demourl");
            phonePeData.put("mobile", preferences.getString("user_phone_no_key", ""));
            phonePeData.put("name", preferences.getString("user_name_key", ""));
            phonePeData.put("email", preferences.getString("user_email_id_key", ""));
            phonePeData.put("walletName", "PHONEPE");
            phonePeData.put("channel", "SDK");
        } catch (final JSONException ex) {
            Log.e("JSONException occured", "");
        }
        return phonePeData;
    }

    /**
     * Sends the transaction id from preferences, which is an empty string when the key is missing.
     */
    private JSONObject buildStatusPayload() {
        JSONObject phonePeData = null;
            phonePeData = new JSONObject();
        try{
            phonePeData.put("transactionId", getTransactionId());
            phonePeData.put("walletName", "phonepe");

        } catch (final JSONException ex) {
            Log.e("JSONException occured", "");
        }
        return phonePeData;
    }

    private String getTransactionId() {
        String result = "";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        result = preferences.getString("phonepe_trancationid", "");
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the intent extra rather than the current field value; onCreateView reads it back
        // on recreation.
        if (getActivity() != null && getActivity().getIntent() != null)
            outState.putBoolean("isFromMe", getActivity().getIntent().getBooleanExtra("isFromMe", false));

        super.onSaveInstanceState(outState);
    }


    public void handleCommandResponse(TrackedRequest request) {
        handleApiResponse(request.getResponse());
    }

    public void handleApiResponse(ResponseHolder response) {
        // Both dialogs are closed before anything else, so every response, success or not, ends
        // the spinner.
        removeProgressDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        switch (response.getPageIndex()) {
            case 161:
                // The raw data is used only when getMaxRetries() is 6; otherwise the response's
                // getRequestId() text is shown as a toast. A null raw data at 6 ends here
                // silently.
                if (response.getMaxRetries() == 6) {
                    phonePeResponse = (ContactInfo)response.getRawData();
                    if(phonePeResponse!=null){
                        AppHelper.processLinkResponse(context,phonePeResponse);
                        startPhonePeTransaction();
                    }
                } else {
                    AppHelper.showToast(context, response.getRequestId());
                }
                break;
            case 162:
                if (response.getMaxRetries() == 6) {
                    Address2 address2 = (Address2)response.getRawData();
                    if (address2 != null) {
                        AppHelper.processStatusResponse(context, address2);
                        // On a commit exception the code falls back to the same result as the
                        // non-isFromMe path: RESULT_OK and finish.
                        if(isFromMe) {
                            PhonePeFragment phonePeFragment = new PhonePeFragment();
                            phonePeFragment.setShowDialog(true);
                            phonePeFragment.setRetainInstance(true);
                            if (((android.support.v7.app.AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction() != null) {
                                try {
                                    ((android.support.v7.app.AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction().replace(R.id.phonePe_screen, phonePeFragment).commit();
                                } catch (Exception e) {
                                    mActivity.setResult(Activity.RESULT_OK);
                                    mActivity.finish();
                                }
                            }
                        }else{
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        }
                    }
                } else {
                    AppHelper.showToast(context, response.getRequestId());
                }
        }

    }
}
