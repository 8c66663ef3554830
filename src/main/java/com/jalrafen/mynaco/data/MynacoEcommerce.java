/*
 * Carries the e-commerce part of an analytics hit: an action type, product and impression lists,
 * promotions, checkout step, transaction data and a store front id. The copy constructor, toString
 * and hashCode each handle the same ten fields, so a new field has to be added to all three.
 * MynacoEvent's copy constructor calls the copy constructor here.
 */
package com.jalrafen.mynaco.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MynacoEcommerce implements Serializable {
    /**
     * These constants are not referenced in this class. ACTION_CLICK and PROMOTION_ACTION_CLICK
     * both hold "click", so the string by itself does not say whether a product or a promotion was
     * clicked.
     */
    public static final String ACTION_PURCHASE = "purchase";
    public static final String ACTION_REFUND = "refund";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_CHECKOUT_OPTION = "checkout_option";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";

    public static final String PROMOTION_ACTION_VIEW = "view";
    public static final String PROMOTION_ACTION_CLICK = "click";

    public static final String mTransactionAffiliation = "MYNTRA";


    /**
     * Product added / removed / checked out / purchased were part of a list.
     */
    public String productListName;

    /**
     * Products and product impressions associated with an action.
     */
    public List<MynacoProduct> mProductList;
    public List<MynacoProduct> mImpressionList;

    /**
     * Promotions associated with an action.
     */
    public List<MynacoPromotion> mPromotionList;
    public String impressionListName;
     public String type;

    public MynacoCheckout checkout;

    public MynacoTransaction transaction;

    public String storeFrontId;
    /**
     * E-commerce data captured within a hit.
     */
    public MynacoEcommerce () {

    }

    /**
     * Null parts stay null. Checkout and transaction are rebuilt through their own copy
     * constructors. The three lists are new ArrayLists that hold the same element objects, so
     * adding to a copy's list leaves the source untouched, but editing a shared MynacoProduct
     * changes both.
     */
    public MynacoEcommerce(MynacoEcommerce e) {
        type = e.type;
        productListName = e.productListName;
        checkout = e.checkout != null ? new MynacoCheckout(e.checkout) : null;
        mProductList = e.mProductList != null ? new ArrayList<>(e.mProductList) : null;
        mPromotionList = e.mPromotionList != null ? new ArrayList<>(e.mPromotionList) : null;
        mImpressionList = e.mImpressionList != null ? new ArrayList<>(e.mImpressionList) : null;
        impressionListName = e.impressionListName;
        transaction = e.transaction != null ? new MynacoTransaction(e.transaction) : null;
        storeFrontId = e.storeFrontId;
        // firstOrder is declared below the constructor. Java still accepts this, because instance
        // fields exist before any constructor body runs.
        firstOrder=e.firstOrder;
    }
    public boolean firstOrder;



    /**
     * addValue prints values without field names, in this order, as in MynacoEcommerce{purchase,
     * null, ...}. A reader has to count positions to know which field is which.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(this.type)
                .addValue(this.productListName)
                .addValue(this.checkout)
                .addValue(this.mProductList)
                .addValue(this.mPromotionList)
                .addValue(this.transaction)
                .addValue(this.impressionListName)
                .addValue(this.mImpressionList)
                .addValue(this.storeFrontId)
                .addValue(this.firstOrder)
                .toString();
    }

    /**
     * Guava's Objects.hashCode hashes the arguments like Arrays.hashCode. The lists therefore
     * contribute the hashes of their elements, and changing any product, promotion or impression
     * changes this hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                type,
                productListName,
                checkout,
                mProductList,
                mPromotionList,
                mImpressionList,
                impressionListName,
                transaction,
                storeFrontId,
                firstOrder);
    }
}
