/*
 * Declares an empty type with no fields or methods.
 */
package com.valvavo.android.model.response.refine;

public class RefineOption {
}
