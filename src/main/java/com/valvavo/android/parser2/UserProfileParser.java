/*
 * Maps a user profile response onto a CheckoutDetails, reusing its generic fields for profile
 * values. The optional nested "name", "contact" and "images" objects fill their fields only when
 * present, and the top-level profile fields are copied afterwards. Missing string keys become "",
 * missing booleans false and missing longs 0.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class UserProfileParser extends BaseResponseParser {

    private Context context;

    public UserProfileParser(Context context) {
        this.context = context;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object input) {

        CheckoutDetails userDetails = new CheckoutDetails();
        JSONObject name = response.optJSONObject("name");
        // First name is stored in description and last name in imageUrl.
        if (name != null) {
            userDetails.setDescription(name.optString("firstname"));
            userDetails.setImageUrl(name.optString("lastname"));
        }
        JSONObject contact = response.optJSONObject("contact");
        // Email is stored in subtitle and phone in price.
        if (contact != null) {
            userDetails.setSubtitle(contact.optString("email"));
            userDetails.setPrice(contact.optString("phone"));

        }
        JSONObject images = response.optJSONObject("images");
        // Profile image is stored in category and cover image in brand.
        if (images != null) {
            userDetails.setCategory(images.optString("profileImage"));
            userDetails.setBrand(images.optString("coverImage"));


        }
        // "uidx" is written to both title and note; note is set again below from the same key.
        userDetails.setTitle(response.optString("uidx"));
        userDetails.setAvailable(response.optBoolean("isPhoneVerified"));
        userDetails.setColor(response.optString("publicProfileId"));
        userDetails.setSize(response.optString("userType"));
        userDetails.setCreatedAt(response.optLong("firstLogin"));
        userDetails.setMaterial(response.optString("bio"));
        userDetails.setSku(response.optString("location"));
        // "isActive" is read as a string, so a JSON boolean true arrives as "true".
        userDetails.setCode(response.optString("isActive"));
        userDetails.setLink(response.optString("gender"));
        // "dob" is stored twice: as text in sellerName and through optLong in timestamp, which
        // gives 0 when dob is not numeric.
        userDetails.setSellerName(response.optString("dob"));
        userDetails.setTimestamp(response.optLong("dob"));
        userDetails.setNote(response.optString("uidx"));
        userDetails.setSale(response.optBoolean("isNewUser"));
        return userDetails;
    }
}
