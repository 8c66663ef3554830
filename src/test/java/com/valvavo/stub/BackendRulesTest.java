package com.valvavo.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvavo.stub.BackendServer.ApiError;
import com.valvavo.stub.Store.Cart;
import com.valvavo.stub.Store.Order;
import com.valvavo.stub.Store.OrderItem;
import com.valvavo.stub.Store.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The stand-in backend's rules that the bag, checkout, order and login jobs rest on. */
public class BackendRulesTest {

    private BackendServer server;
    private Store store;
    private User asha;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        store = server.store();
        // Looked up in the seed data. orderStates uses its cart and orders, and the HTTP test logs
        // in with the same account.
        asha = store.findUser("asha@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bagTotalsAndCouponRule() {
        Cart cart = new Cart();
        store.addToCart(cart, 100101, 1);                   // 479 (mrp 799)
        // With null as the second argument, productDiscount 320 is 799 - 479, and the total 578 is
        // 479 plus 99 shipping.
        Store.Totals t = store.totals(cart, null);
        assertEquals(479, t.subTotal);
        assertEquals(320, t.productDiscount);
        assertEquals(99, t.shipping);                       // under the free-shipping mark
        assertEquals(578, t.total);
        // The refusal is an ApiError whose httpCode is 400, because the bag holds only 479.
        try {
            store.applyCoupon(cart, "FIRST10");              // needs a bag of 999
            fail("coupon applied under its minimum");
        } catch (ApiError e) {
            assertEquals(400, e.httpCode);
        }
        store.addToCart(cart, 300201, 2);                   // + 2 x 2449
        store.applyCoupon(cart, "FIRST10");
        // The subtotal is 479 + 2 x 2449 = 5377. Ten percent would be 537.70, so the cap gives
        // 300, shipping drops to 0 above the free-shipping mark, and 5377 - 300 = 5077.
        t = store.totals(cart, null);
        assertEquals(5377, t.subTotal);
        assertEquals(300, t.couponDiscount);                // 10% capped at 300
        assertEquals(0, t.shipping);
        assertEquals(5077, t.total);
        store.removeFromCart(cart, 300201);                 // back under the minimum: coupon counts nothing
        assertEquals(0, store.totals(cart, null).couponDiscount);
        // Stock rules are reported in ApiError.code, here 2002, separately from the HTTP status in
        // httpCode.
        try {
            store.addToCart(cart, 100103, 1);               // size L is sold out
            fail("sold-out size added");
        } catch (ApiError e) {
            assertEquals(2002, e.code);
        }
    }

    @Test
    public void orderStates() {
        int stock = store.skus.get(100201).inventory;
        store.addToCart(asha.cart, 100201, 2);
        // Placing the order takes both units out of the cart and the inventory, and the new item
        // starts in state Q.
        Order o = store.placeOrder(asha, 501, "cod");
        assertTrue(asha.cart.lines.isEmpty());
        assertEquals(stock - 2, store.skus.get(100201).inventory);
        assertEquals("Q", o.items.get(0).status);
        // An empty id list still cancels the order's item: its state becomes IC and the two units
        // go back into stock.
        store.cancel(o, Collections.<Long>emptyList(), "1");
        assertEquals("IC", o.items.get(0).status);
        assertEquals(stock, store.skus.get(100201).inventory);
        try {
            store.createReturn(o, o.items.get(0).id, "11", null);
            fail("cancelled item returned");
        } catch (ApiError e) {
            assertEquals(6001, e.code);
        }
        // Seeded order 7000001 is the delivered one. Its items can't be cancelled (5004), but they
        // can be exchanged or returned.
        Order delivered = store.orders.get(7000001L);
        OrderItem shirt = delivered.items.get(0);
        try {
            store.cancel(delivered, Collections.singletonList(shirt.id), "1");
            fail("delivered item cancelled");
        } catch (ApiError e) {
            assertEquals(5004, e.code);
        }
        // Exchanging the first item for SKU 100101 marks it EXC and yields a new order whose item
        // starts in Q. A return of the second item starts in LPI.
        Order ex = store.exchange(asha, delivered, shirt.id, 100101, "21");
        assertEquals("EXC", shirt.returnStatus);
        assertEquals(100101, ex.items.get(0).sku.skuId);
        assertEquals("Q", ex.items.get(0).status);
        assertEquals("LPI", store.createReturn(delivered, delivered.items.get(1).id, "11", null).status);
    }

    /**
     * A wrong key and a missing token both get 401. The right key returns a token in the At
     * response header, which call sends back in the at request header, since HTTP header names
     * ignore case. Appending one character to the token gets 401 again.
     */
    @Test
    public void loginIssuesTheTokenLaterCallsNeed() throws Exception {
        assertEquals(401, call("POST", "/auth/v1/login", "{\"userId\":\"asha@example.com\",\"accessKey\":\"wrong\"}", null).getResponseCode());
        assertEquals(401, call("POST", "/v1/user/orders", "{\"page\":0}", null).getResponseCode());
        HttpURLConnection login = call("POST", "/auth/v1/login", "{\"userId\":\"asha@example.com\",\"accessKey\":\"secret123\"}", null);
        assertEquals(200, login.getResponseCode());
        String at = login.getHeaderField("At");
        assertNotNull(at);
        HttpURLConnection orders = call("POST", "/v1/user/orders", "{\"page\":0}", at);
        assertEquals(200, orders.getResponseCode());
        JsonObject body = new JsonParser().parse(read(orders.getInputStream())).getAsJsonObject();
        assertEquals(2, body.get("totalOrders").getAsInt());
        assertEquals(401, call("POST", "/v1/user/orders", "{\"page\":0}", at + "x").getResponseCode());
    }

    /**
     * Every request carries a body, even the login. getResponseCode reports 401 as a number
     * instead of throwing, which lets the tests assert on it.
     */
    private HttpURLConnection call(String method, String path, String body, String at) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (at != null) c.setRequestProperty("at", at);
        // getOutputStream throws unless output is enabled first.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /**
     * Collects the whole stream in memory and decodes it as UTF-8. The loop stops when read
     * returns -1.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
