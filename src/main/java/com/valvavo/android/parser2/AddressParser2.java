/*
 * Maps one address JSON object onto a ProductItem, reusing its product setters for address fields:
 * user name and mobile, street, locality, city, pincode, id, state code and name, address type,
 * default-shipping flag and alternate phone. A missing user or state object leaves those fields
 * unset, and missing top-level keys become empty strings.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ProductItem;

import org.json.JSONObject;

public class AddressParser2 {

    protected ProductItem parseAddress(JSONObject root){
        ProductItem address = new ProductItem();

        JSONObject user = root.optJSONObject("user");
        if(user!=null){
            address.setId(user.optString("name"));
            address.setSize(user.optString("mobile"));
        }
        address.setTitle(root.optString("streetAddress"));
        address.setBrand(root.optString("locality"));
        address.setCategory(root.optString("city"));
        address.setColor(root.optString("pincode"));
        address.setZone(root.optString("id"));

        JSONObject state = root.optJSONObject("state");
        if(state!=null){
            address.setDetails(state.optString("code"));
            address.setMaterial(state.optString("name"));
        }

        address.setRegion(root.optString("address_type"));
        address.setSku(root.optString("is_default_shipping"));
        address.setSubtitle(root.optString("alternate_phone"));
        // sms_opt falls back to "1" when the key is absent.
        address.setPrice(root.optString("sms_opt", "1"));

        return address;
    }
}
