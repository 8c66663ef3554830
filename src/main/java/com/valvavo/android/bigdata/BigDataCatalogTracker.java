/*
 * Collects catalog items the user has seen and turns them into one JSON list event per call to
 * sendCatalogEvent. addItem queues each item once per SKU, in arrival order. sendCatalogEvent
 * snapshots and empties the queue on the calling thread, then on a new thread fills the event with
 * filter, sort, paging and heading fields plus per-item row and column impressions. It then pushes
 * the same items to EcommerceTracker and hands the event to BigDataEvents.sendEvent. The queue,
 * the SKU map and the deep link live in one shared instance.
 */
package com.valvavo.android.bigdata;

import android.content.Context;

import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.adapter.ItemPosition;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataCatalogTracker {

    private static BigDataCatalogTracker instance;
    /**
     * Written as "durl" into every catalog event that carries impressions while it is non-blank;
     * it stays set until replaced.
     */
    private String deepLinkUrl;

    private BigDataCatalogTracker() {
    }

    /**
     * Created lazily on first call; every caller shares the queue and deep link held here.
     */
    public static BigDataCatalogTracker getInstance() {
        if (instance == null) {
            instance = new BigDataCatalogTracker();
        }
        return instance;
    }

    /**
     * Items awaiting the next catalog event, in the order addItem accepted them.
     */
    private ArrayList<ItemPosition> queuedItems = new ArrayList<>();
    /**
     * SKU to item, used only to reject repeats; sendCatalogEvent does not clear it, so an SKU
     * already sent is not queued again until reset().
     */
    private HashMap<String, ItemPosition> queuedById = new HashMap<>();

    /**
     * The item's payload must be a CatalogProduct or the cast throws; when two items share an SKU
     * the first one is kept.
     */
    public void addItem(ItemPosition item) {
        CatalogProduct product = (CatalogProduct) item.getItem();
        if (!queuedById.containsKey(product.getSku())) {
            queuedItems.add(item);
            queuedById.put(product.getSku(), item);
        }
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    /**
     * Appends screen impressions which have not yet been pushed
     */
    private void appendItemImpressions(Context context, JSONObject eventObject, int source, int totalCount, int columns, ArrayList<ItemPosition> viewedItems) {
        // totalCount is the response's product count, so an empty page adds neither "durl" nor an
        // "imp" array.
        if (totalCount > 0) {
            try {
                eventObject.put("pt", "CTL");

                if (!StringHelper.isBlank(deepLinkUrl)) {
                    eventObject.put("durl", deepLinkUrl);
                }

                JSONArray impressions = new JSONArray();
                JSONArray itemsNotTracked = new JSONArray();
                for (ItemPosition itemPosition : viewedItems) {

                    // The grid's column count becomes the divisor for the row and column values of
                    // each impression.
                    impressions.put(buildItemJson(itemPosition, columns));
                }

                // Append the array.
                eventObject.put("imp", impressions);

            } catch (JSONException ex) {
                Logger.logError("appendBigDataCatalogItemEvent", ex);
            }
        }
    }

    public void sendCatalogEvent(final Context context, final int source, final int pageNumber,
                                 final CatalogResponse response, final int listColumns, final int totalCount) {
        // Shallow copy taken before the thread starts, so items added after this call go into the
        // next event; the copy shares the ItemPosition objects.
        final ArrayList<ItemPosition> viewedItems = (ArrayList<ItemPosition>) queuedItems.clone();
        clearQueuedItems();

        // A new thread is started on every call, and the response and context are read from it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Big Data List event
                JSONObject bigDataListEvent = new JSONObject();

                try {
                    bigDataListEvent.put("pt", "CTL");

                    // Only source 10 marks the event with "aj" set to "true"; any other source
                    // gives "false".
                    if (source == 10) {
                        bigDataListEvent.put("aj", "true");
                    } else {
                        bigDataListEvent.put("aj", "false");
                    }

                    if (response != null && response.getFilters() != null && response.getFilters().getFilters() != null) {

                        JSONArray categoryKeys = new JSONArray();
                        ArrayList<String> brandKeys = new ArrayList<>();

                        // check refine attribute for category.
                        RefineAttribute categoriesRefineAttribute = response.getFilters().getCategoryFilter();
                        if (categoriesRefineAttribute != null) {
                            // The category filter counts only when its attribute is
                            // "facet_category" in any case; keys of its selected options are
                            // collected.
                            if (categoriesRefineAttribute != null && categoriesRefineAttribute.getAttribute().equalsIgnoreCase("facet_category")) {
                                for (int j = 0; j < categoriesRefineAttribute.getOptions().size(); j++) {
                                    if (categoriesRefineAttribute.getOptions().get(j).isSelected()) {
                                        categoryKeys.put(categoriesRefineAttribute.getOptions().get(j).getKey());
                                    }
                                }
                            }
                        }

                        // check refine attribute for brand.
                        for (int i = 0; i < response.getFilters().getFilters().size(); i++) {
                            RefineAttribute brandRefineAttribute = response.getFilters().getFilters().get(i);
                            if (brandRefineAttribute != null && brandRefineAttribute.getType().equalsIgnoreCase("facet_brand")) {
                                for (int j = 0; j < brandRefineAttribute.getOptions().size(); j++) {
                                    if (brandRefineAttribute.getOptions().get(j).isEnabled()) {
                                        brandKeys.add(brandRefineAttribute.getOptions().get(j).getKey());
                                    }
                                }
                                break;
                            }
                        }

                        // Push the selected categories, and the brand only when exactly one is enabled
                        if (categoryKeys.length() > 0) {
                            bigDataListEvent.put("ct", categoryKeys);
                        }

                        // With two enabled brands, for example, no "bd" is written; exactly one is
                        // required.
                        if (brandKeys.size() == 1) {
                            bigDataListEvent.put("bd", brandKeys.get(0));
                        }
                    }

                    if (response != null) {
                        // "lmt" takes the page count, and "pg" and "pcnt" below take the page
                        // number and total count.
                        bigDataListEvent.put("lmt", response.getPageCount());
                        if (!StringHelper.isBlank(response.getHeading())) {
                            bigDataListEvent.put("sct", response.getHeading());
                        }

                        if (!StringHelper.isBlank(response.getCategoryName())) {
                            bigDataListEvent.put("sot", response.getCategoryName());
                        }

                        if (!StringHelper.isBlank(response.getDescription())) {
                            bigDataListEvent.put("sst", response.getDescription());
                        }

                        bigDataListEvent.put("pg", response.getPageNumber());

                        bigDataListEvent.put("pcnt", response.getTotalCount());

                        if (response.getSort() != null) {
                            if (response.getSort().getSortParam() != null) {
                                bigDataListEvent.put("srt", response.getSort().getSortParam());
                            }

                            if (response.getSort().getSelectedSort() != null) {
                                bigDataListEvent.put("srtt", response.getSort().getSelectedSort());
                            }
                        }

                        if (response.getIdentifiers() != null && response.getIdentifiers().getAttributes() != null) {
                            BigDataEvents.addAttributeFilters(bigDataListEvent, response);
                        }

                        if (response.getIdentifiers() != null && response.getIdentifiers().getFilterItems() != null) {
                            BigDataEvents.addFilterIds(bigDataListEvent, response);
                        }

                        //Add screen impressions
                        int productCount = response != null ? response.getProducts().size() : 0;
                        appendItemImpressions(context, bigDataListEvent, source, productCount, listColumns, viewedItems);
                    }
                } catch (JSONException ex) {
                    // Fields put before a failure stay in the event, which is still sent below.
                    Logger.logError("sendBigDataCatalogEvent", ex);
                } catch (Exception e) {
                    Logger.logError("sendBigDataCatalogEvent", e);
                }

                // Runs even when building the JSON failed, but only when a response exists.
                if (response != null) {
                    ArrayList<CatalogProduct> products = extractProducts(viewedItems);
                    EcommerceTracker.pushProductImpressions(products, getSourceName(response));
                }

                // Sent even with a null response, in which case the event holds only "pt" and
                // "aj".
                BigDataEvents.sendEvent(context, bigDataListEvent);
            }
        }).start();
    }

    private void clearQueuedItems() {
        queuedItems.clear();
    }

    /**
     * Clearing the SKU map too lets previously sent SKUs be queued again.
     */
    public void reset() {
        queuedItems.clear();
        queuedById.clear();
    }

    /**
     * Changes the shared CatalogProduct objects in place, using the quantity field to carry the
     * position; position 5 becomes quantity 4.
     */
    private ArrayList<CatalogProduct> extractProducts(ArrayList<ItemPosition> items) {
        ArrayList<CatalogProduct> products = new ArrayList<>();
        for (ItemPosition item : items) {
            CatalogProduct product = (CatalogProduct) item.getItem();
            // Since the items start from position 1, we set 0 indexed position
            product.setQuantity(item.getPosition() - 1);
            products.add(product);
        }
        return products;
    }

    private String getSourceName(CatalogResponse response) {
        // A blank category name reports "Catalog" and any other name reports "Search".
        if (response != null && StringHelper.isBlank(response.getCategoryName())) {
            return "Catalog";
        }
        return "Search";
    }

    /**
     * Row and column come from the 1-based position: position 7 in a 2-column grid gives r=3, c=0.
     * A listItemCount of 0 throws ArithmeticException, which only the outer catch in
     * sendCatalogEvent handles.
     */
    private JSONObject buildItemJson(ItemPosition itemPosition, int listItemCount) {
        JSONObject itemJSON = new JSONObject();
        try {
            CatalogProduct catalogProduct = (CatalogProduct) itemPosition.getItem();
            int suggestionCount = itemPosition.getPosition();
            // A blank SKU leaves an empty object in the impressions array.
            if (!StringHelper.isBlank(catalogProduct.getSku())) {
                itemJSON.put("s", catalogProduct.getSku());
                itemJSON.put("r", (suggestionCount - 1) / listItemCount);
                itemJSON.put("c", (suggestionCount - 1) % listItemCount);
            }
        } catch (JSONException ex) {
            Logger.logError("appendBigDataCatalogItemEvent", ex);
        }

        return itemJSON;
    }
}
