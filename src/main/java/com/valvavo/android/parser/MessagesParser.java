package com.valvavo.android.parser;

import android.util.Log;

import com.valvavo.android.model.response.messages.AccountHolder;
import com.valvavo.android.model.response.messages.AccountNumber;
import com.valvavo.android.model.response.messages.Address2;
import com.valvavo.android.model.response.messages.AddressLimit;
import com.valvavo.android.model.response.messages.BankDetails2;
import com.valvavo.android.model.response.messages.CardExpiry;
import com.valvavo.android.model.response.messages.Cvv;
import com.valvavo.android.model.response.messages.Email;
import com.valvavo.android.model.response.messages.FirstName;
import com.valvavo.android.model.response.messages.Gender;
import com.valvavo.android.model.response.messages.GiftWrap;
import com.valvavo.android.model.response.messages.Ifsc;
import com.valvavo.android.model.response.messages.LastName;
import com.valvavo.android.model.response.messages.MessageDetail;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.response.messages.Mobile;
import com.valvavo.android.model.response.messages.NameDetail;
import com.valvavo.android.model.response.messages.Password;
import com.valvavo.android.model.response.messages.Pincode;
import com.valvavo.android.model.response.messages.TextGroup;
import com.valvavo.android.model.response.messages.Value;
import com.valvavo.android.model.response.FilterOption;
import com.valvavo.android.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses validation and display messages into a MessagesModel.
 */
public class MessagesParser {

    /**
     * Keys of top-level objects whose "message" entry supplies one label; getMessageOrDefault and
     * the single-purpose getters below read them.
     */
    static final String SMS_OPT_IN = "sms_opt";
    static final String ACCOUNT_NUMBER_MISMATCH = "account_no_mismatch";
    static final String BUNDLE_DISCOUNT = "bundle_discount";
    static final String SPECIAL_DISCOUNT = "special_discount";
    static final String DISCOUNT = "discount";
    static final String TOTAL = "total";
    static final String VALVAVO_POINTS = "points";
    static final String SUB_TOTAL = "sub_total";
    static final String ORIGINAL_TOTAL = "original_total";
    static final String PRODUCT_DISCOUNT_TOTAL = "product_discount_total";
    static final String HANDLING_CHARGES = "handling_charges";
    static final String GIFT_WRAP_CHARGES = "gift_wrap_charges";
    static final String VAT = "vat";
    static final String COUPON_MONEY = "coupon_money";
    static final String STORED_CREDITS = "stored_credits";
    static final String VALVAVO_CREDITS = "valvavo_credits";
    static final String PAYMENT_MODE = "payment_mode";
    static final String COD_CHARGES = "cod_charges";
    static final String PAYBACK_CHARGES = "payback_credits";
    static final String EXCHANGE_MESSAGE = "exchange_message";
    static final String CANCEL_MESSAGE_ALLOWED = "cancel_message_allowed";
    static final String CANCEL_MESSAGE_NOT_ALLOWED = "cancel_message_not_allowed";
    static final String RETURN_MESSAGE = "return_message";
    static final String RETURN_NON_AVAILABLE_MESSAGE = "return_not_available_message";
    static final String EXCHANGE_NON_AVAILABLE_MESSAGE = "exchange_not_available_message";
    static final String OPTIONAL_UPGRADE_MESSAGE = "optional_upgrade";
    static final String FORCE_UPGRADE_MESSAGE = "force_upgrade";
    static final String WOW_PDP_MESSAGE = "wow_pdp_message";

    /**
     * Cart header offer keys; buildCommonDataItem and buildCommonDataValue look these up in the
     * model's common data, not in the JSON passed to parseMessages.
     */
    static final String CART_HEADER_OFFER_SHORT_DESCRIPTION = "cart_header_offer_short_description";
    static final String CART_HEADER_OFFER_LONG_DESCRIPTION = "cart_header_offer_long_description";
    static final String CART_HEADER_OFFER_EMI = "cart_header_offer_long_description_emi";
    static final String CART_HEADER_OFFER_DEEP_LINK = "cart_header_offer_deeplink";
    static final String CART_HEADER_OFFER_THRESHOLD = "cart_header_offer_threshold_cart_value";

    /**
     * Voucher offer keys, also read from common data; the short description key plus "_heading"
     * gives a fifth lookup for the count.
     */
    static final String VOUCHER_OFFER_SHORT_DESCRIPTION = "voucher_offer_short_description";
    static final String VOUCHER_OFFER_LONG_DESCRIPTION = "voucher_offer_long_description";
    static final String VOUCHER_OFFER_DEEP_LINK = "voucher_offer_deeplink";

    /**
     * Free delivery qualifier keys for common data; FREE_DELIVERY_QUALIFIER fills both the first
     * and the second slot of its lookup array, so it is both the url value and the presence check.
     */
    static final String FREE_DELIVERY_QUALIFIER = "crt_btm_dlvry_qulfr_msg";
    static final String FREE_DELIVERY_QUALIFIER_MSG = "crt_fre_dlvry_qulfr_dplnk";
    static final String FREE_DELIVERY_QUALIFIER_LIMIT = "crt_fre_dlvry_qulfr_thrshld";

    /**
     * Customer bank keys, each read by its own getter through the same "message" lookup.
     */
    static final String CUSTOMER_BANK_SAVE_MSG = "customer_bank_save_msg";
    static final String CUSTOMER_BANK_SAVE_CONFRIM = "customer_bank_save_confrim";
    static final String CUSTOMER_BANK_INVALID = "customer_bank_invalid";
    static final String CUSTOMER_BANK_SAVE_TAC_NOT_SELECTED = "customer_bank_save_tac_not_selected";
    static final String CUSTOMER_BANK_NOT_SELECTED = "customer_bank_not_selected";

    static final String WALLET_BALANCE = "wallet_balance";

    /**
     * Top-level keys of per-field objects; each may hold a title, a regex object and one
     * sub-object per form. CARD_HOLDER_NAME maps to the "bankName" key, which parseBankNameMessage
     * reads.
     */
    static final String EMAIL = "email";
    static final String PASSWORD = "password";
    static final String FIRST_NAME = "first_name";
    static final String LAST_NAME = "last_name";
    static final String GENDER = "gender";
    static final String MOBILE = "mobile";
    static final String ACCOUNT_NO = "account_no";
    static final String ACCOUNT_HOLDER_NAME = "account_holder_name";
    static final String IFSC_CODE = "ifsc_code";
    static final String ADDRESS = "address";
    static final String PINCODE = "pincode";
    static final String CARD_HOLDER_NAME = "bankName";
    static final String CVV = "cvv";
    static final String CARD_EXPIRY_DATE = "card_expiry_date";
    /**
     * Sender and recipient go with MESSAGE to the gift wrap parser.
     */
    static final String SENDER = "sender";
    static final String RECIPIENT = "recipient";

    /**
     * Serves twice: as the text entry inside label objects, and as the top-level gift wrap message
     * field object.
     */
    static final String MESSAGE = "message";

    /**
     * Keys inside a form sub-object naming each validation text; max_char and min_char are read as
     * ints, the rest as strings.
     */
    static final String TITLE = "title";
    static final String DEFAULT = "default";
    static final String BLANK = "blank";
    static final String INVALID = "invalid";
    static final String IS_NUMERIC = "isNumeric";
    static final String MAX_CHARLENGTH = "max_char";
    static final String MIN_CHARLENGTH = "min_char";
    static final String MAX_LENGTH = "max_length";
    static final String MIN_LENGTH = "min_length";
    static final String INVALID_REGEX = "invalid_regex";

    /**
     * Key of a field's regex object, whose "default" entry is kept, followed by the form
     * sub-object keys.
     */
    static final String REGEX = "regex";
    static final String REGISTRATION_FORM = "registrationForm";
    static final String LOGIN_FORM = "loginForm";
    static final String CHECKOUT_FORM = "checkoutForm";
    static final String SHIPPING_ADDRESS_FORM = "shippingAddressForm";
    static final String ADD_ADDRESS_FORM = "addAddressForm";

    static final String CUSTOMER_BANK_FORM = "customerBankForm";
    static final String GIFT_WRAP_FORM = "giftWrapForm";
    static final String FORGOT_PASSWORD_FORM = "forgotPasswordForm";
    static final String NEWS_LETTER_FORM = "newsLetterForm";

    /**
     * Payment sub-objects read under the cvv and bankName field objects.
     */
    static final String CREDIT_CARD = "creditCard";
    static final String DEBIT_CARD = "debitCard";
    static final String NET_BANKING = "netbanking";


    /**
     * When sms_opt is absent, optJSONObject returns null, and the NullPointerException from
     * optString is caught, so the result is "". A present object with no message also gives "",
     * since optString defaults to empty.
     */
    private static String getSmsOptMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(SMS_OPT_IN);
            return jsonObject.optString(MESSAGE);
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    /**
     * Same results as the try/catch getters, but the absent case is handled by an explicit null
     * check.
     */
    private static String getAccountNumberMismatchMessage(JSONObject obj) {
        JSONObject jsonObject;
        jsonObject = obj.optJSONObject(ACCOUNT_NUMBER_MISMATCH);
        if (jsonObject != null) {
            return jsonObject.optString(MESSAGE);
        }
        return "";
    }

    /**
     * Returns "" when the key is absent, the message text otherwise.
     */
    private static String getOptionalUpgradeMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(OPTIONAL_UPGRADE_MESSAGE);
            return jsonObject.optString(MESSAGE);
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    private static String getForceUpgradeMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(FORCE_UPGRADE_MESSAGE);
            return jsonObject.optString(MESSAGE);
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    /**
     * The two fallbacks differ: a present object without a message gives the built-in delivery
     * text, while a missing object throws inside the try and gives "".
     */
    private static String getWowServiceabilityMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(WOW_PDP_MESSAGE);
            return jsonObject.optString(MESSAGE, "Faster Delivery Options may be available");
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    private static String getCustomerBankSaveMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(CUSTOMER_BANK_SAVE_MSG);
            return jsonObject.optString(MESSAGE);
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    private static String getCustomerBankSaveConfirmMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(CUSTOMER_BANK_SAVE_CONFRIM);
            return jsonObject.optString(MESSAGE);
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    private static String getCustomerBankInvalidMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(CUSTOMER_BANK_INVALID);
            return jsonObject.optString(MESSAGE);
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    private static String getCustomerBankTacNotSelectedMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(CUSTOMER_BANK_SAVE_TAC_NOT_SELECTED);
            return jsonObject.optString(MESSAGE);
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    private static String getCustomerBankNotSelectedMessage(JSONObject obj) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(CUSTOMER_BANK_NOT_SELECTED);
            return jsonObject.optString(MESSAGE);
        } catch (Exception e) {
            // DO Nothing
        }
        return "";
    }

    /**
     * Both absent cases yield def: for example, no "total" key at all, or {"total":{}}, both give
     * "Total".
     */
    private static String getMessageOrDefault(JSONObject obj, String key, String def) {
        JSONObject jsonObject;
        try {
            jsonObject = obj.optJSONObject(key);
            return jsonObject.optString(MESSAGE, def);
        } catch (Exception e) {
            //DO Nothing
        }
        return def;
    }

    /**
     * Parses all messages of the json into the given model.
     *
     * @param messagesModel model to fill
     * @param obj messages json
     * @return the filled model
     */
    public static MessagesModel parseMessages(MessagesModel messagesModel, JSONObject obj) {

        // The setters run in order. A JSONException from any step, such as a form key mapped to a
        // string where getObject expects an object, skips every later setter. Earlier setters keep
        // their new values, and the model is still returned.
        try {
            // getObject returns null for a missing key, and each parse* method turns null into a
            // new empty model object, so a missing field never hands null to a setter.
            messagesModel.setEmail(parseEmailMessage(getObject(obj, EMAIL)));
            messagesModel.setPassword(parsePasswordMessage(getObject(obj, PASSWORD)));
            messagesModel.setFirst_name(parseFirstNameMessage(getObject(obj, FIRST_NAME)));
            messagesModel.setLast_name(parseLastNameMessage(getObject(obj, LAST_NAME)));
            messagesModel.setGender(parseGenderMessage(getObject(obj, GENDER)));
            messagesModel.setMobile(parseMobileMessage(getObject(obj, MOBILE)));
            messagesModel.setAccountNo(parseAccountNoMessage(getObject(obj, ACCOUNT_NO)));
            messagesModel.setAccountHolderName(parseAccountHolderMessage(getObject(obj, ACCOUNT_HOLDER_NAME)));
            messagesModel.setIfscCode(parseIfscMessage(getObject(obj, IFSC_CODE)));
            messagesModel.setAddress(parseAddressMessage(getObject(obj, ADDRESS)));
            messagesModel.setPincode(parsePincodeMessage(getObject(obj, PINCODE)));
            messagesModel.setBankName(parseBankNameMessage(getObject(obj, CARD_HOLDER_NAME)));
            messagesModel.setCvv(parseCardMessage(getObject(obj, CVV)));
            messagesModel.setCard_expiry_date(parseExpiryMessage(getObject(obj, CARD_EXPIRY_DATE)));

            // Sender, recipient and message share one parser; MESSAGE here names a top-level field
            // object, not a label text.
            messagesModel.setGiftWrapSender(parseGiftWrapMessage(getObject(obj, SENDER)));
            messagesModel.setGiftWrapRecipient(parseGiftWrapMessage(getObject(obj, RECIPIENT)));
            messagesModel.setGiftWrapMessage(parseGiftWrapMessage(getObject(obj, MESSAGE)));
            // The getters from here on declare no JSONException and handle their own missing keys.
            messagesModel.setSmsOptMsg(getSmsOptMessage(obj));
            messagesModel.setAccountNumberMismatchMessage(getAccountNumberMismatchMessage(obj));
            messagesModel.setCustomerBankSaveMessage(getCustomerBankSaveMessage(obj));
            messagesModel.setCustomerBankSaveConfirm(getCustomerBankSaveConfirmMessage(obj));
            messagesModel.setCustomerBankInvalid(getCustomerBankInvalidMessage(obj));
            messagesModel.setCustomerBankTacNotSelected(getCustomerBankTacNotSelectedMessage(obj));
            messagesModel.setCustomerBankNotSelected(getCustomerBankNotSelectedMessage(obj));
            messagesModel.setForceUpgrade(getForceUpgradeMessage(obj));
            messagesModel.setWowServiceabilityMessage(getWowServiceabilityMessage(obj));
            messagesModel.setOptionalUpgrade(getOptionalUpgradeMessage(obj));
            // Labels with an English fallback, used when the key or its message is absent.
            messagesModel.setBundleDiscount(getMessageOrDefault(obj, BUNDLE_DISCOUNT, "Bundle Discount"));
            messagesModel.setSpecialDiscount(getMessageOrDefault(obj, SPECIAL_DISCOUNT, "Special Discount"));
            messagesModel.setDiscount(getMessageOrDefault(obj, DISCOUNT, "Discount"));
            messagesModel.setTotal(getMessageOrDefault(obj, TOTAL, "Total"));
            messagesModel.setSubTotal(getMessageOrDefault(obj, SUB_TOTAL, "Sub Total"));
            messagesModel.setOriginalTotalText(getMessageOrDefault(obj, ORIGINAL_TOTAL, "Bag Total"));
            messagesModel.setProductTotalText(getMessageOrDefault(obj, PRODUCT_DISCOUNT_TOTAL, "Bag Discount"));
            messagesModel.setHandlingCharges(getMessageOrDefault(obj, HANDLING_CHARGES, "Handling Charges"));
            messagesModel.setGiftWrapCharges(getMessageOrDefault(obj, GIFT_WRAP_CHARGES, "Early Checkout Fee"));
            messagesModel.setVat(getMessageOrDefault(obj, VAT, "Estimated GST"));
            messagesModel.setCouponMoney(getMessageOrDefault(obj, COUPON_MONEY, "Coupon Money"));
            messagesModel.setStoredCredits(getMessageOrDefault(obj, STORED_CREDITS, "Stored Credits"));
            messagesModel.setValvavoCredits(getMessageOrDefault(obj, VALVAVO_CREDITS, "Gift Card"));
            messagesModel.setValvavoPoints(getMessageOrDefault(obj, VALVAVO_POINTS, "Valvavo Points"));
            messagesModel.setPaymentMode(getMessageOrDefault(obj, PAYMENT_MODE, "Payment Mode"));
            messagesModel.setCodCharges(getMessageOrDefault(obj, COD_CHARGES, "COD charges"));
            messagesModel.setPaybackCharges(getMessageOrDefault(obj, PAYBACK_CHARGES, "Payback Charges"));
            messagesModel.setExchangeMessage(getMessageOrDefault(obj, EXCHANGE_MESSAGE, "Days Free Exchange available"));
            messagesModel.setCancelMessageAllowed(getMessageOrDefault(obj, CANCEL_MESSAGE_ALLOWED, "Cancel Allowed"));
            messagesModel.setCancelMessageNotAllowed(getMessageOrDefault(obj, CANCEL_MESSAGE_NOT_ALLOWED, "Cancel Not Allowed"));
            messagesModel.setReturnMessage(getMessageOrDefault(obj, RETURN_MESSAGE, "Days Free Return available"));
            messagesModel.setReturnNotAvailableMessage(getMessageOrDefault(obj, RETURN_NON_AVAILABLE_MESSAGE, "Non-Returnable"));
            messagesModel.setExchangeNotAvailableMessage(getMessageOrDefault(obj, EXCHANGE_NON_AVAILABLE_MESSAGE, "Non-Exchangeable"));
            messagesModel.setWalletBalance(getMessageOrDefault(obj, WALLET_BALANCE, "Wallet Balance"));
            // Built only when the long description value (second key) is present; the four keys
            // fill url, code, icon and name, in that order.
            messagesModel.setStaticCartHeader(buildCommonDataItem(messagesModel, new String[]{CART_HEADER_OFFER_SHORT_DESCRIPTION, CART_HEADER_OFFER_LONG_DESCRIPTION, CART_HEADER_OFFER_DEEP_LINK, CART_HEADER_OFFER_THRESHOLD}));
            // Wraps the EMI text in an option's code. The presence check applies to the key
            // string, not to its looked-up value.
            messagesModel.setStaticCartHeaderEMI(buildCommonDataValue(messagesModel, CART_HEADER_OFFER_EMI));
            // Five keys: the null fourth slot is passed to getCommonDataValue for the name, and
            // the fifth, the heading key, fills the count.
            messagesModel.setVoucherStaticOffer(buildCommonDataItem(messagesModel, new String[]{VOUCHER_OFFER_SHORT_DESCRIPTION, VOUCHER_OFFER_LONG_DESCRIPTION, VOUCHER_OFFER_DEEP_LINK, null, VOUCHER_OFFER_SHORT_DESCRIPTION + "_heading"}));
            // Code and url both come from crt_btm_dlvry_qulfr_msg, the icon from the deep link key
            // and the name from the threshold key.
            messagesModel.setFreeDeliveryQualifier(buildCommonDataItem(messagesModel, new String[]{FREE_DELIVERY_QUALIFIER, FREE_DELIVERY_QUALIFIER, FREE_DELIVERY_QUALIFIER_MSG, FREE_DELIVERY_QUALIFIER_LIMIT}));

        } catch (JSONException e) {
            Log.e("MessageModelParser", "Error while parsing message model : ", e);
        }
        return messagesModel;

    }


    /**
     * Parses a gift wrap message.
     */
    private static GiftWrap parseGiftWrapMessage(JSONObject obj) throws JSONException {
        // Null input yields an empty GiftWrap; otherwise the giftWrapForm sub-object is parsed as
        // a text field.
        GiftWrap giftWrap = new GiftWrap();
        if (obj == null) {
            return new GiftWrap();
        }
        giftWrap.setContent(getString(obj, TITLE));
        giftWrap.setContent(parseTextField(getObject(obj, GIFT_WRAP_FORM)));
        return giftWrap;
    }

    /**
     * Parses a card expiry message.
     */

    private static CardExpiry parseExpiryMessage(JSONObject obj) throws JSONException {
        // Reads only the field's own "blank" text; no form sub-object is consulted.
        CardExpiry cardExpiry = new CardExpiry();
        if (obj == null) {
            return new CardExpiry();
        }
        cardExpiry.setExpiry(getString(obj, BLANK));
        return cardExpiry;
    }

    /**
     * Parses a CVV message.
     */

    private static Cvv parseCardMessage(JSONObject obj) throws JSONException {
        // Front takes the creditCard base messages and back the debitCard base messages.
        Cvv cvv = new Cvv();
        if (obj == null) {
            return new Cvv();
        }

        cvv.setFront(getString(obj, TITLE));
        cvv.setFront(parseBaseField(getObject(obj, CREDIT_CARD)));
        cvv.setBack(parseBaseField(getObject(obj, DEBIT_CARD)));
        return cvv;
    }

    /**
     * Parses a bank name message.
     */
    private static BankDetails2 parseBankNameMessage(JSONObject obj) throws JSONException {
        // Branch name comes from creditCard, code from debitCard and bank name from netbanking,
        // each as base messages.
        BankDetails2 cardHolderName = new BankDetails2();
        if (obj == null) {
            return new BankDetails2();
        }
        cardHolderName.setCode(getString(obj, TITLE));
        cardHolderName.setBranchName(parseBaseField(getObject(obj, CREDIT_CARD)));
        cardHolderName.setCode(parseBaseField(getObject(obj, DEBIT_CARD)));
        cardHolderName.setBankName(parseBaseField(getObject(obj, NET_BANKING)));
        return cardHolderName;
    }

    /**
     * Parses a pin code message.
     */

    private static Pincode parsePincodeMessage(JSONObject obj) throws JSONException {
        // Pin detail takes the regex default, pin area the addAddressForm messages and pin value
        // the shippingAddressForm messages.
        Pincode pinCode = new Pincode();
        if (obj == null) {
            return new Pincode();
        }
        pinCode.setPinValue(getString(obj, TITLE));
        pinCode.setPinDetail(parseDefaultMessage(getObject(obj, REGEX)));
        pinCode.setPinArea(parseBaseField(getObject(obj, ADD_ADDRESS_FORM)));
        pinCode.setPinValue(parseBaseField(getObject(obj, SHIPPING_ADDRESS_FORM)));
        return pinCode;
    }

    /**
     * Parses an address message.
     */
    private static Address2 parseAddressMessage(JSONObject obj) throws JSONException {
        // Line1 takes shippingAddressForm and line2 addAddressForm, both as length fields carrying
        // a max length.
        Address2 address = new Address2();
        if (obj == null) {
            return new Address2();
        }
        address.setLine1(getString(obj, TITLE));
        address.setLine1(parseLengthField(getObject(obj, SHIPPING_ADDRESS_FORM)));
        address.setLine2(parseLengthField(getObject(obj, ADD_ADDRESS_FORM)));
        return address;
    }

    /**
     * Parses a gender message.
     */
    private static Gender parseGenderMessage(JSONObject obj) throws JSONException {
        // Code takes the registrationForm base messages and label the shippingAddressForm ones.
        Gender gender = new Gender();
        if (obj == null) {
            return new Gender();
        }
        gender.setCode(getString(obj, TITLE));
        gender.setCode(parseBaseField(getObject(obj, REGISTRATION_FORM)));
        gender.setLabel(parseBaseField(getObject(obj, SHIPPING_ADDRESS_FORM)));
        return gender;

    }

    /**
     * Parses a last name message.
     */
    private static LastName parseLastNameMessage(JSONObject obj) throws JSONException {
        // Value takes the regex default, detail the registrationForm text field and name detail
        // the shippingAddressForm name field.
        LastName lastName = new LastName();
        if (obj == null) {
            return new LastName();
        }
        lastName.setDetail(getString(obj, TITLE));
        lastName.setValue(parseDefaultMessage(getObject(obj, REGEX)));
        lastName.setDetail(parseTextField(getObject(obj, REGISTRATION_FORM)));
        lastName.setNameDetail(parseNameField(getObject(obj, SHIPPING_ADDRESS_FORM)));
        return lastName;
    }

    /**
     * Parses a first name message.
     */
    private static FirstName parseFirstNameMessage(JSONObject obj) throws JSONException {
        // Same layout as the last name parser, read from the first_name object.
        FirstName firstName = new FirstName();
        if (obj == null) {
            return new FirstName();
        }
        firstName.setDetail(getString(obj, TITLE));
        firstName.setValue(parseDefaultMessage(getObject(obj, REGEX)));
        firstName.setDetail(parseTextField(getObject(obj, REGISTRATION_FORM)));
        firstName.setNameDetail(parseNameField(getObject(obj, SHIPPING_ADDRESS_FORM)));
        return firstName;
    }

    /**
     * Parses a password message.
     */
    private static Password parsePasswordMessage(JSONObject obj) throws JSONException {
        // DetailB takes checkoutForm, detailC registrationForm and detailA loginForm, all as text
        // fields.
        Password password = new Password();
        if (obj == null) {
            return new Password();
        }
        password.setDetailC(getString(obj, TITLE));
        password.setDetailB(parseTextField(getObject(obj, CHECKOUT_FORM)));
        password.setDetailC(parseTextField(getObject(obj, REGISTRATION_FORM)));
        password.setDetailA(parseTextField(getObject(obj, LOGIN_FORM)));
        return password;
    }

    /**
     * Parses an account number message.
     */
    private static AccountNumber parseAccountNoMessage(JSONObject obj) throws JSONException {
        AccountNumber accountNumber = new AccountNumber();
        if (obj == null) {
            return new AccountNumber();
        }
        // Only customerBankForm is read, as a text field.
        accountNumber.setDetails(parseTextField(getObject(obj, CUSTOMER_BANK_FORM)));
        return accountNumber;
    }

    /**
     * Parses an account holder message.
     */
    private static AccountHolder parseAccountHolderMessage(JSONObject obj) throws JSONException {
        AccountHolder accountHolderName = new AccountHolder();
        if (obj == null) {
            return new AccountHolder();
        }
        // Only customerBankForm is read, as a text field.
        accountHolderName.setDetails(parseTextField(getObject(obj, CUSTOMER_BANK_FORM)));
        return accountHolderName;
    }

    /**
     * Parses an IFSC message.
     */

    private static Ifsc parseIfscMessage(JSONObject obj) throws JSONException {
        Ifsc ifscCode = new Ifsc();
        if (obj == null) {
            return new Ifsc();
        }
        // Value takes the regex default and detail the customerBankForm text field.
        ifscCode.setValue(parseDefaultMessage(getObject(obj, REGEX)));
        ifscCode.setDetail(parseTextField(getObject(obj, CUSTOMER_BANK_FORM)));
        return ifscCode;
    }

    /**
     * Parses a mobile message.
     */
    private static Mobile parseMobileMessage(JSONObject obj) throws JSONException {
        Mobile mobile = new Mobile();
        if (obj == null) {
            return new Mobile();
        }
        // Value takes the regex default; detailA, B and C take the registration, shipping address
        // and add address forms as text fields.
        mobile.setDetailA(getString(obj, TITLE));
        mobile.setValue(parseDefaultMessage(getObject(obj, REGEX)));
        mobile.setDetailA(parseTextField(getObject(obj, REGISTRATION_FORM)));
        mobile.setDetailB(parseTextField(getObject(obj, SHIPPING_ADDRESS_FORM)));
        mobile.setDetailC(parseTextField(getObject(obj, ADD_ADDRESS_FORM)));
        return mobile;
    }

    /**
     * Parses an email message.
     */
    private static Email parseEmailMessage(JSONObject obj) throws JSONException {
        Email email = new Email();
        if (obj == null) {
            return new Email();
        }
        // Local part takes loginForm, suffix forgotPasswordForm, label registrationForm, domain
        // newsLetterForm and tag checkoutForm, all as base messages.
        email.setLocalPart(getString(obj, TITLE));
        email.setLocalPart(parseBaseField(getObject(obj, LOGIN_FORM)));
        email.setSuffix(parseBaseField(getObject(obj, FORGOT_PASSWORD_FORM)));
        email.setLabel(parseBaseField(getObject(obj, REGISTRATION_FORM)));
        email.setDomain(parseBaseField(getObject(obj, NEWS_LETTER_FORM)));
        email.setTag(parseBaseField(getObject(obj, CHECKOUT_FORM)));
        return email;
    }

    /**
     * Reads a string field; missing, null or "null" values give "".
     */

    protected static String getString(JSONObject obj, String key) throws JSONException {
        String str = "";
        // Text equal to "null" in any case after trimming, such as " NULL ", gives "". The
        // returned text itself is not trimmed, so " a " stays " a ".
        if (obj != null && obj.has(key) && !obj.getString(key).trim().equalsIgnoreCase("null")) {
            str = obj.getString(key);
        }
        return str;
    }

    /**
     * Reads an int field; missing, null or "null" values give 0.
     */
    protected static int getInt(JSONObject obj, String key) throws JSONException {
        int value = 0;

        // Works on the value's text form, so both 40 and "40" read as 40, " 40 " is trimmed first,
        // and the text "null" gives 0.
        if (obj != null && obj.has(key) && !obj.get(key).toString().trim().equalsIgnoreCase("null")) {
            // Non-integer text such as "4.5" or "abc" makes Integer.parseInt throw
            // NumberFormatException out of this method.
            value = Integer.parseInt(obj.get(key).toString().trim());

        }
        return value;
    }

    /**
     * Reads an object field; missing values or a null parent give null.
     */
    protected static JSONObject getObject(JSONObject obj, String key) throws JSONException {
        JSONObject object = null;
        // Only a missing key or a null parent gives null; a key whose value is not an object makes
        // getJSONObject throw JSONException.
        if (obj != null && obj.has(key)) {
            object = obj.getJSONObject(key);
        }
        return object;
    }


    /**
     * Parses the default message of a regex object.
     */

    protected static Value parseDefaultMessage(JSONObject obj) throws JSONException {
        Value defaultField = new Value();
        if (obj == null) {
            return new Value();
        }
        // Only the regex object's "default" text is kept.
        defaultField.setText(getString(obj, DEFAULT));

        return defaultField;
    }

    /**
     * Fills the blank, invalid and numeric messages of a field.
     */
    private static <T extends TextGroup> void fillBaseFields(T textGroup, JSONObject fieldObject) throws JSONException {
        // Blank maps to value, invalid to label and isNumeric to extra.
        textGroup.setValue(getString(fieldObject, BLANK));
        textGroup.setLabel(getString(fieldObject, INVALID));
        textGroup.setExtra(getString(fieldObject, IS_NUMERIC));
    }

    /**
     * Parses a field with the base messages only.
     */
    protected static TextGroup parseBaseField(JSONObject fieldObject) throws JSONException {
        TextGroup textGroup = new TextGroup();
        if (fieldObject == null) {
            return textGroup;
        }
        fillBaseFields(textGroup, fieldObject);
        return textGroup;
    }

    /**
     * Fills the base messages plus the length, char count and regex messages of a field.
     */

    protected static <T extends MessageDetail> void fillMessageDetailFields(T messageDetail, JSONObject fieldObject) throws JSONException {
        fillBaseFields(messageDetail, fieldObject);
        // Max_length text goes to subtitle, min_length text to title, max_char and min_char
        // numbers to limit and count, and invalid_regex to note.
        messageDetail.setSubtitle(getString(fieldObject, MAX_LENGTH));
        messageDetail.setTitle(getString(fieldObject, MIN_LENGTH));
        // The max_char and min_char reads go through getInt, so they can throw
        // NumberFormatException on non-integer text.
        messageDetail.setLimit(getInt(fieldObject, MAX_CHARLENGTH));
        messageDetail.setCount(getInt(fieldObject, MIN_CHARLENGTH));
        messageDetail.setNote(getString(fieldObject, INVALID_REGEX));
        messageDetail.setValue(getString(fieldObject, BLANK));

    }

    /**
     * Fills the base messages plus the max length messages of a field.
     */
    protected static <T extends AddressLimit> void fillLengthFields(T addressLimit, JSONObject fieldObject) throws JSONException {
        fillBaseFields(addressLimit, fieldObject);
        // Max_length is kept as the message text, while max_char gives the numeric limit.
        addressLimit.setLengthMessage(getString(fieldObject, MAX_LENGTH));
        addressLimit.setMaxLength(getInt(fieldObject, MAX_CHARLENGTH));
    }

    /**
     * Parses a text field with length, char count and regex messages.
     */
    protected static MessageDetail parseTextField(JSONObject fieldObject) throws JSONException {
        MessageDetail messageDetail = new MessageDetail();
        if (fieldObject == null) {
            return messageDetail;
        }
        fillMessageDetailFields(messageDetail, fieldObject);
        return messageDetail;
    }

    /**
     * Parses a field with max length messages.
     */
    protected static AddressLimit parseLengthField(JSONObject fieldObject) throws JSONException {
        AddressLimit addressLengthGroup = new AddressLimit();
        if (fieldObject == null) {
            return addressLengthGroup;
        }
        fillLengthFields(addressLengthGroup, fieldObject);
        return addressLengthGroup;

    }

    /**
     * Parses a name field: text field messages plus the name title and name regex messages.
     */

    protected static NameDetail parseNameField(JSONObject fieldObject) throws JSONException {
        NameDetail nameDetail = new NameDetail();
        if (fieldObject == null) {
            return nameDetail;
        }
        fillMessageDetailFields(nameDetail, fieldObject);

        // Added on top of the text-field messages: the name title, the nested regex default and
        // the name-specific regex message.
        nameDetail.setLabel3(getString(fieldObject, "name_title"));
        nameDetail.setSubValue(parseDefaultMessage(getObject(fieldObject, REGEX)));
        nameDetail.setHint(getString(fieldObject, "name_invalid_regex"));
        return nameDetail;
    }

    private static FilterOption buildCommonDataItem(MessagesModel messagesModel, String[] keys) throws JSONException {
        // The second key's value is the presence test: a blank or NA value there returns null even
        // if the other keys have values. For example, an empty voucher_offer_long_description
        // gives a null voucher offer.
        if (!StringHelper.isBlankOrNa(messagesModel.getCommonDataValue(keys[1]))) {
            FilterOption option = new FilterOption();
            option.setUrl(messagesModel.getCommonDataValue(keys[0]));
            option.setCode(messagesModel.getCommonDataValue(keys[1]));
            option.setIcon(messagesModel.getCommonDataValue(keys[2]));
            option.setName(messagesModel.getCommonDataValue(keys[3]));
            // Only a five-key array fills the count; the four-key arrays leave it unset.
            if (keys.length == 5) {
                option.setCount(messagesModel.getCommonDataValue(keys[4]));
            }
            return option;
        }
        return null;
    }

    private static FilterOption buildCommonDataValue(MessagesModel messagesModel, String key) throws JSONException {
        // Returns null only when the key text itself fails isBlankOrNa; otherwise the looked-up
        // value becomes the code.
        if (!StringHelper.isBlankOrNa(key)) {
            FilterOption option = new FilterOption();
            option.setCode(messagesModel.getCommonDataValue(key));
            return option;
        }
        return null;
    }
}
