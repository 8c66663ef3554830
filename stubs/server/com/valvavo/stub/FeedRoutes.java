/*
 * Feeds of the backend stand-in (see BackendServer): CMS pages, preinit, A/B tests, the
 * remote-config switch feeds, the inbox, articles, short links, the beacon service, the
 * clickstream and analytics collectors (their posts are kept as records) and the placeholder
 * images every image URL of the data set points at.
 */
package com.valvavo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvavo.stub.BackendServer.ApiError;
import com.valvavo.stub.BackendServer.Call;
import com.valvavo.stub.BackendServer.Reply;
import com.valvavo.stub.Store.Order;
import com.valvavo.stub.Store.Product;
import com.valvavo.stub.Store.Session;
import com.valvavo.stub.Store.User;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import static com.valvavo.stub.BackendServer.arr;
import static com.valvavo.stub.BackendServer.obj;

/**
 * Stands in for several public services as well as the shop's feeds, and the two that are well
 * known answer by simpler rules than the real ones: the reCAPTCHA check and the api.ai voice query
 * below.
 */
class FeedRoutes {

    private final BackendServer server;
    private final Store store;
    /** The data set's version: the feeds (welcome note, offers) date from the server's start. */
    private final long startedAt = System.currentTimeMillis();

    FeedRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    void register() {
        server.route("/v1/cms/page", this::page);
        server.route("/v1/cms/preinit", c -> {
            // The catalogue cache key changes whenever the catalogue's stock changes.
            int h = 0;
            for (Store.Sku s : store.skus.values()) h = 31 * h + s.inventory;
            return obj("data", obj("key", "cat-" + Integer.toHexString(h), "ttl", System.currentTimeMillis() + 3600_000L));
        });
        server.route("/v1/abtests", c -> {
            Session s = store.session(c.header("At"));
            String bucket = s == null ? "control" : (Math.abs(s.at.hashCode()) % 2 == 0 ? "control" : "test");
            return obj("data", obj("pdp_layout", bucket, "search_sort", bucket), "oData", obj("pdp_layout", "ab1-" + bucket, "search_sort", "ab2-" + bucket));
        });

        // Remote-config switch feeds, under whatever prefix the app's switch path adds.
        server.route(".*/mobileapps(?:/.*)?", c -> obj("data", mobileApps(c)));
        server.route(".*/promotional-messages", c -> {
            JsonObject promo = store.feeds.getAsJsonObject("promotional-messages").deepCopy();
            JsonObject timer = promo.getAsJsonObject("sale_timer_details");
            timer.addProperty("endTime", System.currentTimeMillis() + timer.get("daysFromNow").getAsInt() * Store.DAY);
            JsonArray offers = new JsonArray();
            for (JsonElement e : store.feeds.getAsJsonArray("bankOffers")) offers.add(e);
            promo.add("bankOffers", offers);
            return obj("data", promo);
        });
        server.route(".*/versioncontrol(?:/.*)?", c -> {
            JsonObject vc = store.feeds.getAsJsonObject("versioncontrol");
            int current = ShopRoutes.intOf(String.valueOf(c.query.getOrDefault("app_v", c.path.replaceAll(".*/versioncontrol/?(?:android/)?", "").split("/")[0])));
            boolean update = current > 0 && current < Integer.getInteger("stub.minVersion", vc.get("minVersionCode").getAsInt());
            return obj("data", obj("forceUpdate", update, "softUpdate", update, "message", update ? vc.get("message") : BackendServer.el("")));
        });
        server.route(".*/banks", c -> obj("data", obj("banks", store.feeds.get("banks"), "popularBanks", store.feeds.get("banks"))));
        server.route(".*/deliveryoptionsinfo", c -> {
            JsonObject shipping = store.rules.getAsJsonObject("shipping");
            JsonObject data = store.feeds.getAsJsonObject("deliveryoptionsinfo").deepCopy();
            data.add("shipping.charges.amount", shipping.get("charge"));
            data.add("shipping.charges.cartlimit", shipping.get("freeAbove"));
            return obj("data", data);
        });
        server.route(".*/articleattributes", c -> obj("data", store.feeds.get("articleattributes")));

        // Inbox: a note per order of the user, read state kept per user.
        server.route("/v1/notifications/markasread", c -> {
            String key = inboxKey(c);
            String id = ShopRoutes.first(c, "notificationId", "id");
            server.keep("markasread", c, c.body);
            store.readNotifications.computeIfAbsent(key, k -> new ArrayList<>()).add(id);
            return obj("success", true);
        });
        server.route("/v1/notifications/active-count", c -> {
            int unread = 0;
            for (JsonElement n : inbox(c)) {
                if ("UNREAD".equals(n.getAsJsonObject().getAsJsonObject("notificationData").get("notificationStatus").getAsString())) unread++;
            }
            return obj("count", unread);
        });
        server.route("/v1/notifications/beacon", c -> {
            server.keep("beacon", c, c.body);
            // A reminder is scheduled while the caller's bag holds something.
            Session s = store.session(c.header("At"));
            JsonArray schedule = new JsonArray();
            if (s != null) {
                Store.Cart cart = s.uidx == null ? s.guestCart : store.users.get(s.uidx).cart;
                int count = store.totals(cart, null).count;
                if (count > 0) {
                    // A push schedule payload: shown an hour from now, within a minute's window, until it expires a day later.
                    long at = System.currentTimeMillis() + 3600_000L;
                    JsonArray items = new JsonArray();
                    items.add(obj("schedule", at, "expiry", at + Store.DAY, "scheduleWindow", 60_000L,
                            "notificationObj", obj("notificationId", "bag-" + cart.id, "title", "Still thinking?",
                                    "message", count + " item(s) are waiting in your bag", "query", "valvavo://in/cart")));
                    schedule.add(obj("value", obj("data", obj("pushkarKey", "beacon", "action", "com.android.SCHEDULE_NOTIFICATION",
                            "notificationId", "bag-" + cart.id, "notificationScheduleObj", items))));
                }
            }
            return obj("schedule", schedule);
        });
        server.route("/v1/notifications", c -> obj("success", true, "notifications", inbox(c)));
        server.route("/magasin/installation/([^/]+)", c -> {
            JsonObject device = c.json != null && c.json.isJsonObject() ? c.json.getAsJsonObject() : new JsonObject();
            if (c.header("x-magasin-key") == null) throw new ApiError(401, 401, "x-magasin-key missing");
            server.keep("installation", c, c.body);
            return obj("installationId", c.group(1), "deviceId", device.get("deviceId"), "status", "REGISTERED");
        });

        // Collectors: what they get is kept for the tests.
        // -Dstub.clickstream.refuse=N: the clickstream collector is down for its first N bulks (503).
        int[] refuseBulk = {Integer.getInteger("stub.clickstream.refuse", 0)};
        server.route(".*/events/bulk", c -> {
            if (refuseBulk[0] > 0) {
                refuseBulk[0]--;
                server.keep("refused", c, "503");
                throw new ApiError(503, 503, "collector unavailable");
            }
            JsonElement sent = new JsonParser().parse(c.body.isEmpty() ? "{}" : c.body);
            server.keep("clickstream", c, c.body);
            int events = 0;
            if (sent.isJsonObject() && sent.getAsJsonObject().has("data") && sent.getAsJsonObject().getAsJsonObject("data").has("events")) {
                events = sent.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("events").size();
            }
            return obj("status", true, "received", events);
        });
        // -Dstub.collector.refuse=N: the analytics collector is down for its first N batches (503).
        int[] refuse = {Integer.getInteger("stub.collector.refuse", 0)};
        server.route(".*/track", c -> {
            if (refuse[0] > 0) {
                refuse[0]--;
                server.keep("refused", c, "503");
                throw new ApiError(503, 503, "collector unavailable");
            }
            JsonElement sent = new JsonParser().parse(c.body.isEmpty() ? "[]" : c.body);
            server.keep("analytics", c, c.body);
            return obj("status", "ok", "received", sent.isJsonArray() ? sent.getAsJsonArray().size() : 1);
        });
        server.route(".*/config/mynaco/spec", c -> obj("events", new JsonArray()));
        server.route("/v1/device/info|/v1/appcallback", c -> {
            server.keep("device", c, c.body);
            return obj("status", "ok");
        });

        // Articles, offers, short links, recaptcha stand-in for the COD check.
        server.route("/v1/juice/categories", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : store.feeds.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                list.add(obj("article_id", a.get("article_id"), "article_title", a.get("article_title"), "sub_text", a.get("sub_text"),
                        "article_images", arr(obj("small_image", c.base() + "/img/article-" + a.get("article_id").getAsString() + ".png"))));
            }
            return obj("success", true, "data", obj("total_articles", list.size(), "more_article", false, "featured", new JsonArray(), "article_list", list),
                    "meta", obj("count", list.size()), "message", new JsonArray(), "errors", new JsonArray());
        });
        server.route("/v1/juice/article/(\\d+)", c -> {
            for (JsonElement e : store.feeds.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (!a.get("article_id").getAsString().equals(c.group(1))) continue;
                JsonArray products = new JsonArray();
                for (Product p : store.products.values()) {
                    if (p.category.equals(a.get("category").getAsString())) {
                        products.add(obj("article_product_id", p.id, "article_product_brand", p.brand, "article_product_price", p.price,
                                "article_product_image", ShopRoutes.image(c, p, 1), "article_producturl", "/" + p.id));
                    }
                }
                return obj("success", true, "data", obj("article_layout_id", 1, "article_id", a.get("article_id"), "article_name", a.get("article_title"),
                        "title", a.get("article_title"), "sub_text", a.get("sub_text"), "story_text", a.get("story"),
                        "article_images", arr(obj("small_image", c.base() + "/img/article-" + c.group(1) + ".png")), "article_products", products),
                        "meta", obj("count", 1), "message", new JsonArray(), "errors", new JsonArray());
            }
            throw new ApiError(404, 9001, "No article " + c.group(1));
        });
        // The article list page: a link to each article's deep link.
        server.route("/juicestyle/?", c -> {
            StringBuilder html = new StringBuilder("<html><head><title>Juice</title></head><body>");
            for (JsonElement e : store.feeds.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                html.append("<p><a href=\"valvavo://in/article/").append(a.get("article_id").getAsString()).append("\">")
                        .append(a.get("article_title").getAsString()).append("</a></p>");
            }
            return new Reply(200, html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html");
        });
        // The help and terms pages (switch.json's pages), which the messages' links lead to.
        server.route("/pages/([a-z]+)", c -> {
            JsonObject page = store.feeds.getAsJsonObject("pages").getAsJsonObject(c.group(1));
            if (page == null) throw new ApiError(404, 9001, "No page " + c.group(1));
            String html = "<html><head><title>" + page.get("title").getAsString() + "</title></head><body><h1>" + page.get("title").getAsString()
                    + "</h1><p>" + page.get("text").getAsString() + "</p></body></html>";
            return new Reply(200, html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html");
        });
        // The inbox's offers feed, in the shape OfferDataParser reads under "data": the store's live
        // coupons as offers of the "site" category, each expiring with its coupon. The data set's
        // version is the server's start; a client whose last_ts is older gets it as refreshed.
        final long offersVersion = startedAt;
        server.route("/v1/offer", c -> {
            long since;
            try {
                since = Long.parseLong(c.query.getOrDefault("last_ts", "0").trim());
            } catch (NumberFormatException e) {
                since = 0;
            }
            JsonArray offers = new JsonArray();
            for (JsonElement e : store.rules.getAsJsonArray("coupons")) {
                JsonObject cp = e.getAsJsonObject();
                int days = cp.get("expiresInDays").getAsInt();
                if (days < 0) continue;
                offers.add(obj("offer_id", cp.get("code"), "title", cp.get("code"), "description", cp.get("description"),
                        "tab", "Coupons", "category", "site", "priority", offers.size(), "created_at", offersVersion,
                        "expiry", offersVersion + days * 24L * 3600 * 1000, "link_url", "valvavo://in/cart"));
            }
            return obj("status", "success", "data", obj("refreshed", since < offersVersion, "last_updated", offersVersion,
                    "cache_duration", 3600, "tab_order", arr("Coupons"), "offers", offers));
        });
        // A friend's answer to a recommendation request (yes or no on a product), kept as it came.
        server.route("/v1/recommendation/response", c -> {
            String request = ShopRoutes.first(c, "RequestId");
            String answer = ShopRoutes.first(c, "Response");
            if (request == null || answer == null) throw new ApiError(400, 9004, "RequestId and Response are needed");
            server.keep("recommendation", c, c.body);
            return obj("message", "Your answer was sent", "data", obj("RequestId", request, "Sku", ShopRoutes.first(c, "Sku"), "Response", answer));
        });
        server.route("/v1/tinyurl", c -> {
            String url = ShopRoutes.first(c, "url", "longUrl");
            if (url == null) throw new ApiError(400, 9002, "url missing");
            String code = Integer.toString(Math.abs(url.hashCode()), 36);
            store.feeds.add("short-" + code, BackendServer.el(url));
            return obj("tinyUrl", c.base() + "/s/" + code, "shortUrl", c.base() + "/s/" + code);
        });
        server.route("/s/([a-z0-9]+)", c -> {
            JsonElement target = store.feeds.get("short-" + c.group(1));
            if (target == null) throw new ApiError(404, 9003, "Unknown short link");
            c.setHeader("Location", target.getAsString());
            return new Reply(302, new byte[0], null);
        });
        // The voice assistant's (api.ai) query: the phrase heard is read for the data set's categories,
        // brands and colours and for price bounds ("under 700"); asking to remove one is "removefilter".
        server.route("/apiai/v1/query", c -> {
            // Real api.ai resolves a phrase through a trained agent's intents and entities. This
            // stub instead matches plain words against the store's categories, brand names and
            // product colours, and reads "under/over N" style price bounds. It always reports a
            // score of 1 and gives a fresh random id on each call.
            JsonObject b = c.bodyObject();
            JsonArray heard = b.has("query") && b.get("query").isJsonArray() ? b.getAsJsonArray("query") : new JsonArray();
            String text = heard.size() == 0 ? "" : heard.get(0).getAsString().trim();
            if (text.isEmpty()) {
                return obj("status", obj("code", 400, "errorType", "bad_request", "errorDetails", "Query is empty"));
            }
            String said = " " + text.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9 ]", " ") + " ";
            JsonObject params = new JsonObject();
            JsonArray categories = new JsonArray();
            for (JsonObject cat : store.categories) {
                String type = cat.get("articleType").getAsString();
                String word = type.toLowerCase(java.util.Locale.ROOT).replaceAll("e?s$", "");
                if (said.contains(" " + word + " ") || said.contains(" " + word + "s ") || said.contains(" " + word + "es ")) categories.add(type);
            }
            java.util.Set<String> values = new java.util.LinkedHashSet<>();
            for (JsonObject br : store.brands) values.add(br.get("name").getAsString());
            for (Product p : store.products.values()) values.add(p.colour);
            JsonArray attributes = new JsonArray();
            for (String v : values) {
                if (said.contains(" " + v.toLowerCase(java.util.Locale.ROOT) + " ")) attributes.add(v);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(" (under|below|less than|above|over|more than) (\\d+) ").matcher(said);
            while (m.find()) {
                boolean upper = m.group(1).equals("under") || m.group(1).equals("below") || m.group(1).equals("less than");
                params.add(upper ? "price_upper" : "price_lower", arr(Integer.parseInt(m.group(2))));
            }
            params.add("category", categories);
            params.add("attributes", attributes);
            String action = said.contains(" remove ") || said.contains(" without ") ? "removefilter" : "opencatalog";
            return obj("id", java.util.UUID.randomUUID().toString(), "lang", "en", "sessionId", b.get("sessionId"),
                    "result", obj("source", "agent", "resolvedQuery", text, "action", action, "parameters", params, "score", 1),
                    "status", obj("code", 200, "errorType", "success"));
        });
        server.route("/recaptcha/api/siteverify", c -> {
            // The real reCAPTCHA siteverify service checks the token against the site's secret and
            // reports success only for a token it issued. This stub ignores any secret and counts
            // every non-null, non-empty response as success. It also always answers with the same
            // fixed package name, whatever the caller sent.
            String token = ShopRoutes.first(c, "response");
            boolean ok = token != null && !token.isEmpty();
            return obj("success", ok, "challenge_ts", System.currentTimeMillis(), "apk_package_name", "com.valvavo.android");
        });
        server.route("/img/(.+)\\.(?:png|jpg)", c -> new Reply(200, png(colourFor(c.group(1))), "image/png"));
        // Clips the config names for download: sent at 32 KB a second (4 s for the whole clip; -Dstub.media.rate=BYTES sets another rate) from the byte a Range asks for.
        server.route("/media/(.+)\\.mp4", c -> {
            server.keep("download", c, c.header("Range"));
            byte[] clip = new byte[MEDIA_SIZE];
            for (int i = 0; i < clip.length; i++) clip[i] = (byte) (c.group(1).hashCode() + i);
            String range = c.header("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            if (from > 0) c.setHeader("Content-Range", "bytes " + from + "-" + (clip.length - 1) + "/" + clip.length);
            return new Reply(from > 0 ? 206 : 200, java.util.Arrays.copyOfRange(clip, Math.min(from, clip.length), clip.length), "video/mp4", Integer.getInteger("stub.media.rate", 32 * 1024));
        });
    }

    static final int MEDIA_SIZE = 128 * 1024;

    /** mobileapps data: the shipped configuration plus endpoints that lead the absolute hosts back here. */
    private JsonObject mobileApps(Call c) {
        JsonObject data = new JsonObject();
        String b = c.base();
        // the article pages are this server's
        JsonArray configuration = store.feeds.getAsJsonArray("configuration").deepCopy();
        configuration.add(obj("k", "juice_list_page", "v", b + "/juicestyle/"));
        configuration.add(obj("k", "juice_detail_page", "v", b + "/juicestyle/article/{article-id}"));
        // the login screen's image and clip (downloaded at the start) on this host
        configuration.add(obj("k", "login_image_android", "v", b + "/img/login.png"));
        configuration.add(obj("k", "login_video", "v", b + "/media/login.mp4"));
        // product videos are clips of this host too
        configuration.add(obj("k", "video_base_url", "v", b + "/media/"));
        data.add("configuration", configuration);
        // the return reasons' mapping (primary code -> its secondary codes), as the reasons route numbers them
        JsonObject staticmsg = store.feeds.getAsJsonObject("staticmsg").deepCopy();
        JsonObject mapping = new JsonObject();
        for (JsonElement e : store.rules.getAsJsonArray("returnReasons")) {
            JsonObject r = e.getAsJsonObject();
            JsonArray sub = new JsonArray();
            for (int n = 1; n <= r.getAsJsonArray("secondary").size(); n++) sub.add(String.valueOf(r.get("id").getAsInt() * 100 + n));
            mapping.add(r.get("id").getAsString(), sub);
        }
        staticmsg.add("return_reasons", mapping);
        // the messages' links (link_*) lead to this server's pages
        for (JsonElement e : staticmsg.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("k").getAsString().startsWith("link_")) m.addProperty("v", b + m.get("v").getAsString());
        }
        data.add("staticmsg", staticmsg);
        // the cancel confirmation's next steps (its title is among the messages)
        data.add("cancel_thank_you_steps", store.feeds.get("cancel_thank_you_steps"));
        String[][] endpoints = {
            {"juice_list", "/v1/juice/categories"}, {"juice_detail", "/v1/juice/article"}, {"tiny_url_api", "/v1/tinyurl"},
            {"LOOKUP_SKU", "/v1/product/lookup/skutostyleid"}, {"user_slot", "/v1/user/slot"},
            {"recaptcha_verification_api", "/recaptcha/api/siteverify"}, {"supported_bank", "/switch/banks"},
            {"delivery_options_info", "/switch/deliveryoptionsinfo"}, {"promotion_cart", "/switch/promotional-messages"},
            {"pdp_attributes", "/switch/articleattributes"}, {"payment_methods", "/v1/checkout/payment/methods"},
            {"saved_cards", "/v1/checkout/savedcards"}, {"bank_details", "/v1/account/bankDetails"},
        };
        JsonArray list = new JsonArray();
        for (String[] e : endpoints) list.add(obj("k", e[0], "v", b + e[1]));
        data.add("endpoints", list);
        JsonArray trending = new JsonArray();
        for (JsonObject cat : store.categories) trending.add(cat.get("name"));
        data.add("search_trending_search", obj("search", trending));
        data.add("menu", drawerMenu());
        return data;
    }

    /**
     * The drawer menu: groups of entries, each group led by its key. "pages" opens home and each
     * category as a segment; quick links and help entries are dispatched by their key.
     */
    private JsonObject drawerMenu() {
        JsonArray pages = arr(obj("key", "pages"), obj("key", "home", "name", "Home", "url", "valvavo://in/home"));
        for (JsonObject cat : store.categories) {
            pages.add(obj("key", cat.get("key"), "name", cat.get("name"), "url", "valvavo://in/segment/" + cat.get("key").getAsString()));
        }
        JsonArray quick = arr(obj("key", "quicklink"), obj("key", "signin", "name", "Login"),
                obj("key", "account_detail", "name", "My Account"), obj("key", "track_order", "name", "Orders"), obj("key", "Your Wishlist", "name", "Wishlist"));
        JsonArray help = arr(obj("key", "help_and_support"), obj("key", "contact_us", "name", "Contact Us", "url", "/contact"),
                obj("key", "FAQ", "name", "FAQs", "url", "/faq"));
        return obj("item", arr(pages, quick, help));
    }

    /**
     * CMS pages built from the catalogue. The key lists one or more pages as "name_<segment>,"
     * (the app's page-key template): home, brandhome, a category key or a brand.
     */
    private Object page(Call c) {
        JsonArray data = new JsonArray();
        for (String part : c.query.getOrDefault("key", "home").split(",")) {
            String name = part.trim().replaceAll("_[^_]*$", "");
            if (name.isEmpty()) continue;
            data.add(obj(name, section(c, name)));
        }
        String etag = Integer.toHexString(data.toString().hashCode());
        boolean same = etag.equals(c.query.get("etag")) || etag.equals(c.header("If-None-Match"));
        return obj("meta", obj("ETag", etag), "data", same ? new JsonArray() : data);
    }

    private JsonObject section(Call c, String name) {
        JsonArray banners = new JsonArray();
        for (JsonObject cat : store.categories) {
            banners.add(obj("imageUrl", c.base() + "/img/cat-" + cat.get("key").getAsString() + ".png", "url", "/" + cat.get("key").getAsString(),
                    "name", cat.get("name"), "uid", "cat-" + cat.get("key").getAsString()));
        }
        JsonArray brandItems = new JsonArray();
        for (JsonObject brand : store.brands) {
            String slug = ShopRoutes.slug(brand.get("name").getAsString());
            brandItems.add(obj("imageUrl", c.base() + "/img/brand-" + slug + ".png", "url", "/" + slug, "name", brand.get("name"), "uid", "brand-" + slug));
        }
        // The best discounts among the page's products: all of them on home, else the category's or brand's.
        boolean all = name.equals("home") || name.equals("brandhome");
        List<Product> sorted = new ArrayList<>();
        for (Product p : store.products.values()) {
            if (all || p.category.equals(name) || ShopRoutes.slug(p.brand).equals(name)) sorted.add(p);
        }
        sorted.sort((a, b) -> b.discountPercent() - a.discountPercent());
        JsonArray deals = new JsonArray();
        for (Product p : sorted.subList(0, Math.min(4, sorted.size()))) {
            deals.add(obj("imageUrl", ShopRoutes.image(c, p, 1), "url", "valvavo://in/d/" + p.id, "name", p.brand + " - " + p.discountPercent() + "% off", "uid", "p-" + p.id));
        }
        JsonArray widgets = new JsonArray();
        // Home's scratch card first: scratching it shows the offer, which links to the T-shirts listing.
        if (name.equals("home")) widgets.add(obj("widgetType", 25, "apiName", "ScratchCard", "title", "Scratch and win", "description", "Scratch to reveal your offer", "items",
                arr(obj("imageUrl", c.base() + "/img/scratch-card.png", "backgroundImageUrl", c.base() + "/img/scratch-offer.png",
                        "url", "valvavo://in/c/men-tshirts", "name", "10% off T-shirts", "uid", "scratch-home"))));
        if (!name.equals("brandhome")) widgets.add(obj("widgetType", 1, "apiName", "Banner", "title", "Shop by category", "items", banners));
        widgets.add(obj("widgetType", 2, "apiName", "BrandGrid", "title", "Top brands", "items", brandItems));
        if (deals.size() > 0) widgets.add(obj("widgetType", 3, "apiName", "DealGrid", "title", "Deals of the day", "items", deals));
        // A gender page ("men", "women", "unisex") carries its category tree: sub-categories, each with its categories.
        JsonArray groups = new JsonArray();
        String gender = null;
        for (JsonObject cat : store.categories) {
            if (!cat.get("gender").getAsString().equalsIgnoreCase(name)) continue;
            gender = cat.get("gender").getAsString();
            String sub = cat.get("subCategory").getAsString();
            JsonObject group = null;
            for (JsonElement g : groups) if (g.getAsJsonObject().get("name").getAsString().equals(sub)) group = g.getAsJsonObject();
            if (group == null) groups.add(group = obj("name", sub, "url", "/" + name + "-" + ShopRoutes.slug(sub), "items", new JsonArray()));
            group.getAsJsonArray("items").add(obj("name", cat.get("name"), "url", "/" + cat.get("key").getAsString(), "uid", "cat-" + cat.get("key").getAsString()));
        }
        if (groups.size() > 0) widgets.add(obj("widgetType", 8, "apiName", "CategoryTree", "title", "Categories", "isDrillDown", 1, "items", groups));
        JsonObject cat = store.category(name);
        String title = name.equals("home") ? "Home" : cat != null ? cat.get("name").getAsString() : gender != null ? gender : name;
        // The page's type is the render screen it opens as: the home page, or a segment on top of it.
        return obj("key", name, "type", name.equals("home") ? "home" : "segment", "bgcolor", "#ffffff", "title", title, "imageUrl", gender != null ? c.base() + "/img/page-" + name + ".png" : "", "widget", widgets);
    }

    private String inboxKey(Call c) {
        Session s = store.session(c.header("At"));
        return s == null ? "guest" : s.uidx == null ? s.at : s.uidx;
    }

    private JsonArray inbox(Call c) {
        Session s = store.session(c.header("At"));
        List<String> read = store.readNotifications.getOrDefault(inboxKey(c), new ArrayList<>());
        JsonArray out = new JsonArray();
        List<Object[]> notes = new ArrayList<>();
        notes.add(new Object[]{"welcome", "Welcome!", "Use FIRST10 for 10% off your first order", "valvavo://in/home", startedAt});
        if (s != null && s.uidx != null) {
            User u = store.users.get(s.uidx);
            for (Order o : store.orders(u)) {
                Store.OrderItem first = o.items.get(0);
                notes.add(new Object[]{"order-" + o.id, "Order " + o.id + ": " + ShopRoutes.label(first.status),
                        first.sku.product.name + (o.items.size() > 1 ? " and " + (o.items.size() - 1) + " more" : ""), "valvavo://in/orderhistory", first.updatedOn});
            }
        }
        for (Object[] n : notes) {
            String id = (String) n[0];
            out.add(obj("success", true, "actions", obj("markAsRead", c.base() + "/v1/notifications/markasread"),
                    "notificationData", obj("notificationId", id, "notificationStatus", read.contains(id) ? "READ" : "UNREAD", "publishTime", n[4],
                            "payload", obj("value", obj("imageUrl", c.base() + "/img/note-" + id + ".png", "notificationTitle", n[1],
                                    "notificationText", n[2], "urlForLandingPage", n[3])))));
        }
        return out;
    }

    /** A product's own colour, a category's or brand's colour, else one from the name. */
    private int colourFor(String name) {
        if (name.matches("p\\d+_\\d+")) {
            Product p = store.products.get(Integer.parseInt(name.substring(1, name.indexOf('_'))));
            if (p != null) return Integer.parseInt(p.colourHex.substring(1), 16);
        }
        for (JsonObject cat : store.categories) if (name.equals("cat-" + cat.get("key").getAsString())) return Integer.parseInt(cat.get("colour").getAsString().substring(1), 16);
        for (JsonObject b : store.brands) if (name.equals("brand-" + ShopRoutes.slug(b.get("name").getAsString()))) return Integer.parseInt(b.get("colour").getAsString().substring(1), 16);
        return name.hashCode() & 0x7f7f7f | 0x404040;
    }

    /** A small solid-colour PNG (96x128). */
    static byte[] png(int rgb) throws IOException {
        int w = 96, h = 128;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ih = new DataOutputStream(ihdr);
        ih.writeInt(w);
        ih.writeInt(h);
        ih.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
