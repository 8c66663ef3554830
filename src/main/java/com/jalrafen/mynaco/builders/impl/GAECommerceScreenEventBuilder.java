/*
 * Builds a GAECommerceScreenEventResultSet, an ecommerce payload tied to a screen, from a
 * MynacoEvent. data() stores the event and screenName() writes directly into the builder's result
 * set. build() first takes the event's content group and custom dimension maps, then converts
 * products, impressions, the product action and promotions, and returns the same result set
 * object. Besides the click, add, remove and checkout actions, this builder also fills transaction
 * details for purchases. data() must be called before build().
 */
package com.jalrafen.mynaco.builders.impl;

import android.content.Context;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;
import com.jalrafen.mynaco.builders.IMYNEventBuilder;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.GAECommerceScreenEventResultSet;
import com.jalrafen.mynaco.data.MynacoEcommerce;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.data.MynacoProduct;
import com.jalrafen.mynaco.data.MynacoPromotion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Use {@link GAECommerceScreenEventBuilder} to construct ecommerce {@link IMYNEventBuilder} style objects.
 */
public class GAECommerceScreenEventBuilder implements IMYNEventBuilder {

    /**
     * Created together with the builder. screenName() and build() both write into this object, and
     * build() returns it.
     */
    private GAECommerceScreenEventResultSet mGaEComScreenEventResultSet = new GAECommerceScreenEventResultSet();
    private MynacoEvent ecommerceData;

    private GAECommerceScreenEventBuilder() {
    }

    public static GAECommerceScreenEventBuilder instance() {
        return new GAECommerceScreenEventBuilder();
    }

    @Override
    public GAECommerceScreenEventBuilder data(MynacoEvent data) {
        this.ecommerceData = data;
        return this;
    }

    /**
     * Set the event screenName.
     */
    public GAECommerceScreenEventBuilder screenName(String screenName) {
        mGaEComScreenEventResultSet.screenName = screenName;
        return this;
    }


    @Override
    public EventResultset build(Context mContext) {

        // Both maps are assigned from the event as they are, on every build() call.
        mGaEComScreenEventResultSet.mContentGroupMap = ecommerceData.contentGroupMap;
        mGaEComScreenEventResultSet.mCustomDimensionsMap = ecommerceData.customDimensionMap;

        MynacoEcommerce ecommerce = ecommerceData.ecommerce;

        // Each converted list is stored only when it is non-empty. An event with no impressions
        // therefore leaves impressionList as it was, not set to an empty list.
        List<Product> mGAProductList = new ArrayList<>();
        List<Product> mGAImpressionList = new ArrayList<>();

        buildGAProductList(ecommerce, mGAProductList, MynacoProduct.ProductType.PRODUCT);
        buildGAProductList(ecommerce, mGAImpressionList, MynacoProduct.ProductType.IMPRESSION);

        if (mGAProductList.size() != 0)
            mGaEComScreenEventResultSet.productList = mGAProductList;

        if (mGAImpressionList.size() != 0)
            mGaEComScreenEventResultSet.impressionList = mGAImpressionList;


        // Null or empty list names are skipped rather than copied.
        if (StringUtils.isNotEmpty(ecommerce.impressionListName))
            mGaEComScreenEventResultSet.impressionListName = ecommerce.impressionListName;


        if (StringUtils.isNotEmpty(ecommerce.productListName))
            mGaEComScreenEventResultSet.productListName = ecommerce.productListName;


        ProductAction mGAProductAction = buildGAProductAction(ecommerce);
        if (mGAProductAction != null)
            mGaEComScreenEventResultSet.productAction = mGAProductAction;


        List<Promotion> mGAPromotionList = buildGAPromotionList(ecommerce);
        if (mGAPromotionList.size() != 0)
            mGaEComScreenEventResultSet.promotionList = mGAPromotionList;

        // promotionAction takes the raw ecommerce type whether or not a product action was built.
        mGaEComScreenEventResultSet.promotionAction = ecommerce.type;

        return mGaEComScreenEventResultSet;
    }


    /**
     * Converts promotions in list order. A null ecommerce object or a null promotion list gives an
     * empty list, so build() leaves promotionList unset.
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
     * An empty type yields null and no product action. Any other type creates a ProductAction
     * named after it, with extra fields added for the cases below.
     */
    private ProductAction buildGAProductAction(MynacoEcommerce ecommerceData) {

        ProductAction mProductAction = null;

        if (StringUtils.isEmpty(ecommerceData.type))
            return mProductAction;

        String ecommerceType = ecommerceData.type;

        mProductAction = new ProductAction(ecommerceType);

        switch (ecommerceType) {

            // A purchase reads ecommerceData.transaction, so it must be non-null. The id, revenue,
            // tax and shipping are copied unconditionally, the affiliation is a fixed literal, and
            // the coupon code is added only when non-empty.
            case ProductAction.ACTION_PURCHASE:

                mProductAction.setTransactionId(ecommerceData.transaction.id);
                mProductAction.setTransactionAffiliation("ACMESTORE");
                mProductAction.setTransactionRevenue(ecommerceData.transaction.revenue);
                mProductAction.setTransactionTax(ecommerceData.transaction.tax);
                mProductAction.setTransactionShipping(ecommerceData.transaction.shipping);
                if (StringUtils.isNotEmpty(ecommerceData.transaction.couponCode))
                    mProductAction.setTransactionCouponCode(ecommerceData.transaction.couponCode);

                break;


            // Click, add and remove actions receive the product list name only when it is
            // non-empty.
            case ProductAction.ACTION_CLICK:
            case ProductAction.ACTION_ADD:
            case ProductAction.ACTION_REMOVE:

                if (StringUtils.isNotEmpty(ecommerceData.productListName))
                    mProductAction.setProductActionList(ecommerceData.productListName);


                break;


            // Checkout and checkout-option actions need a non-null checkout. A step of 3 is set,
            // while 0 or a negative step is left out. Options are set only when non-empty.
            case ProductAction.ACTION_CHECKOUT:
            case ProductAction.ACTION_CHECKOUT_OPTION:


                if (ecommerceData.checkout.step > 0)
                    mProductAction.setCheckoutStep(ecommerceData.checkout.step);

                if (StringUtils.isNotEmpty(ecommerceData.checkout.options))
                    mProductAction.setCheckoutOptions(ecommerceData.checkout.options);
                break;

        }

        // Any other type is returned with only its action name set.
        return mProductAction;
    }


    /**
     * Chooses mProductList for PRODUCT or mImpressionList for IMPRESSION, then appends one
     * converted Product per item. A null list adds nothing.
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
                // The id is copied always. Price is copied when it is 0 or greater, quantity and
                // position only when above 0, and name, brand, category, variant and coupon only
                // when non-empty. So price 0 with quantity 2 yields both values, while quantity 0
                // is omitted.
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
