/*
 * Base class for dialog fragments, with the type parameter as their callback interface. Results of
 * tracked requests are passed to handleResult, and block callbacks go to onBlock; both do nothing
 * unless a subclass overrides them. A dialog recreated from saved state posts itself to the event
 * bus under its class name. The listener is looked up in onAttach only when setListener was never
 * called with a value.
 */
package com.valvavo.android.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.cache2.Event2;
import com.valvavo.android.cache2.EventBus;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.BlockListener;

// Resolves the listener from the launcher tag, the target fragment or the activity when none was set explicitly.
public abstract class BaseListenerDialog<T> extends DialogFragment implements RequestListener, BlockListener, Event2 {

	protected T listener;
	/**
	 * Becomes true once a non-null listener is set, and from then on onAttach leaves the listener
	 * alone. The flag is not saved, so a recreated instance looks up its listener again.
	 */
	private boolean listenerSet = false;

	@Override public void executeResult(final BaseRequest request) {
		// Every request delivered here is cast to TrackedRequest, so any other request type throws
		// ClassCastException.
		handleResult((TrackedRequest) request);
	}

	public String getClassName() {
		return this.getClass().getName();
	}

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the title bar and keeps whatever theme the fragment already has.
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
		if (savedInstanceState != null) {
			// Posted only when restoring from saved state, so that a recreated instance announces
			// itself under getClassName().
			new EventBus().post(getClassName(), this);
		}
	}

	public T getListener() {
		return listener;
	}

	public void setListener(final T listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Listener can not be null.");
		}
		listenerSet = true;
		this.listener = listener;
	}

	@Override public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (!listenerSet) {
			final String tag = getLauncherTag(activity);
			if (!StringHelper.isBlank(tag)) {
				// The fragment found by the launcher tag is used even when it is null, and the
				// target fragment and the activity are then not consulted.
				listener = (T) getFragmentManager().findFragmentByTag(tag);
				return;
			}
			// A target fragment takes precedence over the hosting activity.
			final Fragment parent = getTargetFragment();
			try {
				if (parent != null) {
					listener = (T) parent;
				} else {
					listener = (T) activity;
				}
			} catch (final ClassCastException e) {
				throw new ClassCastException((parent == null ? activity.toString() : parent.toString()) + " must implement " + "Listener");
			}
		}
	}

	protected String getLauncherTag(final Activity activity) {
		final Bundle extras = getArguments();
		if (extras != null) {
			// Returns null when the arguments lack the key.
			return extras.getString("launcher_tag");
		}
		return null;
	}

	@Override public void onDestroyView() {
		// For a retained dialog, clearing the dismiss message stops the dialog's teardown on a
		// configuration change from being reported as a dismiss, which would otherwise remove the
		// retained fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	// Does nothing by default.
	public void handleResult(final TrackedRequest request) {
	}

	// Does nothing by default.
	@Override public void onBlock(final ResponseHolder result) {
	}
}
