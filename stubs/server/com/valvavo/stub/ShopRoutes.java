/*
 * Shop API of the backend stand-in (see BackendServer): catalog, search, product, bag, coupons,
 * wishlist, addresses, login and OTP, profile, gift cards, orders, returns and exchanges. Each
 * answer is shaped as the app's parser for that call reads it.
 */
package com.valvavo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvavo.stub.BackendServer.ApiError;
import com.valvavo.stub.BackendServer.Call;
import com.valvavo.stub.BackendServer.Reply;
import com.valvavo.stub.Store.Cart;
import com.valvavo.stub.Store.Order;
import com.valvavo.stub.Store.OrderItem;
import com.valvavo.stub.Store.Product;
import com.valvavo.stub.Store.Return;
import com.valvavo.stub.Store.Session;
import com.valvavo.stub.Store.Sku;
import com.valvavo.stub.Store.Totals;
import com.valvavo.stub.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.valvavo.stub.BackendServer.arr;
import static com.valvavo.stub.BackendServer.obj;

/**
 * Serves the app's shop calls from the Store and builds each reply with the JSON helpers at the
 * end of the class, in place of the real shop backend.
 */
class ShopRoutes {
    /** Prepaid orders waiting at the gateway stand-in, by transaction; a test may mark one paid. */
    static final java.util.Map<String, Object[]> PENDING = new java.util.concurrent.ConcurrentHashMap<>();


    private final BackendServer server;
    private final Store store;

    ShopRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    // Sessions: the At header names the session; guests get one on their first bag call.

    Session session(Call c, boolean create) {
        Session s = store.session(c.header("At"));
        if (s == null && create) {
            s = store.newSession(null);
            giveTokens(c, s);
        }
        return s;
    }

    static void giveTokens(Call c, Session s) {
        c.setHeader("At", s.at);
        c.setHeader("Rt", s.rt);
        c.setHeader("x-valvavo-isloggedin", String.valueOf(s.uidx != null));
    }

    /** The logged-in user of the call, or a 401 the app's authenticator answers. */
    User user(Call c) {
        Session s = session(c, false);
        if (s == null || s.uidx == null) throw new ApiError(401, 401, "Please log in");
        return store.users.get(s.uidx);
    }

    Cart cart(Call c) {
        Session s = session(c, true);
        return s.uidx == null ? s.guestCart : store.users.get(s.uidx).cart;
    }

    void register() {
        // login, tokens, OTP
        server.route("/auth/v1/login", this::login);
        server.route("/auth/v1/signup", c -> {
            User u = store.signup(c.param("userId"), c.param("accessKey"), c.param("firstName"), c.param("lastName"),
                    c.param("email"), c.param("phoneNumber"), c.param("gender"));
            Session s = store.login(u.userId, u.password, session(c, false));
            giveTokens(c, s);
            JsonObject p = profile(u);
            p.addProperty("isNewUser", true);
            return p;
        });
        server.route("/auth/v1/fblogin", c -> {
            // The accessToken is a Facebook user token: the shop asks Facebook's Graph API (the stand-in
            // set with setFacebookGraph) whose it is, server to server, and logs in the account of its email.
            JsonObject person = askGraph("/v3.2/me?fields=id,email&access_token="
                    + java.net.URLEncoder.encode(String.valueOf(first(c, "accessToken")), java.nio.charset.StandardCharsets.UTF_8));
            User u = person == null || !person.has("email") ? null : store.findUser(person.get("email").getAsString());
            if (u == null) throw new ApiError(401, 1010, "Facebook sign-in failed: no account for this Facebook login");
            Session s = store.login(u.userId, u.password, session(c, false));
            giveTokens(c, s);
            return profile(u);
        });
        server.route("/auth/v1/glogin", c -> {
            // The idToken is a Google ID token (a JWT); its payload names the account's email. Checking
            // Google's signature is left to the real backend: this stand-in only reads the claim.
            String[] jwt = String.valueOf(first(c, "idToken")).split("\\.");
            User u = null;
            try {
                JsonObject claims = new com.google.gson.JsonParser().parse(new String(
                        java.util.Base64.getUrlDecoder().decode(jwt[1]), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                u = store.findUser(first(claims, "email"));
            } catch (RuntimeException ignored) {
                // no token, or not a JWT: refused below
            }
            if (u == null) throw new ApiError(401, 1011, "Google sign-in failed: no account for this Google token");
            Session s = store.login(u.userId, u.password, session(c, false));
            giveTokens(c, s);
            return profile(u);
        });
        server.route("/auth/v1/guestSignup", c -> {
            Session s = session(c, true);
            giveTokens(c, s);
            return obj("uidx", "", "userType", "guest");
        });
        server.route("/auth/v1/forgetpassword", c -> {
            User u = store.findUser(String.valueOf(c.param("userId")));
            if (u == null) throw new ApiError(404, 1003, "No account found for " + c.param("userId"));
            store.issueOtp(u.uidx);
            return obj("message", "A reset code was sent to " + u.email);
        });
        server.route("/auth/v1/signout", c -> {
            store.logout(c.header("At"));
            return obj("message", "Logged out");
        });
        server.route("/auth/v1/token", c -> {
            Session s = session(c, false);
            if (s == null) s = store.refresh(String.valueOf(c.header("Rt")));
            if (s == null) s = store.newSession(null);
            giveTokens(c, s);
            return obj("loggedIn", s.uidx != null);
        });
        server.route("/auth/v1/refresh", c -> {
            Session s = store.refresh(String.valueOf(c.header("Rt")));
            if (s == null) throw new ApiError(401, 401, "Session expired, log in again");
            giveTokens(c, s);
            return obj("loggedIn", s.uidx != null);
        });
        server.route("/auth/v1/addphone|/v1/user/referral/getotp|/v1/account/code/sendSMS|/v1/checkout/mobile/sms", c -> {
            String phone = phoneOf(c);
            if (phone == null || !phone.matches("\\d{10}")) throw new ApiError(400, 1020, "Enter a 10-digit mobile number");
            store.issueOtp(phone);
            return obj("code", 200, "httpCode", 200, "message", "OTP sent to " + phone);
        });
        server.route("/auth/v1/verifyotp|/v1/user/referral/verifyotp|/v1/checkout/mobile/verify", c -> {
            String phone = phoneOf(c);
            String otp = first(c, "otp", "code", "OTP");
            if (!store.checkOtp(phone, otp)) throw new ApiError(400, 1021, "Incorrect OTP");
            Session s = session(c, false);
            if (s != null && s.uidx != null) {
                User u = store.users.get(s.uidx);
                u.phone = phone;
                u.phoneVerified = true;
            }
            // the app puts the applied code in place of <code>
            if (c.path.contains("referral")) return obj("code", 200, "httpCode", 200, "message", "Referral code <code> applied: Rs. 100 is on its way");
            return obj("code", 200, "httpCode", 200, "message", "Mobile number verified");
        });
        server.route("/v1/user/referral/verifycode", c -> {
            String code = first(c, "code", "referralCode");
            User owner = null;
            for (User u : store.users.values()) if (referralCode(u).equalsIgnoreCase(code)) owner = u;
            if (owner == null) throw new ApiError(400, 1030, "Invalid referral code");
            return obj("code", 200, "httpCode", 200, "message", "Referral code of " + owner.firstName + " applied");
        });
        server.route("/v1/user/referral/code/me|/v1/referral/code", c -> {
            User u = user(c);
            String code = referralCode(u);
            String link = c.base() + "/r/" + code;
            return obj("code", code, "description", "Invite friends: both of you get Rs. 100", "image", c.base() + "/img/referral.png",
                    "shareLink", link, "shareMessage", "Join me on the shop with code " + code + ": " + link);
        });
        server.route("/v1/referral/history", c -> {
            // the user's gift credits: each card added, and what was spent from it
            User u = user(c);
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd MMM yyyy", Locale.US);
            JsonArray added = new JsonArray();
            JsonArray spent = new JsonArray();
            int balance = 0;
            for (JsonObject g : u.giftcards) {
                String card = g.get("cardNumber").getAsString();
                String last4 = "XXXX " + card.substring(card.length() - 4);
                boolean expired = g.get("expiry").getAsLong() < System.currentTimeMillis();
                if (!expired) balance += g.get("balance").getAsInt();
                added.add(obj("date", day.format(new Date(g.get("added_at").getAsLong())), "type", "credit", "amount", g.get("amount").getAsString(),
                        "status", expired ? "EXPIRED" : "ACTIVE", "description", "Gift card " + last4 + " added", "reference", card));
                int used = g.get("amount").getAsInt() - g.get("balance").getAsInt();
                if (used > 0) spent.add(obj("type", "debit", "amount", String.valueOf(used), "status", "DONE",
                        "description", "Spent from gift card " + last4, "reference", card));
            }
            return obj("statusMessage", "You have Rs. " + balance + " of gift credits to spend",
                    "giftCards", obj("headline", "Gift cards", "entries", added), "transactions", obj("headline", "Spent", "entries", spent));
        });

        // profile and account
        server.route("/v1/user/profile", c -> {
            User u = user(c);
            if (c.json != null && c.json.isJsonObject()) {
                JsonObject b = c.json.getAsJsonObject();
                if (b.has("firstName")) u.firstName = b.get("firstName").getAsString();
                if (b.has("lastName")) u.lastName = b.get("lastName").getAsString();
                if (b.has("gender")) u.gender = b.get("gender").getAsString();
                if (b.has("dob")) u.dob = b.get("dob").getAsString();
            }
            JsonObject p = profile(u);
            String[] fields = {u.firstName, u.lastName, u.email, u.phone, u.gender, u.dob};
            int filled = 0;
            for (String f : fields) if (f != null && !f.isEmpty()) filled++;
            int pct = filled * 100 / fields.length;
            p.add("data", obj("accuracy", obj("accuracy_value", pct, "text", "Your profile is " + pct + "% complete")));
            return p;
        });
        server.route("/v1/user/profile/loyaltypoints", c -> {
            User u = user(c);
            return obj("activePoints", u.loyaltyPoints, "conversionFactor", 1, "loyaltyPointsTransactionLogModel", arr(u.loyaltyLog.toArray()));
        });
        server.route("/v1/user/giftcard", c -> {
            User u = user(c);
            String card = first(c, "cardNumber", "card_no", "giftCardNumber");
            JsonObject linked = null;
            if (card != null) {
                String pin = first(c, "pin", "cardPin");
                JsonObject issued = store.issuedGiftcards.get(card);
                if (issued == null || !issued.get("pin").getAsString().equals(pin)) throw new ApiError(400, 7001, "Invalid gift card or PIN");
                for (JsonObject g : u.giftcards) if (g.get("cardNumber").getAsString().equals(card)) throw new ApiError(400, 7002, "Gift card already added");
                linked = obj("giftcard_id", "gc-" + store.newId(), "cardNumber", card, "amount", issued.get("amount"), "balance", issued.get("amount"),
                        "expiry", System.currentTimeMillis() + 365 * Store.DAY, "added_at", System.currentTimeMillis());
                u.giftcards.add(linked);
            }
            int balance = 0;
            JsonArray list = new JsonArray();
            boolean expired = "true".equals(c.query.get("isExpired"));
            for (JsonObject g : u.giftcards) {
                boolean isExpired = g.get("expiry").getAsLong() < System.currentTimeMillis();
                if (!isExpired) balance += g.get("balance").getAsInt();
                if (isExpired == expired) list.add(g);
            }
            // a card just linked: its balance and expiry, as the link's parser reads them
            return linked == null ? obj("giftcards", list, "totalBalance", balance)
                    : obj("giftcards", list, "totalBalance", balance, "amount", obj("balance", linked.get("balance")), "expiry", linked.get("expiry"));
        });
        server.route("/v1/user/giftcard/transactions", c -> {
            User u = user(c);
            JsonArray tx = new JsonArray();
            for (JsonObject g : u.giftcards) {
                int used = g.get("amount").getAsInt() - g.get("balance").getAsInt();
                if (used > 0) tx.add(obj("cardNumber", g.get("cardNumber"), "amount", used, "type", "DEBIT", "time", g.get("added_at")));
            }
            return obj("transactions", tx);
        });
        server.route("/v1/user/slot", c -> obj("uidx", c.header("uidx"), "slot", Math.abs(String.valueOf(c.header("uidx")).hashCode()) % 100));

        // catalog and search
        server.route("/v1/search/autosuggest", c -> {
            String q = String.valueOf(c.param("q")).toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonObject cat : store.categories) {
                if (cat.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) out.add(obj("label", cat.get("name"), "url", cat.get("key")));
            }
            for (JsonObject b : store.brands) {
                if (b.get("name").getAsString().toLowerCase(Locale.ROOT).startsWith(q)) out.add(obj("label", b.get("name"), "url", slug(b.get("name").getAsString())));
            }
            return obj("data", out, "q", q);
        });
        server.route("/v1/search/trending", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject cat : store.categories) out.add(cat.get("name"));
            return obj("search", out);
        });
        server.route("/v1/search(?:/(.*))?", this::search);
        server.route("/v1/product/lookup/skutostyleid", c -> {
            JsonObject data = new JsonObject();
            for (String part : String.valueOf(c.param("sku")).split("[^0-9]+")) {
                Sku sku = part.isEmpty() ? null : store.skus.get(Integer.parseInt(part));
                if (sku != null) data.add(part, obj("simples", arr(obj("styleID", String.valueOf(sku.product.id), "skuId", sku.skuId))));
            }
            if (data.size() == 0) throw new ApiError(404, 2001, "Unknown size " + c.param("sku"));
            return obj("data", data);
        });
        server.route("/v1/product/(\\d+)(?:/.*)?|/v1/products/(\\d+)|/v1/lookup/product/(\\d+)", c -> {
            Product p = product(c.group(1) != null ? c.group(1) : c.group(2) != null ? c.group(2) : c.group(3));
            Session s = session(c, false);
            if (s != null) {
                s.viewed.remove(Integer.valueOf(p.id));
                s.viewed.add(0, p.id);
            }
            return obj("style", style(c, p));
        });
        server.route("/v1/sizechart/(\\d+)", c -> obj("sizes", sizes(product(c.group(1)))));
        server.route("/v1/products/showmore/(\\d+)", c -> showMeMore(product(c.group(1))));
        server.route("/v1/products/tat|/v1/serviceability/check", c -> {
            JsonObject pin = pincode(first(c, "pincode", "pin"));
            return obj("serviceable", pin != null, "pincode", first(c, "pincode", "pin"), "minDays", 2, "maxDays", pin == null ? 0 : 5);
        });
        // One group per requested type: "cross"/"complete" types take other categories, the rest the same one.
        server.route("/v1/recommendations", c -> {
            JsonObject b = c.bodyObject();
            JsonArray ids = b.has("styleIds") && b.get("styleIds").isJsonArray() ? b.getAsJsonArray("styleIds") : new JsonArray();
            JsonArray types = b.has("recommendationType") && b.get("recommendationType").isJsonArray() ? b.getAsJsonArray("recommendationType") : arr("recommended_for_you");
            JsonArray groups = new JsonArray();
            for (JsonElement type : types) {
                String name = type.getAsString();
                boolean other = name.toLowerCase(Locale.ROOT).contains("cross") || name.toLowerCase(Locale.ROOT).contains("complete");
                JsonArray list = new JsonArray();
                List<Product> seen = new ArrayList<>();
                for (JsonElement id : ids) {
                    Product origin = store.products.get(intOf(id.getAsString()));
                    if (origin == null) continue;
                    seen.add(origin);
                    for (Product p : store.products.values()) {
                        if (p != origin && !seen.contains(p) && p.category.equals(origin.category) != other) {
                            seen.add(p);
                            list.add(recommendation(c, p));
                        }
                    }
                }
                groups.add(obj(name, list));
            }
            return obj("recommendations", groups);
        });
        server.route("/v1/crosssellcat", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject cat : store.categories) out.add(obj("title", cat.get("name"), "url", cat.get("key"), "image", c.base() + "/img/cat-" + cat.get("key").getAsString() + ".png"));
            return obj("articles", out);
        });
        server.route("/v1/brand|/assorted/v1/topbrands", c -> {
            JsonArray out = new JsonArray();
            String cat = c.query.get("catName");
            for (JsonObject b : store.brands) {
                String name = b.get("name").getAsString();
                int count = 0;
                for (Product p : store.products.values()) if (p.brand.equals(name) && (cat == null || cat.isEmpty() || p.category.equalsIgnoreCase(cat))) count++;
                if (count > 0) out.add(obj("name", name, "url", slug(name), "image", c.base() + "/img/brand-" + slug(name) + ".png", "count", count));
            }
            return obj("brands", out, "data", out);
        });
        server.route("/assorted/v1/urlrouter", c -> {
            String path = String.valueOf(c.param("path")).replaceAll("^/+|/+$", "");
            return obj("data", obj("f", String.valueOf(c.query.getOrDefault("filters", "")), "rf", obj("start", 0, "end", 24), "q", path));
        });
        server.route("/assorted/v1/visualfilter", c -> {
            // the facet to suggest: the first attribute the catalog left unselected, with its values among
            // the products of the given genders and article types; "image" is the start of each value's
            // picture on the image host (the app adds the value and ".jpg")
            String facet = String.valueOf(c.query.getOrDefault("unselectedfilters", "")).split(",")[0];
            if (facet.isEmpty()) facet = "Brand";
            List<String> genders = Arrays.asList(String.valueOf(c.query.getOrDefault("gender", "")).toLowerCase(Locale.ROOT).split(","));
            List<String> types = Arrays.asList(String.valueOf(c.query.getOrDefault("articletypes", "")).toLowerCase(Locale.ROOT).split(","));
            Set<String> values = new LinkedHashSet<>();
            for (Product p : store.products.values()) {
                if (!genders.contains("") && !genders.contains(p.categoryInfo.get("gender").getAsString().toLowerCase(Locale.ROOT))) continue;
                if (!types.contains("") && !types.contains(p.categoryInfo.get("articleType").getAsString().toLowerCase(Locale.ROOT))) continue;
                String f = facet.toLowerCase(Locale.ROOT);
                values.add(f.startsWith("gender") ? p.categoryInfo.get("gender").getAsString() : f.startsWith("colo") ? p.colour : p.brand);
            }
            return obj("data", obj("filter", facet, "image", "img/facet-" + facet.toLowerCase(Locale.ROOT) + "-", "value", BackendServer.el(new ArrayList<>(values))));
        });

        // wishlist
        server.route("/v1/user/wishlist/summary", c -> {
            User u = user(c);
            return obj("products", BackendServer.el(u.wishlist));
        });
        // by style id in the path (a toggle), or "add"/"delete" with the style id in the body
        server.route("/v1/user/wishlist/(\\d+|add|delete)", c -> {
            User u = user(c);
            boolean byBody = !c.group(1).matches("\\d+");
            Product p = product(byBody ? c.bodyObject().get("styleId").getAsString() : c.group(1));
            String action = byBody ? c.group(1) : String.valueOf(c.param("action"));
            if ("remove".equalsIgnoreCase(action) || "delete".equals(action) || (!byBody && u.wishlist.contains(p.id))) u.wishlist.remove(Integer.valueOf(p.id));
            else if (!u.wishlist.contains(p.id)) u.wishlist.add(p.id);
            // a sold-out line of a style saved to the wishlist leaves the bag (the bag's out-of-stock screen moves it so)
            if (u.wishlist.contains(p.id)) u.cart.lines.keySet().removeIf(sku -> store.skus.get(sku).product == p && store.skus.get(sku).inventory <= 0);
            return obj("products", BackendServer.el(u.wishlist), "wishlisted", u.wishlist.contains(p.id));
        });
        // a wishlist item in the size chosen goes to the bag and leaves the wishlist
        server.route("/v1/user/wishlist/movetocart", c -> {
            User u = user(c);
            JsonObject b = c.bodyObject();
            int sku = b.has("skuId") ? intOf(b.get("skuId").getAsString()) : 0;
            if (!store.skus.containsKey(sku)) throw new ApiError(400, 2004, "Choose a size to add to the bag");
            store.addToCart(u.cart, sku, 1);
            u.wishlist.remove(Integer.valueOf(store.skus.get(sku).product.id));
            return obj("products", BackendServer.el(u.wishlist), "wishlisted", false);
        });
        server.route("/v1/user/wishlist|/v1/shortlist", c -> {
            User u = user(c);
            List<Product> list = new ArrayList<>();
            for (int id : u.wishlist) list.add(store.products.get(id));
            // the app's "offset" is the page number, counted from 1
            int size = intOf(c.query.getOrDefault("size", "24"));
            size = size == 0 ? 24 : size;
            int offset = Math.max(0, intOf(c.query.getOrDefault("offset", "1")) - 1) * size;
            JsonObject page = searchResult(c, list, offset, size, "Wishlist", new JsonArray());
            page.add("styleIds", BackendServer.el(u.wishlist));
            return page;
        });

        // bag
        server.route("/v1/cart/default/add|/v1/cart/look", c -> {
            Cart cart = cart(c);
            List<JsonObject> items = items(c);
            if (items.isEmpty()) throw new ApiError(400, 2004, "Choose a size to add to the bag");
            for (JsonObject i : items) store.addToCart(cart, skuOf(i), i.has("quantity") ? Math.max(1, i.get("quantity").getAsInt()) : 1);
            return cartJson(c, cart);
        });
        server.route("/v1/cart/default/remove", c -> {
            Cart cart = cart(c);
            for (JsonObject i : items(c)) store.removeFromCart(cart, skuOf(i));
            return cartJson(c, cart);
        });
        server.route("/v1/cart/default/edit", c -> {
            Cart cart = cart(c);
            for (JsonObject i : items(c)) {
                int sku = skuOf(i);
                // a size not in the bag yet: the bag's line of the request's style (id) changes to it
                int style = i.has("id") ? intOf(i.get("id").getAsString()) : 0;
                int old = cart.lines.containsKey(sku) ? sku : cart.lines.keySet().stream().filter(s -> store.skus.get(s).product.id == style).findFirst().orElse(sku);
                if (old != sku && cart.lines.containsKey(old)) store.changeSize(cart, old, sku);
                if (i.has("quantity")) store.setQuantity(cart, sku, i.get("quantity").getAsInt());
            }
            return cartJson(c, cart);
        });
        server.route("/v1/cart/default/moveToWishlist", c -> {
            User u = user(c);
            for (JsonObject i : items(c)) {
                int sku = skuOf(i);
                store.removeFromCart(u.cart, sku);
                int pid = store.skus.get(sku).product.id;
                if (!u.wishlist.contains(pid)) u.wishlist.add(pid);
            }
            return cartJson(c, u.cart);
        });
        server.route("/v1/cart(?:/default)?/coupon/(apply|remove)", c -> {
            Cart cart = cart(c);
            if ("apply".equals(c.group(1))) store.applyCoupon(cart, first(c, "coupon", "code", "couponCode"));
            else cart.coupon = null;
            return cartJson(c, cart);
        });
        server.route("/v1/cart/[^/]+/loyaltypoints/(apply|remove)", c -> {
            User u = user(c);
            u.cart.useLoyaltyPoints = "apply".equals(c.group(1));
            return cartJson(c, u.cart);
        });
        server.route("/v1/cart/[^/]+/giftcard/(apply|remove)", c -> {
            User u = user(c);
            if ("apply".equals(c.group(1)) && store.giftCardBalance(u) == 0) throw new ApiError(400, 7003, "No gift card balance to use");
            u.cart.useGiftCard = "apply".equals(c.group(1));
            return cartJson(c, u.cart);
        });
        // gift wrap: a note with the recipient and the sender adds it (one charge a bag), DELETE takes it off
        server.route("/v1/cart/giftwrap", c -> {
            Cart cart = cart(c);
            if ("DELETE".equals(c.method)) {
                cart.giftWrap = null;
            } else {
                JsonObject note = c.bodyObject();
                for (String f : new String[]{"recipientName", "senderName"}) {
                    if (first(note, f) == null || first(note, f).trim().isEmpty()) throw new ApiError(400, 7010, "Gift wrap needs " + f);
                }
                cart.giftWrap = note;
            }
            return cartJson(c, cart);
        });
        server.route("/v1/cart/[^/]+/shipping/[^/]+/(apply|remove)|/v1/cart/default/coverfee/apply", c -> cartJson(c, cart(c)));
        server.route("/v1/cart/default/resolveConflict", c -> obj("state", "RESOLVED"));
        server.route("/v1/cart/default/summary", c -> {
            Cart cart = cart(c);
            JsonArray ids = new JsonArray();
            JsonArray products = new JsonArray();
            for (Map.Entry<Integer, Integer> l : cart.lines.entrySet()) {
                Sku sku = store.skus.get(l.getKey());
                ids.add(sku.product.id);
                JsonObject p = listProduct(c, sku.product);
                p.addProperty("selectedSku", sku.skuId);
                products.add(p);
            }
            return obj("styleIds", ids, "products", products, "totalCount", store.totals(cart, null).count);
        });
        server.route("/v1/cart/coupons", c -> {
            Cart cart = cart(c);
            int sub = store.totals(cart, null).subTotal;
            JsonArray out = new JsonArray();
            for (JsonElement e : store.rules.getAsJsonArray("coupons")) {
                JsonObject cp = e.getAsJsonObject();
                if (cp.get("expiresInDays").getAsInt() < 0) continue;
                int benefit = store.couponBenefit(cp, sub);
                out.add(obj("code", cp.get("code"), "description", cp.get("description"),
                        "expiry", System.currentTimeMillis() + cp.get("expiresInDays").getAsInt() * Store.DAY,
                        "benefitAmount", benefit, "applicable", benefit > 0,
                        "applicabilityInfo", benefit > 0 ? "" : "Add items worth Rs. " + (cp.get("minBag").getAsInt() - sub) + " more"));
            }
            return obj("coupons", out);
        });
        server.route("/v1/cart(?:/default|/checkout)?", c -> cartJson(c, cart(c)));

        // addresses
        server.route("/v1/address/getall|/v1/checkout/address|/v1/order/address", c -> {
            User u = user(c);
            // The checkout path both lists and, with an address in the body, adds.
            if (c.path.startsWith("/v1/checkout") && c.bodyObject().has("streetAddress")) return addressJson(store.saveAddress(u, c.bodyObject(), null), u);
            return addresses(c, u);
        });
        server.route("/v1/address/add|/v1/checkout/(?:guest/)?address(?:/add)?", c -> {
            User u = user(c);
            JsonObject b = c.bodyObject();
            Long id = b.has("id") && !b.get("id").getAsString().isEmpty() ? b.get("id").getAsLong() : null;
            return addressJson(store.saveAddress(u, b, id), u);
        });
        server.route("/v1/address/edit/(\\d+)|/v1/checkout/edit/address(?:/(\\d+))?", c -> {
            User u = user(c);
            String id = c.group(1) != null ? c.group(1) : c.group(2) != null ? c.group(2) : first(c, "id", "addressId");
            return addressJson(store.saveAddress(u, c.bodyObject(), idOf(String.valueOf(id))), u);
        });
        server.route("/v1/address/delete/(\\d+)", c -> {
            User u = user(c);
            store.deleteAddress(u, idOf(c.group(1)));
            return addresses(c, u);
        });
        server.route("/v1/address/locality|/v1/checkout/lookup", c -> {
            String code = String.valueOf(c.param("pincode"));
            JsonObject pin = pincode(code);
            if (pin == null) throw new ApiError(404, 4004, "We do not deliver to pincode " + code + " yet");
            return obj("pincode", code, "locality", pin.get("locality"), "cities", arr(pin.get("city")), "state", pin.get("state"));
        });
        server.route("/v1/address/validate", c -> {
            JsonObject b = c.bodyObject();
            int score = 0;
            for (String f : new String[]{"name", "mobile", "streetAddress", "locality", "city", "pincode"}) {
                if (b.has(f) && !b.get(f).getAsString().trim().isEmpty()) score++;
            }
            boolean pinOk = b.has("pincode") && pincode(b.get("pincode").getAsString()) != null;
            return obj("score", score == 6 && pinOk ? "VALID" : "INVALID");
        });

        // payment methods (the shop's side; the gateway itself is not served here)
        server.route("/v1/checkout/payment/methods", c -> {
            User u = user(c);
            Totals t = store.totals(u.cart, u);
            JsonArray options = new JsonArray();
            JsonArray saved = new JsonArray();
            for (JsonObject card : u.savedCards) saved.add(card);
            if (saved.size() > 0) options.add(obj("type", "savedcard", "data", saved));
            options.add(obj("type", "creditcard", "data", new JsonArray()));
            options.add(obj("type", "debitcard", "data", new JsonArray()));
            // the banks the net-banking form offers (the gateway page itself is the stand-in's /v1/gateway/pay)
            options.add(obj("type", "netbanking", "data", arr(obj("id", "HDFC", "name", "HDFC Bank", "popular", true),
                    obj("id", "SBIN", "name", "State Bank of India", "popular", false))));
            // EMI from the banks that offer it, on a bag of at least the EMI minimum (the id's suffix is the longest plan in months)
            if (t.total >= store.rules.get("emiMinimum").getAsInt()) options.add(obj("type", "emi", "data", store.rules.get("emiBanks")));
            // the wallet of the payment SDK (its gateway is the stand-in com.valdano.stub.GatewayStub)
            options.add(obj("type", "DeepWallet_PhonePe", "data", new JsonArray()));
            JsonObject limits = store.rules.getAsJsonObject("codLimits");
            boolean cod = t.total >= limits.get("minCOD").getAsInt() && t.total <= limits.get("maxCOD").getAsInt();
            options.add(obj("type", "cod", "data", new JsonArray(), "message", cod ? "" : "Cash on delivery is not available for this amount"));
            return obj("status", obj("code", "0", "message", "OK"), "csrfToken", c.header("At"),
                    "formSubmitUrl", c.base() + "/v1/checkout/order", "paymentOptions", options, "lastPaymentOption", "cod",
                    "disableSavedCards", true, "allowSaveCard", false, "login", u.userId);
        });
        server.route("/v1/checkout/order(?:/(cod|creditdebit|netbanking|express))?|/v2/checkout/order", this::placeOrder);
        // Where the order form's 303 leads: no token needed, the order id names the order.
        server.route("/v1/checkout/success", c -> {
            Order o = store.orders.get(idOf(String.valueOf(c.param("orderid"))));
            if (o == null) throw new ApiError(404, 5003, "No order " + c.param("orderid"));
            return obj("orderid", o.id, "status", ShopRoutes.label(o.items.get(0).status), "amount", o.total(), "payment", o.payment);
        });
        server.route("/v1/gateway/pay/([A-Z0-9]+)", c -> {
            Object[] p = PENDING.remove(c.group(1));
            if (p == null) throw new ApiError(404, 5004, "No transaction " + c.group(1));
            String to;
            if (store.paidAtGateway.remove(c.group(1))) {
                Order o = store.placeOrder((User) p[0], (Long) p[1], (String) p[2]);
                to = c.base() + "/v1/checkout/success?orderid=" + o.id;
            } else {
                to = c.base() + "/v1/checkout/failure?errorCode=1005&message=Payment+not+received";
            }
            c.setHeader("Location", to);
            return new Reply(303, new byte[0], null);
        });
        server.route("/v1/checkout/failure", c -> obj("errorCode", intOf(String.valueOf(c.param("errorCode"))), "message", c.param("message")));
        server.route("/v1/payments/ifsc/([A-Za-z0-9]+)", c -> {
            String code = c.group(1).toUpperCase(Locale.ROOT);
            boolean ok = code.matches("[A-Z]{4}0[A-Z0-9]{6}");
            if (!ok) throw new ApiError(400, 8001, "Invalid IFSC code " + code);
            // Only the code's shape is checked here, and the bank and branch names are made from
            // the code's own characters. A real IFSC code's first four letters name the bank and
            // its last six the branch, and a real lookup returns the registered bank and branch
            // names, which this one never does.
            return obj("ifscCode", code, "status", "SUCCESS", "message", "", "bankName", code.substring(0, 4) + " Bank", "branchName", "Branch " + code.substring(5));
        });

        // orders
        server.route("/v1/user/(orders|archivedOrders)", c -> {
            User u = user(c);
            List<Order> all = new ArrayList<>();
            boolean archived = "archivedOrders".equals(c.group(1));
            long cutoff = System.currentTimeMillis() - 180 * Store.DAY;
            for (Order o : store.orders(u)) if ((o.createdOn < cutoff) == archived) all.add(o);
            // The app counts order pages from 1 (0 is taken as the first page too).
            int page = Math.max(0, intOf(String.valueOf(c.param("page"))) - 1);
            int size = 10;
            JsonArray list = new JsonArray();
            for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) list.add(orderJson(c, all.get(i)));
            int pages = (all.size() + size - 1) / size;
            return obj("orders", list, "totalOrders", all.size(), "totalPages", pages, "orders_exhausted", page + 1 >= pages,
                    "order_exhausted_msg", "No more orders");
        });
        server.route("/v1/user/(?:order|archivedOrder)/getCancellationReasons", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.rules.getAsJsonArray("cancelReasons")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("refund_mode", "ORIGINAL");
                r.addProperty("tat_message", "Refund within 5 days of cancellation");
                out.add(r);
            }
            return obj("reasons", out);
        });
        server.route("/v1/user/order/getReturnReasons", c -> {
            String ctx = String.valueOf(c.param("context"));
            boolean exchange = ctx.toLowerCase(Locale.ROOT).contains("exchange");
            JsonArray out = new JsonArray();
            for (JsonElement e : store.rules.getAsJsonArray(exchange ? "exchangeReasons" : "returnReasons")) {
                JsonObject r = e.getAsJsonObject();
                JsonArray sub = new JsonArray();
                int n = 1;
                for (JsonElement s : r.getAsJsonArray("secondary")) {
                    int id = r.get("id").getAsInt() * 100 + n++;
                    sub.add(obj("id", id, "reasonCode", String.valueOf(id), "reasonDisplayName", s));
                }
                out.add(obj("id", r.get("id"), "reasonCode", r.get("id").getAsString(), "reasonDisplayName", r.get("reason"), "reasons", sub));
                // the app maps primary to secondary codes itself (staticmsg return_reasons): every reason is listed flat too
                if (!exchange) out.addAll(sub);
            }
            return obj("reasons", out);
        });
        server.route("/v1/user/order/storeOrder/(\\d+)/cancelItems|/v[12]/order/cancel", c -> {
            User u = user(c);
            Order o = store.order(u, idOf(c.group(1) != null ? c.group(1) : String.valueOf(c.param("orderId"))));
            List<Long> ids = new ArrayList<>();
            for (JsonObject i : items(c)) ids.add(idOf(first(i, "itemId", "id", "skuId")));
            List<OrderItem> done = store.cancel(o, ids, first(c, "reasonId", "reason", "cancellationReason", "cancellationReasonId"));
            int refund = 0;
            for (OrderItem i : done) refund += i.unitPrice * i.quantity;
            return obj("storeOrderId", o.id, "refundAmount", refund, "cancelledItems", done.size(), "order", orderJson(c, o).get("order"));
        });
        server.route("/v1/user/order/storeOrder/(\\d+)/changeAddress", c -> {
            User u = user(c);
            Order o = store.order(u, idOf(c.group(1)));
            boolean changeable = false;
            for (OrderItem i : o.items) changeable |= Store.cancellable(i);
            if (!changeable) throw new ApiError(400, 5006, "The address of order " + o.id + " can no longer be changed");
            JsonObject a = store.address(u, idOf(first(c, "addressId", "id")));
            if (a == null) throw new ApiError(400, 4003, "No such address");
            o.address = a.deepCopy();
            return null;
        });
        server.route("/v1/user/(?:order|archivedOrder)/(\\d+)|/v[12]/order/(\\d+)(?:/cancel/list)?", c -> {
            // A guest names the order by its number and the email it was placed with.
            String email = c.query.get("email");
            Session s = session(c, false);
            if (email != null && (s == null || s.uidx == null)) {
                Order o = store.orders.get(idOf(c.group(1) != null ? c.group(1) : c.group(2)));
                if (o == null || !store.users.get(o.uidx).email.equalsIgnoreCase(email.trim())) {
                    throw new ApiError(404, 5007, "We could not find an order with this order number and email");
                }
                return orderJson(c, o);
            }
            User u = user(c);
            return orderJson(c, store.order(u, idOf(c.group(1) != null ? c.group(1) : c.group(2))));
        });
        server.route("/v1/user/order/serviceability|/v1/order/exchange/serviceability|/v1/order/return/dropoffServiceability", c -> {
            JsonObject b = c.bodyObject();
            String pin = b.has("pincode") ? b.get("pincode").getAsString() : null;
            if (pin == null && b.has("addressId")) {
                JsonObject a = store.address(user(c), b.get("addressId").getAsLong());
                if (a != null) pin = a.get("pincode").getAsString();
            }
            boolean ok = pin == null || pincode(pin) != null;
            JsonArray entries = new JsonArray();
            for (JsonObject i : items(c)) {
                entries.add(obj("skuId", skuOf(i), "serviceabilityEntries", ok ? arr(obj("promiseDate", System.currentTimeMillis() + 3 * Store.DAY,
                        "serviceType", "PICKUP", "shippingMethod", "NORMAL", "availablePaymentModes", arr("ONLINE", "COD"))) : new JsonArray()));
            }
            return obj("serviceable", ok, "itemServiceabilityEntries", entries);
        });
        server.route("/v1/user/returns/item/refunddetails", c -> {
            User u = user(c);
            JsonArray out = new JsonArray();
            out.add(obj("value", "ORIGINAL", "remark", "Refund to the original payment method"));
            if (!u.giftcards.isEmpty()) out.add(obj("value", "GIFTCARD", "remark", "Refund as gift card balance"));
            return obj("refundOptions", out);
        });
        server.route("/v1/user/return/create|/v1/order/return/review", c -> {
            User u = user(c);
            Order o = store.order(u, idOf(deep(c.bodyObject(), "orderId", "storeOrderId", "orderID", "originalOrderID")));
            Return r = store.createReturn(o, idOf(deep(c.bodyObject(), "itemId", "orderLineId", "skuId", "skuID")),
                    deep(c.bodyObject(), "reasonCode", "reasonId", "reason", "returnReasonId"), deep(c.bodyObject(), "refundMode"));
            return returnJson(c, r, u);
        });
        // Exchange body: items[{original{itemIdentifier,...}, exchange{itemIdentifier,...}, originalOrderLineId, reasonCode}], originalOrderID.
        server.route("/v1/user/exchange|/v1/order/exchange/summary", c -> {
            User u = user(c);
            JsonObject b = c.bodyObject();
            Order o = store.order(u, idOf(deep(b, "originalOrderID", "orderId", "storeOrderId")));
            JsonObject line = b.has("items") && b.get("items").isJsonArray() && b.getAsJsonArray("items").size() > 0
                    ? b.getAsJsonArray("items").get(0).getAsJsonObject() : b;
            String itemId = first(line, "originalOrderLineId", "itemId", "orderLineId");
            if (itemId == null && line.has("original")) itemId = first(line.getAsJsonObject("original"), "itemIdentifier", "skuId");
            String newSku = line.has("exchange") ? first(line.getAsJsonObject("exchange"), "itemIdentifier", "skuId") : first(line, "newSkuId", "exchangeSkuId");
            Order ex = store.exchange(u, o, idOf(itemId), intOf(String.valueOf(newSku)), deep(b, "reasonCode", "reasonId", "reason"));
            JsonObject out = orderJson(c, ex);
            out.addProperty("exchangeOrderId", ex.id);
            return out;
        });
        // Returns and exchanges; reqTicketType 0 lists returns, 1 exchanges; crmNumber names one.
        server.route("/v1/user/return/getall|/v1/user/return|/v[12]/order", c -> {
            User u = user(c);
            String crm = c.query.get("crmNumber");
            if (crm != null) {
                Return r = store.returns.get(idOf(crm));
                if (r == null || !store.orders.get(r.orderId).uidx.equals(u.uidx)) throw new ApiError(404, 6004, "No such return " + crm);
                return returnJson(c, r, u);
            }
            String type = c.param("reqTicketType");
            if (c.path.matches("/v[12]/order") && type == null) return orderJson(c, store.order(u, idOf(first(c, "orderId", "storeOrderId"))));
            List<Return> mine = new ArrayList<>();
            for (Return r : store.returns.values()) {
                if (store.orders.get(r.orderId).uidx.equals(u.uidx) && (type == null || r.exchange == "1".equals(type))) mine.add(0, r);
            }
            int page = Math.max(0, intOf(String.valueOf(c.param("page"))) - 1);
            JsonArray data = new JsonArray();
            for (int i = page * 10; i < Math.min(mine.size(), page * 10 + 10); i++) data.add(returnJson(c, mine.get(i), u));
            return obj("data", data, "totalReturns", mine.size(), "totalPages", (mine.size() + 9) / 10,
                    "user", obj("name", u.firstName + " " + u.lastName, "mobile", u.phone));
        });
        registerMore();
        registerNewsletter();
    }

    /** Newsletter preferences: read and saved by the logged-in user; /{email} unsubscribes that address, as a mail's link does. */
    void registerNewsletter() {
        List<String> kinds = java.util.Arrays.asList("sales", "trends", "recommendations");
        List<String> frequencies = java.util.Arrays.asList("Daily", "2-3 times a week", "Once a week");
        server.route("/v1/user/newsletter(?:/([^/]+))?", c -> {
            if (c.group(1) != null) {
                User u = store.findUser(java.net.URLDecoder.decode(c.group(1), "UTF-8"));
                if (u == null || !u.email.equalsIgnoreCase(java.net.URLDecoder.decode(c.group(1), "UTF-8"))) {
                    throw new ApiError(404, 9001, "No newsletter subscription for " + c.group(1));
                }
                u.newsletters.clear();
                u.newsletterFrequency = "";
                return newsletterJson(u, "You are unsubscribed from all newsletters sent to " + u.email);
            }
            User u = user(c);
            if (c.json == null) return newsletterJson(u, null);
            JsonObject b = c.bodyObject();
            List<String> chosen = new ArrayList<>();
            if (b.has("preferences") && b.get("preferences").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("preferences")) {
                    if (!kinds.contains(e.getAsString())) throw new ApiError(400, 9002, "Unknown newsletter " + e.getAsString());
                    chosen.add(e.getAsString());
                }
            }
            String frequency = first(c, "frequency");
            if (chosen.isEmpty()) throw new ApiError(400, 9003, "Please choose one type of newsletter subscription");
            if (!frequencies.contains(frequency)) throw new ApiError(400, 9004, "Please choose a frequency");
            u.newsletters.clear();
            u.newsletters.addAll(chosen);
            u.newsletterFrequency = frequency;
            return newsletterJson(u, "You will get " + String.join(", ", chosen) + " newsletters " + frequency.toLowerCase(Locale.ROOT));
        });
    }

    static JsonObject newsletterJson(User u, String message) {
        JsonObject out = obj("email", u.email, "preferences", arr(u.newsletters.toArray()), "frequency", u.newsletterFrequency);
        if (message != null) out.add("message", arr(message));
        return out;
    }

    /** The less used calls: banners, size fit, recent views, bank accounts, wallets, payback, the price game. */
    void registerMore() {
        server.route("/v1/banner", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject cat : store.categories) {
                out.add(obj("imageUrl", c.base() + "/img/cat-" + cat.get("key").getAsString() + ".png", "url", "/" + cat.get("key").getAsString(), "title", cat.get("name")));
            }
            return obj("banners", out, "data", out);
        });
        server.route("/v1/assorted/sizefit(?:/(\\d+))?", c -> {
            Product p = product(c.group(1) != null ? c.group(1) : c.param("styleId"));
            JsonArray out = new JsonArray();
            for (Sku s : p.sizes) out.add(obj("label", s.label, "skuId", s.skuId, "fit", s.inventory > 0 ? "available" : "sold out"));
            return obj("styleId", p.id, "sizes", out, "size_fit_desc", "Fits true to size");
        });
        server.route("/v1/products/recentlist", c -> {
            Session s = session(c, false);
            List<Product> list = new ArrayList<>();
            if (s != null) for (int id : s.viewed) list.add(store.products.get(id));
            return searchResult(c, list, 0, 24, "Recently viewed", new JsonArray());
        });
        server.route("/v1/products/multi/sku|/v2/products|/v1/products", c -> {
            List<Product> list = new ArrayList<>();
            String raw = first(c, "sku", "skus", "ids", "styleIds");
            if (raw == null && c.json != null && c.json.isJsonArray()) raw = c.json.toString();
            for (String part : String.valueOf(raw).split("[^0-9]+")) {
                if (part.isEmpty()) continue;
                int n = Integer.parseInt(part);
                Product p = store.skus.containsKey(n) ? store.skus.get(n).product : store.products.get(n);
                if (p != null && !list.contains(p)) list.add(p);
            }
            return searchResult(c, list, 0, 100, "Products", new JsonArray());
        });
        server.route("/v1/shortlist/cart/move", c -> {
            User u = user(c);
            for (JsonObject i : items(c)) {
                int sku = skuOf(i);
                store.addToCart(u.cart, sku, 1);
                u.wishlist.remove(Integer.valueOf(store.skus.get(sku).product.id));
            }
            return cartJson(c, u.cart);
        });
        server.route("/v1/shortlist/multi", c -> {
            User u = user(c);
            u.wishlist.clear();
            return obj("products", new JsonArray());
        });
        server.route("/v1/user/jc|/v1/account", c -> profile(user(c)));
        server.route("/v1/checkout/set/shippingservice|/v2/checkout/order/applyjc", c -> cartJson(c, cart(c)));
        server.route("/v1/order/exchange/address(?:/check)?", c -> {
            User u = user(c);
            JsonObject out = addresses(c, u);
            boolean ok = true;
            String pin = first(c, "pincode");
            if (pin != null) ok = pincode(pin) != null;
            out.addProperty("serviceable", ok);
            return out;
        });
        server.route("/v1/order/return/summary", c -> {
            User u = user(c);
            Return r = store.returns.get(idOf(String.valueOf(first(c, "returnId", "id"))));
            if (r == null || !store.orders.get(r.orderId).uidx.equals(u.uidx)) throw new ApiError(404, 6004, "No such return");
            return returnJson(c, r, u);
        });

        // bank accounts for refunds
        server.route("/v1/account/bankDetails(?:/(\\d+))?", c -> {
            User u = user(c);
            if (c.group(1) != null) {
                long id = idOf(c.group(1));
                if (!u.bankAccounts.removeIf(a -> a.get("id").getAsLong() == id)) throw new ApiError(404, 8002, "No bank account " + id);
            } else if (first(c, "accountNumber", "account_no") != null) {
                String number = first(c, "accountNumber", "account_no");
                String ifsc = String.valueOf(first(c, "ifsc", "ifsc_code")).toUpperCase(Locale.ROOT);
                if (!number.matches("\\d{9,18}")) throw new ApiError(400, 8003, "Enter a valid account number");
                if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) throw new ApiError(400, 8001, "Invalid IFSC code " + ifsc);
                JsonObject a = obj("id", store.newId(), "accountNumber", number, "ifsc", ifsc, "bank", ifsc.substring(0, 4) + " Bank",
                        "accountName", first(c, "accountName", "account_holder_name"));
                u.bankAccounts.add(a);
                return obj("account", obj("id", a.get("id"), "account_no", number, "bank_name", a.get("bank"), "ifsc_code", ifsc,
                        "is_valid", true, "last_used", false, "account_holder_name", a.get("accountName")));
            }
            JsonArray list = new JsonArray();
            for (JsonObject a : u.bankAccounts) list.add(a);
            return obj("accounts", list);
        });

        // saved cards (the payment_methods, saved_cards and bank_details keys of PaymentEndpoints lead here)
        server.route("/v1/checkout/savedcards(?:/([^/]+))?", c -> {
            User u = user(c);
            if (c.group(1) != null && !u.savedCards.removeIf(card -> card.get("instrumentId").getAsString().equals(c.group(1)))) {
                throw new ApiError(404, 8030, "No saved card " + c.group(1));
            }
            JsonArray cards = new JsonArray();
            for (JsonObject card : u.savedCards) cards.add(card);
            return obj("csrf_token", c.header("At"), "cards", cards);
        });

        // wallets: linking needs the OTP sent to the user's phone
        server.route("/v1/link/([a-z]+)/initiate|/v1/link/([a-z]+)", c -> {
            User u = user(c);
            String wallet = c.group(1) != null ? c.group(1) : c.group(2);
            String mobile = first(c, "mobile", "phone");
            if ("SDK".equals(c.param("channel"))) return walletLinkRequest(c, u, wallet, mobile == null || mobile.isEmpty() ? u.phone : mobile);
            store.issueOtp(wallet + ":" + (mobile == null ? u.phone : mobile));
            return obj("walletName", wallet, "mobile", mobile == null ? u.phone : mobile, "status", "OTP_SENT", "login", u.userId, "balance", 0);
        });
        server.route("/v1/link/([a-z]+)/complete", c -> {
            User u = user(c);
            String wallet = c.group(1);
            String mobile = first(c, "mobile", "phone");
            String txn = c.param("transactionId");
            if (txn != null && PENDING_LINKS.containsKey(txn)) {
                // linked through the SDK: the gateway knows the user once the link went through
                Object[] p = PENDING_LINKS.get(txn);
                if (p[0] != u || !gatewayKnows((String) p[1])) throw new ApiError(400, 8012, "The " + wallet + " account is not linked yet");
                PENDING_LINKS.remove(txn);
                u.wallets.put(wallet, 500);
                return walletJson(c, u, wallet);
            }
            if (!store.checkOtp(wallet + ":" + (mobile == null ? u.phone : mobile), first(c, "otp", "code"))) throw new ApiError(400, 1021, "Incorrect OTP");
            u.wallets.put(wallet, 500);
            return walletJson(c, u, wallet);
        });
        server.route("/v1/link/phonepe/withdraw", c -> {
            User u = user(c);
            if (!u.wallets.containsKey("phonepe")) throw new ApiError(400, 8010, "PhonePe is not linked");
            return obj("redirectUrl", c.base() + "/v1/phonepe/getWalletData");
        });
        server.route("/v1/unlink/([a-z]+)", c -> {
            User u = user(c);
            if (u.wallets.remove(c.group(1)) == null) throw new ApiError(400, 8011, c.group(1) + " is not linked");
            return obj("walletName", c.group(1), "status", "UNLINKED", "login", u.userId, "balance", 0, "mobile", u.phone, "redirectUrl", "");
        });
        server.route("/v1/user/wallet/([a-z]+)/(?:getWalletBalance|balance)|/v1/phonepe/getWalletData", c -> {
            User u = user(c);
            if (c.group(1) == null && c.param("paymentMethod") != null) return walletPayment(u);
            return walletJson(c, u, c.group(1) == null ? "phonepe" : c.group(1));
        });

        // PAYBACK: the card linked to the user, looked up with its PIN (its balance), redeemed for the bag
        // (an amount in rupees, pointsPerRupee points each), its PIN sent to the user's phone
        server.route("/v1/payback/(redeem|forgotpin)", c -> {
            User u = user(c);
            if (u.payback == null) throw new ApiError(400, 8020, "No Payback account is linked to this user");
            if (!u.payback.get("cardNumber").getAsString().equals(c.param("paybackNo"))) {
                throw new ApiError(400, 8021, "This PAYBACK card number is not linked to your account");
            }
            String mobile = "XXXXXX" + u.phone.substring(u.phone.length() - 4);
            if ("forgotpin".equals(c.group(1))) return obj("message", "Your PAYBACK PIN has been sent to " + mobile);
            if (!u.payback.get("pin").getAsString().equals(c.param("paybackPin"))) throw new ApiError(400, 8022, "The PAYBACK PIN is wrong");
            int points = u.payback.get("points").getAsInt(), perRupee = u.payback.get("pointsPerRupee").getAsInt();
            if (c.param("amount") != null) {
                int amount = intOf(c.param("amount"));
                if (amount <= 0 || amount * perRupee > points) throw new ApiError(400, 8023, "Not enough PAYBACK points for Rs. " + amount);
                u.cart.payback = amount;
                return obj("message", "Rs. " + amount + " of PAYBACK points redeemed", "redeemed", amount);
            }
            return obj("mobile", mobile, "points", points, "pointsPerRupee", perRupee);
        });

        // the guess-the-price game: the guess closest to the selling price is hottest
        server.route("/v1/guess-price/product/(\\d+)", c -> {
            Product p = product(c.group(1));
            return obj("title", p.name, "description", "Guess the price of this " + p.categoryInfo.get("articleType").getAsString(),
                    "isBiddable", true, "count", store.bids.getOrDefault(p.id, new ArrayList<>()).size());
        });
        server.route("/v1/guess-price/user", c -> {
            User u = user(c);
            return obj("isBiddable", true, "points", u.loyaltyPoints, "bids", new JsonArray(), "count", 0);
        });
        server.route("/v1/guess-price/bid", c -> {
            User u = user(c);
            String sku = first(c, "sku", "styleId", "productId");
            Product p = product(sku);
            List<Integer> guesses = store.bids.computeIfAbsent(p.id, k -> new ArrayList<>());
            String price = first(c, "bidPrice", "price");
            if (price != null) guesses.add(intOf(price));
            JsonArray bids = new JsonArray();
            for (int g : guesses) {
                int off = Math.abs(g - p.price) * 100 / Math.max(1, p.price);
                bids.add(obj("bidPrice", g, "hotness", off <= 5 ? "hot" : off <= 20 ? "warm" : "cold"));
            }
            return obj("isBiddable", true, "count", guesses.size(), "bids", bids, "points", u.loyaltyPoints);
        });
    }

    /** Link transactions started through the payment SDK: the user and the number linked. */
    static final Map<String, Object[]> PENDING_LINKS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The wallet payment of the bag: a pending transaction and the debit request the app hands to
     * the payment SDK, signed with the salt key the shop shares with the gateway.
     */
    private JsonObject walletPayment(User u) {
        if (u.cart.lines.isEmpty()) throw new ApiError(400, 5001, "The bag is empty");
        Totals t = store.totals(u.cart, u);
        String txn = "PP" + store.newId();
        PENDING.put(txn, new Object[]{u, -1L, "phonepe"});
        String data = encode(obj("merchantId", "VALVAVOONLINE", "transactionId", txn, "amount", t.total * 100L, "mobileNumber", u.phone));
        return obj("paymentNotRequired", t.total == 0, "transactionId", txn, "orderId", u.cart.id,
                "additionalParams", obj("requestBody", data, "checkSum", com.valdano.stub.GatewayStub.checksum(data, "/v3/debit"), "apiEndPoint", "/v3/debit"));
    }

    /** The link request the app hands to the payment SDK; its callback URL names the transaction. */
    private JsonObject walletLinkRequest(Call c, User u, String wallet, String mobile) {
        String txn = "LNK" + store.newId();
        PENDING_LINKS.put(txn, new Object[]{u, mobile});
        String data = encode(obj("merchantId", "VALVAVOONLINE", "transactionId", txn, "amount", 0, "mobileNumber", mobile, "name", u.firstName));
        return obj("walletName", wallet, "status", "INITIATED", "login", u.userId, "additionalParams", obj("apiEndPoint", "/v3/link",
                "checkSum", com.valdano.stub.GatewayStub.checksum(data, "/v3/link"), "requestBody", data,
                "ppRequestHeader", obj("x_callback_url", c.base() + "/v1/link/" + wallet + "/complete?transactionId=" + txn)));
    }

    private static String encode(JsonObject o) {
        return java.util.Base64.getEncoder().encodeToString(o.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Asks the gateway (server to server) whether it took the transaction's payment. */
    private boolean gatewayPaid(String txn) {
        JsonObject status = askGateway("/v3/transaction/" + txn + "/status");
        return status != null && status.has("status") && "SUCCESS".equals(status.get("status").getAsString());
    }

    /** Asks the gateway whether a wallet user with this number is linked. */
    private boolean gatewayKnows(String mobile) {
        JsonObject details = askGateway("/v3/" + mobile);
        return details != null && details.has("success") && details.get("success").getAsBoolean();
    }

    private JsonObject askGraph(String path) {
        return server.facebookGraph() == null ? null : ask(server.facebookGraph() + path);
    }

    private JsonObject askGateway(String path) {
        return server.paymentGateway() == null ? null : ask(server.paymentGateway() + path);
    }

    private static JsonObject ask(String url) {
        try {
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (http.getResponseCode() != 200) return null;
            try (java.io.InputStream in = http.getInputStream()) {
                return new com.google.gson.JsonParser().parse(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private JsonObject walletJson(Call c, User u, String wallet) {
        boolean linked = u.wallets.containsKey(wallet);
        JsonObject data = obj("walletName", wallet, "balance", linked ? u.wallets.get(wallet) : 0, "status", linked ? "LINKED" : "UNLINKED",
                "mobile", u.phone, "migrationStatus", "NONE", "login", u.userId, "redirectUrl", "");
        JsonObject out = data.deepCopy();
        out.add("data", data);
        return out;
    }

    // Handlers too long for a lambda.

    private Object login(Call c) {
        String userId = first(c, "userId", "email", "login");
        String password = first(c, "accessKey", "password");
        if (userId == null || password == null) throw new ApiError(400, 1002, "Enter your email and password");
        Session s = store.login(userId, password, session(c, false));
        giveTokens(c, s);
        return profile(store.users.get(s.uidx));
    }

    /**
     * Places the bag as an order. The form the payment screens post carries the address and the
     * method; the answer is a 303 whose Location holds orderid=<id> (errorCode=<n> on failure).
     */
    private Object placeOrder(Call c) {
        // The form may carry the session token in its fields (the csrfToken handed out is the At token).
        Session s = session(c, false);
        String formToken = first(c, "at", "accessToken", "csrfToken", "csrf", "xsrf", "token");
        if ((s == null || s.uidx == null) && formToken != null) s = store.session(formToken);
        if (s == null || s.uidx == null) throw new ApiError(401, 401, "Please log in");
        User u = store.users.get(s.uidx);
        String method = c.group(1) != null ? c.group(1) : first(c, "paymentMethod", "pm", "payment_method", "method", "paymentMode");
        if (method == null || method.isEmpty()) method = "cod";
        String addressParam = first(c, "addressId", "address", "shippingAddressId", "addressSel");
        long addressId = -1;
        if (addressParam != null && addressParam.matches("\\d+")) addressId = idOf(addressParam);
        else for (JsonObject a : u.addresses) if (a.get("isDefault").getAsBoolean()) addressId = a.get("id").getAsLong();
        String instrument = first(c, "payment_instrument", "instrumentId");
        if ("true".equals(first(c, "use_saved_card")) && u.savedCards.stream().noneMatch(card -> card.get("instrumentId").getAsString().equals(instrument))) {
            throw new ApiError(400, 8031, "No saved card " + instrument);
        }
        if ("phonepe".equalsIgnoreCase(method)) {
            String txn = c.param("transactionId");
            Object[] p = txn == null ? null : PENDING.get(txn);
            if (p == null || p[0] != u || !gatewayPaid(txn)) {
                c.setHeader("Location", c.base() + "/v1/checkout/failure?errorCode=1001&message=Payment+not+received");
                return new Reply(303, new byte[0], null);
            }
            PENDING.remove(txn);
        } else if (!"cod".equalsIgnoreCase(method)) {
            // A prepaid method opens the payment gateway's page (a plain stand-in): nothing is paid
            // there, so it answers not paid unless a test marked the transaction paid.
            String txn = "PG" + store.newId();
            PENDING.put(txn, new Object[]{u, addressId, method});
            String page = "<html><body><form method=\"post\" action=\"" + c.base() + "/v1/gateway/pay/" + txn
                    + "\"><p>Payment gateway</p><button type=\"submit\">Pay</button></form></body></html>";
            return new Reply(200, page.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html");
        }
        try {
            Order o = store.placeOrder(u, addressId, method);
            c.setHeader("Location", c.base() + "/v1/checkout/success?orderid=" + o.id);
        } catch (ApiError e) {
            c.setHeader("Location", c.base() + "/v1/checkout/failure?errorCode=" + e.code + "&message=" + e.getMessage().replace(' ', '+'));
        }
        return new Reply(303, new byte[0], null);
    }

    /** Products narrowed by the path words, the f/rf filters and sorted by the sort param. */
    private Object search(Call c) {
        String path = c.group(1) == null ? "" : c.group(1);
        String text = (path + " " + c.query.getOrDefault("q", "")).toLowerCase(Locale.ROOT).replace('-', ' ').replace('/', ' ').trim();
        List<Product> hits = new ArrayList<>();
        for (Product p : store.products.values()) if (matches(p, text)) hits.add(p);
        Map<String, List<String>> f = filters(c.query.get("f"));
        Map<String, List<String>> rf = filters(c.query.get("rf"));
        List<Product> narrowed = new ArrayList<>();
        for (Product p : hits) if (passes(p, f, rf)) narrowed.add(p);
        String sort = c.query.getOrDefault("sort", "");
        if (sort.contains("price_asc") || sort.equals("price")) narrowed.sort(Comparator.comparingInt(p -> p.price));
        else if (sort.contains("price_desc")) narrowed.sort((a, b) -> b.price - a.price);
        else if (sort.contains("discount")) narrowed.sort((a, b) -> b.discountPercent() - a.discountPercent());
        else if (sort.contains("new")) narrowed.sort((a, b) -> b.id - a.id);
        int offset = intOf(c.query.getOrDefault("o", "0"));
        int rows = intOf(c.query.getOrDefault("rows", "24"));
        String title = path.isEmpty() ? "All Products" : titleOf(path);
        JsonArray applied = new JsonArray();
        for (Map.Entry<String, List<String>> e : f.entrySet()) applied.add(obj("id", e.getKey(), "values", BackendServer.el(e.getValue())));
        JsonObject out = searchResult(c, narrowed, offset, rows == 0 ? 24 : rows, title, applied);
        out.add("filters", facets(hits, f, rf));
        out.add("sortOptions", arr("price_asc", "price_desc", "discount", "new"));
        out.getAsJsonObject("appliedParams").addProperty("sort", sort);
        out.add("data", obj("value", personalised(c, path, title, narrowed)));
        return out;
    }

    /**
     * The listing as a personalised catalogue (a pct link's url; WidgetSectionParser reads data.value): its
     * category's name (or title) over the count as the header, and a row of each brand's products, whose View all opens that brand's listing.
     */
    private JsonObject personalised(Call c, String path, String title, List<Product> list) {
        Map<String, JsonArray> rows = new LinkedHashMap<>();
        for (Product p : list) {
            rows.computeIfAbsent(p.brand, b -> new JsonArray()).add(obj("sku", p.id, "name", p.name, "brand_name", p.brand,
                    "price", p.mrp, "special_price", p.price, "discount", p.mrp > p.price ? p.discountPercent() : "",
                    "imageUrl", image(c, p, 1), "mtUrl", "valvavo://in/d/" + p.id));
        }
        JsonArray widgets = new JsonArray();
        for (Map.Entry<String, JsonArray> e : rows.entrySet()) {
            widgets.add(obj("widgetType", 2098, "apiName", "PersonalizedCatalog", "title", e.getKey(),
                    "showMore", "valvavo://in/c/" + path + "?f=brand:" + e.getKey().replace(" ", "%20"), "items", e.getValue()));
        }
        JsonObject cat = store.category(path);
        return obj("key", path, "type", "pct", "title", (cat != null ? cat.get("name").getAsString() : title) + "\n" + list.size() + (list.size() == 1 ? " style" : " styles"), "widget", widgets);
    }

    private boolean matches(Product p, String text) {
        if (text.isEmpty()) return true;
        String hay = (p.name + " " + p.brand + " " + p.category.replace('-', ' ') + " " + p.categoryInfo.get("name").getAsString() + " "
                + p.categoryInfo.get("gender").getAsString() + " " + p.categoryInfo.get("articleType").getAsString() + " " + p.colour)
                .toLowerCase(Locale.ROOT);
        if (hay.contains(text)) return true;
        for (String word : text.split("\\s+")) {
            String w = word.endsWith("s") && word.length() > 3 ? word.substring(0, word.length() - 1) : word;
            if (!hay.contains(w)) return false;
        }
        return true;
    }

    /** f/rf values: "key:v1,v2::key2:v3"; colour values may carry "_hex", ranges "low TO high" or "low_high". */
    static Map<String, List<String>> filters(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String group : raw.split("::")) {
            int colon = group.indexOf(':');
            if (colon <= 0) continue;
            List<String> values = new ArrayList<>();
            for (String v : group.substring(colon + 1).split(",")) if (!v.isEmpty()) values.add(v);
            out.put(group.substring(0, colon), values);
        }
        return out;
    }

    private boolean passes(Product p, Map<String, List<String>> f, Map<String, List<String>> rf) {
        for (Map.Entry<String, List<String>> e : f.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            boolean any = false;
            for (String v : e.getValue()) {
                String value = v.contains("_") ? v.substring(0, v.indexOf('_')) : v;
                switch (e.getKey().toLowerCase(Locale.ROOT)) {
                    case "brand": any |= p.brand.equalsIgnoreCase(value); break;
                    case "gender": any |= p.categoryInfo.get("gender").getAsString().equalsIgnoreCase(value); break;
                    case "color": case "colour": any |= p.colour.equalsIgnoreCase(value); break;
                    case "size": case "sizes":
                        for (Sku s : p.sizes) any |= s.label.equalsIgnoreCase(value) && s.inventory > 0;
                        break;
                    case "categories": case "category": case "articletype":
                        any |= p.categoryInfo.get("articleType").getAsString().equalsIgnoreCase(value) || p.category.equalsIgnoreCase(value);
                        break;
                    default: any = true;
                }
            }
            if (!any) return false;
        }
        for (Map.Entry<String, List<String>> e : rf.entrySet()) {
            boolean any = e.getValue().isEmpty();
            for (String v : e.getValue()) {
                double[] range = range(v);
                double x = e.getKey().toLowerCase(Locale.ROOT).startsWith("discount") ? p.discountPercent() : p.price;
                any |= x >= range[0] && x <= range[1];
            }
            if (!any) return false;
        }
        return true;
    }

    static double[] range(String v) {
        List<Double> nums = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(?:\\.\\d+)?").matcher(v);
        while (m.find()) nums.add(Double.parseDouble(m.group()));
        if (nums.isEmpty()) return new double[]{0, Double.MAX_VALUE};
        if (nums.size() == 1) return new double[]{nums.get(0), Double.MAX_VALUE};
        return new double[]{nums.get(nums.size() - 2), nums.get(nums.size() - 1)};
    }

    /**
     * Filter groups with counts over the products the search text found: each group counts the
     * products that the values chosen in the other groups leave, so the counts preview a choice.
     */
    private JsonObject facets(List<Product> hits, Map<String, List<String>> f, Map<String, List<String>> rf) {
        Map<String, Integer> cats = new LinkedHashMap<>(), brands = new LinkedHashMap<>(), genders = new LinkedHashMap<>(), colours = new LinkedHashMap<>(), sizes = new LinkedHashMap<>();
        int low = Integer.MAX_VALUE, high = 0;
        for (Product p : hits) {
            if (passes(p, without(f, "categories", "category", "articletype"), rf)) cats.merge(p.categoryInfo.get("articleType").getAsString(), 1, Integer::sum);
            if (passes(p, without(f, "brand"), rf)) brands.merge(p.brand, 1, Integer::sum);
            if (passes(p, without(f, "gender"), rf)) genders.merge(p.categoryInfo.get("gender").getAsString(), 1, Integer::sum);
            if (passes(p, without(f, "color", "colour"), rf)) colours.merge(p.colour + "_" + p.colourHex.substring(1), 1, Integer::sum);
            if (passes(p, without(f, "size", "sizes"), rf)) for (Sku s : p.sizes) if (s.inventory > 0) sizes.merge(s.label, 1, Integer::sum);
            low = Math.min(low, p.price);
            high = Math.max(high, p.price);
        }
        List<Product> priced = new ArrayList<>();
        for (Product p : hits) if (passes(p, f, new LinkedHashMap<>())) priced.add(p);
        JsonArray primary = arr(facet("Categories", cats), facet("Brand", brands), facet("Gender", genders), facet("Color", colours), facet("size", sizes));
        JsonArray range = new JsonArray();
        if (!hits.isEmpty()) {
            int mid = (low + high) / 2;
            range.add(obj("id", "Price", "param", "price", "filterValues", arr(obj("id", low + " TO " + mid, "count", count(priced, low, mid)),
                    obj("id", (mid + 1) + " TO " + high, "count", count(priced, mid + 1, high)))));
        }
        return obj("primaryFilters", primary, "secondaryFilters", new JsonArray(), "rangeFilters", range, "geoFilters", new JsonArray());
    }

    /** The filters less the groups named. */
    private static Map<String, List<String>> without(Map<String, List<String>> f, String... groups) {
        Map<String, List<String>> rest = new LinkedHashMap<>(f);
        rest.keySet().removeIf(k -> java.util.Arrays.asList(groups).contains(k.toLowerCase(Locale.ROOT)));
        return rest;
    }

    private static int count(List<Product> hits, int low, int high) {
        int n = 0;
        for (Product p : hits) if (p.price >= low && p.price <= high) n++;
        return n;
    }

    private static JsonObject facet(String id, Map<String, Integer> counts) {
        JsonArray values = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            String value = e.getKey().contains("_") ? e.getKey().substring(0, e.getKey().indexOf('_')) : e.getKey();
            JsonObject v = obj("id", value, "value", value, "count", e.getValue());
            if (e.getKey().contains("_")) v.addProperty("meta", e.getKey().substring(e.getKey().indexOf('_') + 1));
            values.add(v);
        }
        return obj("id", id, "param", id.toLowerCase(Locale.ROOT), "filterValues", values);
    }

    private JsonObject searchResult(Call c, List<Product> list, int offset, int rows, String title, JsonArray applied) {
        JsonArray products = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + rows); i++) products.add(listProduct(c, list.get(i)));
        return obj("products", products, "totalCount", list.size(), "pageTitle", title,
                "appliedParams", obj("filters", applied, "sort", ""), "filters", obj("primaryFilters", new JsonArray(), "secondaryFilters", new JsonArray()),
                "rangeFilters", new JsonArray(), "geoFilters", new JsonArray(), "sortOptions", new JsonArray());
    }

    JsonObject listProduct(Call c, Product p) {
        JsonArray inv = new JsonArray();
        for (Sku s : p.sizes) inv.add(obj("skuId", s.skuId, "label", s.label, "inventory", s.inventory, "available", s.inventory > 0));
        return obj("productId", p.id, "id", p.id, "productName", p.name, "name", p.name, "brand", p.brand,
                "category", p.categoryInfo.get("articleType"), "searchImage", image(c, p, 1), "images", images(c, p),
                "mrp", p.mrp, "price", p.price, "discount", p.mrp - p.price, "discountType", p.discountType == null ? "1" : p.discountType,
                "discountDisplayLabel", p.mrp > p.price ? "(" + p.discountPercent() + "% OFF)" : "", "inventoryInfo", inv, "size_chart_exists", true);
    }

    private JsonObject recommendation(Call c, Product p) {
        return obj("id", p.id, "name", p.name, "brand", p.brand, "mrp", p.mrp, "price", p.price,
                "discountDisplayLabel", p.mrp > p.price ? "(" + p.discountPercent() + "% OFF)" : "",
                "images", arr(obj("view", "default", "src", image(c, p, 1))));
    }

    static String image(Call c, Product p, int n) {
        return c.base() + "/img/p" + p.id + "_" + n + ".png";
    }

    static JsonArray images(Call c, Product p) {
        return arr(obj("view", "default", "src", image(c, p, 1), "secureSrc", image(c, p, 1)),
                obj("view", "back", "src", image(c, p, 2), "secureSrc", image(c, p, 2)));
    }

    /** Each size with its row of the category's size chart (the measurements of that size). */
    JsonArray sizes(Product p) {
        JsonArray out = new JsonArray();
        JsonObject chart = p.categoryInfo.getAsJsonObject("sizeChart");
        for (Sku s : p.sizes) {
            JsonArray measurements = new JsonArray();
            JsonArray row = chart == null ? null : chart.getAsJsonArray(s.label);
            for (int i = 0; row != null && i < row.size(); i++) {
                measurements.add(obj("name", chart.getAsJsonArray("columns").get(i), "unit", chart.get("unit"), "value", row.get(i).getAsString()));
            }
            out.add(obj("skuId", s.skuId, "styleId", p.id, "label", s.label, "inventory", s.inventory, "available", s.inventory > 0,
                    "price", p.mrp, "discountedPrice", p.price, "seller", p.brand + " Retail", "sizeType", "Regular", "supplyType", "ON_HAND",
                    "allSizesList", arr(obj("size", "Size", "sizeValue", s.label)), "measurements", measurements));
        }
        return out;
    }

    /** The product as StyleParser reads it. */
    private JsonObject style(Call c, Product p) {
        JsonObject cat = p.categoryInfo;
        JsonArray colours = new JsonArray();
        for (Product other : store.products.values()) {
            if (other != p && other.category.equals(p.category) && other.brand.equals(p.brand)) {
                colours.add(obj("styleId", other.id, "label", other.colour, "image", image(c, other, 1), "color_code", other.colourHex));
            }
        }
        boolean outOfStock = true;
        for (Sku s : p.sizes) outOfStock &= s.inventory <= 0;
        JsonArray related = new JsonArray();
        for (Product other : store.products.values()) {
            if (other != p && other.category.equals(p.category)) related.add(obj("styleId", other.id, "imageUrl", image(c, other, 1), "displayText", other.name));
        }
        return obj("id", p.id, "name", p.name,
                "price", obj("mrp", p.mrp, "discounted", p.price, "discount", p.mrp > p.price
                        ? obj("type", 1, "discountPercent", p.discountPercent(), "label", "(" + p.discountPercent() + "% OFF)") : null),
                "brand", obj("name", p.brand, "image", c.base() + "/img/brand-" + slug(p.brand) + ".png"),
                "media", obj("albums", arr(obj("name", "default", "images", images(c, p))), "videos", p.video == null ? new JsonArray() : arr(obj("id", p.video))),
                "sizes", sizes(p), "sizechart", obj("sizeChartUrl", c.base() + "/img/sizechart-" + p.id + ".png", "sizeRepresentationUrl", ""),
                "flags", obj("exchangeable", true, "returnable", true, "codEnabled", true, "outOfStock", outOfStock),
                "serviceability", obj("payload", obj("options", obj("returnPeriod", store.rules.get("returnWindowDays"),
                        "flags", obj("isExchangeable", true, "isReturnable", true, "codEnabled", true)))),
                "descriptors", arr(obj("title", "description", "description", p.description),
                        obj("title", "materials_care_desc", "description", "Machine wash cold")),
                "colours", colours,
                "analytics", obj("articleType", cat.get("articleType"), "gender", cat.get("gender"), "masterCategory", cat.get("masterCategory"),
                        "subCategory", cat.get("subCategory"), "brand", p.brand),
                "articleType", cat.get("articleType"), "subCategory", cat.get("subCategory"), "masterCategory", cat.get("masterCategory"),
                "gender", cat.get("gender"), "colourHexCode", p.colourHex, "countryOfOrigin", "India", "manufacturer", p.brand + " Apparel Ltd",
                "relatedStyles", related, "articleAttributes", obj("Colour", p.colour, "Category", cat.get("name")),
                "urgency", new JsonArray(), "offers", new JsonArray(), "crossLinks",
                arr(obj("title", "More " + p.brand, "url", slug(p.brand)), obj("title", "More " + cat.get("name").getAsString(), "url", cat.get("key").getAsString())));
    }

    /** The bag as CartParser reads it, totals computed by the store. */
    JsonObject cartJson(Call c, Cart cart) {
        Session s = session(c, false);
        User u = s == null || s.uidx == null ? null : store.users.get(s.uidx);
        Totals t = store.totals(cart, u);
        JsonArray products = new JsonArray();
        for (Map.Entry<Integer, Integer> l : cart.lines.entrySet()) {
            Sku sku = store.skus.get(l.getKey());
            Product p = sku.product;
            int q = l.getValue();
            products.add(obj("itemId", String.valueOf(sku.skuId), "id", p.id, "skuId", sku.skuId, "name", p.name, "brand", p.brand,
                    "quantity", q, "images", images(c, p), "sizes", sizes(p), "articleTypeId", p.categoryInfo.get("articleType"),
                    "available", sku.inventory >= q, "inventory", sku.inventory,
                    "price", obj("mrp", p.mrp * q, "subTotal", p.price * q, "total", p.price * q,
                            "discounts", obj("data", arr(obj("name", "discount", "value", (p.mrp - p.price) * q,
                                    "meta", obj("unit", "%", "value", p.discountPercent())))))));
        }
        JsonArray coupons = new JsonArray();
        if (cart.coupon != null) coupons.add(obj("type", "coupon", "code", cart.coupon, "discount", t.couponDiscount, "applied", t.couponDiscount > 0));
        JsonObject limits = store.rules.getAsJsonObject("codLimits");
        return obj("context", "default", "id", cart.id, "count", t.count, "codApplicableCharge", store.rules.get("codCharge"),
                "conflict", obj("state", "NONE"),
                "flags", obj("giftcardApplicable", obj("value", u != null && !u.giftcards.isEmpty()),
                        "loyaltyPointsApplicable", obj("value", u != null && u.loyaltyPoints > 0),
                        "checkoutReady", obj("value", t.count > 0), "cashOnDelivery", obj("value", true),
                        "coverFeeApplicable", obj("value", false), "freeItem", false),
                "offers", new JsonArray(),
                "price", obj("mrp", t.mrp, "subTotal", t.subTotal, "total", t.total, "discount", t.productDiscount,
                        "charges", obj("data", arr(obj("name", "shipping", "value", t.shipping), obj("name", "giftwrap", "value", t.giftWrap))),
                        "discounts", obj("data", arr(obj("name", "discount", "value", t.productDiscount), obj("name", "coupon", "value", t.couponDiscount))),
                        "instruments", obj("data", arr(obj("name", "loyaltypoints", "value", t.loyalty), obj("name", "giftcard", "value", t.giftCard))),
                        "payback_credits", t.payback),
                "userDetails", obj("minCOD", limits.get("minCOD"), "maxCOD", limits.get("maxCOD")),
                "coupons", coupons, "products", products, "shippingData", obj("method", "NORMAL"),
                "serviceability", serviceability(c, cart, t));
    }

    /** Delivery to the pincode asked for (or the default address's): known pincodes are served in 4 days. */
    private JsonObject serviceability(Call c, Cart cart, Totals t) {
        String pin = c.query.get("pincode");
        Session s = session(c, false);
        if ((pin == null || pin.isEmpty()) && s != null && s.uidx != null) {
            for (JsonObject a : store.users.get(s.uidx).addresses) if (a.get("isDefault").getAsBoolean()) pin = a.get("pincode").getAsString();
        }
        if (pin == null || pin.isEmpty()) return null;
        boolean ok = pincode(pin) != null;
        JsonArray delivery = new JsonArray();
        for (int sku : cart.lines.keySet()) delivery.add(obj("id", store.skus.get(sku).product.id, "shippingEstimatesInDays", obj("standardShipping", 4)));
        return obj("serviceabilityFlags", obj("standardShipping", obj("value", ok), "pincode", obj("value", ok)),
                "standardShippingInfo", obj("deliveryPromise", obj("maxDays", "4"), "flags", obj("cashOnDelivery", obj("value", ok)),
                        "charges", t.shipping, "description", "Standard delivery", "service_id", "NORMAL", "sortingIndex", 1),
                "productDeliveryInfo", delivery);
    }

    private JsonObject addresses(Call c, User u) {
        JsonArray list = new JsonArray();
        for (JsonObject a : u.addresses) list.add(addressJson(a, u));
        return obj("addresses", list);
    }

    /** An address as the address parsers read it (name and mobile under user). */
    static JsonObject addressJson(JsonObject a, User u) {
        JsonObject out = a.deepCopy();
        out.add("user", obj("name", a.get("name"), "mobile", a.get("mobile"), "email", a.has("email") ? a.get("email") : BackendServer.el(u.email)));
        out.add("country", obj("code", "IN", "name", "India"));
        if (!out.has("addressType")) out.addProperty("addressType", "HOME");
        out.addProperty("score", "VALID");
        return out;
    }

    /** An order's address, as the order parser reads it (its type as address_type). */
    static JsonObject orderAddressJson(JsonObject a, User u) {
        JsonObject out = addressJson(a, u);
        out.add("address_type", out.get("addressType"));
        return out;
    }

    static JsonObject profile(User u) {
        return obj("uidx", u.uidx, "name", obj("firstname", u.firstName, "lastname", u.lastName),
                "contact", obj("email", u.email, "phone", u.phone), "images", obj("profileImage", "", "coverImage", ""),
                "isPhoneVerified", u.phoneVerified, "userType", "normal", "gender", u.gender, "dob", u.dob,
                "isNewUser", false, "firstLogin", false, "isActive", true, "publicProfileId", u.uidx, "bio", "", "location", "");
    }

    private static final String[][] LABELS = {{"Q", "Confirmed"}, {"S", "Shipped"}, {"D", "Delivered"}, {"IC", "Cancelled"}};

    static String label(String code) {
        for (String[] l : LABELS) if (l[0].equals(code)) return l[1];
        return code;
    }

    /** An order as OrdersParser (list entry) and OrderResponseParser ("order") read it. */
    JsonObject orderJson(Call c, Order o) {
        JsonArray items = new JsonArray();
        boolean anyCancellable = false, anyReturnable = false, anyReturned = false;
        for (OrderItem i : o.items) {
            Product p = i.sku.product;
            boolean cancellable = Store.cancellable(i), returnable = store.returnable(i);
            anyCancellable |= cancellable;
            anyReturnable |= returnable;
            anyReturned |= i.returnStatus != null;
            // The timeline rows: a title (comment), a message and the row's colour (green done, orange to come, red cancelled).
            JsonArray states = arr(obj("eventType", "ORDER_CREATION", "actualEventTime", o.createdOn, "comment", "Ordered", "message", "Order placed", "color", "#67b000"));
            if (!"Q".equals(i.status) && !"IC".equals(i.status)) states.add(obj("eventType", "SHIP_TO_CUSTOMER", "actualEventTime", o.createdOn + Store.DAY, "comment", "Shipped", "message", "Shipped", "color", "#67b000"));
            if ("IC".equals(i.status)) states.add(obj("eventType", "CANCELLED", "actualEventTime", i.updatedOn, "comment", "Cancelled", "message", "Item cancelled", "color", "#ff0000"));
            else states.add(obj("eventType", "DELIVERED_TO_CUSTOMER", "expectedEventTime", o.createdOn + 4 * Store.DAY, "comment", "D".equals(i.status) ? "Delivered" : "Delivery expected",
                    "actualEventTime", "D".equals(i.status) ? i.updatedOn : null, "message", "D".equals(i.status) ? "Delivered" : "Expected delivery", "color", "D".equals(i.status) ? "#67b000" : "#fe840d"));
            JsonObject item = obj("id", i.id, "quantity", i.quantity, "unitPrice", i.unitPrice,
                    "product", obj("name", p.name, "skuId", i.sku.skuId, "styleId", p.id, "images", images(c, p), "brand", obj("name", p.brand),
                            "sizes", sizes(p), "size", sizes(p), "articleType", p.categoryInfo.get("articleType"),
                            "masterCategory", p.categoryInfo.get("masterCategory"), "returnPeriod", store.rules.get("returnWindowDays"),
                            "attributes", obj("codEnabled", true, "pickupEnabled", true, "fragile", false, "large", false, "hazmat", false, "jewellery", false)),
                    "status", obj("code", i.status, "label", label(i.status), "updatedOn", i.updatedOn, "states", states),
                    "payments", obj("amount", i.unitPrice * i.quantity * 100),
                    "flags", obj("cancellable", obj("isCancellable", cancellable, "remark", cancellable ? "" : "This item can no longer be cancelled"),
                            "returnable", obj("isReturnable", returnable, "remark", returnable ? "" : "Return window closed or not delivered"),
                            "exchangeable", obj("isExchangeable", returnable, "remark", ""), "isTryable", false),
                    "tracking", obj("states", states, "courier", obj("code", "STUB")));
            if (i.returnStatus != null) {
                item.add("return", obj("id", i.returnId, "status", obj("code", i.returnStatus,
                        "message", "EXC".equals(i.returnStatus) ? "Exchanged in order " + i.exchangedFor : "Return requested")));
            }
            items.add(item);
        }
        JsonObject order = obj("id", o.id, "storeOrderId", o.id, "createdOn", o.createdOn, "platform", "android",
                // 1: a return can be opened, 2: returns exist but none can be opened now, 0: none.
                "return_enable_flag", anyReturnable ? "1" : anyReturned ? "2" : "0", "return_disable_message", anyReturnable ? "" : "No items can be returned",
                "exchange_enable_flag", anyReturnable ? "1" : anyReturned ? "2" : "0", "exchange_disable_message", anyReturnable ? "" : "No items can be exchanged",
                "address", orderAddressJson(o.address, store.users.get(o.uidx)),
                "flags", obj("cancellable", obj("isCancellable", anyCancellable), "changeAddress", obj("isAddressChangeable", anyCancellable, "remark", "")),
                "payments", payments(o),
                "items", items, "dockets", new JsonArray());
        JsonObject out = order.deepCopy();
        out.add("order", order);
        return out;
    }

    /** Order amounts as OrderSummaryParser reads them, in paise. */
    private static JsonObject payments(Order o) {
        int mrp = 0, selling = 0;
        for (OrderItem i : o.items) {
            mrp += i.mrp * i.quantity;
            selling += i.unitPrice * i.quantity;
        }
        JsonObject instruments = new JsonObject();
        instruments.addProperty(o.payment, o.total() * 100);
        instruments.addProperty("loyaltypoints", o.loyalty * 100);
        instruments.addProperty("giftcard", o.giftCard * 100);
        instruments.addProperty("payback", o.payback * 100);
        return obj("amount", o.total() * 100, "method", o.payment, "ppsId", "pps-" + o.id, "instruments", instruments,
                "charges", obj("shipping", o.shipping * 100, "giftwrapping", o.giftWrap * 100, "gst", 0, "cod", 0),
                "discounts", obj("coupon", o.couponDiscount * 100, "product", (mrp - selling) * 100),
                "sub_total", obj("sub_total_text", "Bag total", "sub_total_value", String.valueOf(selling)),
                "original_total", obj("original_total_text", "Total MRP", "original_total_value", String.valueOf(mrp)));
    }

    private JsonObject returnJson(Call c, Return r, User u) {
        Order o = store.orders.get(r.orderId);
        OrderItem i = store.item(o, r.itemId);
        Product p = i.sku.product;
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        // an exchange's line asks for the size its exchange order ships; the product lists all its sizes
        Sku asked = r.exchange ? store.orders.get(i.exchangedFor).items.get(0).sku : i.sku;
        JsonArray sizes = new JsonArray();
        for (Sku s : p.sizes) sizes.add(obj("sku", s.skuId, "label", s.label));
        return obj("id", r.id, "orderId", r.orderId, "createdOn", iso.format(new java.util.Date(r.createdOn)), "exchange", r.exchange,
                "returnLineEntries", arr(obj("sku", i.sku.skuId, "values", arr(obj("quantity", i.quantity, "skuId", asked.skuId)))),
                "product", obj("brand", p.brand, "productName", p.name, "images", images(c, p), "skuId", i.sku.skuId,
                        "inventoryInfo", sizes),
                "status", obj("code", r.exchange ? "EXC" : r.status, "label", r.exchange ? "Exchange placed" : "Return requested"),
                "returnRefundDetailsEntry", obj("refundAmount", r.exchange ? 0 : i.unitPrice * i.quantity, "refundMode", r.refundMode),
                "address", addressJson(o.address, u));
    }

    /** "Show me more": one option per trait (colour, brand, price band) that other products of the category share, with their count. */
    private JsonObject showMeMore(Product p) {
        String category = p.categoryInfo.get("articleType").getAsString();
        int low = p.price * 3 / 4, high = p.price * 5 / 4;
        int colours = 0, brands = 0, prices = 0;
        for (Product o : store.products.values()) {
            if (o == p || !o.category.equals(p.category)) continue;
            if (o.colour.equalsIgnoreCase(p.colour)) colours++;
            if (o.brand.equalsIgnoreCase(p.brand)) brands++;
            if (o.price >= low && o.price <= high) prices++;
        }
        JsonArray items = new JsonArray();
        if (colours > 0) items.add(showMeMoreItem("Colour", p.colour, colours, p.category + "?f=Colour:" + p.colour));
        if (brands > 0) items.add(showMeMoreItem("Brand", p.brand, brands, p.category + "?f=Brand:" + p.brand));
        if (prices > 0) items.add(showMeMoreItem("Price", "Rs. " + low + " - " + high, prices, p.category + "?rf=Price:" + low + "_" + high));
        return obj("header", obj("detail", "showmore"), "primaryItem", obj("description", category),
                "secondaryItem", obj("subtitle", "style", "url", String.valueOf(p.id)), "items", items);
    }

    private static JsonObject showMeMoreItem(String trait, String value, int count, String url) {
        return obj("filterName", trait + " · " + count + " more", "label", value, "value", value, "imageKey", trait.toLowerCase(Locale.ROOT),
                "subtitle", trait.toLowerCase(Locale.ROOT), "url", url);
    }

    // Small helpers.

    private Product product(String id) {
        Product p = store.products.get(intOf(id));
        if (p == null) throw new ApiError(404, 2000, "No product " + id);
        return p;
    }

    private JsonObject pincode(String code) {
        if (code == null) return null;
        for (JsonElement e : store.rules.getAsJsonArray("pincodes")) {
            if (e.getAsJsonObject().get("pincode").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Bag or order lines from the body: an array, one object, or an object with "items"/"products". */
    static List<JsonObject> items(Call c) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement j = c.json;
        if (j != null && j.isJsonObject()) {
            JsonObject o = j.getAsJsonObject();
            if (o.has("items") && o.get("items").isJsonArray()) j = o.get("items");
            else if (o.has("linesToBeCancelled") && o.get("linesToBeCancelled").isJsonArray()) j = o.get("linesToBeCancelled");
            else if (o.has("products") && o.get("products").isJsonArray()) j = o.get("products");
        }
        if (j != null && j.isJsonArray()) {
            for (JsonElement e : j.getAsJsonArray()) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        } else if (j != null && j.isJsonObject()) {
            out.add(j.getAsJsonObject());
        } else if (first(c, "skuId", "simple_sku", "itemId") != null) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "skuId", "simple_sku", "itemId", "quantity"}) {
                String v = c.param(k);
                if (v != null) o.addProperty(k, v);
            }
            out.add(o);
        }
        return out;
    }

    static int skuOf(JsonObject i) {
        String v = first(i, "skuId", "simple_sku", "itemId", "sku");
        if (v == null) throw new ApiError(400, 2004, "Choose a size");
        return intOf(v);
    }

    /** A value from the object or, failing that, from an object nested one level down. */
    static String deep(JsonObject o, String... names) {
        String v = first(o, names);
        if (v != null) return v;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement inner = e.getValue();
            if (inner.isJsonArray() && inner.getAsJsonArray().size() > 0) inner = inner.getAsJsonArray().get(0);
            if (inner.isJsonObject() && (v = first(inner.getAsJsonObject(), names)) != null) return v;
        }
        return null;
    }

    static String first(JsonObject o, String... names) {
        for (String n : names) {
            if (o.has(n) && !o.get(n).isJsonNull()) return o.get(n).isJsonPrimitive() ? o.get(n).getAsString() : o.get(n).toString();
        }
        return null;
    }

    static String first(Call c, String... names) {
        for (String n : names) {
            String v = c.param(n);
            if (v != null) return v;
        }
        return null;
    }

    private String phoneOf(Call c) {
        String phone = first(c, "phoneNumber", "phone", "mobile", "mobileNumber");
        if (phone == null) {
            Session s = session(c, false);
            if (s != null && s.uidx != null) phone = store.users.get(s.uidx).phone;
        }
        return phone;
    }

    static String referralCode(User u) {
        return (u.firstName + u.uidx.replaceAll("\\D", "")).toUpperCase(Locale.ROOT);
    }

    /** An id from the path or body; a missing or malformed one is the caller's error. */
    static long idOf(String s) {
        try {
            return Long.parseLong(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 400, "Missing or malformed id: " + s);
        }
    }

    static int intOf(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static String titleOf(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.replace('/', ' ').replace('-', ' ').trim().split("\\s+")) {
            if (w.isEmpty()) continue;
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }
}
