package com.valvavo.android.api;

import com.valvavo.android.cache2.Event2;

/**
 * Interface for request results.
 * 
 * @param <T> the request type delivered to the listener
 */
public interface RequestListener<T extends BaseRequest> extends Event2 {
	/**
	 * Called with the finished request after either a response or an error.
	 */
	public void executeResult(T request);
}
