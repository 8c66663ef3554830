/*
 * Declares an empty marker interface, so any class can implement it to share one common type
 * without gaining methods.
 */
package com.valvavo.android.lib.recentlyviewed.items;

public interface RecentlyViewedItem {
}
