/*
 * Converts a paged list-of-returns response into a CartLine whose options are OptionValue rows,
 * one per element of "data". For each return it reformats the creation time and takes quantity and
 * SKU from the line entries. It picks the default product image and the inventory label for that
 * SKU, maps the status code to display text and colour, and copies the refund details. The
 * delivery address and the response-level user are packed into a ProductItem carrier.
 */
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
        // maxQuantity carries the total return count and quantity the page count. Both must be
        // integer strings, since parseInt throws on an empty or missing value and nothing here
        // catches it.
        cartLine.setMaxQuantity(Integer.parseInt(object.optString("totalReturns")));
        cartLine.setQuantity(Integer.parseInt(object.optString("totalPages")));

        ArrayList<OptionValue> returns = new ArrayList<>();

        // Each element must be an object with "product", "status" and "returnRefundDetailsEntry"
        // objects, all dereferenced without checks. "address" and the top-level "user" are
        // optional.
        for(int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject returnObject = jsonArray.optJSONObject(i);
            OptionValue option = new OptionValue();
            option.setId(returnObject.optString("id"));
            option.setReturnId(returnObject.optString("id"));
            option.setOrderId(returnObject.optString("orderId"));

            try {
                // The timestamp must carry milliseconds and a numeric zone offset. It is formatted
                // in the device's default zone and locale.
                option.setCreatedOn(pretty.format(formatter.parse(returnObject.optString("createdOn"))));
            } catch(ParseException e) {
                Logger.logException(e);
                option.setCreatedOn(returnObject.optString("createdOn"));
            }

            // Quantity and SKU
            JSONArray lineEntries = returnObject.optJSONArray("returnLineEntries");

            // Later entries and values overwrite earlier ones, so a row with several keeps the
            // last quantity and SKU. A value's "skuId" replaces its entry's "sku".
            for(int j = 0; lineEntries != null && j < lineEntries.length(); j++) {
                JSONObject lineEntry = lineEntries.optJSONObject(j);
                option.setSku(lineEntry.optString("sku"));
                JSONArray values = lineEntry.optJSONArray("values");

                for(int k = 0; values != null && k < values.length(); k++) {
                    JSONObject valueObject = values.optJSONObject(k);
                    option.setQuantity(valueObject.optString("quantity"));
                    option.setSku(valueObject.optString("skuId"));
                }
            }

            JSONObject productObject = returnObject.optJSONObject("product");
            option.setBrand(productObject.optString("brand"));
            option.setProductName(productObject.optString("productName"));
            JSONArray images = productObject.optJSONArray("images");
            // Only images whose view is "default" are used, and the last one wins. An empty
            // "secureSrc" falls back to "src".
            for(int j = 0; images != null && j < images.length(); j++) {
                JSONObject imageObject = images.optJSONObject(j);
                if("default".equals(imageObject.optString("view"))) {
                    String imgSecureUrl = imageObject.optString("secureSrc");
                    if(imgSecureUrl == null || imgSecureUrl.isEmpty()) {
                        imgSecureUrl = imageObject.optString("src");
                    }
                    option.setImageUrl(imgSecureUrl);
                }
            }

            JSONArray inventoryInfo = productObject.optJSONArray("inventoryInfo");
            for(int j = 0; inventoryInfo != null && j < inventoryInfo.length(); j++) {
                JSONObject inventoryObject = inventoryInfo.optJSONObject(j);
                // The SKU must be an integer string; a non-numeric or empty SKU matches no
                // entry.
                try {
                    // Example: a row SKU of "1234" matches an inventory entry whose "sku" is 1234,
                    // given as a number or a string. The last match sets the label.
                    if(inventoryObject.optInt("sku") == Integer.parseInt(option.getSku())) {
                        option.setInventoryLabel(inventoryObject.optString("label"));
                    }
                } catch(NumberFormatException e) {
                    // The label stays unset.
                }
            }

            JSONObject statusObject = returnObject.optJSONObject("status");
            String statusCode = statusObject.optString("code");
            // Unknown status codes (an exchange's) show the server's label, uncoloured.
            switch(statusCode) {
                // Requested, returned, refunded and closed states share orange; declined is red
                // and delivered is green.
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
                    option.setStatusText(statusObject.optString("label"));
                    break;
            }

            JSONObject refundObject = returnObject.optJSONObject("returnRefundDetailsEntry");
            option.setRefundAmount(refundObject.optString("refundAmount"));
            // isNull is true for a missing key or a JSON null, so either case stores Java null
            // instead of a string.
            option.setRefundMode(refundObject.isNull("refundMode") ? null : refundObject.optString("refundMode"));
            option.setVisible(true);

            // Carrier for the return address: title holds the street, brand the locality, zone the
            // address id, category the city, color the pincode, material the state name and note
            // the country name. id holds the user name and size the mobile.
            final ProductItem product = new ProductItem();
            JSONObject addressObject = returnObject.optJSONObject("address");
            // The user comes from the top-level response, not from the return, so every row gets
            // the same name and mobile.
            JSONObject user = object.optJSONObject("user");
            if(addressObject != null) {
                JSONObject userObject = object.optJSONObject("user");
                if(userObject != null) {
                    if(StringHelper.isBlank(product.getId())) {
                        product.setId(userObject.optString("name"));
                    }

                    if(StringHelper.isBlank(product.getSize())) {
                        product.setSize(userObject.optString("mobile"));
                    }
                }
                product.setTitle(addressObject.optString("streetAddress"));
                product.setBrand(addressObject.optString("locality"));
                product.setZone(addressObject.optString("id"));
                product.setCategory(addressObject.optString("city"));
                product.setColor(addressObject.optString("pincode"));

                JSONObject stateObject =addressObject.optJSONObject("state");
                if(stateObject !=null){
                    product.setMaterial(stateObject.optString("name"));
                }

                JSONObject countryObj=addressObject.optJSONObject("country");

                if(countryObj !=null){
                    product.setNote(countryObj.optString("name"));
                }
            }

            // This covers returns without an address. When the address block has already filled id
            // and size, the blank checks keep those values.
            if(user != null) {
                if(StringHelper.isBlank(product.getId())) {
                    product.setId(user.optString("name"));
                }

                if(StringHelper.isBlank(product.getSize())) {
                    product.setSize(user.optString("mobile"));
                }
            }

            option.setProduct(product);
            returns.add(option);
        }

        cartLine.setOptions(returns);

        return cartLine;
    }
}
