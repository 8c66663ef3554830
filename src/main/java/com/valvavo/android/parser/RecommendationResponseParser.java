package com.valvavo.android.parser;

import com.valvavo.android.network.DataRequest;

import org.json.JSONObject;

/**
 * Reads the answer to a social recommendation response: the server's "data" object, kept as it
 * came (the outcome and messages are read by the request itself).
 */
public class RecommendationResponseParser implements DataRequest.Parser {

    @Override
    public Object parse(JSONObject data) {
        return data;
    }
}
