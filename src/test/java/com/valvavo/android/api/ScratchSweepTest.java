package com.valvavo.android.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valvavo.android.config.AppConstants;
import com.valvavo.stub.BackendServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchSweepTest {
    Context c;

    ChainedRequest run(ChainedRequest chain) throws Exception {
        AtomicReference<ChainedRequest> done = new AtomicReference<>();
        chain.setCallback(done::set).execute();
        long end = System.currentTimeMillis() + 10000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.get();
    }

    static HashMap<String, String> m(String... kv) {
        HashMap<String, String> h = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
        return h;
    }

    @Test
    public void sweep() throws Exception {
        BackendServer server = new BackendServer().start(0);
        AppConstants.setServerHost(server.baseUrl());
        c = RuntimeEnvironment.getApplication();
        String[][] eps = {{"juice_list", "/v1/juice/categories"}, {"juice_detail", "/v1/juice/article"}, {"tiny_url_api", "/v1/tinyurl"},
            {"LOOKUP_SKU", "/v1/product/lookup/skutostyleid"}, {"user_slot", "/v1/user/slot"}};
        for (String[] e : eps) com.valvavo.android.util.MobileAppsConfig.getMobileAppsStorage().putScopedString("endpoints", e[0], server.baseUrl() + e[1]);
        com.valvavo.android.util.MobileAppsConfig.getMobileAppsStorage().commit();
        LinkedHashMap<String, Function<OrderApiService, ChainedRequest>> calls = new LinkedHashMap<>();
        calls.put("login", o -> o.loginUser(c, m("Email", "asha@example.com", "Password", "secret123"), "k", true));
        calls.put("addToCart", o -> o.addToCart(c, m("sku", "1001", "simple_sku", "100102"), "k"));
        calls.put("fetchCartList", o -> o.fetchCartList(c, m(), "k"));
        calls.put("fetchVoucher", o -> o.fetchVoucher(c, "default", 0, "k"));
        calls.put("applyRemoveVoucher", o -> o.applyRemoveVoucher(c, m("coupon", "FIRST10", "action", "apply"), "k"));
        calls.put("updateCart", o -> o.updateCart(c, m("simple_sku", "100102", "body", "{\"itemId\":100102,\"skuId\":100102,\"quantity\":2}"), "k"));
        calls.put("removeProductFromCart", o -> o.removeProductFromCart(c, m("simple_sku", "100102", "body", "{\"itemId\":100102,\"skuId\":100102}"), "k"));
        calls.put("fetchShortlist", o -> o.fetchShortlist(c, m(), "k"));
        calls.put("fetchAddresses", o -> o.fetchAddresses(c, m(), "k"));
        calls.put("fetchAddressList", o -> o.fetchAddressList(c, m(), "k"));
        calls.put("fetchPincodeLookup", o -> o.fetchPincodeLookup(c, "560038", "k"));
        calls.put("fetchMyOrderList", o -> o.fetchMyOrderList(c, "0", "k"));
        calls.put("fetchMyReturnList", o -> o.fetchMyReturnList(c, "0", "k"));
        calls.put("fetchExchangeReasons", o -> o.fetchExchangeReasons(c, "k"));
        calls.put("fetchReturnSecondary", o -> o.fetchReturnSecondary(c, "k", "return"));
        calls.put("fetchAutoSearchSuggest", o -> o.fetchAutoSearchSuggest(c, "Kes", "k"));
        calls.put("fetchTopBrands", o -> o.fetchTopBrands(c, "men", true, "k"));
        calls.put("fetchVisualFilters", o -> o.fetchVisualFilters(c, "k", "q", "men"));
        calls.put("fetchUrlRoute", o -> o.fetchUrlRoute(c, "k", "men-tshirts", ""));
        calls.put("fetchJuiceList", o -> o.fetchJuiceList(c, 0, "k"));
        calls.put("fetchAbTests", o -> o.fetchAbTests(c, "k"));
        calls.put("fetchReferralCodeData", o -> o.fetchReferralCodeData(c, "k"));
        calls.put("fetchGiftCardList", o -> o.fetchGiftCardList(c, m(), "k", false));
        calls.put("fetchGiftCardTransactions", o -> o.fetchGiftCardTransactions(c, m(), "k"));
        calls.put("fetchLoyaltyHistory", o -> o.fetchLoyaltyHistory(c, false, "k"));
        calls.put("fetchUserProfile", o -> o.fetchUserProfile(c, m("firstName", "Asha"), "k"));
        calls.put("fetchUserAccountDetail", o -> o.fetchUserAccountDetail(c, 0, m(), "k"));
        calls.put("fetchSavedCards", o -> o.fetchSavedCards(c, m(), "k"));
        calls.put("fetchPaymentMethods", o -> o.fetchPaymentMethods(c, m(), "k"));
        calls.put("fetchBankList", o -> o.fetchBankList(c, m(), "k"));
        calls.put("fetchBankDetails", o -> o.fetchBankDetails(c, m(), "k"));
        calls.put("fetchIfscDetails", o -> o.fetchIfscDetails(c, "HDFC0000001", "k"));
        calls.put("fetchWalletBalance", o -> o.fetchWalletBalance(c, "k"));
        calls.put("fetchPromotionalSwitch", o -> o.fetchPromotionalSwitch(c, "k"));
        calls.put("fetchLookupServiceSku", o -> o.fetchLookupServiceSku(c, "k", "100101"));
        calls.put("fetchLookupService", o -> o.fetchLookupService(c, "k", "1001"));
        calls.put("fetchProductBidInfo", o -> o.fetchProductBidInfo(c, "1001", "k"));
        calls.put("fetchPdpAttributes", o -> o.fetchPdpAttributes(c, 0, "k", m()));
        calls.put("fetchShortlistSummary", o -> o.fetchShortlistSummary(c, new HashMap<>(), "k", m()));
        calls.put("fetchCartSummary", o -> o.fetchCartSummary(c, new HashMap<String, Object>() {{ put("cm", true); }}, "k", m()));
        calls.put("fetchUserSlots", o -> o.fetchUserSlots(c, 0, "k", m("uidx", "u1")));
        calls.put("applyCoverFee", o -> o.applyCoverFee(c, "k"));
        calls.put("requestOtp", o -> o.requestOtp(c, "{\"phoneNumber\":\"9876543210\"}", "k"));
        calls.put("fetchTinyUrl", o -> { try { return o.fetchTinyUrl(c, "k", new JSONObject().put("url", "valvavo://in/d/1001")); } catch (Exception e) { throw new RuntimeException(e); } });
        calls.put("fetchRecommendedProducts", o -> { try { return o.fetchRecommendedProducts(c, "k", new JSONObject().put("styleIds", new JSONArray().put(1001)).put("recommendationType", new JSONArray().put("similar"))); } catch (Exception e) { throw new RuntimeException(e); } });
        calls.put("fetchJuiceDetail", o -> o.fetchJuiceDetail(c, "1", "k"));
        calls.put("fetchOrderListWithProduct", o -> o.fetchMyArchivedOrderList(c, "0", "k"));
        calls.put("fetchReferralOtp", o -> o.requestReferralOtp(c, "{\"phoneNumber\":\"9876543210\"}", "k"));
        calls.put("verifyReferralCode", o -> o.verifyReferralCode(c, "{\"code\":\"ASHA100\"}", "k"));
        for (Map.Entry<String, Function<OrderApiService, ChainedRequest>> e : calls.entrySet()) {
            String line;
            try {
                ChainedRequest r = run(e.getValue().apply(new OrderApiService()));
                if (r == null) line = "NO ANSWER";
                else line = r.getResponse().getMaxRetries() + " " + r.getResponse().getRequestId() + " data=" + (r.getResponseData() == null ? null : r.getResponseData().getClass().getSimpleName());
            } catch (Throwable t) {
                line = "THREW " + t;
            }
            System.out.println("SWEEP " + e.getKey() + ": " + line);
        }
        server.stop();
    }
}
