/*
 * Contract for building a Product2 from a single JSON object.
 */
package com.valvavo.callback;

import org.json.JSONObject;

import com.valvavo.data.Product2;

public interface ProductParser {
    public Product2 parse(JSONObject object);
}
