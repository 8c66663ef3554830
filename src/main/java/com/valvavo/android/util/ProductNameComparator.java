/*
 * Sorts filter options by key ignoring case: both keys are lowercased and compared with
 * String.compareTo.
 */
package com.valvavo.android.util;

import com.valvavo.android.model.response.Filter2;

import java.util.Comparator;

/**
 * Raw Comparator over filter options by key; passing anything else throws ClassCastException.
 */
public class ProductNameComparator implements Comparator {

  @Override
  public int compare(Object o1, Object o2) {
    com.valvavo.android.model.response.catalog.FilterOption s1 = (com.valvavo.android.model.response.catalog.FilterOption) o1;
    com.valvavo.android.model.response.catalog.FilterOption s2 = (com.valvavo.android.model.response.catalog.FilterOption) o2;
    String key1 = s1.getKey().toLowerCase();
    String key2 = s2.getKey().toLowerCase();
    // Example: keys "Blue" and "apple" become "blue" and "apple", which gives a positive result,
    // so apple sorts first.
    return key1.compareTo(key2);
  }
}
