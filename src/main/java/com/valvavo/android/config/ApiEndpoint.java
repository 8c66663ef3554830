/*
 * Maps each server operation the app calls to a configuration key and a built-in default path, and
 * turns that pair into a request URL. A caller picks a constant and calls getApiUrl. That method
 * looks the constant's key up in the "endpoints" section of MobileAppsConfig storage, falls back
 * to the constant's getDefault, and puts AppHelper's base URL in front of any result that does not
 * start with "http". The saved-cards and bank-details constants replace that step with a
 * PaymentEndpoints call. The key field can be changed through setKey, and because each constant is
 * one shared instance, a changed key stays in force for every later caller.
 */
package com.valvavo.android.config;

import android.content.Context;

import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.AppHelper;

/**
 * Each constant passes its configuration key to the constructor and overrides getDefault, or
 * getApiUrl for two payment constants. A constant body that overrides neither, like getDynamic,
 * inherits the empty default.
 */
public enum ApiEndpoint {

    /**
     * With no "page" entry configured, the relative default gets the base URL in front, so a base
     * of "B" yields "B/v1/cms/page".
     */
    getPageApi("page") {
        @Override
        protected String getDefault() {
            return "/v1/cms/page";
        }
    },
    /**
     * Like getPageApi, this relative default sits under "/v1/cms", but it is configured under its
     * own "preinit" key.
     */
    getPreInitApi("preinit") {
        @Override
        protected String getDefault() {
            return "/v1/cms/preinit";
        }
    },
    /**
     * The add, delete and edit address endpoints each have their own key under the shared
     * "/v1/address" prefix, so overriding one leaves the others at their defaults.
     */
    addAddressApi("add_address_api") {
        @Override
        protected String getDefault() {
            return "/v1/address/add";
        }
    },
    getMyntraMagasinUrl("magasin") {
        // Declaring getDefault public here does not widen access through the ApiEndpoint type,
        // because calls made via the enum type still see the protected declaration.
        @Override
        public String getDefault() {
            return "/magasin/installation/";
        }
    },
    submitBidApi("gtp_place_bid") {
        @Override
        protected String getDefault() {
            return "/v1/guess-price/bid";
        }
    },
    createBidUserApi("gtp_create_user") {
        @Override
        protected String getDefault() {
            return "/v1/guess-price/user";
        }
    },
    /**
     * getApiUrl only prepends to the path, so this trailing slash survives into the resolved URL
     * and an appended segment needs no separator.
     */
    getProductInfo("gtp_product_info") {
        @Override
        protected String getDefault() {
            return "/v1/guess-price/product/";
        }
    },
    /**
     * As with the product-info path, the trailing slash is kept by getApiUrl. The edit default
     * also ends with one, while the add default does not.
     */
    deleteAddressApi("delete_address_api") {
        @Override
        protected String getDefault() {
            return "/v1/address/delete/";
        }
    },
    /**
     * This uses its own "edit_address_api" key, so a configured value replaces only this default.
     */
    editAddressApi("edit_address_api") {
        @Override
        protected String getDefault() {
            return "/v1/address/edit/";
        }
    },
    /**
     * This uses its own "get_addresses_api" key, so it is configured apart from the add and edit
     * endpoints.
     */
    getAddressesApi("get_addresses_api") {
        @Override
        protected String getDefault() {
            return "/v1/address/getall";
        }
    },
    /**
     * Overriding getApiUrl means the "endpoints" lookup and base-URL prefix in the shared method
     * never run for this constant. The same key string is handed to PaymentEndpoints instead, and
     * getDefault stays the inherited empty string.
     */
    getSavedCardsApi("saved_cards") {
        @Override
        public String getApiUrl(Context context) {
            return PaymentEndpoints.buildEndpointUrl(context, "saved_cards");
        }
    },
    /**
     * Resolved the same way as saved cards, so a value under "bank_details" in the "endpoints"
     * section is not read by this method.
     */
    getBankDetailsApi("bank_details") {
        @Override
        public String getApiUrl(Context context) {
            return PaymentEndpoints.buildEndpointUrl(context, "bank_details");
        }
    },
    /**
     * This default sits directly under "/v1/", while the withdrawal, linking and completion
     * defaults that follow all sit under "/v1/link/".
     */
    getPhonePeWalletData("phonepe_getwalletdata") {

        @Override
        protected String getDefault() {
            return "/v1/phonepe/getWalletData";
        }
    },
    phonePeWithDrawBalance("phonepe_withdrawal") {
        @Override
        protected String getDefault() {
            return "/v1/link/phonepe/withdraw";
        }
    },
    initiatePhonePeLinking("phonepe_linking") {
        @Override
        protected String getDefault() {
            return "/v1/link/phonepe/initiate";
        }
    },
    updatePhonePeWalletStatus("phonepe_updatewallet") {
        @Override
        public String getDefault() {
            return "/v1/link/phonepe/complete";
        }
    },
    /**
     * This default is identical to updateWalletStatusLink's, but the two keys differ, so
     * configuring "wallet_linking" moves only this endpoint.
     */
    initiateWalletLinking("wallet_linking") {
        @Override
        protected String getDefault() {
            return "/v1/link/";
        }
    },
    getPaytmWalletData("paytm_balance") {

        @Override
        protected String getDefault() {
            return "/v1/user/wallet/paytm/balance";
        }
    },
    getMobikwikWalletData("mobikwik_balance") {

        @Override
        protected String getDefault() {
            return "/v1/user/wallet/mobikwik/balance";
        }
    },
    getWalletData("getwalletdata") {
        @Override
        protected String getDefault() {
            return "/v1/user/wallet/";
        }
    },
    updateWalletStatusLink("updatewalletlink") {
        @Override
        protected String getDefault() {
            return "/v1/link/";
        }
    },
    /**
     * Pairs with updateWalletStatusLink. The two defaults differ only in the "/v1/link/" versus
     * "/v1/unlink/" segment, and both end in a slash.
     */
    updateWalletStatusUnlink("updatewalletunlink") {
        @Override
        protected String getDefault() {
            return "/v1/unlink/";
        }
    },
    /**
     * Three keys share this default: "add_bank", "delete_customer_bank_account" and
     * "customer_bank_list". All three resolve to one URL until one of them is configured
     * separately.
     */
    addCustomerBankAccount("add_bank") {
        @Override
        protected String getDefault() {
            return "/v1/account/bankDetails";
        }
    },
    addRemoveShippingService("add_remove_shipping_service") {
        @Override
        public String getDefault() {
            return "/v1/checkout/set/shippingservice";
        }
    },
    /**
     * The "/v2" version segment lives in the default string itself, so configuring this key can
     * move the endpoint to another version without touching the base URL.
     */
    applyValvavoCredit("apply_credits") {
        @Override
        protected String getDefault() {
            return "/v2/checkout/order/applyjc";
        }
    },
    deleteCustomerBankAccount("delete_customer_bank_account") {
        @Override
        protected String getDefault() {
            return "/v1/account/bankDetails";
        }
    },
    editProfileApi("edit_profile") {
        @Override
        protected String getDefault() {
            return "/v1/account/";
        }
    },
    /**
     * Adding and removing gift wrap share "/v1/cart/giftwrap" under separate keys, so either can
     * be redirected alone.
     */
    getAddGiftWrap("add_gift_wrap") {
        @Override
        protected String getDefault() {
            return "/v1/cart/giftwrap";
        }
    },
    getAddMultipleToCart("add_to_cart_multi") {
        @Override
        protected String getDefault() {
            return "/v1/cart/look";
        }
    },
    getAddNewReturnAddressUrl("add_new_address_order_return") {
        @Override
        protected String getDefault() {
            return "/v1/order/address";
        }
    },
    getAddressCheckApi("address_check") {
        @Override
        protected String getDefault() {
            return "/v1/order/exchange/address/check";
        }
    },
    getAddressPincodeLookupAPI("address_pincode_lookup") {
        @Override
        protected String getDefault() {
            return "/v1/address/locality";
        }
    },
    getAddShippingAddressForExistingUserApi("add_shipping_address_for_existing_user") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/address";
        }
    },
    getEditShippingAddressForExistingUserApi("edit_shipping_address_for_existing_user") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/edit/address";
        }
    },
    getAddShippingAddressForGuestUserApi("add_shipping_address_for_guest_user") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/guest/address";
        }
    },
    /**
     * This constant and getAddToCartUrl both use the "add_to_cart" key, so one configured value
     * replaces both defaults at once. Their different defaults only apply while that key is
     * absent.
     */
    getAddToCartApi("add_to_cart") {
        @Override
        public String getDefault() {
            return "/v1/cart/default/add";
        }
    },
    getAddToCartUrl("add_to_cart") {
        @Override
        protected String getDefault() {
            return "/v1/cart";
        }
    },
    getAddToShortlistApi("add_to_shortlist") {
        @Override
        protected String getDefault() {
            return "/v1/shortlist";
        }
    },
    /**
     * This has the same default as getAddToCartUrl but its own key, so the two resolve differently
     * only once one of them is configured.
     */
    getApplyRemoveVoucherApi("apply_remove_voucher") {
        @Override
        protected String getDefault() {
            return "/v1/cart";
        }
    },
    getAutoSearchSuggest("search_auto_suggestion") {
        @Override
        protected String getDefault() {
            return "/v1/search/autosuggest";
        }
    },
    /**
     * The default is built on every call from AppConstants.secureApiBaseUrl and
     * AppHelper.getSwitchPath. Whether getApiUrl also adds the base URL depends on whether that
     * built string starts with "http".
     */
    getBankList("supported_bank") {
        @Override
        public String getDefault() {
            return AppConstants.secureApiBaseUrl + AppHelper.getSwitchPath() + "/banks";
        }
    },
    /**
     * Built the same way as getBankList, only the last segment differs.
     */
    getDeliveryOptionsInfo("delivery_options_info") {
        @Override
        public String getDefault() {
            return AppConstants.secureApiBaseUrl + AppHelper.getSwitchPath() + "/deliveryoptionsinfo";
        }
    },
    /**
     * Because getApiUrl evaluates getDefault each time, the switch path in this default is read
     * again on every resolution rather than fixed once.
     */
    getPromotionalSwitch("promotion_cart") {
        @Override
        public String getDefault() {
            return AppConstants.secureApiBaseUrl + AppHelper.getSwitchPath() + "/promotional-messages";
        }
    },
    getPdpAttributesSwitch("pdp_attributes") {
        @Override
        public String getDefault() {
            return AppConstants.secureApiBaseUrl + AppHelper.getSwitchPath() + "/articleattributes";
        }
    },
    /**
     * A plain relative default, joined to the base URL like most constants.
     */
    getABtests("abtests") {
        @Override
        protected String getDefault() {
            return "/v1/abtests";
        }
    },
    getBannerApi("banner_api") {
        @Override
        protected String getDefault() {
            return "/v1/banner";
        }
    },
    getBrandsApi("brand_api") {
        @Override
        protected String getDefault() {
            return "/v1/brand";
        }
    },
    /**
     * The key carries an "_x" suffix, so it is looked up under that exact name in the "endpoints"
     * section.
     */
    getCatalogUrlCreation("catalog_url_creation_x") {
        @Override
        protected String getDefault() {
            return "/v1/search";
        }
    },
    /**
     * The login and signup defaults use an "/auth/v1" prefix rather than "/v1", but they still get
     * the same base URL put in front.
     */
    getCheckoutAsGuestApi("guest_checkout") {
        @Override
        protected String getDefault() {
            return "/auth/v1/guestSignup";
        }
    },
    getCheckoutThankyou("checkout_thankyou") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/success";
        }
    },
    getCustomerBankList("customer_bank_list") {
        @Override
        protected String getDefault() {
            return "/v1/account/bankDetails";
        }
    },
    getDeviceInfoApi("customer_device_info") {
        @Override
        protected String getDefault() {
            return "/v1/device/info";
        }
    },
    getDropOffPincodeServiceabilityUrl("drop_off_serviceablity") {
        @Override
        public String getDefault() {
            return "/v1/order/return/dropoffServiceability";
        }
    },
    getExchangeConfirmation("exchange_confirmation") {
        @Override
        public String getDefault() {
            return "/v1/order/exchange/summary";
        }
    },
    getExchangeReviewUrl("order_exchange_summary") {
        @Override
        public String getDefault() {
            return "/v1/order/exchange/address";
        }
    },
    getExchangeTATUrl("exchange_tat_serviceability") {
        @Override
        public String getDefault() {
            return "/v1/order/exchange/serviceability";
        }
    },
    getServiceabilityUrl("serviceablity") {
        @Override
        public String getDefault() {
            return "/v1/serviceability/check";
        }
    },
    /**
     * "/v1/order" is also the default for getOrderWithCancelItemList and getReturnTrackingList.
     * Each keeps its own key.
     */
    getExchangeTrackingList("exchange_order") {
        @Override
        protected String getDefault() {
            return "/v1/order";
        }
    },
    getExchnageInitiationStepOne("exchange_initiate") {
        @Override
        public String getDefault() {
            return "/v1/user/exchange";
        }
    },
    getFacebookLoginApi("fb_login") {
        @Override
        protected String getDefault() {
            return "/auth/v1/fblogin";
        }
    },
    getGetCartList("cart_data") {
        @Override
        protected String getDefault() {
            return "/v1/cart/default";
        }
    },
    /**
     * The braces are placeholders that getApiUrl leaves as they are after the base URL, so
     * substituting {context} and {action} is up to the caller.
     */
    getApplyRemoveGiftCardReviewOrder("apply_gc_checkout") {
        @Override
        protected String getDefault() {
            return "/v1/cart/{context}/giftcard/{action}";
        }
    },
    /**
     * Three placeholders here, including {method}. A configured replacement has to keep the same
     * placeholder names for the caller's substitution to still match.
     */
    getApplyRemoveShippingServicesReviewOrder("apply_shipping_services_checkout") {
        @Override
        protected String getDefault() {
            return "/v1/cart/{context}/shipping/{method}/{action}";
        }
    },
    /**
     * Same placeholder pattern as the gift-card endpoint, with {context} and {action} left
     * unresolved.
     */
    getApplyRemoveLoyaltyPointsReviewOrder("apply_loyalty_points_checkout") {
        @Override
        protected String getDefault() {
            return "/v1/cart/{context}/loyaltypoints/{action}";
        }
    },
    getGetGuestCartList("guest_cart_data") {
        @Override
        protected String getDefault() {
            return "/v1/cart/checkout";
        }
    },
    getGoogleLoginApi("google_login") {
        @Override
        protected String getDefault() {
            return "/auth/v1/glogin";
        }
    },
    getJrpHistory("get_referral_history") {
        @Override
        protected String getDefault() {
            return "/v1/referral/history";
        }
    },
    getJuiceArticleDetail("juice_article_detail") {
        @Override
        public String getDefault() {
            return "/v1/juice/article";
        }
    },
    getJuiceArticlelist("juice_article_listing") {
        @Override
        public String getDefault() {
            return "/v1/juice/categories";
        }
    },
    getMoveToShortList("move_to_shortlist") {
        @Override
        protected String getDefault() {
            return "/v1/shortlist/cart/move";
        }
    },
    getMoveToWishlist("move_to_wishlist") {
        @Override
        protected String getDefault() {
            return "/v1/cart/default/moveToWishlist";
        }
    },
    getMultipleProductBySkus("product_multi") {
        @Override
        protected String getDefault() {
            return "/v1/products/multi/sku";
        }
    },
    getCancelReasons("cancel_reasons") {
        @Override
        protected String getDefault() {
            return "/v1/user/order/getCancellationReasons";
        }
    },
    getMyReturnList("return_list") {
        @Override
        protected String getDefault() {
            return "/v1/user/return/getall";
        }
    },
    /**
     * Current and archived orders use separate keys and separate paths, so each list can be
     * redirected on its own.
     */
    getMyOrderList("orders_list") {
        @Override
        protected String getDefault() {
            return "/v1/user/orders";
        }
    },

    getMyArchivedOrderList("archived_orders_list") {
        @Override
        protected String getDefault() {
            return "/v1/user/archivedOrders";
        }
    },
    getOffers("offers_api") {
        @Override
        protected String getDefault() {
            return "/v1/offer";
        }
    },
    getSocialRecommendationResponse("social_recommendation_response") {
        @Override
        protected String getDefault() {
            return "/v1/recommendation/response";
        }
    },
    getOrderDetails("order_details") {
        @Override
        protected String getDefault() {
            return "/v1/user/order";
        }
    },
    getMyArchivedOrderDetails("order_details_archive") {
        @Override
        protected String getDefault() {
            return "/v1/user/archivedOrder";
        }
    },
    /**
     * "/v2/order" is shared with getOrderWithCancelItemListSellerCenter, mirroring the "/v1/order"
     * pair used by the matching constants without the seller-center suffix.
     */
    getOrderDetailsSellerCenter("order_details_seller_center") {
        @Override
        protected String getDefault() {
            return "/v2/order";
        }
    },
    /**
     * Each payment mode in this group has its own key under "/v1/checkout/order", so one mode can
     * be moved without affecting the others.
     */
    getOrderPaymentCod("cod_payment") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/order/cod";
        }
    },
    getOrderPaymentCreditDebit("creditdebit") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/order/creditdebit";
        }
    },
    getCheckoutSms("checkout_sms") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/mobile/sms";
        }
    },
    getCheckoutVerify("verify_otp") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/mobile/verify";
        }
    },
    getOrderSummaryDataApi("order_summary") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/order";
        }
    },
    getOrderWithCancelItemList("order_with_cancel_item_list") {
        @Override
        protected String getDefault() {
            return "/v1/order";
        }
    },
    getOrderWithCancelItemListSellerCenter("order_with_cancel_item_list_seller_center") {
        @Override
        protected String getDefault() {
            return "/v2/order";
        }
    },
    getPayBackApi("get_payback_redeem") {
        @Override
        public String getDefault() {
            return "/v1/payback/redeem";
        }
    },
    getWishlistActionAPI("wishlist_action") {
        @Override
        public String getDefault() {
            return "/v1/user/wishlist/";
        }
    },
    getPayBackForgotPinApi("payback_forgot_pin") {
        @Override
        public String getDefault() {
            return "/v1/payback/forgotpin";
        }
    },
    getPaymentMethodsApi("payment_methods") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/payment/methods";
        }
    },
    getPgExpressCheckout("pg_express_checkout") {
        @Override
        public String getDefault() {
            return "/v1/checkout/order/express";
        }
    },
    getPgNetBanking("checkout_netbanking") {
        @Override
        public String getDefault() {
            return "/v1/checkout/order/netbanking";
        }
    },
    getPhoneNumberVerification("phone_number_verification") {
        @Override
        protected String getDefault() {
            return "/v1/account/code/sendSMS";
        }
    },
    getPincodeLookupAPI("pincode_lookup") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/lookup";
        }
    },
    getProcessCancelRequest("order_process_cancel_request") {
        @Override
        protected String getDefault() {
            return "/v1/order/cancel";
        }
    },
    /**
     * The default ends in a slash, while getChangeAddress uses the same path without one, so the
     * two resolve to different strings.
     */
    getProcessCancelRequestSellerCenterWithCancelMode("order_process_cancel_request_phonpe") {
        @Override
        protected String getDefault() {
            return "/v1/user/order/storeOrder/";
        }
    },
    /**
     * This is the "/v2" counterpart of getProcessCancelRequest's "/v1/order/cancel", under a
     * separate key.
     */
    getProcessCancelRequestSellerCenter("order_process_cancel_request_seller_center") {
        @Override
        protected String getDefault() {
            return "/v2/order/cancel";
        }
    }
    ,
    getProductDetailByIdApi("product_detail_id") {
        @Override
        protected String getDefault() {
            return "/v1/products";
        }
    },
    getProductDetailByIdApiSellerCenter("product_detail_id_seller_center") {
        @Override
        protected String getDefault() {
            return "/v2/products";
        }
    },
    /**
     * Shares "/v1/product/" with getProductDetailApiV1 under a different key.
     * getProductDetailByIdApi instead uses "/v1/products" without a trailing slash.
     */
    getProductDetailApi("product_detail_sku") {
        @Override
        protected String getDefault() {
            return "/v1/product/";
        }
    },
    getProductDetailApiV1("product_detail_v1") {
        @Override
        protected String getDefault() {
            return "/v1/product/";
        }
    },
    getSizeFit("size_fit") {
        @Override
        protected String getDefault() {
            return "/v1/assorted/sizefit";
        }
    },
    getProductPincodeCheckApi("product_pincode_check") {
        @Override
        protected String getDefault() {
            return "/v1/products/tat";
        }
    },
    getSizeChart("product_size_info") {
        @Override
        protected String getDefault() {
            return "/v1/sizechart/";
        }
    },
    getRecentlyViewedProducts("recently_viewed_products") {
        @Override
        protected String getDefault() {
            return "/v1/products/recentlist";
        }
    },
    getRedWineLogUrl("app_callback_payment_failure") {
        @Override
        public String getDefault() {
            return "/v1/appcallback";
        }
    },
    getReferralCode("get_referral_code") {
        @Override
        protected String getDefault() {
            return "/v1/referral/code";
        }
    },
    getClearAllShortList("remove_all_from_shortlist") {
        @Override
        protected String getDefault() {
            return "/v1/shortlist/multi";
        }
    },
    getRemoveFromShortlistApi("remove_from_shortlist") {
        @Override
        protected String getDefault() {
            return "/v1/shortlist";
        }
    },
    getRemoveGiftWrap("remove_gift_wrap") {
        @Override
        protected String getDefault() {
            return "/v1/cart/giftwrap";
        }
    },
    getRemovePaybackApi("get_remove_payback") {
        @Override
        public String getDefault() {
            return "/v1/payback/removepaybackpoints";
        }
    },
    getRemoveProductFromCart("remove_from_cart") {
        @Override
        protected String getDefault() {
            return "/v1/cart/default/remove";
        }
    },
    /**
     * This has the same default as getAddressesApi, kept under a separate "return_address" key.
     */
    getReturnAddressCollection("return_address") {
        @Override
        protected String getDefault() {
            return "/v1/address/getall";
        }
    },
    getReturnInitiate("initiate_return") {
        @Override
        public String getDefault() {
            return "/v1/user/return/create";
        }
    },
    getReturnRefunds("return_refund") {
        @Override
        public String getDefault() {
            return "/v1/user/returns/item/refunddetails";
        }
    },
    getReturnReviewUrl("return_review") {
        @Override
        protected String getDefault() {
            return "/v1/order/return/review";
        }
    },
    getReturnSecondaryUrl("secondary_reasons") {
        @Override
        public String getDefault() {
            return "/v1/user/order/getReturnReasons";
        }
    },
    getAddressServiceabilityUrl("address_serviceability") {
        @Override
        public String getDefault() {
            return "/v1/user/order/serviceability";
        }
    },
    getReturnThankYou("return_summary") {
        @Override
        protected String getDefault() {
            return "/v1/order/return/summary";
        }
    },
    getReturnTrackingList("return_order") {
        @Override
        protected String getDefault() {
            return "/v1/order";
        }
    },
    getReturnTrackingOrderDetail("return_detail") {
        @Override
        protected String getDefault() {
            return "/v1/user/return";
        }
    },
    /**
     * The default already carries "?context=exchange", so any further query parameters a caller
     * adds must start with "&". The base URL goes in front of the whole string.
     */
    getExchangeReasons("exchange_reason") {
        @Override
        protected String getDefault() {
            return "/v1/user/order/getReturnReasons?context=exchange";
        }
    },
    getUpdatedJc("get_updated_user_info") {
        @Override
        protected String getDefault() {
            return "/v1/user/jc";
        }
    },
    getSearchTrendsApi("trends_api") {
        @Override
        protected String getDefault() {
            return "/v1/search/trending";
        }
    },
    getShippingAddressApi("shipping_address") {
        @Override
        protected String getDefault() {
            return "/v1/checkout/address";
        }
    },
    getShortlistApi("shortlist_for_user") {
        @Override
        protected String getDefault() {
            return "/v1/user/wishlist";
        }
    },
    getCartSummaryApi("cart_summary") {
        @Override
        protected String getDefault() {
            return "/v1/cart/default/summary";
        }
    },
    getCartResolveConflictApi("cart_resolve_conflict") {
        @Override
        protected String getDefault() {
            return "/v1/cart/default/resolveConflict";
        }
    },
    getApplyCoverFeeApi("apply_cover_fee") {
        @Override
        protected String getDefault() {
            return "/v1/cart/default/coverfee/apply";
        }
    },
    /**
     * The "/assorted/v1" ordering differs from the usual "/v1" prefix, but resolution is the same
     * relative join.
     */
    getTopBrandsApi("top_brands") {
        @Override
        protected String getDefault() {
            return "/assorted/v1/topbrands";
        }
    },
    getShortlistSummaryApi("shortlist_summary") {
        @Override
        protected String getDefault() {
            return "/v1/user/wishlist/summary";
        }
    },
    /**
     * An absolute default chosen by SessionFlags.sessionActive. Because getApiUrl calls getDefault
     * on every call, a change to the flag takes effect on the next resolution, and the "http"
     * check returns either URL without a prefix.
     */
    getUserSlotApi("user_slot") {
        @Override
        protected String getDefault() {
            return SessionFlags.sessionActive ? "https://gw-staging.store.example/v1/user/slot" : "https://gw.store.example/v1/user/slot";
        }
    },
    getUpdateCart("update_item_qty_cart") {
        @Override
        protected String getDefault() {
            return "/v1/cart/default/edit";
        }
    },
    getUserAccountDetail("account_details") {
        @Override
        protected String getDefault() {
            return "/v1/user/profile";
        }
    },
    getUserLoginApi("user_login") {
        @Override
        protected String getDefault() {
            return "/auth/v1/login";
        }
    },
    getUserSignupApi("user_signup") {
        @Override
        protected String getDefault() {
            return "/auth/v1/signup";
        }
    },
    getUserForgotPasswordApi("forget_password") {
        @Override
        protected String getDefault() {
            return "/auth/v1/forgetpassword";
        }
    },
    getUserLogoutApi("user_logout") {
        @Override
        protected String getDefault() {
            return "/auth/v1/signout";
        }
    },
    getVoucherApi("voucher_api") {
        @Override
        protected String getDefault() {
            return "/v1/cart/coupons";
        }
    },
    getGiftCardTransaction("gc_transactions") {
        @Override
        protected String getDefault() {
            return "/v1/user/giftcard/transactions";
        }
    },
    getValvavoPointsTransaction("jb_transaction") {
        @Override
        protected String getDefault() {
            return "/v1/user/profile/loyaltypoints";
        }
    },
    getGiftCardList("gc_details") {
        @Override
        protected String getDefault() {
            return "/v1/user/giftcard";
        }
    },
    addGiftCard("activate_gc") {
        @Override
        protected String getDefault() {
            return "/v1/user/giftcard";
        }
    },
    /**
     * Token and refresh defaults are plain relative paths, so they follow the same base URL as
     * every other relative endpoint.
     */
    getAuthToken("access_token") {
        @Override
        protected String getDefault() {
            return "/auth/v1/token";
        }
    },
    getRefreshToken("refresh_access_token") {
        @Override
        protected String getDefault() {
            return "/auth/v1/refresh";
        }
    },
    getReferralCodeVerify("referral_verify_code") {
        @Override
        protected String getDefault() {
            return "/v1/user/referral/verifycode";
        }
    },
    getReferralOTPVerify("referral_verify_otp") {
        @Override
        protected String getDefault() {
            return "/v1/user/referral/verifyotp";
        }
    },
    getReferralGetOTP("referral_get_otp") {
        @Override
        protected String getDefault() {
            return "/v1/user/referral/getotp";
        }
    },
    getGetOTP("get_otp") {
        @Override
        protected String getDefault() {
            return "/auth/v1/addphone";
        }
    },
    getOTPVerify("verify_phone_otp") {
        @Override
        protected String getDefault() {
            return "/auth/v1/verifyotp";
        }
    },
    getURLRouter("url_router") {
        @Override
        protected String getDefault() {
            return "/assorted/v1/urlrouter";
        }
    },
    getReferralCodeData("referral_get_data") {
        @Override
        protected String getDefault() {
            return "/v1/user/referral/code/me";
        }
    },
    /**
     * This default is absolute, so the base URL is skipped. getJuiceArticlelist reaches the same
     * path relatively, through the base URL instead.
     */
    getJuiceListApi("juice_list") {
        @Override
        protected String getDefault() {
            return "https://gw.store.example/v1/juice/categories";
        }
    },
    /**
     * Absolute counterpart of getJuiceArticleDetail's relative "/v1/juice/article".
     */
    getJuiceDetailApi("juice_detail") {
        @Override
        protected String getDefault() {
            return "https://gw.store.example/v1/juice/article";
        }
    },
    /**
     * Absolute as well, so only a configured relative value would bring in the base URL.
     */
    getTinyUrlApi("tiny_url_api") {
        @Override
        protected String getDefault() {
            return "https://gw.store.example/v1/tinyurl";
        }
    },
    getShowMeMore("show_me_more") {
        // The style id is appended; the answer is the product's "show me more" options.
        @Override
        protected String getDefault() {
            return "/v1/products/showmore/";
        }
    },
    getVisualFilters("vs_filters") {
        @Override
        protected String getDefault() {
            return "/assorted/v1/visualfilter";
        }
    },
    getCrossSellCategory("crosssellcat") {
        @Override
        protected String getDefault() {
            return "/v1/crosssellcat";
        }
    },
    getRecommendedProducts("recommended_products") {
        @Override
        protected String getDefault() {
            return "/v1/recommendations";
        }
    },
    getInboxNotificationCount("inbox_notification_count") {
        @Override
        protected String getDefault() {
            return "/v1/notifications/active-count";
        }
    },
    getInboxNotification("inbox_notification") {
        @Override
        protected String getDefault() {
            return "/v1/notifications";
        }
    },
    /**
     * The notification count, list and mark-as-read endpoints sit under "/v1/notifications" with
     * separate keys.
     */
    getMarkAsRead("mark_as_read") {
        @Override
        protected String getDefault() {
            return "/v1/notifications/markasread";
        }
    },
    /** The user's newsletter preferences (NewsletterUnsubscribeActivity); "/{email}" after it unsubscribes. */
    getNewsletterSubscription("newsletter_subscription") {
        @Override
        protected String getDefault() {
            return "/v1/user/newsletter";
        }
    },
    getLookupService("lookup_service") {
        @Override
        protected String getDefault() {
            return "/v1/lookup/product";
        }
    },
    /**
     * This uses its own "change_address" key, so it is configured apart from getLookupService.
     */
    getChangeAddress("change_address") {
        @Override
        protected String getDefault() {
            return "/v1/user/order/storeOrder";
        }
    },
    /**
     * An absolute URL on an external host. getApiUrl returns it without the base URL unless
     * configuration replaces it with a relative path.
     */
    getRecaptchaTokenVerificationApi("recaptcha_verification_api") {
        @Override
        protected String getDefault() {
            return "https://www.google.com/recaptcha/api/siteverify";
        }
    },
    /**
     * The trailing slash leaves the resolved URL ready for a value to be appended.
     */
    getIfscValidation("ifsc_service") {
        @Override
        protected String getDefault() {
            return "/v1/payments/ifsc/";
        }
    },
    /**
     * The key is upper case, unlike the others. Its default is absolute, so it bypasses the base
     * URL.
     */
    getLookupServiceSKU("LOOKUP_SKU") {
        @Override
        protected String getDefault() {
            return "https://gw.store.example/v1/product/lookup/skutostyleid";
        }
    },

    getAddressScoreApi("address_score") {
        @Override
        public String getDefault() {
            return "/v1/address/validate";
        }
    },

    /**
     * The default is AppConstants.assetsUrl itself. If that value did not start with "http",
     * getApiUrl would put the API base URL in front of it.
     */
    getImageBaseUrl("mt_img_base_url") {
        @Override
        public String getDefault() {
            return AppConstants.assetsUrl;
        }
    },
    /**
     * Created with a null key and no getDefault override, so setKey has to supply a key at run
     * time. With no configured value, the empty default fails the blank check and comes back
     * without a prefix.
     */
    getDynamic(null)
    ;

    /**
     * Not final, so that setKey can replace it. The value belongs to the single shared instance of
     * each constant, so a replacement is seen by all callers and lasts until it is set again.
     */
    private String urlKey;

    /**
     * Runs once per constant during enum initialisation. A null key is accepted, as getDynamic
     * shows.
     */
    ApiEndpoint(String urlKey) {
        this.urlKey = urlKey;
    }

    /**
     * Returns the current key, which reflects any earlier setKey call rather than the key given at
     * declaration.
     */
    public String getUrlKey(){
		return urlKey;
	}

    // A configured endpoint overrides the default; relative paths get the base URL prefixed.
    public String getApiUrl(Context context) {
        // getDefault is evaluated on every call, even when a configured value exists, so computed
        // defaults such as getBankList's switch path or getUserSlotApi's session check are rebuilt
        // each time.
        String path = MobileAppsConfig.getMobileAppsStorage().getStringOrDefault("endpoints", urlKey, getDefault());
        // Read on each call rather than cached, so a change to the base URL applies to the next
        // resolution.
        String baseUrl = AppHelper.getBaseUrl();
        // startsWith("http") also matches "https", so both absolute schemes pass through. With
        // base "B", "/v1/cart" becomes "B/v1/cart", while a blank path skips the prefix and comes
        // back as it is rather than as the bare base URL.
        if (!StringHelper.isBlank(path) && !path.startsWith("http")) {
            // This is plain concatenation with no separator handling, which is why each relative
            // default here begins with "/".
            return (baseUrl + path);
        }
        // Reached for absolute URLs and blank paths alike, both returned exactly as resolved.
        return path;
    }

    /**
     * Returns this so a key change can be chained into getApiUrl, as in
     * getDynamic.setKey("k").getApiUrl(context). The change is not limited to that call and stays
     * on the constant afterwards.
     */
    public ApiEndpoint setKey(String urlKey){
		this.urlKey = urlKey;
		return this;
	}

    /**
     * The fallback for constant bodies that do not override it. getSavedCardsApi,
     * getBankDetailsApi and getDynamic keep it, and for the first two it is never consulted
     * because their getApiUrl skips the lookup.
     */
    protected String getDefault() {
        return "";
    }
}
