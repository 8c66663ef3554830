/*
 * Reads a serviceability response for the one SKU given at construction into an ItemCollection.
 * The overall "serviceable" flag goes into hasMore. For each item entry whose "skuId" equals that
 * SKU, ignoring case, every serviceability entry becomes an Address3 carrier, and all of them are
 * collected into one list.
 */
package com.valvavo.android.returns.parsers;

import com.valvavo.android.model.response.Address3;
import com.valvavo.android.model.response.ItemCollection;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceabilityParser extends BaseResponseParser {
    /**
     * Must be non-null. A null SKU throws at the first comparison, and the swallowed exception
     * leaves the items unset.
     */
    private String sku;

    public ServiceabilityParser(String sku) {
        this.sku = sku;
    }

    @Override
    protected Object parseResponse(JSONObject object, Object previousData) {
        ItemCollection itemCollection = new ItemCollection();

        if (object != null) {
            try {
                // has more indicate serviceable or not
                itemCollection.setHasMore(object.optBoolean("serviceable"));
                JSONArray array = object.optJSONArray("itemServiceabilityEntries");

                if (array != null && array.length() > 0) {
                    ArrayList<Address3> tmp = new ArrayList<Address3>();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject serviceabilityObject = array.optJSONObject(i);
                        JSONArray subArray = serviceabilityObject == null ? null
                                : serviceabilityObject.optJSONArray("serviceabilityEntries");

                        if (subArray != null && subArray.length() > 0) {
                            for (int j = 0; j < subArray.length(); ++j) {
                                // One list collects the matching entries of all items.
                                JSONObject obb = subArray.optJSONObject(j);

                                // Example: a SKU of "abc" matches an item with skuId "ABC".
                                // Entries of other items are skipped, but they still reach
                                // setItems below.
                                if (obb != null && sku.equalsIgnoreCase(serviceabilityObject.optString("skuId"))) {
                                    Address3 address = new Address3();

                                    // Address3 is used as a carrier: street holds the promise
                                    // date, city the service type, postal code the shipping method
                                    // and tags the payment modes.
                                    address.setStreet(obb.optString("promiseDate"));
                                    address.setCity(obb.optString("serviceType"));
                                    address.setPostalCode(
                                            obb.optString("shippingMethod"));
                                    JSONArray aa = obb.optJSONArray(
                                            "availablePaymentModes");
                                    ArrayList<String> paymentOptions = new ArrayList<String>();

                                    // A missing "availablePaymentModes" array leaves the list empty.
                                    for (int k = 0; aa != null && k < aa.length(); k++) {
                                        paymentOptions.add(aa.optString(k));
                                    }

                                    address.setTags(paymentOptions);
                                    tmp.add(address);
                                }

                                // Called after every entry with the same list, so items end as all
                                // the matches. It runs only when some item has a non-empty entry
                                // array; otherwise items are never set.
                                itemCollection.setItems(tmp);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // parsing errors are ignored
            }
        }

        return itemCollection;
    }
}
