/*
 * Builds checkout address data from an address-list response. parseResponse fills the CheckoutData
 * passed in as data, or a new one, through parseAddressList, which turns each address into a
 * ProductItem with parseAddressEntry. It then picks the billing address and stores the whole list
 * as the shipping address list. parseAddressInfo maps one address onto a DeliveryOption for
 * AddressResponseParser.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ResponseItemList;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressParser extends BaseResponseParser
{
    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        // The caller's CheckoutData is updated in place, so values set on it before this call stay
        // unless this response replaces them.
        CheckoutData checkout = (CheckoutData) data;
        if (checkout == null) checkout = new CheckoutData();
        return parseAddressList(json, checkout);
    }

    private CheckoutData parseAddressList(JSONObject json, CheckoutData checkout)
    {
        JSONArray arr = json.optJSONArray("addresses");

        // With a missing or empty "addresses" array the checkout comes back unchanged, including
        // its item count and both addresses.
        if (arr != null && arr.length() > 0)
        {
            JSONObject add;
            ResponseItemList list = new ResponseItemList();
            ArrayList<ProductItem> ads = new ArrayList<ProductItem>();
            ProductItem item;
            for (int i = 0; i < arr.length(); i++)
            {
                add = arr.optJSONObject(i);
                item = parseAddressEntry(add);

                // Each default address overwrites the billing address, so if two entries carry
                // isDefault the later one wins.
                if(item.isInStock()) checkout.setBillingAddress(item);
                ads.add(item);
            }

            // Every array entry is appended, so this holds whenever the loop ran; if no entry was
            // marked default, the first address becomes the billing address.
            if (ads.size() > 0)
            {
                checkout.setNewsletterOptIn(true);
                if(checkout.getBillingAddress()==null)
                    checkout.setBillingAddress(ads.get(0));
            }

            checkout.setItemCount(ads.size());

            list.setItems(ads);
            checkout.setShippingAddress(list);
        }

        return checkout;
    }

    /**
     * ProductItem fields carry the address parts: zone holds the address id, id the user name,
     * title the street, image URL the locality, category the city, material and details the state
     * name and code, and color the pincode. Size holds the mobile, thumbnail the email, region the
     * address type and note the country code. Code that reads these items must use the same
     * mapping.
     */
    protected ProductItem parseAddressEntry(JSONObject add)
    {
        ProductItem item = new ProductItem();
        JSONObject state = add.optJSONObject("state");
        JSONObject country = add.optJSONObject("country");
        JSONObject user = add.optJSONObject("user");

        item.setZone(add.optString("id"));
        item.setId(user.optString("name"));
        item.setTitle(add.optString("streetAddress"));
        item.setImageUrl(add.optString("locality"));
        item.setCategory(add.optString("city"));
        item.setMaterial(state.optString("name"));
        item.setDetails(state.optString("code"));
        item.setColor(add.optString("pincode"));

        // isDefault is false when absent, and sku mirrors it as "1" or "0".
        item.setInStock(add.optBoolean("isDefault",false));
        item.setSku(item.isInStock()?"1":"0");

        item.setSize(user.optString("mobile"));
        item.setThumbnail(user.optString("email"));
        item.setRegion(add.optString("addressType"));
        item.setNote(country.optString("code"));
        // Featured is true only for address type "OFFICE", in any case. A missing "score" reads as
        // "VALID", so visible is true unless some other score is present.
        item.setFeatured("OFFICE".equalsIgnoreCase(add.optString("addressType")));
        item.setVisible("VALID".equalsIgnoreCase(add.optString("score","VALID")));

        return item;
    }

    /**
     * Express is always false and the address note is always empty for options built here.
     */
    protected DeliveryOption parseAddressInfo(JSONObject add)
    {
        DeliveryOption item = new DeliveryOption();
        JSONObject state = add.optJSONObject("state");
        JSONObject country = add.optJSONObject("country");
        JSONObject user = add.optJSONObject("user");
        item.setLocality(add.optString("locality"));
        item.setExpress(false);
        item.setState(state.optString("name"));
        item.setCountryCode(country.optString("code"));
        item.setCity(add.optString("city"));
        item.setStreetAddress(add.optString("streetAddress"));
        item.setPincode(add.optString("pincode"));
        item.setName(user.optString("name"));
        item.setLabel(user.optString("email"));
        item.setAddressNote("");
        String temp = user.optString("mobile");
        // A mobile that StringHelper.isBlankOrZero flags is stored as an empty string; any other
        // value is kept as read.
        item.setMobile(StringHelper.isBlankOrZero(temp)?"":temp);
        item.setCode(add.optString("id"));
        item.setAddressType(add.optString("addressType"));

        return item;
    }
}
