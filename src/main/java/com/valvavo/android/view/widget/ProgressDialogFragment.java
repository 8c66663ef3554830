/*
 * Shows an indeterminate spinner ProgressDialog with no title, configured from fragment arguments
 * and retained across configuration changes. onCreate() reads the cancelable flag and the body
 * text, onCreateDialog() builds the dialog with that text, and setBodyText() updates the message
 * of a live dialog.
 */
package com.valvavo.android.view.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valvavo.android.R;

/**
 * Retained dialog fragment showing an indeterminate progress dialog
 *
 *
 */
public class ProgressDialogFragment extends android.support.v4.app.DialogFragment {

	private String bodyText;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created. A missing boolean key reads as
		// false, and a missing text reads as null.
		boolean cancelable = getArguments().getBoolean("cancelable");
		bodyText = getArguments().getString("body_text");
		setCancelable(cancelable);
		setRetainInstance(true);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Before the dialog exists, or when it is not a ProgressDialog, the call is ignored and the
	 * text is not kept for later.
	 */
	public void setBodyText(String text) {
		if (getDialog() == null)
			return;
		if (!(getDialog() instanceof ProgressDialog))
			return;
		bodyText = text;
		((ProgressDialog) getDialog()).setMessage(text);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
		progressDialog.setMessage(this.bodyText);
		progressDialog.setIndeterminate(true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				// Returning true consumes camera and search key presses while the dialog is
				// showing; all other keys keep their default handling.
				if (keyCode == KeyEvent.KEYCODE_CAMERA)
					return true;
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_spinner_for_progressbar));
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return progressDialog;
	}

	public void onDestroyView() {
		Dialog dialog = getDialog();
		// For a retained fragment, clearing these keeps the dialog's dismissal during view
		// teardown from reaching the fragment's dismiss handling, so the fragment survives a
		// configuration change.
		if ((dialog != null) && (getRetainInstance())) {
			dialog.setDismissMessage(null);
			dialog.setOnDismissListener(null);
		}
		super.onDestroyView();
	}
}
