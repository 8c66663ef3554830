/*
 * Runs a list of tasks, either all at once or one after another, and reports to one callback once
 * the chain has an answer. Each task reports back through executeResult, and its ResponseHolder
 * replaces the one held here while keeping the request id stored as the page index. A result from
 * a task that is not cancelled and whose status value is not 6 ends the chain and fires the
 * callback; otherwise the callback fires when no tasks remain. Setters return T so calls can be
 * chained, and tasks, callback, payload and request id are set before execute.
 */
package com.valvavo.android.api;

import android.content.Context;

import com.valvavo.android.cache2.Event2;
import com.valvavo.android.cache2.EventListener;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.request.ApiRequest;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.filter.FilterState;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ChainedRequest<T extends ChainedRequest<T>>
        implements EventListener, RequestListener {

    private int requestId;
    private ArrayList<BaseRequest> pendingTasks;
    private ResultCallback2<T> callback;
    /**
     * Cleared by the first result that ends the chain, after which handleParallel and
     * handleSequential fire no further callbacks.
     */
    boolean chainActive = true;
    private boolean sequential = false;
    private Object payload;
    /**
     * Replaced by each incoming holder in updateResponse; set at construction, so getResponse has
     * a holder before any result arrives.
     */
    private ResponseHolder response = new ResponseHolder();

    public ChainedRequest() {
        response.setCallback(new FilterState());
    }

    private T runTasks(ArrayList<BaseRequest> tasks) {
        if (tasks != null) {
            // Each task gets this object as its listener before performRequest, so its result
            // comes back to executeResult.
            for (BaseRequest task : new ArrayList<BaseRequest>(tasks)) {
                try {
                    task.setListener(this);
                    performRequest(task);
                } catch (Exception e) {
                    // The loop walks a copy, so removing the task from the list here does not
                    // disturb the loop.
                    tasks.remove(task);
                }
            }
        }
        return (T) this;
    }

    @Override
    public void executeResult(BaseRequest result) {
        // The cast means every task in the list must be a RequestTask.
        onTaskResult((RequestTask) result);
    }

    private T runTasksSequential(ArrayList<BaseRequest> tasks) {
        sequential = true;
        if (tasks != null) {
            // Only the first task starts here; each later one is started by handleSequential or
            // runTask once the task before it is done.
            BaseRequest task = tasks.get(0);
            runTask(task);
        }
        return (T) this;
    }

    public T setTasks(RequestTask... tasks) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that results
        // can remove from.
        pendingTasks = new ArrayList<BaseRequest>(Arrays.asList(tasks));
        return (T) this;
    }

    public T setTasks(ArrayList<BaseRequest> tasks) {
        // Copied, so the removals made as results arrive leave the caller's list untouched.
        pendingTasks = new ArrayList<BaseRequest>(tasks);
        return (T) this;
    }

    public T setSequential(boolean sequential) {
        this.sequential = sequential;
        response.setEnabled(sequential);
        return (T) this;
    }

    public void execute() {
        // The network check uses Valvavo.getInstance() as its Context.
        if (hasInternet(Valvavo.getInstance())) {
            if (sequential) {
                runTasksSequential(pendingTasks);
            } else {
                runTasks(pendingTasks);
            }
        } else {
            // With no network no task runs. The callback, if set, gets an offline holder at once.
            updateResponse(buildOfflineResponse());
            if (callback != null) {
                ((ResultCallback2<T>) callback).executeResult((T) this);
            }
        }
    }

    private ResponseHolder buildOfflineResponse() {
        ResponseHolder holder = new ResponseHolder();
        // The payload set before execute becomes the offline holder's extra.
        holder.setExtra(payload);
        holder.setMessage("Internet not available. Please check your network settings.");
        holder.setRequestId("Internet not available. Please check your network settings.");
        // Status value 8, not 6, so hasError and isSuccess report false for this holder.
        holder.setMaxRetries(8);
        holder.setCallback(new FilterState());
        return holder;
    }

    private boolean hasInternet(Context context) {
        return AppHelper.isNetworkConnected(context);
    }

    private void runTask(BaseRequest task) {
        try {
            task.setListener(this);
            performRequest(task);
        } catch (Exception e) {
            // When a task fails to start it is dropped from the list. No result arrives for it,
            // so the next task is started here, or the callback fires if none remain.
            pendingTasks.remove(task);
            if (pendingTasks.isEmpty()) {
                if (callback != null) {
                    ((ResultCallback2<T>) callback).executeResult((T) this);
                }
            } else {
                runTask(pendingTasks.get(0));
            }
        }
    }

    public void onTaskResult(RequestTask result) {
        if (sequential) {
            handleSequential(result);
        } else {
            handleParallel(result);
        }
    }

    private void handleParallel(RequestTask task) {
        // The task is removed first, so that pendingTasks.isEmpty() below is true on the last
        // result.
        pendingTasks.remove(task);
        // Unlike handleSequential, the holder is replaced only when handleDirect's test passes.
        handleDirect(task);
        if (chainActive) {
            // Suppose there are three tasks and the second returns status 8 without being
            // cancelled. The callback fires at that point; the third result may still replace the
            // holder but fires nothing, since chainActive is false.
            if (task.getResponse().getMaxRetries() != 6
                    && !task.isCancelled()) {
                chainActive = false;
                if (callback != null) {
                    ((ResultCallback2<T>) callback).executeResult((T) this);
                }
            } else {
                if (pendingTasks.isEmpty()) {
                    if (callback != null) {
                        ((ResultCallback2<T>) callback).executeResult((T) this);
                    }
                }
            }
        }
    }

    private void handleSequential(RequestTask task) {
        pendingTasks.remove(task);
        // Every result replaces the holder here, even one from a cancelled task.
        updateResponse(task.getResponse());
        if (chainActive) {
            if (task.getResponse().getMaxRetries() != 6
                    && !task.isCancelled()) {
                chainActive = false;
                if (callback != null) {
                    ((ResultCallback2<T>) callback).executeResult((T) this);
                }
            } else {
                if (pendingTasks.isEmpty()) {
                    if (callback != null) {
                        ((ResultCallback2<T>) callback).executeResult((T) this);
                    }
                } else {
                    // The next task starts only after this one answered with status 6 or was
                    // cancelled. With tasks A, B and C, if B returns 8, the callback fires and C
                    // never starts.
                    runTask(pendingTasks.get(0));
                }
            }
        }
    }

    private void updateResponse(ResponseHolder response) {
        // The incoming holder takes the current page index, so the id from setRequestId survives
        // each replacement.
        response.setPageIndex(this.response.getPageIndex());
        this.response = response;
        // A holder with no extra falls back to the payload.
        this.response.setExtra(response.getExtra() != null ?
                response.getExtra() : getPayload());
        this.response.setMaxRetries(response.getMaxRetries());
        this.response.setCallback(response.getCallback());
    }

    private void handleDirect(RequestTask task) {
        // The holder is kept only when the task is cancelled, its own status is not 6 and the
        // current holder already has status 6, so a cancelled task cannot replace a status 6
        // answer with another status.
        boolean successWithData = !task.cancelled;
        if (successWithData || task.getResponse() != null &&
                task.getResponse().getMaxRetries() == 6
                || this.response.getMaxRetries() != 6) {
            updateResponse(task.getResponse());
        }
    }

    /**
     * Subclasses send the task here; an exception thrown from it counts the task as failed to
     * start.
     */
    protected abstract void performRequest(BaseRequest task);

    public int getRequestId() {
        return requestId;
    }

    public T setRequestId(int requestId) {
        this.requestId = requestId;
        // updateResponse carries this page index into every later holder; ApiLoader.cacheSegment
        // reads it as 185 for pre-init.
        this.response.setPageIndex(getRequestId());
        return (T) this;
    }

    public ResponseHolder getResponse() {
        return response;
    }

    public Object getResponseData() {
        return response == null ? null : response.getRawData();
    }

    public T setCallback(ResultCallback2<T> callback) {
        this.callback = callback;
        return (T) this;
    }

    // The screens call the setters above under these names too.
    public T setListener(ResultCallback2<T> callback) {
        return setCallback(callback);
    }

    public T setResultCallback(ResultCallback2<T> callback) {
        return setCallback(callback);
    }

    public T withCallback(ResultCallback2<T> callback) {
        return setCallback(callback);
    }

    public T performRequest(ResultCallback2<T> callback) {
        return setCallback(callback);
    }

    public T onTaskResult(ResultCallback2<T> callback) {
        return setCallback(callback);
    }

    /**
     * These four names all set the request id through setRequestId.
     */
    public T setRetryCount(int requestId) {
        return setRequestId(requestId);
    }

    public T setRequestCode(int requestId) {
        return setRequestId(requestId);
    }

    public T setPageIndex(int requestId) {
        return setRequestId(requestId);
    }

    public T setRequestType(int requestId) {
        return setRequestId(requestId);
    }

    /**
     * Both methods give the same answer: true only when a holder exists and its status value is 6.
     */
    public boolean isSuccess() {
        return hasError();
    }

    public boolean hasError() {
        return response != null
                && response.getMaxRetries() == 6;
    }

    public T setPayload(Object payload) {
        this.payload = payload;
        return (T) this;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * executeRequest hands the stored holder to the request's response handler and keeps the
     * request. Only onFinish passes that request to the base executeRequest, so onFinish must come
     * after executeRequest.
     */
    public static class RequestTask extends BaseRequest<RequestTask> {
        private ResponseHolder responseHolder;
        private boolean cancelled;
        private ApiRequest apiCall;

        public RequestTask(Context context, ResponseHolder responseHolder) {
            super(context);
            this.responseHolder = responseHolder;
        }

        @Override
        protected void executeRequest(ApiRequest req) {
            req.getResponseHandler().accept(responseHolder);
            this.apiCall = req;
        }

        @Override
        public void onFinish() {
            super.executeRequest(apiCall);
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public RequestTask setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }

    public static class PrefixedUrlTask extends RequestTask {

        public PrefixedUrlTask(Context context, ResponseHolder responseHolder) {
            super(context, responseHolder);
        }

        @Override
        public RequestBuilder<RequestTask> createRequest(String url,
                String apiName) {
            url = url != null && !url.toLowerCase().startsWith("http") ? (AppHelper.getBaseUrl() + url) : url;
            return super.createRequest(url, apiName);
        }
    }

    /**
     * Bound to the request class, so each callback receives the concrete subclass that ran.
     */
    public interface ResultCallback2<T extends ChainedRequest> extends Event2 {
        void executeResult(T request);
    }
}
