/*
 * Reads a style's size inventory into an OrderDetails whose price info is an OptionGroup. The
 * group label is the style id, each size object becomes an Option, and the group count is the sum
 * of all inventories. A null body, or one without "style" or "sizes", still yields an
 * OrderDetails.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.OptionGroup;
import com.valvavo.android.model.response.OrderDetails;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StyleParser2 extends BaseResponseParser
{
    private OptionGroup parseAddressEntry(JSONObject json)
    {
        OptionGroup add = new OptionGroup();

        if (json != null)
        {
            JSONObject qu = json.optJSONObject("style");
            // These early returns give a group with no options and no count; when "style" exists
            // but "sizes" does not, only the label is set.
            if (qu == null) return add;

            add.setLabel(qu.optString("id"));
            JSONArray arr = qu.optJSONArray("sizes");

            if (arr == null) return add;

            ArrayList<Option> options = new ArrayList<Option>();
            Option option;
            JSONObject inven;
            int count = 0;
            for (int i = 0; i < arr.length(); i++)
            {
                inven = arr.optJSONObject(i);
                if (inven != null)
                {
                    option = new Option();
                    // Description holds the sku id, code the style id and label the size label.
                    option.setDescription(inven.optString("skuId"));
                    option.setCode(inven.optString("styleId"));
                    option.setQuantity(inven.optInt("inventory"));
                    option.setLabel(inven.optString("label"));
                    // A missing or non-numeric inventory counts as 0, so sizes with 2, 0 and 5
                    // give a count of 7.
                    count += inven.optInt("inventory");

                    options.add(option);
                }
            }

            add.setCount(count);
            add.setOptions(options);
        }

        return add;
    }

    @Override
    protected Object parseResponse(JSONObject json, Object data)
    {
        OrderDetails order = new OrderDetails();

        if (json != null)
        {
            OptionGroup add = parseAddressEntry(json);
            // parseAddressEntry never returns null, so a non-null body always sets price info.
            if (add != null) order.setPriceInfo(add);
        }

        return order;
    }
}
