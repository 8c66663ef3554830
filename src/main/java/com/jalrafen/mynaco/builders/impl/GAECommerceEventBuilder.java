/*
 * Converts the ecommerce part of a MynacoEvent into a GAECommerceEventResultSet made of Google
 * Analytics ecommerce Product, ProductAction and Promotion objects. The category, action, label,
 * value and screenName setters write straight into the builder's result set, while data() only
 * stores the event. build() then converts the products, impressions, product action and promotions
 * from that event, and returns the same result set object. data() must be called before build(),
 * which dereferences ecommerceData.ecommerce directly.
 */
package com.jalrafen.mynaco.builders.impl;

import android.content.Context;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;
import com.jalrafen.mynaco.builders.IMYNEventBuilder;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.GAECommerceEventResultSet;
import com.jalrafen.mynaco.data.MynacoEcommerce;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.data.MynacoProduct;
import com.jalrafen.mynaco.data.MynacoPromotion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Use {@link GAECommerceEventBuilder} to construct Google Analytics-specific ecommerce {@link IMYNEventBuilder}
 * objects.
 */
public class GAECommerceEventBuilder implements IMYNEventBuilder {

    /**
     * This is the single result set owned by the builder. Both the setters and build() write into
     * it, so setters may be called before or after data().
     */
    private GAECommerceEventResultSet mGaEComEventResultSet = new GAECommerceEventResultSet();
    private MynacoEvent ecommerceData;

    private GAECommerceEventBuilder() {
    }

    /**
     * Creates a new builder instance.
     */
    public static GAECommerceEventBuilder instance() {
        return new GAECommerceEventBuilder();
    }

    /**
     * Sets the event data.
     *
     * @param data MynacoEvent object
     */
    @Override
    public GAECommerceEventBuilder data(MynacoEvent data) {
        this.ecommerceData = data;
        return this;
    }

    /**
     * Sets the event category.
     */
    public GAECommerceEventBuilder category(String category) {
        mGaEComEventResultSet.category = category;
        return this;
    }

    /**
     * Sets the event action.
     */
    public GAECommerceEventBuilder action(String action) {
        mGaEComEventResultSet.action = action;
        return this;
    }

    /**
     * Sets the event label.
     */
    public GAECommerceEventBuilder label(String label) {
        mGaEComEventResultSet.label = label;
        return this;
    }

    /**
     * Set the event value.
     */
    public GAECommerceEventBuilder value(Long value) {
        mGaEComEventResultSet.value = value;
        return this;
    }

    /**
     * Set the event screenName.
     */
    public GAECommerceEventBuilder screenName(String screenName) {
        mGaEComEventResultSet.screenName = screenName;
        return this;
    }

    @Override
    public EventResultset build(Context mContext) {

        MynacoEcommerce ecommerce = ecommerceData.ecommerce;

        // Products and impressions come from separate source lists but go through the same
        // conversion. Each target list is assigned only if it ends up non-empty; otherwise the
        // result set field keeps whatever it already held.
        List<Product> mGAProductList = new ArrayList<>();
        List<Product> mGAImpressionList = new ArrayList<>();

        buildGAProductList(ecommerce, mGAProductList, MynacoProduct.ProductType.PRODUCT);
        buildGAProductList(ecommerce, mGAImpressionList, MynacoProduct.ProductType.IMPRESSION);

        if (mGAProductList.size() != 0)
            mGaEComEventResultSet.productList = mGAProductList;

        if (mGAImpressionList.size() != 0)
            mGaEComEventResultSet.impressionList = mGAImpressionList;


        // Null or empty list names are skipped, so a blank name never overwrites the result set
        // field.
        if (StringUtils.isNotEmpty(ecommerce.impressionListName))
            mGaEComEventResultSet.impressionListName = ecommerce.impressionListName;


        if (StringUtils.isNotEmpty(ecommerce.productListName))
            mGaEComEventResultSet.productListName = ecommerce.productListName;


        // No ProductAction is attached when the ecommerce type is empty, because
        // buildGAProductAction() returns null in that case.
        ProductAction mGAProductAction = buildGAProductAction(ecommerce);
        if (mGAProductAction != null)
            mGaEComEventResultSet.productAction = mGAProductAction;


        List<Promotion> mGAPromotionList = buildGAPromotionList(ecommerce);
        if (mGAPromotionList.size() != 0)
            mGaEComEventResultSet.promotionList = mGAPromotionList;

        // Unlike the fields above, promotionAction is always assigned, even when the type is null
        // or empty.
        mGaEComEventResultSet.promotionAction = ecommerce.type;

        return mGaEComEventResultSet;
    }


    /**
     * Maps each MynacoPromotion into a Promotion, keeping list order. A null ecommerce object or a
     * null promotion list yields an empty list, which build() treats as having no promotions.
     */
    private List<Promotion> buildGAPromotionList(MynacoEcommerce ecommerceData) {

        List<Promotion> mGAPromotionList = new ArrayList<>();

        if ((ecommerceData != null) && ((ecommerceData.mPromotionList) != null)) {
            for (MynacoPromotion mynacoPromotion : ecommerceData.mPromotionList) {

                Promotion mPromotion = new Promotion();
                mPromotion.setName(mynacoPromotion.name);
                mPromotion.setId(mynacoPromotion.id);
                mPromotion.setCreative(mynacoPromotion.creative);
                mPromotion.setPosition(mynacoPromotion.position);
                mGAPromotionList.add(mPromotion);
            }
        }

        return mGAPromotionList;
    }


    /**
     * Returns null for an empty type. Otherwise it creates the ProductAction with the type as its
     * action name and fills in extra fields depending on that type.
     */
    private ProductAction buildGAProductAction(MynacoEcommerce ecommerceData) {

        ProductAction mProductAction = null;

        if (StringUtils.isEmpty(ecommerceData.type))
            return mProductAction;

        String ecommerceType = ecommerceData.type;

        mProductAction = new ProductAction(ecommerceType);

        switch (ecommerceType) {

            // Click, add and remove actions carry only the product list name, and only when that
            // name is non-empty.
            case ProductAction.ACTION_CLICK:
            case ProductAction.ACTION_ADD:
            case ProductAction.ACTION_REMOVE:

                if (StringUtils.isNotEmpty(ecommerceData.productListName))
                    mProductAction.setProductActionList(ecommerceData.productListName);


                break;


            // Checkout actions read ecommerceData.checkout, so it must be non-null for these
            // types. A step of 0 or less is left unset: step 2 is sent, step 0 is not. Options are
            // set only when non-empty.
            case ProductAction.ACTION_CHECKOUT:
            case ProductAction.ACTION_CHECKOUT_OPTION:


                if (ecommerceData.checkout.step > 0)
                    mProductAction.setCheckoutStep(ecommerceData.checkout.step);

                if (StringUtils.isNotEmpty(ecommerceData.checkout.options))
                    mProductAction.setCheckoutOptions(ecommerceData.checkout.options);
                break;

        }

        // Any type not matched above comes back with only its action name set.
        return mProductAction;
    }


    /**
     * Appends one Product per source item to mGAProductList. PRODUCT reads mProductList and
     * IMPRESSION reads mImpressionList. A null source list adds nothing.
     */
    private void buildGAProductList(MynacoEcommerce ecommerceData, List<Product> mGAProductList, MynacoProduct.ProductType productType) {

        List<MynacoProduct> mMynacoProductList = new ArrayList<>();

        if (productType == MynacoProduct.ProductType.PRODUCT)
            mMynacoProductList = ecommerceData.mProductList;
        else if (productType == MynacoProduct.ProductType.IMPRESSION)
            mMynacoProductList = ecommerceData.mImpressionList;

        if ((ecommerceData != null) && (mMynacoProductList != null)) {

            Iterator<MynacoProduct> iterator = mMynacoProductList.iterator();

            while (iterator.hasNext()) {

                MynacoProduct mMynacoProduct = iterator.next();

                Product mGAProduct = new Product();
                // The id is always set. Price is set when it is zero or more, quantity and
                // position only when positive, and text fields only when non-empty. For example,
                // price 0, quantity 0 and position 3 give a Product with price 0 and position 3
                // but no quantity.
                mGAProduct.setId(mMynacoProduct.id);
                if (StringUtils.isNotEmpty(mMynacoProduct.name))
                    mGAProduct.setName(mMynacoProduct.name);
                if (mMynacoProduct.price >= 0)
                    mGAProduct.setPrice(mMynacoProduct.price);
                if (mMynacoProduct.quantity > 0)
                    mGAProduct.setQuantity(mMynacoProduct.quantity);
                if (StringUtils.isNotEmpty(mMynacoProduct.brand))
                    mGAProduct.setBrand(mMynacoProduct.brand);
                if (StringUtils.isNotEmpty(mMynacoProduct.category))
                    mGAProduct.setCategory(mMynacoProduct.category);
                if (StringUtils.isNotEmpty(mMynacoProduct.variant))
                    mGAProduct.setVariant(mMynacoProduct.variant);
                if (StringUtils.isNotEmpty(mMynacoProduct.couponCode))
                    mGAProduct.setCouponCode(mMynacoProduct.couponCode);
                if (mMynacoProduct.position > 0)
                    mGAProduct.setPosition(mMynacoProduct.position);

                mGAProductList.add(mGAProduct);

            }
        }

    }


}
