/*
 * Shows a success message whose single button dismisses the dialog, and records a "PhonePe" /
 * "Wallet Added" analytics event.
 */
package com.valvavo.android.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;

public class PhonePeSuccessDialog extends BaseListenerDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.phonepe_success_dialog, container, false);
        rootView.findViewById(R.id.btn_dialog_right_semi_orange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Recorded each time the view is created, so a recreated dialog records it again.
        AnalyticsTracker.trackEvent(null, "PhonePe", "Wallet Added");
        return rootView;
    }
}
