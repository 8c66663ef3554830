/*
 * Sends shopping and campaign analytics to the Google Tag Manager data layer as ecommerce maps,
 * plain events and UTM keys. Most methods get the layer from Valvavo.getDataLayer() and skip the
 * push when it is null. The list builders turn app models into maps, one per item, that go under
 * an ecommerce event. Campaign data arrives by two paths. saveCampaignParams stores query values
 * in AppPreferences and sets "ir_sent", which pushCampaignFromPreferences later pushes once, while
 * trackReferrerCampaign reads the launching intent or referrer directly. scheduleCampaignReset
 * clears those keys three seconds after it is called.
 */
package com.valvavo.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.ProductInfo;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.response.ProductDetail;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.response.voucher.ProductDetails;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds only static helpers and no fields. All shared state lives in the data layer, which keeps
 * pushed keys until they are overwritten, and in AppPreferences.
 */
public class EcommerceTracker {

  //push product click
  public static void pushProductClick(Product2 product2, int position, String list,
      boolean newArrival) {
    // A null product pushes nothing at all, not even an empty event.
    if (product2 == null) {
      return;
    }

    // When the layer is null the click is dropped with no retry or queueing.
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      // Price is getSizeGuide() when it is non-blank, otherwise getPriceText(). dimension19 is set
      // only for quantities 1 to 3, so quantity 2 gives "2" while 0 or 5 gives "NA". newArrival is
      // sent as the string "true" or "false", not a boolean.
      dataLayer.pushEvent("productClick", DataLayer.mapOf("ecommerce",
          DataLayer.mapOf("click", DataLayer.mapOf("actionField", DataLayer.mapOf("list", list), "products",
              DataLayer.listOf(DataLayer.mapOf("name", product2.getModel(), "id", product2.getId(), "price",
                  StringHelper.isBlank(product2.getSizeGuide()) ? product2.getPriceText() : product2
                      .getSizeGuide(), "brand", product2.getDiscount(), "category",
                  product2.getGender(), "dimension25", newArrival ? "true" : "false", "position",
                  position, "dimension19", product2.getQuantity() > 0 && product2.getQuantity() < 4
                      ? "" + product2.getQuantity() : "NA"))))));
    }
  }

  /**
   * Passes a null filter, so every impression gets dimension24 "NA".
   */
  public static void pushProductImpressions(ArrayList<CatalogProduct> catalogProducts, String list) {
    pushProductImpressionsChunked(catalogProducts, list, null);
  }

  /**
   * Sends impressions as several productImpression events of at most 8 items each. For 19 products
   * the loop pushes items 0–7 and 8–15, its counter drops to 3, and the tail push sends 16–18. For
   * exactly 16 the loop stops with 8 left, and the tail push sends 8–15.
   */
  public static void pushProductImpressionsChunked(ArrayList<CatalogProduct> catalogProducts,
      String list, String filterString) {
    if (catalogProducts == null) return;
    int lastIndex = 0;
    int catalogProductsSize = catalogProducts.size();
    // The loop and the tail push both rely on this size. Changing it changes how many events one
    // list produces.
    int batchSize = 8;
    // An empty list pushes nothing. Without this check the tail push would send an event with an
    // empty impressions list.
    if (catalogProducts.size() > 0) {
      // The test is strictly greater, so an exact multiple leaves one full batch for the tail push
      // instead of an empty one.
      while (catalogProductsSize > batchSize) {
        // subList returns a List view, and pushImpressionBatch takes an ArrayList, so the slice is
        // copied into a new one.
        ArrayList<CatalogProduct> subList =
            new ArrayList<>(catalogProducts.subList(lastIndex, lastIndex + batchSize));
        pushImpressionBatch(subList, list, filterString);
        catalogProductsSize = catalogProductsSize - batchSize;
        // lastIndex moves in step with the shrinking count, so the tail slice starts right after
        // the last full batch.
        lastIndex = lastIndex + batchSize;
      }

      //push remaining items, at most one batch
      ArrayList<CatalogProduct> subList =
          new ArrayList<>(catalogProducts.subList(lastIndex, catalogProducts.size()));
      // The tail holds 1 to 8 items, because the loop exits once at most one batch is left.
      pushImpressionBatch(subList, list, filterString);
    }
  }

  /*@param catalogProducts: products to push to gtm for impression*/
  public static void pushImpressionBatch(ArrayList<CatalogProduct> catalogProducts, String list,
      String filterString) {
    // A null list is ignored. An empty list is still pushed, with an empty impressions array. The
    // currency is fixed to "INR".
    if (catalogProducts != null) {
      DataLayer dataLayer = Valvavo.getDataLayer();
      if (dataLayer != null) {
        dataLayer.pushEvent("productImpression",
            DataLayer.mapOf("ecommerce", DataLayer.mapOf("currencyCode", "INR",
                "impressions", buildImpressionList(catalogProducts, list, filterString))));
      }
    }
  }

  /**
   * Keeps list order, so each impression's place in the array matches the caller's order.
   */
  private static Object buildImpressionList(ArrayList<CatalogProduct> catalogProducts, String list,
      String filterString) {
    List<Object> impressions = new ArrayList<>();
    for (int i = 0; i < catalogProducts.size(); i++) {
      impressions.add(buildImpression(catalogProducts.get(i), list, filterString));
    }
    return impressions;
  }

  /*build individual impression object*/
  private static Object buildImpression(CatalogProduct catalogProduct, String list,
      String filterString) {
    // The values come from getters that differ from their key names: "name" from getBrandName(),
    // "brand" from getImageUrl(), "position" from getQuantity(). Category is always "NA". Price
    // prefers getSpecialPrice() when it is non-blank. dimension19 is the rank only when it is 1 to
    // 3, otherwise "NA".
    return DataLayer.mapOf("name", catalogProduct.getBrandName(), "id", catalogProduct.getSku(),
        "price", StringHelper.isBlank(catalogProduct.getSpecialPrice()) ? catalogProduct
            .getPriceText() : catalogProduct.getSpecialPrice(),
        "brand", catalogProduct.getImageUrl(), "category", "NA", "list", list, "position",
        catalogProduct.getQuantity(), "dimension24",
        StringHelper.isBlank(filterString) ? "NA" : filterString, "dimension25",
        catalogProduct.isNewArrival() ? "true" : "false", "dimension19",
        catalogProduct.getRank() > 0 && catalogProduct.getRank() < 4 ? "" + catalogProduct.getRank()
            : "NA");
  }

  /**
   * Uses the same name, id, price, brand and category mapping as pushProductClick, plus promotion,
   * stock and delivery fields.
   */
  public static void pushProductDetail(Product2 product2, String list) {
    if (product2 == null) {
      return;
    }
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      // metric1 is getDeliveryInfo() parsed with AppHelper.parseIntSafe, or 0 when blank.
      // dimension6 carries the raw delivery string alongside it. dimension3 is the promotion name,
      // or "NA" with no promotion.
      dataLayer.pushEvent("productDetail", DataLayer.mapOf("ecommerce",
          DataLayer.mapOf("currencyCode", "INR", "detail",
              DataLayer.mapOf("actionField", DataLayer.mapOf("list", list), "products",
                  DataLayer.listOf(DataLayer.mapOf("name", product2.getModel(),
                      "id", product2.getId(), "price", StringHelper
                          .isBlank(product2.getSizeGuide()) ? product2.getPriceText() : product2
                          .getSizeGuide(), "brand", product2.getDiscount(), "category",
                      product2.getGender(), "dimension3",
                      product2.getPromotion() != null ? product2.getPromotion().getName() : "NA",
                      "dimension4", stockLabel(product2.isNew()), "dimension6",
                      product2.getDeliveryInfo(), "metric1",
                      StringHelper.isBlank(product2.getDeliveryInfo()) ? 0 : AppHelper.parseIntSafe(
                          product2.getDeliveryInfo()), "dimension19",
                      product2.getQuantity() > 0 && product2.getQuantity() < 4 ? ""
                          + product2.getQuantity() : "NA"))))));
    }
  }

  /**
   * Maps true to "out of stock" and false to "in stock". The detail push sends the flag only
   * through this label.
   */
  private static String stockLabel(boolean isNew) {
    return isNew ? "out of stock" : "in stock";
  }

  /**
   * Quantity is always the string "1", since one add pushes a single unit. Unlike the click and
   * detail pushes, a blank gender is replaced by "NA" here.
   */
  public static void pushAddToCart(Product2 product2) {
    if (product2 == null) {
      return;
    }
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent("addToCart", DataLayer.mapOf("ecommerce",
          DataLayer.mapOf("currencyCode", "INR", "add", DataLayer.mapOf("products", DataLayer
              .listOf(DataLayer.mapOf("name", product2.getModel(), "id", product2.getId(), "price",
                  StringHelper.isBlank(product2.getSizeGuide()) ? product2.getPriceText() : product2
                      .getSizeGuide(), "brand", product2.getDiscount(), "category",
                  StringHelper.isBlank(product2.getGender()) ? "NA" : product2.getGender(),
                  "quantity", "1", "dimension3",
                  product2.getPromotion() != null ? product2.getPromotion().getName() : "NA",
                  "dimension5", product2.getLongDescription(), "dimension6",
                  product2.getDeliveryInfo(), "metric1", StringHelper.isBlank(product2
                      .getDeliveryInfo()) ? 0 : AppHelper.parseIntSafe(product2.getDeliveryInfo()),
                  "dimension19", product2.getQuantity() > 0 && product2.getQuantity() < 4 ? ""
                      + product2.getQuantity() : "NA"))))));
    }
  }

  /** A wish-list entry moved to the bag, pushed as a single add like pushAddToCart. */
  public static void pushWishlistAddToCart(com.valvavo.android.model.response.menu.MenuEntry entry) {
    // Unlike pushAddToCart, only name, id, price, brand, category and quantity are sent, with no
    // dimension or metric keys.
    if (entry == null) {
      return;
    }
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent("addToCart", DataLayer.mapOf("ecommerce",
          DataLayer.mapOf("currencyCode", "INR", "add", DataLayer.mapOf("products", DataLayer
              .listOf(DataLayer.mapOf("name", entry.getItemName(), "id", entry.getItemId(), "price",
                  entry.getPrice(), "brand", entry.getBrand(), "category", entry.getCategory(),
                  "quantity", "1"))))));
    }
  }

  /**
   * getPrice() and getDetails() are dereferenced directly, so both must be non-null for this push.
   * Quantity is the string "1" when blank, otherwise an Integer from parseIntSafe, so the value's
   * type depends on the input.
   */
  public static void pushRemoveFromCart(ProductDetails product) {
    if (product == null) {
      return;
    }
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent(
          "removeFromCart",
          DataLayer.mapOf("ecommerce",
              DataLayer.mapOf(
                  "remove",
                  DataLayer.mapOf("products", DataLayer.listOf(DataLayer.mapOf("name",
                      product.getName(), "id", product.getId(), "price",
                      "" + product.getPrice().getValue(), "brand",
                      product.getBrand(), "category", "NA", "quantity",
                      StringHelper.isBlank(product.getQuantity()) ? "1" : Integer.valueOf(AppHelper
                          .parseIntSafe(product.getQuantity())), "dimension3",
                      product.getPromotionName(),
                      "dimension5", product.getDetails().getDescription(), "dimension6",
                      product.getDeliveryInfo(), "metric1",
                      StringHelper.isBlank(product.getDeliveryInfo()) ? 0
                          : AppHelper.parseIntSafe(product.getDeliveryInfo()))))))

      );
    }
  }

  /**
   * Needs both the product list and the order response, and returns silently if either is null.
   * Revenue and tax go out as Doubles when non-blank, otherwise as the string "0".
   * Double.parseDouble throws NumberFormatException on a non-numeric total, and nothing here
   * catches it. The payment, city, user type and charge keys sit beside "purchase" at the
   * ecommerce level, not inside actionField.
   */
  public static void pushCheckoutComplete(ArrayList<ProductInfo> products,
      ProductDetail2 detailResponse, String bookingType) {
    if (detailResponse == null || products == null) {
      return;
    }
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent("checkoutComplete", DataLayer.mapOf("ecommerce", DataLayer.mapOf(
          "currencyCode", "INR", "purchase", DataLayer.mapOf("actionField", DataLayer.mapOf(

      "id",
          detailResponse.getOrderId(),

          "revenue",
          (StringHelper.isBlank(detailResponse.getGrandTotal())) ? "0" : Double.parseDouble(
              detailResponse.getGrandTotal()), "tax",
          (StringHelper.isBlank(detailResponse.getTax())) ? "0" : Double.parseDouble(
              detailResponse.getTax()), "shipping", detailResponse.getShippingCharge()

      ), "products", buildPurchaseProducts(products, detailResponse))),

          "payment_method", detailResponse.getPaymentMethod(), "shipping_city",
          detailResponse.getShippingAddress() == null ? "NA"
              : detailResponse.getShippingAddress().getCity(), "user_type", bookingType,
          "fast_delivery_charge", detailResponse.getCodCharge(), "cod_charge",
          detailResponse.getCodCharge(),
          "coupon_discount", detailResponse.getCouponDiscount(), "gift_wrap_charge",
          detailResponse.getGiftWrapCharge()

      ));
    }
  }

  /**
   * Each product takes the order-level promotion name from detailResponse, so every line in one
   * purchase reports the same dimension3.
   */
  private static Object buildPurchaseProducts(ArrayList<ProductInfo> checkoutProducts,
      ProductDetail2 detailResponse) {
    List<Object> checkoutProductsList = new ArrayList<>();
    for (int i = 0; i < checkoutProducts.size(); i++) {
      checkoutProductsList.add(buildPurchaseProduct(checkoutProducts.get(i), detailResponse));
    }
    return checkoutProductsList;
  }

  private static Object buildPurchaseProduct(ProductInfo productInfo,
      ProductDetail2 detailResponse) {
    // The id is the SKU after AppHelper.getFirstSegmentBeforeDash. dimension6 is fixed to "NA" and
    // metric1 to 0 for purchases.
    return DataLayer.mapOf(

        "name", productInfo.getName(), "id",
        AppHelper.getFirstSegmentBeforeDash(productInfo.getSku()),

        "price", productInfo.getPrice(), "brand", productInfo.getBrand(), "category",
        productInfo.getCategory(), "quantity", productInfo.getQuantity(), "dimension3",

        detailResponse.getPromotionName(),

        "dimension5", productInfo.getDescription(),

        "dimension6", "NA", "metric1",
        0

    );
  }

  /**
   * The promotion id joins the node id and tab name with "|", so node 42 on tab "Men" gives
   * "42|Men". The position string is sent as given.
   */
  public static void pushPromotionClick(CatalogNode catalogNode, String promotionPosition,
      String tabName) {
    if (catalogNode == null) {
      return;
    }

    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent("promotionClick",
          DataLayer.mapOf("ecommerce", DataLayer.mapOf("promoClick", DataLayer.mapOf("promotions",
              DataLayer.listOf(DataLayer.mapOf("id", catalogNode.getId() + "|" + tabName,

                  "name", catalogNode.getName(), "creative", catalogNode.getCreative(), "position",
                  promotionPosition))))));
    }
  }

  /**
   * A null list and the "Empty" placeholder list both push nothing. An empty list is not caught
   * here and pushes an empty promotions array.
   */
  public static void pushPromotionImpressions(ArrayList<CatalogNode> homeBanners,
      int currentVisibleTabIndex, int firstVisibleItemIndex, String currentTabName) {
    if (homeBanners == null || isEmptyPromotionList(homeBanners)) return;
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent("promotionImpression", DataLayer.mapOf("ecommerce", DataLayer.mapOf(
          "promoView",
          DataLayer.mapOf("promotions", buildPromotionList(homeBanners, currentVisibleTabIndex,
              firstVisibleItemIndex, currentTabName)))));
    }
  }

  /**
   * The loop index becomes the 0-based bannerPosition, so banners keep their list order.
   */
  private static Object buildPromotionList(ArrayList<CatalogNode> homeBanners,
      int currentVisibleTabIndex, int firstVisibleItemIndex, String currentTabName) {
    List<Object> catalogNodesList = new ArrayList<>();
    for (int i = 0; i < homeBanners.size(); i++) {
      catalogNodesList
          .add(buildPromotion(homeBanners.get(i), i, currentVisibleTabIndex, firstVisibleItemIndex,
              currentTabName));
    }
    return catalogNodesList;
  }

  /*
  @param: bannerPosition - 0 to n
   */
  private static Object buildPromotion(CatalogNode catalogNode, int bannerPosition,
      int currentVisibleTabIndex, int firstVisibleItemIndex, String currentTabName) {
    // Position joins three parts with "|": the first visible item and the banner position, both
    // turned 1-based, and the tab index as given. For first visible item 2, banner 0 and tab 1
    // this gives "3|1|1".
    return DataLayer.mapOf(

        "id",
        catalogNode.getId() + "|" + currentTabName,

        "name", catalogNode.getName(), "creative",
        catalogNode.getCreative(),

        "position", (firstVisibleItemIndex + 1) + "|" + (bannerPosition + 1) + "|"
            + currentVisibleTabIndex

    );
  }

  /**
   * Only the first element is checked, and both its name and creative must equal "Empty". An empty
   * list returns false.
   */
  private static boolean isEmptyPromotionList(ArrayList<CatalogNode> catalogNodes) {
    return catalogNodes != null && catalogNodes.size() > 0 && "Empty".equals(catalogNodes
        .get(0).getName())
        && "Empty".equals(catalogNodes.get(0).getCreative());
  }

  /**
   * Checkout step 1 with option "Order Now". Tax is taxPercent parsed as a double, 0.0 when blank.
   * A non-numeric value throws NumberFormatException.
   */
  public static void pushCheckoutStep(ArrayList<ProductDetails> productDetailsArrayList,
      String taxPercent) {
    if (productDetailsArrayList == null) {
      return;
    }
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent("checkout", DataLayer.mapOf("ecommerce", DataLayer.mapOf("checkout",
          DataLayer.mapOf("actionField", DataLayer.mapOf("tax", (StringHelper
              .isBlank(taxPercent)) ? 0.0 : Double.parseDouble(taxPercent), "step", 1, "option",
              "Order Now"

          ), "products", buildCheckoutProducts(productDetailsArrayList)))));
    }
  }

  /**
   * Builds one map per cart line in list order, for step 1.
   */
  private static Object buildCheckoutProducts(
      ArrayList<ProductDetails> productDetailsArrayList) {
    List<Object> catalogDetailsList = new ArrayList<>();
    for (int i = 0; i < productDetailsArrayList.size(); i++) {
      catalogDetailsList.add(buildCheckoutProduct(productDetailsArrayList.get(i)));
    }
    return catalogDetailsList;
  }

  private static Object buildCheckoutProduct(ProductDetails productDetails) {
    // The price is getPrice().getValue() turned into a string, so getPrice() and getDetails() must
    // be non-null. metric1 is the parsed delivery info, or 0 when blank. dimension19 is the rank
    // only when it is 1 to 3.
    return DataLayer.mapOf("name", productDetails.getName(), "id", productDetails.getId(), "price",
        productDetails.getPrice().getValue() + "",
        "brand", productDetails.getBrandName(), "category", productDetails.getCategory(),
        "quantity",
        productDetails.getQuantity(), "dimension3", productDetails.getPromotionName(), "dimension5",
        productDetails.getDetails().getDescription(), "metric1",
        (!StringHelper.isBlank(productDetails.getDeliveryInfo())) ? AppHelper
            .parseIntSafe(productDetails.getDeliveryInfo()) : 0, "dimension6",
        productDetails.getDeliveryInfo(), "dimension19",
        productDetails.getRank() > 0 && productDetails.getRank() < 4 ? "" + productDetails.getRank()
            : "NA");
  }

  /**
   * Checkout step 2. The option comes from the caller and no tax is sent.
   */
  public static void pushCheckoutOptions(ArrayList<ProductDetail> cartDetails, String option) {
    if (cartDetails == null) {
      return;
    }
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent("checkout", DataLayer.mapOf("ecommerce", DataLayer.mapOf("checkout",
          DataLayer.mapOf("actionField", DataLayer.mapOf("step", 2, "option", option), "products",
              buildCartProducts(cartDetails)))));
    }
  }

  /**
   * Builds the step 2 products from ProductDetail, unlike step 1, which uses ProductDetails.
   */
  private static Object buildCartProducts(ArrayList<ProductDetail> cartDetails) {
    List<Object> catalogDetailsList = new ArrayList<>();
    for (int i = 0; i < cartDetails.size(); i++) {
      catalogDetailsList.add(buildCartProduct(cartDetails.get(i)));
    }
    return catalogDetailsList;
  }

  private static Object buildCartProduct(ProductDetail productDetail) {
    // metric1 is the discount percent as an int and dimension6 the same value as a string.
    // calculateDiscountPercent runs up to three times per product, each time parsing the prices
    // again. Category is always "NA".
    return DataLayer.mapOf("name", productDetail.getName(), "id",
        AppHelper.getFirstSegmentBeforeDash(productDetail.getSku()), "price",
        productDetail.getPrice(),
        "brand", productDetail.getBrand(), "category", "NA", "quantity",
        productDetail.getQuantity(), "dimension3",
        productDetail.getPromotionName(), "dimension5", productDetail.getDescription(), "metric1",
        (!StringHelper.isBlank(calculateDiscountPercent(productDetail))) ? AppHelper
            .parseIntSafe(calculateDiscountPercent(productDetail)) : 0, "dimension6",
        calculateDiscountPercent(productDetail));
  }

  /**
   * Returns the discount as a whole percent, rounded up. For original "999" and price "700" the
   * result is 299 / 999 * 100 = 29.93, which ceils to "30". It returns "0" when either price is
   * blank, and parseDouble throws on non-numeric text. An original of "0" divides by zero in
   * double arithmetic, and intValue turns the NaN or infinity into 0 or an extreme int.
   */
  private static String calculateDiscountPercent(ProductDetail productDetail) {
    if (StringHelper.isBlank(productDetail.getOriginalPrice())
        || StringHelper.isBlank(productDetail.getPrice())) {
      return "0";
    } else {
      return (Double.valueOf(Math.ceil((Double.parseDouble(productDetail.getOriginalPrice()) - Double
          .parseDouble(productDetail.getPrice())) / Double.parseDouble(
          productDetail.getOriginalPrice()) * 100)))
          .intValue() + "";
    }
  }

  /**
   * Checkout step 3 sends an empty products list. payment_method sits at the top level of the
   * push, beside "ecommerce", not inside it.
   */
  public static void pushPaymentCheckout(String paymentMethod, String option) {
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      dataLayer.pushEvent("checkout", DataLayer.mapOf("payment_method", paymentMethod, "ecommerce",
          DataLayer.mapOf("checkout", DataLayer.mapOf("products", DataLayer.listOf(),

              "actionField", DataLayer.mapOf("step", 3, "option", option)))));
    }
  }

  /**
   * Each blank argument becomes "NA", so no key in this push is ever blank. The value is boxed as
   * an Integer.
   */
  public static void pushEvent(String eventType, String category, String action,
      String label, int value) {
    DataLayer dataLayer = Valvavo.getDataLayer();
    // The reset must come before the new values. Pushed after them, it would blank the event just
    // sent. It also clears product_sku, a key this method never sets.
    pushEmptyEvent();
    if (dataLayer != null) {
      dataLayer.push((DataLayer.mapOf(
          "event",
          StringHelper.isBlank(eventType) ? "NA" : eventType,
          "eventCategory",
          StringHelper.isBlank(category) ? "NA" : category,
          "eventAction", StringHelper.isBlank(action) ? "NA" : action,
          "eventLabel", StringHelper.isBlank(label) ? "NA" : label,
          "eventValue", Integer.valueOf(value)
      )));
    }
  }

  /**
   * Builds the same map as pushEvent, with blanks replaced by "NA", then adds the flag.
   */
  public static void pushNonInteractiveEvent(String eventType, String category, String action,
      String label, int value) {
    DataLayer dataLayer = Valvavo.getDataLayer();
    // Resets first for the same reason as in pushEvent.
    pushEmptyEvent();
    if (dataLayer != null) {
      // eventNonInteraction set to 1 is the only difference from pushEvent.
      dataLayer.push((DataLayer.mapOf(
          "event",
          StringHelper.isBlank(eventType) ? "NA" : eventType,
          "eventCategory",
          StringHelper.isBlank(category) ? "NA" : category,
          "eventAction", StringHelper.isBlank(action) ? "NA" : action,
          "eventLabel", StringHelper.isBlank(label) ? "NA" : label, "eventValue",
          Integer.valueOf(value), "eventNonInteraction",
          Integer.valueOf(1)    //true for non-interactive event
      )));
    }
  }

  /**
   * Also public, so a caller can clear these keys on its own. Each call gets the layer again and
   * does nothing if it is null.
   */
  public static void pushEmptyEvent() {
    DataLayer dataLayer = Valvavo.getDataLayer();
    if (dataLayer != null) {
      // Resets the keys that pushEvent and pushNonInteractiveEvent overwrite, plus product_sku.
      dataLayer.push((DataLayer.mapOf("eventCategory", "", "eventAction", "", "eventLabel", "",
          "eventValue", Integer.valueOf(0), "product_sku", "")));
    }
  }

  /**
   * "ir_sent" defaults to true, so the first call on fresh preferences also takes this branch. It
   * pushes whatever UTM values are stored, none if nothing was saved. Clearing the flag afterwards
   * means each saved set is pushed once, and later calls only mark the campaign as absent.
   */
  public static void pushCampaignFromPreferences(Context context) {

    AppPreferences prefs = AppPreferences.getInstance(context);
    if (prefs.getBooleanOrDefault("ir_sent", true)) {

      pushCampaignParams(prefs.getStringOrDefault("utm_source", null),
          prefs.getStringOrDefault("utm_medium", null), prefs.getStringOrDefault("utm_campaign",
              null), prefs.getStringOrDefault("utm_term", null), prefs.getStringOrDefault(
              "utm_content", null), prefs.getStringOrDefault("gclid", null));
      prefs.putBoolean("ir_sent", false);
    } else {
      // This branch does not check the layer for null, unlike the e-commerce pushes.
      Valvavo.getDataLayer().push("tvc_cp_present", "false");
    }
  }

  /**
   * Each non-null value is pushed under its own key. A failed push is swallowed and does not stop
   * the later keys.
   */
  public static void pushCampaignParams(String source, String medium, String campaign, String term,
      String content, String gclid) {

    DataLayer dataLayer = Valvavo.getDataLayer();
    // The flag turns true after any one successful push. With all values null, nothing is pushed
    // and "tvc_cp_present" keeps whatever value it had.
    boolean sourceAvailable = false;

    if (source != null) {
      try {
        dataLayer.push("utm_source", source);
        sourceAvailable = true;
      } catch (Exception ignored) {

      }
    }

    if (medium != null) {
      try {
        dataLayer.push("utm_medium", medium);
        sourceAvailable = true;
      } catch (Exception ignored) {

      }
    }

    if (campaign != null) {
      try {
        dataLayer.push("utm_campaign", campaign);
        sourceAvailable = true;
      } catch (Exception ignored) {

      }
    }

    if (term != null) {
      try {
        dataLayer.push("utm_term", term);
        sourceAvailable = true;
      } catch (Exception ignored) {

      }
    }

    if (content != null) {
      try {
        dataLayer.push("utm_content", content);
        sourceAvailable = true;
      } catch (Exception ignored) {

      }
    }

    if (gclid != null) {
      try {
        dataLayer.push("gclid", gclid);
        sourceAvailable = true;
      } catch (Exception ignored) {

      }
    }

    if (sourceAvailable) {
      dataLayer.push("tvc_cp_present", "true");
    }
  }

  /**
   * The very first open only clears "first_open" and records no campaign. Later opens look for
   * campaign data in the intent's own Uri first, then in the referrer.
   */
  public static void trackReferrerCampaign(Activity activity) {
    String source = null, medium = null, campaign = null, term = null, content = null, gClid =
        null;

    AppPreferences prefs = AppPreferences.getInstance(activity.getApplicationContext());
    // The flag defaults to true, so on fresh preferences this branch runs once and the next call
    // takes the else path.
    if (prefs.getBooleanOrDefault("first_open", true)) {
      prefs.setBoolean("first_open", false);
    } else {
      Uri referrer = extractCampaignUri(activity);
      if (referrer == null) {
        referrer = getReferrerUri(activity);
      }

      if (referrer != null) {

        // A referrer without a scheme matches none of the branches below and sets nothing.
        if ("http".equals(referrer.getScheme()) || "https".equals(referrer.getScheme())) {
          source = referrer.getHost();
          if (source.equals("www.google.com")) {
            source = "google.com";
            medium = "organic";
          } else {
            medium = "referral";

            try {
              source = referrer.getQueryParameter("utm_source");
            } catch (Exception e) {

            }
            try {
              medium = referrer.getQueryParameter("utm_medium");
            } catch (Exception e) {

            }
            try {
              campaign = referrer.getQueryParameter("utm_campaign");
            } catch (Exception e) {

            }
            try {
              gClid = referrer.getQueryParameter("gclid");
            } catch (Exception e) {

            }
            try {
              term = referrer.getQueryParameter("utm_term");
            } catch (Exception e) {

            }
            try {
              content = referrer.getQueryParameter("utm_content");
            } catch (Exception e) {

            }
          }
        } else if ("android-app".equals(referrer.getScheme())) {
          // For "android-app" referrers, the package name decides the source.
          AndroidAppUri referrerAppUri = AndroidAppUri.newAndroidAppUri(referrer);
          String referrerPackage = referrerAppUri.getPackageName();
          if ("com.google.android.googlequicksearchbox".equals(referrerPackage)) {
            // Searches the whole referrer string, so a Google host anywhere in it marks the visit
            // organic. Otherwise the visit is recorded as direct.
            if (referrer.toString().contains("www.google.com")) {
              source = "google_app";
              medium = "organic";
            } else {
              source = "(direct)";
              medium = "(none)";
            }
          } else if ("com.google.appcrawler".equals(referrerPackage)
              || "com.android.vending".equals(referrerPackage)) {
            // crawler and store referrals are not tracked
          } else if ("com.sec.android.app.launcher".equals(referrerPackage)) {
            // launcher opens are not tracked
          } else {
            // Any other app becomes a referral source named by its package.
            source = referrerPackage;
            medium = "referral";
          }
        }

        // Each key is pushed only when it was set, so a value already in the layer from a previous
        // push is kept.
        DataLayer dataLayer = Valvavo.getDataLayer();

        if (source != null) {
          try {
            dataLayer.push("utm_source", source);
            // "tvc_cp_present" becomes true only when a source or a gclid is pushed. Medium,
            // campaign, term or content alone leave it unchanged.
            dataLayer.push("tvc_cp_present", "true");
          } catch (Exception ignored) {

          }
        }

        if (medium != null) {
          try {
            dataLayer.push("utm_medium", medium);
          } catch (Exception ignored) {

          }
        }

        if (campaign != null) {
          try {
            dataLayer.push("utm_campaign", campaign);
          } catch (Exception ignored) {

          }
        }

        if (term != null) {
          try {
            dataLayer.push("utm_term", term);
          } catch (Exception ignored) {

          }
        }

        if (content != null) {
          try {
            dataLayer.push("utm_content", content);
          } catch (Exception ignored) {

          }
        }

        if (gClid != null) {
          try {
            dataLayer.push("gclid", gClid);
            dataLayer.push("tvc_cp_present", "true");
          } catch (Exception ignored) {

          }
        }
      }
    }
  }

  /**
   * Scans the intent data's query names in order and stops at the first "referrer" or "gclid".
   * With "gclid" the whole intent Uri is returned. Returns null when there is no data or neither
   * key is present.
   */
  private static Uri extractCampaignUri(Activity activity) {
    Uri intentUri = activity.getIntent().getData();

    if (intentUri != null) {
      Set<String> params = intentUri.getQueryParameterNames();
      for (String key : params) {
        if (key.matches("referrer")) {
          try {
            String referrerString = intentUri.getEncodedQuery();
            String[] parts = referrerString.split("=", 2);
            String query = "";
            // With no "=" the query stays empty, and the rebuilt Uri has a bare "?".
            if (parts.length == 2) {
              query = Uri.decode(parts[1]);
            }
            return Uri.parse(intentUri.getScheme() + "://" + intentUri.getHost() + "?" + query);
          } catch (Exception ignored) {

          }
        }

        if (key.matches("gclid")) {
          return intentUri;
        }
      }
    }

    return null;
  }

  /**
   * On API 22 and up, Activity.getReferrer() is used, except for the two package referrers named
   * below. Those fall back to the intent extras, which may carry a fuller Uri.
   */
  private static Uri getReferrerUri(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      if (activity.getReferrer() != null && activity.getReferrer()
          .toString()
          .equals("android-app://com.android.chrome")) {
        return getReferrerExtraUri(activity);
      } else if (activity.getReferrer() != null && activity.getReferrer()
          .toString()
          .equals("android-app://com.google.android.talk")) {
        return getReferrerExtraUri(activity);
      } else {
        return activity.getReferrer();
      }
    } else {
      // Below API 22, use the referrer extra if possible.
      return getReferrerExtraUri(activity);
    }
  }

  /**
   * Tries the Uri extra EXTRA_REFERRER first, then the "referrer" string extra parsed as a Uri.
   * Returns null when neither is present.
   */
  private static Uri getReferrerExtraUri(Activity activity) {
    final Intent intent = activity.getIntent();

    Uri parsedValue;
    // First, try the direct EXTRA_REFERRER Uri extra field.
    if ((parsedValue = intent.getParcelableExtra(Intent.EXTRA_REFERRER)) != null) {
      return parsedValue;
    } else {
      // Second, try parsing the "referrer" string extra field.
      String strValue;
      if ((strValue = intent.getStringExtra("referrer")) != null) {
        try {
          return Uri.parse(strValue);
        } catch (ParseException e) {

        }
      }
    }

    return null;
  }

  /**
   * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
   * has one, such as the main thread. The captured context stays referenced until the task runs.
   */
  public static void scheduleCampaignReset(final Context context) {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        // Gets the layer from TagManager directly, not from Valvavo.getDataLayer(). No null check
        // is made before the pushes.
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        // Pushes null for each campaign key and "false" for "tvc_cp_present". Later pushes then no
        // longer carry the campaign that was being tracked.
        dataLayer.push("utm_source", null);
        dataLayer.push("utm_medium", null);
        dataLayer.push("utm_campaign", null);
        dataLayer.push("utm_term", null);
        dataLayer.push("utm_content", null);
        dataLayer.push("gclid", null);
        dataLayer.push("tvc_cp_present", "false");
      }
    }, 3 * 1000);
  }

  public static void saveCampaignParams(Context context, UrlQuerySanitizer sanitizer) {
    AppPreferences prefs = AppPreferences.getInstance(context);
    // Setting the flag makes the next pushCampaignFromPreferences push the stored values once.
    prefs.setBoolean("ir_sent", true);

    try {
      // getValue returns null when a parameter is missing, and calling equals on null throws. The
      // catch then skips that key, so only present values are stored and a missing one keeps its
      // earlier stored value. A present value is not equal to null, so it is saved.
      if (!sanitizer.getValue("utm_source").equals(null)) {
        prefs.putString("utm_source", sanitizer.getValue("utm_source"));
      }
    } catch (Exception ignored) {

    }

    try {
      if (!sanitizer.getValue("utm_medium").equals(null)) {
        prefs.putString("utm_medium", sanitizer.getValue("utm_medium"));
      }
    } catch (Exception ignored) {

    }

    try {
      if (!sanitizer.getValue("utm_campaign").equals(null)) {
        prefs.putString("utm_campaign", sanitizer.getValue("utm_campaign"));
      }
    } catch (Exception ignored) {

    }

    try {
      if (!sanitizer.getValue("utm_content").equals(null)) {
        prefs.putString("utm_content", sanitizer.getValue("utm_content"));
      }
    } catch (Exception ignored) {

    }

    try {
      if (!sanitizer.getValue("utm_term").equals(null)) {
        prefs.putString("utm_term", sanitizer.getValue("utm_term"));
      }
    } catch (Exception ignored) {

    }

    try {
      if (!sanitizer.getValue("gclid").equals(null)) {
        prefs.putString("gclid", sanitizer.getValue("gclid"));
      }
    } catch (Exception ignored) {

    }
  }

  /**
   * A blank or null token pushes nothing. The layer is used without a null check here.
   */
  public static void pushUserSignin(String user_token_id) {
    if (!StringHelper.isBlank(user_token_id)) {
      DataLayer dataLayer = Valvavo.getDataLayer();

      dataLayer.pushEvent("tvc_user_signin",
          DataLayer.mapOf(
              "user_id",
              user_token_id

          ));
    }
  }
}
