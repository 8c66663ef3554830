package com.valvavo.android.util;

import com.valvavo.android.model.response.TimingInfo;

/**
 * Represents a one time callback.
 */
public class OneTimeCallback {

	/**
	 * The Callback interface.
	 */
	public interface ResponseListener {

		/**
		 * Invoked with the one time response.
		 *
		 * @param timingInfo
		 */
		public void onResponse(TimingInfo timingInfo);
	}

	/**
	 * The one time callback listener.
	 */
	private ResponseListener callback;

	/**
	 * The constructor sets the callback.
	 *
	 * @param callback
	 */
	public OneTimeCallback(ResponseListener callback) {
		// A null callback here would throw when the manager notifies it.
		this.callback = callback;
	}

	/**
	 * The getter for the callback.
	 */
	public ResponseListener getCallback() {
		return callback;
	}
}
