/*
 * Groups a product's SizeOption list with its total stock, which is kept as a string.
 * ProductDetail hands one out through getSizeInfo.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.model.response.product.SizeOption;
import java.util.ArrayList;
public class ProductSizes {
    private String totalStock;
    private ArrayList<SizeOption> sizes;

    public ArrayList<SizeOption> getSizes() {
        return sizes;
    }

    public String getTotalStock() {
        return totalStock;
    }
}
