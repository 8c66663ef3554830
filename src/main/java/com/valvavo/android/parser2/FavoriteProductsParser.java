/*
 * Replaces the locally stored short list with the product ids from a "products" array and mirrors
 * them into Valvavo's pending messages. Ids are read as ints, stored as strings, and the int list
 * is returned.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.storage.ShortListStore;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteProductsParser extends BaseResponseParser{
    private Context context;
    public FavoriteProductsParser(Context context){
        this.context = context;
    }
    @Override
    protected Object parseResponse(JSONObject data, Object response) {
        ArrayList<Integer> tempArrayList = new ArrayList<>();
        JSONArray products = data.optJSONArray("products");
        if(products!=null && products.length()>0){
            for(int i=0;i<products.length();i++){
                // optInt gives 0 for an entry that isn't numeric, so that entry is stored as id
                // "0".
                tempArrayList.add(i,products.optInt(i));
            }
        }
        // replace the stored short list with the received product ids
        ShortListStore shortListStore = ShortListStore.getInstance(context);
        // Both stores are cleared before refilling, so a missing or empty array leaves them empty.
        shortListStore.clearShortList();
        Valvavo.clearPendingMessages();
        for (int temp : tempArrayList) {
            Valvavo.addPendingMessage(String.valueOf(temp));
            shortListStore.addToShortList(String.valueOf(temp), "TRUE");
        }
        // After the one-by-one adds, pending messages are overwritten with the SKUs the store
        // reports back.
        Valvavo.setPendingMessages(shortListStore.getShortListSkus());
        shortListStore.closeDatabase();
        return tempArrayList;
    }
}
