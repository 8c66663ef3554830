/*
 * Serves both as an OkHttp interceptor that handles ETag revalidation and as a parser that turns a
 * "data" array of widget sections into a ResponseStore. In intercept, a request with a non-blank
 * If-None-Match header is answered locally with a synthesized 304 and never reaches the network.
 * Otherwise any tag is also sent as an "etag" query parameter and the call proceeds. A 200 body is
 * read once and re-wrapped. A meta.ETag in the JSON turns the response into a tagged 200 when data
 * has entries, or a 304 when it does not, and the inherited use-cache flag is set to match.
 * parseResponse feeds each section through WidgetSectionParser2 and returns the store entry for
 * apiName.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.model.response.store.ResponseStore;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ETagCacheInterceptor extends CacheAwareParser {

    private Context context;
    protected String HEADER_IF_NONE_MATCH = "If-None-Match";
    protected int requestType;
    protected String apiName;

    public ETagCacheInterceptor(Context context,int type,String revApiName) {
        this.context = context;
        this.requestType = type;
        this.apiName = revApiName;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        // This is a one-element array holding only the store entry looked up by apiName; sections
        // under other titles stay in the local store and are reached through RemoteConfig.
        ProductGroup[] groups = new ProductGroup[1];
        ResponseStore store = new ResponseStore();
        storeResponse(store,response);
        groups[0] = store.getEntry(apiName);
        return groups;
    }

    /**
     * Each object in the data array is walked key by key, and every value that is a JSON object is
     * parsed as a section. Sections are stored by title, and those whose SelectionItem received
     * details are also collected, in insertion order, into a SelectionGroup that is set as the
     * store's context.
     */
    private void storeResponse(ResponseStore store, JSONObject jResponse) {
        if (jResponse == null) return;
        try {
            JSONArray content = jResponse.optJSONArray("data");
            if (content != null) {
                int size = content.length();
                // items is created once, outside the group loop, so it accumulates across all
                // group objects; the context set after each group therefore also includes items
                // from earlier groups.
                LinkedHashMap<String, SelectionItem> items = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    JSONObject groupObject = content.optJSONObject(i);
                    Iterator<String> iterator = groupObject.keys();
                    while (iterator.hasNext()) {
                        WidgetSectionParser2 parser = new WidgetSectionParser2(requestType);
                        JSONObject pj = groupObject.optJSONObject(iterator.next());
                        if (pj != null) {
                            SelectionItem sec = new SelectionItem();
                            ProductGroup entry = parser.parseSection(pj, sec);
                            if (sec.getDetails() != null) {
                                items.put(entry.getTitle(), sec);
                            }
                            if (entry != null) store.putEntry(entry.getTitle(), entry);
                        }
                    }
                    if (items.keySet() != null && items.keySet().size() > 0) {
                        // This local is scoped to the if block, so the context passed to
                        // RemoteConfig just after it is the Context field.
                        SelectionGroup context = new SelectionGroup();
                        context.setAllItems(items);
                        store.setContext(context);
                    }
                    // setCardConfig runs once per group object, after that group's sections have
                    // been added, so it receives the store as it stands after each group.
                    RemoteConfig.getInstance(context).setCardConfig(store);
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // When If-None-Match is present, the network is skipped entirely and a local 304 carrying
        // the same tag is returned.
        if( shouldUseCache(chain.request().headers())) {
            return notModifiedResponse(chain);
        }
        return proceedWithEtag(chain);
    }

    protected Response proceedWithEtag(Chain chain) throws IOException{
        Request request = chain.request();
        String eTag = request.headers().get(ETagCacheInterceptor.this.HEADER_IF_NONE_MATCH);
        if( !StringHelper.isBlank(eTag)) {
            // If-None-Match: abc on a request to /home gives /home?etag=abc, and the header itself
            // stays on the request. In this class, intercept reaches this point only with a blank
            // header, so the branch matters for subclasses whose shouldUseCache returns false
            // while a tag is present.
            HttpUrl newUrl = request.url().newBuilder().addQueryParameter("ETag".toLowerCase(), eTag).build();
            request = request.newBuilder().url(newUrl).build();
        }
        Response response = chain.proceed(request);
        if (response.code() == 200) {
            // string() consumes the body, so every response returned below carries copyBody,
            // rebuilt from the same text. Non-200 responses skip this step and are returned
            // unread.
            String respContent = response.body().string();
            ResponseBody copyBody = ResponseBody.create(response.body().contentType(), respContent);
            if (respContent != null) {
                try {
                    JSONObject content = new JSONObject(respContent);
                    JSONObject meta = content.optJSONObject("meta");
                    String responseEtag = meta == null ? null : meta.optString("ETag");
                    if (!StringHelper.isBlank(responseEtag)) {
                        // A non-empty data array counts as fresh content. Any other tagged
                        // response, including one with a missing or empty data array, is rewritten
                        // as a 304 that keeps the body.
                        if (content.has("data") && content.optJSONArray("data") != null
                                && content.optJSONArray("data").length() > 0) {
                            setUseCache(false);
                            return addCacheHeader(response, response.newBuilder()
                                    .addHeader("ETag", responseEtag)
                                    .body(copyBody)).build();
                        } else {
                            // no data with an ETag: answer as not modified
                            setUseCache(true);
                            return addCacheHeader(response, response.newBuilder()
                                    .code(304)
                                    .addHeader("ETag", responseEtag)
                                    .body(copyBody)).build();
                        }
                    }
                } catch (JSONException e) {
                    Logger.logError(e);
                }
            }
            // This is reached when the body is not JSON or meta.ETag is blank; the result is a
            // plain 200 with the re-wrapped body.
            setUseCache(false);
            return response.newBuilder().body(copyBody).build();
        }

        return response;
    }

    /**
     * A zero max-age Cache-Control is added only when the server sent none, so a server-supplied
     * policy is left as it is.
     */
    private Response.Builder addCacheHeader(Response response, Response.Builder builder) {
        if (response.headers().get("Cache-Control") == null) {
            builder.addHeader("Cache-Control", "public, max-age=0");
        }
        return builder;
    }

    protected Context getContext() {
        return context;
    }

    // overriding allows for custom setting of using cache
    protected boolean shouldUseCache(Headers headers) {
        return (headers != null
                && !StringHelper.isBlank(headers.get(HEADER_IF_NONE_MATCH)));
    }

    /**
     * The response is built without any network call: code 304, the request's If-None-Match echoed
     * as the ETag, and an empty body.
     */
    private Response notModifiedResponse(Chain chain) {
        return new Response.Builder()
                .request(chain.request())
                .header("ETag", chain.request().headers().get(HEADER_IF_NONE_MATCH))
                .header("Cache-Control", "public, max-age=0")
                .protocol(Protocol.HTTP_1_1)
                .code(304)
                .message("Not Modified")
                .body(Util.EMPTY_RESPONSE)
                .build();
    }

    @Override
    public Object getKey() {
        return "Init-Splash";
    }
}
