/*
 * Turns the offers feed's data object into an OfferData in three steps: the feed-level timestamps,
 * then one segment for each distinct tab_order name, then one Offer for each item. Each Offer is
 * handed to OfferData with its tab, its category and the tab order.
 */
package com.valvavo.android.parser;

import com.valvavo.android.model.response.offers.Offer;
import com.valvavo.android.model.response.offers.OfferData;
import com.valvavo.android.network.DataRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "data" object of the offers feed: {@code refreshed}, {@code last_updated} (ms),
 * {@code cache_duration} (s), {@code tab_order} and {@code offers[]}, each offer with its tab and
 * category. Expired offers and offers without a tab or category are dropped by OfferData.
 */
public class OfferDataParser implements DataRequest.Parser {

    @Override
    public OfferData parse(JSONObject data) {
        // A null data object yields null rather than an empty OfferData.
        if (data == null) {
            return null;
        }
        OfferData offerData = new OfferData();
        // refreshed defaults to true when absent, and last_updated falls back to last_ts and then
        // to 0.
        offerData.setRefreshed(data.optBoolean("refreshed", true));
        offerData.setLastUpdated(data.optLong("last_updated", data.optLong("last_ts")));
        offerData.setCacheDuration(data.optLong("cache_duration"));
        JSONArray tabOrder = data.optJSONArray("tab_order");
        // A missing tab_order becomes an empty array, so the loop and addOffer still get a
        // non-null array.
        if (tabOrder == null) {
            tabOrder = new JSONArray();
        }
        for (int i = 0; i < tabOrder.length(); i++) {
            String tab = tabOrder.optString(i);
            // Common never becomes a segment, and a name already added is skipped, so a tab_order
            // of [Sale, Common, Sale] gives one segment, Sale.
            if (!"Common".equals(tab) && offerData.getSegment(tab) == null) {
                offerData.addSegment(tab);
            }
        }
        JSONArray offers = data.optJSONArray("offers");
        // Without an offers array the result has segments only.
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject item = offers.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Offer offer = new Offer();
            offer.setOfferId(item.optString("offer_id", null));
            offer.setTitle(item.optString("title", null));
            offer.setDescription(item.optString("description", null));
            offer.setLinkUrl(item.optString("link_url", null));
            offer.setImageUrl(item.optString("image_url", null));
            offer.setThumbnail(item.optString("thumbnail", null));
            offer.setDetailUrl(item.optString("detail_url", null));
            offer.setBrand(item.optString("brand", null));
            offer.setPriority(item.optInt("priority"));
            offer.setCreatedTime(item.optLong("created_at"));
            offer.setExpiryTime(item.optLong("expiry"));
            offer.setSegmentName(item.optString("tab", null));
            offerData.addOffer(offer, item.optString("tab", null), item.optString("category", null), tabOrder);
        }
        return offerData;
    }
}
