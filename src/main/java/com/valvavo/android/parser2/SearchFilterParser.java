/*
 * Reads the "data" object of a search response into AttributeOptions. Its "f" object becomes a map
 * from attribute name to option strings, "rf" becomes a map from name to a min/max range, and "q"
 * becomes the default value. Each map is set only when its object exists, and when "data" is
 * missing an empty AttributeOptions is returned. The previous response is ignored.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.AttributeOptions;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFilterParser extends BaseResponseParser{
    @Override
    protected Object parseResponse(JSONObject userData, Object previousResponse) {
        AttributeOptions attributeOptions = new AttributeOptions();
        JSONObject jsonObject = userData.optJSONObject("data");
        if(jsonObject!=null){
            JSONObject options = jsonObject.optJSONObject("f");
            if(options!=null){
                Iterator<String> itr = options.keys();
                HashMap<String,ArrayList<String>> attributeMap = new HashMap<>();
                while(itr.hasNext()){
                    String key = itr.next();
                    JSONArray tempArray = options.optJSONArray(key);
                    // Keys whose value is not an array are left out of the map.
                    if(tempArray!=null){
                        ArrayList<String> tempList = new ArrayList<>();
                        for(int i=0;i<tempArray.length();i++){
                            // optString turns non-string entries into text, so 42 becomes "42".
                            tempList.add(tempArray.optString(i));
                        }
                        attributeMap.put(key,tempList);
                    }
                }
                attributeOptions.setAttributeMap(attributeMap);
            }
            JSONObject optionData = jsonObject.optJSONObject("rf");
            if(optionData!=null){
                Iterator<String> itr = optionData.keys();
                HashMap<String,AttributeOptions.OptionRange> rangeMap = new HashMap<>();
                while(itr.hasNext()){
                    String key = itr.next();
                    JSONObject tempObject = optionData.optJSONObject(key);
                    if(tempObject!=null){
                        AttributeOptions.OptionRange tempRange = new AttributeOptions.OptionRange();
                        // A missing "start" or "end" reads as 0.
                        tempRange.setMin(tempObject.optInt("start"));
                        tempRange.setMax(tempObject.optInt("end"));
                        rangeMap.put(key,tempRange);
                    }
                }
                attributeOptions.setOptionMap(rangeMap);
            }
            // A missing "q" is stored as "".
            attributeOptions.setDefaultValue(jsonObject.optString("q"));
        }
        return attributeOptions;
    }
}
