/*
 * Turns a cart JSON response into a CartData. It copies top-level fields and flags, parses offers,
 * hands the price block to CartSummaryParser, builds shipping options from the serviceability
 * block, and splits products into available items, saved (unavailable) items, offer bundles and a
 * flat summary list. The cart field is set at the start of parseResponse and is read by
 * parseOffers and parseSizes, so those helpers only work during a parse. Order matters: offers are
 * read before the bundle loop that uses them, and delivery dates and COD availability are applied
 * last because they match against the item lists. After the items are built, the first three feed
 * a cached cart widget, and a local broadcast announces the refresh.
 */
package com.valvavo.android.parser2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.model.ShippingOption;
import com.valvavo.android.model.response.OrderTotals;
import com.valvavo.android.model.response.ProductDetail;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.model.response.voucher.OptionItem;
import com.valvavo.android.model.response.voucher.PriceInfo;
import com.valvavo.android.model.response.voucher.ProductAttribute;
import com.valvavo.android.model.response.voucher.ProductDetails;
import com.valvavo.android.model.response.voucher.ValueHolder;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.storage.ItemCache;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.parser.CartSummaryParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.SaleModeManager;
import com.valvavo.android.util.ServerClock;
import com.valvavo.android.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance keeps the cart being parsed in a field, so two parses running at once on the same
 * instance would write into the same cart.
 */
public class CartParser extends BaseResponseParser {
    /**
     * Used only to build the CartSummaryParser for the price block.
     */
    private MessagesModel messages;
    /**
     * Replaced at the start of every parseResponse call and read by parseOffers and parseSizes,
     * which add attributes and warnings to it.
     */
    CartData cart;
    /**
     * Needed only by showCartWidget, for ItemCache, AppPreferences and LocalBroadcastManager.
     */
    private Context context;

    public CartParser(MessagesModel messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    /**
     * When the caller passes a CartData it is filled in place; otherwise a fresh one is built.
     * Items, saved items and warnings are appended and never cleared, so a reused cart keeps
     * whatever it already held.
     */
    @Override
    protected Object parseResponse(JSONObject response, Object cart) {
        if (cart != null && cart instanceof CartData)
            this.cart = (CartData) cart;
        else
            this.cart = new CartData();

        // Each scalar field is guarded by has(), so a key missing from the response leaves the
        // cart's current value untouched rather than blanking it.
        if (response.has("context")) {
            this.cart.setContext(response.optString("context"));
        }


        if (response.has("codApplicableCharge")) {
            this.cart.setCodApplicableCharge(response.optString("codApplicableCharge"));
        }

        if (response.has("count")) {
            this.cart.setCount(response.optString("count"));
        }

        if (response.has("coverFeeApplicableCharge")) {
            this.cart.setCoverFeeApplicableCharge(response.optString("coverFeeApplicableCharge"));
        }

        // optBoolean yields false when the value is not a boolean or a "true"/"false" string.
        if (response.has("coverFeeOpted")) {
            this.cart.setCoverFeeOpted(response.optBoolean("coverFeeOpted"));
        }

        if (response.has("id")) {
            this.cart.setId(response.optString("id"));
        }

        // Only the conflict state is kept; a non-object conflict value sets nothing.
        if (response.has("conflict")) {
            JSONObject conflictParent = response.optJSONObject("conflict");
            if (conflictParent != null)
                this.cart.setConflictState(conflictParent.optString("state"));
        }

        // Every flag is an object carrying a boolean "value". A flag that is absent or not an
        // object leaves the matching cart field as it was.
        if (response.has("flags")) {
            JSONObject flagsObj = response.optJSONObject("flags");
            if (flagsObj != null) {
                if (flagsObj.optJSONObject("giftcardApplicable") != null) {
                    this.cart.setGiftcardApplicable(flagsObj.optJSONObject("giftcardApplicable").optBoolean("value"));
                }

                if (flagsObj.optJSONObject("loyaltyPointsApplicable") != null) {
                    this.cart.setLoyaltyPointsApplicable(flagsObj.optJSONObject("loyaltyPointsApplicable").optBoolean("value"));
                }

                if (flagsObj.optJSONObject("valueShippingApplicable") != null) {
                    this.cart.setValueShippingApplicable(flagsObj.optJSONObject("valueShippingApplicable").optBoolean("value"));
                }

                //setting  cover fee applicable
                if (flagsObj.optJSONObject("coverFeeApplicable") != null)
                    this.cart.setCoverFeeApplicable(flagsObj.optJSONObject("coverFeeApplicable").optBoolean("value"));

                // When checkoutReady is false, checkout is disabled and the configured message is
                // stored. When it is true, only the message is cleared and the disabled flag is
                // not written here. The pincode check in parseServiceability can still overwrite
                // both.
                if (flagsObj.optJSONObject("checkoutReady") != null) {
                    boolean isCheckoutDisabled = !flagsObj.optJSONObject("checkoutReady").optBoolean("value");
                    if (isCheckoutDisabled) {
                        this.cart.setCheckoutDisabled(isCheckoutDisabled);

                        // The message comes from the remote config "messages" section, with the
                        // English text as the fallback when no value is configured.
                        String msg = MobileAppsConfig.getMobileAppsStorage().getString("messages", "checkout_dsbl_msg", "Checkout is disable for your user account.");
                        this.cart.setCheckoutDisabledMessage(msg);

                    } else {
                        this.cart.setCheckoutDisabledMessage("");
                    }
                }
            }
        }

        // Offers must be parsed before products, because the bundle loop further down reads the
        // attributes that parseOffers stores.
        if (response.has("offers")) {
            parseOffers(response.optJSONArray("offers"));
        }

        // parse Price Summary
        if (response.has("price")) {
            // The price object goes to its own parser, and the result is stored only when that
            // parser returns something.
            CartSummaryParser priceParser = new CartSummaryParser(messages);
            OrderTotals ot = (OrderTotals) priceParser.parseResponse(response.optJSONObject("price"), null);
            if (ot != null) {
                this.cart.setOrderTotals(ot);
            }

        }

        // Copies the minimum and maximum COD amounts from userDetails.
        if (response.has("userDetails")) {
            parseCodLimits(this.cart, response.optJSONObject("userDetails"));
        }

        //price
        if (response.has("price")) {
            // The same price object is read again for the grand total, normalised to two decimals
            // by AppHelper.
            JSONObject priceObj = response.optJSONObject("price");
            this.cart.setTotal(AppHelper.formatTwoDecimals(priceObj.optString("total")));
        }
        //coupons
        String couponCode = "";
        // Only the first entry whose type is "coupon" (any case) is used. When none matches, an
        // empty code is stored, which clears a code left on a reused cart.
        JSONArray couponArr = response.optJSONArray("coupons");
        if (couponArr != null) {
            for (int couponIndex = 0; couponIndex < couponArr.length(); couponIndex++) {
                JSONObject couponObj = couponArr.optJSONObject(couponIndex);
                if (couponObj != null && couponObj.optString("type", "").equalsIgnoreCase("coupon")) {
                    couponCode = couponObj.optString("code");
                    break;
                }
            }
        }
        this.cart.setCouponCode(couponCode);

        // This stays null when there are no products, and setOffers is then never called.
        ArrayList<ProductDetail> itemSummaryList = null;

        JSONArray items = response.optJSONArray("products");
        String shippingMethod = "";
        String shippingMsg = "";
        // The chosen method only picks the label shown on items. For example "SDD" lowercases to
        // "sdd" and takes the configured sdd_ship_l text. Any other method, including NORMAL,
        // leaves the label empty.
        if (response.optJSONObject("shippingData") != null) {
            shippingMethod = response.optJSONObject("shippingData").optString("method");

            switch (shippingMethod.toLowerCase()) {
                case "express":
                    shippingMsg = MobileAppsConfig.getMobileAppsStorage().getString("messages", "express_ship_l", "Express Shipping");
                    break;
                case "sdd":
                    shippingMsg = MobileAppsConfig.getMobileAppsStorage().getString("messages", "sdd_ship_l", "Same Day Shipping");
                    break;
            }
        }
        if ("NORMAL".equalsIgnoreCase(shippingMethod))
            shippingMsg = "";

        String shippingInfo = "";
        // Besides returning the availability text used in summary entries, this call replaces the
        // cart's shipping options and may disable checkout on a pincode flag.
        if (response.optJSONObject("serviceability") != null) {
            shippingInfo = parseServiceability(response.optJSONObject("serviceability"), shippingMethod, this.cart);
        }

        if (items != null && items.length() > 0) {
            itemSummaryList = new ArrayList<ProductDetail>();
            for (int intIndex = 0; intIndex < items.length(); intIndex++) {

                // optInt gives 0 for a missing or non-numeric offerId, so such products are
                // treated as standalone. Products with a positive offerId skip this branch and are
                // added by the bundle loop, but they still get a summary entry below.
                if (items.optJSONObject(intIndex).optInt("offerId") <= 0) {
                    ProductDetails itemDetail = new ProductDetails();
                    itemDetail.setShippingType(shippingMsg);
                    itemDetail.setShippingMessage(shippingMsg);
                    itemDetail.setDeliveryMessage(shippingMsg);
                    // Whatever these labels set is discarded, because itemDetail is replaced by
                    // the result of parseAvailableItem (saved list, type "o") or parseItem (cart
                    // list, type "n").
                    if (isSkuUnavailable(items.optJSONObject(intIndex), items.optJSONObject(intIndex).optString("skuId"))) {
                        // unavailable items
                        itemDetail = parseAvailableItem(items.optJSONObject(intIndex));
                        this.cart.getSavedItems().add(itemDetail);

                    } else {// cart items
                        // available items
                        itemDetail = parseItem(items.optJSONObject(intIndex));
                        itemDetail.setItemType("n");
                        this.cart.getItems().add(itemDetail);
                    }
                }

                // summary entry for every product
                ProductDetail itemDetail = parseProduct(items.optJSONObject(intIndex),
                        shippingMsg, shippingInfo);

                // Every product, whether standalone or in an offer and whether available or not,
                // gets one summary entry. The serviceability text goes in as the third argument
                // and becomes the entry's availability message.
                itemSummaryList.add(itemDetail);
            }

            // The summary list is stored through setOffers. applyShippingEstimates later walks
            // this list as well as the items to stamp delivery dates.
            this.cart.setOffers(itemSummaryList);

        }
        // group the items of each offer into a bundle
        if (this.cart.getAttributes() != null) {
            for (ProductAttribute offerAttr : this.cart.getAttributes()) {

                // headerState marks per offer whether the first available product has been seen:
                // it is reset to 0 here and set to 1 once a header product is chosen.
                offerAttr.setHeaderState(0);
                String offerId = offerAttr.getOfferId();
                String msg = offerAttr.getMessage();
                String msgColor = offerAttr.getMessageColor();
                boolean isComboComplete = offerAttr.isComboComplete();
                ArrayList<ProductDetails> productArray = new ArrayList<>();
                for (int intIndex = 0; intIndex < items.length(); intIndex++) {
                    JSONObject items1 = items.optJSONObject(intIndex);
                    // Both ids are compared as strings, ignoring case. An offer id "12" matches a
                    // product whose numeric offerId is 12, because optString turns the number into
                    // "12".
                    if (items1 != null && offerId.equalsIgnoreCase(items1
                            .optString("offerId"))) {
                        ProductDetails notify = new ProductDetails();
                        // Unavailable products of an offer go to the saved list and are never
                        // chosen as the offer's header.
                        if (isSkuUnavailable(items1, items1.optString("skuId"))) {
                            notify = parseAvailableItem(items1);
                            this.cart.getSavedItems().add(notify);
                        } else {
                            ProductDetails item = parseItem(items1);
                            // With offer products A (unavailable), B and C, B becomes the first in
                            // the offer and carries the offer message, colour and combo state; C
                            // gets only the bundle fields.
                            if (offerAttr.getHeaderState() == 0) {
                                offerAttr.setHeaderState(1);
                                // set flag for every first sku in every
                                // offer
                                item.setFirstInOffer(true);
                                // offer message goes on the first sku of every offer
                                item.setOfferMessage(msg);
                                item.setMessageColor(msgColor);
                                item.setComboComplete(isComboComplete);
                            }
                            item.setOfferId(offerId);
                            item.setBundle(true);
                            item.setItemType("bundle");
                            productArray.add(item);
                        }
                    }
                }

                // Bundle items are appended after all standalone items, grouped in the order the
                // offers arrived.
                if (productArray.size() > 0)
                    this.cart.getItems().addAll(productArray);

            }
        }

        // The widget is refreshed before delivery dates are applied, so it sees the items exactly
        // as parsed.
        showCartWidget(this.cart);

        if (response.optJSONObject("serviceability") != null) {
            // This runs after both item lists exist, because it matches delivery estimates to
            // entries by product id.
            this.cart = applyShippingEstimates(this.cart, response.optJSONObject("serviceability"), shippingMethod);
        }

        return this.cart;
    }

    /**
     * Returns the string "1" only when flags.freeItem is true, and "0" otherwise. PriceInfo stores
     * the string, and parseProduct turns it back into a boolean.
     */
    private String freeItemFlag(JSONObject response) {
        if (response.has("flags")) {
            JSONObject flags = response.optJSONObject("flags");
            if (flags != null && flags.has("freeItem")) {
                if (flags.optBoolean("freeItem"))
                    return "1";
            }
        }
        return "0";

    }

    /**
     * Adds one option each for standard, express and same-day shipping, each only when its
     * serviceability flag is true and its info object is present, and marks an option selected
     * when it equals the current method. The returned text is built from the express and same-day
     * labels only: with the fallback labels and both available it reads "Next Day Delivery, Same
     * Day Delivery available for this item".
     */
    private String parseServiceability(JSONObject serviceability, String shippingMethod, CartData cart) {
        ArrayList<ShippingOption> shippingOptions = new ArrayList<>();

        //building shipping options in serviceability
        String shippingDetails = "";

        JSONObject serviceabilityFlags = serviceability.optJSONObject("serviceabilityFlags");

        if (serviceabilityFlags != null) {

            JSONObject standardShipping = serviceabilityFlags.optJSONObject("standardShipping");
            JSONObject standardShippingInfo = serviceability.optJSONObject("standardShippingInfo");
            if ((standardShipping != null && standardShipping.optBoolean("value")) && standardShippingInfo != null) {
                String standardShippingMsg = MobileAppsConfig.getMobileAppsStorage().getString("messages", "std_ship_l", "Standard Shipping");
                // The standard option is selected for method NORMAL. Its info message is
                // overwritten on the next line by the configured std_ship_msg, which replaces any
                // cut-off text set by buildShippingOption.
                ShippingOption shippingOption = buildShippingOption(standardShippingInfo, standardShippingMsg, "NORMAL", "NORMAL".equalsIgnoreCase(shippingMethod));


                shippingOption.setInfoMessage(MobileAppsConfig.getMobileAppsStorage().getString("messages", "std_ship_msg", ""));
                shippingOptions.add(shippingOption);

            }


            JSONObject expressShipping = serviceabilityFlags.optJSONObject("expressShipping");
            JSONObject expressShippingInfo = serviceability.optJSONObject("expressShippingInfo");

            if ((expressShipping != null && expressShipping.optBoolean("value")) && expressShippingInfo != null) {
                String expressShippingMsg = MobileAppsConfig.getMobileAppsStorage()
                        .getString("messages", "express_ship_l", "Next Day Delivery");
                shippingDetails = expressShippingMsg + ", ";
                // The option's method is stored as "EXPRESSSHIPPING", while selection compares the
                // current method against "EXPRESS".
                ShippingOption shippingOption = buildShippingOption(expressShippingInfo, expressShippingMsg, "EXPRESSSHIPPING", "EXPRESS".equalsIgnoreCase(shippingMethod));
                shippingOptions.add(shippingOption);
            }


            JSONObject sddShipping = serviceabilityFlags.optJSONObject("sddShipping");
            JSONObject sddShippingInfo = serviceability.optJSONObject("sddShippingInfo");

            if ((sddShipping != null && sddShipping.optBoolean("value")) && sddShippingInfo != null) {
                String sddShippingMsg = MobileAppsConfig.getMobileAppsStorage().getString("messages", "sdd_ship_l", "Same Day Delivery");
                shippingDetails = shippingDetails + MobileAppsConfig.getMobileAppsStorage().getString("messages", "sdd_ship_l", "Same Day Delivery");
                ShippingOption shippingOption = buildShippingOption(sddShippingInfo, sddShippingMsg, "SDD", "SDD".equalsIgnoreCase(shippingMethod));

                shippingOptions.add(shippingOption);


            }


            // pincode serviceability check
            JSONObject pincode = serviceabilityFlags.optJSONObject("pincode");

            // The pincode check runs only for a non-empty cart and overrides any checkoutReady
            // result: checkout is disabled exactly when the pincode value is false. The pincode
            // message is stored whatever the value, so callers must read the disabled flag rather
            // than the message.
            if (!cart.isEmpty()) {
                if (pincode != null) {
                    cart.setCheckoutDisabled(!pincode.optBoolean("value"));
                    String message = MobileAppsConfig.getMobileAppsStorage().getString("messages", "pincode_serviceability_message", "Pincode is not serviceable.");
                    cart.setCheckoutDisabledMessage(message);
                }
            }

        }
        // The suffix is added only when at least one express or same-day label was appended.
        if (!StringHelper.isBlankOrNa(shippingDetails)) {
            shippingDetails = shippingDetails + " available for this item";
        }


        // The options list is always replaced, and it is empty when serviceabilityFlags is
        // missing.
        cart.setShippingOptions(shippingOptions);

        return shippingDetails;
    }

    /**
     * Fills one ShippingOption from a serviceability info object. Missing string keys become ""
     * through optString, and a missing sortingIndex becomes 0.
     */
    private ShippingOption buildShippingOption(JSONObject shippingOptionJson, String name, String shipMethod, boolean isSelected) {

        ShippingOption shippingOption = new ShippingOption();

        shippingOption.setSelected(isSelected);

        JSONObject cutOff = shippingOptionJson.optJSONObject("cutoff");

        // The raw cut-off string is stored as it is and is also read as a long for the display
        // text. A non-numeric value reads as 0, which leaves the info message empty.
        if (cutOff != null && !StringHelper.isBlankOrNa(cutOff.optString("time"))) {
            shippingOption.setCutOffTime(cutOff.optString("time"));
            String cutOffText = formatCutOffTime(cutOff.optLong("time"));
            shippingOption.setInfoMessage(cutOffText);
        }

        JSONObject flags = shippingOptionJson.optJSONObject("flags");

        if (flags != null) {

            JSONObject codJson = flags.optJSONObject("cashOnDelivery");
            // When flags is present but has no cashOnDelivery object, COD is left unset.
            if (codJson != null)
                shippingOption.setCodAvailable(codJson.optBoolean("value"));

        }

        // Only maxDays is taken from the delivery promise.
        JSONObject delivery = shippingOptionJson.optJSONObject("deliveryPromise");

        if (delivery != null) {
            shippingOption.setMaxDays(delivery.optString("maxDays"));

        }
        shippingOption.setName(name);
        shippingOption.setShippingMethod(shipMethod);
        shippingOption.setCharges(shippingOptionJson.optString("charges"));
        shippingOption.setDescription(shippingOptionJson.optString("description"));
        shippingOption.setServiceId(shippingOptionJson.optString("service_id"));
        shippingOption.setCodMessage(shippingOptionJson.optString("cod_message"));
        shippingOption.setSortingIndex(shippingOptionJson.optInt("sortingIndex"));
        shippingOption.setMaxFastTrackDays(shippingOptionJson.optString("max_fasttrack_days"));
        shippingOption.setShippingPartnerName(shippingOptionJson.optString("shipping_partner_name"));
        shippingOption.setStatus(shippingOptionJson.optString("status"));
        shippingOption.setIsCod(shippingOptionJson.optString("is_cod"));
        shippingOption.setIsPrepaid(shippingOptionJson.optString("is_prepaid"));
        shippingOption.setNoOfItems(shippingOptionJson.optString("no_of_items"));
        shippingOption.setTotalItems(shippingOptionJson.optString("total_items"));

        return shippingOption;
    }

    /**
     * Treats the value as epoch milliseconds, as the Date constructor does, and formats it in the
     * device's default time zone. Locale.US keeps month names and AM/PM in English. A zero or
     * negative value returns "".
     */
    private String formatCutOffTime(long timeStamp) {
        String cutOffTime = "";

        if (timeStamp > 0) {
            Date date = new Date(timeStamp);
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);

            String stringInfo = MobileAppsConfig.getMobileAppsStorage().getString("messages", "cut_off_time_msg", "Cut off time for the delivery option is {time}");
            // Only the "{time}" placeholder in the configured template is replaced; the rest of
            // the template is kept as it is.
            cutOffTime = stringInfo.replace("{time}", format.format(date));

        }

        return cutOffTime;
    }

    /**
     * Picks the estimate key and info key that match the current method. A blank or unknown
     * method, including NORMAL, uses "standard" and "standardShippingInfo". For example, "express"
     * reads estimates.expressShipping and expressShippingInfo.
     */
    private CartData applyShippingEstimates(CartData cart, JSONObject serviceability, String shippingMethod) {

        String shippingTag = "standard";
        String shippingInfoTag = "standardShippingInfo";

        if (!StringHelper.isBlankOrNa(shippingMethod)) {

            if ("VALUE_SHIPPING".equalsIgnoreCase(shippingMethod)) {
                shippingTag = "valueShipping";
                shippingInfoTag = "valueShippingInfo";
            } else if ("EXPRESS".equalsIgnoreCase(shippingMethod)) {
                shippingTag = "expressShipping";
                shippingInfoTag = "expressShippingInfo";
            } else if ("SDD".equalsIgnoreCase(shippingMethod)) {
                shippingTag = "sddShipping";
                shippingInfoTag = "sddShippingInfo";
            }


        }

        JSONArray products = serviceability.optJSONArray("productDeliveryInfo");
        if (products != null && products.length() > 0) {
            for (int i = 0; i < products.length(); i++) {

                // Product ids arrive as numbers here and are compared with the string ids stored
                // on items.
                int pid = products.optJSONObject(i).optInt("id");


                JSONObject estimates = products.optJSONObject(i).optJSONObject("shippingEstimatesInDays");


                if (estimates != null) {

                    // optInt yields 0 when the key for this method is missing, which becomes a
                    // zero-day offset from the server clock.
                    int shipEstimates = estimates.optInt(shippingTag);

                    // Every item with that product id gets the same date, so two sizes of one
                    // product share one estimate.
                    for (int index = 0; index < cart.getItems().size(); index++) {
                        if (cart.getItems().get(index).getProductId().equalsIgnoreCase(String.valueOf(pid))) {
                            cart.getItems().get(index).setDeliveryDate(ServerClock.getInstance().formatDateOffset(shipEstimates));
                        }
                    }

                    for (int index = 0; index < cart.getOffers().size(); index++) {
                        if (cart.getOffers().get(index).getProductId().equalsIgnoreCase(String.valueOf(pid))) {
                            cart.getOffers().get(index).setDeliveryDate(ServerClock.getInstance().formatDateOffset(shipEstimates));
                        }
                    }
                }


            }

        }


        // COD availability follows the cashOnDelivery flag of the chosen method, except during a
        // full sale, when it is always false. Without that flag the cart's COD value is left
        // unchanged.
        if (serviceability.has(shippingInfoTag)) {
            JSONObject shippingInfoJson = serviceability.optJSONObject(shippingInfoTag);
            if (shippingInfoJson.has("flags")) {
                JSONObject flags = shippingInfoJson.optJSONObject("flags");
                if (flags != null) {
                    if (flags.has("cashOnDelivery")) {
                        if (SaleModeManager.getInstance().isFullSale()) {
                            cart.setCodAvailable(false);
                        } else {
                            cart.setCodAvailable(flags.optJSONObject("cashOnDelivery").optBoolean("value"));

                        }

                    }
                }
            }

        }

        // Returns the same cart instance it was given, after changing it in place.
        return cart;

    }

    /**
     * @param response item whose selected size is not available
     * @return itemDetail
     */

    private ProductDetails parseAvailableItem(JSONObject response) {
        // Saved entries get stock 0, notify set, type "o" and only the MRP as price. They carry no
        // PriceInfo, and they go to the saved list rather than the items list that showCartWidget
        // reads.
        ProductDetails itemDetail = new ProductDetails();
        itemDetail.setItemId(response.optString("itemId"));
        itemDetail.setName(response.optString("name"));
        itemDetail.setBrand(response.optString("brand"));
        itemDetail.setBrandName(response.optString("brand"));

        // Only the first image's src is used.
        JSONArray imageList = response.optJSONArray("images");
        if (imageList != null)
            itemDetail.setImageUrl(imageList.optJSONObject(0)
                    .optString("src"));
        // The selected size is found by matching skuId. Its label, not a sku id, is then passed to
        // parseSizes as the selected value.
        itemDetail.setSelectedSize(parseSizeLabel(response.optJSONArray("sizes"),
                response.optString("skuId"), itemDetail));
        itemDetail.setSizes(parseSizes(response.optJSONArray("sizes"),
                itemDetail.getSelectedSize() == null ? null : itemDetail.getSelectedSize().getValue()));

        // set is notify
        itemDetail.setNotify(true);
        itemDetail.setStock(0);
        itemDetail.setSku(response.optString("skuId"));
        itemDetail.setProductId(response.optString("id"));

        if (response.has("price")) {
            JSONObject price = response.optJSONObject("price");
            itemDetail.setMrp(price.optString("mrp"));
        }

        itemDetail.setItemType("o");

        return itemDetail;
    }

    private ProductDetails parseItem(JSONObject produObject) {

        // Builds an available cart item from one product object, with sizes, price info, urgency,
        // inventory and discounts.
        ProductDetails itemDetail = new ProductDetails();
        itemDetail.setName(produObject.optString("name"));
        itemDetail.setBrandName(produObject.optString("brand"));
        itemDetail.setTitle(produObject.optString("name"));
        itemDetail.setProductId(produObject.optString("id"));
        itemDetail.setSku(produObject.optString("skuId"));
        itemDetail.setItemId(produObject.optString("itemId"));
        // The quantity is read as an int and stored as a string, so a missing quantity becomes
        // "0".
        itemDetail.setQuantity(produObject.optInt("quantity") + "");
        itemDetail.setSku(produObject.optString("skuId"));
        itemDetail.setArticleTypeId(produObject.optString("articleTypeId"));

        JSONArray imageList = produObject.optJSONArray("images");


        JSONObject discountInfo = produObject.optJSONObject("discountInfo");

        if (discountInfo != null) {
            itemDetail.setDiscountType(discountInfo.optInt("type"));
            itemDetail.setDiscountText(discountInfo.optString("text"));
        }
        // product_image
        if (imageList != null)
            itemDetail.setProductImage(imageList.optJSONObject(0).optString("src"));
        itemDetail.setSelectedSize(parseSizeLabel(produObject.optJSONArray("sizes"),
                produObject.optString("skuId"), itemDetail));
        // Depends on a sizes array being present, because getSelectedSize is null when
        // parseSizeLabel gets no array.
        itemDetail.setSizes(parseSizes(produObject.optJSONArray("sizes"),
                itemDetail.getSelectedSize().getValue()));
        itemDetail.setPriceInfo(parseItemSummary(produObject));
        itemDetail.setUrgency(parseUrgency(produObject));
        // Stock is the inventory of the size whose skuId matches the product's skuId, or 0 when
        // none matches.
        itemDetail.setStock(getSkuInventory(produObject,
                produObject.optString("skuId")));

        // The discounts are applied between the subtotal and the MRP. All three come from the same
        // price object.
        if (produObject.has("price")) {
            JSONObject price = produObject.optJSONObject("price");
            itemDetail.setSubTotal(price.optString("subTotal"));
            itemDetail = applyDiscounts(price, itemDetail);
            itemDetail.setMrp(price.optString("mrp"));
        }
        if (AppHelper.parseDoubleOrDefault(itemDetail.getOptions(), 0.0) > 0.0)
            itemDetail.setHasOptions(true);
        return itemDetail;
    }

    /**
     * Only entries whose name is exactly "discount" or "coupon" are used, and a later entry with
     * the same name overwrites an earlier one. The discount unit and value from meta are copied
     * only when both keys are present.
     */
    private ProductDetails applyDiscounts(JSONObject price, ProductDetails itemDetail) {
        JSONObject discountObject = price.optJSONObject("discounts");

        if (discountObject != null) {
            JSONArray discountsArray = discountObject.optJSONArray("data");

            if (discountsArray != null && discountsArray.length() > 0) {
                for (int index = 0; index < discountsArray.length(); index++) {
                    JSONObject discountObj = discountsArray.optJSONObject(index);
                    if (discountObj != null) {
                        if (discountObj.optString("name").equals("discount")) {
                            itemDetail.setDiscount(AppHelper.formatTwoDecimals(discountObj.optString("value")));
                            JSONObject jsonMeta = discountObj.optJSONObject("meta");
                            if (jsonMeta != null) {
                                if (jsonMeta.has("unit") && jsonMeta.has("value")) {
                                    itemDetail.setDiscountValue(jsonMeta.optString("value"));
                                    itemDetail.setDiscountUnit(jsonMeta.optString("unit"));
                                }
                            }
                        }

                        if (discountObj.optString("name").equals("coupon")) {
                            itemDetail.setCouponDiscount(AppHelper.formatTwoDecimals(discountObj.optString("value")));
                        }
                    }

                }

            }
        }
        return itemDetail;
    }

    /**
     * Uses the first urgency value and falls back to 0 when the info or its values are missing or
     * empty.
     */
    private int parseUrgency(JSONObject produObject) {
        JSONObject urgencyInfo = produObject.optJSONObject("urgencyInfo");
        if (urgencyInfo != null) {
            JSONArray urgencyValues = urgencyInfo.optJSONArray("values");
            if (urgencyValues != null && urgencyValues.length() > 0) {
                return urgencyValues.optInt(0);
            }
        }
        return 0;
    }

    /**
     * Method to check whether product is available or not
     *
     * @param feedsObject product
     * @return boolean value to represent whether product is Unavailable of not
     */
    private static boolean isSkuUnavailable(JSONObject feedsObject, String sku) {

        // Returns true when there are no sizes or the sku is not listed. With sizes [{skuId:"7",
        // available:false}], sku "7" gives true and sku "8" also gives true; with [{skuId:"7"}]
        // alone, sku "7" gives false because "available" defaults to true.
        if (AppHelper.hasJsonArray(feedsObject, "sizes")) {
            JSONArray sizeArray = feedsObject.optJSONArray("sizes");

            if (sizeArray != null && sizeArray.length() > 0) {
                for (int index = 0; index < sizeArray.length(); index++) {
                    JSONObject sizeJson = sizeArray.optJSONObject(index);
                    if (sizeJson != null && sizeJson.optString("skuId").equals(sku)) {
                        return !sizeJson.optBoolean("available", true);
                    }
                }
            }

        }

        return true;
    }

    /**
     * Returns the inventory of the first size whose skuId equals the given sku, and 0 when there
     * is no match or no sizes.
     */
    private static int getSkuInventory(JSONObject feedsObject, String sku) {

        if (AppHelper.hasJsonArray(feedsObject, "sizes")) {
            JSONArray sizeArray = feedsObject.optJSONArray("sizes");

            if (sizeArray != null && sizeArray.length() > 0) {
                for (int index = 0; index < sizeArray.length(); index++) {

                    JSONObject sizeJson = sizeArray.optJSONObject(index);

                    if (sizeJson != null && sizeJson.optString("skuId").equals(sku)) {
                        return sizeJson.optInt("inventory");
                    }
                }
            }
        }
        return 0;
    }

    /**
     * @param response used to parse catalog Product details
     * @return ProductDetail
     */
    private ProductDetail parseProduct(JSONObject response,
                                       String productShippingType, String shippingMsg) {

        // Both shipping fields receive the method label, and the availability message receives the
        // serviceability text passed as the last argument.
        ProductDetail itemDetail = new ProductDetail();
        itemDetail.setShippingLabel(productShippingType);
        itemDetail.setShippingMessage(productShippingType);
        itemDetail.setAvailabilityMessage(shippingMsg);

        itemDetail.setName(response.optString("name"));
        itemDetail.setBrand(response.optString("brand"));
        itemDetail.setSku(response.optString("skuId"));
        itemDetail.setQuantity(response.optInt("quantity") + "");
        // Converts the "1"/"0" string from freeItemFlag back into a boolean.
        itemDetail.setFreeItem("1".equalsIgnoreCase(freeItemFlag(response)));

        //Product Id
        itemDetail.setProductId(response.optString("id"));
        JSONArray productImageArray = response.optJSONArray("images");
        // The first image is read when an images array is present.
        if (productImageArray != null)
            itemDetail.setImageUrl(productImageArray.optJSONObject(0).optString("src"));

        //SIZE
        String skuId = response.optString("skuId");
        JSONArray sizeArray = response.optJSONArray("sizes");
        // The loop bound treats a missing sizes array as empty. The first size whose skuId matches
        // supplies the size label.
        for (int index = 0; index < (sizeArray == null ? 0 : sizeArray.length()); index++) {
            JSONObject sizeObject = sizeArray.optJSONObject(index);
            if (sizeObject != null && sizeObject.optString("skuId") != null) {
                if (sizeObject.optString("skuId").equals(skuId)) {
                    itemDetail.setSize(sizeObject.optString("label"));
                    break;
                }
            }
        }

        //MRP – For MRP
        JSONObject priceJson = response.optJSONObject("price");
        // When MRP equals the subtotal, the MRP is the price and no original price is shown. When
        // MRP is higher, the subtotal is the price and the MRP is shown struck through: for
        // example mrp "999" and subTotal "749" give price 749 and original 999. When MRP is lower,
        // neither field is set. Unparseable values count as 0.0.
        if (priceJson != null) {
            String mrp = priceJson.optString("mrp");
            String typeRate = priceJson.optString("subTotal");
            double mrpD = AppHelper.parseDoubleOrDefault(mrp, 0.0);
            double typeRateD = AppHelper.parseDoubleOrDefault(typeRate, 0.0);
            if (mrpD == typeRateD) {
                itemDetail.setPrice(mrp);
                itemDetail.setOriginalPrice("");
            } else if (mrpD > typeRateD) {
                itemDetail.setPrice(typeRate);
                itemDetail.setOriginalPrice(mrp);
            }
        }
        return itemDetail;
    }

    /**
     * Method to parse sizes for selected sku id
     *
     * @param sizeArray        SizeArray
     * @param selectedSkuId    string
     * @return ArrayList<OptionItem> list of Option item
     */
    private ArrayList<OptionItem> parseSizes(JSONArray sizeArray, String selectedSkuId) {

        // Returns null without a sizes array and skips entries that are not objects. Reads
        // this.cart, so it only works during parseResponse.
        if (sizeArray == null)
            return null;

        ArrayList<OptionItem> optionItemList = new ArrayList<OptionItem>();
        for (int intIndex = 0; intIndex < sizeArray.length(); intIndex++) {
            JSONObject sizeJson = sizeArray.optJSONObject(intIndex);

            if (sizeJson != null) {
                OptionItem optionItem = new OptionItem();
                optionItem.setLabel(sizeJson.optString("label"));
                optionItem.setSkuId(sizeJson.optString("skuId"));
                // The size whose label equals the passed value (the selected size label) has its
                // skuId added to the cart's warnings list.
                if (optionItem.getLabel().equalsIgnoreCase(selectedSkuId))
                    cart.getWarnings().add(optionItem.getSkuId());

                // Inventory is stored as a string, and a missing value becomes "0".
                optionItem.setInventory(String.valueOf(sizeJson.optInt("inventory")));
                optionItemList.add(optionItem);
            }
        }
        return optionItemList;
    }

    /**
     * Returns null without a sizes array, and an empty holder when no skuId matches. If several
     * entries match, the last one sets both the label and the item's size inventory.
     */
    private ValueHolder parseSizeLabel(JSONArray sizeArray,
                                       String selectedSkuId, ProductDetails productDetails) {
        if (sizeArray == null)
            return null;

        ValueHolder valueHolder = new ValueHolder();
        for (int index = 0; index < sizeArray.length(); index++) {
            JSONObject sizeJson = sizeArray.optJSONObject(index);
            if (sizeJson != null && sizeJson.optString("skuId") != null) {
                if (sizeJson.optString("skuId").equals(selectedSkuId)) {
                    valueHolder.setValue(sizeJson.optString("label"));
                    productDetails.setSizeInventory(sizeJson.optString("inventory"));
                }
            }
        }
        return valueHolder;
    }

    /**
     * @param itemSummaryObject parse CartItem Summery
     * @return PriceInfo
     */
    private PriceInfo parseItemSummary(JSONObject itemSummaryObject) {
        // The MRP and sale price are parsed to floats by AppHelper.parseFloatSafe and are left at
        // their defaults when there is no price object.
        PriceInfo priceInfo = new PriceInfo();
        priceInfo.setName(itemSummaryObject.optString("name"));
        priceInfo.setSku(itemSummaryObject.optString("skuId"));
        if (itemSummaryObject.has("price")) {
            JSONObject price = itemSummaryObject.optJSONObject("price");
            priceInfo.setMrp(AppHelper.parseFloatSafe(price.optString("mrp")));
            priceInfo.setSalePrice(AppHelper.parseFloatSafe(price.optString("subTotal")));
        }

        priceInfo.setFreeItem(freeItemFlag(itemSummaryObject));

        return priceInfo;
    }

    /**
     * Replaces the cart's offer attributes only when an offers array is present. Each element
     * becomes an attribute with its message, filter link, id and condition flag.
     */
    private void parseOffers(JSONArray offers) {
        ArrayList<ProductAttribute> productCartRules = new ArrayList<>();

        if (offers != null) {

            for (int intIndex = 0; intIndex < offers.length(); intIndex++) {

                JSONObject offersObj = offers.optJSONObject(intIndex);

                ProductAttribute productCartRule = new ProductAttribute();


                productCartRule.setMessage(getComboMessage(offersObj));

                productCartRule.setOfferLink(getOfferLink(offersObj));


                productCartRule.setOfferId(offersObj.optString("id"));
                productCartRule.setConditionComplete(offersObj.optBoolean("conditionComplete"));

                productCartRules.add(productCartRule);
            }

            this.cart.setAttributes(productCartRules);

        }
    }

    private String getComboMessage(JSONObject offersObj) {
        // A non-blank server message always wins. Otherwise a message is built only for discount
        // types 128 and 256, and every other type returns null.
        if (!StringHelper.isBlank(offersObj.optString("message"))) {
            return offersObj.optString("message");
        } else {
            int discountType = offersObj.optInt("discountType");

            JSONObject data = offersObj.optJSONObject("data");
            // For an incomplete type 128 with currentCount 2 and comboInfo [{minMore:1,
            // salePrice:"999"}], the text is "Buy 3 items for Rs 999. ", one sentence per combo
            // tier.
            if (discountType == 128) {
                if (offersObj.optBoolean("conditionComplete")) {
                    if (data != null) {
                        return "Combo complete! You got " + data.optInt("currentCount") + " items for Rs. " + data.optString("appliedSalePrice");
                    } else {
                        return "Combo completed!";
                    }
                } else {
                    if (data == null) {
                        return "complete Combo!";
                    }

                    JSONArray comboItems = data.optJSONArray("comboInfo");

                    if (comboItems != null && comboItems.length() > 0) {
                        String message = "";
                        for (int i = 0; i < comboItems.length(); i++) {
                            message = message + "Buy " + (comboItems.optJSONObject(i).optInt("minMore") + data.optInt("currentCount")) + " items for Rs " + comboItems.optJSONObject(i).optString("salePrice") + ". ";
                        }
                        return message;
                    }
                }
            }

            // For an incomplete type 256 with appliedDiscountPercent 10 and comboInfo [{minMore:2,
            // percent:20}], the text is "10% off on each item in this combo. Buy 2 more to get 20%
            // off! ". Without comboInfo the method falls through to null.
            if (discountType == 256) {
                if (offersObj.optBoolean("conditionComplete")) {
                    if (data != null) {
                        return data.optInt("appliedDiscountPercent") + "% off Combo complete!";
                    } else {
                        return "Combo completed!";
                    }
                } else {
                    if (data != null) {
                        String message = data.optInt("appliedDiscountPercent") + "% off on each item in this combo. ";
                        JSONArray comboItems = data.optJSONArray("comboInfo");
                        if (comboItems != null && comboItems.length() > 0) {
                            String subMessage = "";
                            for (int i = 0; i < comboItems.length(); i++) {
                                subMessage = subMessage + "Buy " + comboItems.optJSONObject(i).optInt("minMore") + " more to get " + comboItems.optJSONObject(i).optInt("percent") + "% off! ";
                            }
                            return message + subMessage;
                        }
                    }
                }
            }
        }

        return null;
    }

    private String getOfferLink(JSONObject offerObject) {

        // The link is this path plus one URL-encoded filter value. Without a usable type the bare
        // path is returned.
        String offerLink = "/online-fashion-store?f=Offers:";

            if (offerObject != null && offerObject.optString("discountType") != null) {
                // discountType is compared as a string, so a numeric 2 in the JSON also matches.
                // For example buyCount 1 and getCount 1 give "Buy 1 Get 1", which encodes to
                // "Buy+1+Get+1".
                if (offerObject.optString("discountType").equals("2")) {

                    if (offerObject.has("type") && !StringHelper.isBlank(offerObject.optString("type"))) {
                        JSONObject dataObject = offerObject.optJSONObject("data");
                        if (dataObject !=null){
                            offerLink = offerLink + URLEncoder.encode(buildBuyGetMessage(dataObject.optString("buyCount"),dataObject.optString("getCount")));
                        }
                    }


                } else {

                    if (offerObject.has("type")) {

                        String offerType = offerObject.optString("type");
                        if (!StringHelper.isBlank(offerType))
                            offerLink = offerLink + URLEncoder.encode(offerType);
                    }
                }
            }

        return offerLink;
    }

    private String buildBuyGetMessage(String buy, String get) {

        // Missing counts arrive as empty strings, which gives "Buy  Get ".
        String msg = "Buy " + buy + " Get " + get;

        return msg;


    }

    /**
     * Clears the cached "CartWidget" entries first, so an empty cart leaves no stale widget items.
     * Up to three items become catalog nodes whose text extras are URL-encoded in UTF-8. The
     * stored count and the broadcast are sent on both paths so listeners always refresh; the
     * analytics event fires only when items exist.
     */
    private void showCartWidget(CartData cart) {
        ArrayList<ProductDetails> items = null;
        if (cart != null) {
            items = cart.getItems();
        }

        ItemCache.getInstance(context).deleteItems("CartWidget");

        if (items != null && items.size() > 0) {

            ArrayList<CatalogNode> itemsList = new ArrayList<CatalogNode>();

            for (int i = 0; i < items.size(); i++) {
                // Only the first three items are turned into nodes. Standalone items come before
                // bundle items, so they fill these places first.
                if (i < 3) {
                    ProductDetails itemDetails = items.get(i);

                    if (itemDetails != null) {

                        CatalogNode node = new CatalogNode();

                        node.setTitle(itemDetails.getBrandLabel());

                        node.setImageUrl(itemDetails.getThumbnailUrl());

                        node.setDeepLink("shopapp://in/cart/");
                        try {

                            node.putExtra("text1", URLEncoder.encode(itemDetails.getProductName(), "UTF-8"));
                            node.putExtra("text2", URLEncoder.encode(itemDetails.getBrandLabel(), "UTF-8"));
                            node.putExtra("text3", URLEncoder.encode(itemDetails.getSkuCode(), "UTF-8"));
                            // Items added by this parser come from parseItem, which always sets
                            // PriceInfo.
                            node.putExtra("text4", URLEncoder.encode(itemDetails.getPriceInfo().getSalePrice() + "", "UTF-8"));
                            node.putExtra("text5", URLEncoder.encode(itemDetails.getPriceInfo().getMrp() + "", "UTF-8"));
                            // A blank size or colour is sent as the literal text "null".
                            node.putExtra("text6", URLEncoder.encode(StringHelper.isBlank(itemDetails.getSizeText()) ? "null" : itemDetails.getSizeText(), "UTF-8"));
                            node.putExtra("text7", URLEncoder.encode(StringHelper.isBlank(itemDetails.getColorName()) ? "null" : itemDetails.getColorName(), "UTF-8"));
                            itemsList.add(node);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The stored count is the number of nodes actually built. It can be below three, and
            // an encoding failure drops a node.
            AppPreferences.getInstance(context).putInt("COUNT_CartWidget", itemsList.size());

            ItemCache.getInstance(context).saveItems("CartWidget", itemsList);

            
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("c_d_u_b_a"));

            AnalyticsTracker.trackEvent(null, "Home", "Cart_Widget", "Widget_Shown", null);
        } else {

            AppPreferences.getInstance(context).putInt("COUNT_CartWidget", 0);

            
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("c_d_u_b_a"));
        }

    }

    /**
     * optDouble gives NaN when minCOD or maxCOD is missing or not numeric.
     */
    private void parseCodLimits(CartData mData, JSONObject parent) {
        if (parent != null) {
            mData.setMinCod(parent.optDouble("minCOD"));
            mData.setMaxCod(parent.optDouble("maxCOD"));
        }
    }
}
