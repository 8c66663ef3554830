/*
 * Maps a user profile into a CheckoutDetails by reusing its fields. First and last name go into
 * description and image URL, email and phone into subtitle and price, and gender, dob and uidx
 * into link, seller name and title. Credit balances default to "0.00" and their validity strings
 * to "".
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class UserProfileParser2 extends BaseResponseParser {

    private CheckoutDetails parseProfile(JSONObject data) {
        CheckoutDetails customerProfile = new CheckoutDetails();
        JSONObject name = data.optJSONObject("name");
        JSONObject contact = data.optJSONObject("contact");
        // Name and contact fields stay unset when their object is missing.
        if(name!=null){
            customerProfile.setDescription(name.optString("firstName"));
            customerProfile.setImageUrl(name.optString("lastName"));
        }
        if(contact!=null){
            customerProfile.setSubtitle(contact.optString("email"));
            customerProfile.setPrice(contact.optString("phone"));
        }
        customerProfile.setLink(data.optString("gender"));
        customerProfile.setSellerName(data.optString("dob"));
        customerProfile.setTitle(data.optString("uidx"));
        customerProfile.setNote(data.optString("email_encrypted", ""));
        customerProfile.setThumbnail(data.optString("store_credits_available", "0.00"));
        customerProfile.setShippingNote(data.optString("storeCreditValidity", ""));
        customerProfile.setWarranty(data.optString("giftcard_credits_available", "0.00"));
        customerProfile.setCouponCode(data.optString("giftCreditValidity", ""));
        // A missing "isPhoneVerified" reads as false.
        customerProfile.setAvailable(data.optBoolean("isPhoneVerified"));
        return customerProfile;
    }

    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        return parseProfile(data);
    }
}
