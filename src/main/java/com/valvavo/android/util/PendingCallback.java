package com.valvavo.android.util;

/**
 * Represents a callback that should be invoked when a pending action
 * completes.
 */
public class PendingCallback {

	/**
	 * Represents the callback.
	 */
	public interface ResultListener {
		public void onSuccess(Object tag);

		public void onFailure(Object tag);
	}

	private ResultListener listener;
	private Object tag;
	private boolean showErrorOnFail;

	/**
	 * Construct an instance with a listener.
	 *
	 * @param listener
	 */
	public PendingCallback(ResultListener listener) {
		// Callbacks built without the flag show an error on failure by default.
		this(listener, true, null);
	}

	/**
	 * Construct an instance with a listener and tag.
	 *
	 * @param listener
	 * @param tag
	 */
	public PendingCallback(ResultListener listener, Object tag) {
		this(listener, true, tag);
	}

	/**
	 * Construct an instance with a listener, error flag and tag.
	 *
	 * @param listener
	 * @param showErrorOnFail
	 * @param tag
	 */
	public PendingCallback(
			ResultListener listener,
			boolean showErrorOnFail,
			Object tag) {

		this.listener = listener;
		this.showErrorOnFail = showErrorOnFail;
		this.tag = tag;
	}

	/**
	 * Get the listener.
	 */
	public ResultListener getListener() {
		return listener;
	}

	/**
	 * Get the tag.
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * When true, a failed sale check also opens the cart block page.
	 */
	public boolean shouldShowError() {
		return showErrorOnFail;
	}
}
