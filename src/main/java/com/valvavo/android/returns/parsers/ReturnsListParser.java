package com.valvavo.android.returns.parsers;

import com.valvavo.android.model.response.CartLine;
import com.valvavo.android.model.response.OptionValue;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the list of returns
 *
 */

public class ReturnsListParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject object, Object previousData) {
        CartLine cartLine = new CartLine();
        // Both patterns use HH, the 24-hour field; a date that does not parse is kept raw below.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat pretty = new SimpleDateFormat("dd MMM yyyy HH:mm");

        JSONArray jsonArray = object.optJSONArray("data");
        // Both counts must be numeric strings; a missing key gives "" and Integer.parseInt throws
        // NumberFormatException, which is not caught here.
        cartLine.setMaxQuantity(Integer.parseInt(object.optString("totalReturns")));
        // Total pages is stored in quantity and total returns in maxQuantity.
        cartLine.setQuantity(Integer.parseInt(object.optString("totalPages")));

        ArrayList<OptionValue> returns = new ArrayList<>();

        for(int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject o1 = jsonArray.optJSONObject(i);
            OptionValue option = new OptionValue();
            option.setId(o1.optString("id"));
            option.setReturnId(o1.optString("id"));
            option.setOrderId(o1.optString("orderId"));

            try {
                option.setCreatedOn(pretty.format(formatter.parse(o1.optString("createdOn"))));
            } catch(ParseException e) {
                Logger.logException(e);
                option.setCreatedOn(o1.optString("createdOn"));
            }

            // Quantity and SKU
            JSONArray arr2 = o1.optJSONArray("returnLineEntries");

            // Each line entry, and each value inside it, overwrites sku and quantity, so the last
            // one wins; skuId from values takes precedence over the line's sku.
            for(int j = 0; arr2 != null && j < arr2.length(); j++) {
                JSONObject o2 = arr2.optJSONObject(j);
                option.setSku(o2.optString("sku"));
                JSONArray arr3 = o2.optJSONArray("values");

                for(int k = 0; arr3 != null && k < arr3.length(); k++) {
                    JSONObject o3 = arr3.optJSONObject(k);
                    option.setQuantity(o3.optString("quantity"));
                    option.setSku(o3.optString("skuId"));
                }
            }

            // The product, status and refund objects are required; if any is absent the
            // optJSONObject result is null and the next call throws.
            JSONObject o3 = o1.optJSONObject("product");
            option.setBrand(o3.optString("brand"));
            option.setProductName(o3.optString("productName"));
            JSONArray arr4 = o3.optJSONArray("images");
            for(int j = 0; arr4 != null && j < arr4.length(); j++) {
                JSONObject o4 = arr4.optJSONObject(j);
                // Only images whose view is "default" are used; if several match, the last one
                // wins, preferring secureSrc and falling back to src.
                if("default".equals(o4.optString("view"))) {
                    String imgSecureUrl = o4.optString("secureSrc");
                    if(imgSecureUrl == null || imgSecureUrl.isEmpty()) {
                        imgSecureUrl = o4.optString("src");
                    }
                    option.setImageUrl(imgSecureUrl);
                }
            }

            JSONArray arr5 = o3.optJSONArray("inventoryInfo");
            for(int j = 0; arr5 != null && j < arr5.length(); j++) {
                JSONObject o5 = arr5.optJSONObject(j);
                // The SKU must be an integer string; a non-numeric or empty SKU matches no
                // entry.
                try {
                    if(o5.optInt("sku") == Integer.parseInt(option.getSku())) {
                        option.setInventoryLabel(o5.optString("label"));
                    }
                } catch(NumberFormatException e) {
                    // The label stays unset.
                }
            }

            JSONObject o4 = o1.optJSONObject("status");
            String statusCode = o4.optString("code");
            // Unknown status codes (an exchange's) show the server's label, uncoloured.
            switch(statusCode) {
                case "Q":
                case "LPI":
                case "RFR":
                    option.setStatusText("Return requested");
                    option.setStatusColor("#fe840d");
                    break;
                case "D":
                case "DEC":
                    option.setStatusText("Return declined");
                    option.setStatusColor("#ff0000");
                    break;
                case "RRSH":
                case "SHC":
                case "SHS":
                case "DLS":
                case "L":
                    option.setStatusText("Returned");
                    option.setStatusColor("#fe840d");
                    break;
                case "RRC":
                case "RPC":
                    option.setStatusText("Refunded");
                    option.setStatusColor("#fe840d");
                    break;
                case "RL":
                    option.setStatusText("Request Closed");
                    option.setStatusColor("#fe840d");
                    break;
                case "DLC":
                    option.setStatusText("Delivered");
                    option.setStatusColor("#67b000");
                    break;
                default:
                    option.setStatusText(o4.optString("label"));
                    break;
            }

            JSONObject o5 = o1.optJSONObject("returnRefundDetailsEntry");
            option.setRefundAmount(o5.optString("refundAmount"));
            option.setRefundMode(o5.isNull("refundMode") ? null : o5.optString("refundMode"));
            option.setVisible(true);

            final ProductItem product = new ProductItem();
            JSONObject o6 = o1.optJSONObject("address");
            JSONObject o7 = object.optJSONObject("user");
            // User name and mobile fill id and size only while blank, so the second user block
            // below changes nothing once this one has run; it supplies them when no address
            // exists.
            if(o6 != null) {
                JSONObject userObject = object.optJSONObject("user");
                if(userObject != null) {
                    if(StringHelper.isBlank(product.getId())) {
                        product.setId(userObject.optString("name"));
                    }

                    if(StringHelper.isBlank(product.getSize())) {
                        product.setSize(userObject.optString("mobile"));
                    }
                }
                // ProductItem fields hold address parts: title is street, brand is locality, zone
                // is the address id, category is city, color is pincode, material is state and
                // note is country.
                product.setTitle(o6.optString("streetAddress"));
                product.setBrand(o6.optString("locality"));
                product.setZone(o6.optString("id"));
                product.setCategory(o6.optString("city"));
                product.setColor(o6.optString("pincode"));

                JSONObject stateObject =o6.optJSONObject("state");
                if(stateObject !=null){
                    product.setMaterial(stateObject.optString("name"));
                }

                JSONObject countryObj=o6.optJSONObject("country");

                if(countryObj !=null){
                    product.setNote(countryObj.optString("name"));
                }
            }

            if(o7 != null) {
                if(StringHelper.isBlank(product.getId())) {
                    product.setId(o7.optString("name"));
                }

                if(StringHelper.isBlank(product.getSize())) {
                    product.setSize(o7.optString("mobile"));
                }
            }

            option.setProduct(product);
            returns.add(option);
        }

        cartLine.setOptions(returns);

        return cartLine;
    }
}
