/*
 * Describes one product, or one product impression, inside an e-commerce hit, and the ProductType
 * tells which of the two it is. toString and hashCode cover all 13 fields, including the nested
 * size.
 */
package com.jalrafen.mynaco.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

public class MynacoProduct implements Serializable {

    public String id;

    public String name;

    public String category;

    public String brand;

    public String variant;

    public double price;

    public String couponCode;

    public int position;

    public int quantity;

    public ProductType type;

    public String skuId;
    public double mrp;
    public MynacoSize size;

    public enum ProductType {
        PRODUCT,
        IMPRESSION
    }




    /**
     * Product data associated with a hit.
     *
     */
    public MynacoProduct (ProductType type) {
        // Only type comes from the caller. Position, price, quantity and mrp start at -1 rather
        // than 0, so a product that is never filled in reports -1 for these four numbers.
        this.type = type;
        position = -1;
        price = -1.0;
        quantity = -1;
        mrp = -1.0;

    }



    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(this.id)
                .addValue(this.type)
                .addValue(this.name)
                .addValue(this.category)
                .addValue(this.brand)
                .addValue(this.variant)
                .addValue(this.price)
                .addValue(this.couponCode)
                .addValue(this.quantity)
                .addValue(this.position)
                .addValue(this.skuId)
                .addValue(this.size)
                .addValue(this.mrp)
                .toString();
    }

    /**
     * size contributes through MynacoSize.hashCode, which hashes availableQuantity. Changing a
     * product's available quantity therefore changes the product's hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                id,
                type,
                name,
                category,
                brand,
                variant,
                price,
                couponCode,
                position,
                quantity,
                skuId,
                size,
                mrp);
    }
}
