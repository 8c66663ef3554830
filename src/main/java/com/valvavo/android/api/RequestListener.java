package com.valvavo.android.api;

import com.valvavo.android.api.cache2.ResultCallback;

/**
 * Interface for request results.
 * 
 * @param <T> the request type delivered to the listener
 */
public interface RequestListener<T extends BaseRequest> extends ResultCallback {
	/**
	 * Called with the finished request after either a response or an error.
	 */
	public void executeResult(T request);
}
