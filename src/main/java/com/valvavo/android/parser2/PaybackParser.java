package com.valvavo.android.parser2;

import com.valvavo.android.model.Coupon;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * PAYBACK answers for PayBackActivity: the card's balance as a Coupon (the mobile number linked
 * to the card as its code, the points as its minAmount, the points a rupee as its quantity); the
 * redeem and the PIN request carry the server's message. A refusal's message is its warning.
 */
public class PaybackParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject json, Object data) {
        Coupon balance = new Coupon();
        balance.setCode(json.optString("mobile"));
        balance.setMinAmount(json.optInt("points"));
        balance.setQuantity(json.optInt("pointsPerRupee", 1));
        return balance;
    }

    @Override
    public ResponseHolder parseObject(int pageIndex, JSONObject obj, Map<String, String> params) {
        ResponseHolder holder = super.parseObject(pageIndex, obj, params);
        holder.setMessage(obj.optString("message"));
        return holder;
    }

    @Override
    protected ResponseHolder buildServerError(int eventType, JSONObject response, Map<String, String> params) {
        ResponseHolder holder = super.buildServerError(eventType, response, params);
        ArrayList<String> warnings = new ArrayList<>();
        warnings.add(holder.getMessage());
        holder.setWarnings(warnings);
        return holder;
    }
}
