/*
 * Builds a CheckoutInfo from an address-list response and the ReturnDetails given to the
 * constructor. The "addresses" array is parsed into CustomerAddress objects whose fields serve as
 * carriers, and these are copied into DeliveryOption objects that become the options. The return
 * address becomes the shipping option. A self-ship CategoryItem built from stored messages becomes
 * the payment entry.
 */
package com.valvavo.android.returns.parsers;

import com.valvavo.android.config.AddressType;
import com.valvavo.android.model.response.CategoryItem;
import com.valvavo.android.model.response.CheckoutInfo;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.model.response.ReturnDetails;
import com.valvavo.android.model.response.address.CustomerAddress;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Return Address Parser
 *
 */
public class ReturnAddressParser extends BaseResponseParser {

    /**
     * Must hold a non-null return address. It is read for every option's label, for the shipping
     * option and for the self-ship detail URL.
     */
    private ReturnDetails source;

    public ReturnAddressParser(Object object) {
        source = (ReturnDetails)object;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object previousData) {
        return buildAddressResponse(response);
    }

    protected CheckoutInfo buildAddressResponse(JSONObject response) {
        CheckoutInfo checkoutOptions = new CheckoutInfo();
        List<CustomerAddress> customerAddresses = parseAddressList(response);
        // iterate all addresses
        ArrayList<DeliveryOption> deliveryOptions = new ArrayList<>();

        for(CustomerAddress customerAddress : customerAddresses) {
            DeliveryOption deliveryOption = new DeliveryOption();
            // Reverses the carrier fields set in parseAddressList. The option ends up with the
            // state name as state, the pincode as postcode, the mobile as phone, the country code
            // as country code and the address id as code, matching AddressListParser's layout.
            deliveryOption.setAddressLine2(customerAddress.getAddressLine2());
            deliveryOption.setExpress(true);
            deliveryOption.setLabel(source.getReturnAddress().getThumbnail());
            deliveryOption.setState(customerAddress.getPhone());
            deliveryOption.setCountryCode(customerAddress.getLandmark());
            deliveryOption.setCity(customerAddress.getCity());
            deliveryOption.setAddressLine1(customerAddress.getAddressLine1());
            deliveryOption.setPostcode(customerAddress.getState());
            deliveryOption.setName(customerAddress.getFirstName());
            deliveryOption.setCountry(customerAddress.getCountry());
            deliveryOption.setPhone(customerAddress.getPostcode());
            deliveryOption.setCode(customerAddress.getArea());
            // parseAddressList sets no region, so this copies whatever the CustomerAddress holds
            // without it.
            deliveryOption.setRegion(customerAddress.getRegion());
            deliveryOption.setAddressType(customerAddress.getDistrict());
            // Validity comes from the "score" check stored in defaultAddress. The "isDefault"
            // flag, kept in primary, is not copied.
            deliveryOption.setValid(customerAddress.isDefaultAddress());

            deliveryOptions.add(deliveryOption);
        }

        // In the shipping option, zone becomes the code, title and brand joined by a space become
        // the first line, category the city, color the postcode, size the phone and material the
        // state. imageUrl fills both region and the second line.
        DeliveryOption address = new DeliveryOption();
        address.setCode(source.getReturnAddress().getZone());
        address.setAddressLine1(source.getReturnAddress().getTitle() + " " + source.getReturnAddress().getBrand());
        address.setCity(source.getReturnAddress().getCategory());
        address.setPostcode(source.getReturnAddress().getColor());
        address.setRegion(source.getReturnAddress().getImageUrl());
        address.setPhone(source.getReturnAddress().getSize());
        address.setName(source.getReturnAddress().getId());
        address.setCountry(source.getReturnAddress().getSubtitle());
        address.setCountryCode(source.getReturnAddress().getNote());
        address.setState(source.getReturnAddress().getMaterial());
        address.setLabel(source.getReturnAddress().getThumbnail());
        address.setExpress(true);
        address.setAddressLine2(source.getReturnAddress().getImageUrl());
        address.setAddressType(source.getReturnAddress().getRegion());

        checkoutOptions.setShipping(address);
        checkoutOptions.setOptions(deliveryOptions);
        // The return address zone is passed as the self-ship detail URL.
        checkoutOptions.setPayment(buildSelfShipAddress(source.getReturnAddress().getZone()));

        return checkoutOptions;
    }

    /**
     * Missing "state", "country" or "user" objects are replaced by empty objects, so their fields
     * read as empty strings. Array elements must still be objects.
     */
    private List<CustomerAddress> parseAddressList(JSONObject response) {
        List<CustomerAddress> addresses = new ArrayList<>();
        JSONArray addressesArray = response.optJSONArray("addresses");

        if(addressesArray != null) {
            for(int i = 0; i < addressesArray.length(); i++) {
                CustomerAddress address = new CustomerAddress();
                JSONObject addressObj = addressesArray.optJSONObject(i);

                JSONObject stateObj = addressObj.optJSONObject("state") != null ? addressObj.optJSONObject("state") : new JSONObject();
                JSONObject countryObj = addressObj.optJSONObject("country") != null ? addressObj.optJSONObject("country") : new JSONObject();
                JSONObject userObj = addressObj.optJSONObject("user") != null ? addressObj.optJSONObject("user") : new JSONObject();

                address.setArea(addressObj.optString("id"));
                address.setFirstName(userObj.optString("name"));
                address.setLastName("");
                address.setAddressLine1(addressObj.optString("streetAddress"));
                address.setAddressLine2(addressObj.optString("locality"));
                address.setCity(addressObj.optString("city"));
                // Carrier fields: phone holds the state name, countryCode the state code, state
                // the pincode, postcode the mobile, district the address type and landmark the
                // country code. buildAddressResponse reads them back in that sense.
                address.setPhone(stateObj.optString("name"));
                address.setCountryCode(stateObj.optString("code"));
                address.setState(addressObj.optString("pincode"));
                address.setPrimary(addressObj.optBoolean("isDefault", false));
                String mobile = userObj.optString("mobile");

                if(StringHelper.isBlankOrZero(mobile)) {
                    mobile = "";
                }
                address.setPostcode(mobile);
                address.setCountry("");
                address.setDistrict(addressObj.optString("addressType"));
                address.setLandmark(countryObj.optString("code"));
                address.setOffice(address.getDistrict().equalsIgnoreCase("OFFICE"));
                String flag = addressObj.optString("score", "VALID");
                // A missing "score" counts as "VALID"; any other value stores false.
                address.setDefaultAddress("VALID".equalsIgnoreCase(flag) ? true : false);

                addresses.add(address);
            }
        }
        return addresses;
    }

    /**
     * Keys absent from the "messages" store fall back to the built-in defaults shown. The address
     * type is fixed to the self-ship value and is never marked default.
     */
    public CategoryItem buildSelfShipAddress(String detailUrl) {
        CategoryItem address = new CategoryItem();

        // Every field comes from stored messages with built-in fallbacks; colorName reads the
        // "self_phone" key, category and pincode the "self_pincode" key.
        address.setHeadline(MobileAppsConfig.getMobileAppsStorage().getString("messages", "self_address", "Plot no 1 , Example Street"));
        address.setCity(MobileAppsConfig.getMobileAppsStorage().getString("messages", "self_city", "Example City"));
        address.setFullName(MobileAppsConfig.getMobileAppsStorage().getString("messages", "self_name", "Example Store"));
        address.setColorName(MobileAppsConfig.getMobileAppsStorage().getString("messages", "self_phone", ""));
        address.setCategory(MobileAppsConfig.getMobileAppsStorage().getString("messages", "self_pincode", "100001"));
        address.setPincode(MobileAppsConfig.getMobileAppsStorage().getString("messages", "self_pincode", "100001"));
        // Size and sku hold the string "true", not a boolean.
        address.setSize("true");
        address.setSku("true");
        address.setService(MobileAppsConfig.getMobileAppsStorage().getString("messages", "self_service", "SELF_SHIP"));
        address.setState(MobileAppsConfig.getMobileAppsStorage().getString("messages", "self_state", "Example State"));
        address.setAddressType(AddressType.SELFSHIP.getValue());
        address.setDefaultAddress(false);
        address.setDetailUrl(detailUrl);

        return address;
    }

}
