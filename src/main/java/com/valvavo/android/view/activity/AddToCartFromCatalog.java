/*
 * Opens the add-to-cart overlay whenever the product views are populated, unless the overlay is
 * already present or, with an empty back stack, the screen was opened from the cart.
 */
package com.valvavo.android.view.activity;

import android.support.v4.app.Fragment;

import com.valvavo.android.view.activity.callbacks.OrderListener;
import com.valvavo.android.view.fragment.AddToCartOverlayFragment;

public class AddToCartFromCatalog extends ProductDetailsActivity implements OrderListener {

	@Override protected void populateViews() {
		super.populateViews();
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			Fragment prevFragment = getSupportFragmentManager().findFragmentByTag("overlay");
			// With back-stack entries, a second overlay is added only when no
			// AddToCartOverlayFragment is registered under the "overlay" tag.
			if (prevFragment != null && prevFragment instanceof AddToCartOverlayFragment) {
			}else {
				showAddToCartOverlay();
			}
		} else if (!isFromCart) {
			showAddToCartOverlay();
		}
	}
}
