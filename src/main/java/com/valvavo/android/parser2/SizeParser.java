/*
 * Reads a "sizes" array into Option objects and stores them as the tracking events of the
 * ShippingInfo given to the constructor, returning that same object.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.ShippingInfo;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeParser extends BaseResponseParser {

	public ShippingInfo product;

	public SizeParser(ShippingInfo product2) {
		this.product = product2;
	}

	@Override
	protected Object parseResponse(JSONObject json,
			Object partiallyParsedBaseObject) {
		
		List<Option> options = new ArrayList<Option>();
		JSONArray sizesArray = json.optJSONArray("sizes");
		// Without a "sizes" array the ShippingInfo comes back untouched; an empty array instead
		// replaces its events with an empty list.
		if (sizesArray == null)
			return product;

		for (int i = 0; i < sizesArray.length(); i++) {
			JSONObject jsonObject = sizesArray.optJSONObject(i);
			if (jsonObject != null) {
				Option option = new Option();

				// styleId goes to code, skuId to description, label to label, and inventory, 0 if
				// absent, to quantity.
				option.setCode(jsonObject.optString("styleId"));
				option.setDescription(jsonObject.optString("skuId"));
				option.setLabel(jsonObject.optString("label"));
				option.setQuantity(jsonObject.optInt("inventory"));
				
				options.add(option);

			}

		}
		product.setTrackingEvents(options);

		return product;

	}
}
