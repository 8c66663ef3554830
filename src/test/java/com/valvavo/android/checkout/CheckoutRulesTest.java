package com.valvavo.android.checkout;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.tagmanager.DataLayer;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.response.ProductDetail2;
import com.valvavo.android.model.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the bag, checkout and confirmation rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    /**
     * The confirmation's purchase event carries the totals the thank-you screen stored on its order
     * (order total, tax, COD charge and coupon discount in the fields it fills).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void purchaseEventCarriesTheTotalsTheThankYouScreenStored() {
        ProductDetail2 order = new ProductDetail2();
        // as ThankYouActivity.populateOrderItems fills it from the order's totals
        order.setColour("2928.00");
        order.setShortDescription("139.43");
        order.setSizeGuide("0.00");
        order.setSubtitle("292.80");
        order.setShippingCharge("0.00");
        EcommerceTracker.pushCheckoutComplete(new ArrayList<ProductInfo>(), order, "returning");

        List<Map<String, Object>> pushes = Valvavo.getDataLayer().getPushes();
        Map<String, Object> event = pushes.get(pushes.size() - 1);
        assertEquals("checkoutComplete", event.get(DataLayer.EVENT_KEY));
        Map<String, Object> action = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>)
                event.get("ecommerce")).get("purchase")).get("actionField");
        assertEquals(2928.0, action.get("revenue"));
        assertEquals(139.43, action.get("tax"));
        assertEquals("0.00", event.get("cod_charge"));
        assertEquals("292.80", event.get("coupon_discount"));
    }
}
