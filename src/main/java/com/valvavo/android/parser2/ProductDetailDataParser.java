/*
 * Turns one product JSON into a ProductDetailData card. The fields come from a "style" object when
 * the response wraps the product in one, and from the top level otherwise. The images come from
 * the first album of the product's media. Missing keys read as empty strings through optString, so
 * even a sparse product yields a card.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.productdetail.ImageList;
import com.valvavo.android.model.response.productdetail.ProductDetailData;
import com.valvavo.android.parser.BaseResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads one product ({@code style{id,name,brand{name},price{mrp,discounted,discount{label}},
 * analytics{subCategory},media{albums[{images[{src}]}]}}}) into a ProductDetailData card.
 */
public class ProductDetailDataParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject json, Object partiallyParsedBaseObject) {
        // A response without a "style" wrapper is read as the product itself, so both shapes fill
        // the same card.
        JSONObject style = json.optJSONObject("style");
        if (style == null) {
            style = json;
        }
        ProductDetailData product = new ProductDetailData();
        product.setSku(style.optString("id"));
        product.setProductName(style.optString("name"));
        // The same "name" value fills both the product name and the plain name of the card.
        product.setName(style.optString("name"));
        JSONObject brand = style.optJSONObject("brand");
        // The brand may be an object with a "name" or a plain string under "brand"; a missing
        // brand gives "" either way.
        product.setBrand(brand != null ? brand.optString("name") : style.optString("brand"));
        JSONObject price = style.optJSONObject("price");
        // Without a "price" object, none of the price, sale price and discount setters is called.
        if (price != null) {
            product.setPrice(price.optString("mrp"));
            product.setSalePrice(price.optString("discounted"));
            JSONObject discount = price.optJSONObject("discount");
            product.setDiscount(discount != null ? discount.optString("label") : "");
        }
        JSONObject analytics = style.optJSONObject("analytics");
        product.setSubCategory(analytics != null ? analytics.optString("subCategory") : style.optString("subCategory"));

        ArrayList<ImageList> images = new ArrayList<>();
        JSONObject media = style.optJSONObject("media");
        JSONArray albums = media != null ? media.optJSONArray("albums") : null;
        // Only the first album's images are read; a missing media, albums or images key leaves the
        // image list empty.
        JSONArray imageArray = albums != null && albums.length() > 0 ? albums.optJSONObject(0).optJSONArray("images") : null;
        for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
            JSONObject image = imageArray.optJSONObject(i);
            if (image != null) {
                ImageList imageList = new ImageList();
                // "secureSrc" wins; when it is absent optString falls back to "src", and to ""
                // when both are missing.
                imageList.setImageUrl(image.optString("secureSrc", image.optString("src")));
                images.add(imageList);
            }
        }
        product.setImages(images);
        return product;
    }
}
