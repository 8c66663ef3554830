/*
 * Fills the CheckoutInfo passed to the constructor with one ProductSummary per entry of the
 * response's "refundOptions" array, then returns that same object. Each entry's "value" becomes
 * the title. Lowercased, it is also the prefix of the stored message keys read for the code
 * ("_mode") and the subtitle ("_tat"). "remark" becomes the description.
 */
package com.valvavo.android.returns.parsers;

import com.valvavo.android.model.response.CheckoutInfo;
import com.valvavo.android.model.response.ProductSummary;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.MobileAppsConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundOptionsParser extends BaseResponseParser {

    private CheckoutInfo holder;

    /**
     * The argument must be a CheckoutInfo or the cast throws. The object is kept by reference and
     * changed in place.
     */
    public RefundOptionsParser(Object object) {
        holder = (CheckoutInfo)object;
    }

    @Override
    protected Object parseResponse(JSONObject object, Object previousData) {

        try {

            ArrayList<ProductSummary> modes = new ArrayList<ProductSummary>();
            JSONArray refundOptions = null;
            if (null != object) {

                try {
                    refundOptions = object.optJSONArray("refundOptions");

                    // A missing "refundOptions" array fails here and is swallowed by the inner
                    // catch, so holder comes back unchanged.
                    for (int i = 0; i < refundOptions.length(); i++) {
                        JSONObject refundObj = refundOptions.optJSONObject(i);
                        ProductSummary product = new ProductSummary();
                        product.setTitle(refundObj.optString("value"));
                        product.setCode(MobileAppsConfig.getMobileAppsStorage().getString("messages", product.getTitle().toLowerCase() + "_mode", ""));
                        product.setDescription(refundObj.optString("remark"));
                        product.setSubtitle(MobileAppsConfig.getMobileAppsStorage().getString("messages", product.getTitle().toLowerCase() + "_tat", ""));
                        modes.add(product);

                        // Sets the same growing list on every pass, so after the loop holder has
                        // every mode. If an entry fails midway, the modes added before it remain.
                        holder.setProducts(modes);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }

        return (Object) holder;
    }


}
