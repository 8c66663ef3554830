package com.jalrafen.mynaco.builders;

import com.jalrafen.mynaco.data.MynacoCheckout;
import com.jalrafen.mynaco.data.MynacoEcommerce;
import com.jalrafen.mynaco.data.MynacoProduct;
import com.jalrafen.mynaco.data.MynacoPromotion;
import com.jalrafen.mynaco.data.MynacoTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The Mynaco Ecommerce builder class.
 * This class is responsible for providing functions that help users generate {@link MynacoEcommerce} objects
 */
public class MynacoEcommerceBuilder {

    /**
     * Holds the one event this builder fills; every setter changes it in place and build() hands
     * back this same instance rather than a copy.
     */
    MynacoEcommerce ecommerceEvent;

    /**
     * Private so that with() is the only way in; each chain starts from a fresh, empty
     * MynacoEcommerce.
     */
    private MynacoEcommerceBuilder() {
        this.ecommerceEvent = new MynacoEcommerce();
    }

    /**
     * Begin generating and ecommerce event with this method.
     *
     * @return MynacoEcommerceBuilder
     */
    public static MynacoEcommerceBuilder with() {
        return new MynacoEcommerceBuilder();
    }

    /**
     * Sets the ecommerce event type.
     *
     * @param type the type
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder type(String type) {
        // Last call wins; a second type() overwrites the first.
        ecommerceEvent.type = type;
        return this;
    }

    /**
     * Add transaction
     *
     * @param transaction_id the transaction id
     * @param revenue        the revenue
     * @param tax            the tax
     * @param shipping       the shipping
     * @param affiliation    the affiliation
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addTransaction(String transaction_id, double revenue,
            double tax, double shipping, String affiliation) {
        // Replaces any earlier transaction, so only one transaction is ever carried per event.
        ecommerceEvent.transaction = new MynacoTransaction(transaction_id, revenue, tax, shipping,
                affiliation);
        return this;
    }

    /**
     * Add products
     *
     * @param productListName the product list name
     * @param mProductList    the m product list
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addProducts(String productListName, List<MynacoProduct> mProductList) {
        // Stores the caller's list by reference, replacing whatever addProduct built up before;
        // later changes to that list show up in the event, and a null list clears the products.
        this.ecommerceEvent.mProductList = mProductList;
        this.ecommerceEvent.productListName = productListName;
        return this;
    }


    /**
     * Add product
     *
     * @param productListName the product list name
     * @param product         the product
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addProduct(String productListName, MynacoProduct product) {

        // Created lazily so a single addProduct works without addProducts; if addProducts ran
        // first, the product is appended to the caller's list, which fails if that list cannot be
        // changed.
        if (ecommerceEvent.mProductList == null)
            ecommerceEvent.mProductList = new ArrayList<MynacoProduct>();

        ecommerceEvent.mProductList.add(product);
        // The list name is shared by all products, so the name from the last call applies to every
        // product added before it.
        this.ecommerceEvent.productListName = productListName;
        return this;

    }

    /**
     * Add promotions
     *
     * @param mPromotionList the m promotion list
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addPromotions(List<MynacoPromotion> mPromotionList) {
        // Same by-reference replacement as addProducts: previously added promotions are dropped.
        this.ecommerceEvent.mPromotionList = mPromotionList;
        return this;
    }

    /**
     * Add promotion
     *
     * @param promotion the promotion
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addPromotion(MynacoPromotion promotion) {

        // Lazy creation; appends into a caller's list if addPromotions ran first.
        if (ecommerceEvent.mPromotionList == null)
            ecommerceEvent.mPromotionList = new ArrayList<MynacoPromotion>();

        ecommerceEvent.mPromotionList.add(promotion);
        return this;

    }

    /**
     * Add impressions ecommerce event
     *
     * @param impressionListName the impression list name
     * @param mImpressionList    the m impression list
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addImpressions(String impressionListName, List<MynacoProduct> mImpressionList) {
        // Replaces, by reference, any impressions collected through addImpression.
        this.ecommerceEvent.mImpressionList = mImpressionList;
        this.ecommerceEvent.impressionListName = impressionListName;

        return this;
    }

    /**
     * Add impression mynaco ecommerce.
     *
     * @param impressionListName the impression list name
     * @param product            the product
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addImpression(String impressionListName,
            MynacoProduct product) {

        // Lazy creation as in addProduct; the impression list name is likewise overwritten by each
        // call.
        if (ecommerceEvent.mImpressionList == null)
            ecommerceEvent.mImpressionList = new ArrayList<MynacoProduct>();

        ecommerceEvent.mImpressionList.add(product);
        this.ecommerceEvent.impressionListName = impressionListName;
        return this;

    }

    /**
     * Add checkout.
     *
     * @param checkout_step   the checkout step
     * @param checkoutOptions the checkout options
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder checkout(int checkout_step, String checkoutOptions) {
        // Only one checkout step is kept; calling again replaces it.
        this.ecommerceEvent.checkout = new MynacoCheckout(checkout_step, checkoutOptions);
        return this;
    }

    /**
     * Add store front id.
     *
     * @param storeFrontId the store front id
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addStoreFrontId(String storeFrontId) {
        this.ecommerceEvent.storeFrontId = storeFrontId;
        return this;
    }

    /**
     * Add First order.
     *
     * @param isFirstOrder the is first order
     * @return the mynaco ecommerce
     */
    public MynacoEcommerceBuilder addFirstOrder(boolean isFirstOrder) {
        this.ecommerceEvent.firstOrder = isFirstOrder;
        return this;
    }

    /**
     * Build mynaco ecommerce.
     *
     * @return the mynaco ecommerce
     */
    public MynacoEcommerce build() {
        // No validation: fields never set stay at their defaults, and calling build() twice
        // returns the same object.
        return this.ecommerceEvent;
    }


}
