/*
 * Turns an order-details JSON response into one ReturnDetails, returned inside a list. parseOrder
 * first reads order-level flags, messages, address, change-address flags and payments. It then
 * groups the line items into an ordered map keyed by docket code, and parseItem builds each
 * OrderItem with a running count. collectDockets must run before that grouping because it fills
 * the emptyDocketIndexes field the grouping loop reads, so the parser instance carries state
 * between calls. parseItem also writes cancel status back onto the shared ReturnDetails, so the
 * item processed last decides those order-level values.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.Preferences;
import com.valvavo.android.model.PromoMessage;
import com.valvavo.android.model.response.OrderItem;
import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.ProductVariant;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.parser.NameParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides parseResponse from BaseResponseParser and passes the MessagesModel given to its
 * constructor to every OrderSummaryParser it creates for order and item payments.
 */
public class OrderResponseParser extends BaseResponseParser {

    private String defaultColor = "#67b000";
    /**
     * Holds indexes into the items array of object entries whose docket is blank. collectDockets
     * rebuilds it only for a non-empty array, but parseOrder reads it only after such a rebuild,
     * so indexes from an earlier order are never used.
     */
    private ArrayList<Integer> emptyDocketIndexes;
    protected MessagesModel messagesModel;

    public OrderResponseParser(MessagesModel messagesModel) {
        this.messagesModel = messagesModel;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object data) {
        // The list always has exactly one element, and that element is null when the response
        // itself is null.
        ArrayList<ReturnDetails> list = new ArrayList<ReturnDetails>();
        list.add(parseOrder(response));
        return list;
    }

    private ReturnDetails parseOrder(JSONObject object) {
        // A 1-based running number shared across all groups, so numbering follows group order
        // rather than the order of the items array.
        int count = 1;

        if (object == null) {
            return null;
        }

        JSONObject order = object.optJSONObject("order");
        ReturnDetails result = new ReturnDetails();

        // A non-blank flag is parsed and its disable message is stored through setTrackingNumber.
        // A blank or missing flag means ENABLED and leaves that message unset; the exchange flag
        // below follows the same pattern.
        String strReturn = order.optString("return_enable_flag");
        if (!StringHelper.isBlank(strReturn)) {
            result.setReturnEnable(ReturnDetails.parseReturnEnable(strReturn));
            result.setTrackingNumber(order.optString("return_disable_message"));
        } else {
            result.setReturnEnable(ReturnDetails.ReturnEnableFlag.ENABLED);
        }

        String strExchange = order.optString("exchange_enable_flag");
        if (!StringHelper.isBlank(strExchange)) {
            result.setReturnEnableState(ReturnDetails.parseReturnEnableState(strExchange));
            result.setReturnReason(order.optString("exchange_disable_message"));
        } else {
            result.setReturnEnableState(ReturnDetails.ReturnEnableState.ENABLED);
        }

        result.setCode(order.optString("id"));
        result.setUniqueKey(order.optString("storeOrderId"));
        // The creation time is formatted with the "dd MMM yyyy 'at' HH:mm" pattern, and parseItem
        // later copies the result onto every item as its icon URL.
        result.setMessage(AppHelper.formatTimestampWithPattern(order.optString("createdOn"), "dd MMM yyyy 'at' HH:mm"));
        result.setAttributeArrays(parseMessages(order.optJSONObject("map_message")));

        ProductItem address = new ProductItem();
        JSONObject addressObject = order.optJSONObject("address");
        // When the order has no address object, an empty ProductItem is stored instead of null.
        result.setReturnAddress(null != addressObject ? new AddressParser2().parseAddress(addressObject) : address);

        JSONObject flagsObject = order.optJSONObject("flags");
        if (null != flagsObject) {
            JSONObject addressFlagsObject = flagsObject.optJSONObject("changeAddress");
            if (null != addressFlagsObject) {
                result.setValid(addressFlagsObject.optBoolean("isAddressChangeable"));
                result.setCurrency(addressFlagsObject.optString("remark"));
            }
        }

        JSONObject paymentsObject = order.optJSONObject("payments");
        if (paymentsObject != null) {
            // parseResponse is called directly, and its Object result is cast to OrderTotals.
            OrderTotals totals = (OrderTotals) new OrderSummaryParser(messagesModel).parseResponse(paymentsObject, null);
            result.setTotals(totals);
        }

        // LinkedHashMap keeps insertion order. The groups for items with a blank docket come
        // first, in array order, followed by the docket groups in HashSet iteration order, which
        // follows no set rule.
        LinkedHashMap<String, ArrayList<OrderItem>> list = new LinkedHashMap<String, ArrayList<OrderItem>>();
        JSONArray jsonArray = order.optJSONArray("items");
        // This call must come before the grouping below because it is also what fills
        // emptyDocketIndexes.
        HashSet<String> dockets = collectDockets(jsonArray);

        // When "dockets" is present this iterates the set from collectDockets; a null set gives
        // an empty map. Only dockets with an object entry get an amount, so the map may be
        // missing keys.
        HashMap<String, String> collectables = buildCollectableAmounts(dockets, order.optJSONObject("dockets"));
        result.setCollectableAmounts(collectables);

        if ((jsonArray != null) && jsonArray.length() > 0) {
            // items without a docket each get a group of their own
            if (emptyDocketIndexes != null && emptyDocketIndexes.size() > 0) {

                // Example: items [A docket "X", B no docket, C docket "x"] give emptyDocketIndexes
                // [1] and dockets {"X"}, so the map becomes "docket1"→[B count 1], then "X"→[A
                // count 2, C count 3].
                for (Integer i : emptyDocketIndexes) {

                    ArrayList<OrderItem> tempList = new ArrayList<OrderItem>();
                    JSONObject item = jsonArray.optJSONObject(i);
                    if (item != null) {
                        tempList.add(parseItem(item, result, count));
                        count++;
                    }
                    list.put("docket" + i, tempList);
                }
            }

            if ((dockets != null) && (dockets.size() > 0)) {
                for (String docket : dockets) {
                    ArrayList<OrderItem> tempList = new ArrayList<OrderItem>();
                    // Each docket rescans the whole items array, so the cost is the number of
                    // items times the number of distinct dockets.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        String docketCode = item.optString("docket");
                        // Matching ignores case, and the set holds one spelling per docket, so
                        // "AB1" and "ab1" form a single group.
                        if ((!StringHelper.isBlank(docketCode)) && docketCode.equalsIgnoreCase(docket)) {
                            tempList.add(parseItem(item, result, count));
                            count++;
                        }
                    }
                    list.put(docket, tempList);
                }
            }

        } else if (jsonArray == null && !StringHelper.isBlank(result.getUniqueKey())) {
            // If order number is available but item json array is missing show order_number order
            ArrayList<OrderItem> tempList = new ArrayList<OrderItem>();
            // Only a null items array produces this placeholder; an empty but present array leaves
            // the map empty. The placeholder carries just the order number, the formatted date and
            // count 1, which are the same order fields parseItem copies onto real items.
            OrderItem placeholderItem = new OrderItem();
            placeholderItem.setMessage(result.getUniqueKey());
            placeholderItem.setIconUrl(result.getMessage());
            placeholderItem.setCount(1);
            tempList.add(placeholderItem);
            list.put("docket", tempList);
        }
        result.setItemsByGroup(list);

        return result;
    }

    /**
     * Later flag steps depend on earlier ones in a fixed order: free, then returnable, then an
     * existing return, then exchangeable, then size availability, then cancellable. Reordering
     * them would change which flags end up true.
     */
    private OrderItem parseItem(JSONObject itemObject, ReturnDetails returnDetails, int count) {
        OrderItem item = new OrderItem();
        item.setHeader(itemObject.optString("sellerId"));
        item.setTagline(itemObject.optString("optionId"));
        item.setImageUrl2(itemObject.optString("dispatchWarehouseId"));
        item.setUrl2(itemObject.optString("shippingMethod"));

        JSONObject obj = itemObject.optJSONObject("product");

        item.setSubHeader(itemObject.optString("id"));
        if (obj != null) {
            item.setTitle2(obj.optString("returnPeriod"));
            item.setName(obj.optString("name"));
            item.setSkuId(obj.optString("skuId"));
            item.setArticleType(obj.optString("articleType"));
            item.setMasterCategory(obj.optString("masterCategory"));

            JSONObject attributes = obj.optJSONObject("attributes");
            if (attributes != null) {
                // The eight attribute booleans map one to one onto Preferences setters, and any
                // missing key reads as false through optBoolean.
                Preferences p = new Preferences();
                p.setSubscribed(attributes.optBoolean("fragile"));
                p.setWifiOnly(attributes.optBoolean("large"));
                p.setNotifyEmail(attributes.optBoolean("hazmat"));
                p.setDarkMode(attributes.optBoolean("pickupEnabled"));
                p.setSound(attributes.optBoolean("jewellery"));
                p.setVibrate(attributes.optBoolean("globalStore"));
                p.setAutoSync(attributes.optBoolean("codEnabled"));
                p.setTracking(attributes.optBoolean("outOfStock"));
                item.setPreferences(p);
            }

            JSONArray imagesArray = obj.optJSONArray("images");
            if (imagesArray != null && imagesArray.length() > 0) {
                // Only the first image's src is used to build the item image URL; any later images
                // are ignored.
                JSONObject image = imagesArray.optJSONObject(0);
                if (image != null) {
                    item.setImageUrl(StyleParser.buildImageUrl(image.optString("src")));
                }
            }

            JSONObject brandObject = obj.optJSONObject("brand");
            if (brandObject != null) {
                item.setBrand(brandObject.optString("name"));
            }

            JSONArray sizes = obj.optJSONArray("sizes");
            ArrayList<ProductVariant> variantArrayList = new ArrayList<ProductVariant>();
            ProductVariant variant = null;
            // Non-object size entries are skipped, and a missing sizes array yields an empty
            // variant list, which later forces exchangeable to false.
            for (int i = 0; (sizes != null) && (i < sizes.length()); i++) {
                JSONObject sizeObject = sizes.optJSONObject(i);
                if (sizeObject == null) {
                    continue;
                }
                variant = new ProductVariant();

                variant.setTitle(sizeObject.optString("label"));
                variant.setAvailable(sizeObject.optBoolean("available"));
                variant.setCode(sizeObject.optString("inventory"));
                variant.setBrand(sizeObject.optString("sizeType"));
                variant.setColor(sizeObject.optString("supplyType"));
                variant.setSize(sizeObject.optString("styleId"));
                variant.setPrice(sizeObject.optString("skuId"));

                // remember the size whose sku matches the selected sku
                if (!StringHelper.isBlank(variant.getPrice())
                        && variant.getPrice().equalsIgnoreCase(item.getSelectedSku())) {
                    item.setSelectedSize(variant.getSize());
                }

                variant.setDiscount(sizeObject.optString("price"));
                variant.setThumbnailUrl(sizeObject.optString("discountedPrice"));

                variant.setZoomUrl(sizeObject.optString("originalStyle"));
                variant.setLargeUrl(sizeObject.optString("sellableInventoryCount"));

                JSONArray array = sizeObject.optJSONArray("warehouses");
                ArrayList<String> tags = new ArrayList<String>();
                for (int j = 0; (array != null) && (j < array.length()); j++) {
                    // optString turns non-string warehouse entries into text and yields an empty
                    // string for null entries.
                    String tag = array.optString(j);
                    tags.add(tag);
                }

                variant.setTags(tags);
                variantArrayList.add(variant);
            }

            item.setImages(variantArrayList);
            // The raw sizes array is read again and passed with the selected sku to findSizeLabel,
            // independent of the variants built above.
            item.setSizeLabel(OrdersParser.findSizeLabel(obj.optJSONArray("sizes"), item.getSelectedSku()));
        }

        JSONObject totalsObject = itemObject.optJSONObject("payments");
        if (totalsObject != null) {
            // The same item payments object feeds both these totals and the amount formatting
            // below.
            OrderTotals totals = (OrderTotals) new OrderSummaryParser(messagesModel).parseResponse(totalsObject, null);
            item.setTotals(totals);
        }
        JSONObject statusObject = itemObject.optJSONObject("status");

        if (statusObject != null) {
            item.setName2(OrdersParser.statusLabel(statusObject));
            item.setText(item.getName2());
            item.setCode2(OrdersParser.statusColor(statusObject));
            item.setRelatedItems(OrdersParser.parseStatusItems(statusObject));
        }

        item.setQuantity(itemObject.optString("quantity"));
        item.setFootnote(itemObject.optString("orderReleaseId"));
        item.setVideoUrl(itemObject.optString("supplyType"));
        item.setDeliveryDate(OrdersParser.deliveryDate(itemObject));

        JSONObject paymentsObject = itemObject.optJSONObject("payments");

        if (paymentsObject != null) {
            try {
                // optDouble yields NaN when amount is missing. Any exception thrown while
                // formatting is swallowed, which leaves both the selected and the formatted amount
                // unset.
                item.setSelected(AppHelper.formatPaise(paymentsObject.optDouble("amount")));
                item.setFormattedAmount(AppHelper.formatPaise(paymentsObject.optDouble("amount")));
            } catch (Exception e) {
            }
        }

        item.setSpecialServiceCode(itemObject.optString("applied_special_service_code"));
        item.setSpecialServiceName(itemObject.optString("applied_special_service_name"));
        item.setDescription2(itemObject.optString("max_saving_percentage"));

        // These are the same order number and formatted date that the placeholder item path uses.
        item.setMessage(returnDetails.getUniqueKey());
        item.setIconUrl(returnDetails.getMessage());

        item.setExpandable(true);

        // The status label is compared ignoring case. The "pending" string array from map_message
        // is attached as the item's sizes only when that array exists and is non-empty.
        if (!StringHelper.isBlankOrNa(item.getText()) && item.getText().equalsIgnoreCase("Pending Confirmation")) {
            if ((returnDetails.getAttributeArrays() != null)
                    && (returnDetails.getAttributeArrays().get("pending") != null)
                    && ((String[]) returnDetails.getAttributeArrays().get("pending")).length > 0) {
                item.setSizes(returnDetails.getAttributeArrays().get("pending"));
            }
        }

        // item tryable
        JSONObject flags = itemObject.optJSONObject("flags");
        // The flag is written only into a tryable object the item already has; none is created
        // here.
        if (flags != null && item.getTryable() != null) {
            item.getTryable().setTryable(flags.optBoolean("isTryable"));
        }

        // handle free item
        JSONObject freeObject = null;
        if (flags != null) {
            freeObject = flags.optJSONObject("free");
        }

        if (null != freeObject) {
            // isFree is stored through setInStock. When it is true, the returnable, exchangeable
            // and cancellable flag objects below are not read for this item.
            item.setInStock(freeObject.optBoolean("isFree"));
            item.setLink(freeObject.optString("associatedItem"));
        }

        // check returnable flag
        JSONObject returnableObject = null;
        if (flags != null) {
            returnableObject = flags.optJSONObject("returnable");
        }

        // Here cancellable holds the returnable outcome. It is true only when the returnable
        // object exists, the item is not free, and isReturnable is true.
        if (null != returnableObject && !item.isInStock()) {
            item.setCancellable(Boolean.valueOf(returnableObject.optBoolean("isReturnable")));
            item.setSubtitle(returnableObject.optString("remark"));
        } else {
            item.setCancellable(Boolean.valueOf(false));
        }
        if (null != itemObject.optJSONObject("return") && Boolean.TRUE.equals(item.isCancellable())) {
            // item already has a return: disable it and show the return status message
            item.setCancellable(Boolean.valueOf(false));

            JSONObject returnsObj = itemObject.optJSONObject("return");
            // The subtitle is replaced only when the return carries a status object; otherwise it
            // keeps the returnable remark.
            JSONObject returnStatusObject = returnsObj.optJSONObject("status");

            if (null != returnStatusObject) {
                item.setSubtitle(returnStatusObject.optString("message"));
            }
        }

        JSONObject exchangeableObject = null;
        if (flags != null) {
            exchangeableObject = flags.optJSONObject("exchangeable");
        }

        // When getCancellableFlag reports false, exchange is turned off and its remark reuses the
        // subtitle, which holds either the returnable remark or the return status message.
        if (!item.getCancellableFlag()) {
            item.setExchangeable(Boolean.valueOf(false));
            item.setExchangeRemark(item.getSubtitle());
        } else if (null != exchangeableObject && !item.isInStock()) {
            item.setExchangeable(Boolean.valueOf(exchangeableObject.optBoolean("isExchangeable")));
            item.setExchangeRemark(exchangeableObject.optString("remark"));
        } else {
            item.setExchangeable(Boolean.valueOf(false));
        }

        boolean isAvailable = false;
        // One available variant keeps the exchange decision made above. Otherwise exchange is
        // forced off even when the flag said true; for example, two sizes that are both
        // unavailable give false.
        for (ProductVariant variant : item.getImages()) {
            if (variant.isAvailable()) {
                isAvailable = true;
                break;
            }
        }
        if (!isAvailable) {
            item.setExchangeable(Boolean.valueOf(false));
        }

        JSONObject cancelObject = null;
        if (flags != null) {
            cancelObject = flags.optJSONObject("cancellable");
        }

        // For free items, or items without a cancellable object, the cancel status and note are
        // left unset.
        if (null != cancelObject && !item.isInStock()) {
            OrderItem.CancelStatus status = OrderItem.CancelStatus.NOT_ENABLED;
            if (cancelObject.optBoolean("isCancellable")) {
                status = OrderItem.CancelStatus.ENABLED;
            }

            // This writes to the shared ReturnDetails. When several items carry cancellable flags,
            // the item processed last in grouping order decides the order-level status and
            // message.
            returnDetails.setItemStatus(status);
            returnDetails.setReturnMessage(cancelObject.optString("remark"));

            item.setCancelStatus(status);

            item.setNote(cancelObject.optString("remark"));
        }

        JSONObject colorObject = itemObject.optJSONObject("color");
        item.setColor(NameParser.getName(colorObject));
        JSONObject tracking = itemObject.optJSONObject("tracking");
        item.setTrackingStatus(OrdersParser.parseTrackingStatus(tracking));
        // The detailed tracking message is built only for items that report not visible and that
        // have a tracking object.
        if (!item.isVisible() && tracking != null) {
            item.setDetailInfo(parseTracking(tracking));
        }
        item.setCount(count);

        // The raw docket is stored even when it is blank, so blank-docket items keep an empty
        // label.
        item.setLabel2(itemObject.optString("docket"));
        item.setTag(itemObject.optString("id"));

        return item;
    }

    /**
     * Null on a null or empty array; otherwise the distinct non-blank docket codes, compared
     * ignoring case and keeping the first spelling seen. It also resets
     * emptyDocketIndexes to the indexes of object items with a blank docket. Non-object entries
     * land in neither collection.
     */
    private HashSet<String> collectDockets(JSONArray jsonArray) {
        HashSet<String> dockets = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            dockets = new HashSet<String>();
            emptyDocketIndexes = new ArrayList<Integer>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);

                if (item == null) {
                    continue;
                }
                String docketCode = item.optString("docket");
                if (!StringHelper.isBlank(docketCode)) {
                    boolean seen = false;
                    // HashSet.contains compares case-sensitively, so this linear scan is what
                    // makes the duplicate check ignore case.
                    for (String known : dockets) {
                        if (known.equalsIgnoreCase(docketCode)) {
                            seen = true;
                            break;
                        }
                    }
                    if (!seen) {
                        dockets.add(docketCode);
                    }
                } else {

                    emptyDocketIndexes.add(i);
                }
            }
        }
        return dockets;
    }

    /**
     * Walks the tracking states in order, so a later state of the same event type overwrites an
     * earlier one. Example: two SHIP_TO_CUSTOMER states, the second with a blank actual time,
     * leave the title at the second state's expected time. Blank and unrecognised event types
     * change nothing.
     */
    private PromoMessage parseTracking(JSONObject state) {
        PromoMessage message = new PromoMessage();
        String actualTime = "";
        String expectedTime = "";
        String eventType = "";
        JSONArray array = state.optJSONArray("states");
        JSONObject obj = null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                actualTime = obj.optString("actualEventTime");
                expectedTime = obj.optString("expectedEventTime");
                eventType = obj.optString("eventType");
                if (StringHelper.isBlank(eventType)) {
                    continue;
                }
                switch (eventType) {
                    case "ORDER_CREATION":
                        message.setMetadata(actualTime);
                        break;
                    case "SHIP_TO_CUSTOMER":
                        if (StringHelper.isBlank(actualTime)) {
                            message.setTitle(expectedTime);
                        } else {
                            message.setTitle(actualTime);
                        }
                        break;
                    case "DELIVERED_TO_CUSTOMER":
                        message.setSubtitle(expectedTime);
                        break;
                }
            }
        }
        return message;
    }

    /**
     * Returns null for a null object. A missing or non-object "message" entry throws
     * JSONException, which is logged, and an empty map is returned; otherwise each key maps to the
     * string array converted from its value.
     */
    private HashMap<String, String[]> parseMessages(JSONObject object) {

        HashMap<String, String[]> attributes = null;
        if (null != object) {
            attributes = new HashMap<String, String[]>();
            try {
                JSONObject jsonObject = object.getJSONObject("message");
                Iterator<?> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    attributes.put(key, AppHelper.jsonArrayToStringArray(jsonObject.optJSONArray(key)));
                }
            } catch (JSONException e) {
                Logger.logError(e.getMessage());
            }
        }
        return attributes;
    }

    /**
     * Lookup uses the exact spelling that collectDockets kept for each docket, so a key under
     * "dockets" that differs only in case yields no entry. A missing collectable_amount is stored
     * as an empty string.
     */
    private HashMap<String, String> buildCollectableAmounts(HashSet<String> dockets, JSONObject jsonObject) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (jsonObject != null && dockets != null) {
            for (String docket : dockets) {
                JSONObject docketObject = jsonObject.optJSONObject(docket);
                if (docketObject != null) {
                    result.put(docket, docketObject.optString("collectable_amount"));
                }
            }
        }

        return result;
    }

}
