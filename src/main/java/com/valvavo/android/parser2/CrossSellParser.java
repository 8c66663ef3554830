/*
 * Fills the Product2 given to the constructor with banners built from the first article's
 * "crossSellCategories" strings and returns that same object. A null json, no articles, no first
 * article or no categories each return it unchanged, keeping any banners it already had.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.homesegment.Banner;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossSellParser extends BaseResponseParser {

	private Product2 crossSellResponse;

	public CrossSellParser(Product2 response) {
		this.crossSellResponse = response;
	}

	@Override protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
		if (json == null)
			return crossSellResponse;

		JSONArray articles = json.optJSONArray("articles");
		if (articles == null)
			return crossSellResponse;

		JSONObject firstObject = articles.optJSONObject(0);
		if (firstObject == null)
			return crossSellResponse;

		JSONArray crossSellCategories = firstObject.optJSONArray("crossSellCategories");
		if (crossSellCategories == null)
			return crossSellResponse;

		ArrayList<Banner> list = new ArrayList<Banner>();
		// Each non-blank string serves as both image URL and link of its Banner; blanks are
		// skipped, and the new list replaces any previous banners.
		for (int i = 0; i < crossSellCategories.length(); i++) {
			String string = crossSellCategories.optString(i);
			if (!StringHelper.isBlank(string)) {
				Banner banner = new Banner();
				banner.setImageUrl(string);
				banner.setLink(string);
				list.add(banner);
			}
		}
		crossSellResponse.setBanners(list);

		return crossSellResponse;
	}

}
