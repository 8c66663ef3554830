package com.valvavo.android.parser2;

import com.valvavo.android.model.response.Badge;
import com.valvavo.android.model.response.ResponseBundle;
import com.valvavo.android.model.response.details.Label;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The products of a look ("products" with their sizes in "inventoryInfo") as the shop-the-look
 * screen reads them: each product picked when a size is in stock, the first product's image as the
 * look's banner, and the count and total price of the look.
 */
public class ShopTheLookParser extends BaseResponseParser {

	@Override
	protected Object parseResponse(JSONObject json, Object previous) {
		ResponseBundle bundle = new ResponseBundle();
		ArrayList<Product2> products = new ArrayList<Product2>();
		ArrayList<Badge> images = new ArrayList<Badge>();
		int total = 0;
		JSONArray array = json.optJSONArray("products");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Product2 product = new Product2();
			product.setId(item.optString("id"));
			product.setModel(item.optString("name"));
			product.setDiscount(item.optString("brand"));
			product.setPriceText(item.optString("mrp"));
			product.setSizeGuide(item.optString("price"));
			Label image = new Label();
			image.setText(item.optString("searchImage"));
			ArrayList<Label> labels = new ArrayList<Label>();
			labels.add(image);
			product.setLabels(labels);
			ArrayList<Option> sizes = new ArrayList<Option>();
			boolean inStock = false;
			JSONArray inventory = item.optJSONArray("inventoryInfo");
			for (int j = 0; inventory != null && j < inventory.length(); j++) {
				JSONObject size = inventory.optJSONObject(j);
				// The code is the size's sku: it is what the screen adds to the bag.
				Option option = new Option();
				option.setCode(size.optString("skuId"));
				option.setDescription(size.optString("skuId"));
				option.setLabel(size.optString("label"));
				option.setQuantity(size.optInt("inventory"));
				option.setPrice(item.optString("mrp"));
				option.setOriginalPrice(item.optString("price"));
				inStock |= option.getQuantity() > 0;
				sizes.add(option);
			}
			product.setOptionItems(sizes);
			product.setInStock(inStock);
			products.add(product);
			if (images.isEmpty()) {
				Badge banner = new Badge();
				banner.setText(image.getText());
				images.add(banner);
			}
			total += item.optInt("price");
		}
		bundle.setProductGroups(products);
		bundle.setCartItems(images);
		bundle.setMeta(new ResponseBundle.Meta(String.valueOf(products.size()), String.valueOf(total)));
		return bundle;
	}
}
