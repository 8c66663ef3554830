/*
 * Shows referral messages from a ProductDetails3 passed in the arguments, as a numbered list
 * followed by a terms link when remote config supplies an http URL. The "got it" button dismisses
 * the dialog. The terms link opens a web view activity when the network is connected and otherwise
 * shows a toast. getLauncherTag reads a tag from the host activity's intent.
 */
package com.valvavo.android.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ProductDetails3;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ValvavoWebViewActivity;

import java.util.ArrayList;

public class ReferralCodeDialog extends BaseListenerDialog implements View.OnClickListener {

    private View rootView;
    private LayoutInflater inflater;
    private ProductDetails3 referralData;
    private String tncUrl, tncTitle;

    public ReferralCodeDialog() {
    }

    /**
     * The data goes into the fragment arguments, which the fragment keeps across recreation.
     */
    public static ReferralCodeDialog newInstance(ProductDetails3 referralData) {
        ReferralCodeDialog referralCodeDialog = new ReferralCodeDialog();
        Bundle args = new Bundle();
        args.putParcelable("REFERRAL_DATA", referralData);
        referralCodeDialog.setArguments(args);
        return referralCodeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_refferal_code_messages, container, false);
        // Row inflater taken from the activity for the message rows.
        this.inflater = LayoutInflater.from(getActivity());
        this.referralData = getArguments().getParcelable("REFERRAL_DATA");
        // The terms link URL and title come from the referral model in remote config.
        this.tncUrl = RemoteConfig.getInstance(getActivity()).getRefferalModel().getTncLinkUrl();
        this.tncTitle = RemoteConfig.getInstance(getActivity()).getRefferalModel().getTncLinkTitle();
        rootView.findViewById(R.id.txtOkGotIt).setOnClickListener(this);
        populateMessages();
        return rootView;
    }

    private void populateMessages() {
        LinearLayout messageLinearLayout = (LinearLayout) rootView.findViewById(R.id.linear_referral_messages);
        // The strings returned by getImages are used as the message texts.
        ArrayList<String> messageList = referralData.getImages();
        // A null or empty list hides the whole container, and then no terms row is added either.
        if (null != messageList && messageList.size() > 0) {
            for (int i = 0; i < messageList.size(); i++) {
                // Rows are numbered from 1, so three messages show "1", "2" and "3".
                View singleMessageView = inflater.inflate(R.layout.inflate_referral_message, null);
                ((CustomFontTextView) singleMessageView.findViewById(R.id.txtMessageIndex)).setText(String.valueOf(i + 1));
                ((CustomFontTextView) singleMessageView.findViewById(R.id.txtMessage)).setText(messageList.get(i));
                messageLinearLayout.addView(singleMessageView);
            }
            // Added only when the URL is not blank and starts with "http", which also admits
            // "https". The row reuses the message layout: the index is made invisible, which keeps
            // its space, the message is removed, and the terms text is shown.
            if (!StringHelper.isBlank(tncUrl) && tncUrl.startsWith("http")) {
                View singleMessageView = inflater.inflate(R.layout.inflate_referral_message, null);
                ((CustomFontTextView) singleMessageView.findViewById(R.id.txtMessageIndex)).setText(String.valueOf(0));
                ((CustomFontTextView) singleMessageView.findViewById(R.id.txtMessageIndex)).setVisibility(View.INVISIBLE);
                singleMessageView.findViewById(R.id.txtMessage).setVisibility(View.GONE);
                CustomFontTextView txtMessagetnc = (CustomFontTextView) singleMessageView.findViewById(R.id.txtMessagetnc);
                txtMessagetnc.setVisibility(View.VISIBLE);
                txtMessagetnc.setText(this.tncTitle);
                // Clicks on this row are handled by the txtMessagetnc case in onClick.
                txtMessagetnc.setOnClickListener(this);
                messageLinearLayout.addView(singleMessageView);
            }

        } else {
            messageLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getLauncherTag(Activity activity) {
        // The extra's key is the frag_tag string resource; an intent without it yields null.
        Intent intent = activity.getIntent();
        return intent.getStringExtra(getResources().getString(R.string.frag_tag));
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtOkGotIt:
                dismiss();
                break;
            case R.id.txtMessagetnc:
                // Opens the page only with a network connection; the URL gets the mobile app flag
                // and the title becomes the page header.
                if(AppHelper.isNetworkConnected((Context) getActivity())) {
                    Intent webIntent = new Intent(getActivity(), ValvavoWebViewActivity.class);
                    webIntent.putExtra("static_web_page_url", AppHelper.appendMobileAppFlag(tncUrl));
                    webIntent.putExtra("web_page_header_title", tncTitle);
                    startActivity(webIntent);
                } else {
                    AppHelper.showToast(getActivity(),getResources().getString(R.string.error_internet_not_working));
                }
                break;
            default:
                break;
        }
    }
}
