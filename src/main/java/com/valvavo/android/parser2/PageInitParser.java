/*
 * Parses the response's data array into one ProductGroup per element, in order, using a single
 * WidgetSectionParser2 built with the inherited request type. The interceptor behaviour is
 * inherited unchanged; only the key differs. The method returns null when data is missing or
 * empty.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import com.valvavo.android.model.response.catalog2.ProductGroup;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageInitParser extends OfflineCacheInterceptor {

    public PageInitParser(Context context,int type, String api) {
        super(context,type,api);
    }

    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        // response is dereferenced without a null check, so callers must pass a non-null object.
        JSONArray content = response.optJSONArray("data");
        if (content != null && content.length() > 0) {
            ProductGroup[] groupList = new ProductGroup[content.length()];
            WidgetSectionParser2 parser = new WidgetSectionParser2(this.requestType);
            for (int i = 0; i < groupList.length; i++) {
                JSONObject groupObject = content.optJSONObject(i);
                ProductGroup pGroup = null;
                if (groupObject != null) {
                    Iterator<String> iterator = groupObject.keys();
                    // Every key is parsed, but pGroup keeps only the result for the last key
                    // iterated. An element that is not an object, or that has no keys, leaves a
                    // null slot in the array.
                    while (iterator.hasNext()) {
                        JSONObject pj = groupObject.optJSONObject(iterator.next());
                        pGroup = parser.parseSection(pj, null);
                    }
                }
                groupList[i] = pGroup;
            }
            return groupList;
        }
        return null;
    }

    @Override
    public Object getKey() {
        return "Init-Page";
    }
}
