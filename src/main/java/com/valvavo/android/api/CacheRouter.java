/*
 * Forwards each ApiRequests call to a request source and hands back the ChainedRequest that source
 * builds, doing no request work of its own. Callers share one CacheRouter obtained from
 * getInstance. Each overriding method first calls createSource with its context and route. It then
 * passes every argument on unchanged and in the same order, and returns null when no source is
 * produced. The public methods after verifyRecaptchaToken skip createSource and build an
 * OrderApiService themselves; some of them reach calls that no overriding method forwards.
 */
package com.valvavo.android.api;

import android.content.Context;

import com.valvavo.android.cache2.ApiRequests;
import com.valvavo.android.model.ShippingInfo;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.parser.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements ApiRequests, so it can stand wherever that interface is expected. The request
 * building itself lives in the object createSource returns; this class only chooses and delegates.
 */
public class CacheRouter
        implements ApiRequests {
    /**
     * Holds the shared router. It is set on the first getInstance call and no other method writes
     * it, so the same object is returned from then on.
     */
    private static CacheRouter instance;

    /**
     * Private, so getInstance is the only way to obtain a router. Any extra state added to the
     * class would therefore be shared by every caller.
     */
    private CacheRouter() {

    }

    /**
     * Lazily builds the router on first use, so none exists until the first call, and then returns
     * the stored reference on every call.
     */
    public static CacheRouter getInstance() {

        // Only the first call finds the field null and takes this branch; each later call skips
        // straight to the return.
        if (instance == null) {
            instance = new CacheRouter();
        }

        return instance;
    }

    // Every route is currently served by the same source.
    private ApiRequests createSource(Context context, String route) {
        // Both context and route are ignored, and a new OrderApiService is built on every call, so
        // no two requests share a source object. Each overriding method returns null whenever this
        // returns null, so routing one route elsewhere means changing only this method.
        return new OrderApiService();
    }

    /**
     * The int offset is forwarded untouched. Only context and route reach createSource, so the
     * offset has no say in which source handles the call.
     */
    @Override public ChainedRequest fetchJuiceList(Context context, int offset, String route) {
        ApiRequests source;

        // Every override in this class has the same two steps: pick a source from context and
        // route, then delegate. Picking comes first so the choice is made before any argument is
        // used.
        source = createSource(context, route);

        if (source != null) {
            // Arguments leave in the order they arrived. Nothing here reads or checks them, so a
            // null or negative offset reaches the source as is.
            return source.fetchJuiceList(context, offset, route);
        }

        // Reached only when createSource yields null. The caller then gets null instead of a
        // request and has to check for it before chaining anything.
        return null;
    }

    /**
     * The id is forwarded as given, whether null, empty or blank, because the router never
     * inspects it.
     */
    @Override public ChainedRequest fetchJuiceDetail(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchJuiceDetail(context, id, route);
        }

        return null;
    }

    /**
     * The JSONObject body is passed by reference, not rebuilt. If the caller edits it after this
     * returns, a source that reads the body later sees those edits.
     */
    @Override public ChainedRequest initiateExchangeStepOne(Context context, JSONObject body, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.initiateExchangeStepOne(context, body, route);
        }

        return null;
    }

    /**
     * Only context and route come in, so the route is the single request-specific value this
     * method forwards.
     */
    @Override public ChainedRequest fetchExchangeReasons(Context context, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchExchangeReasons(context, route);
        }

        return null;
    }

    /**
     * The int type sits last, after route. It travels with the call unchanged and plays no part in
     * picking the source.
     */
    @Override public ChainedRequest fetchMyReturnList(Context context, String id, String route, int type) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchMyReturnList(context, id, route, type);
        }

        return null;
    }

    /**
     * Same id-then-route order as fetchJuiceDetail and fetchAutoSearchSuggest, so a call written
     * for one fits the others.
     */
    @Override public ChainedRequest fetchSwatchGroups(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchSwatchGroups(context, id, route);
        }

        return null;
    }

    /**
     * The params map is handed on as the same HashMap instance. Nothing here copies or reads it,
     * and id comes before route, unlike postFormRequest.
     */
    @Override
    public ChainedRequest postRawData(Context context, HashMap<String, String> params, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.postRawData(context, params, id, route);
        }

        return null;
    }

    /**
     * Carries no body or map, only an id and a route. Whatever the source sends is built from
     * those two strings.
     */
    @Override public ChainedRequest postDataRequest(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.postDataRequest(context, id, route);
        }

        return null;
    }

    /**
     * Route comes before id here, unlike postRawData(Context, HashMap, String id, String route). Swapped
     * arguments would still compile, so check the order at each call site.
     */
    @Override
    public ChainedRequest postFormRequest(Context context, HashMap<String, String> params, String route, String id) {
        ApiRequests source;

        // createSource receives the third argument, which this signature calls route. A caller
        // that swaps id and route would hand the id to createSource and the route to the source as
        // its id.
        source = createSource(context, route);

        if (source != null) {
            return source.postFormRequest(context, params, route, id);
        }

        return null;
    }

    /**
     * Id first, then route, with no map. The id is forwarded exactly as typed, with no trimming or
     * length check here.
     */
    @Override public ChainedRequest fetchAutoSearchSuggest(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchAutoSearchSuggest(context, id, route);
        }

        return null;
    }

    /**
     * The map sits before the route. fetchShortlist, removeProductFromCart, updateCart,
     * moveToWishlist and addToCart share this exact (Context, HashMap, String) shape.
     */
    @Override public ChainedRequest fetchCartList(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchCartList(context, params, route);
        }

        return null;
    }

    /**
     * Same shape as fetchCartList. Only the method called on the source differs, so a caller that
     * reaches the wrong one still compiles.
     */
    @Override public ChainedRequest fetchShortlist(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchShortlist(context, params, route);
        }

        return null;
    }

    /**
     * The params map goes straight through; which entries are required is decided by the source,
     * not checked here.
     */
    @Override public ChainedRequest removeProductFromCart(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.removeProductFromCart(context, params, route);
        }

        return null;
    }

    /**
     * Forwards an update using the caller's map instance. An empty map reaches the source as an
     * empty map, not as null.
     */
    @Override public ChainedRequest updateCart(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.updateCart(context, params, route);
        }

        return null;
    }

    /**
     * Like the other cart calls, the source chosen depends only on context and route, never on the
     * map's content.
     */
    @Override public ChainedRequest moveToWishlist(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.moveToWishlist(context, params, route);
        }

        return null;
    }

    /**
     * Null params are passed through without complaint; any failure from them surfaces inside the
     * source.
     */
    @Override public ChainedRequest addToCart(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.addToCart(context, params, route);
        }

        return null;
    }

    /**
     * Takes an Object-valued map, not the String map most calls use, and puts route before id.
     * fetchCartSummary has the same first map type but ends with a String map.
     */
    @Override public ChainedRequest updateWishlist(Context context, HashMap<String, Object> values, String route, String id) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.updateWishlist(context, values, route, id);
        }

        return null;
    }

    /**
     * Id then route, like fetchMyArchivedOrderList below. The two differ only in which source
     * method runs.
     */
    @Override public ChainedRequest fetchMyOrderList(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchMyOrderList(context, id, route);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchOrderListWithProduct(Context context, int offset, String route, com.valvavo.android.model.response.catalog2.Product2 product, int position) {
        ApiRequests source;

        // Only context and route pick the source. The offset, the product and the int position are
        // forwarded in their original order.
        source = createSource(context, route);

        if (source != null) {
            return source.fetchOrderListWithProduct(context, offset, route, product, position);
        }

        return null;
    }

    /**
     * Mirrors fetchMyOrderList argument for argument; keep the two in step if either signature
     * changes.
     */
    @Override public ChainedRequest fetchMyArchivedOrderList(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchMyArchivedOrderList(context, id, route);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchOrderDetails(Context context, String id, String route, String extra, ResponseHandler responseHandler) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchOrderDetails(context, id, route, extra, responseHandler);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchArchivedOrderDetails(Context context, String id, String route, String extra, ResponseHandler responseHandler) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchArchivedOrderDetails(context, id, route, extra, responseHandler);
        }

        return null;
    }

    @Override
    public ChainedRequest load(Context context, ReturnDetails returnDetails, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.load(context, returnDetails, id, route);
        }

        return null;
    }

    /**
     * Id comes before route here, unlike postRawDataAlternate(Context, HashMap, String route, String id). Both
     * are plain Strings, so a swap compiles silently.
     */
    @Override
    public ChainedRequest postFormRequestWithHeaders(Context context, HashMap<String, String> params, String id, String route) {
        ApiRequests source;

        // Here route is the fourth argument. Despite the different parameter order from
        // postRawDataAlternate, createSource still receives the route.
        source = createSource(context, route);

        if (source != null) {
            return source.postFormRequestWithHeaders(context, params, id, route);
        }

        return null;
    }

    /**
     * Map then route, the common order. The map instance the caller built is the one the source
     * gets.
     */
    @Override public ChainedRequest submitCancelRequest(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.submitCancelRequest(context, params, route);
        }

        return null;
    }

    @Override
    public ChainedRequest postFormRequestAlt(Context context, HashMap<String, String> params, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.postFormRequestAlt(context, params, id, route);
        }

        return null;
    }

    @Override
    public ChainedRequest postRawDataAlternate(Context context, HashMap<String, String> params, String route, String id) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.postRawDataAlternate(context, params, route, id);
        }

        return null;
    }

    /**
     * Goes through createSource, unlike getSavedCards further down, which reaches the same source
     * method without it.
     */
    @Override public ChainedRequest fetchSavedCards(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchSavedCards(context, params, route);
        }

        return null;
    }

    /**
     * A general id-and-route pass-through. Its name says nothing of the request, so the source
     * method decides what is fetched.
     */
    @Override public ChainedRequest get(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.get(context, id, route);
        }

        return null;
    }

    /**
     * Forwards the id string exactly as received. Any format check on it happens in the source, if
     * anywhere.
     */
    @Override public ChainedRequest fetchIfscDetails(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchIfscDetails(context, id, route);
        }

        return null;
    }

    /**
     * Map-then-route shape. fetchAddressList and fetchAddressDefault take identical arguments, so
     * pick the intended call by name.
     */
    @Override public ChainedRequest fetchAddresses(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchAddresses(context, params, route);
        }

        return null;
    }

    /**
     * The params map is forwarded by reference, with no filtering or masking of its entries here.
     */
    @Override public ChainedRequest addBankDetails(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.addBankDetails(context, params, route);
        }

        return null;
    }

    /**
     * Same (Context, HashMap, String) shape as the address and cart calls, and routed the same
     * way.
     */
    @Override public ChainedRequest fetchGiftCardTransactions(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchGiftCardTransactions(context, params, route);
        }

        return null;
    }

    /**
     * Nothing is removed here; the request is only built by the source and returned for the caller
     * to run.
     */
    @Override public ChainedRequest deleteAddress(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.deleteAddress(context, params, route);
        }

        return null;
    }

    /**
     * Takes the catalog2 Product2, like fetchOrderListWithProduct, not the imported details
     * Product2 that fetchWithResponseModel uses.
     */
    @Override public ChainedRequest fetchWithModel(Context context, String id, String route, com.valvavo.android.model.response.catalog2.Product2 product) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchWithModel(context, id, route, product);
        }

        return null;
    }

    /**
     * Identical parameters to addAddress and editAddress; the three differ only in which source
     * method they reach.
     */
    @Override public ChainedRequest addAddressAlternate(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.addAddressAlternate(context, params, route);
        }

        return null;
    }

    /**
     * The map goes through as is. Duplicate keys cannot occur because HashMap keeps one value per
     * key.
     */
    @Override public ChainedRequest addAddress(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.addAddress(context, params, route);
        }

        return null;
    }

    /**
     * Same shape as addAddress. Which fields mark the address being edited is up to the caller and
     * the source.
     */
    @Override public ChainedRequest editAddress(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.editAddress(context, params, route);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchUserAccountDetail(Context context, int offset, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchUserAccountDetail(context, offset, params, route);
        }

        return null;
    }

    /**
     * Map then route; the returned request is whatever the source builds, or null if createSource
     * produced nothing.
     */
    @Override public ChainedRequest fetchUserProfile(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchUserProfile(context, params, route);
        }

        return null;
    }

    /**
     * Id then route. fetchLookupService below takes the same two strings the other way round.
     */
    @Override public ChainedRequest fetchLookupServiceSku(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchLookupServiceSku(context, id, route);
        }

        return null;
    }

    @Override
    public ChainedRequest loginUser(Context context, HashMap<String, String> params, String route, Boolean flag) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.loginUser(context, params, route, flag);
        }

        return null;
    }

    /**
     * Map then route, forwarded unchanged to the source's matching method.
     */
    @Override public ChainedRequest signupUser(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.signupUser(context, params, route);
        }

        return null;
    }

    /**
     * The params map is passed straight through; this class adds no entries of its own.
     */
    @Override public ChainedRequest forgotPassword(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.forgotPassword(context, params, route);
        }

        return null;
    }

    /**
     * Same (Context, HashMap, String) shape as the other login and sign-up calls, and the same
     * routing.
     */
    @Override public ChainedRequest facebookLogin(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.facebookLogin(context, params, route);
        }

        return null;
    }

    /**
     * Shares its signature with fetchAddresses; callers must choose by name, since either call
     * compiles with the same arguments.
     */
    @Override public ChainedRequest fetchAddressList(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchAddressList(context, params, route);
        }

        return null;
    }

    /**
     * The map instance the caller passes is the one the source receives; nothing here clears it.
     */
    @Override public ChainedRequest logoutUser(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.logoutUser(context, params, route);
        }

        return null;
    }

    /**
     * This Product2 is the imported details model and comes before id and route, the reverse of
     * fetchWithModel's layout.
     */
    @Override public ChainedRequest fetchWithResponseModel(Context context, Product2 payload, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchWithResponseModel(context, payload, id, route);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchGiftCardList(Context context, HashMap<String, String> params, String route, boolean flag) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchGiftCardList(context, params, route, flag);
        }

        return null;
    }

    @Override
    public ChainedRequest applyRemoveGiftCard(Context context, HashMap<String, String> params, String route, String id, String extra) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.applyRemoveGiftCard(context, params, route, id, extra);
        }

        return null;
    }

    @Override
    public ChainedRequest applyRemoveLoyaltyPoints(Context context, HashMap<String, String> params, String route, String id, String extra) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.applyRemoveLoyaltyPoints(context, params, route, id, extra);
        }

        return null;
    }

    @Override
    public ChainedRequest applyRemoveShippingServices(Context context, HashMap<String, String> params, String route, String id, String extra, String extra2) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.applyRemoveShippingServices(context, params, route, id, extra, extra2);
        }

        return null;
    }

    /**
     * Map then route, like fetchAddressList; the source decides what it asks for.
     */
    @Override public ChainedRequest fetchAddressDefault(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchAddressDefault(context, params, route);
        }

        return null;
    }

    @Override
    public ChainedRequest postRawDataBulk(Context context, HashMap<String, String> params, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.postRawDataBulk(context, params, id, route);
        }

        return null;
    }

    /**
     * Takes a JSONObject body and a details Product2 around the route. Both objects pass by
     * reference without being read here.
     */
    @Override public ChainedRequest fetchCrossSellCategory(Context context, JSONObject body, String route, Product2 payload) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchCrossSellCategory(context, body, route, payload);
        }

        return null;
    }

    /**
     * Route comes first here, the reverse of initiateExchangeStepOne(Context, JSONObject, String).
     */
    @Override public ChainedRequest fetchRecommendedProducts(Context context, String route, JSONObject body) {
        ApiRequests source;

        // createSource gets the second argument here, since route precedes body in this signature.
        source = createSource(context, route);

        if (source != null) {
            return source.fetchRecommendedProducts(context, route, body);
        }

        return null;
    }

    /**
     * Id then route, with no body. The id string is passed through untouched.
     */
    @Override public ChainedRequest fetchPolicy(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchPolicy(context, id, route);
        }

        return null;
    }

    /**
     * Same id-then-route shape as fetchPolicy and fetchFeedback.
     */
    @Override public ChainedRequest fetchSizeChart(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchSizeChart(context, id, route);
        }

        return null;
    }

    /**
     * The ShippingInfo object comes last and is forwarded by reference. Only context and route
     * pick the source.
     */
    @Override public ChainedRequest fetchWithShippingInfo(Context context, String id, String route, ShippingInfo shippingInfo) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchWithShippingInfo(context, id, route, shippingInfo);
        }

        return null;
    }

    /**
     * Argument order is id, route, extra. Its counterpart fetchUrlRoute(Context, String route,
     * String id, String extra) puts route first, so do not copy call sites between the two.
     */
    @Override public ChainedRequest changeAddress(Context context, String id, String route, String extra) {
        ApiRequests source;

        // Route is the third argument in this signature. createSource is handed that one, not the
        // first string.
        source = createSource(context, route);

        if (source != null) {
            return source.changeAddress(context, id, route, extra);
        }

        return null;
    }

    /**
     * The offset sits between id and route.
     */
    @Override public ChainedRequest fetchVoucher(Context context, String id, int offset, String route) {
        ApiRequests source;

        // The offset is a primitive int sitting between id and route, so passing route as the
        // second argument does not compile.
        source = createSource(context, route);

        if (source != null) {
            return source.fetchVoucher(context, id, offset, route);
        }

        return null;
    }

    /**
     * Map then route. Whether the map asks to apply or remove is carried inside it, not in this
     * signature.
     */
    @Override public ChainedRequest applyRemoveVoucher(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.applyRemoveVoucher(context, params, route);
        }

        return null;
    }

    /**
     * Same (Context, HashMap, String) shape as fetchBankList; choose by name.
     */
    @Override public ChainedRequest fetchBankDetails(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchBankDetails(context, params, route);
        }

        return null;
    }

    /**
     * Id then route. No map is sent, so whatever the source does works from the id alone.
     */
    @Override public ChainedRequest deleteBankDetails(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.deleteBankDetails(context, id, route);
        }

        return null;
    }

    /**
     * Shares its arguments with the other sign-in calls; only the source method differs.
     */
    @Override public ChainedRequest googleLogin(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.googleLogin(context, params, route);
        }

        return null;
    }

    /**
     * The map goes through as the same instance, so the source receives exactly what the caller
     * built.
     */
    @Override public ChainedRequest fetchBankList(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchBankList(context, params, route);
        }

        return null;
    }

    /**
     * The primitive boolean flag comes before the route, so a null flag does not compile.
     */
    @Override public ChainedRequest fetchLoyaltyHistory(Context context, boolean flag, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchLoyaltyHistory(context, flag, route);
        }

        return null;
    }

    /**
     * Map then route, forwarded to the source's method of the same name.
     */
    @Override public ChainedRequest addGiftCard(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.addGiftCard(context, params, route);
        }

        return null;
    }

    /**
     * Body then route. The JSONObject is not inspected or copied here.
     */
    @Override public ChainedRequest initiatePhonePeLinking(Context context, JSONObject body, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.initiatePhonePeLinking(context, body, route);
        }

        return null;
    }

    /**
     * Same (Context, JSONObject, String) layout as initiatePhonePeLinking and initiateReturn.
     */
    @Override public ChainedRequest updatePhonePeWalletStatus(Context context, JSONObject body, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.updatePhonePeWalletStatus(context, body, route);
        }

        return null;
    }

    /**
     * Id then route. A null id reaches the source unchanged.
     */
    @Override public ChainedRequest submitBid(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.submitBid(context, id, route);
        }

        return null;
    }

    /**
     * Matches fetchProductBidInfo and createBidUser in shape; only the called method tells them
     * apart.
     */
    @Override public ChainedRequest fetchBidInfo(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchBidInfo(context, id, route);
        }

        return null;
    }

    /**
     * Forwarded exactly like fetchBidInfo, with the id first and the route second.
     */
    @Override public ChainedRequest fetchProductBidInfo(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchProductBidInfo(context, id, route);
        }

        return null;
    }

    /**
     * Id then route. The router keeps no record that a user was created, because it holds no state
     * per request.
     */
    @Override public ChainedRequest createBidUser(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.createBidUser(context, id, route);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchWithListener(Context context, String id, String route, String extra, ResponseHandler responseHandler) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchWithListener(context, id, route, extra, responseHandler);
        }

        return null;
    }

    /**
     * Same values as fetchVoucher(Context, String id, int offset, String route), in a different order.
     */
    @Override public ChainedRequest fetchWithCacheTtl(Context context, String id, String route, int offset) {
        ApiRequests source;

        // Route is the third argument here, but the offset is last, so it reaches the source after
        // the route.
        source = createSource(context, route);

        if (source != null) {
            return source.fetchWithCacheTtl(context, id, route, offset);
        }

        return null;
    }

    /**
     * Map then route, the common shape, routed through createSource like the rest.
     */
    @Override public ChainedRequest fetchPaymentMethods(Context context, HashMap<String, String> params, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchPaymentMethods(context, params, route);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchShortlistSummary(Context context, HashMap<String, Integer> counts, String route, HashMap<String, String> params) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchShortlistSummary(context, counts, route, params);
        }

        return null;
    }

    /**
     * Values map with Object values, with the params map after the route. updateWishlist(Context,
     * HashMap<String,Object>, String route, String id) differs only in the last type.
     */
    @Override
    public ChainedRequest fetchCartSummary(Context context, HashMap<String, Object> values, String route, HashMap<String, String> params) {
        ApiRequests source;

        // The route is the third argument. The map placed before it, not the one after, holds
        // Object values.
        source = createSource(context, route);

        if (source != null) {
            return source.fetchCartSummary(context, values, route, params);
        }

        return null;
    }

    /**
     * Body then route. fetchTinyUrl takes the same two values the other way round.
     */
    @Override public ChainedRequest initiateReturn(Context context, JSONObject body, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.initiateReturn(context, body, route);
        }

        return null;
    }

    /**
     * Route comes first here, unlike fetchArchivedOrderDetails(Context, String id, String route, String extra,
     * ResponseHandler). The first String is what createSource receives.
     */
    @Override public ChainedRequest fetchReturnSecondary(Context context, String route, String id) {
        ApiRequests source;

        // Here the first string is the route, so createSource receives what the caller put first.
        source = createSource(context, route);

        if (source != null) {
            return source.fetchReturnSecondary(context, route, id);
        }

        return null;
    }

    /**
     * The trailing Object is passed through untyped. The router never casts it, so a value of the
     * wrong type is not caught here.
     */
    @Override public ChainedRequest fetchReturnRefunds(Context context, JSONObject body, String route, Object data) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchReturnRefunds(context, body, route, data);
        }

        return null;
    }

    /**
     * Route first, then an Object.
     */
    @Override public ChainedRequest fetchReturnAddressCollection(Context context, String route, Object data) {
        // Two arguments after the context: the route, then an untyped Object that is forwarded
        // unchanged.
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchReturnAddressCollection(context, route, data);
        }

        return null;
    }

    /**
     * The id trails the route here, after a JSONObject body.
     */
    @Override public ChainedRequest fetchAddressServiceability(Context context, JSONObject body, String route, String id) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchAddressServiceability(context, body, route, id);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchWalletBalances(Context context, ArrayList<String> items, int offset, String route, HashMap<String, String> params) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchWalletBalances(context, items, offset, route, params);
        }

        return null;
    }

    /**
     * Only context and route are forwarded; this call carries no other data.
     */
    @Override public ChainedRequest resolveCartConflict(Context context, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.resolveCartConflict(context, route);
        }

        return null;
    }

    /**
     * Like resolveCartConflict, the route is the only value sent along.
     */
    @Override public ChainedRequest applyCoverFee(Context context, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.applyCoverFee(context, route);
        }

        return null;
    }

    /**
     * The Object-valued map precedes the route. A map with nested values goes to the source as is.
     */
    @Override public ChainedRequest postJsonMap(Context context, HashMap<String, Object> values, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.postJsonMap(context, values, route);
        }

        return null;
    }

    /**
     * Route first, then id and extra. changeAddress carries the same three strings with id first.
     */
    @Override public ChainedRequest fetchUrlRoute(Context context, String route, String id, String extra) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchUrlRoute(context, route, id, extra);
        }

        return null;
    }

    /**
     * With no extra values, the varargs parameter is an empty array, and that same array is passed
     * on. A caller's own String array is forwarded without copying.
     */
    @Override public ChainedRequest fetchVisualFilters(Context context, String route, String... values) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchVisualFilters(context, route, values);
        }

        return null;
    }

    /**
     * Route comes before params here. fetchUserAccountDetail(Context, int, HashMap, String) takes the same values
     * with params first.
     */
    @Override
    public ChainedRequest fetchUserSlots(Context context, int offset, String route, HashMap<String, String> params) {
        ApiRequests source;

        // The offset leads, then the route and then the map, so createSource gets the second
        // parameter.
        source = createSource(context, route);

        if (source != null) {
            return source.fetchUserSlots(context, offset, route, params);
        }

        return null;
    }

    /**
     * Route first, then body. initiateReturn(Context, JSONObject, String) takes them the other way
     * round.
     */
    @Override public ChainedRequest fetchTinyUrl(Context context, String route, JSONObject body) {
        // Route before body, the reverse of phonePeWithdrawBalance and most JSONObject calls here.
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchTinyUrl(context, route, body);
        }

        return null;
    }

    /**
     * Body then route, forwarded unchanged.
     */
    @Override public ChainedRequest phonePeWithdrawBalance(Context context, JSONObject body, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.phonePeWithdrawBalance(context, body, route);
        }

        return null;
    }

    /**
     * Goes through createSource. applyReferralCode reaches the same source method without it.
     */
    @Override public ChainedRequest verifyReferralCode(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.verifyReferralCode(context, id, route);
        }

        return null;
    }

    /**
     * A plain id-and-route pass-through. Nothing is trimmed here; the source decides what the call
     * does.
     */
    @Override public ChainedRequest trim(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.trim(context, id, route);
        }

        return null;
    }

    /**
     * The id goes through exactly as the caller typed it, with no padding or length check.
     */
    @Override public ChainedRequest fetchPincodeLookup(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchPincodeLookup(context, id, route);
        }

        return null;
    }

    /**
     * Routed through createSource. sendReferralOtp reaches the same source method directly.
     */
    @Override public ChainedRequest requestReferralOtp(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.requestReferralOtp(context, id, route);
        }

        return null;
    }

    /**
     * Id then route. verifyOtp below takes the two the other way round.
     */
    @Override public ChainedRequest requestOtp(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.requestOtp(context, id, route);
        }

        return null;
    }

    /**
     * Only the route is sent; the request carries no id or body.
     */
    @Override public ChainedRequest fetchReferralCodeData(Context context, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchReferralCodeData(context, route);
        }

        return null;
    }

    /**
     * Body then route. completeWalletLinking takes the same shape for the following step.
     */
    @Override public ChainedRequest initiateWalletLinking(Context context, JSONObject body, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.initiateWalletLinking(context, body, route);
        }

        return null;
    }

    /**
     * Same layout as initiateWalletLinking. The two are told apart only by the source method
     * called.
     */
    @Override public ChainedRequest completeWalletLinking(Context context, JSONObject body, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.completeWalletLinking(context, body, route);
        }

        return null;
    }

    /**
     * The primitive boolean sits between id and route, so the route is the last argument.
     */
    @Override public ChainedRequest fetchTopBrands(Context context, String id, boolean flag, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchTopBrands(context, id, flag, route);
        }

        return null;
    }

    /**
     * Id then route, forwarded unchanged.
     */
    @Override public ChainedRequest unlinkWallet(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.unlinkWallet(context, id, route);
        }

        return null;
    }

    /**
     * Route first here, then id, the reverse of fetchLookupServiceSku.
     */
    @Override public ChainedRequest fetchLookupService(Context context, String route, String id) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchLookupService(context, route, id);
        }

        return null;
    }

    @Override
    public ChainedRequest fetchPdpAttributes(Context context, int offset, String route, HashMap<String, String> params) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchPdpAttributes(context, offset, route, params);
        }

        return null;
    }

    /**
     * Carries only the route, like fetchWalletBalance and fetchPromotionalSwitch.
     */
    @Override public ChainedRequest fetchAbTests(Context context, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchAbTests(context, route);
        }

        return null;
    }

    /**
     * Route only; the source decides what the request contains.
     */
    @Override public ChainedRequest fetchWalletBalance(Context context, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchWalletBalance(context, route);
        }

        return null;
    }

    /**
     * Route only, routed like the other single-value calls.
     */
    @Override public ChainedRequest fetchPromotionalSwitch(Context context, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchPromotionalSwitch(context, route);
        }

        return null;
    }

    /**
     * Id then route, with no body.
     */
    @Override public ChainedRequest fetchFeedback(Context context, String id, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchFeedback(context, id, route);
        }

        return null;
    }

    /**
     * The route is the first string, so createSource receives the caller's first argument, not the
     * id.
     */
    @Override public ChainedRequest verifyOtp(Context context, String route, String id) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.verifyOtp(context, route, id);
        }

        return null;
    }

    /**
     * Body then route. The JSONObject is passed by reference.
     */
    @Override public ChainedRequest fetchAddressScore(Context context, JSONObject body, String route) {
        ApiRequests source;

        source = createSource(context, route);

        if (source != null) {
            return source.fetchAddressScore(context, body, route);
        }

        return null;
    }

    /**
     * Route first, then params. fetchCartList(Context, HashMap, String) takes the reverse order.
     */
    @Override public ChainedRequest verifyRecaptchaToken(Context context, String route, HashMap<String, String> params) {
        ApiRequests source;

        // The second parameter is the route, and that is what createSource gets.
        source = createSource(context, route);

        if (source != null) {
            return source.verifyRecaptchaToken(context, route, params);
        }

        return null;
    }

    /** Referral code check (the referral screen's first step), forwarded as the other calls are. */
    public ChainedRequest applyReferralCode(Context context, String body, String route) {
        // Skips createSource and builds its own OrderApiService, so a change to createSource does
        // not affect this call. The string named body is what verifyReferralCode receives as its
        // id.
        return new OrderApiService().verifyReferralCode(context, body, route);
    }

    /** Sends the referral OTP to the phone number in the body. */
    public ChainedRequest sendReferralOtp(Context context, String body, String route) {
        // Builds its own source instead of asking createSource. The body string lands in
        // requestReferralOtp's id slot, with the route after it.
        return new OrderApiService().requestReferralOtp(context, body, route);
    }

    /** Verifies the referral OTP. */
    public ChainedRequest verifyReferralOtp(Context context, String body, String route) {
        // Also bypasses createSource. The three arguments are passed in their original order to a
        // source method that no overriding method here forwards.
        return new OrderApiService().verifyReferralOtp(context, body, route);
    }

    /** Newsletter preferences: read, saved (with a body) or unsubscribed at the given URL. */
    public ChainedRequest sendNewsletterRequest(Context context, String url, String body, String route) {
        // A new OrderApiService is built for this one call. The url, body and route go to it in
        // that order, and nothing here checks or encodes the url.
        return new OrderApiService().sendNewsletterRequest(context, url, body, route);
    }

    /** The referral program's credits history (get_referral_history), parsed into a JrpHistoryResponse. */
    public ChainedRequest getJrpHistory(Context context, String route) {
        // Only the route is sent, straight to a new OrderApiService, without createSource.
        return new OrderApiService().fetchJrpHistory(context, route);
    }

    /** The saved cards list. */
    public ChainedRequest getSavedCards(Context context, HashMap<String, String> params, String route) {
        // Reaches the same source method as fetchSavedCards but constructs the source directly, so
        // it does not follow any routing added to createSource.
        return new OrderApiService().fetchSavedCards(context, params, route);
    }

    /** A PAYBACK lookup, redeem or PIN request at the given URL (with its query). */
    public ChainedRequest sendPaybackRequest(Context context, String url, String route) {
        // The url is forwarded as a complete string, query included. Nothing here builds or
        // escapes it.
        return new OrderApiService().sendPaybackRequest(context, url, route);
    }

    /** Adds the gift-wrap note to the bag. */
    public ChainedRequest addGiftWrap(Context context, String body, String route) {
        // The body string goes to a new OrderApiService with the route and is not parsed here.
        return new OrderApiService().addGiftWrap(context, body, route);
    }

    /** Deletes one saved card. */
    public ChainedRequest deleteSavedCard(Context context, String card, String route) {
        // The card string is forwarded as is. Which card it names is decided by whatever the
        // caller put in it.
        return new OrderApiService().deleteSavedCard(context, card, route);
    }

    /** The wallet payment data of an order, for the payment SDK. */
    public ChainedRequest getPhonePeWalletData(Context context, HashMap<String, String> params, String route) {
        // Built on a fresh OrderApiService, bypassing createSource, with the map and route passed
        // unchanged.
        return new OrderApiService().fetchPhonePeWalletData(context, params, route);
    }

    /**
     * The assisted (visual) filters of a catalog, asked with the given key/value pairs.
     */
    public ChainedRequest createAssistedFilterRequest(Context context, String route, String[] pairs) {
        // The String array fills the varargs of fetchVisualFilters directly, so the source
        // receives this same array. A null array arrives as a null varargs array, not as an array
        // holding one null.
        return new OrderApiService().fetchVisualFilters(context, route, pairs);
    }

    /**
     * Builds a fresh OrderApiService and forwards the route and sku in that order, without
     * createSource. Nothing here checks the sku.
     */
    public ChainedRequest createShowMeMoreRequest(Context context, String route, String sku) {
        return new OrderApiService().fetchShowMeMore(context, route, sku);
    }
}
