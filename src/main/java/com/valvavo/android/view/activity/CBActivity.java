/*
 * Extends the PayU custom browser activity and hands its lifecycle, back press and dialog results
 * to the shared PayuPaymentHelper instance. The helper is given this activity before it restores
 * state, is asked to track checkout on each start, saves its state together with the activity and
 * is reset on destroy. Pressing back opens a cancel dialog instead of closing, and that dialog's
 * positive and negative buttons go back to the helper.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;

import com.valvavo.android.util.PayuPaymentHelper;
import com.valvavo.android.view.dialog.DataDialog;

public class CBActivity extends com.payu.custombrowser.CBActivity implements DataDialog.DialogListener {


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper needs this activity before restoreState runs, since later dialog and checkout
        // calls act on it.
        PayuPaymentHelper.getInstance().setActivity(this);
        PayuPaymentHelper.getInstance().restoreState(savedInstanceState);
    }

    @Override protected void onStart() {
        super.onStart();
        PayuPaymentHelper.getInstance().trackCheckout();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Clears the helper's shared state after the super call so the next payment session starts
        // fresh.
        PayuPaymentHelper.getInstance().reset();
    }

    /**
     * super.onBackPressed is never called, so back never closes the screen by itself; the helper's
     * cancel dialog decides.
     */
    @Override public void onBackPressed() {
        PayuPaymentHelper.getInstance().showCancelDialog();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PayuPaymentHelper.getInstance().saveState(outState);
    }

    @Override
    public void onDialogPositiveClick(int code, DialogFragment dialog, View view) {
        PayuPaymentHelper.getInstance().onCancelConfirmed(code, dialog, view);
    }

    @Override
    public void onDialogNegativeClick(int code, DialogFragment dialog, View view) {
        PayuPaymentHelper.getInstance().onCancelRejected(code, dialog, view);
    }

    @Override
    public void onDialogUrlClick(int code, DialogFragment dialog, String url) {
    }

    @Override
    public void onDialogTitleSideClick(int code, DialogFragment dialog, View button) {

    }

    @Override
    public boolean isUrlClickable(int code, DialogFragment dialog) {
        return false;
    }

    @Override
    public void onDialogListItemClick(int code, DialogFragment fragment, AdapterView<?> parent,
            View view, int position, long id) {

    }
}
