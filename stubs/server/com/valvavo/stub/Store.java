/*
 * The data set and state of the backend stand-in (see BackendServer): catalog, users, sessions,
 * bags, coupons, addresses, orders, returns and OTPs, with the rules the shop applies to them.
 * The data comes from the plain files in stubs/data (on the test class path under stubdata/).
 */
package com.valvavo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.valvavo.stub.BackendServer.ApiError;

public class Store {

    public static final long DAY = 24L * 3600 * 1000;

    public static final class Sku {
        public final int skuId;
        public final String label;
        public int inventory;
        public final Product product;

        Sku(Product product, JsonObject o) {
            this.product = product;
            this.skuId = o.get("skuId").getAsInt();
            this.label = o.get("label").getAsString();
            this.inventory = o.get("inventory").getAsInt();
        }
    }

    public static final class Product {
        public int id;
        public String name, brand, category, colour, colourHex, description, video;
        /** The listing's discount type: "1" (or none) a regular discount, others a special one. */
        public String discountType;
        public int mrp, price;
        public final List<Sku> sizes = new ArrayList<>();
        public JsonObject categoryInfo;

        public int discountPercent() {
            return mrp <= 0 ? 0 : Math.round((mrp - price) * 100f / mrp);
        }
    }

    public static final class User {
        public String uidx, userId, password, firstName, lastName, email, phone, gender, dob;
        public boolean phoneVerified;
        public final List<JsonObject> addresses = new ArrayList<>();
        public final List<JsonObject> giftcards = new ArrayList<>();
        public int loyaltyPoints;
        /** Points earned and spent, oldest first: orderId, transactionType (CREDIT or DEBIT), points, createdOn, expiryDate. */
        public final List<JsonObject> loyaltyLog = new ArrayList<>();
        public final List<Integer> wishlist = new ArrayList<>();
        public final List<JsonObject> bankAccounts = new ArrayList<>();
        public final List<JsonObject> savedCards = new ArrayList<>();
        /** Linked wallets by name, each with its balance. */
        public final Map<String, Integer> wallets = new LinkedHashMap<>();
        public Cart cart;
        /** Newsletters the user gets (sales, trends, recommendations) and how often; none at first. */
        public final List<String> newsletters = new ArrayList<>();
        public String newsletterFrequency = "";
        /** The PAYBACK card linked to the user (cardNumber, pin, points, pointsPerRupee), or null. */
        public JsonObject payback;
    }

    public static final class Cart {
        public final String id = UUID.randomUUID().toString();
        /** skuId to quantity, in the order the lines were added. */
        public final Map<Integer, Integer> lines = new LinkedHashMap<>();
        public String coupon;
        public boolean useLoyaltyPoints;
        /** Pay with the user's gift-card balance. */
        public boolean useGiftCard;
        /** The gift-wrap note (to, from, message) when the bag is to be gift wrapped. */
        public JsonObject giftWrap;
        /** Rupees of PAYBACK points redeemed for the bag, taken from the card when the order is placed. */
        public int payback;
    }

    public static final class Session {
        public final String at, rt;
        public String uidx;
        public Cart guestCart = new Cart();
        /** Products viewed in this session, latest first. */
        public final List<Integer> viewed = new ArrayList<>();

        Session(String at, String rt) {
            this.at = at;
            this.rt = rt;
        }
    }

    public static final class Totals {
        public int mrp, subTotal, productDiscount, couponDiscount, shipping, giftWrap, loyalty, giftCard, payback, total, count;
    }

    public static final class OrderItem {
        public long id;
        public Sku sku;
        public int quantity, unitPrice, mrp;
        /** Q confirmed, S shipped, D delivered, IC cancelled; returnStatus LPI (return requested) or EXC (exchanged). */
        public String status = "Q";
        public long updatedOn;
        public String returnStatus;
        public long returnId;
        public String cancelReason;
        public long exchangedFor;
    }

    public static final class Order {
        public long id;
        public String uidx, payment;
        public long createdOn;
        public JsonObject address;
        public final List<OrderItem> items = new ArrayList<>();
        public int couponDiscount, shipping, giftWrap, loyalty, giftCard, payback;
        public String coupon;

        public int total() {
            int t = shipping + giftWrap - couponDiscount - loyalty - giftCard - payback;
            for (OrderItem i : items) t += i.unitPrice * i.quantity;
            return t;
        }
    }

    public static final class Return {
        public long id, orderId, itemId, createdOn;
        public String reason, status, refundMode;
        public boolean exchange;
    }

    public final List<JsonObject> categories = new ArrayList<>();
    public final List<JsonObject> brands = new ArrayList<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<Integer, Sku> skus = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final Map<Long, Return> returns = new LinkedHashMap<>();
    public final Map<String, String> otps = new LinkedHashMap<>();
    /** Gift cards sold and not yet linked to an account, by card number: each with its PIN and value. */
    public final Map<String, JsonObject> issuedGiftcards = new LinkedHashMap<>();
    /** Price guesses per product (the guess-the-price game). */
    public final Map<Integer, List<Integer>> bids = new LinkedHashMap<>();
    public final JsonObject rules;
    /** The remote-config feeds and CMS content (switch.json). */
    public final JsonObject feeds;
    /** Inbox read state per user: notification ids marked read. */
    public final Map<String, List<String>> readNotifications = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 9000;

    Store(JsonObject catalog, JsonObject accounts, JsonObject rules, JsonObject feeds) {
        this.rules = rules;
        this.feeds = feeds;
        for (JsonElement c : catalog.getAsJsonArray("categories")) categories.add(c.getAsJsonObject());
        for (JsonElement b : catalog.getAsJsonArray("brands")) brands.add(b.getAsJsonObject());
        for (JsonElement e : catalog.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = BackendServer.GSON.fromJson(o, Product.class);
            p.sizes.clear();
            for (JsonElement s : o.getAsJsonArray("sizes")) {
                Sku sku = new Sku(p, s.getAsJsonObject());
                p.sizes.add(sku);
                skus.put(sku.skuId, sku);
            }
            p.categoryInfo = category(p.category);
            products.put(p.id, p);
        }
        for (JsonElement e : accounts.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uidx = o.get("uidx").getAsString();
            u.userId = o.get("userId").getAsString();
            u.password = o.get("password").getAsString();
            u.firstName = o.get("firstName").getAsString();
            u.lastName = o.get("lastName").getAsString();
            u.email = o.get("email").getAsString();
            u.phone = o.get("phone").getAsString();
            u.gender = o.get("gender").getAsString();
            u.dob = o.get("dob").getAsString();
            u.phoneVerified = true;
            for (JsonElement a : o.getAsJsonArray("addresses")) u.addresses.add(a.getAsJsonObject());
            for (JsonElement g : o.getAsJsonArray("giftcards")) u.giftcards.add(g.getAsJsonObject());
            for (JsonElement g : o.getAsJsonArray("savedCards")) u.savedCards.add(g.getAsJsonObject());
            if (o.has("bankAccounts")) for (JsonElement b : o.getAsJsonArray("bankAccounts")) u.bankAccounts.add(b.getAsJsonObject());
            u.loyaltyPoints = o.get("loyaltyPoints").getAsInt();
            if (o.has("loyaltyLog")) for (JsonElement l : o.getAsJsonArray("loyaltyLog")) u.loyaltyLog.add(l.getAsJsonObject());
            if (o.has("payback")) u.payback = o.getAsJsonObject("payback");
            for (JsonElement w : o.getAsJsonArray("wishlist")) u.wishlist.add(w.getAsInt());
            u.cart = new Cart();
            if (o.has("cart")) for (JsonElement l : o.getAsJsonArray("cart")) u.cart.lines.put(l.getAsJsonObject().get("skuId").getAsInt(), l.getAsJsonObject().get("quantity").getAsInt());
            users.put(u.uidx, u);
        }
        for (JsonElement g : accounts.getAsJsonArray("issuedGiftcards")) issuedGiftcards.put(g.getAsJsonObject().get("cardNumber").getAsString(), g.getAsJsonObject());
        long now = System.currentTimeMillis();
        for (JsonElement e : accounts.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            User u = users.get(o.get("user").getAsString());
            Order order = new Order();
            order.id = o.get("id").getAsLong();
            order.uidx = u.uidx;
            order.payment = o.get("payment").getAsString();
            order.createdOn = now - o.get("daysAgo").getAsInt() * DAY;
            order.address = address(u, o.get("addressId").getAsLong());
            for (JsonElement i : o.getAsJsonArray("items")) {
                JsonObject io = i.getAsJsonObject();
                OrderItem item = new OrderItem();
                item.id = order.id * 10 + order.items.size() + 1;
                item.sku = skus.get(io.get("skuId").getAsInt());
                item.quantity = io.get("quantity").getAsInt();
                item.unitPrice = item.sku.product.price;
                item.mrp = item.sku.product.mrp;
                item.status = o.get("state").getAsString();
                item.updatedOn = order.createdOn + ("D".equals(item.status) ? 4 * DAY : 0);
                order.items.add(item);
            }
            order.shipping = shippingFor(order.total());
            orders.put(order.id, order);
        }
    }

    /** Loads the shipped data set: from the class path (stubdata/), else from stubs/data. */
    public static Store load() {
        return new Store(read("catalog.json"), read("accounts.json"), read("rules.json"), read("switch.json"));
    }

    private static JsonObject read(String name) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("stubdata/" + name)) {
            String text;
            if (in != null) {
                text = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
            } else {
                text = new String(Files.readAllBytes(new File("stubs/data", name).toPath()), StandardCharsets.UTF_8);
            }
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub data " + name + " missing", e);
        }
    }

    /** Gateway transactions a test marked paid (the payment gateway stand-in answers not paid otherwise). */
    public final java.util.Set<String> paidAtGateway = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public synchronized long newId() {
        return ++nextId;
    }

    public JsonObject category(String key) {
        for (JsonObject c : categories) if (c.get("key").getAsString().equalsIgnoreCase(key)) return c;
        return null;
    }

    // Sessions and tokens.

    /** A new session; a guest one when uidx is null. Its tokens go out in the At/Rt headers. */
    public synchronized Session newSession(String uidx) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""));
        s.uidx = uidx;
        sessions.put(s.at, s);
        return s;
    }

    public synchronized Session session(String at) {
        return at == null ? null : sessions.get(at);
    }

    public synchronized Session refresh(String rt) {
        for (Session s : new ArrayList<>(sessions.values())) {
            if (s.rt.equals(rt)) {
                sessions.remove(s.at);
                Session fresh = newSession(s.uidx);
                fresh.guestCart = s.guestCart;
                return fresh;
            }
        }
        return null;
    }

    /** Checks the password; the guest session's bag, if any, joins the user's bag. */
    public synchronized Session login(String userId, String password, Session guest) {
        User u = findUser(userId);
        if (u == null) throw new ApiError(401, 1003, "No account found for " + userId);
        if (!u.password.equals(password)) throw new ApiError(401, 1004, "Incorrect password");
        Session s = newSession(u.uidx);
        if (guest != null && guest.uidx == null) {
            for (Map.Entry<Integer, Integer> l : guest.guestCart.lines.entrySet()) u.cart.lines.merge(l.getKey(), l.getValue(), Integer::sum);
            sessions.remove(guest.at);
        }
        return s;
    }

    public synchronized User signup(String userId, String password, String firstName, String lastName, String email, String phone, String gender) {
        if (userId == null || userId.isEmpty() || password == null || password.length() < 6) {
            throw new ApiError(400, 1005, "A user id and a password of at least 6 characters are needed");
        }
        if (findUser(userId) != null) throw new ApiError(409, 1006, "An account exists for " + userId);
        User u = new User();
        u.uidx = "u-" + newId();
        u.userId = userId;
        u.password = password;
        u.firstName = firstName == null ? "" : firstName;
        u.lastName = lastName == null ? "" : lastName;
        u.email = email == null ? userId : email;
        u.phone = phone == null ? "" : phone;
        u.gender = gender == null ? "" : gender;
        u.dob = "";
        u.cart = new Cart();
        users.put(u.uidx, u);
        return u;
    }

    public User findUser(String userId) {
        for (User u : users.values()) {
            if (u.userId.equalsIgnoreCase(userId) || u.email.equalsIgnoreCase(userId) || u.phone.equals(userId)) return u;
        }
        return null;
    }

    public synchronized void logout(String at) {
        sessions.remove(at);
    }

    // OTPs.

    /** Issues a fresh OTP for the key (a phone number or a referral code owner). */
    public synchronized String issueOtp(String key) {
        int len = rules.get("otpLength").getAsInt();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(random.nextInt(10));
        otps.put(key, sb.toString());
        return sb.toString();
    }

    /** True once for the OTP last issued for the key. */
    public synchronized boolean checkOtp(String key, String otp) {
        String issued = otps.get(key);
        if (issued == null || !issued.equals(otp)) return false;
        otps.remove(key);
        return true;
    }

    // The bag.

    public synchronized void addToCart(Cart cart, int skuId, int quantity) {
        Sku sku = skus.get(skuId);
        if (sku == null) throw new ApiError(400, 2001, "Unknown size " + skuId);
        int wanted = cart.lines.getOrDefault(skuId, 0) + quantity;
        if (wanted > sku.inventory) throw new ApiError(400, 2002, "Only " + sku.inventory + " left in size " + sku.label);
        cart.lines.put(skuId, wanted);
    }

    public synchronized void setQuantity(Cart cart, int skuId, int quantity) {
        if (!cart.lines.containsKey(skuId)) throw new ApiError(400, 2003, "Item not in bag");
        if (quantity <= 0) {
            cart.lines.remove(skuId);
            return;
        }
        Sku sku = skus.get(skuId);
        if (quantity > sku.inventory) throw new ApiError(400, 2002, "Only " + sku.inventory + " left in size " + sku.label);
        cart.lines.put(skuId, quantity);
    }

    /** Swaps a line to another size of the same product, keeping its quantity. */
    public synchronized void changeSize(Cart cart, int oldSku, int newSku) {
        Integer q = cart.lines.remove(oldSku);
        if (q == null) throw new ApiError(400, 2003, "Item not in bag");
        cart.lines.merge(newSku, q, Integer::sum);
    }

    public synchronized void removeFromCart(Cart cart, int skuId) {
        if (cart.lines.remove(skuId) == null) throw new ApiError(400, 2003, "Item not in bag");
    }

    public JsonObject coupon(String code) {
        if (code == null) return null;
        for (JsonElement e : rules.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The coupon rule: an unexpired coupon applies to a bag whose selling price reaches its
     * minimum; "percent" takes that share of it, capped at maxDiscount, "flat" its value, never
     * more than the bag. Returns 0 when it does not apply.
     */
    public int couponBenefit(JsonObject c, int subTotal) {
        if (c == null || c.get("expiresInDays").getAsInt() < 0 || subTotal < c.get("minBag").getAsInt()) return 0;
        int benefit;
        if ("percent".equals(c.get("type").getAsString())) {
            benefit = subTotal * c.get("value").getAsInt() / 100;
            if (c.has("maxDiscount")) benefit = Math.min(benefit, c.get("maxDiscount").getAsInt());
        } else {
            benefit = c.get("value").getAsInt();
        }
        return Math.min(benefit, subTotal);
    }

    public synchronized void applyCoupon(Cart cart, String code) {
        JsonObject c = coupon(code);
        if (c == null) throw new ApiError(400, 3001, "Invalid coupon code " + code);
        if (c.get("expiresInDays").getAsInt() < 0) throw new ApiError(400, 3002, "Coupon " + code + " has expired");
        int sub = totals(cart, null).subTotal;
        if (couponBenefit(c, sub) <= 0) {
            throw new ApiError(400, 3003, "Coupon " + code + " needs a bag of Rs. " + c.get("minBag").getAsInt() + " or more");
        }
        cart.coupon = c.get("code").getAsString();
    }

    public int shippingFor(int amount) {
        JsonObject s = rules.getAsJsonObject("shipping");
        return amount <= 0 || amount >= s.get("freeAbove").getAsInt() ? 0 : s.get("charge").getAsInt();
    }

    /**
     * Bag totals: mrp and selling price summed over the lines, the coupon's benefit on the selling
     * price, shipping when what is left is under the free-shipping mark, loyalty points (one point
     * a rupee) when chosen, the gift-card balance when chosen, PAYBACK points redeemed. A coupon that no
     * longer applies counts nothing.
     */
    public synchronized Totals totals(Cart cart, User user) {
        Totals t = new Totals();
        for (Map.Entry<Integer, Integer> l : cart.lines.entrySet()) {
            if (skus.get(l.getKey()).inventory <= 0) continue; // a sold-out size is neither counted nor charged
            Product p = skus.get(l.getKey()).product;
            t.mrp += p.mrp * l.getValue();
            t.subTotal += p.price * l.getValue();
            t.count += l.getValue();
        }
        t.productDiscount = t.mrp - t.subTotal;
        t.couponDiscount = couponBenefit(coupon(cart.coupon), t.subTotal);
        int afterCoupon = t.subTotal - t.couponDiscount;
        t.shipping = shippingFor(afterCoupon);
        t.giftWrap = cart.giftWrap == null ? 0 : rules.get("giftWrapCharge").getAsInt();
        t.total = afterCoupon + t.shipping + t.giftWrap;
        if (cart.useLoyaltyPoints && user != null) {
            t.loyalty = Math.min(user.loyaltyPoints, t.total);
            t.total -= t.loyalty;
        }
        if (cart.useGiftCard && user != null) {
            t.giftCard = Math.min(giftCardBalance(user), t.total);
            t.total -= t.giftCard;
        }
        t.payback = Math.min(cart.payback, t.total);
        t.total -= t.payback;
        return t;
    }

    /** What is left on the user's gift cards that have not expired. */
    public int giftCardBalance(User u) {
        int balance = 0;
        for (JsonObject g : u.giftcards) if (g.get("expiry").getAsLong() >= System.currentTimeMillis()) balance += g.get("balance").getAsInt();
        return balance;
    }

    // Addresses.

    public JsonObject address(User u, long id) {
        for (JsonObject a : u.addresses) if (a.get("id").getAsLong() == id) return a;
        return null;
    }

    /** Adds or edits (when id is set) an address; a default one clears the others' flag. */
    public synchronized JsonObject saveAddress(User u, JsonObject in, Long id) {
        for (String f : new String[]{"name", "mobile", "streetAddress", "city", "pincode"}) {
            if (!in.has(f) || in.get(f).isJsonNull() || in.get(f).getAsString().trim().isEmpty()) {
                throw new ApiError(400, 4001, "Address " + f + " is required");
            }
        }
        if (!in.get("pincode").getAsString().matches("\\d{6}")) throw new ApiError(400, 4002, "Pincode must have 6 digits");
        JsonObject a = id == null ? null : address(u, id);
        if (id != null && a == null) throw new ApiError(404, 4003, "No address " + id);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", newId());
            u.addresses.add(a);
        }
        for (String f : new String[]{"name", "mobile", "email", "streetAddress", "locality", "city", "pincode", "addressType"}) {
            if (in.has(f) && !in.get(f).isJsonNull()) a.add(f, in.get(f));
        }
        if (in.has("state") && in.get("state").isJsonObject()) a.add("state", in.get("state"));
        boolean makeDefault = (in.has("isDefault") && "true".equalsIgnoreCase(in.get("isDefault").getAsString())) || u.addresses.size() == 1;
        if (makeDefault) for (JsonObject o : u.addresses) o.addProperty("isDefault", o == a);
        else if (!a.has("isDefault")) a.addProperty("isDefault", false);
        return a;
    }

    public synchronized void deleteAddress(User u, long id) {
        JsonObject a = address(u, id);
        if (a == null) throw new ApiError(404, 4003, "No address " + id);
        u.addresses.remove(a);
        if (a.get("isDefault").getAsBoolean() && !u.addresses.isEmpty()) u.addresses.get(0).addProperty("isDefault", true);
    }

    // Orders.

    /** Places the user's bag as an order to the address: stock is taken and the bag emptied. */
    public synchronized Order placeOrder(User u, long addressId, String payment) {
        Cart cart = u.cart;
        if (totals(cart, u).count == 0) throw new ApiError(400, 5001, "The bag is empty");
        JsonObject a = address(u, addressId);
        if (a == null) throw new ApiError(400, 5002, "Choose a delivery address");
        for (Map.Entry<Integer, Integer> l : cart.lines.entrySet()) {
            Sku sku = skus.get(l.getKey());
            if (sku.inventory > 0 && sku.inventory < l.getValue()) throw new ApiError(400, 2002, sku.product.name + " size " + sku.label + " is sold out");
        }
        Totals t = totals(cart, u);
        Order o = new Order();
        o.id = 7000000 + newId();
        o.uidx = u.uidx;
        o.payment = payment;
        o.createdOn = System.currentTimeMillis();
        o.address = a.deepCopy();
        o.coupon = cart.coupon;
        o.couponDiscount = t.couponDiscount;
        o.shipping = t.shipping;
        o.loyalty = t.loyalty;
        o.giftCard = t.giftCard;
        o.payback = t.payback;
        for (Map.Entry<Integer, Integer> l : cart.lines.entrySet()) {
            Sku sku = skus.get(l.getKey());
            if (sku.inventory <= 0) continue; // a sold-out size stays out of the order, as out of the totals
            sku.inventory -= l.getValue();
            OrderItem item = new OrderItem();
            item.id = o.id * 10 + o.items.size() + 1;
            item.sku = sku;
            item.quantity = l.getValue();
            item.unitPrice = sku.product.price;
            item.mrp = sku.product.mrp;
            item.updatedOn = o.createdOn;
            o.items.add(item);
        }
        if (cart.useLoyaltyPoints) {
            u.loyaltyPoints -= t.loyalty;
            JsonObject spent = new JsonObject();
            spent.addProperty("orderId", String.valueOf(o.id));
            spent.addProperty("transactionType", "DEBIT");
            spent.addProperty("points", t.loyalty);
            spent.addProperty("createdOn", o.createdOn);
            u.loyaltyLog.add(spent);
        }
        // the gift-card part is taken from the cards in the order they were added
        int left = t.giftCard;
        for (JsonObject g : u.giftcards) {
            if (left == 0 || g.get("expiry").getAsLong() < System.currentTimeMillis()) continue;
            int take = Math.min(left, g.get("balance").getAsInt());
            g.addProperty("balance", g.get("balance").getAsInt() - take);
            left -= take;
        }
        if (t.payback > 0) {
            u.payback.addProperty("points", u.payback.get("points").getAsInt() - t.payback * u.payback.get("pointsPerRupee").getAsInt());
        }
        o.giftWrap = t.giftWrap;
        cart.lines.clear();
        cart.coupon = null;
        cart.useLoyaltyPoints = false;
        cart.useGiftCard = false;
        cart.giftWrap = null;
        cart.payback = 0;
        orders.put(o.id, o);
        return o;
    }

    public Order order(User u, long id) {
        Order o = orders.get(id);
        if (o == null || !o.uidx.equals(u.uidx)) throw new ApiError(404, 5003, "No order " + id);
        return o;
    }

    public List<Order> orders(User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.uidx.equals(u.uidx)) out.add(0, o);
        return out;
    }

    public static boolean cancellable(OrderItem i) {
        return "Q".equals(i.status) || "WP".equals(i.status) || "PK".equals(i.status);
    }

    public boolean returnable(OrderItem i) {
        long window = rules.get("returnWindowDays").getAsInt() * DAY;
        return "D".equals(i.status) && i.returnStatus == null && System.currentTimeMillis() - i.updatedOn <= window;
    }

    /** Cancels the given items (all cancellable ones when none are named); stock goes back. */
    public synchronized List<OrderItem> cancel(Order o, List<Long> itemIds, String reason) {
        List<OrderItem> done = new ArrayList<>();
        for (OrderItem i : o.items) {
            if (!itemIds.isEmpty() && !itemIds.contains(i.id)) continue;
            if (!cancellable(i)) {
                if (!itemIds.isEmpty()) throw new ApiError(400, 5004, "Item " + i.id + " can no longer be cancelled");
                continue;
            }
            i.status = "IC";
            i.cancelReason = reason;
            i.updatedOn = System.currentTimeMillis();
            i.sku.inventory += i.quantity;
            done.add(i);
        }
        if (done.isEmpty()) throw new ApiError(400, 5004, "Nothing in order " + o.id + " can be cancelled");
        return done;
    }

    /** Opens a return for a delivered item inside the return window. */
    public synchronized Return createReturn(Order o, long itemId, String reason, String refundMode) {
        OrderItem i = item(o, itemId);
        if (!returnable(i)) throw new ApiError(400, 6001, "Item " + itemId + " cannot be returned");
        Return r = new Return();
        r.id = newId();
        r.orderId = o.id;
        r.itemId = i.id;
        r.reason = reason;
        r.refundMode = refundMode == null ? "ORIGINAL" : refundMode;
        r.status = "LPI";
        r.createdOn = System.currentTimeMillis();
        i.returnStatus = "LPI";
        i.returnId = r.id;
        returns.put(r.id, r);
        return r;
    }

    /** Exchanges a delivered item for another size of the same product: a new order ships it. */
    public synchronized Order exchange(User u, Order o, long itemId, int newSkuId, String reason) {
        OrderItem i = item(o, itemId);
        if (!returnable(i)) throw new ApiError(400, 6002, "Item " + itemId + " cannot be exchanged");
        Sku sku = skus.get(newSkuId);
        if (sku == null || sku.product != i.sku.product) throw new ApiError(400, 6003, "Exchange needs another size of the same product");
        if (sku.inventory < i.quantity) throw new ApiError(400, 2002, "Size " + sku.label + " is sold out");
        Order ex = new Order();
        ex.id = 7000000 + newId();
        ex.uidx = u.uidx;
        ex.payment = "exchange";
        ex.createdOn = System.currentTimeMillis();
        ex.address = o.address.deepCopy();
        OrderItem n = new OrderItem();
        n.id = ex.id * 10 + 1;
        n.sku = sku;
        n.quantity = i.quantity;
        n.unitPrice = 0;
        n.mrp = sku.product.mrp;
        n.updatedOn = ex.createdOn;
        ex.items.add(n);
        sku.inventory -= i.quantity;
        orders.put(ex.id, ex);
        Return r = new Return();
        r.id = newId();
        r.orderId = o.id;
        r.itemId = i.id;
        r.reason = reason;
        r.exchange = true;
        r.status = "LPI";
        r.createdOn = ex.createdOn;
        returns.put(r.id, r);
        i.returnStatus = "EXC";
        i.returnId = r.id;
        i.exchangedFor = ex.id;
        return ex;
    }

    public OrderItem item(Order o, long itemId) {
        for (OrderItem i : o.items) if (i.id == itemId || i.sku.skuId == itemId) return i;
        throw new ApiError(404, 5005, "No item " + itemId + " in order " + o.id);
    }
}
