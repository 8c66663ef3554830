/*
 * Reads a time slot from the "sl" object of a JSON body into a TimingHolder. parse, parseSlot and
 * parseJson all go through parseSlotObject, while parseLegacy returns null.
 */
package com.valvavo.android.parser;

import com.valvavo.android.model.response.TimingHolder;
import com.valvavo.android.model.response.TimingInfo;
import com.valvavo.android.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser to parse the time slot ("sl") of a response
 */
public class TimeSlotParser implements ResponseHandler {

    @Override
    public void accept(Object obj) {
        // Anything other than a TimingHolder fails the cast with ClassCastException.
        accept((TimingHolder) obj);
    }

    public void accept(TimingHolder holder) {

    }

    @Override
    public Object parseLegacy(int i, String str, Map map) {
        return parseSlotString(i, str, map);
    }

    @Override
    public Object parse(int i, String str, Map map) {
        return parseJson(i, str, map);
    }

    public final TimingHolder parseSlot(int cacheIn, String res) {
        TimingHolder parsedResponse = parseJson(cacheIn, res, null);

        return parsedResponse;
    }

    public TimingHolder parseJson(int cacheIn, String res, Map<String, String> map) {
        try {
            TimingHolder response = parseSlotObject(cacheIn, new JSONObject(res), map);

            return response;
        } catch (JSONException e) {
            Logger.log("", e);
        }
        return null;
    }

    public TimingHolder parseSlotObject(int i, JSONObject jSONObject, Map<String, String> map) throws JSONException {
        TimingHolder holder = new TimingHolder();
        TimingInfo timingInfo;
        JSONObject optJSONObject = jSONObject.optJSONObject("sl");
        // Without "sl" the holder is returned with no timing set. With it, a missing "st" or "et"
        // reads as 0 via optLong, and a missing "n" as empty text.
        if (optJSONObject != null) {
            timingInfo = new TimingInfo();
            timingInfo.setName(optJSONObject.optString("n"));
            timingInfo.setStartTime(optJSONObject.optLong("st"));
            timingInfo.setEndTime(optJSONObject.optLong("et"));
            holder.setTiming(timingInfo);
        }
        return holder;
    }


    public TimingHolder parseSlotString(int i, String str, Map<String, String> map) {
        return null;
    }


}
