/*
 * Turns a pincode serviceability response into a Promotion2, with the pincode as title and
 * serviceable as the enabled flag. Each service object is split by shippingMethod: NORMAL sets the
 * delivery label, formatted promise date and cash-on-delivery flag on the Promotion2 itself, while
 * any other method, blank included, becomes a ProductDetail in the items list. Labels come from
 * RemoteConfig common data through the constructor's context, with built-in English text whenever
 * the configured value is blank.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.model.ProductDetail;
import com.valvavo.android.model.response.DeliveryOptions;
import com.valvavo.android.model.response.Promotion2;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinCodeAvailabilityParser extends BaseResponseParser {

    private Context context;

    public PinCodeAvailabilityParser(Context c) {
        this.context = c;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object responseHolder) {
        Promotion2 checkPinCode = new Promotion2();
        if (response == null) {
            // A null response is logged and answered with an empty Promotion2 rather than an
            // exception.
            AppHelper.logException("parseCheckPinCodeAvailabilityService: json object is null", false);
            return checkPinCode;
        }

        checkPinCode.setTitle(response.optString("pincode"));
        checkPinCode.setEnabled(response.optBoolean("serviceable"));
        // imageUrl carries a cash-on-delivery flag as "0" or "1"; it starts at "0" and only
        // applyNormalDelivery can raise it to "1".
        checkPinCode.setImageUrl("0");

        JSONArray array = response.optJSONArray("services");

        if (array != null && array.length() != 0) {
            ArrayList<ProductDetail> list = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject service = array.optJSONObject(i);
                if (service != null) {
                    String shippingMethod = service.optString("shippingMethod");
                    // The comparison ignores case, so "normal" also counts as NORMAL; non-object
                    // elements were already skipped by the null check.
                    if (StringHelper.isBlank(shippingMethod) || !shippingMethod.equalsIgnoreCase("NORMAL")) {
                        list.add(parseService(service));
                    } else {
                        applyNormalDelivery(checkPinCode, service);
                    }
                }
            }

            DeliveryOptions deliveryOptions = new DeliveryOptions();
            // Items are set only when at least one non-NORMAL service exists; otherwise they keep
            // the Promotion2 default.
            if (!list.isEmpty()) {
                deliveryOptions.setCode("true");
                deliveryOptions.setLabel("");
                checkPinCode.setItems(list);
            }
        }
        return checkPinCode;
    }

    private void applyNormalDelivery(Promotion2 checkPinCode, JSONObject service) {
        RemoteConfig remoteConfig = RemoteConfig.getInstance(context);
        String val = remoteConfig.getMessages().getCommonDataValue("NORMAL");
        checkPinCode.setTerms(StringHelper.isBlank(val) ? "Normal Delivery" : val);

        String date = service.optString("promiseDate");
        checkPinCode.setCode(formatPromiseDate(date));

        JSONArray methodsArray = service.optJSONArray("paymentModes");

        // A missing paymentModes array gives a loop bound of 0. Any single CASH_ON_DELIVERY entry,
        // in any case, sets the flag; with several NORMAL services, later ones overwrite the terms
        // and code of earlier ones.
        for (int i = 0; i < (methodsArray == null ? 0 : methodsArray.length()); i++) {
            String method = methodsArray.optString(i);
            if (!StringHelper.isBlank(method) && method.equalsIgnoreCase("CASH_ON_DELIVERY")) {
                checkPinCode.setImageUrl("1");
            }
        }
    }

    /**
     * Treats the string as epoch milliseconds and formats it as abbreviated weekday, unpadded day,
     * abbreviated month and four-digit year, using the default locale and time zone; a value that
     * parses to zero gives an empty string.
     */
    private String formatPromiseDate(String date) {
        String formatted = "";
        long time = AppHelper.parseLongSafe(date);
        if (time != 0) {
            Date dateTimeStamp = new Date(time);
            DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy");
            formatted = df.format(dateTimeStamp);
        }

        return formatted;
    }

    /**
     * Builds one delivery option: category "true", color as "by " or the GET_DELIVERY_BY text plus
     * the formatted date, and brand and badge as the raw method. A blank promiseDate with default
     * text leaves color as just "by ". Name is set only for EXPRESS, SDD and VALUE_SHIPPING; other
     * methods leave it unset, and a blank method also leaves brand and badge unset.
     */
    private ProductDetail parseService(JSONObject service) {
        ProductDetail productDetail = new ProductDetail();
        productDetail.setCategory("true");

        String postfix = "by ";
        RemoteConfig remoteConfig = RemoteConfig.getInstance(context);
        String val = remoteConfig.getMessages().getCommonDataValue("GET_DELIVERY_BY");
        postfix = StringHelper.isBlank(val) ? postfix : val;
        productDetail.setColor(postfix + formatPromiseDate(service.optString("promiseDate")));

        String shippingMethod = service.optString("shippingMethod");
        if (!StringHelper.isBlank(shippingMethod)) {
            productDetail.setBrand(shippingMethod);
            productDetail.setBadge(shippingMethod);
            if (shippingMethod.equalsIgnoreCase("EXPRESS")) {
                val = remoteConfig.getMessages().getCommonDataValue("EXPRESS");
                productDetail.setName(StringHelper.isBlank(val) ? "Next Day Delivery" : val);
            } else if (shippingMethod.equalsIgnoreCase("SDD")) {
                val = remoteConfig.getMessages().getCommonDataValue("SDD");
                productDetail.setName(StringHelper.isBlank(val) ? "Same Day Delivery" : val);
            } else if (shippingMethod.equalsIgnoreCase("VALUE_SHIPPING")) {
                val = remoteConfig.getMessages().getCommonDataValue("VALUE_SHIPPING");
                productDetail.setName(StringHelper.isBlank(val) ? "Value Shipping" : val);
            }
        }

        return productDetail;
    }
}
