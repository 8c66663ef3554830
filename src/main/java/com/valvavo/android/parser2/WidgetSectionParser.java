/*
 * Parses one widget section into a ProductGroup. The section's key, type and title go into its
 * title, label and header, and each widget object becomes a Product2 holding CatalogNode entries
 * for its items. parseResponse reads data.value and delegates to parseSection, which callers can
 * also use directly. The section is kept in a field and returned, so a null input returns the
 * previously built section, or null on a fresh parser, instead of a new one.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetSectionParser extends BaseResponseParser {

    private Context context;
    private ProductGroup section;

    public WidgetSectionParser(Context context) {
        this.context = context;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object result) {
        // optJSONObject("data") is dereferenced without a check, so the response must contain a
        // data object.
        JSONObject obj = response.optJSONObject("data").optJSONObject("value");
        return parseSection(obj);
    }

    public ProductGroup parseSection(JSONObject obj) {
        if (obj != null) {
            section = new ProductGroup();
            section.setTitle(obj.optString("key"));
            section.setLabel(obj.optString("type"));
            section.setHeader(obj.optString("title"));
            JSONArray widgets = obj.optJSONArray("widget");
            if (widgets != null && widgets.length() > 0) {
                ArrayList<Product2> products = new ArrayList<>();
                for(int i = 0, count = widgets.length(); i < count; i++) {
                    // The section key is passed as the image URL argument and the header as the
                    // title argument, so each product's imageUrl holds the section key and its
                    // shareUrl the section header.
                    parseWidget(widgets.optJSONObject(i), products, section.getTitle(), section.getHeader());
                }
                section.setProducts(products);
            }
        }
        return section;
    }

    /**
     * A widget is added to products only when its items array is non-empty; a widget without
     * items, or a null one, is dropped entirely.
     */
    private void parseWidget(JSONObject json, ArrayList<Product2> products, String imageUrl, String title) {
        if (json != null) {
            Product2 product = new Product2();
            int widgetType = json.optInt("widgetType");
            String apiName = json.optString("apiName");
            String showMoreText = json.optString("showMoreText");
            product.setDescription(apiName);
            product.setTitle(json.optString("mtUrl"));
            product.setCategory(showMoreText);
            product.setShareUrl(title);
            // widgetType defaults to 0 when the key is absent, through optInt.
            product.setQuantity(widgetType);
            product.setWarning(json.optString("subTitle"));
            product.setDisclaimer(json.optString("description"));
            int isBorderless = json.optInt("isNoBorder");
            // Integer flags count as true only when exactly 1; isNoBorder of 2 or missing sets
            // available to false. The same rule maps isCancelable into featured and isRight into
            // sellable.
            product.setAvailable(isBorderless == 1);
            double aspectRatio = AppHelper.optDoubleFromJson(json, "aspectRatio");
            // aspectRatio is narrowed from double to float to fit the price field.
            product.setPrice((float) aspectRatio);
            boolean isCancellable = json.optInt("isCancelable") == 1;
            product.setFeatured(isCancellable);
            boolean isSponsored = (json.optInt("isRight") == 1);
            product.setSellable(isSponsored);
            // showMore and title are copied as strings only when AppHelper.hasJsonArray reports
            // them not to be arrays; otherwise code and brand are left unset.
            if (!AppHelper.hasJsonArray(json, "showMore")) {
                product.setCode(json.optString("showMore"));
            }
            if (!AppHelper.hasJsonArray(json, "title")) {
                product.setBrand(json.optString("title"));
            }
            product.setCareInstructions(json.optString("bgImageUrl"));
            product.setImageUrl(imageUrl);

            JSONArray items = json.optJSONArray("items");
            if (items != null && items.length() > 0) {
                ArrayList<CatalogNode> nodes = new ArrayList<>();
                for(int i = 0; i < items.length(); i++) {
                    CatalogNode item = parseWidgetItem(items.optJSONObject(i));
                    if (item != null) {
                        nodes.add(item);
                    }
                }
                product.setCatalogNodes(nodes);
                products.add(product);
            }
        }
    }

    /**
     * Returns null for a null item, which the caller skips. A blank mtUrl falls back to url. The
     * other fields map as name into description, brand_name into category, price into size,
     * special_price into department, sku into title and discount into imageUrl.
     */
    private CatalogNode parseWidgetItem(JSONObject item) {
        CatalogNode product = null;
        if (item != null) {
            product = new CatalogNode();
            product.setUrl(item.optString("imageUrl"));
            product.setName(item.optString("mtUrl"));
            if (StringHelper.isBlank(product.getName())) {
                product.setName(item.optString("url"));
            }
            product.setDescription(item.optString("name"));
            product.setCategory(item.optString("brand_name"));
            product.setSize(item.optString("price"));
            product.setDepartment(item.optString("special_price"));
            product.setTitle(item.optString("sku"));
            product.setImageUrl(item.optString("discount"));
        }
        return product;
    }
}
