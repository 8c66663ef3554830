/*
 * Base parser for responses shaped as an envelope with "success", "data", "meta", and either
 * "message" or "errors", plus session headers. parseObject builds a ResponseHolder, attaches a
 * FilterState carrying header credentials, passes "data" to the overridable parseData hook, and
 * passes "meta" and the headers to parseMeta. Subclasses override parseData and call the protected
 * parseStories and parseProducts helpers to turn image and product arrays into Facet and Attribute
 * lists. The holder's cached flag comes from isPlainResult, which subclasses may override.
 */
package com.valvavo.android.parser2;

import java.util.ArrayList;
import java.util.Map;

import com.valvavo.android.model.Facet;
import com.valvavo.android.model.Attribute;
import com.valvavo.android.model.PageMeta;
import com.valvavo.android.model.response.Credentials;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.filter.FilterState;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponseParser extends BaseResponseParser {

    @Override
    public ResponseHolder parseObject(int code, JSONObject response, Map<String, String> headers) {
        ResponseHolder holder = new ResponseHolder();
        FilterState state = new FilterState();

        holder.setCallback(state);
        holder.setPayload(response);
        holder.setPageIndex(code);

        // A Credentials object is attached even when headers is null; it then stays empty. Session
        // id maps to username, A/B test id to password and the utility header to token.
        Credentials credentials = new Credentials();
        if (headers != null) {
            credentials.setUsername(headers.get("x-valvavo-sessionid"));
            credentials.setPassword(headers.get("x-valvavo-abtestid"));
            credentials.setToken(headers.get("x-valvavo-utility"));
        }

        state.setOption(credentials);

        // rawData is set only when "data" exists, so a response without it leaves the holder's
        // default in place.
        if (response.has("data"))
            holder.setRawData(parseData(response.optJSONObject("data")));

        holder.setContext(parseMeta(response.optJSONObject("meta"), headers));

        // On success retries are set to 6, the state is marked selected, and the message is the
        // first "message" entry. On failure the first error text becomes both the request id and
        // the message and retries are set to 5. For example, errors [{"message":"Out of stock"}]
        // gives "Out of stock" for both; an empty list gives "".
        if (response.optBoolean("success")) {
            holder.setMaxRetries(6);
            state.setSelected(true);
            holder.setMessage(parseMessage(response.optJSONArray("message"), response));
        } else {
            holder.setWarnings(parseErrors(response.optJSONArray("errors")));
            holder.setRequestId(holder.getWarnings().size() > 0 ? holder.getWarnings().get(0) : "");
            holder.setMaxRetries(5);
            holder.setMessage(holder.getRequestId());
        }

        holder.setCached(isPlainResult());

        return holder;
    }

    /**
     * Collects each error object's "message"; non-object entries are skipped, and a missing array
     * yields an empty list, so callers can use size() safely.
     */
    private ArrayList<String> parseErrors(JSONArray array) {
        ArrayList<String> errors = new ArrayList<>();

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject error = array.optJSONObject(i);
                if (error != null) {
                    errors.add(error.optString("message"));
                }
            }
        }

        return errors;
    }

    /**
     * Returns the first array element through optString, or "" when the array is missing or empty.
     */
    private String parseMessage(JSONArray array, JSONObject response) {
        if (array != null && array.length() > 0) {
            return array.optString(0);
        }

        return "";
    }

    @Override
    protected Object parseResponse(JSONObject response, Object o) {
        return parseData(response);
    }

    /**
     * Default hook returns the "data" object unchanged; subclasses replace it to build their own
     * model.
     */
    protected Object parseData(JSONObject data) {
        return data;
    }

    /**
     * Count is copied only when "meta" has it. Both header flags go through Boolean.valueOf, so
     * only "true", in any case, gives true; a missing header gives null, not false, letting
     * callers tell "absent" from "false".
     */
    protected PageMeta parseMeta(JSONObject meta, Map<String, String> headers) {
        PageMeta pageMeta = new PageMeta();

        if (meta != null && meta.has("count"))
            pageMeta.setCount(meta.optString("count"));

        pageMeta.setLoggedIn(headers != null && headers.containsKey("x-valvavo-isloggedin") ? Boolean.valueOf(headers.get("x-valvavo-isloggedin")) : null);
        pageMeta.setChatEnabled(headers != null && headers.containsKey("x-valvavo-chat-enabled") ? Boolean.valueOf(headers.get("x-valvavo-chat-enabled")) : null);

        return pageMeta;
    }

    /**
     * Appends to the list passed in and returns that same list, so the caller must pass a non-null
     * list. "low" maps to name, "high" to code, and the image width and height to min and max qty.
     * Each story's "products" are parsed into its own values list.
     */
    protected ArrayList<Facet> parseStories(ArrayList<Facet> stories, JSONArray selected) {
        if (selected != null && selected.length() > 0) {
            for (int i = 0; i < selected.length(); i++) {
                JSONObject meta = selected.optJSONObject(i);
                if (meta != null) {
                    Facet story = new Facet();
                    story.setName(meta.optString("low"));
                    story.setCode(meta.optString("high"));
                    story.setMinQty(meta.optInt("image_width"));
                    story.setMaxQty(meta.optInt("image_height"));
                    story.setUrl(meta.optString("image_credits"));
                    story.setNote(meta.optString("story_text_fragment"));
                    story.setLabel(meta.optString("story_text_fragment_cms"));

                    story.setValues(parseProducts(story.getValues(), meta.optJSONArray("products")));

                    stories.add(story);
                }
            }
        }
        return stories;
    }

    /**
     * Appends to and returns the given list. The brand is written to both image and label, and
     * unit is set from article_product_image.small_image.high only when both nested objects exist.
     */
    protected ArrayList<Attribute> parseProducts(ArrayList<Attribute> products, JSONArray items) {
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);
                if (object != null) {
                    Attribute product = new Attribute();
                    product.setName(object.optString("article_product_id"));
                    product.setImage(object.optString("article_product_brand"));
                    product.setLabel(object.optString("article_product_brand"));
                    product.setHint(object.optString("article_product_price"));
                    product.setExtra(object.optString("article_producturl"));
                    product.setValue(object.optString("article_product_sku"));

                    JSONObject image = object.optJSONObject("article_product_image");
                    if (image != null) {
                        JSONObject image1 = image.optJSONObject("small_image");
                        if (image1 != null)
                            product.setUnit(image1.optString("high"));
                    }

                    products.add(product);
                }
            }
        }

        return products;
    }
}
