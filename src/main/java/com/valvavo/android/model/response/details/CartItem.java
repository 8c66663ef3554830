/*
 * Empty class with no fields or methods, so it holds no cart data.
 */
package com.valvavo.android.model.response.details;

public class CartItem {
}
