/*
 * Mirrors the keys of the response's data.displayAttributes object into a private
 * SharedPreferences file as flag entries. It also removes the flags for keys that were present on
 * the previous run but are now gone. The previous key list is read back from a JSON array stored
 * under a fixed preference key and compared with the new keys. That array is then overwritten with
 * the new list in the same editor, applied once. The method returns false, leaving the preferences
 * untouched, when data or displayAttributes is missing, and true otherwise.
 */
package com.valvavo.android.parser2;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleAttributesParser  extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        if (response == null || response.optJSONObject("data") == null) {
            return false;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) return false;
        JSONObject attributes = data.optJSONObject("displayAttributes");
        if (attributes == null) return false;
        Iterator<String> attrIterator = attributes.keys();
        Set<String> existingSet = new HashSet<String>();
        SharedPreferences sharedPreferences =
                Valvavo.getInstance().getSharedPreferences("articleAttrsShredPref", Context.MODE_PRIVATE);
        try {
            // If the stored array cannot be parsed, the exception is only logged and existingSet
            // stays empty, so no stale flags are removed on that run.
            JSONArray storeArray = new JSONArray(sharedPreferences.getString("articleAttributes_storedArray","[]"));
            for (int i = 0; i < storeArray.length(); i++) {
                existingSet.add(storeArray.optString(i));
            }
        } catch (JSONException je) {
            Logger.logMessage(je.toString());
        }
        JSONArray storeArray = new JSONArray();
        SharedPreferences.Editor editPref = sharedPreferences.edit();
        while (attrIterator.hasNext()) {
            String next = attrIterator.next();
            storeArray.put(next);
            editPref.putString("articleAttributes_" + next, "1");
            // Removing each current key leaves in existingSet only the previous keys that no
            // longer appear. For example, stored [a,b] and new keys {b,c} leave {a}, so only the
            // flag for a is removed below.
            existingSet.remove(next);
        }
        for(String key : existingSet) {
            editPref.remove("articleAttributes_" + key);
        }
        editPref.putString("articleAttributes_storedArray",storeArray.toString());
        editPref.apply();
        return true;
    }
}
