/*
 * Merges bidding data into a ResultBundle, reusing the previous response when it is one. applyBids
 * checks which keys are present: "isBiddable" replaces the bundle's stock with a new Stock, and
 * "bids" or "points" update the bundle's existing Size or a new one. Fields whose keys are absent
 * are left as they were, so values from repeated calls build up on the same objects.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.details.ResultBundle;
import com.valvavo.android.model.response.details.Size;
import com.valvavo.android.model.response.details.Stock;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidParser extends BaseResponseParser {
    @Override
    protected Object parseResponse(JSONObject data, Object userData) {
        // A previous response of any other type is ignored and a new bundle is used.
        ResultBundle resultBundle = ((userData!=null&&userData instanceof ResultBundle)? (ResultBundle)userData:null);
        if(resultBundle == null){
            resultBundle = new ResultBundle();
        }
        applyBids(data,resultBundle);
        return resultBundle;
    }
    private static void applyBids(JSONObject data,ResultBundle resultBundle){
        if(data != null){
            if(data.has("isBiddable")){
                // A new Stock replaces the old one, so an earlier quantity is lost when "count" is
                // absent from this response.
                resultBundle.setStock(parseBiddable(data));
            }
            if(data.has("bids") || data.has("points")){
                resultBundle.setSize(parseBidDetails(data,resultBundle));
            }
        }
    }
    private static Stock parseBiddable(JSONObject bidObject){
        Stock stock = new Stock();
        if(bidObject.has("isBiddable")){
            stock.setAvailable(bidObject.optBoolean("isBiddable"));
        }
        if(bidObject.has("count")){
            stock.setQuantity(bidObject.optInt("count"));
        }
        return stock;
    }
    /**
     * Only the first entry of a "bids" array is read: its bidPrice goes into height and its
     * hotness into label. Points go into width only when there is no "bids" array. An empty "bids"
     * array sets nothing and also skips points.
     */
    private static Size parseBidDetails(JSONObject bidObject,ResultBundle resultBundle){
        Size size;
        if(resultBundle.getSize()==null) {
             size = new Size();
        }
        else{
             size = resultBundle.getSize();
        }
        if(bidObject.optJSONArray("bids")!=null){
            JSONArray tempArray = bidObject.optJSONArray("bids");
            if(tempArray.length()>0) {
                // The first bid is expected to be a JSON object.
                if (tempArray.optJSONObject(0).has("bidPrice")) {
                    size.setHeight(tempArray.optJSONObject(0).optInt("bidPrice"));
                }
                if (tempArray.optJSONObject(0).has("hotness")) {
                    size.setLabel(tempArray.optJSONObject(0).optString("hotness"));
                }
            }
        }
        else{
             if(bidObject.has("points")){
                 size.setWidth(bidObject.optInt("points"));
             }
        }
        return size;
    }
}
