/*
 * Stores the display texts and field rules the app shows: cart price labels, order cancel, return
 * and exchange messages, bank-account prompts, upgrade prompts and one rule object per form field.
 * convertToObject passes this instance and a JSONObject to MessagesParser.parseMessages, which
 * fills it in place; afterwards the getters hand back whatever was stored, with no formatting or
 * fallback. getCommonDataValue instead looks up keys in the "messages" scope of the mobile-apps
 * storage on each call, so its results do not depend on the fields here. Every field starts as
 * null or 0, so callers must expect null until a value has been set.
 */
package com.valvavo.android.model.response.messages;

import com.valvavo.android.parser.MessagesParser;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.model.CategoryGroup;
import com.valvavo.android.model.response.FilterOption;
import com.valvavo.switchmanager.storage.SwitchStorage.ObjectConvertible;

import org.json.JSONObject;

public class MessagesModel implements ObjectConvertible {

	/**
	 * These plain message strings have no initializer, so each one reads as null until it is set.
	 */
	private String optionalUpgrade;
	private String specialDiscount;
	private String discount;
	private String mrpDiscountText;
	private String total;
	private String subTotal;
	private String handlingCharges;
	private String giftWrapCharges;
	private String bundleDiscount;
	private String vat;
	private String couponMoney;
	private String storedCredits;
	private String valvavoCredits;
	private String valvavoPoints;
	private String paymentMode;
	private String codCharges;
	private String paybackCharges;
	private String exchangeMessage;
	private String cancelMessageAllowed;
	private String cancelMessageNotAllowed;
	private String returnMessage;
	private String walletBalance;
	private String returnNotAvailableMessage;
	private String exchangeNotAvailableMessage;
	private String originalTotalText;
	private String productTotalText;
	private String wowServiceabilityMessage;
	private String smsOptMsg;
	private String customerBankTacNotSelected;
	private String accountNumberMismatchMessage;
	private String customerBankSaveMessage;
	private String customerBankSaveConfirm;
	private String customerBankInvalid;
	private String customerBankNotSelected;
	private String forceUpgrade;

	/**
	 * Offer and cart header objects; the model only keeps the references and never builds or
	 * alters their contents.
	 */
	private CategoryGroup staticCartOffers;
	private FilterOption staticCartHeader;
	private FilterOption staticCartHeaderEMI;
	private FilterOption voucherStaticOffer;
	private FilterOption freeDeliveryQualifier;

	/**
	 * These references start null even though the field types create their own inner objects, so
	 * getEmail().getLabel() throws NullPointerException if email was never set.
	 */
	private Email email;
	private Password password;
	private FirstName firstName;
	private LastName lastName;
	private Gender gender;
	private Mobile mobile;
	/**
	 * Ifsc, AccountNumber and AccountHolder do not extend TextField, so unlike their neighbours
	 * they have no getText.
	 */
	private Ifsc ifscCode;
	private AccountNumber accountNo;
	private AccountHolder accountHolderName;
	private Address2 address;
	private Pincode pinCode;
	private BankDetails2 bankName;
	private Cvv cvv;
	private CardExpiry cardExpiryDate;
	/**
	 * The three gift wrap slots are independent fields, but the same GiftWrap object could be set
	 * into more than one of them, and those slots would then share its MessageDetail.
	 */
	private GiftWrap giftWrapMessage;
	private GiftWrap giftWrapRecipient;
	private GiftWrap giftWrapSender;

	/**
	 * The getters and setters below pass values straight through, with no copy, trim or null
	 * check, so a null set here is returned as null.
	 */
	public String getOriginalTotalText() {
		return originalTotalText;
	}

	public void setOriginalTotalText(String originalTotalText) {
		this.originalTotalText = originalTotalText;
	}

	public String getProductTotalText() {
		return productTotalText;
	}

	public void setProductTotalText(String productTotalText) {
		this.productTotalText = productTotalText;
	}

	/**
	 * Return and exchange each have an available message and a not-available one; this class does
	 * not choose between them.
	 */
	public String getReturnNotAvailableMessage() {
		return returnNotAvailableMessage;
	}

	public void setReturnNotAvailableMessage(String returnNotAvailableMessage) {
		this.returnNotAvailableMessage = returnNotAvailableMessage;
	}

	public String getExchangeNotAvailableMessage() {
		return exchangeNotAvailableMessage;
	}

	public void setExchangeNotAvailableMessage(String exchangeNotAvailableMessage) {
		this.exchangeNotAvailableMessage = exchangeNotAvailableMessage;
	}

	public String getMrpDiscountText() {
		return mrpDiscountText;
	}

	public void setMrpDiscountText(String mrpDiscountText) {
		this.mrpDiscountText = mrpDiscountText;
	}

	/**
	 * Separate from staticCartHeader; setting one leaves the other unchanged.
	 */
	public FilterOption getStaticCartHeaderEMI() {
		return staticCartHeaderEMI;
	}

	public void setStaticCartHeaderEMI(FilterOption staticCartHeaderEMI) {
		this.staticCartHeaderEMI = staticCartHeaderEMI;
	}

	/**
	 * freeDeliveryQualifier and voucherStaticOffer are FilterOption objects too, and each stays
	 * null until set.
	 */
	public FilterOption getFreeDeliveryQualifier() {
		return freeDeliveryQualifier;
	}

	public void setFreeDeliveryQualifier(FilterOption freeDeliveryQualifier) {
		this.freeDeliveryQualifier = freeDeliveryQualifier;
	}

	public FilterOption getVoucherStaticOffer() {
		return voucherStaticOffer;
	}

	public void setVoucherStaticOffer(FilterOption voucherStaticOffer) {
		this.voucherStaticOffer = voucherStaticOffer;
	}

	public String getWalletBalance() {
		return walletBalance;
	}

	public void setWalletBalance(String walletBalance) {
		this.walletBalance = walletBalance;
	}

	public FilterOption getStaticCartHeader() {
		return staticCartHeader;
	}

	public void setStaticCartHeader(FilterOption staticCartHeader) {
		this.staticCartHeader = staticCartHeader;
	}

	public CategoryGroup getStaticCartOffers() {
		return staticCartOffers;
	}

	public void setStaticCartOffers(CategoryGroup staticCartOffers) {
		this.staticCartOffers = staticCartOffers;
	}

	public String getWowServiceabilityMessage() {
		return wowServiceabilityMessage;
	}

	public void setWowServiceabilityMessage(String wowServiceabilityMessage) {
		this.wowServiceabilityMessage = wowServiceabilityMessage;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public String getExchangeMessage() {
		return exchangeMessage;
	}

	public void setExchangeMessage(String exchangeMessage) {
		this.exchangeMessage = exchangeMessage;
	}

	/**
	 * Amount labels such as discounts, totals, charges and the wallet balance are Strings, not
	 * numbers; nothing here parses or sums them.
	 */
	public String getSpecialDiscount() {
		return specialDiscount;
	}

	public void setSpecialDiscount(String specialDiscount) {
		this.specialDiscount = specialDiscount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getHandlingCharges() {
		return handlingCharges;
	}

	public void setHandlingCharges(String handlingCharges) {
		this.handlingCharges = handlingCharges;
	}

	public String getGiftWrapCharges() {
		return giftWrapCharges;
	}

	public void setGiftWrapCharges(String giftWrapCharges) {
		this.giftWrapCharges = giftWrapCharges;
	}

	public String getBundleDiscount() {
		return bundleDiscount;
	}

	public void setBundleDiscount(String bundleDiscount) {
		this.bundleDiscount = bundleDiscount;
	}

	public String getVat() {
		return vat;
	}

	public void setVat(String vat) {
		this.vat = vat;
	}

	public String getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(String couponMoney) {
		this.couponMoney = couponMoney;
	}

	public String getStoredCredits() {
		return storedCredits;
	}

	public void setStoredCredits(String storedCredits) {
		this.storedCredits = storedCredits;
	}

	public String getValvavoCredits() {
		return valvavoCredits;
	}

	public void setValvavoCredits(String valvavoCredits) {
		this.valvavoCredits = valvavoCredits;
	}

	public String getValvavoPoints() {
		return valvavoPoints;
	}

	public void setValvavoPoints(String valvavoPoints) {
		this.valvavoPoints = valvavoPoints;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getCodCharges() {
		return codCharges;
	}

	public void setCodCharges(String codCharges) {
		this.codCharges = codCharges;
	}

	public String getPaybackCharges() {
		return paybackCharges;
	}

	public void setPaybackCharges(String paybackCharges) {
		this.paybackCharges = paybackCharges;
	}

	/**
	 * Stores the reference it is given, so later edits to that AccountHolder show through this
	 * getter.
	 */
	public AccountHolder getAccountHolderName() {
		return accountHolderName;
	}

	public void setAccountHolderName(AccountHolder accountHolderName) {
		this.accountHolderName = accountHolderName;
	}

	/**
	 * The bank-account prompt texts below are independent string slots with no default.
	 */
	public String getAccountNumberMismatchMessage() {
		return accountNumberMismatchMessage;
	}

	public void setAccountNumberMismatchMessage(String accountNumberMismatchMessage) {
		this.accountNumberMismatchMessage = accountNumberMismatchMessage;
	}

	public String getCustomerBankNotSelected() {
		return customerBankNotSelected;
	}

	public void setCustomerBankNotSelected(String customerBankNotSelected) {
		this.customerBankNotSelected = customerBankNotSelected;
	}

	public String getCustomerBankTacNotSelected() {
		return customerBankTacNotSelected;
	}

	public void setCustomerBankTacNotSelected(String customerBankTacNotSelected) {
		this.customerBankTacNotSelected = customerBankTacNotSelected;
	}

	public String getCustomerBankInvalid() {
		return customerBankInvalid;
	}

	public void setCustomerBankInvalid(String customerBankInvalid) {
		this.customerBankInvalid = customerBankInvalid;
	}

	public String getCustomerBankSaveConfirm() {
		return customerBankSaveConfirm;
	}

	public void setCustomerBankSaveConfirm(String customerBankSaveConfirm) {
		this.customerBankSaveConfirm = customerBankSaveConfirm;
	}

	public String getCustomerBankSaveMessage() {
		return customerBankSaveMessage;
	}

	public void setCustomerBankSaveMessage(String customerBankSaveMessage) {
		this.customerBankSaveMessage = customerBankSaveMessage;
	}

	/**
	 * The Ifsc holder's own Value and MessageDetail start empty, but the holder itself is null
	 * until it is set here.
	 */
	public Ifsc getIfscCode() {
		return ifscCode;
	}

	public void setIfscCode(Ifsc ifscCode) {
		this.ifscCode = ifscCode;
	}

	public AccountNumber getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(AccountNumber accountNo) {
		this.accountNo = accountNo;
	}

	public String getSmsOptMsg() {
		return smsOptMsg;
	}

	public void setSmsOptMsg(String smsOptMsg) {
		this.smsOptMsg = smsOptMsg;
	}

	public Email getEmail() {
		return email;
	}

	/**
	 * Holds the caller's Email object itself; calling setEmail(null) makes later getEmail calls
	 * return null.
	 */
	public void setEmail(Email email) {
		this.email = email;
	}

	public Password getPassword() {
		return password;
	}

	public void setPassword(Password password) {
		this.password = password;
	}

	/**
	 * The accessor name first_name differs from the field name firstName; both refer to the same
	 * reference.
	 */
	public FirstName getFirst_name() {
		return firstName;
	}

	public void setFirst_name(FirstName first_name) {
		this.firstName = first_name;
	}

	/**
	 * Same naming pattern as first_name: the accessor uses last_name and the field is lastName.
	 */
	public LastName getLast_name() {
		return lastName;
	}

	public void setLast_name(LastName last_name) {
		this.lastName = last_name;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Mobile getMobile() {
		return mobile;
	}

	public void setMobile(Mobile mobile) {
		this.mobile = mobile;
	}

	public Address2 getAddress() {
		return address;
	}

	public void setAddress(Address2 address) {
		this.address = address;
	}

	/**
	 * The accessors spell Pincode with a lower-case c, while the field is pinCode.
	 */
	public Pincode getPincode() {
		return pinCode;
	}

	public void setPincode(Pincode pincode) {
		this.pinCode = pincode;
	}

	public BankDetails2 getBankName() {
		return bankName;
	}

	public void setBankName(BankDetails2 bankName) {
		this.bankName = bankName;
	}

	public Cvv getCvv() {
		return cvv;
	}

	public void setCvv(Cvv cvv) {
		this.cvv = cvv;
	}

	/**
	 * The accessor card_expiry_date maps to the field cardExpiryDate.
	 */
	public CardExpiry getCard_expiry_date() {
		return cardExpiryDate;
	}

	public void setCard_expiry_date(CardExpiry card_expiry_date) {
		this.cardExpiryDate = card_expiry_date;
	}

	public GiftWrap getGiftWrapMessage() {
		return giftWrapMessage;
	}

	public void setGiftWrapMessage(GiftWrap giftWrapMessage) {
		this.giftWrapMessage = giftWrapMessage;
	}

	public GiftWrap getGiftWrapRecipient() {
		return giftWrapRecipient;
	}

	public void setGiftWrapRecipient(GiftWrap giftWrapRecipient) {
		this.giftWrapRecipient = giftWrapRecipient;
	}

	public GiftWrap getGiftWrapSender() {
		return giftWrapSender;
	}

	public void setGiftWrapSender(GiftWrap giftWrapSender) {
		this.giftWrapSender = giftWrapSender;
	}

	/**
	 * Upgrade prompts are plain texts; nothing in this class decides whether an upgrade applies.
	 */
	public String getOptionalUpgrade() {
		return optionalUpgrade;
	}

	public void setOptionalUpgrade(String optionalUpgrade) {
		this.optionalUpgrade = optionalUpgrade;
	}

	public String getForceUpgrade() {
		return forceUpgrade;
	}

	public void setForceUpgrade(String forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

	/**
	 * The allowed and not-allowed cancel texts are stored separately, and the caller chooses
	 * between them.
	 */
	public String getCancelMessageAllowed() {
		return cancelMessageAllowed;
	}

	public void setCancelMessageAllowed(String cancelMessageAllowed) {
		this.cancelMessageAllowed = cancelMessageAllowed;
	}

	public String getCancelMessageNotAllowed() {
		return cancelMessageNotAllowed;
	}

	public void setCancelMessageNotAllowed(String cancelMessageNotAllowed) {
		this.cancelMessageNotAllowed = cancelMessageNotAllowed;
	}

	/**
	 * Each call queries storage under the "messages" scope and passes null as the default, so a
	 * missing key can yield null; the fields of this object are not consulted.
	 */
	public String getCommonDataValue(String key) {
		return MobileAppsConfig.getMobileAppsStorage().getScopedString("messages",
				key, null);
	}

	@Deprecated
	public String getCommonDataValue(String key, String defaultVal) {
		return MobileAppsConfig.getMobileAppsStorage().getScopedString("messages",
				key, defaultVal);

	}

	/**
	 * Part of ObjectConvertible: the parser receives this instance, so parsing updates this object
	 * rather than returning a new one.
	 */
	@Override
	public void convertToObject(JSONObject jsonObject) {
		MessagesParser.parseMessages(this, jsonObject);
	}

	/**
	 * A long with no initializer, so it is 0 until set; this class fixes no unit for it.
	 */
	private long offerExpiryTime;

	public long getOfferExpiryTime() {
		return offerExpiryTime;
	}

	public void setOfferExpiryTime(long offerExpiryTime) {
		this.offerExpiryTime = offerExpiryTime;
	}

}
