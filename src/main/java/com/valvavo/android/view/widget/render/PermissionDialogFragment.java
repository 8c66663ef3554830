/*
 * Shows a two-button permission-request dialog and reports the choice to the listener held by
 * BaseListenerDialog. onCreateView inflates the layout and routes both buttons to this fragment.
 * onClick maps the left button to onNegativeClick and the right button to onPositiveClick, then
 * dismisses the dialog.
 */
package com.valvavo.android.view.widget.render;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.view.dialog.BaseListenerDialog;

public class PermissionDialogFragment extends BaseListenerDialog<PermissionDialogFragment.PermissionListener> implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission_request, null);
        bindButtons(view);
        return view;
    }

    private void bindButtons(View view) {
        view.findViewById(R.id.btn_dialog_left_orange).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_right_semi_orange).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_left_orange:
                if (listener != null) {
                    listener.onNegativeClick();
                }
                break;
            case R.id.btn_dialog_right_semi_orange:
                if (listener != null) {
                    listener.onPositiveClick();
                }
                break;
        }
        // This runs after the switch, so the dialog closes even when no listener is set. Allowing
        // state loss avoids an exception if the click arrives after the host has saved its state.
        dismissAllowingStateLoss();
    }

    public interface PermissionListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
