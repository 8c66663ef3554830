/*
 * Builds the app's network calls for orders, returns, exchanges, the bag, addresses, accounts,
 * payments, wallets, bids and referrals, and hands them back as a ready chain. Each public method
 * picks a URL, either from ApiEndpoint or from the caller. It makes a PrefixedUrlTask or
 * RequestTask bound to the shared holder from getResponse() and chains settings and a parser onto
 * its builder. It then calls one of the builder's execute variants, registers the task or tasks
 * with setTasks and usually sets the sequential flag. Most methods return this, and a few return
 * null on bad input. Two methods seed the shared holder with an empty model first, so that several
 * parsers fill one object.
 */
package com.valvavo.android.api;

import android.content.Context;

import com.valvavo.android.cache2.ApiRequests;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.config.PaymentEndpoints;
import com.valvavo.android.model.ShippingInfo;
import com.valvavo.android.model.response.CheckoutData;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.network.InterceptorRegistry;
import com.valvavo.android.network.QaRedirectInterceptor;
import com.valvavo.android.parser.AdTestParser;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.parser.ResponseHandler;
import com.valvavo.android.parser2.AccuracyParser;
import com.valvavo.android.parser2.SizeChartParser;
import com.valvavo.android.parser2.ShowMeMoreParser;
import com.valvavo.android.parser2.PaymentRequestParser;
import com.valvavo.android.parser2.PhonePeWalletDataParser;
import com.valvavo.android.parser2.AdditionalParamsParser;
import com.valvavo.android.parser2.CancelThankYouParser;
import com.valvavo.android.parser2.PaymentResponseParser;
import com.valvavo.android.parser2.ArticleAttributesParser;
import com.valvavo.android.parser2.AddressResponseParser;
import com.valvavo.android.parser2.WalletBalanceParser3;
import com.valvavo.android.parser2.AddressListParser2;
import com.valvavo.android.parser2.AddressLookupParser;
import com.valvavo.android.parser2.AddressParser;
import com.valvavo.android.parser.impl.ApiResponseParserStub;
import com.valvavo.android.parser2.ArticleListParser;
import com.valvavo.android.parser2.ArticleParser;
import com.valvavo.android.parser.impl.AutoSuggestParser;
import com.valvavo.android.parser2.BalanceParser;
import com.valvavo.android.parser2.BankAccountListParser;
import com.valvavo.android.parser2.BankAccountParser;
import com.valvavo.android.parser2.BankDetailsParser;
import com.valvavo.android.parser2.BankListParser;
import com.valvavo.android.parser2.BankOffersParser;
import com.valvavo.android.parser2.BestPriceParser;
import com.valvavo.android.parser2.BidParser;
import com.valvavo.android.parser2.BidParser2;
import com.valvavo.android.parser2.CacheEntryParser;
import com.valvavo.android.parser2.CardListParser;
import com.valvavo.android.parser2.CartParser;
import com.valvavo.android.parser2.CouponListParser;
import com.valvavo.android.parser2.CrossSellParser;
import com.valvavo.android.parser2.ErrorParser;
import com.valvavo.android.parser2.FavoriteProductsParser;
import com.valvavo.android.parser2.FilterDataParser;
import com.valvavo.android.parser2.GiftCardTransactionsParser;
import com.valvavo.android.parser2.GiftCardsParser;
import com.valvavo.android.parser2.ImageUrlParser;
import com.valvavo.android.parser.impl.LookupServiceParser;
import com.valvavo.android.parser2.LoyaltyConversionParser;
import com.valvavo.android.parser2.LoyaltyHistoryParser;
import com.valvavo.android.parser2.NullParser;
import com.valvavo.android.parser2.JrpHistoryParser;
import com.valvavo.android.parser2.NotificationSettingsParser;
import com.valvavo.android.parser2.OrderCancelParser;
import com.valvavo.android.parser2.OrderTrackingParser;
import com.valvavo.android.parser2.OrdersParser;
import com.valvavo.android.parser2.PaybackParser;
import com.valvavo.android.parser2.PaymentOptionsParser;
import com.valvavo.android.parser2.ProductInfoParser;
import com.valvavo.android.parser2.ProductListParser;
import com.valvavo.android.parser2.ProductListParser2;
import com.valvavo.android.parser2.RawJsonParser;
import com.valvavo.android.parser2.RecaptchaParser;
import com.valvavo.android.parser2.RecommendationParser;
import com.valvavo.android.parser2.RecommendedProductsParser;
import com.valvavo.android.parser2.RedirectParser;
import com.valvavo.android.parser2.ReferralParser;
import com.valvavo.android.parser2.ScoreValidityParser;
import com.valvavo.android.parser2.SearchFilterParser;
import com.valvavo.android.parser2.SearchResultParser;
import com.valvavo.android.parser2.ShippingChargesParser;
import com.valvavo.android.parser2.SizeParser;
import com.valvavo.android.parser2.StyleIdParser;
import com.valvavo.android.parser2.StyleParser;
import com.valvavo.android.parser2.ShopTheLookParser;
import com.valvavo.android.parser2.StyleParser2;
import com.valvavo.android.parser2.SwatchGroupParser;
import com.valvavo.android.parser.impl.TinyUrlParser;
import com.valvavo.android.parser.impl.TopBrandsParser;
import com.valvavo.android.parser2.UserProfileParser;
import com.valvavo.android.parser.impl.VisualFiltersParser;
import com.valvavo.android.parser2.WalletBalanceParser;
import com.valvavo.android.parser2.WalletBalanceParser2;
import com.valvavo.android.parser2.WalletRedirectParser;
import com.valvavo.android.parser2.WrappedParser;
import com.valvavo.android.returns.parsers.ReasonMappingParser;
import com.valvavo.android.returns.parsers.RefundOptionsParser;
import com.valvavo.android.returns.parsers.ReturnAddressParser;
import com.valvavo.android.returns.parsers.ReturnsListParser;
import com.valvavo.android.returns.parsers.SecondaryReasonParser;
import com.valvavo.android.returns.parsers.ServiceabilityParser;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.CommonParams;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.MessageCatalog;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ChainedRequest so that each method can store its tasks in the chain it returns. It
 * implements ApiRequests through the three overrides at the end. Every task receives the same
 * getResponse() holder, so all tasks of one chain write into one ResponseHolder.
 */
public class OrderApiService extends ChainedRequest implements ApiRequests {

	/**
	 * The page number becomes text by concatenation, so page 2 is sent as "2", next to the fixed
	 * pair cat_nam/all. Unlike most methods here, the builder is not marked with
	 * setCancelled(true).
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchJuiceList(Context context, int mPageNum, String key) {
		String url = ApiEndpoint.getJuiceListApi.getApiUrl(context);
		url = AppHelper.appendQueryParams(url, new String[]{"cat_nam", "all", "pageNo",
			mPageNum + ""});
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.createRequest(url, key).setListener(new ArticleListParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;

	}

	/**
	 * articleId is added as a path segment of the detail endpoint, not as a query value. As in
	 * fetchJuiceList, the builder skips setCancelled(true).
	 */
	public ChainedRequest fetchJuiceDetail(Context context, String articleId, String key) {
		String url = AppHelper.appendPathSegments(ApiEndpoint.getJuiceDetailApi.getApiUrl(context), articleId);

		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.createRequest(url, key).setListener(new ArticleParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * Any exception while reading the endpoint, building the task or turning a null request into
	 * text is logged and swallowed. setTasks is then skipped, and the method still returns this.
	 */
	public ChainedRequest initiateExchangeStepOne(Context context, JSONObject request, String key) {
		try {
			String url = ApiEndpoint.getExchnageInitiationStepOne.getApiUrl(context);
			PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
			task.setCancelled(true).createRequest(url, key).setListener(new RawJsonParser())
				.setBody(request.toString()).execute();
			setTasks(task);
			setSequential(false);

		} catch (Exception e) {
			Logger.logException(e);
		}
		return this;
	}

	/**
	 * Uses a plain RequestTask rather than a PrefixedUrlTask and sends no body;
	 * SecondaryReasonParser reads the reason list.
	 */
	public ChainedRequest fetchExchangeReasons(Context context, String key) {
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getExchangeReasons.getApiUrl(context), key)
			.setListener(new SecondaryReasonParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * The page text is parsed to an int. "3" gives 3, while "abc", "" or null throw
	 * NumberFormatException, which the inner catch turns into page 0. The four get* flags go in as
	 * booleans here, whereas the order-list calls below send the string "true".
	 */
	public ChainedRequest fetchMyReturnList(Context context, String page_number, String key, int ticketType) {
		JSONObject jsonObject_return = new JSONObject();
		int pageNumber = 0;
		try {
			try {
				pageNumber = Integer.parseInt(page_number);
			} catch (Exception e) {
				pageNumber = 0;
			}
			jsonObject_return.put("page", pageNumber);
			jsonObject_return.put("getPayments", true);
			jsonObject_return.put("getGiftCard", true);
			jsonObject_return.put("getTracking", true);
			jsonObject_return.put("getReturn", true);
			// the list's kind: 0 returns, 1 exchanges
			jsonObject_return.put("reqTicketType", ticketType);
		} catch (JSONException e) {
		}

		// The ticket page is posted as JSON text and read by ReturnsListParser; ticketType has
		// already been placed in the body above.
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getMyReturnList.getApiUrl(context), key)
			.setListener(new ReturnsListParser()).setBody(jsonObject_return.toString()).execute();

		setTasks(task);
		setSequential(false);
		return this;

	}

	/**
	 * The caller's handler serves as the parser. It is also the interceptor, but only when it is
	 * an InterceptorRegistry.PrioritizedInterceptor; any other handler leaves the interceptor
	 * null. platform rides as the payload. Unlike most methods here, this one marks the chain
	 * sequential and sends with executeWithListener.
	 */
	public ChainedRequest fetchWithListener(Context context, String url, String key, String platform, ResponseHandler manager) {
		@SuppressWarnings("unchecked")
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(manager).setPayload(platform)
			.setInterceptor(manager instanceof InterceptorRegistry.PrioritizedInterceptor ? (InterceptorRegistry.PrioritizedInterceptor) manager : null).executeWithListener();
		setTasks(task);
		setSequential(true);
		return this;
	}


	/**
	 * ttl goes into CacheEntryParser, which reads the answer from the caller's URL. As in
	 * fetchWithListener, the chain is marked sequential.
	 */
	public ChainedRequest fetchWithCacheTtl(Context context, String url, String key, int ttl) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new CacheEntryParser(ttl)).executeNoBody();
		setTasks(task);
		setSequential(true);
		return this;
	}


	/**
	 * payLoad goes into ReturnAddressParser's constructor rather than into setPayload, so the
	 * parser itself holds it when the answer arrives.
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchReturnAddressCollection(Context context, String key, Object payLoad) {
		String returnAdreess = ApiEndpoint.getReturnAddressCollection.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(returnAdreess, key).setListener(new ReturnAddressParser(payLoad))
		.executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;

	}

	/**
	 * simpleSKU is handed to ServiceabilityParser. The request JSON is sent as its text, so a null
	 * request throws NullPointerException here, and nothing catches it.
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchAddressServiceability(Context context, JSONObject request, String key, String simpleSKU) {
		String url = ApiEndpoint.getAddressServiceabilityUrl.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new ServiceabilityParser(simpleSKU)).setBody(
			request.toString()).execute();
		setTasks(task);
		setSequential(false);
		return this;

	}

	/**
	 * Same shape as fetchReturnAddressCollection but with a body: the refund request JSON is
	 * posted, and payLoad is kept by RefundOptionsParser.
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchReturnRefunds(Context context, JSONObject request, String key, Object payLoad) {

		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		String url = ApiEndpoint.getReturnRefunds.getApiUrl(context);
		task.setCancelled(true).createRequest(url, key).setListener(new RefundOptionsParser(payLoad)).setBody(
			request.toString()).execute();
		setTasks(task);
		setSequential(false);
		return this;

	}

	/**
	 * through is joined after "?context=" without escaping, so it must already be URL-text; for
	 * example, through "RETURN" yields the endpoint followed by "?context=RETURN".
	 */
	public ChainedRequest fetchReturnSecondary(Context context, String key, String through) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		String url = ApiEndpoint.getReturnSecondaryUrl.getApiUrl(context) + "?context=" + through;
		task.setCancelled(true).createRequest(url, key).setListener(new ReasonMappingParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * Posts the return request JSON and keeps the answer as raw JSON. Unlike
	 * initiateExchangeStepOne there is no try/catch, so a failure here reaches the caller.
	 */
	public ChainedRequest initiateReturn(Context context, JSONObject request, String key) {
		String url = ApiEndpoint.getReturnInitiate.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new RawJsonParser()).setBody(request.toString())
			.execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/** Places a reviewed exchange (ExchangeOrderReviewActivity); the answer is read as raw JSON. */
	public ChainedRequest confirmExchange(Context context, JSONObject request, String key) {
		// The request JSON is posted to the exchange confirmation endpoint. As in initiateReturn,
		// exceptions are not caught here.
		String url = ApiEndpoint.getExchangeConfirmation.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new RawJsonParser()).setBody(request.toString())
			.execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * No body is set: the caller's URL is fetched as is, and StyleParser reads the answer.
	 */
	public ChainedRequest postDataRequest(Context context, String url, String key) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new StyleParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * StyleParser2 reads the answer, and no body is set.
	 */
	public ChainedRequest postFormRequest(Context context, HashMap<String, String> params, String url, String key) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(key, url).setListener(new StyleParser2()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * The pincode/serviceability pair is added only when params holds both keys. With only one of
	 * them, or with params null, the bare cart URL is used. For example, {pincode: "560001",
	 * serviceability: "true"} adds both pairs.
	 */
	public ChainedRequest fetchCartList(Context context, HashMap<String, String> params, String key) {

		String cartlist = ApiEndpoint.getGetCartList.getApiUrl(context);
		if (params != null && params.containsKey("pincode") && params.containsKey("serviceability")) {
			cartlist = AppHelper.appendQueryParams(cartlist, "pincode", params.get("pincode"), "serviceability",
				params.get("serviceability"));
		}

		String deliveryOptions = ApiEndpoint.getDeliveryOptionsInfo.getApiUrl(context);
		// Both parsers fill the CartData they find on the shared holder, at once (see fetchPaymentMethods)
		getResponse().setRawData(new CartData());
		// The delivery-options task is built first and carries CommonParams' default headers; the
		// cart task below gets none of those.
		PrefixedUrlTask deliveryOptionsTask = new PrefixedUrlTask(context, getResponse());
		deliveryOptionsTask.setCancelled(true).createRequest(deliveryOptions, key).addParams(CommonParams.buildDefaultHeaders())
			.setListener(new ShippingChargesParser()).executeNoBody();

		setSequential(false);

		PrefixedUrlTask cartListtask = new PrefixedUrlTask(context, getResponse());
		cartListtask.setCancelled(true).createRequest(cartlist, key)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context)).executeNoBody();

		// Both tasks are registered together, delivery options first. setSequential(false) is
		// called twice, and the first call comes before any task is set.
		setTasks(deliveryOptionsTask, cartListtask);
		setSequential(false);

		return this;
	}

	/**
	 * Shared by the three apply/remove methods for gift cards, shipping services and loyalty
	 * points. The URL arrives with its placeholders already filled. The answer is read as the bag
	 * by CartParser, and the send uses executeWithRetry with no body. The task is returned
	 * unregistered, and each caller passes it to setTasks itself.
	 */
	private PrefixedUrlTask executeReviewOrderAction(Context context, String url, String key) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context)).executeWithRetry();
		return task;
	}

	/**
	 * params must be non-null, since get is called on it. A missing offset or size key hands null
	 * to appendQueryParams.
	 */
	public ChainedRequest fetchShortlist(Context context, HashMap<String, String> params, String key) {
		String url_username = ApiEndpoint.getShortlistApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		url_username = AppHelper.appendQueryParams(url_username, "offset", params.get("offset"), "size",
			params.get("size"));
		// The wish-list page reads the answer as the MenuSection (entries and style ids) this parser makes.
		task.setCancelled(true).createRequest(url_username, key).setListener(new ProductListParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * params supplies three values: "body" as the request body, then "simple_sku" and "brand" as
	 * path params in that order. CartParser reads the updated bag using the RemoteConfig messages.
	 */
	public ChainedRequest removeProductFromCart(Context context, HashMap<String, String> params, String key) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getRemoveProductFromCart.getApiUrl(context), key)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context))
			.setBody(params.get("body")).setPathParams(params.get("simple_sku"), params.get("brand")).executeWithRetry();
		setTasks(task);
		setSequential(false);
		return this;

	}

	/**
	 * The sku, simple_sku and quantity from params are joined into the body by buildCartItemsJson.
	 * The send uses executeWithRetry, and CartParser reads the bag that comes back.
	 */
	public ChainedRequest updateCart(Context context, HashMap<String, String> params, String key) {
		String body = AppHelper.buildCartItemsJson(params.get("sku"), params.get("simple_sku"), params.get("quantity"));
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getUpdateCart.getApiUrl(context), key)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context)).setBody(body).executeWithRetry();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * The item JSON comes from the id, skuId and itemId entries. The "tag" value rides as the
	 * payload, so the parser gets it back along with the answer.
	 */
	public ChainedRequest moveToWishlist(Context context, HashMap<String, String> params, String key) {
		String body = AppHelper.buildItemJson(params.get("id"), params.get("skuId"), params.get("itemId"));
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getMoveToWishlist.getApiUrl(context), key)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context)).setBody(body).setPayload(params.get("tag"))
			.execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * Builds a one-element array. For sku "123" and simple_sku "456", it holds one object whose id
	 * and skuId come from parseIntSafe of those strings and whose quantity comes from
	 * parseIntSafe("1"). A JSONException only prints its trace, and the array is sent as far as it
	 * was filled.
	 */
	public ChainedRequest addToCart(Context context, HashMap<String, String> params, String key) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", AppHelper.parseIntSafe(params.get("sku")));
			jsonObject.put("skuId", AppHelper.parseIntSafe(params.get("simple_sku")));
			jsonObject.put("quantity", AppHelper.parseIntSafe("1"));
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		// The path params are sku, brand and the literal "1", in that order.
		task.setCancelled(true).createRequest(ApiEndpoint.getAddToCartApi.getApiUrl(context), key)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context)).setBody(jsonArray.toString())
			.setPathParams(params.get("sku"), params.get("brand"), "1").execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * productId is joined onto the endpoint text with no separator. The sku and simple_sku values
	 * are cast to String, so any other type there throws ClassCastException. The anonymous parser
	 * returns the whole answer as JSON text. The "shortlist" value rides as the payload, and the
	 * retry count is set to 2.
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest updateWishlist(Context context, HashMap<String, Object> params, String key, String productId) {
		String url_getApi = ApiEndpoint.getWishlistActionAPI.getApiUrl(context) + productId;
		String body = AppHelper.buildStyleJson(((String) params.get("sku")), ((String) params.get
			("simple_sku")));
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url_getApi, key).setListener(new BaseResponseParser() {
			@Override
			protected Object parseResponse(JSONObject response, Object payLoad) {
				return response.toString();
			}
		}).setBody(body).setRetryCount(2).setPayload(params.get("shortlist")).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}


	/**
	 * No body is set, and no sequential flag is set either; the caller's URL is fetched and
	 * SearchResultParser reads the answer.
	 */
	public ChainedRequest postRawDataAlternate(Context context, HashMap<String, String> post_raw_data, String key,
	                                           String url) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new SearchResultParser())
			.executeNoBody();
		setTasks(task);
		return this;
	}

	/**
	 * The body always carries the four get* flags as the string "true". platform is added only
	 * when StringHelper.isBlank says it is not blank. orderId is joined with "/", so order "A1"
	 * gives the endpoint followed by "/A1". The caller's handler parses the answer.
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchOrderDetails(Context context, String orderId, String key, String platform, ResponseHandler manager) {
		JSONObject jsonBody = new JSONObject();
		try {
			if ( !StringHelper.isBlank(platform)) {
				jsonBody.put("platform", platform);
			}
			jsonBody.put("getPayments", "true");
			jsonBody.put("getGiftCard", "true");
			jsonBody.put("getTracking", "true");
			jsonBody.put("getReturn", "true");
		} catch (JSONException e) {
		}

		RequestTask orderDetails = new RequestTask(context, getResponse());
		String url = ApiEndpoint.getOrderDetails.getApiUrl(context) + "/" + orderId;
		orderDetails.setCancelled(true).createRequest(url, key).setListener(manager).setBody(jsonBody.toString()).execute();
		setTasks(orderDetails);
		setSequential(false);
		return this;

	}

	/**
	 * Same body and flow as fetchOrderDetails, but sent to the archived-order details endpoint.
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchArchivedOrderDetails(Context context, String orderId, String key, String platform, ResponseHandler manager) {
		JSONObject jsonBody = new JSONObject();
		try {
			if ( !StringHelper.isBlank(platform)) {
				jsonBody.put("platform", platform);
			}
			jsonBody.put("getPayments", "true");
			jsonBody.put("getGiftCard", "true");
			jsonBody.put("getTracking", "true");
			jsonBody.put("getReturn", "true");
		} catch (JSONException e) {
		}

		RequestTask archivedOrderDetails = new RequestTask(context, getResponse());
		String url = ApiEndpoint.getMyArchivedOrderDetails.getApiUrl(context) + "/" + orderId;
		archivedOrderDetails.setCancelled(true).createRequest(url, key).setListener(manager).setBody(jsonBody.toString()).execute();
		setTasks(archivedOrderDetails);
		setSequential(false);
		return this;

	}

	/**
	 * The reasons are always requested for the FULL_ORDER_CANCELLATION context. The order and
	 * platform do not go into the request; OrderCancelParser keeps them for building its result.
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchCancelReasons(Context context, ReturnDetails order, String key, String platform) {
		RequestTask task = new RequestTask(context, getResponse());
		String cancelReasonsurl = ApiEndpoint.getCancelReasons.getApiUrl(context);
		cancelReasonsurl = AppHelper.appendQueryParams(cancelReasonsurl, "context", "FULL_ORDER_CANCELLATION");
		task.setCancelled(true).createRequest(cancelReasonsurl, key).setListener(new OrderCancelParser(order, platform))
			.executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * order_id is appended straight after the endpoint text and followed by "/cancelItems". For
	 * example, "42" yields the endpoint text, then "42/cancelItems", so the endpoint text must end
	 * where the id belongs. The cancelData string is sent as given, using executeWithRetry.
	 */
	public ChainedRequest submitCancelRequest(Context context, HashMap<String, String> params, String key) {
		RequestTask task = new RequestTask(context, getResponse());
		String submitCancelUrl = ApiEndpoint.getProcessCancelRequestSellerCenterWithCancelMode.getApiUrl(context) + params.get("order_id") + "/cancelItems";
		task.setCancelled(true).createRequest(submitCancelUrl, key).setListener(new CancelThankYouParser())
			.setBody(params.get("cancelData")).executeWithRetry();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * page_number goes into the body as text, not parsed as in fetchMyReturnList. OrdersParser
	 * gets the RemoteConfig messages.
	 */
	public ChainedRequest fetchMyOrderList(Context context, String page_number, String key) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", page_number);
			jsonObject.put("getPayments", "true");
			jsonObject.put("getGiftCard", "true");
			jsonObject.put("getTracking", "true");
			jsonObject.put("getReturn", "true");
		} catch (JSONException e) {
		}
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getMyOrderList.getApiUrl(context), key)
			.setListener(new OrdersParser(RemoteConfig.getInstance(context).getMessages())).setBody(jsonObject.toString()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}


	/**
	 * Same body as fetchMyOrderList but with an int page. OrderTrackingParser gets the product,
	 * and position rides as the payload so it comes back with the result.
	 */
	public ChainedRequest fetchOrderListWithProduct(Context context, int pageNumber, String key, Product2 product,
	                                                int position) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", pageNumber);
			jsonObject.put("getPayments", "true");
			jsonObject.put("getGiftCard", "true");
			jsonObject.put("getTracking", "true");
			jsonObject.put("getReturn", "true");
		} catch (JSONException e) {
		}
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getMyOrderList.getApiUrl(context), key)
			.setListener(new OrderTrackingParser(RemoteConfig.getInstance(context).getMessages(), product)).setBody(jsonObject.toString()).setPayload(position).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * Same body as fetchMyOrderList, sent to the archived list endpoint, with OrdersParser built
	 * with a second argument of true.
	 */
	public ChainedRequest fetchMyArchivedOrderList(Context context, String pageNumber, String key) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", pageNumber);
			jsonObject.put("getPayments", "true");
			jsonObject.put("getGiftCard", "true");
			jsonObject.put("getTracking", "true");
			jsonObject.put("getReturn", "true");
		} catch (JSONException e) {
		}
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getMyArchivedOrderList.getApiUrl(context), key)
			.setListener(new OrdersParser(RemoteConfig.getInstance(context).getMessages(), true)).setBody(jsonObject.toString()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * client (the build flavor name) and version "1.0" are added through addParam; CardListParser
	 * receives the context.
	 */
	public ChainedRequest fetchSavedCards(Context context, HashMap<String, String> map, String key) {
		String url = ApiEndpoint.getSavedCardsApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new CardListParser(context))
			.addParam("client", AppConstants.prodFlavorName)
			.addParam("version", "1.0").executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;

	}

	/**
	 * navigationUrl becomes a path segment of the saved-cards endpoint. Any exception in the try
	 * is logged by its message, and the method then returns null with no task set, so callers must
	 * check for null.
	 */
	public ChainedRequest deleteSavedCard(Context context, String navigationUrl, String key) {
		String url = AppHelper.appendPathSegments(ApiEndpoint.getSavedCardsApi.getApiUrl(context), navigationUrl);
		try {
			PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
			task.setCancelled(true).createRequest(url, key).setListener(new RawJsonParser()).executeDelete();
			setTasks(task);
			setSequential(false);
			return this;
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		return null;
	}

	/**
	 * keyword is a path segment of the IFSC validation endpoint, and code serves as the request
	 * key.
	 */
	public ChainedRequest fetchIfscDetails(Context context, String keyword, String code) {
		String url = AppHelper.appendPathSegments(ApiEndpoint.getIfscValidation.getApiUrl(context), keyword);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code).setListener(new BankDetailsParser())
			.executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	// search autosuggest
	public ChainedRequest fetchAutoSearchSuggest(Context context, String keyword, String code) {
		// The keyword is sent as the q value and also rides as the payload. No sequential flag is
		// set.
		String url = AppHelper.appendQueryParams(ApiEndpoint.getAutoSearchSuggest.getApiUrl(context), "q", keyword);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code).setListener(new AutoSuggestParser()).setPayload(keyword).executeNoBody();
		setTasks(task);
		return this;
	}

	public ChainedRequest fetchAddresses(Context context, HashMap<String, String> data, String key) {
		// fetchAddresses, fetchAddressList and fetchAddressDefault call the same endpoint. They
		// differ in the parser they use, and fetchAddressDefault also sets the sequential flag.
		String url = ApiEndpoint.getAddressesApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new AddressListParser2())
			.executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchAddressList(Context context, HashMap<String, String> data, String key) {
		// Same fetch as fetchAddresses, read by the returns package's AddressListParser.
		String url = ApiEndpoint.getAddressesApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new com.valvavo.android.returns.parsers.AddressListParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchAddressDefault(Context context, HashMap<String, String> data, String key) {
		// Same fetch again, read by parser2's AddressListParser; unlike its two neighbours, this
		// one marks the chain sequential.
		String addressUrl = ApiEndpoint.getAddressesApi.getApiUrl(context);
		PrefixedUrlTask addressTask = new PrefixedUrlTask(context, getResponse());
		addressTask.setCancelled(true).createRequest(addressUrl, key).setListener(new com.valvavo.android.parser2.AddressListParser())
			.executeNoBody();
		setTasks(addressTask);
		setSequential(true);
		return this;
	}

	public ChainedRequest fetchPaymentMethods(Context context, HashMap<String, String> data, String code) {
		// The address task is always built. Inside the try, the payment-methods task is built with
		// the authorization, client and version params. The gift card and points tasks join only
		// when data is non-null, the config value is "1" (default "0"), and the matching data flag
		// is "true" in any case. For example, enable_gc "1" with giftcardApplicable "TRUE" adds
		// the gift card task. If anything in the try throws, only the trace is printed, setTasks
		// is skipped and this is still returned.
		String addressUrl = ApiEndpoint.getAddressesApi.getApiUrl(context);
		ArrayList<BaseRequest> requests = new ArrayList<BaseRequest>();
		// The tasks' parsers run at once on Volley's threads and each fills the CheckoutData it
		// finds on this shared holder: one made here keeps them from each making their own.
		getResponse().setRawData(new CheckoutData());
		PrefixedUrlTask addressTask = new PrefixedUrlTask(context, getResponse());
		addressTask.setCancelled(true).createRequest(addressUrl, code).setListener(new AddressParser())
			.executeNoBody();
		requests.add(addressTask);
		try {
			String paymentUrl = PaymentEndpoints.buildEndpointUrl(context, "payment_methods");
			PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
			task.setCancelled(true).createRequest(paymentUrl, code).setListener(new PaymentOptionsParser())
				.addParam("authorization", AppConstants.apiSignatureKey)
				.addParam("client", AppConstants.prodFlavorName)
				.addParam("version", "1.0").executeNoBody();
			requests.add(task);
			if (data != null) {
				if ("1".equalsIgnoreCase(MobileAppsConfig.getMobileAppsStorage().getConfigValue(
					"configuration", "enable_gc", "0"))) {
					if (data.containsKey("giftcardApplicable") && "true".equalsIgnoreCase(data.get("giftcardApplicable"))) {
						// buildGiftCardRequest reads page and size from data; a missing key hands
						// null to appendQueryParams.
						requests.add(buildGiftCardRequest(context, data, code, new BalanceParser()));
					}
				}
				if ("1".equalsIgnoreCase(MobileAppsConfig.getMobileAppsStorage().getConfigValue("configuration", "enable_points", "0"))) {
					if (data.containsKey("loyaltyPointsApplicable") && "true".equalsIgnoreCase(data.get("loyaltyPointsApplicable"))) {
						// buildPointsRequest builds its URL from the points endpoint alone, so
						// data only decides whether this task is added.
						requests.add(buildPointsRequest(context, data, code, new LoyaltyConversionParser()));
					}
				}
			}
			setTasks(requests);
			setSequential(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public ChainedRequest deleteAddress(Context context, HashMap<String, String> data, String code) {
		// data's id becomes a path segment of the delete endpoint. The anonymous parser replaces
		// every error detail with one catalog message, whatever the status code or detail.
		String id = data.get("id");
		String deleteUrl = ApiEndpoint.deleteAddressApi.getApiUrl(context);
		String addressUrl = AppHelper.appendPathSegments(deleteUrl, id);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());

		task.setCancelled(true).createRequest(addressUrl, code)
			.setListener(new RawJsonParser() {
				@Override
				protected String formatErrorDetail(int requestId, int statusCode, String detail) {
					return MessageCatalog.getMessage(104002, false);
				}
			})
			.executeDelete();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest addAddress(Context context, HashMap<String, String> data, String code) {
		// The body comes from buildAddressJson, and AddressResponseParser reads the saved address.
		String paymentUrl = ApiEndpoint.addAddressApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(paymentUrl, code).setListener(new AddressResponseParser())
			.setBody(buildAddressJson(data)).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest addAddressAlternate(Context context, HashMap<String, String> data, String code) {
		// Posts the same body as addAddress, but reads the answer through WrappedParser.
		String paymentUrl = ApiEndpoint.addAddressApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(paymentUrl, code).setListener(new WrappedParser())
			.setBody(buildAddressJson(data)).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * Keys with no value are left out of the JSON, because org.json's put removes the mapping when
	 * the value is null. id is added only when it is not blank. isDefault uses
	 * Boolean.parseBoolean, so "true" in any case gives true, and null or any other text gives
	 * false. The state is a nested object built from stateCode and stateName.
	 */
	private String buildAddressJson(HashMap<String, String> data) {
		JSONObject json = new JSONObject();
		try {
			if ( !StringHelper.isBlank(data.get("id"))) {
				json.put("id", data.get("id"));
			}
			json.put("isDefault", Boolean.parseBoolean(data.get("isDefault")));
			json.put("addressType", data.get("addressType"));
			json.put("name", data.get("name"));
			json.put("mobile", data.get("mobile"));
			json.put("streetAddress", data.get("streetAddress"));
			json.put("locality", data.get("locality"));
			json.put("city", data.get("city"));
			json.put("pincode", data.get("pincode"));
			json.put("email", data.get("email"));
			JSONObject stateObject = new JSONObject();
			stateObject.put("code", data.get("stateCode"));
			stateObject.put("name", data.get("stateName"));
			json.put("state", stateObject);
			// The country is always the fixed IN/India pair, whatever data holds.
			JSONObject countryObject = new JSONObject();
			countryObject.put("code", "IN");
			countryObject.put("name", "India");
			json.put("country", countryObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public ChainedRequest editAddress(Context context, HashMap<String, String> data, String code) {
		// The id appears twice: as a path segment after the edit endpoint and, when not blank, in
		// the body. The send uses executeWithRetry.
		String id = data.get("id");
		String paymentaddressUrl = ApiEndpoint.editAddressApi.getApiUrl(context);
		String addressUrl = AppHelper.appendPathSegments(paymentaddressUrl, id);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(addressUrl, code).setListener(new WrappedParser())
			.setBody(buildAddressJson(data)).executeWithRetry();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchPincodeLookup(Context context, String pincode, String key) {
		// The pincode is sent as a query pair, and AddressLookupParser reads the lookup result.
		String pincodeUrl = ApiEndpoint.getAddressPincodeLookupAPI.getApiUrl(context);
		String url = AppHelper.appendQueryParams(pincodeUrl, "pincode", pincode);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new AddressLookupParser())
			.executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchUserAccountDetail(Context context, int position, HashMap<String, String> headers, String code) {
		String url = ApiEndpoint.getUserAccountDetail.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		addAllParams(task.setCancelled(true).createRequest(url, code).setPayload(position)
			.setListener(new UserProfileParser(context)), headers).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchWithModel(Context context, String url, String key, Product2 product) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new ProductListParser2(product))
			.setMethod(186).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchUserProfile(Context context, HashMap<String, String> params, String key) {
		// Same endpoint as fetchUserAccountDetail, but the profile JSON from buildProfileJson is
		// sent as a body with executeWithRetry.
		String url = ApiEndpoint.getUserAccountDetail.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new UserProfileParser(context))
			.setBody(buildProfileJson(params)).executeWithRetry();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * Uses fixed values: appName "shopapp" and empty bio and location. The phone goes in as a
	 * one-entry phoneDetails array, and dob goes through parseLongSafe. Names that are missing are
	 * dropped, since putting null removes the key.
	 */
	private String buildProfileJson(HashMap<String, String> params) {
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("appName", "shopapp");
			jsonobj.put("firstName", params.get("firstName"));
			jsonobj.put("lastName", params.get("lastName"));
			JSONArray jsonarry = new JSONArray();
			JSONObject phonejsonobj = new JSONObject();
			phonejsonobj.put("phone", params.get("phone"));
			jsonarry.put(phonejsonobj);
			jsonobj.put("phoneDetails", jsonarry);
			jsonobj.put("gender", params.get("gender"));
			jsonobj.put("bio", "");
			jsonobj.put("location", "");
			jsonobj.put("dob", AppHelper.parseLongSafe(params.get("dob")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonobj.toString();
	}

	/**
	 * The params keys "Email" and "Password" become userId and accessKey. A JSONException returns
	 * null before any task is made. keepSignedIn rides as the payload for UserProfileParser. No
	 * sequential flag is set.
	 */
	public ChainedRequest loginUser(Context context, HashMap<String, String> params, String key,
	                                Boolean keepSignedIn) {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("userId", params.get("Email"));

			jsonBody.put("accessKey", params.get("Password"));

		} catch (JSONException e) {
			return null;
		}

		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getUserLoginApi.getApiUrl(context), key)
			.setBody(jsonBody.toString()).setListener(new UserProfileParser(context))
			.setRetryCount(2).setPayload(keepSignedIn).execute();
		setTasks(task);

		return this;
	}

	/**
	 * Email fills both userId and email. The other fields come from the capitalised keys
	 * FirstName, LastName, Phone and Gender.
	 */
	public ChainedRequest signupUser(Context context, HashMap<String, String> params, String key) {
		String userSignupApi = ApiEndpoint.getUserSignupApi.getApiUrl(context);
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("userId", params.get("Email"));
			jsonBody.put("accessKey", params.get("Password"));
			jsonBody.put("firstName", params.get("FirstName"));
			jsonBody.put("lastName", params.get("LastName"));
			jsonBody.put("email", params.get("Email"));
			jsonBody.put("phoneNumber", params.get("Phone"));
			jsonBody.put("gender", params.get("Gender"));
		} catch (JSONException e) {
			return null;
		}

		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(userSignupApi, key).setBody(jsonBody.toString())
			.setListener(new UserProfileParser(context)).setRetryCount(2).execute();
		setTasks(task);
		return this;
	}

	/**
	 * Only the lower-case "email" key is read here, unlike the capitalised "Email" in loginUser.
	 */
	public ChainedRequest forgotPassword(Context context, HashMap<String, String> params, String key) {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("userId", params.get("email"));
		} catch (JSONException e) {
			return null;
		}
		String userForgotPasswordApi = ApiEndpoint.getUserForgotPasswordApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(userForgotPasswordApi, key).setBody(jsonBody.toString())
			.setRetryCount(2).setListener(new BaseResponseParser() {
			@Override
			public ResponseHolder parseObject(int requestId, JSONObject response, Map<String, String> headers) {
				ResponseHolder responseHolder = super.parseObject(requestId, response, headers);
				responseHolder.setMessage("Your password has been reset. Check your mail");
				return responseHolder;
			}

			@Override
			protected Object parseResponse(JSONObject responseObj, Object payLoad) {
				return null;
			}
		}).execute();
		setTasks(task);
		return this;
	}


	/**
	 * The fixed header set (accept, form content type, upgrade flag, meta header and user agent)
	 * goes through addParams, and the caller's params go through setHeaders. executeForm then
	 * sends the form, with QaRedirectInterceptor attached and PaymentResponseParser reading the
	 * answer.
	 */
	public ChainedRequest postFormRequestWithHeaders(Context context, HashMap<String, String> params, String url, String key) {
		RequestTask task = new RequestTask(context, getResponse());
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("accept", "text/html,application/json,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("upgrade-insecure-requests", "1");
		headers.put("x-meta-app", CommonParams.buildMetaHeaderValue(context));
		headers.put("User-Agent", AppHelper.buildUserAgent(context, ""));

		task.setCancelled(true).createRequest(url, key).setListener(new PaymentResponseParser())
			.addParams(headers).setHeaders(params).setInterceptor(new QaRedirectInterceptor()).executeForm();
		setTasks(task);
		setSequential(false);
		return this;
	}


	/**
	 * Same as postFormRequestWithHeaders, but the fixed header set has no Content-Type entry.
	 */
	public ChainedRequest postFormRequestAlt(Context context, HashMap<String, String> params, String url, String key) {
		RequestTask task = new RequestTask(context, getResponse());
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("accept", "text/html,application/json,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
		headers.put("upgrade-insecure-requests", "1");
		headers.put("x-meta-app", CommonParams.buildMetaHeaderValue(context));
		headers.put("User-Agent", AppHelper.buildUserAgent(context, ""));

		task.setCancelled(true).createRequest(url, key).setListener(new PaymentResponseParser())
			.addParams(headers).setHeaders(params).setInterceptor(new QaRedirectInterceptor()).executeForm();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * The "FBAccessToken" value is posted as accessToken. A JSONException returns null, and
	 * UserProfileParser reads the signed-in profile.
	 */
	public ChainedRequest facebookLogin(Context context, HashMap<String, String> params, String key) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("accessToken", params.get("FBAccessToken"));
		} catch (JSONException e) {
			return null;
		}
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getFacebookLoginApi.getApiUrl(context), key)
			.setBody(jsonObject.toString()).setListener(new UserProfileParser(context)).setRetryCount(2).execute();
		setTasks(task);

		return this;
	}

	/**
	 * The "idToken" value is posted under the same name, with retry count 2, and UserProfileParser
	 * reads the answer.
	 */
	public ChainedRequest googleLogin(Context context, HashMap<String, String> params, String key) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("idToken", params.get("idToken"));
		} catch (JSONException e) {
			return null;
		}
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getGoogleLoginApi.getApiUrl(context), key)
			.setBody(jsonObject.toString()).setListener(new UserProfileParser(context))
			.setRetryCount(2).execute();
		setTasks(task);
		return this;
	}

	public ChainedRequest logoutUser(Context context, HashMap<String, String> params, String key) {
		// Builds two tasks: the logout call, read as raw JSON with retry count 2, and then an
		// auth-token fetch with no body whose parser replaces both error texts with catalog
		// messages. Both are registered in that order, and the chain is marked sequential.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getUserLogoutApi.getApiUrl(context), key)
			.setListener(new RawJsonParser()).setRetryCount(2).execute();

		RequestTask sendTask = new RequestTask(context, getResponse());
		sendTask.setCancelled(true).createRequest(ApiEndpoint.getAuthToken.getApiUrl(context), key)
			.setListener(new RawJsonParser() {
				@Override
				protected String formatErrorDetail(int requestId, int statusCode, String detail) {
					return MessageCatalog.getMessage(108002, false);
				}

				@Override
				protected String formatErrorMessage(int requestId, int statusCode, String detail) {
					return MessageCatalog.getMessage(108003, false);
				}
			}).executeNoBody();
		setTasks(task, sendTask);
		setSequential(true);
		return this;
	}

	public ChainedRequest fetchFeedback(Context context, String url, String key) {
		// Fetches the caller's URL and keeps the answer as raw JSON; no sequential flag is set.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new RawJsonParser()).executeNoBody();
		setTasks(task);
		return this;
	}

	/**
	 * Posts the raw data in {@code params} as the request body.
	 *
	 * @param params : hashmap data
	 * @param key    : tag
	 * @return : this request
	 */
	public ChainedRequest postRawData(Context context, HashMap<String, String> params, String url, String key) {
		// Only "post_raw_data" is read from params and sent as the body, and ImageUrlParser reads
		// the answer.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new ImageUrlParser())
			.setBody(params.get("post_raw_data")).execute();
		setTasks(task);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchWithResponseModel(Context context, com.valvavo.android.model.response.details.Product2 product, String url, String key) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new BestPriceParser(product))
			.executeNoBody();
		setTasks(task);
		return this;
	}


	/**
	 * Posts the raw data in {@code params} as the request body.
	 *
	 * @param params : hashmap data
	 * @param key    : tag
	 * @return : this request
	 */
	public ChainedRequest postRawDataBulk(Context context, HashMap<String, String> params, String url, String key) {
		// Same as postRawData, but the answer is read by ProductInfoParser.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new ProductInfoParser())
			.setBody(params.get("post_raw_data")).execute();
		setTasks(task);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchCrossSellCategory(Context context, JSONObject requestBody, String url, com.valvavo.android.model.response.details.Product2 originProduct) {
		String crossSellUrl = ApiEndpoint.getCrossSellCategory.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(crossSellUrl, url).setListener(new CrossSellParser(originProduct))
			.setBody(requestBody.toString()).execute();
		setTasks(task);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchRecommendedProducts(Context context, String label, JSONObject requestObject) {
		String url = ApiEndpoint.getRecommendedProducts.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, label).setListener(new RecommendationParser(label))
			.setBody(requestObject.toString()).execute();
		setTasks(task);
		return this;
	}


	public ChainedRequest fetchPolicy(Context context, String url, String label) {
		// Fetches the caller's URL with no body; RecommendedProductsParser reads the answer.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, label).setListener(new RecommendedProductsParser())
			.executeNoBody();
		setTasks(task);
		return this;
	}

	/**
	 * The size chart of a style (url ends with its sku); the result is an ItemDetail table.
	 */
	public ChainedRequest fetchSizeChart(Context context, String url, String label) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, label).setListener(new SizeChartParser())
			.executeNoBody();
		setTasks(task);
		return this;
	}

	/**
	 * The "show me more" options of a style, for the listing's show-more button.
	 */
	public ChainedRequest fetchShowMeMore(Context context, String label, String sku) {
		// sku is concatenated straight after the endpoint text, with no "/" added.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getShowMeMore.getApiUrl(context) + sku, label)
			.setListener(new ShowMeMoreParser()).executeNoBody();
		setTasks(task);
		return this;
	}

	/**
	 * The products of a look, by the skus or style ids that the look's JSON names.
	 */
	public ChainedRequest fetchShopTheLook(Context context, String lookJson, String key) {
		// lookJson is posted exactly as given, and ShopTheLookParser reads the products.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getMultipleProductBySkus.getApiUrl(context), key)
			.setListener(new ShopTheLookParser()).setBody(lookJson).execute();
		setTasks(task);
		return this;
	}

	/**
	 * The sizes picked in a look, one of each, to the bag in one request.
	 */
	public ChainedRequest addLookToCart(Context context, ArrayList<String> skus, String key) {
		// Builds one object per sku, with skuId from parseIntSafe and quantity 1. For example,
		// ["11","12"] gives two objects, and an empty list sends "[]". A null list throws
		// NullPointerException in the loop, which the JSONException catch does not handle.
		JSONArray items = new JSONArray();
		try {
			for (String sku : skus) {
				items.put(new JSONObject().put("skuId", AppHelper.parseIntSafe(sku)).put("quantity", 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getAddMultipleToCart.getApiUrl(context), key)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context)).setBody(items.toString()).execute();
		setTasks(task);
		return this;
	}

	public ChainedRequest fetchTerms(Context context, String url, String label) {
		// Fetches the caller's URL with no body, and FilterDataParser reads the answer.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, label).setListener(new FilterDataParser())
			.executeNoBody();
		setTasks(task);
		return this;
	}


	@SuppressWarnings("unchecked")
	public ChainedRequest fetchWithShippingInfo(Context context, String url, String label, ShippingInfo model) {
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, label).setListener(new SizeParser(model)).executeNoBody();
		setTasks(task);
		return this;
	}

	public ChainedRequest fetchVoucher(Context context, String cart_id, int position, String tag) {
		// cart_id is added under the name cartId through addParam, and CouponListParser reads the
		// coupon list.
		String voucher = ApiEndpoint.getVoucherApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(voucher, tag).setListener(new CouponListParser())
			.addParam("cartId", cart_id).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;

	}

	public ChainedRequest applyRemoveVoucher(Context context, HashMap<String, String> entity, String tag) {
		// action becomes the last path segment, after "default" and "coupon". If buildCouponJson
		// returns null, the method returns null before any task is made.
		String action = entity.get("action");
		String apply = ApiEndpoint.getApplyRemoveVoucherApi.getApiUrl(context);
		String actionUrl = AppHelper.appendPathSegments(apply, "default", "coupon", action);
		String payLoad = AppHelper.buildCouponJson(entity);
		if (payLoad == null) {
			return null;
		}
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(actionUrl, tag).setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context))
			.setBody(payLoad).executeWithRetry();

		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchBankDetails(Context context, HashMap<String, String> parameters, String tag) {
		// Fetches the saved bank accounts; BankAccountListParser reads them.
		String url = ApiEndpoint.getBankDetailsApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, tag).setListener(new BankAccountListParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest deleteBankDetails(Context context, String navigationUrl, String code) {
		// Like deleteSavedCard, but on an exception this method logs it and still returns this
		// instead of null.
		String url = AppHelper.appendPathSegments(ApiEndpoint.getBankDetailsApi.getApiUrl(context), navigationUrl);
		try {
			PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
			task.setCancelled(true).createRequest(url, code).setListener(new RawJsonParser()).executeDelete();
			setTasks(task);
			setSequential(false);
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		return this;

	}

	public ChainedRequest fetchBankList(Context context, HashMap<String, String> map, String code) {
		// The bank list request carries CommonParams' default headers.
		String url = ApiEndpoint.getBankList.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code).setListener(new BankListParser())
			.addParams(CommonParams.buildDefaultHeaders()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest addBankDetails(Context context, HashMap<String, String> data, String code) {
		// The body comes from buildBankJson. Any exception is logged by its message, and this is
		// still returned.
		String paymentUrl = ApiEndpoint.getBankDetailsApi.getApiUrl(context);
		try {
			PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
			task.setCancelled(true).createRequest(paymentUrl, code).setListener(new BankAccountParser())
				.setBody(buildBankJson(data)).execute();
			setTasks(task);
			setSequential(false);
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
		return this;
	}

	/**
	 * Copies six keys from data. Missing ones drop out of the JSON, as with buildAddressJson.
	 */
	private String buildBankJson(HashMap<String, String> data) {
		JSONObject json = new JSONObject();
		try {
			json.put("bank", data.get("bank"));
			json.put("branch", data.get("branch"));
			json.put("accountNumber", data.get("accountNumber"));
			json.put("accountName", data.get("accountName"));
			json.put("ifsc", data.get("ifsc"));
			json.put("accountType", data.get("accountType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public ChainedRequest fetchLoyaltyHistory(Context context, boolean showExpired, String tag) {
		// Passing a null map is fine, because buildPointsRequest builds its URL from the points
		// endpoint alone; showExpired goes to LoyaltyHistoryParser.
		RequestTask task = buildPointsRequest(context, null, tag,
			new LoyaltyHistoryParser(showExpired));
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchGiftCardList(Context context, HashMap<String, String> parameters, String code, boolean expired) {
		// The boolean becomes the text "true" or "false" for isExpired. page and size come from
		// parameters, which must be non-null.
		String endpoint = ApiEndpoint.getGiftCardList.getApiUrl(context);
		String isExpired = expired ? "true" : "false";
		String url = AppHelper.appendQueryParams(endpoint, "page", parameters.get("page"), "size",
			parameters.get("size"), "isExpired", isExpired);
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code).setRetryCount(2).setListener(new GiftCardsParser())
			.executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchGiftCardTransactions(Context context, HashMap<String, String> map, String code) {
		// Unlike fetchGiftCardList, isExpired is taken from the map as given. No sequential flag
		// is set.
		String endpoint = ApiEndpoint.getGiftCardTransaction.getApiUrl(context);
		String url = AppHelper.appendQueryParams(endpoint, "page", map
			.get("page"), "size", map.get("size"), "isExpired", map.get("isExpired"));
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code).setRetryCount(2).setListener(new GiftCardTransactionsParser())
			.executeNoBody();
		setTasks(task);
		return this;
	}


	public ChainedRequest fetchShortlistSummary(Context context, HashMap<String, Integer> params, String code, HashMap<String, String> headers) {
		// The Integer stored under "id" rides as the payload, and each header entry is added
		// through addAllParams.
		String url = ApiEndpoint.getShortlistSummaryApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		addAllParams(task.setCancelled(true).createRequest(url, code).setListener(new FavoriteProductsParser(context))
			.setPayload(params.get("id")), headers).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}


	@SuppressWarnings("unchecked")
	public ChainedRequest fetchUserSlots(Context context, int index, String code, HashMap<String, String> headers) {
		String userSlotUrl = ApiEndpoint.getUserSlotApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		RequestBuilder<RequestTask> builder = task.setCancelled(true).createRequest(userSlotUrl, code)
			.addParam("uidx", AppHelper.getUserId(context))
			.setListener(new RawJsonParser())
			.setPayload(index);
		addAllParams(builder, headers).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	//add GiftCard Api
	@SuppressWarnings("unchecked")
	public ChainedRequest addGiftCard(Context context, HashMap<String, String> params, String code) {
		String url = ApiEndpoint.addGiftCard.getApiUrl(context);
		String jsonobj = params.get("credentials");
		String card_no = params.get("card_no");
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code).setRetryCount(2)
			.setBody(jsonobj).setListener(new WalletBalanceParser3(180, card_no)).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest changeAddress(Context context, String body, String key, String orderId) {
		// The URL is the endpoint, "/", orderId and "/changeAddress"; for example, "42" gives
		// endpoint/42/changeAddress. NullParser reads the answer.
		String url = ApiEndpoint.getChangeAddress.getApiUrl(context) + "/" + orderId + "/changeAddress";
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setMethod(230).setRetryCount(2)
			.setBody(body).setListener(new NullParser()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}


	@SuppressWarnings("unchecked")
	public ChainedRequest applyRemoveGiftCard(Context context, HashMap<String, String> params, String tag, String action, String identifier) {
		String url = ApiEndpoint.getApplyRemoveGiftCardReviewOrder.getApiUrl(context)
			.replace("{context}", identifier)
			.replace("{action}", action);
		PrefixedUrlTask task = executeReviewOrderAction(context, url, tag);
		setTasks(task);
		setSequential(false);
		return this;
	}


	/** A PAYBACK request (the card's balance, the redeem, the PIN sent again): its URL carries the query. */
	@SuppressWarnings("unchecked")
	public ChainedRequest sendPaybackRequest(Context context, String url, String tag) {
		// Fetches the caller's URL with no body, and PaybackParser reads the answer.
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, tag).setListener(new PaybackParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/** Adds the gift-wrap note (a JSON body) to the bag; the answer is the bag with its charge. */
	public ChainedRequest addGiftWrap(Context context, String body, String tag) {
		// Posts the note body using executeWithRetry, and CartParser reads the bag.
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(ApiEndpoint.getAddGiftWrap.getApiUrl(context), tag)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context)).setBody(body).executeWithRetry();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest applyRemoveShippingServices(Context context, HashMap<String, String> params, String tag, String method,
	                                                  String action, String identifier) {
		// Three placeholders, {context}, {action} and {method}, are filled by String.replace, so
		// none of the three values may be null.
		String url = ApiEndpoint.getApplyRemoveShippingServicesReviewOrder.getApiUrl(context)
			.replace("{context}", identifier)
			.replace("{action}", action)
			.replace("{method}", method);
		PrefixedUrlTask task = executeReviewOrderAction(context, url, tag);
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest applyRemoveLoyaltyPoints(Context context, HashMap<String, String> params, String tag, String action
		, String identifier) {
		// Same two-placeholder pattern as applyRemoveGiftCard, applied to the loyalty-points
		// template.
		String url = ApiEndpoint.getApplyRemoveLoyaltyPointsReviewOrder.getApiUrl(context)
			.replace("{context}", identifier)
			.replace("{action}", action);
		PrefixedUrlTask task = executeReviewOrderAction(context, url, tag);

		setTasks(task);
		setSequential(false);
		return this;
	}


	// private generic methods
	private RequestTask buildGiftCardRequest(Context context, HashMap<String, String> map, String tag, BaseResponseParser parser) {
		// Always asks for unexpired cards. map must be non-null. The task is returned without
		// being registered; the caller adds it to its own list.
		String endpoint = ApiEndpoint.getGiftCardList.getApiUrl(context);
		String url = AppHelper.appendQueryParams(endpoint, "page", map.get("page"), "size",
			map.get("size"), "isExpired", "false");
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, tag).setRetryCount(2).setListener(parser)
			.executeNoBody();
		return task;
	}

	private RequestTask buildPointsRequest(Context context, HashMap<String, String> parameters, String tag, BaseResponseParser parser) {
		// The URL is the points endpoint alone, and the caller's parser decides how the answer is
		// read. As with buildGiftCardRequest, the caller registers the task.
		String endpoint = ApiEndpoint.getValvavoPointsTransaction.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(endpoint, tag).setListener(parser)
			.executeNoBody();
		return task;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchCartSummary(Context context, HashMap<String, Object> params, String code, HashMap<String, String> headers) {
		// "cm" must map to a Boolean: a missing key unboxes null and throws NullPointerException.
		// When it is true, the pair cm/true is added to the query. "id" rides as the payload.
		boolean cache = (Boolean) params.get("cm");
		String url = ApiEndpoint.getCartSummaryApi.getApiUrl(context);
		if (cache) {
			url = AppHelper.appendQueryParams(url, "cm", "true");
		}
		PrefixedUrlTask cartSummary = new PrefixedUrlTask(context, getResponse());
		addAllParams(cartSummary.setCancelled(true).createRequest(url, code)
			.setListener(new ProductListParser()).setPayload(params.get("id")), headers).executeNoBody();
		setTasks(cartSummary);
		setSequential(false);
		return this;
	}

	/**
	 * This is for initiating phone pe linking.
	 *
	 * @param body : json data,
	 * @param key  : tag
	 * @return : this request, or null if the request could not be created
	 */
	public ChainedRequest initiatePhonePeLinking(Context context, JSONObject body, String key) {
		String url = ApiEndpoint.initiatePhonePeLinking.getApiUrl(context);
		// A null body throws inside the try. Any exception is logged, and the method then returns
		// null with no task set.
		RequestTask task = new RequestTask(context, getResponse());
		try {

			task.setCancelled(true).createRequest(url, key)
				.setListener(new PaymentRequestParser())
				.setBody(body.toString())
				.execute();
			setTasks(task);
			setSequential(false);

		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
		return this;
	}

	public ChainedRequest updatePhonePeWalletStatus(Context context, JSONObject body, String key) {
		// Same pattern as initiatePhonePeLinking: any exception, including a null body, leads to a
		// null return. WalletRedirectParser reads the answer.
		String url = ApiEndpoint.updatePhonePeWalletStatus.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		try {

			task.setCancelled(true).createRequest(url, key)
				.setListener(new WalletRedirectParser())
				.setBody(body.toString())
				.execute();
			setTasks(task);
			setSequential(false);

		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}

		return this;
	}

	public ChainedRequest phonePeWithdrawBalance(Context context, JSONObject body, String key) {
		// Same pattern again, with RedirectParser. Callers must handle the null return on failure.
		String url = ApiEndpoint.phonePeWithDrawBalance.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		try {

			task.setCancelled(true).createRequest(url, key)
				.setListener(new RedirectParser())
				.setBody(body.toString())
				.execute();
			setTasks(task);
			setSequential(false);

		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}

		return this;
	}

	/**
	 * The wallet payment data of an order (transaction id, encoded request, checksum, path) that
	 * DeepWalletFragment hands to the payment SDK; the checkout form values go as a form.
	 */
	public ChainedRequest fetchPhonePeWalletData(Context context, HashMap<String, String> params, String key) {
		String url = ApiEndpoint.getPhonePeWalletData.getApiUrl(context);
		// The form values go through setHeaders and are sent by executeForm.
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key)
			.setListener(new PhonePeWalletDataParser())
			.setHeaders(params)
			.executeForm();
		setTasks(task);
		setSequential(false);
		return this;
	}


	// BIDDING SERVICES IMPLEMENTATION

	public ChainedRequest submitBid(Context context, String body, String platform) {
		// Sets retry count 2 and also sends with executeWithRetry; platform serves as the request
		// key.
		String url = ApiEndpoint.submitBidApi.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, platform).setRetryCount(2)
			.setListener(new BidParser2()).setBody(body)
			.executeWithRetry();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchBidInfo(Context context, String url, String platform) {
		// Fetches the caller's URL with no body; BidParser reads the bid info.
		RequestTask bidInfoTask = new RequestTask(context, getResponse());
		bidInfoTask.setCancelled(true).createRequest(url, platform).setRetryCount(2)
			.setListener(new BidParser()).executeNoBody();
		setTasks(bidInfoTask);
		setSequential(false);
		return this;
	}

	public ChainedRequest fetchProductBidInfo(Context context, String sku, String platform) {
		// Builds three independent tasks: bid info with the sku query, product info at the
		// endpoint plus sku plus "/", and create-user with no body. All three use BidParser and
		// the same key, and are registered in that order.
		String url = ApiEndpoint.submitBidApi.getApiUrl(context);
		String bidInfoUrl = AppHelper.appendQueryParams(url, "sku", sku);
		String productInfoUrl = ApiEndpoint.getProductInfo.getApiUrl(context) + sku + "/";
		String createUserUrl = ApiEndpoint.createBidUserApi.getApiUrl(context);
		RequestTask bidInfoTask = new RequestTask(context, getResponse());
		bidInfoTask.setCancelled(true).createRequest(bidInfoUrl, platform).setRetryCount(2)
			.setListener(new BidParser()).executeNoBody();
		RequestTask productInfoTask = new RequestTask(context, getResponse());
		productInfoTask.setCancelled(true).createRequest(productInfoUrl, platform).setRetryCount(2)
			.setListener(new BidParser()).executeNoBody();
		RequestTask createUserTask = new RequestTask(context, getResponse());
		createUserTask.setCancelled(true).createRequest(createUserUrl, platform).setRetryCount(2)
			.setListener(new BidParser()).executeNoBody();
		setTasks(bidInfoTask, productInfoTask, createUserTask);
		setSequential(false);
		return this;
	}

	public ChainedRequest createBidUser(Context context, String body, String platform) {
		String url = ApiEndpoint.createBidUserApi.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, platform).setRetryCount(2)
			.setListener(new BidParser2()).setBody(body)
			.execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchWalletBalances(Context context, ArrayList<String> wallets, int position, String code
		, HashMap<String, String> headers) {
		// For each wallet name, a task is built only while isWalletEnabled holds. Its URL is the
		// endpoint, the lower-cased name and "/getWalletBalance", so "Xpay" gives endpoint +
		// "xpay/getWalletBalance". The parser gets the name in its original case.
		ArrayList<BaseRequest> tasks = new ArrayList<BaseRequest>();
		for (String wallet : wallets) {
			boolean walletEnabled = AppHelper.isWalletEnabled(context);
			if (walletEnabled) {
				RequestTask walletTask = new RequestTask(context, getResponse());
				String url = ApiEndpoint.getWalletData.getApiUrl(context) + wallet.toLowerCase() + "/getWalletBalance";
				addAllParams(walletTask.setCancelled(true).createRequest(url, code).setListener(new WalletBalanceParser2(wallet)).setPayload
					(position), headers).executeNoBody();
				tasks.add(walletTask);
			}
		}
		// fetch paytm balance
		boolean chkPaytm = AppHelper.isPaytmEnabled();
		// The two fixed-name wallets below are checked by their own flags and get no caller
		// headers. An empty list with both flags off registers an empty task list.
		if (chkPaytm) {
			RequestTask paytmTask = new RequestTask(context, getResponse());
			String paytmUrl = ApiEndpoint.getPaytmWalletData.getApiUrl(context);
			paytmTask.setCancelled(true).createRequest(paytmUrl, code).setListener(new WalletBalanceParser2("Paytm"))
				.setPayload(position).executeNoBody();
			tasks.add(paytmTask);
		}
		// fetch mobikwik balance
		boolean chkMobikwik = AppHelper.isMobikwikEnabled();
		if (chkMobikwik) {
			RequestTask mobikwikTask = new RequestTask(context, getResponse());
			String mobikwikUrl = ApiEndpoint.getMobikwikWalletData.getApiUrl(context);
			mobikwikTask.setCancelled(true).createRequest(mobikwikUrl, code).setListener(new WalletBalanceParser2("Mobikwik"))
				.setPayload(position).executeNoBody();
			tasks.add(mobikwikTask);
		}
		setTasks(tasks);
		setSequential(false);
		return this;

	}

	@SuppressWarnings("unchecked")
	public ChainedRequest verifyReferralCode(Context context, String body, String code) {
		String url = ApiEndpoint.getReferralCodeVerify.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, code).setRetryCount(2).setBody(body)
			.setListener(new ErrorParser()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest verifyReferralOtp(Context context, String body, String code) {
		String url = ApiEndpoint.getReferralOTPVerify.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, code).setRetryCount(2).setBody(body)
			.setListener(new ErrorParser()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest verifyOtp(Context context, String body, String code) {
		String url = ApiEndpoint.getOTPVerify.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, code).setRetryCount(2).setBody(body)
			.setListener(new ErrorParser()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest requestReferralOtp(Context context, String body, String code) {
		String url = ApiEndpoint.getReferralGetOTP.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, code).setRetryCount(2).setBody(body)
			.setListener(new ErrorParser()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest requestOtp(Context context, String body, String code) {
		String url = ApiEndpoint.getGetOTP.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, code).setRetryCount(2).setBody(body)
			.setListener(new ErrorParser()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * Newsletter preferences at the given URL (NewsletterUnsubscribeActivity): read without a body,
	 * saved with the preferences as the body; the unsubscribe URL carries the email.
	 */
	@SuppressWarnings("unchecked")
	public ChainedRequest sendNewsletterRequest(Context context, String url, String body, String code) {
		// A null body sends with executeNoBody. Any other body, "" included, is sent with execute.
		// setCancelled is not set here.
		RequestTask task = new RequestTask(context, getResponse());
		RequestBuilder<RequestTask> request = task.createRequest(url, code).setListener(new NotificationSettingsParser());
		if (body == null) {
			request.executeNoBody();
		} else {
			request.setBody(body).execute();
		}
		setTasks(task);
		setSequential(false);
		return this;
	}

	/** The referral program's credits history of the user, for JrpHistoryActivity's "jrpHistory" extra. */
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchJrpHistory(Context context, String code) {
		String url = ApiEndpoint.getJrpHistory.getApiUrl(context);
		// JrpHistoryParser reads the answer; setCancelled is not set.
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, code).setListener(new JrpHistoryParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	// Referral code data
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchReferralCodeData(Context context, String code) {
		String url = ApiEndpoint.getReferralCodeData.getApiUrl(context);
		// ReferralParser reads the referral code data; setCancelled is not set.
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, code).setListener(new ReferralParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest resolveCartConflict(Context context, String code) {
		// Sent with execute and no body; the anonymous parser returns the answer's JSON text.
		String url = ApiEndpoint.getCartResolveConflictApi.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code).setRetryCount(2)
			.setListener(new BaseResponseParser() {
				@Override
				protected Object parseResponse(JSONObject response, Object payLoad) {
					return response.toString();
				}
			}).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest applyCoverFee(Context context, String code) {
		// Sent with execute and no body; CartParser reads the bag with the fee applied.
		String url = ApiEndpoint.getApplyCoverFeeApi.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code).setRetryCount(2)
			.setListener(new CartParser(RemoteConfig.getInstance(context).getMessages(), context)).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest postJsonMap(Context context, HashMap<String, Object> params, String tag) {
		// The map becomes the body through new JSONObject(Map). The target is the fixed
		// eligibility URL from AppConstants, not an ApiEndpoint entry.
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(AppConstants.ppsEligibilityUrl, tag).setListener(new ApiResponseParserStub()).setBody(new JSONObject
			(params).toString())
			.execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchVisualFilters(Context context, String key, String... pairs) {
		// The varargs pairs go to appendQueryParams unchanged; VisualFiltersParser reads the
		// answer.
		String visualFilters = ApiEndpoint.getVisualFilters.getApiUrl(context);
		String url = AppHelper.appendQueryParams(visualFilters, pairs);
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, key).setListener(new VisualFiltersParser()).executeNoBody();
		setTasks(task);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchTinyUrl(Context context, String tag, JSONObject params) {
		// params is posted as JSON text. The app id param joins a fixed text, "|" and the app's
		// build number string.
		String api = ApiEndpoint.getTinyUrlApi.getApiUrl(context);
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(api, tag)
			.setListener(new TinyUrlParser())
			.setRetryCount(2)
			.setBody(params.toString())
			.addParam("x-valvavo-appid", "APP_ID_PLACEHOLDER|" + AppHelper.getAppBuildNumberString(context))
			.execute();
		setTasks(task);
		return this;
	}


	@SuppressWarnings("unchecked")
	public ChainedRequest fetchUrlRoute(Context context, String key, String path, String filters) {
		// filters is added to the query first and path second, each only when non-null. The
		// trimmed path and the filters are also passed as path params, in that order.
		String url = ApiEndpoint.getURLRouter.getApiUrl(context);
		String url_path = AppHelper.trimSlashes(path);
		if (filters != null) {
			url = AppHelper.appendQueryParams(url, "filters", filters);
		}
		if (url_path != null) {
			url = AppHelper.appendQueryParams(url, "path", url_path);
		}
		RequestTask task = new RequestTask(context, getResponse());
		task.createRequest(url, key).setListener(new SearchFilterParser()).setPathParams(url_path, filters).executeNoBody();
		setTasks(task);
		return this;
	}


	// wallet linking : initiate wallet linking
	@SuppressWarnings("unchecked")
	public ChainedRequest initiateWalletLinking(Context context, JSONObject body, String key) {
		// walletName is required: getString throws JSONException if it is missing, which is logged
		// and returns null with no task. The name is lower-cased, so "WalletA" gives the segments
		// "walleta" and "initiate".
		try {
			String baseUrl = ApiEndpoint.initiateWalletLinking.getApiUrl(context);
			String url = AppHelper.appendPathSegments(baseUrl, body.getString("walletName").toLowerCase(), "initiate");
			RequestTask task = new RequestTask(context, getResponse());
			task.setCancelled(true).createRequest(url, key)
				.setListener(new AdditionalParamsParser())
				.setBody(body.toString())
				.execute();
			setTasks(task);
			setSequential(false);
		} catch (JSONException e) {
			Logger.logException(e);
			return null;
		}
		return this;
	}

	// pps complete linking
	@SuppressWarnings("unchecked")
	public ChainedRequest completeWalletLinking(Context context, JSONObject body, String key) {
		// Same as initiateWalletLinking, but the last segment is "complete" and
		// WalletRedirectParser reads the answer.
		try {
			String baseUrl = ApiEndpoint.updateWalletStatusLink.getApiUrl(context);
			String url = AppHelper.appendPathSegments(baseUrl, body.getString("walletName").toLowerCase(), "complete");
			RequestTask task = new RequestTask(context, getResponse());
			task.setCancelled(true).createRequest(url, key)
				.setListener(new WalletRedirectParser())
				.setBody(body.toString())
				.execute();
			setTasks(task);
			setSequential(false);
		} catch (JSONException e) {
			Logger.logException(e);
			return null;
		}
		return this;
	}


	// pps unlink wallet
	@SuppressWarnings("unchecked")
	public ChainedRequest unlinkWallet(Context context, String walletName, String key) {
		// walletName is added as a path segment just as passed in, and no body is set.
		String endpoint = ApiEndpoint.updateWalletStatusUnlink.getApiUrl(context);
		String url = AppHelper.appendPathSegments(endpoint, walletName);
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key)
			.setListener(new WalletRedirectParser())
			.execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	// fetch top brands
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchTopBrands(Context context, String category, boolean showAll, String tag) {
		// A blank category leaves the bare endpoint; otherwise catName is added to the query.
		// showAll rides as the payload for TopBrandsParser.
		String apiEndpoint = ApiEndpoint.getTopBrandsApi.getApiUrl(context);
		String url = StringHelper.isBlank(category) ? apiEndpoint : AppHelper.appendQueryParams(apiEndpoint, "catName", category);
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, tag)
			.setRetryCount(2)
			.setPayload(showAll)
			.setListener(new TopBrandsParser())
			.executeNoBody();

		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchLookupService(Context context, String platform, String styleId) {
		// styleId is joined after "/" and also rides as the payload.
		String url = ApiEndpoint.getLookupService.getApiUrl(context) + "/" + styleId;
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, platform).setRetryCount(2)
			.setListener(new LookupServiceParser()).setPayload(styleId).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;

	}

	public ChainedRequest fetchLookupServiceSku(Context context, String tag, String sku) {
		// sku is wrapped in square brackets, so "123" is sent as "[123]". It is also the payload
		// and StyleIdParser's argument.
		String endPoint = ApiEndpoint.getLookupServiceSKU.getApiUrl(context);
		String url = AppHelper.appendQueryParams(endPoint, "sku", "[" + sku + "]");
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, tag).setRetryCount(2)
			.setListener(new StyleIdParser(sku)).setPayload(sku).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}


	// fetch pdp attributes switch
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchPdpAttributes(Context context, int mainPosition, String code, HashMap<String, String> headers) {
		// CommonParams' default headers are added first, then the caller's headers through
		// addAllParams; mainPosition rides as the payload.
		String url = ApiEndpoint.getPdpAttributesSwitch.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		RequestBuilder<RequestTask> builder = task.setCancelled(true).createRequest(url, code)
			.addParams(CommonParams.buildDefaultHeaders()).setListener(new ArticleAttributesParser()).setPayload(mainPosition);
		addAllParams(builder, headers).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	// get ab tests
	@SuppressWarnings("unchecked")
	public ChainedRequest fetchAbTests(Context context, String code) {
		// Fetches the test assignments with no body, read by AdTestParser.
		String url = ApiEndpoint.getABtests.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, code)
			.setListener(new AdTestParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchWalletBalance(Context context, String tag) {
		// Returns null, with nothing built, when isWalletEnabled is false, so callers must check
		// for null.
		boolean chkFlag = AppHelper.isWalletEnabled(context);
		if (chkFlag) {
			RequestTask task = new RequestTask(context, getResponse());
			String baseUrl = ApiEndpoint.getWalletData.getApiUrl(context);
			String url = AppHelper.appendPathSegments(baseUrl, "phonepe/getWalletBalance");
			task.setCancelled(true).createRequest(url, tag).setListener(new WalletBalanceParser()).executeNoBody();
			setTasks(task);
			setSequential(false);
			return this;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchPromotionalSwitch(Context context, String tag) {
		// The switch request carries the default headers, and BankOffersParser receives the
		// context.
		String url = ApiEndpoint.getPromotionalSwitch.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, tag).addParams(CommonParams.buildDefaultHeaders()).setListener(new BankOffersParser(context))
			.executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchSwatchGroups(Context context, String url, String key) {
		// Uses CommonParams.buildHeaders(context, true) rather than the default header set.
		RequestTask task = new RequestTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).addParams(CommonParams.buildHeaders(context, true)).setListener(new SwatchGroupParser()).executeNoBody();
		setTasks(task);
		setSequential(false);
		return this;
	}

	@SuppressWarnings("unchecked")
	public ChainedRequest fetchAddressScore(Context context, JSONObject body, String key) {
		// Posts the body's JSON text, and ScoreValidityParser reads the score.
		RequestTask task = new RequestTask(context, getResponse());
		String url = ApiEndpoint.getAddressScoreApi.getApiUrl(context);
		task.setCancelled(true).createRequest(url, key).setListener(new ScoreValidityParser())
			.setBody(body.toString()).execute();
		setTasks(task);
		setSequential(false);
		return this;
	}

	public ChainedRequest verifyRecaptchaToken(Context context, String key, HashMap<String, String> headers) {
		// The headers map is sent as the form through setHeaders and executeForm.
		String url = ApiEndpoint.getRecaptchaTokenVerificationApi.getApiUrl(context);
		PrefixedUrlTask task = new PrefixedUrlTask(context, getResponse());
		task.setCancelled(true).createRequest(url, key).setListener(new RecaptchaParser()).setHeaders(headers).executeForm();
		setTasks(task);
		setSequential(false);
		return this;
	}

	/**
	 * For this chain, performing a task only calls its onFinish. The builders' execute calls
	 * already ran when each method built its task.
	 */
	@Override
	protected void performRequest(BaseRequest task) {
		task.onFinish();
	}

	// Adds every entry of params to the request builder
	private RequestBuilder<RequestTask> addAllParams(RequestBuilder<RequestTask> builder, HashMap<String, String> params) {
		// A null map leaves the builder unchanged. Entries are added in HashMap iteration order,
		// which is not specified.
		if (params != null) {
			for (String key : params.keySet()) {
				builder.addParam(key, params.get(key));
			}
		}
		return builder;
	}

	// ApiRequests, as CacheRouter routes it: each entry hands on to the request it names.

	@Override
	public ChainedRequest get(Context context, String number, String entry) {
		// number becomes the saved card's navigationUrl, and entry becomes the request key.
		return deleteSavedCard(context, number, entry);
	}

	@Override
	public ChainedRequest trim(Context context, String number, String entry) {
		// number is posted as the OTP body, and entry becomes the request key.
		return verifyReferralOtp(context, number, entry);
	}

	@Override
	public ChainedRequest load(Context context, ReturnDetails payload, String alt, String muxed) {
		// The arguments are reordered: muxed becomes the request key and alt becomes the platform.
		return fetchCancelReasons(context, payload, muxed, alt);
	}
}
