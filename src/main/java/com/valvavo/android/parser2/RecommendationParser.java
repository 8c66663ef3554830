/*
 * Builds an AddressGroup of recommended products. The title comes from the config messages with a
 * fixed fallback, and each object in "recommendations" adds the products found under the JSON key
 * given to the constructor. parseRecommendations turns each product into an AddressEntry, whose
 * fields carry product data, and picks one sized image URL. The subtitle holds the total product
 * count as text.
 */
package com.valvavo.android.parser2;

import android.content.res.Resources;

import com.valvavo.android.model.response.AddressEntry;
import com.valvavo.android.model.response.AddressGroup;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationParser extends BaseResponseParser
{
    /**
     * Name of the product array read inside each recommendation object; it is fixed for the life
     * of the instance.
     */
    String key;

    public RecommendationParser(String key)
    {
        this.key = key;
    }

    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        AddressGroup ag = new AddressGroup();
        ag.setTitle(MobileAppsConfig.getMobileAppsStorage().getString("messages", "recommended_for_you", "RECOMMENDED FOR YOU"));

        JSONArray arr = json.optJSONArray("recommendations");
        // Without "recommendations" the group has only its title; the addresses and subtitle stay
        // unset.
        if(arr==null)
            return ag;

        ArrayList<AddressEntry> addresses = new ArrayList<AddressEntry>();
        JSONObject obj;

        for(int i=0;i<arr.length();i++)
        {
            obj = arr.optJSONObject(i);
            if(obj!=null)
                addresses.addAll(parseRecommendations(obj.optJSONArray(key)));
        }

        ag.setAddresses(addresses);
        ag.setSubtitle(""+addresses.size());
        return ag;
    }

    private ArrayList<AddressEntry> parseRecommendations(JSONArray items)
    {
        ArrayList<AddressEntry> list = new ArrayList<AddressEntry>();
        // A missing or empty product array contributes nothing.
        if(items==null || items.length()==0)
            return list;

        JSONObject obj;
        JSONArray images;
        AddressEntry entry;

        for(int i=0;i<items.length();i++)
        {
            // An entry is added even when the array element is not an object, so the list length
            // always equals items.length().
            entry = new AddressEntry();
            obj = items.optJSONObject(i);
            if(obj!=null)
            {
                // Name holds the product id, phone the name, email the brand, city the MRP, state
                // the price and zip the discount label.
                entry.setName(obj.optString("id"));
                entry.setPhone(obj.optString("name"));
                entry.setEmail(obj.optString("brand"));
                entry.setCity(obj.optString("mrp"));
                if(obj.has("price"))
                {
                    entry.setState(obj.optString("price"));
                    // A price equal to the MRP is cleared to null, so "999" against an MRP of
                    // "999" leaves state null, while "799" is kept.
                    if(entry.getState().equals(entry.getCity()))
                        entry.setState(null);
                }
                if(obj.has("discountDisplayLabel"))
                    entry.setZip(obj.optString("discountDisplayLabel"));

                images = obj.optJSONArray("images");
                if(images!=null)
                {
                    for(int j=0;j<images.length();j++)
                    {
                        // obj is reused for image entries; the product object is not read again
                        // after this loop starts.
                        obj = images.optJSONObject(j);
                        if(obj!=null && obj.optString("view").equalsIgnoreCase("default"))
                        {
                            String path = obj.optString("src");
                            path = AppHelper.replaceImageBase(path, "https://assets.shop.example/");

                            // The image is sized to 30% of the system display width, with height
                            // equal to width divided by 0.729805. On a 1080-pixel-wide screen this
                            // gives width 324 and height 443 after truncation.
                            int width = (int) (0.3f * Resources.getSystem().getDisplayMetrics().widthPixels);
                            int height = (int) (width / 0.729805F);
                            entry.setCountry(AppHelper.buildImageUrl(path, height, width));
                            // Only the first image whose view is "default" is used.
                            break;
                        }
                    }
                    // fall back to the first image when none is marked as default
                    if(entry.getCountry()==null)
                    {
                        // The fallback takes the first image's src as is, without the base
                        // replacement applied to a default image.
                        obj = images.optJSONObject(0);
                        if(obj!=null)
                        {
                            String path = obj.optString("src");
                            if(path!=null)
                            {
                                int width = (int) (0.3f * Resources.getSystem().getDisplayMetrics().widthPixels);
                                int height = (int) (width / 0.729805F);
                                entry.setCountry(AppHelper.buildImageUrl(path, height, width));
                            }
                        }
                    }
                }
            }
            list.add(entry);
        }

        return list;
    }
}
