/*
 * Parser that claims nothing: both methods return false, so SharedPrefsStorage writes nothing
 * under its keys themselves.
 */
package com.valvavo.switchmanager.storage;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultJsonParser implements SharedPrefsStorage.JsonParser {
    @Override
    public boolean parseArray(String key, JSONArray array) {
        return false;
    }

    @Override
    public boolean parseObject(String key, JSONObject object) {
        return false;
    }
}
