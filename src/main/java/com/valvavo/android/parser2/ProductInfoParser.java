/*
 * Builds a ProductInfo from title and description, blanking the value when the lowercased title
 * contains "out ", so "Out of stock" gives an empty value while "Only 3 left" keeps its title.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.ProductInfo;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONObject;

public class ProductInfoParser extends BaseResponseParser{

    @Override
    protected Object parseResponse(JSONObject response, Object cls) {

        ProductInfo obj = new ProductInfo();
        String title = response.optString("title");
        if(title==null){
            title = "";
        }
        String text = title.toLowerCase();
        if (text.contains("out ") || text.contains("out of") || text.contains("out of stock")){
            obj.setValue("");
        }else{
            obj.setValue(title);
        }

        obj.setLabel(response.optString("description"));
        return obj;
    }
}
