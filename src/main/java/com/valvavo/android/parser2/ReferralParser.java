/*
 * Maps a referral response onto a ProductDetails3. Name holds the code, brand the description,
 * color the image and size the refer message; the share header, image, link and message go to
 * description, sku, category and url. The refer message is also split on "$".
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ProductDetails3;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ReferralParser extends BaseResponseParser
{
    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        ProductDetails3 inviteInfo = new ProductDetails3();

        inviteInfo.setName(json.optString("code"));
        inviteInfo.setBrand(json.optString("description"));
        inviteInfo.setColor(json.optString("image"));
        inviteInfo.setSize(json.optString("referMessage"));
        inviteInfo.setDescription(json.optString("shareHeader"));
        inviteInfo.setSku(json.optString("shareImage"));
        inviteInfo.setCategory(json.optString("shareLink"));
        inviteInfo.setUrl(json.optString("shareMessage"));

        if (!StringHelper.isBlank(inviteInfo.getSize()))
        {
            // split takes a regex, so "$" is escaped. "Invite$A$B" gives material "Invite" and
            // images ["A","B"]; a message without "$" sets only the material and leaves images
            // unset.
            String[] arr = inviteInfo.getSize().split("\\$");
            inviteInfo.setMaterial(arr[0]);
            if (arr.length > 1)
            {
                inviteInfo.setImages(new ArrayList<String>(Arrays.asList(Arrays.copyOfRange(arr, 1, arr.length))));
            }
        }

        return inviteInfo;
    }
}
