/*
 * Generic dialog driven by DialogParams. The params are given through setData, saved into instance
 * state and restored both in onCreate and in onViewStateRestored. The params decide whether the
 * dialog can be cancelled and whether the instance is retained. The params also supply the dialog
 * id passed to every listener callback. Subclasses inflate their own layout and then call
 * setupButtons or setupSizingInfo. Those methods wire clicks that close the dialog and then notify
 * the listener, and they turn on links in the message when the listener allows it.
 */
package com.valvavo.android.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class DataDialog extends BaseListenerDialog<DataDialog.DialogListener> {

	/**
	 * Null until setData is called or a saved copy is restored. setupButtons, setupMessageLinks
	 * and setupSizingInfo read it without a null check, so they must only be called when it is
	 * set.
	 */
	protected DialogParams data;
	/**
	 * Filled by addExtra and never written to instance state, so the extras are lost when the
	 * dialog is recreated.
	 */
	private ArrayList<Object> extras;

	public void setData(final DialogParams data) {
		this.data = data;
	}

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
		// A saved copy replaces whatever setData supplied, and this must happen before the retain
		// flag is read from the data.
		restoreData(savedInstanceState);
		if (data != null) {
			// Retaining the instance follows the params' animated flag.
			setRetainInstance(data.isAnimated());
		}
	}

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the dialog opens.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (data != null) {
			// Both the back key and a touch outside the dialog follow the same cancelable flag.
			setCancelable(data.isCancelable());
			getDialog().setCanceledOnTouchOutside(data.isCancelable());
		}
		// The default DialogFragment view is null; subclasses supply the real layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (data == null) {
			return;
		}
	}

	protected void setupButtons(final View view) {
		// A positive label that is empty leaves the right button as the layout defines it, whereas
		// an empty negative label hides the left button.
		if (!TextUtils.isEmpty(data.getPositiveButton())) {
			setupPositiveButton((CustomFontTextView) view.findViewById(R.id.btn_dialog_right_semi_orange));
		}
		if (!TextUtils.isEmpty(data.getNegativeButton())) {
			setupNegativeButton((CustomFontTextView) view.findViewById(R.id.btn_dialog_left_orange));
		} else {
			view.findViewById(R.id.btn_dialog_left_orange).setVisibility(View.GONE);
		}
		setupMessageLinks(view);
	}

	public void setupMessageLinks(final View view) {
		// Link clicks are enabled only when the listener reports that they are clickable for this
		// dialog id.
		if ((listener) != null && (listener).isUrlClickable(data.getDialogId(), this)) {
			enableLinkMovement((CustomFontTextView) view.findViewById(R.id.tv_message));
		}
	}

	private void setupPositiveButton(final CustomFontTextView v) {
		v.setText(data.getPositiveButton());
		v.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				// Clicks that arrive after the activity is gone or finishing are ignored.
				// Otherwise the dialog closes first and the listener is notified afterwards.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dismiss();
				if (listener != null) {
					(listener).onDialogPositiveClick(data.getDialogId(), DataDialog.this, v);
				}
			}
		});
	}

	private void setupNegativeButton(final CustomFontTextView v) {
		v.setText(data.getNegativeButton());
		v.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dismiss();
				if (listener != null) {
					(listener).onDialogNegativeClick(data.getDialogId(), DataDialog.this, v);
				}
			}
		});
	}

	private void enableLinkMovement(final CustomFontTextView txtvMessage) {
		if (txtvMessage != null) {
			txtvMessage.setMovementMethod(new LinkMovementMethod() {
				@Override public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
					final int action = event.getAction();
					// Only down and up events are examined; moves and cancels go straight to the
					// default handling.
					if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
						final int x = (int) event.getX();
						final int y = (int) event.getY();
						// Touch coordinates become layout coordinates by removing padding and
						// adding scroll. For example, x 120 with 20 of left padding and scrollX 0
						// gives 100.
						int xx = x - widget.getTotalPaddingLeft();
						int yy = y - widget.getTotalPaddingTop();
						xx += widget.getScrollX();
						yy += widget.getScrollY();
						final Layout layout = widget.getLayout();
						final int line = layout.getLineForVertical(yy);
						final int off = layout.getOffsetForHorizontal(line, xx);
						// A zero-length range at the offset returns the clickable spans that cover
						// the touched character.
						final ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

						if (link.length != 0) {
							if (action == MotionEvent.ACTION_UP) {
								// On up, only a URLSpan closes the dialog and reports its URL. Any
								// other clickable span is consumed at the return below without its
								// onClick being run. The listener was non-null when links were
								// enabled.
								if (link[0] instanceof URLSpan) {
									dismiss();
									(listener).onDialogUrlClick(data.getDialogId(), DataDialog.this, ((URLSpan) link[0]).getURL());
									return true;
								}
							} else if (action == MotionEvent.ACTION_DOWN) {
								// On down, the link's text is selected as a pressed highlight.
								Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
							}
							return true;
						} else {
							// A touch that is not on a link clears any highlight before the
							// default handling.
							Selection.removeSelection(buffer);
						}
					}
					return super.onTouchEvent(widget, buffer, event);
				}
			});
		}
	}

	/**
	 * Shows the params' message in the sizing-info view. A click on that view closes the dialog
	 * and passes the view to onDialogTitleSideClick. An empty message makes the view INVISIBLE, so
	 * its space in the layout is kept.
	 */
	protected void setupSizingInfo(final View view) {
		if (!TextUtils.isEmpty(data.getMessage())) {
			TextView textView = (TextView) view.findViewById(R.id.txtv_sizing_info);
			textView.setVisibility(View.VISIBLE);
			textView.setText(data.getMessage());
			if (data.getArguments() != null) {
				// The "short_list_item_sku" argument, when not blank, is stored as the view's tag,
				// where the click callback can read it from v.
				if (!StringHelper.isBlank(data.getArguments().getString("short_list_item_sku"))) {
					textView.setTag(data.getArguments().getString("short_list_item_sku"));
				}
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(final View v) {
					dismiss();
					if (listener != null) {
						(listener).onDialogTitleSideClick(data.getDialogId(), DataDialog.this, v);
					}
				}
			});
		} else {
			((TextView) view.findViewById(R.id.txtv_sizing_info)).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each callback receives the dialog id from the params, so one listener can serve several
	 * dialogs.
	 */
	public interface DialogListener {
		boolean isUrlClickable(int dialogId, DialogFragment dialog);

		void onDialogNegativeClick(int dialogId, DialogFragment dialog, View v);

		void onDialogPositiveClick(int dialogId, DialogFragment dialog, View v);

		void onDialogTitleSideClick(int dialogId, DialogFragment dialog, View v);

		void onDialogUrlClick(int dialogId, DialogFragment dialog, String url);

		void onDialogListItemClick(int dialogId, DialogFragment dialog, AdapterView<?> adapterView, View v, int position, long id);
	}

	@Override public void onSaveInstanceState(final Bundle outState) {
		if (data != null) {
			// A state saved without this key makes restoreData set data to null, because
			// getParcelable returns null for a missing key.
			outState.putParcelable("_EXTRA_DIALOG_DATA", data);
		}
		super.onSaveInstanceState(outState);
	}

	@Override public void onViewStateRestored(final Bundle savedInstanceState) {
		// Restores the data again before the views restore their own state.
		restoreData(savedInstanceState);
		super.onViewStateRestored(savedInstanceState);
	}

	protected void restoreData(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			data = savedInstanceState.getParcelable("_EXTRA_DIALOG_DATA");
		}
	}

	@Deprecated public ArrayList<Object> getExtras() {
		return extras;
	}

	/**
	 * A non-null listener goes through the base, which marks it explicit; null is stored
	 * directly, so onAttach may still resolve a listener.
	 */
	@Override public void setListener(final DialogListener listener) {
		if (listener != null) {
			super.setListener(listener);
		} else {
			this.listener = listener;
		}
	}

	public DataDialog addExtra(final Object object) {
		if (extras == null) {
			// Created on the first add; each call appends one item and returns this for chaining.
			extras = new ArrayList<Object>(1);
		}
		extras.add(object);
		return this;
	}

}
