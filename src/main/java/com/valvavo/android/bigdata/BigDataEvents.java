/*
 * Builds analytics events as JSON objects, each tagged with a short type code under "pt", and
 * passes them to BigDataTrackerService. Most senders fill in their own fields and then call
 * sendEvent, which adds a timestamp and, for an Activity context, the screen size. It then starts
 * the service with the serialized event and the stored encrypted email. Some senders build their
 * event on a new thread and others on the caller's thread, and a JSON failure is usually logged
 * with the partial event still sent. Static helpers copy catalog filter and attribute identifiers
 * into a caller's JSON object, and a few getters supply a queue cap, retry backoff, request
 * timeout and network tier.
 */
package com.valvavo.android.bigdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valvavo.android.bigdata.service.BigDataTrackerService;
import com.valvavo.android.bigdata.storage.BigDataPreferences;
import com.valvavo.android.model.ProductInfo;
import com.valvavo.android.model.SizeOption;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.NetworkUtils;
import com.valvavo.android.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataEvents {

    /**
     * Cap of 200 returned by getMaxQueueSize; nothing in this class changes it.
     */
    private static int maxQueueSize = 200;

    // 0 when offline or on other network types, 5 on WiFi, 10 on a fast mobile network, 20 on a slow one
    public static int getNetworkTier(Context context) {

        int networkTier = 0;

        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);

        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkTier = 5;
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    if (NetworkUtils.isFastMobileNetwork(context)) {
                        networkTier = 10;
                    } else {
                        networkTier = 20;
                    }
                    break;

                default:
                    networkTier = 0;
                    break;
            }
        }

        return networkTier;
    }

    /**
     * Runs on a new thread so the caller is not blocked. The "url" and campaign id "cpid" are
     * added only when url is non-blank, so a push without a link sends just the type plus the
     * fields sendEvent adds.
     */
    public static void sendPushReceived(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject push = new JSONObject();
                try {
                    push.put("pt", "PRC");
                    if (!StringHelper.isBlank(url)) {
                        push.put("url", url);
                        push.put("cpid", AppHelper.getUtmCampaign(url));
                    }
                } catch (JSONException e) {
                    Logger.error("sendReceivePushNotificationEvent", e);
                }
                sendEvent(context, push);
            }
        }).start();
    }

    /**
     * Built and sent on the caller's thread; the flag is passed through unchanged as "jsbf".
     */
    public static void sendJuiceSubscribe(Context context, String subscribeFlag) {
        JSONObject juiceSubscribe = new JSONObject();
        try {
            juiceSubscribe.put("pt", "JUS");
            juiceSubscribe.put("jsbf", subscribeFlag);
        } catch (JSONException e) {
            Logger.error("sendJuiceSubscribeFlag", e);
        }
        sendEvent(context, juiceSubscribe);
    }

    public static void sendAppRating(Context context, float appRating) {
        JSONObject appraing = new JSONObject();
        try {
            appraing.put("pt", "APR");
            appraing.put("ar", appRating);
        } catch (JSONException e) {
            Logger.error("sendApplicationRatingEvent", e);
        }
        sendEvent(context, appraing);
    }

    /**
     * A null customerId leaves "cid" out, since JSONObject.put with a null value removes the key
     * instead of storing null.
     */
    public static void sendSignupDone(Context context, String customerId) {
        JSONObject signup = new JSONObject();
        try {
            signup.put("pt", "SUD");
            signup.put("cid", customerId);
        } catch (JSONException e) {
            Logger.error("sendEventSignupDone", e);
        }
        sendEvent(context, signup);
    }

    /**
     * Both this and the next sender carry the category as "mcat"; they differ in the count key,
     * "lcv" here and "mcvs" below.
     */
    public static void sendVisitCount(Context context, int visitCount, String mostVisitCategory) {
        JSONObject visitcount = new JSONObject();
        try {
            visitcount.put("pt", "VOC");
            visitcount.put("lcv", visitCount);
            visitcount.put("mcat", mostVisitCategory);
        } catch (JSONException e) {
            Logger.error("sendEventNoOfVisitOnCateogory", e);
        }
        sendEvent(context, visitcount);
    }

    public static void sendMostVisitCategory(Context context, int mostVisitCount, String mostVisitCategory) {
        JSONObject mostvisitcat = new JSONObject();
        try {
            mostvisitcat.put("pt", "MVOC");
            mostvisitcat.put("mcvs", mostVisitCount);
            mostvisitcat.put("mcat", mostVisitCategory);
        } catch (JSONException e) {
            Logger.error("sendEventMostNoOfVisitCateogory", e);
        }
        sendEvent(context, mostvisitcat);
    }

    /**
     * The share counter lives in the "Ad4PushPreferences" file and starts at 1 when absent. The
     * event reports the count read before the increment: the first share sends epsc 1 and stores
     * 2, and the second sends 2 and stores 3. commit writes synchronously on the calling thread
     * before the event is built.
     */
    public static void sendProductShare(Context context, String sku) {
        SharedPreferences prefs = context.getSharedPreferences("Ad4PushPreferences",
                Context.MODE_PRIVATE);

        int productShare = prefs.getInt("times_product_shared", 1);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("times_product_shared", productShare + 1);
        editor.commit();

        JSONObject productshare = new JSONObject();
        try {
            productshare.put("pt", "PDS");
            productshare.put("epsc", productShare);
            productshare.put("sku", sku);
        } catch (JSONException e) {
            Logger.error("sendProductShare", e);
        }

        sendEvent(context, productshare);
    }

    /**
     * Gender is reduced to one letter: only a non-blank value equal to "female" in any case gives
     * "F", while null, blank, "male" or anything else gives "M".
     */
    public static void sendLoggedIn(final Context context, final String customerId,
                                    final String em, final String gender) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gen = "M";
                if (!StringHelper.isBlank(gender) && gender.equalsIgnoreCase("female")) {
                    gen = "F";
                }
                JSONObject loggedIn = new JSONObject();
                try {
                    loggedIn.put("pt", "IND");
                    loggedIn.put("cid", customerId);
                    loggedIn.put("em", em);
                    loggedIn.put("gd", gen);
                } catch (JSONException e) {
                    Logger.error("sendLoggedInEvent", e);
                }
                sendEvent(context, loggedIn);
            }
        }).start();
    }

    /**
     * The launch URL is sent as given; unlike the push event, no campaign id is extracted from it.
     */
    public static void sendUtmLaunch(Context context, String url) {
        JSONObject utm = new JSONObject();
        try {
            utm.put("pt", "UTM");
            utm.put("url", url);
        } catch (JSONException e) {
            Logger.error("sendBigDataLaunchUTMEvent", e);
        }
        sendEvent(context, utm);
    }

    /**
     * Lists the suggestion labels in the set's iteration order under "s", and under "r" the
     * 1-based position of the label equal to outputLabel. For labels a, b, c and outputLabel b,
     * counter reaches 2 at b, so r is 2. With no match r is left out, and with repeated labels the
     * last match wins. The whole build and send sit in one try, so any exception, such as from a
     * null label, drops the event and is only logged.
     */
    public static void sendSuggestion(Context context, Set<SearchSuggestion> searchSuggestions,
                                      String searchText, String outputLabel) {

        JSONObject suggest = new JSONObject();
        int counter = 0;
        int selectedPos = -1;
        try {
            suggest.put("tt", searchText);
            suggest.put("ct", outputLabel);

            JSONArray s = new JSONArray();
            for (SearchSuggestion suggestions : searchSuggestions) {
                String label = suggestions.getLabel();
                s.put(label);
                counter += 1;
                if (label.equals(outputLabel)) {
                    selectedPos = counter;
                }
            }

            suggest.put("s", s);
            if (selectedPos != -1) {
                suggest.put("r", selectedPos);
            }

            JSONObject autosuggest = new JSONObject();
            autosuggest.put("sg", suggest);
            autosuggest.put("pt", "CTL");

            sendEvent(context, autosuggest);
        } catch (Exception e) {
            Logger.error("sendBigDataSuggestionEvent", e);
        }
    }

    /**
     * Delegates to the BigDataCatalogTracker singleton without building an event here.
     */
    public static void sendRatingDetails(Context context, int pageNum, int numberOfRatings,
                                         CatalogResponse catalogData, int productSkuListSize,
                                         int fetchedProductsSize) {
        BigDataCatalogTracker.getInstance().sendCatalogEvent(context, pageNum, numberOfRatings, catalogData,
                productSkuListSize, fetchedProductsSize);
    }

    /**
     * Each filter group present in the catalog identifiers is written as an array under its short
     * key, for example "brands" under "idb", and absent groups add nothing. catalogData and its
     * identifiers must be non-null.
     */
    public static void addFilterIds(JSONObject jsonObject, CatalogResponse catalogData) throws
            JSONException {

        if (catalogData.getIdentifiers().getFilterItems().containsKey("categories")) {
            addFilterList(jsonObject, catalogData, "categories", "idct");
        }

        if (catalogData.getIdentifiers().getFilterItems().containsKey("brands")) {
            addFilterList(jsonObject, catalogData, "brands", "idb");
        }

        if (catalogData.getIdentifiers().getFilterItems().containsKey("types")) {
            addFilterList(jsonObject, catalogData, "types", "idty");
        }

        if (catalogData.getIdentifiers().getFilterItems().containsKey("segment")) {
            addFilterList(jsonObject, catalogData, "segment", "idseg");
        }

        if (catalogData.getIdentifiers().getFilterItems().containsKey("discounted")) {
            addFilterList(jsonObject, catalogData, "discounted", "iddcntd");
        }
    }

    /**
     * Each value under key must be an ArrayList of SizeOption, or the casts fail with
     * ClassCastException. Each option becomes an object with "n" and "uk", plus "id" for every
     * group except "segment". A brands list with two options gives "idb" holding two such objects.
     */
    private static void addFilterList(JSONObject jsonObject, CatalogResponse catalogData,
                                      String key, String value) throws JSONException {
        ArrayList<SizeOption> optionsList = (ArrayList) catalogData.getIdentifiers().getFilterItems().get(key);
        JSONArray jsonArray = new JSONArray();
        for (SizeOption sizeOption : optionsList) {
            JSONObject idObject = new JSONObject();
            if (!key.equals("segment")) {
                idObject.put("id", sizeOption.getId());
            }
            idObject.put("n", sizeOption.getName());
            idObject.put("uk", sizeOption.getUrlKey());
            jsonArray.put(idObject);
        }

        jsonObject.put(value, jsonArray);
    }

    /**
     * Gender, discount, colors and collect are copied as stored. For unisex and isDrillDown only
     * the first list element is read as a String and parsed: "true" in any case gives true, and
     * any other text gives false. Those lists must hold at least one element.
     */
    public static void addAttributeFilters(JSONObject jsonObject, CatalogResponse catalogData)
            throws JSONException {

        if (catalogData.getIdentifiers().getAttributes().containsKey("gender")) {
            jsonObject.put("idg", catalogData.getIdentifiers().getAttributes().get("gender"));
        }

        if (catalogData.getIdentifiers().getAttributes().containsKey("unisex")
                && catalogData.getIdentifiers().getAttributes().size() > 0) {
            jsonObject.put("iduni", Boolean.parseBoolean(
                    (String) ((ArrayList) catalogData.getIdentifiers().getAttributes().get("unisex")).get(0)));
        }

        if (catalogData.getIdentifiers().getAttributes().containsKey("isDrillDown")
                && catalogData.getIdentifiers().getAttributes().size() > 0) {
            jsonObject.put("iddd", Boolean.parseBoolean(
                    (String) ((ArrayList) catalogData.getIdentifiers().getAttributes().get("isDrillDown")).get(0)));
        }

        if (catalogData.getIdentifiers().getAttributes().containsKey("discount")) {
            jsonObject.put("iddcnt", catalogData.getIdentifiers().getAttributes().get("discount"));
        }

        if (catalogData.getIdentifiers().getAttributes().containsKey("colors")) {
            jsonObject.put("idclr", catalogData.getIdentifiers().getAttributes().get("colors"));
        }

        if (catalogData.getIdentifiers().getAttributes().containsKey("collect")) {
            jsonObject.put("idcol", catalogData.getIdentifiers().getAttributes().get("collect"));
        }
    }

    /**
     * Carries type "CRT" plus the cart SKU array from addCartSkus, built on a new thread.
     */
    public static void sendCartEvent(final Context context, final CartData cart) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pt", "CRT");
                    BigDataEvents.addCartSkus(jsonObject, cart);
                } catch (JSONException e) {
                    Logger.error("BIG DATA CART EVENT", e);
                }
                sendEvent(context, jsonObject);
            }
        }).start();
    }

    /**
     * The voucher source "vfr" is added only when non-empty. A null voucherCode leaves "vc" out,
     * because putting a null value removes the key.
     */
    public static void sendCartVoucherEvent(final Context context, final CartData cart,
                                            final String voucherCode,
                                            final String voucherSource) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pt", "CRV");
                    if (!TextUtils.isEmpty(voucherSource)) {
                        jsonObject.put("vfr", voucherSource);
                    }
                    jsonObject.put("vc", voucherCode);
                    BigDataEvents.addCartSkus(jsonObject, cart);
                } catch (JSONException e) {
                    Logger.error("BIG DATA CART VOUCHER EVENT", e);
                }
                sendEvent(context, jsonObject);
            }
        }).start();
    }

    /**
     * Click and display events share one layout and differ only in "pt": "CPD" when isClick is
     * true, "DPD" otherwise. "ct" is a one-element array holding the product gender, and "pos"
     * pairs position as "r" with sequence as "c". A null product sends just the type.
     */
    public static void sendProductEvent(final Context context, final Product2 product,
                                        final int position, final int sequence,
                                        final boolean isClick) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pt", isClick ? "CPD" : "DPD");
                    if (product != null) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(product.getGender());
                        jsonObject.put("ct", jsonArray);
                        jsonObject.put("bd", product.getDiscount());
                        JSONObject posJson = new JSONObject();
                        posJson.put("r", position);
                        posJson.put("c", sequence);
                        jsonObject.put("pos", posJson);
                        jsonObject.put("sku", product.getId());
                    }
                } catch (JSONException e) {
                    Logger.error("BIG DATA PRODUCT EVENT", e);
                }
                sendEvent(context, jsonObject);
            }
        }).start();
    }

    /**
     * The three checkout steps CH1, CH2 and CH3 carry only their type; sendEvent adds the
     * timestamp and, for an Activity, the screen size.
     */
    public static void sendCheckoutLogin(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pt", "CH1");
        } catch (JSONException e) {
            Logger.error("BIG DATA CHECKOUT LOGIN EVENT", e);
        }
        sendEvent(context, jsonObject);
    }

    public static void sendCheckoutAddress(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pt", "CH2");
        } catch (JSONException e) {
            Logger.error("BIG DATA CHECKOUT ADDRESS EVENT", e);
        }
        sendEvent(context, jsonObject);
    }

    public static void sendCheckoutPayment(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pt", "CH3");
        } catch (JSONException e) {
            Logger.error("BIG DATA CHECKOUT PAYMENT EVENT", e);
        }
        sendEvent(context, jsonObject);
    }

    /**
     * buildOrderJson returns null for a null order, and putting null removes the "ord" key, so the
     * event is still sent without order details.
     */
    public static void sendOrderSuccess(final Context context, final ProductDetail2 order) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pt", "ORD");
                    jsonObject.put("ord", BigDataEvents.buildOrderJson(order));
                } catch (JSONException e) {
                    Logger.error("BIG DATA CHECKOUT SUCCESS EVENT", e);
                }
                sendEvent(context, jsonObject);
            }
        }).start();
    }

    /**
     * After the event has been handed to sendEvent, the caller's map is emptied on this background
     * thread, so the caller cannot count on its contents once the thread has run.
     */
    public static void sendRatingSuccess(final Context context,
                                         final HashMap<String, Integer> fbData,
                                         final String orderNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pt", "PTF");
                    jsonObject.put("fb", BigDataEvents.buildRatingJson(fbData, orderNumber));
                } catch (JSONException e) {
                    Logger.error("BIG DATA RATING SUCCESS EVENT", e);
                }
                sendEvent(context, jsonObject);
                if (fbData != null) {
                    fbData.clear();
                }
            }
        }).start();
    }

    /**
     * Produces an object with "ono" set to the order number and "rt" holding one {"q": question,
     * "a": answer} per map entry. A map holding fit mapped to 4 gives rt [{"q":"fit","a":4}].
     * Entry order follows HashMap iteration and is not fixed, and an empty map gives an empty rt
     * array.
     */
    private static JSONObject buildRatingJson(HashMap<String, Integer> fbData, String otn)
            throws JSONException {

        if (fbData == null) {
            return null;
        }
        JSONObject ratings = new JSONObject();
        ratings.put("ono", otn);
        JSONArray ratingsArray = new JSONArray();

        for (String ques : fbData.keySet()) {
            JSONObject rating = new JSONObject();
            rating.put("q", ques);
            rating.put("a", fbData.get(ques));
            ratingsArray.put(rating);
        }

        ratings.put("rt", ratingsArray);

        return ratings;
    }

    /**
     * Maps the order fields as the getters name them: "id" from getDeliveryNote, "tp" from
     * getColour and "pm" from getCareInfo. Each entry of getSizes becomes an item with "sku" from
     * getSize and "p" from getColor.
     */
    private static JSONObject buildOrderJson(ProductDetail2 order) throws JSONException {

        if (order == null) {
            return null;
        }
        JSONObject orderResponse = new JSONObject();
        orderResponse.put("id", order.getDeliveryNote());
        orderResponse.put("tp", order.getColour());
        orderResponse.put("pm", order.getCareInfo());
        JSONArray cartProductsArray = new JSONArray();

        for (ProductInfo productInfo : order.getSizes()) {
            JSONObject cartProduct = new JSONObject();
            cartProduct.put("sku", productInfo.getSize());
            cartProduct.put("p", productInfo.getColor());
            cartProductsArray.put(cartProduct);
        }

        orderResponse.put("items", cartProductsArray);
        return orderResponse;
    }

    /**
     * Reads the SKU strings from cart.getWarnings() into "csku". A null cart or null list leaves
     * "csku" out, and a JSON failure is logged here, so the caller still sends the event.
     */
    private static void addCartSkus(JSONObject jsonObject, CartData cart) {

        if (cart != null && cart.getWarnings() != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (String sku : cart.getWarnings()) {
                    jsonArray.put(sku);
                }
                jsonObject.put("csku", jsonArray);
            } catch (JSONException e) {
                Logger.error("BIG DATA CART EVENT", e);
            }
        }
    }

    /**
     * Recomputed on each call from the time index kept in BigDataPreferences, so a change to that
     * index affects the very next delay.
     */
    public static long getBackoffMillis(Context context) {
        // The delay doubles with each time index: index 0 gives 1000 ms and index 3 gives 8000 ms.
        // The int cast limits the result to the int range, about 24.8 days, so indexes of 22 and
        // above stop growing there.
        return (int) (Math.pow(2, BigDataPreferences.getInstance(context).getTimeIndex()) * 1000);
    }

    public static int getMaxQueueSize() {
        return maxQueueSize;
    }

    /**
     * Wishlist add and remove both build on the caller's thread and differ only in type, "WLA"
     * here and "WLR" below.
     */
    public static void sendWishlistAdd(final Context context, final String sku, final String bd) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("pt", "WLA");
            jsonObject.put("bd", bd);
            jsonObject.put("sku", sku);

        } catch (JSONException e) {
            Logger.error("BIG DATA ADD_TO_WISHLIST EVENT", e);
        }
        sendEvent(context, jsonObject);
    }

    public static void sendWishlistRemove(final Context context, final String sku, final String bd) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("pt", "WLR");
            jsonObject.put("bd", bd);
            jsonObject.put("sku", sku);

        } catch (JSONException e) {
            Logger.error("BIG DATA REMOVE_FROM_WISHLIST EVENT", e);
        }
        sendEvent(context, jsonObject);
    }

    /**
     * Built on a new thread. "csku" lists the cart SKUs only when cartSkuData has at least one
     * entry, so null and empty lists both leave it out. Add-to-cart below follows the same layout
     * with type "CRA".
     */
    public static void sendRemoveFromCart(final Context context, final String sku, final String bd, final ArrayList<String> cartSkuData) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put("pt", "CRR");
                    jsonObject.put("bd", bd);
                    jsonObject.put("sku", sku);
                    if (cartSkuData != null && cartSkuData.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (String sku : cartSkuData) {
                            jsonArray.put(sku);
                        }
                        jsonObject.put("csku", jsonArray);
                    }

                } catch (JSONException e) {
                    Logger.error("BIG DATA REMOVE_FROM_CART EVENT", e);
                }
                sendEvent(context, jsonObject);
            }
        }).start();
    }

    /**
     * Unlike most senders, sendEvent sits inside the try, so a JSONException skips sending
     * altogether and is only printed. "skul" and "csku" are each added only for a non-empty list.
     */
    public static void sendShortlistCart(final Context context, final ArrayList<String> sku, final ArrayList<String> cartSkuData) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("pt", "SLC");
            if (sku != null && sku.size() > 0) {
                JSONArray arrayList = new JSONArray();
                for (String value : sku) {

                    arrayList.put(value);
                }
                jsonObject.put("skul", arrayList);
            }
            if (cartSkuData != null && cartSkuData.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String value : cartSkuData) {
                    jsonArray.put(value);
                }
                jsonObject.put("csku", jsonArray);
            }
            sendEvent(context, jsonObject);

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * Sends the SKU of each wishlist entry under "csku", and a null or empty list sends only the
     * type "WLD". As in sendShortlistCart, a JSON failure means nothing is sent.
     */
    public static void sendWishlistDetails(final Context context, final ArrayList<MenuEntry> productIdList) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("pt", "WLD");
            if (productIdList != null && productIdList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (MenuEntry menuEntry : productIdList) {
                    jsonArray.put(menuEntry.getSku());
                }
                jsonObject.put("csku", jsonArray);
            }

            sendEvent(context, jsonObject);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public static void sendAddToCart(final Context context, final String sku, final String bd, final ArrayList<String> cartSkuData) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put("pt", "CRA");
                    jsonObject.put("bd", bd);
                    jsonObject.put("sku", sku);
                    if (cartSkuData != null && cartSkuData.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (String sku : cartSkuData) {
                            jsonArray.put(sku);
                        }
                        jsonObject.put("csku", jsonArray);
                    }

                } catch (JSONException e) {
                    Logger.error("BIG DATA ADD_TO_CART EVENT", e);
                }
                sendEvent(context, jsonObject);
            }
        }).start();
    }

    /**
     * Built on the caller's thread, with only the type "CTW" and the SKU.
     */
    public static void sendMoveToShortlist(final Context context, final String skuid) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("pt", "CTW");
            jsonObject.put("sku", skuid);

        } catch (JSONException e) {
            Logger.error("BIG DATA MOVETO_SHORTLIST EVENT", e);
        }
        sendEvent(context, jsonObject);
    }

    /**
     * Changes the caller's event object by adding "ts" and, only for an Activity context, "res".
     * The event travels to BigDataTrackerService as a string extra, together with the encrypted
     * email from the default shared preferences, which is empty when none is stored. A failure
     * adding the extra fields is logged and the event is still sent.
     */
    public static void sendEvent(final Context context, JSONObject event) {

        try {
            try {
                event.put("ts", getTimestamp());
                if (context instanceof Activity) {
                    event.put("res", AppHelper.getScreenSize((Activity) context));
                }
            } catch (JSONException e) {
                Logger.error("BIG DATA TIMESTAMP", e);
            }

            Intent intent = new Intent(context, BigDataTrackerService.class);
            intent.putExtra("big_data_req_data", event.toString());
            intent.putExtra("email_encrypted", PreferenceManager
                    .getDefaultSharedPreferences(context).getString("email_encrypted", ""));

            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Local time with millisecond precision and a numeric zone offset such as +0100 from the Z
     * pattern. A new SimpleDateFormat is made on each call because that class is not thread-safe,
     * and sendEvent is reached from several threads.
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(
                new Date());
    }

    /**
     * 120000 ms, that is two minutes.
     */
    public static long getTimeout() {
        return 120000L;
    }
}
