/*
 * Converts a product listing response into a MenuSection of MenuEntry items, with an optional
 * style id order and the total count. When the caller passes a MenuSection as the second argument,
 * that object is filled in place and returned; otherwise a new one is created. Each product gets
 * its first image, prices, an in-stock flag and one Option per inventory entry, with the option
 * matching selectedSku marked selected. The section is kept in the listing field, so one parser
 * instance shares it across calls.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.model.response.menu.MenuSection;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListParser extends BaseResponseParser {

    /**
     * Holds the section from the latest parseResponse call and is overwritten on each call.
     */
    MenuSection listing;


    @Override
    protected Object parseResponse(JSONObject products, Object o) {

        if(o!=null && (o instanceof MenuSection)){
            listing = (MenuSection) o;
        }else{
            listing  = new MenuSection();
        }
        ArrayList<Integer> indexes = new ArrayList<>();

        // Indexes are set only when the styleIds key is present; a present but empty or non-array
        // value still sets an empty list, and optInt turns non-numeric items into 0.
        if(products.has("styleIds")){
            JSONArray indexesValue = products.optJSONArray("styleIds");
            if(indexesValue!=null && indexesValue.length()>0){
                for(int i=0;i<indexesValue.length();i++){
                    indexes.add(i,indexesValue.optInt(i));
                }
            }
            listing.setIndexes(indexes);
        }

        ArrayList<MenuEntry> entries = new ArrayList<>();

        JSONArray array = products.optJSONArray("products");
        if(array!=null && array.length()>0){
            for(int i=0;i<array.length();i++){
                MenuEntry entry  = new MenuEntry();
                JSONObject inner = array.optJSONObject(i);
                // A non-object element still adds a blank MenuEntry, so entries keep the same
                // positions as the products array.
                if(inner!=null){
                    entry.setId(inner.optString("id"));
                    entry.setSku(inner.optString("id"));
                    entry.setName(inner.optString("name"));
                    entry.setBrand(inner.optString("brand"));
                    entry.setImageUrl(getFirstImageUrl(inner));
                    entry.setOriginalPrice(inner.optString("mrp"));
                    entry.setPrice(inner.optString("price"));
                    // This stores the negated out-of-stock result in the in-stock field, so true
                    // means some inventory.
                    entry.setInStock(!isOutOfStock(inner));
                    entry.setExpanded(inner.optBoolean("size_chart_exists", false));
                    entry.setTitle(String.valueOf(inner.optString("selectedSku")));
                    entry.setCategory(inner.optString("category"));
                    // getTitle3 is passed as the selected SKU; it returns the SKU stored through
                    // setTitle.
                    ArrayList<Option> options = buildInventory(entry, inner, entry.getImageUrl(), entry.getTitle3(), entry.getPrice(), entry.getOriginalPrice());
                    entry.setOptions(options);
                }
                entries.add(entry);
            }
        }

        // totalCount falls back to 0 when absent.
        listing.setCount(products.optInt("totalCount"));
        listing.setEntries(entries);

        return listing;
    }

    /**
     * Returns src of the first images object, or null when images is absent or empty.
     */
    private static String getFirstImageUrl(JSONObject product) {

        JSONArray array = product.optJSONArray("images");
        if (array != null && array.length() > 0) {
            return array.optJSONObject(0).optString("src");
        }
        return null;
    }

    /**
     * Called with the entry's price and mrp, so every Option's price is the selling price and its
     * original price the mrp, shared by all sizes. Selection compares skuId with selectedSKu
     * ignoring case; if several match, the last one's label ends up as the entry's icon name.
     */
    private static ArrayList<Option> buildInventory(MenuEntry productDetail, JSONObject response, String image, String selectedSKu, String currentPrice, String price) {

        ArrayList<Option> options = new ArrayList<>();

        if(AppHelper.hasJsonArray(response,"inventoryInfo")){
            JSONArray inventoryInfo = response.optJSONArray("inventoryInfo");
            if(inventoryInfo!=null){
                for (int i = 0; i < inventoryInfo.length(); i++) {
                    JSONObject json = inventoryInfo.optJSONObject(i);
                    if (json != null) {
                        Option option = new Option();
                        option.setCode(json.optString("skuId"));
                        option.setDescription(json.optString("skuId"));
                        option.setQuantity(json.optInt("inventory", 0));
                        option.setPrice(currentPrice);
                        option.setOriginalPrice(price);
                        option.setLabel(json.optString("label"));
                        option.setImageUrl(image);

                        if (json.optString("skuId").equalsIgnoreCase(selectedSKu)) {
                            option.setSelected(true);
                            productDetail.setIconName(json.optString("label"));
                        }
                        options.add(option);
                    }
                }
            }
        }

        return options;
    }

    /**
     * Out of stock unless some inventoryInfo object has inventory above 0:
     * [{inventory:0},{inventory:3}] returns false, while a missing or empty array returns true.
     */
    private static boolean isOutOfStock(JSONObject product) {

        if(AppHelper.hasJsonArray(product,"inventoryInfo")){
            JSONArray inventoryInfo = product.optJSONArray("inventoryInfo");
            if(inventoryInfo!=null){
                for (int i = 0; i < inventoryInfo.length(); i++) {
                    JSONObject json = inventoryInfo.optJSONObject(i);
                    if (json != null && json.optInt("inventory", 0) > 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
