/*
 * Turns a response's "bids" array and top-level "points" into one Size: parseResponse passes the
 * JSON to parseBids, which builds a Size per bid through parseBid and then sets the width from
 * points.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.details.Size;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidParser2 extends BaseResponseParser {

    @Override protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        return parseBids(json);
    }

    public Size parseBids(JSONObject json) {

        JSONArray bidsArray = json.optJSONArray("bids");

        Size size = new Size();
        if (bidsArray != null) {

            // Each non-null bid replaces size, so the result keeps only the last valid bid's
            // height and label; with no valid bids an empty Size remains.
            for (int i = 0; i < bidsArray.length(); i++) {

                JSONObject jsonObject = bidsArray.optJSONObject(i);
                if (jsonObject != null) {
                    size = parseBid(jsonObject);
                }

            }
        }
        if(json.has("points")){
            size.setWidth(json.optInt("points"));
        }

        return size;
    }

    public static Size parseBid(JSONObject jsonObject) {

        Size size = new Size();

        if(jsonObject.has("bidPrice")){
            size.setHeight(jsonObject.optInt("bidPrice"));
        }

        if(jsonObject.has("hotness")){
            size.setLabel(jsonObject.optString("hotness"));
        }



        return size;
    }

}
