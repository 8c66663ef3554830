/*
 * Declares the calls that each build a ChainedRequest from an Android Context and call-specific
 * arguments. As CartHorizontalListFragment does with fetchRecommendedProducts, a caller chains
 * setCallback and setRequestId on the returned request, calls execute, and reads the response in
 * its ResultCallback2. Many methods share the same parameter shapes, such as (Context,
 * HashMap<String, String>, String), (Context, String, String) and (Context, JSONObject, String).
 * The compiler therefore cannot tell one of these methods from another by its argument types, and
 * the argument order inside each call has to be kept by hand.
 */
package com.valvavo.android.cache2;

import android.content.Context;

import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.model.ShippingInfo;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.parser.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Arguments of the same type are matched only by position, so two String arguments passed in the
 * wrong order still compile.
 */
public interface ApiRequests {
    ChainedRequest fetchSwatchGroups(Context context, String name, String groupName);

    ChainedRequest fetchGiftCardTransactions(Context context, HashMap<String, String> extras, String clazz);

    ChainedRequest addGiftCard(Context context, HashMap<String, String> rf, String clazz);

    ChainedRequest postJsonMap(Context context, HashMap<String, Object> extras, String clazz);

    ChainedRequest fetchJuiceList(Context context, int id, String name);

    /**
     * This Product2 is the catalog2 model, written out in full because the imported Product2 is
     * the details model that fetchWithResponseModel and fetchCrossSellCategory take.
     */
    ChainedRequest fetchOrderListWithProduct(Context context, int tag, String name, com.valvavo.android.model.response.catalog2.Product2 item, int category);

    ChainedRequest fetchUserSlots(Context context, int tag, String name, HashMap<String, String> extras);

    ChainedRequest fetchUserAccountDetail(Context context, int arg, HashMap<String, String> param, String word);

    /**
     * The payload is a parsed ReturnDetails response model rather than a map or JSON body.
     */
    ChainedRequest load(Context context, ReturnDetails payload, String alt, String muxed);

    ChainedRequest fetchWithResponseModel(Context context, Product2 product, String name, String key);

    ChainedRequest fetchExchangeReasons(Context context, String text);

    ChainedRequest fetchVoucher(Context context, String name, int type, String tag);

    /**
     * The key is typed as Object, so any value compiles here and its expected type is not checked
     * at compile time.
     */
    ChainedRequest fetchReturnAddressCollection(Context context, String word, Object key);

    ChainedRequest fetchJuiceDetail(Context context, String name, String tag);

    ChainedRequest fetchWithCacheTtl(Context context, String name, String tag, int type);

    ChainedRequest fetchWithShippingInfo(Context context, String script, String name, ShippingInfo extend);

    /**
     * This takes the catalog2 Product2, like fetchOrderListWithProduct, not the imported details
     * Product2.
     */
    ChainedRequest fetchWithModel(Context context, String brand, String name, com.valvavo.android.model.response.catalog2.Product2 item);

    ChainedRequest changeAddress(Context context, String name, String key, String value);

    /**
     * A ResponseHandler is passed in with the request; fetchOrderDetails and
     * fetchArchivedOrderDetails have this same shape.
     */
    ChainedRequest fetchWithListener(Context context, String name, String path, String filename, ResponseHandler handler);

    ChainedRequest verifyRecaptchaToken(Context context, String name, HashMap<String, String> params);

    /**
     * Sends a JSON payload under the given name; CartHorizontalListFragment uses this request for
     * recommendations.
     */
    ChainedRequest fetchRecommendedProducts(Context context, String compressed, JSONObject payload);

    ChainedRequest fetchTopBrands(Context context, String name, boolean flag, String tag);

    /**
     * The values are varargs, so callers may pass any number of strings, none, or a String array.
     */
    ChainedRequest fetchVisualFilters(Context context, String name, String... values);

    /**
     * This is the only method here that takes a list of ids together with an int offset and a
     * second String map.
     */
    ChainedRequest fetchWalletBalances(Context context, ArrayList<String> ids, int offset, String order, HashMap<String, String> players);

    ChainedRequest fetchCartList(Context context, HashMap<String, String> row, String endpoint);

    /**
     * The flag is a boxed Boolean, so callers may pass null, which a primitive boolean would not
     * allow.
     */
    ChainedRequest loginUser(Context context, HashMap<String, String> row, String endpoint, Boolean flag);

    ChainedRequest postFormRequest(Context context, HashMap<String, String> map, String name, String sort);

    ChainedRequest applyRemoveGiftCard(Context context, HashMap<String, String> row, String endpoint, String locale, String type);

    ChainedRequest applyRemoveShippingServices(Context context, HashMap<String, String> row, String endpoint, String locale, String type, String key);

    /**
     * Unlike the other form-map methods, the main map here holds Integer values, and a second
     * String map is passed as extras.
     */
    ChainedRequest fetchShortlistSummary(Context context, HashMap<String, Integer> row, String endpoint, HashMap<String, String> extras);

    ChainedRequest fetchGiftCardList(Context context, HashMap<String, String> map, String name, boolean desc);

    ChainedRequest initiateExchangeStepOne(Context context, JSONObject obj, String name);

    ChainedRequest fetchCrossSellCategory(Context context, JSONObject json, String name, Product2 product2);

    /**
     * The last argument is typed as Object, so its expected type is not checked at compile time.
     */
    ChainedRequest fetchReturnRefunds(Context context, JSONObject json, String name, Object object);

    ChainedRequest fetchAddressServiceability(Context context, JSONObject json, String name, String brand);

    ChainedRequest fetchLoyaltyHistory(Context context, boolean flag, String name);

    ChainedRequest fetchPdpAttributes(Context context, int page, String column, HashMap<String, String> rf);

    ChainedRequest fetchReferralCodeData(Context context, String name);

    ChainedRequest fetchMyReturnList(Context context, String name, String value, int type);

    ChainedRequest fetchUrlRoute(Context context, String name, String value, String tag);

    ChainedRequest fetchOrderDetails(Context context, String name, String value, String tag, ResponseHandler handler);

    /**
     * This has the same parameter shape as fetchRecommendedProducts: a String followed by a JSON
     * payload.
     */
    ChainedRequest fetchTinyUrl(Context context, String compressed, JSONObject payload);

    ChainedRequest fetchShortlist(Context context, HashMap<String, String> rf, String clazz);

    /**
     * The map holds Object values, unlike the String-valued maps most methods here take.
     */
    ChainedRequest updateWishlist(Context context, HashMap<String, Object> rf, String clazz, String extra);

    ChainedRequest applyRemoveLoyaltyPoints(Context context, HashMap<String, String> rf, String clazz, String extra, String result);

    /**
     * This takes both an Object-valued map and a separate String-valued extras map.
     */
    ChainedRequest fetchCartSummary(Context context, HashMap<String, Object> rf, String clazz, HashMap<String, String> extras);

    ChainedRequest initiateReturn(Context context, JSONObject rf, String clazz);

    ChainedRequest resolveCartConflict(Context context, String name);

    ChainedRequest fetchReturnSecondary(Context context, String name, String path);

    ChainedRequest fetchArchivedOrderDetails(Context context, String name, String path, String filename, ResponseHandler handler);

    ChainedRequest removeProductFromCart(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest postRawDataAlternate(Context context, HashMap<String, String> row, String endpoint, String locale);

    ChainedRequest initiatePhonePeLinking(Context context, JSONObject obj, String name);

    ChainedRequest applyCoverFee(Context context, String name);

    ChainedRequest postDataRequest(Context context, String number, String entry);

    ChainedRequest updateCart(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest postFormRequestWithHeaders(Context context, HashMap<String, String> row, String endpoint, String locale);

    ChainedRequest updatePhonePeWalletStatus(Context context, JSONObject obj, String name);

    ChainedRequest fetchAbTests(Context context, String name);

    ChainedRequest fetchMyOrderList(Context context, String number, String entry);

    ChainedRequest moveToWishlist(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest postFormRequestAlt(Context context, HashMap<String, String> row, String endpoint, String locale);

    ChainedRequest phonePeWithdrawBalance(Context context, JSONObject obj, String name);

    ChainedRequest fetchWalletBalance(Context context, String name);

    ChainedRequest fetchMyArchivedOrderList(Context context, String number, String entry);

    ChainedRequest addToCart(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest postRawData(Context context, HashMap<String, String> row, String endpoint, String locale);

    ChainedRequest initiateWalletLinking(Context context, JSONObject obj, String name);

    ChainedRequest fetchPromotionalSwitch(Context context, String name);

    /**
     * The generic name get hides what it fetches; it shares the (Context, String, String) shape
     * with many of the fetch methods.
     */
    ChainedRequest get(Context context, String number, String entry);

    ChainedRequest submitCancelRequest(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest postRawDataBulk(Context context, HashMap<String, String> row, String endpoint, String locale);

    ChainedRequest completeWalletLinking(Context context, JSONObject obj, String name);

    ChainedRequest fetchIfscDetails(Context context, String number, String entry);

    ChainedRequest fetchSavedCards(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchAddressScore(Context context, JSONObject obj, String name);

    ChainedRequest fetchAutoSearchSuggest(Context context, String number, String entry);

    ChainedRequest fetchAddresses(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchPincodeLookup(Context context, String number, String entry);

    ChainedRequest fetchAddressList(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchFeedback(Context context, String number, String entry);

    ChainedRequest fetchAddressDefault(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchPolicy(Context context, String number, String entry);

    ChainedRequest fetchPaymentMethods(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchSizeChart(Context context, String number, String entry);

    ChainedRequest deleteAddress(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest deleteBankDetails(Context context, String number, String entry);

    ChainedRequest addAddress(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest submitBid(Context context, String number, String entry);

    ChainedRequest addAddressAlternate(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchBidInfo(Context context, String number, String entry);

    ChainedRequest editAddress(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchProductBidInfo(Context context, String number, String entry);

    ChainedRequest fetchUserProfile(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest createBidUser(Context context, String number, String entry);

    ChainedRequest signupUser(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest verifyReferralCode(Context context, String number, String entry);

    ChainedRequest forgotPassword(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest trim(Context context, String number, String entry);

    ChainedRequest facebookLogin(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest verifyOtp(Context context, String number, String entry);

    ChainedRequest googleLogin(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest requestReferralOtp(Context context, String number, String entry);

    ChainedRequest logoutUser(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest requestOtp(Context context, String number, String entry);

    ChainedRequest applyRemoveVoucher(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest unlinkWallet(Context context, String number, String entry);

    ChainedRequest fetchBankDetails(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchLookupService(Context context, String number, String entry);

    ChainedRequest fetchBankList(Context context, HashMap<String, String> row, String endpoint);

    ChainedRequest fetchLookupServiceSku(Context context, String number, String entry);

    ChainedRequest addBankDetails(Context context, HashMap<String, String> row, String endpoint);
}
