/*
 * Payment screen built on a custom browser activity that forwards its lifecycle events, back
 * presses and positive and negative dialog clicks to the shared PayuPaymentHelper singleton.
 * Title-side, list-item and URL clicks are ignored, and URLs in dialogs are never clickable.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;

import com.valvavo.android.util.PayuPaymentHelper;
import com.valvavo.android.view.dialog.DataDialog;
import com.payu.custombrowser.CBActivity;

public class PayuPaymentActivity extends CBActivity implements DataDialog.DialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered before the manager's onCreate receives the saved state, so
        // later forwarded calls apply to this screen.
        PayuPaymentHelper.getInstance().setActivity(this);
        PayuPaymentHelper.getInstance().restoreState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PayuPaymentHelper.getInstance().trackCheckout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayuPaymentHelper.getInstance().reset();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here, so back handling is left entirely to the
        // manager.
        PayuPaymentHelper.getInstance().showCancelDialog();
    }

    @Override
    public void onDialogPositiveClick(int requestCode, DialogFragment dialog, View v) {
        PayuPaymentHelper.getInstance().onCancelConfirmed(requestCode, dialog, v);
    }

    @Override
    public void onDialogNegativeClick(int requestCode, DialogFragment dialog, View v) {
        PayuPaymentHelper.getInstance().onCancelRejected(requestCode, dialog, v);
    }

    @Override
    public void onDialogTitleSideClick(int requestCode, DialogFragment dialog, View v) {

    }

    @Override
    public void onDialogListItemClick(int requestCode, DialogFragment dialog, AdapterView<?> adapterView,
            View v, int position, long id) {
    }

    @Override
    public void onDialogUrlClick(int requestCode, DialogFragment dialog, String defaultBehavior) {
    }

    @Override
    public boolean isUrlClickable(int requestCode, DialogFragment dialog) {
        // Always false, so dialog URL clicks are never enabled.
        return false;
    }
}
