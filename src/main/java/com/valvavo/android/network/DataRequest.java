package com.valvavo.android.network;

import android.content.Context;

import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.util.Logger;
import com.valvavo.network2.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Response;

/**
 * A call of the older request stack: the URL, method (0 GET, 1 POST, 2 PUT, 3 DELETE) and body
 * are set by chained calls; send and execute run it off the calling thread. The answer becomes an
 * {@link ApiResponse}: type = the request code, status and subType = 6 for a 2xx answer, 5 for an
 * error answer, 1 for no answer; errors and message from the body, data from the parser run on the
 * body's "data" object. The callback then gets this request.
 */
public class DataRequest extends ServiceRequest {

    /** Turns the "data" object of an answer into the response's data. */
    public interface Parser {
        Object parse(JSONObject data);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private String url;
    private String tag;
    private String body;
    private int method;
    private int requestCode;
    private Parser parser;
    private RequestCallback callback;

    public DataRequest(Context context) {
        this.context = context;
    }

    public DataRequest setUrl(String url, String tag) {
        this.url = url;
        this.tag = tag;
        return this;
    }

    public DataRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public DataRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public DataRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    public DataRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public DataRequest setParser(Parser parser) {
        this.parser = parser;
        return this;
    }

    public DataRequest setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public void send() {
        execute();
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                response = call();
                // Results are handed back on the main thread, as the request queue does (callers toast).
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.executeResult(DataRequest.this);
                        }
                    }
                });
            }
        });
    }

    private ApiResponse call() {
        HttpClient.HttpMethod[] methods = HttpClient.HttpMethod.values();
        HttpClient.RequestBuilder request = new HttpClient.RequestBuilder(url)
                .setTag(tag)
                .setMethod(methods[Math.max(0, Math.min(method, methods.length - 1))]);
        if (body != null) {
            request.setBody(body);
        }
        try (Response answer = HttpClient.getDefaultInstance().executeSync(request)) {
            String text = answer.body() == null ? "" : answer.body().string();
            JSONObject json = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            int code = answer.isSuccessful() ? 6 : 5;
            ApiResponse result = new ApiResponse();
            result.setRequestCode(requestCode);
            result.setType(requestCode);
            result.setSubType(code);
            result.setStatus(new ApiResponse.Status(code, answer.isSuccessful()));
            result.setRawJson(text);
            result.setMessage(json.optString("message", null));
            result.setErrors(readErrors(json.opt("errors")));
            if (parser != null && answer.isSuccessful()) {
                JSONObject data = json.optJSONObject("data");
                result.setData(parser.parse(data != null ? data : json));
            }
            return result;
        } catch (IOException | org.json.JSONException | RuntimeException e) {
            Logger.error("Request " + requestCode + " failed: " + e.getMessage());
            return null;
        }
    }

    private static ArrayList<String> readErrors(Object errors) {
        ArrayList<String> list = new ArrayList<>();
        if (errors instanceof JSONArray) {
            JSONArray array = (JSONArray) errors;
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                list.add(item instanceof JSONObject ? ((JSONObject) item).optString("message") : String.valueOf(item));
            }
        } else if (errors instanceof String) {
            list.add((String) errors);
        }
        return list;
    }
}
