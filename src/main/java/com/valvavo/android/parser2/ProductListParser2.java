/*
 * Converts a response's "products" array into a list of CatalogNode entries, one per non-null
 * object, with toProduct copying brand, name, id, image, prices and discount label and adding
 * other keys as extras. The Product2 given to the constructor supplies a shared description stored
 * in each node's color. A missing or empty array yields null rather than an empty list. getKey
 * supplies a fixed key through the CacheAwareParser override.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListParser2 extends CacheAwareParser {
	private Product2 productsResponse;

	public ProductListParser2(Product2 response) {
		this.productsResponse = response;
	}

	@Override
	protected Object parseResponse(JSONObject json,
			Object partiallyParsedBaseObject) {
		if (json.has("products")) {

			JSONArray products = json.optJSONArray("products");
			if (products != null && products.length() > 0) {
				// Parse response and return the product list
				List<CatalogNode> list = new ArrayList<CatalogNode>();
				for (int i = 0; i < products.length(); i++) {

					JSONObject jsonObject = products.optJSONObject(i);

					if (jsonObject != null) {
						
						list.add(toProduct(jsonObject,null));
					}

				}

				return list;
			}

		}
		return null;
	}

	private CatalogNode toProduct(JSONObject imageObject, CatalogNode banner) {
		CatalogNode product = null;
		if (imageObject != null) {
			product = new CatalogNode();
			product.setColor(productsResponse.getDescription());
			product.setCategory(imageObject.optString("brand"));
			product.setDescription(imageObject.optString("productName"));
			product.setTitle(imageObject.optString("productId"));
			product.setName("valvavo://in/d/" + imageObject.optString("productId"));
			product.setUrl(imageObject.optString("searchImage"));
			product.setSize(imageObject.optString("mrp"));
			if(!StringHelper.isBlank(product.getSize()))
				product.setSize("Rs. " + product.getSize());

			product.setDepartment(imageObject.optString("price"));
			if(!StringHelper.isBlank(product.getDepartment()))
				product.setDepartment("Rs. " + product.getDepartment());
			product.setSummary(imageObject.optString("discount"));
			// The display label replaces the discount when discountType is blank or "1"; any other
			// type keeps the raw discount value.
			if (StringHelper.isBlank(imageObject.optString("discountType")) || imageObject.optString("discountType").equalsIgnoreCase("1")) {
				product.setSummary(imageObject.optString("discountDisplayLabel"));
			}
			Iterator<String> iterator = imageObject.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();

				// Every key but these four is copied as a string extra, including keys already
				// mapped to fields above.
				if (!key.equals("imageUrl") && !key.equals("isNoBorder")
						&& !key.equals("url") && !key.equals("name")) {

					product.putExtra(key, imageObject.optString(key));
				}

			}
		}
		return product;
	}
	
	@Override
	public Object getKey() {
		return "DWP";
	}
}
