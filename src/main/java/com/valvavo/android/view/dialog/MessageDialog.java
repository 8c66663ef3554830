/*
 * Message box built from DialogParams through newInstance. A request code of 0 shows the image
 * variant, without message or buttons. Any other code shows the title, the header text as the
 * message and the buttons. The header is rendered as HTML when the params are dismissable, and its
 * gravity comes from the theme id. A recreated instance inflates nothing, and an instance with no
 * params closes itself on attach.
 */
package com.valvavo.android.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.util.StringHelper;

/**
 * A basic message Box.
 */
public class MessageDialog extends DataDialog {

	/**
	 * The name reads backwards: true hides both buttons and sets up only message links, while
	 * false wires the buttons through setupButtons. The value is saved in instance state.
	 */
	private boolean showDialogButtons;

	public void setShowDialogButtons(boolean showDialogButtons) {
		this.showDialogButtons = showDialogButtons;
	}

	/**
	 * Creates the message dialog.
	 *
	 * @param dialogParams
	 *            the dialog params
	 * @return the message dialog
	 */
	public static MessageDialog newInstance(final DialogParams dialogParams) {
		// The params are kept only in a field, not in the arguments; DataDialog saves them in
		// instance state.
		final MessageDialog messageDialog = new MessageDialog();
		messageDialog.setData(dialogParams);
		return messageDialog;
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved after the base class so that both the data and this flag end up in the same
		// bundle.
		outState.putBoolean("show_pop_up_dialog_buttons", showDialogButtons);
	}

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The base result is ignored; it only applies the keyboard and cancel settings.
		super.onCreateView(inflater, container, savedInstanceState);
		if (savedInstanceState != null) {
			showDialogButtons = savedInstanceState.getBoolean("show_pop_up_dialog_buttons");
			// On recreation no layout is inflated, and the restored dialog has no content view.
			return null;
		}
		final View view = inflater.inflate(R.layout.alert_message_dialog, container, false);

		if (data != null) {
			final String title = data.getTitle();
			// A blank title hides both the title row and the title text.
			if (StringHelper.isBlank(title)) {
				view.findViewById(R.id.linear_title_common_dialog).setVisibility(View.GONE);
				view.findViewById(R.id.title_common_dialog).setVisibility(View.GONE);
			} else {
				((TextView) view.findViewById(R.id.title_common_dialog)).setText(title);
			}
			// Request code 0 selects the image variant, which has a second title and no message or
			// buttons.
			if (data.getRequestCode() == 0) {
				view.findViewById(R.id.title_common_dialog).setVisibility(View.GONE);
				view.findViewById(R.id.image).setVisibility(View.VISIBLE);
				view.findViewById(R.id.title_common_dialog1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
				view.findViewById(R.id.tv_message).setVisibility(View.GONE);

			} else {
				view.findViewById(R.id.title_common_dialog).setVisibility(View.VISIBLE);
				view.findViewById(R.id.image).setVisibility(View.GONE);
				view.findViewById(R.id.layout_buttons).setVisibility(View.VISIBLE);
				view.findViewById(R.id.title_common_dialog1).setVisibility(View.GONE);
				final TextView textViewMessageDialog = (TextView) view.findViewById(R.id.tv_message);
				textViewMessageDialog.setVisibility(View.VISIBLE);

				// Dismissable params render the header as HTML and make the message focusable and
				// clickable. Either way, the message's gravity is then set from getThemeId().
				if (data.isDismissable()) {
					textViewMessageDialog.setText(Html.fromHtml(data.getHeader()));
					textViewMessageDialog.setFocusable(true);
					textViewMessageDialog.setClickable(true);
					textViewMessageDialog.setEnabled(true);
					textViewMessageDialog.setFocusableInTouchMode(true);

				} else {
					textViewMessageDialog.setText(data.getHeader());
				}

				((TextView) view.findViewById(R.id.tv_message)).setGravity(data.getThemeId());

				if (!showDialogButtons) {
					setupButtons(view);
				} else {
					view.findViewById(R.id.btn_dialog_left_orange).setVisibility(View.GONE);
					view.findViewById(R.id.btn_dialog_right_semi_orange).setVisibility(View.GONE);
					setupMessageLinks(view);
				}
			}
		}
		return view;
	}

	@Override public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if (data == null) {
			// onAttach runs before onCreate restores saved data, so a recreated instance that is
			// not retained has null data here and is closed. Allowing state loss avoids an
			// exception when state has already been saved.
			dismissAllowingStateLoss();
		}
	}
}
