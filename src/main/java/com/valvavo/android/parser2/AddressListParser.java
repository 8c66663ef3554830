/*
 * Turns the "addresses" array of a JSON response into a ResponseItemList of ProductItem objects,
 * using the generic product-item fields as slots for address data. parseResponse ignores its
 * second argument and delegates to buildAddressList, which calls buildAddress once per array
 * element, in array order.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ResponseItemList;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject json, Object list) {
        return buildAddressList(json);
    }

    private ResponseItemList buildAddressList(JSONObject response) {
        ResponseItemList itemList = new ResponseItemList();
        JSONArray addressArray = response.optJSONArray("addresses");
        // When "addresses" is missing or empty, setItems is never called, so the returned list is
        // left as a new ResponseItemList is created.
        if (addressArray != null && addressArray.length() > 0) {
            ArrayList<ProductItem> productItems = new ArrayList<>();
            for (int i = 0; i < addressArray.length(); i++) {
                productItems.add(buildAddress(addressArray.optJSONObject(i)));
            }
            itemList.setItems(productItems);
        }
        return itemList;
    }

    /**
     * map payload json to the product list item fields of address object
     */
    protected ProductItem buildAddress(JSONObject address) {
        ProductItem item = new ProductItem();
        JSONObject state = address.optJSONObject("state");
        JSONObject country = address.optJSONObject("country");
        JSONObject user = address.optJSONObject("user");
        // Fields are mapped by slot, not by meaning: the address id goes into zone, the addressee
        // name into id, locality into imageUrl, and so on, so code reading these items must use
        // the same mapping.
        item.setZone(address.optString("id"));
        item.setId(user.optString("name"));// addressee name
        item.setTitle(address.optString("streetAddress"));
        item.setImageUrl(address.optString("locality"));
        item.setCategory(address.optString("city"));//city
        item.setMaterial(state.optString("name"));//state
        item.setDetails(state.optString("code"));//stateCode
        item.setColor(address.optString("pincode"));//pinCode
        item.setInStock(address.optBoolean("isDefault", false));//isDefault
        // sku repeats the default flag as text: isDefault true gives "1", false or absent gives
        // "0".
        item.setSku(item.isInStock() ? "1" : "0");
        item.setSize(user.optString("mobile"));//mobileNumber
        item.setThumbnail(user.optString("email"));//email
        item.setRegion(address.optString("addressType"));//addr_type
        item.setNote(country.optString("code"));
        // featured is true only when addressType equals "OFFICE" ignoring case, so "office" gives
        // true while "HOME" or a missing type gives false.
        item.setFeatured("OFFICE".equalsIgnoreCase(address.optString("addressType")));//addr_type
        // A missing "score" defaults to "VALID", so visible is true unless score is present with
        // some other value.
        item.setVisible("VALID".equalsIgnoreCase(address.optString("score", "VALID")));
        return item;
    }
}
