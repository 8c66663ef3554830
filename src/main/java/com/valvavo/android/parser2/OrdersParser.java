/*
 * Parses an order-history page into a FilterGroup holding paging totals and a flat list of
 * ReturnableItem rows. parseResponse reads the page fields and passes each order object to
 * parseOrder, which appends one row per ordered item. Each row carries the order-level
 * identifiers, date and platform. The static helpers add the status colour and label, a delivery
 * date and a tracking timeline to it. The payments block is delegated to OrderSummaryParser with
 * the MessagesModel given at construction, and the address to AddressParser2.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.response.FilterGroup;
import com.valvavo.android.model.response.ReturnableItem;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.model.TrackingEvent;
import com.valvavo.android.model.UserAddress;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.parser.NameParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersParser extends BaseResponseParser {
    /**
     * Passed on to OrderSummaryParser for each order's payments and not read otherwise here.
     */
    private MessagesModel messages;

    /**
     * Stamped onto every ReturnableItem through setReturnable; it is false unless the two-argument
     * constructor sets it.
     */
    private boolean embedFlag = false;

    public OrdersParser(MessagesModel messages) {
        this.messages = messages;
    }

    public OrdersParser(MessagesModel messages, boolean flag) {
        this.messages = messages;
        this.embedFlag = flag;
    }

    @Override
    protected Object parseResponse(JSONObject json, Object parent) {
        FilterGroup responseHolder = new FilterGroup();

        responseHolder.setValue(json.optString("order_exhausted_msg"));
        // A missing flag is treated as exhausted (true), whereas optBoolean's usual default would
        // be false.
        responseHolder.setSelected(json.optBoolean("orders_exhausted", true));
        // Both counts arrive as strings. A missing key gives an empty string, and Integer.parseInt
        // then throws NumberFormatException, so these keys are required.
        responseHolder.setPosition(Integer.parseInt(json.optString("totalOrders")));
        responseHolder.setCount(Integer.parseInt(json.optString("totalPages")));

        JSONArray orders = json.optJSONArray("orders");
        // The list is created even when there are no orders, so setItems always receives a
        // non-null, possibly empty list.
        ArrayList<ReturnableItem> returnables = new ArrayList<ReturnableItem>();
        if (orders != null && orders.length() > 0) {
            for (int index = 0; index < orders.length(); index++) {
                JSONObject original = orders.optJSONObject(index);
                if (original != null) {
                    parseOrder(original, returnables);
                }
            }
        }
        responseHolder.setItems(returnables);
        return responseHolder;
    }

    /**
     * Appends to returnableItems instead of returning a value, so rows from many orders can be
     * collected into one list. The order-level ReturnableItem built first acts as a template whose
     * identifiers and date are copied onto each item row. It is added itself only when the order
     * has no items array at all.
     */
    public void parseOrder(JSONObject order, ArrayList<ReturnableItem> returnableItems) {
        ReturnableItem returnable = new ReturnableItem();
        returnable.setReturnable(embedFlag);
        // Return and exchange availability come from string flags converted by ReturnableItem's
        // helpers, and the matching disable messages are kept alongside them.
        returnable.setReturnEnableFlag(ReturnableItem.parseReturnStatus(order.optString("return_enable_flag")));
        returnable.setComments(order.optString("return_disable_message"));
        returnable.setRefundEnableFlag(ReturnableItem.parseRefundStatus(order.optString("exchange_enable_flag")));
        returnable.setPickupAddress(order.optString("exchange_disable_message"));

        JSONObject cancellableStatus = order.optJSONObject("flags");
        // isCancellable is set only when both flags and flags.cancellable are present; otherwise
        // it keeps whatever ReturnableItem holds by default.
        if (cancellableStatus != null) {
            JSONObject flag = cancellableStatus.optJSONObject("cancellable");
            if (flag != null) {
                returnable.setIsCancellable(ReturnableItem.toExchangeStatus(flag.optBoolean("isCancellable")));
            }
        }


        returnable.setStoreOrderId(order.optString("storeOrderId"));
        returnable.setInvoiceNumber(order.optString("id"));
        returnable.setDeliveryDate(AppHelper.formatTimestampWithPattern(order.optString("createdOn"), "dd MMM yyyy 'at' HH:mm"));
        returnable.setPlatform(order.optString("platform"));
        ProductItem thisAddress = new ProductItem();
        JSONObject originalItem = order.optJSONObject("address");
        // Without an address object, an empty ProductItem is stored instead.
        if (originalItem != null) {
            thisAddress = new AddressParser2().parseAddress(originalItem);
        }
        returnable.setProductItem(thisAddress);

        JSONObject payments = order.optJSONObject("payments");
        if (payments != null) {
            OrderSummaryParser parser = new OrderSummaryParser(messages);
            // Called directly with a null parent and the result cast to OrderTotals; the totals
            // stay unset when payments is absent.
            OrderTotals totals = (OrderTotals) parser.parseResponse(payments, null);
            returnable.setOrderTotals(totals);
        }

        JSONArray items = order.optJSONArray("items");
        // An items array that is present but empty adds nothing, not even the order-level entry,
        // because the fallback below runs only when items is null.
        if (items != null && items.length() > 0) {
            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.optJSONObject(index);
                if (item != null) {

                    ReturnableItem linked = new ReturnableItem();
                    linked.setReturnable(embedFlag);

                    JSONObject product = item.optJSONObject("product");
                    if (product != null) {
                        linked.setProductName(product.optString("name"));
                        linked.setSkuId(product.optString("skuId"));
                        // The size label is looked up by the item's own skuId in the product's
                        // size list, so this must come after setSkuId.
                        linked.setSize(findSizeLabel(product.optJSONArray("size"), linked.getSkuId()));
                        JSONArray images = product.optJSONArray("images");
                        // Only the first image is used: secureSrc is preferred, and src is the
                        // fallback when secureSrc is blank.
                        if (images != null && images.length() > 0) {
                            JSONObject image = images.optJSONObject(0);
                            if (image != null) {
                                if (!StringHelper.isBlank(image.optString("secureSrc"))) {
                                    linked.setImageUrl(image.optString("secureSrc"));
                                } else {
                                    linked.setImageUrl(image.optString("src"));
                                }
                            }
                        }
                        JSONObject brand = product.optJSONObject("brand");
                        if (brand != null) {
                            linked.setBrandName(brand.optString("name"));
                        }
                    }

                    JSONObject _status = item.optJSONObject("status");
                    // Colour, label and the refundable flag all derive from status.code; without a
                    // status object they stay at their defaults.
                    if (_status != null) {
                        linked.setMessage(statusColor(_status));
                        linked.setStatusLabel(statusLabel(_status));
                        linked.setRefundable(isDeliveredStatus(_status));
                    }
                    linked.setQuantity(item.optString("quantity"));
                    linked.setShippingDate(deliveryDate(item));
                    linked.setPrice(item.optString("unitPrice"));
                    linked.setDisplayPrice(item.optString("unitPrice"));
                    linked.setTransactionCode(item.optString("applied_special_service_code"));
                    linked.setLabel(item.optString("applied_special_service_name"));
                    linked.setDescription(item.optString("max_saving_percentage"));

                    // These copy order-level values onto each item row, so they depend on the
                    // header fields having been set earlier in this method.
                    linked.setStoreOrderId(returnable.getSpecialServiceNameOrSku());
                    linked.setInvoiceNumber(returnable.getInvoiceNumber());
                    linked.setDeliveryDate(returnable.getDeliveryDate());

                    // contains uses ReturnableItem's equals, so a row is flagged new only when no
                    // equal row was collected before, including rows from earlier orders in the
                    // same list.
                    if (!returnableItems.contains(linked)) {
                        linked.setNewEntry(true);
                    }
                    linked.setGiftMessage(NameParser.getName(item.optJSONObject("color")));
                    linked.setVoucherName(item.optString("id"));
                    linked.setVoucherLabel(item.optString("docket_no"));
                    linked.setAgentObserves(parseTrackingStates(item.optJSONObject("tracking")));

                    linked.setPlatform(order.optString("platform"));
                    returnableItems.add(linked);
                }
            }
        } else if (items == null && !StringHelper.isBlank(returnable.getSpecialServiceNameOrSku())) {
            // An order without an items array is listed as a single entry
            returnable.setNewEntry(true);
            returnable.setIsRefundable(true);
            returnableItems.add(returnable);
        }
    }


    /**
     * Maps status.code to a hex colour: IC gives red, PE gives orange, and every other code,
     * including a missing one, gives green. optString returns an empty string for a missing code,
     * so the switch reaches default instead of failing on null.
     */
    static String statusColor(JSONObject object) {
        String thisOne;
        switch (object.optString("code")) {
        case "IC":
        {
            thisOne = "#ff0000";
            break;
        }
        case "PE":
            thisOne = "#fe840d";
            break;
        default:
            thisOne = "#67b000";
            break;
        }
        return thisOne;
    }


    static boolean isDeliveredStatus(JSONObject object) {
        String code = object.optString("code");
        return (code.equalsIgnoreCase("D") || code.equalsIgnoreCase("C"));
    }

    /**
     * A case-sensitive mapping of status.code to display text in which several codes share a
     * label: S and L are In Transit, and Q, WP, PK and RFR are Confirmed. Any unlisted code yields
     * an empty string.
     */
    static String statusLabel(JSONObject object) {
        String thisOne = "";
        switch (object.optString("code")) {
        case "S":
        case "L":
        {
            thisOne = "In Transit";
            break;
        }

        case "Q":
        case "WP":
        case "PK":
        case "RFR":
            thisOne = "Confirmed";
            break;

        case "D":
        case "C":
        {
            thisOne = "Delivered";
            break;
        }
        case "IC":
        {
            thisOne = "Cancelled";
            break;
        }
        case "RTO":
        {
            thisOne = "Delivery Unsuccessful";
            break;
        }
        case "PP":
        case "PV":
        {
            thisOne = "Payment Pending";
            break;
        }
        case "DEC":
            thisOne = "Failed Transaction";
            break;


        }
        return thisOne;
    }

    /**
     * Returns the label of the first size entry whose skuId equals skuId ignoring case, or an
     * empty string when sizes is null or nothing matches. A null skuId matches nothing, since
     * equalsIgnoreCase returns false for null.
     */
    public static String findSizeLabel(JSONArray sizes, String skuId) {
        String sizeLabel = "";
        if (sizes != null) {
            for (int index = 0; index < sizes.length(); index++) {
                JSONObject size = sizes.optJSONObject(index);
                if (size != null && size.optString("skuId").equalsIgnoreCase(skuId)) {
                    sizeLabel = size.optString("label");
                    break;
                }
            }
        }
        return sizeLabel;
    }

    /**
     * Chooses a delivery date for an item. For status code C or D, the status update time is
     * formatted as dd MMM yyyy. Otherwise the tracking states are scanned for the first
     * DELIVERED_TO_CUSTOMER event, and its actual time is preferred over its expected time. The
     * result is an empty string when the item is null or no such event exists.
     */
    public static String deliveryDate(JSONObject item) {
        String expectedDate = "";
        if (item != null) {
            JSONObject status = item.optJSONObject("status");
            if (status != null &&
                    (StringHelper.equalsIgnoreCaseNullSafe(status.optString("code"), "C") || StringHelper.equalsIgnoreCaseNullSafe(status.optString("code"), "D"))) {
                expectedDate = AppHelper.formatTimestampWithPattern(status.optString("updatedOn"), "dd MMM yyyy");
            } else {
                JSONObject tracking = item.optJSONObject("tracking");
                if (tracking != null) {
                    JSONArray tracks = tracking.optJSONArray("states");
                    if (tracks != null) {
                        for (int i = 0; i < tracks.length(); i++) {
                            JSONObject track = tracks.optJSONObject(i);
                            if (track != null) {
                                // break stops at the first matching event, so any later
                                // DELIVERED_TO_CUSTOMER entries are ignored.
                                if (track.optString("eventType").equalsIgnoreCase("DELIVERED_TO_CUSTOMER")) {
                                    if (!StringHelper.isBlank(track.optString("actualEventTime"))) {
                                        expectedDate = AppHelper.formatTimestampWithPattern(track.optString("actualEventTime"), "dd MMM yyyy");
                                    } else {
                                        expectedDate = AppHelper.formatTimestampWithPattern(track.optString("expectedEventTime"), "dd MMM yyyy");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return expectedDate;
    }

    /**
     * Converts tracking.states into TrackingEvent records in array order, returning an empty list
     * rather than null when tracking is missing.
     */
    public static ArrayList<TrackingEvent> parseTrackingStates(JSONObject tracking) {
        ArrayList<TrackingEvent> locations = new ArrayList<TrackingEvent>();
        if (tracking == null) {
            return locations;
        }
        JSONObject courier = tracking.optJSONObject("courier");
        // Every event shares this courier code, which falls back to an empty string when there is
        // no courier object.
        String courierCode = courier != null ? courier.optString("code") : "";

        JSONArray states = tracking.optJSONArray("states");
        if (states != null) {
            for (int index = 0; index < states.length(); index++) {
                JSONObject state = states.optJSONObject(index);
                if (state != null) {
                    TrackingEvent location = new TrackingEvent();
                    String comment = state.optString("comment");
                    String timestamp = state.optString("actualEventTime");

                    // A state with both comment and actualEventTime blank is dropped, so the
                    // result can have fewer entries than states.
                    if (!StringHelper.isBlank(comment)
                            || !StringHelper.isBlank(timestamp)) {
                        location.setFirstName(state.optString("eventType"));
                        location.setLastName(comment);
                        location.setMobile(state.optString("message"));

                        location.setStreet(AppHelper.formatTimestampDate(timestamp));
                        location.setCity(AppHelper.formatTimestampTime(timestamp));
                        location.setLandmark(courierCode);
                        location.setPostcode(state.optString("color"));
                        location.setLabel(state.optString("slip_number"));
                        location.setCountry(state.optString("shipped_from"));

                        location.setRegion(state.optString("tracking_url"));
                        location.setDefault(state.optBoolean("is_trackable"));
                        locations.add(location);
                    }
                }
            }
        }
        return locations;
    }

    /**
     * The timeline of an item's status: its "states", read as tracking states are (a chronological
     * list; the tracking screen shows it latest first).
     */
    public static ArrayList<UserAddress> parseStatusItems(JSONObject status) {
        // Wraps the tracking result in a new list typed as UserAddress, which compiles because
        // TrackingEvent is assignable to UserAddress.
        return new ArrayList<UserAddress>(parseTrackingStates(status));
    }

    /** The shipment's tracking states. */
    public static ArrayList<TrackingEvent> parseTrackingStatus(JSONObject tracking) {
        return parseTrackingStates(tracking);
    }
}
