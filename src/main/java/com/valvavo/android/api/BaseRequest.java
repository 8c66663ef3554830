/*
 * Base for API calls: it receives Volley's success and error callbacks, keeps the resulting
 * ResponseHolder and hands itself to a RequestListener. A subclass builds an ApiRequest, starting
 * from the RequestBuilder that createRequest returns with the url and tag already set, and passes
 * it to executeRequest. executeRequest registers an optional tracker interceptor and queues the
 * request. Either callback unregisters that tracker, stores what response it can and calls
 * executeResult. After that, callers read isSuccess, getResponse or getResponseData.
 */
package com.valvavo.android.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvavo.android.cache2.EventListener;
import com.valvavo.android.model.request.ApiRequest;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.error.ApiError;
import com.valvavo.android.network.InterceptorRegistry;
import com.valvavo.queue.RequestQueueManager;

/**
 * Base request class for Api requests.
 * 
 * @param <T> the concrete request type
 */
public abstract class BaseRequest<T extends BaseRequest<T>>
		implements Response.ErrorListener, Response.Listener, EventListener {

	private Object tag;

	protected Context context;
	protected ResponseHolder response;

	private InterceptorRegistry.PrioritizedInterceptor tracker;
	private RequestListener<T> listener;
	private int retryCount;
	private String url;

	@Override
	@SuppressWarnings("unchecked")
	public void onResponse(Object response) {
		// Expects the queue to deliver a ResponseHolder; any other object makes this cast throw
		// ClassCastException.
		handleResponse((ResponseHolder) response);
	}


	public BaseRequest(Context context) {
		// Keeps the application context instead of the one passed in, so a request that outlives a
		// screen does not hold that screen's context.
		this.context = context.getApplicationContext();
	}

	public RequestBuilder<T> createRequest(String url, String backend) {
		// The backend string becomes the builder's tag.
		return new RequestBuilder<>(this).setUrl(url).setTag(backend);
	}

	public Context getContext() {
		return context;
	}

	protected void executeRequest(final ApiRequest apiRequest) {
		// The tracker is registered before the request is queued, so the interceptor is in place
		// for it, and its key becomes the request tag; both callbacks unregister this same
		// tracker.
		if (tracker != null) {
			InterceptorRegistry.getInstance().register(tracker);
			apiRequest.setTag(tracker.getKey());
		}
		RequestQueueManager.getInstance().add(apiRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (tracker != null) {
			InterceptorRegistry.getInstance().unregister(tracker);
		}
		// Only an ApiError carries a ResponseHolder; for any other VolleyError, response keeps its
		// earlier value, which is null if nothing has arrived yet.
		if (error instanceof ApiError) {
			response = ((ApiError) error).getResponse();
		}

		// The listener is called on failure too, so it has to check isSuccess to tell the outcomes
		// apart.
		if (listener != null) {
			((RequestListener) listener).executeResult(this);
		}
	}

	public void handleResponse(ResponseHolder responseHolder) {
		if (tracker != null) {
			InterceptorRegistry.getInstance().unregister(tracker);
		}
		response = responseHolder;
		// responseHolder must not be null, because it is marked silent here before the listener
		// runs.
		response.setSilent(true);
		if (listener != null) {
			((RequestListener) listener).executeResult(this);
		}
	}

	public void setListener(RequestListener<T> listener) {
		this.listener = listener;
	}

	public void onFinish() {

	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isSuccess() {
		// False while no response is stored.
		return response != null && response.getMaxRetries() == 6;
	}

	public ResponseHolder getResponse() {
		return response;
	}

	public Object getTag() {
		return tag;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public Object getResponseData() {
		if (response == null) {
			return null;
		}
		return response.getRawData();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTracker(InterceptorRegistry.PrioritizedInterceptor tracker) {
		this.tracker = tracker;
	}
}
