/*
 * Loads sale timing details kept as JSON under the "sale_timer_details" key of the promotional
 * storage and publishes them as ItemGroups through LiveData. A load starts in the constructor and
 * again whenever that key changes. Each load runs in a SaleDetailsLoader AsyncTask that parses in
 * the background and hands the result back on the main thread through SaleDetailsCallback.
 * Starting a load cancels the one in flight, so only the newest result reaches observers. A blank
 * or unparsable record is published as null.
 */
package com.valvavo.android.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.AsyncTask;

import com.valvavo.android.model.ItemGroups;
import com.valvavo.android.model.ProductItem;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.PromotionalMessagesConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.switchmanager.storage.SwitchStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class SaleDetailsViewModel extends ViewModel implements SwitchStorage.StorageChangeListener {

    /**
     * Holds null until the first load finishes, and again after any load that finds no valid
     * record; observers reach it through getSaleDetails.
     */
    @SuppressWarnings("unchecked")
    MutableLiveData<ItemGroups> saleDetails = new MutableLiveData();
    /**
     * The load in flight, or null once it has delivered or been cancelled on clear;
     * loadSaleDetails and onCleared use it to cancel.
     */
    SaleDetailsLoader loadTask;

    public SaleDetailsViewModel() {
        loadSaleDetails();
        PromotionalMessagesConfig.getPromotionalStorage().addChangeListener(this);
    }

    @Override
    public void onStorageChanged(SwitchStorage storage, String key) {
        // A change to any other key leaves the published details as they are.
        if ("sale_timer_details".equals(key)) {
            loadSaleDetails();
        }
    }

    /**
     * Converts seconds to milliseconds, e.g. 1,600 becomes 1,600,000; keys absent from the JSON
     * arrive as 0 from optLong and stay 0.
     */
    private static Long toMillis(Long time) {
        return time * 1000;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        PromotionalMessagesConfig.getPromotionalStorage().removeChangeListener(this);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void loadSaleDetails() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the older task's
        // result can never overwrite a newer one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new SaleDetailsLoader(new SaleDetailsCallback() {
            @Override
            public void onLoaded(ItemGroups saleDetails) {
                // Runs on the main thread from onPostExecute, which is where LiveData.setValue
                // must be called.
                SaleDetailsViewModel.this.saleDetails.setValue(saleDetails);
                loadTask = null;
            }
        });
        loadTask.execute();
    }

    public MutableLiveData<ItemGroups> getSaleDetails() {
        return saleDetails;
    }

    interface SaleDetailsCallback {
        void onLoaded(ItemGroups details);
    }

    static class SaleDetailsLoader extends AsyncTask<String, Integer, ItemGroups> {

        SaleDetailsCallback callback;

        SaleDetailsLoader(SaleDetailsCallback callback) {
            super();
            this.callback = callback;
        }

        protected ItemGroups doInBackground(String... params) {
            ItemGroups groups = null;
            // The empty default makes a missing key look like a blank record, so the loader
            // returns null without parsing.
            String storedDetails = PromotionalMessagesConfig.getPromotionalStorage().getString("sale_timer_details", "");
            if (!StringHelper.isBlank(storedDetails)) {
                try {
                    JSONObject detailsJson = new JSONObject(storedDetails);

                    groups = new ItemGroups();

                    groups.setCatalog(parseSaleList(detailsJson.optJSONArray("catalog")));
                    groups.setOffers(parseSaleList(detailsJson.optJSONArray("offers")));
                    groups.setGeneric(parseSale(detailsJson.optJSONObject("generic")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return groups;
        }

        protected void onPostExecute(ItemGroups items) {
            deliverResult(items);
        }

        protected void deliverResult(ItemGroups details) {
            super.onPostExecute(details);
            callback.onLoaded(details);
        }

        /**
         * Returns null, not an empty list, for a missing or empty array; elements that are not
         * JSON objects come back null from parseSale and are dropped, so an array of one object
         * and one number yields a one-item list.
         */
        private List<ProductItem> parseSaleList(JSONArray salesJson) {
            List<ProductItem> productItems = null;
            if (salesJson != null && salesJson.length() > 0) {
                productItems = new ArrayList<>();
                for (int i = 0; i < salesJson.length(); i++) {
                    ProductItem item = parseSale(salesJson.optJSONObject(i));
                    if (item != null) {
                        productItems.add(item);
                    }
                }
            }
            return productItems;
        }

        private ProductItem parseSale(JSONObject saleJson) {
            ProductItem sale = null;
            if (saleJson != null) {
                sale = new ProductItem();
                sale.setSaleActive(toMillis(saleJson.optLong("sale_activ")));
                sale.setSaleStart(toMillis(saleJson.optLong("sale_start")));
                sale.setSaleEnd(toMillis(saleJson.optLong("sale_end")));
                sale.setSalePages(saleJson.optInt("sale_pages"));
                sale.setSaleTitle(saleJson.optString("sale_title"));
                sale.setSalePreEnd(saleJson.optString("sale_pre_end"));
                sale.setSalePreStart(saleJson.optString("sale_pre_start"));
                sale.setGaKey(saleJson.optString("ga_key"));
                sale.setSaleOffer(saleJson.optString("sale_offer"));
                String categoryKey = saleJson.optString("cat_key");
                // A non-blank key is URL-decoded as UTF-8, so "a%20b+c" becomes "a b c"; the
                // finally block still sets the undecoded key if the caught exception is thrown,
                // and a blank key is never set.
                if (!StringHelper.isBlank(categoryKey)) {
                    try {
                        categoryKey = URLDecoder.decode(categoryKey, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException(e);
                    } finally {
                        sale.setCategoryKey(categoryKey);
                    }
                }
            }
            return sale;
        }
    }

}
