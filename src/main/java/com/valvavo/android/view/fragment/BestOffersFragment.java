/*
 * Shows a best-price header and a collapsible coupon panel, using the price, coupon code and
 * voucher text passed as arguments. onCreateView reads the arguments, decides whether the panel
 * starts open, binds the views and then calls updateDropDown. The arrowUp flag is shared by all
 * the methods: expandOffers and collapseOffers rotate the caret only when the flag is about to
 * change, and then set it. Tapping the header toggles the panel, tapping the panel copies the
 * upper-cased coupon code to the clipboard, and the flag is kept across recreation through the
 * saved state.
 */
package com.valvavo.android.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

public class BestOffersFragment extends BaseDialogFragment implements View.OnClickListener {

	private String couponCode, bestPrice, voucherText;
	private LinearLayout unexpandedLayout;
	private RelativeLayout expandedLayout;

	private CustomFontTextView bestPriceText, couponCodeText;
	/**
	 * True while the coupon panel is open. It decides whether the next expand or collapse rotates
	 * the caret, and it is saved under "isArrowUp".
	 */
	private boolean arrowUp;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated before the argument check, but without arguments null is returned
		// instead, so the dialog shows no content.
		rootView = inflater.inflate(R.layout.pdp_best_offers, container, false);

		if (getArguments() == null) {
			return null;
		}

		// The empty defaults mean a missing key gives "" rather than null, so the blank check on
		// bestPrice and the later toUpperCase on couponCode cannot meet null.
		bestPrice = getArguments().getString("best_price", "");
		couponCode = getArguments().getString("coupon_code", "");
		voucherText = getArguments().getString("voucher_text", "");

		// A saved flag wins over the app-wide default, so a rotation keeps whatever the user last
		// chose.
		if (savedInstanceState != null) {
			arrowUp = savedInstanceState.getBoolean("isArrowUp");
		} else {
			arrowUp = AppHelper.isCouponCodeExpanded();
		}

		bindViews(rootView);
		updateDropDown();

		return this.rootView;
	}


	private void bindViews(View view) {
		unexpandedLayout = (LinearLayout)view.findViewById(R.id.unexpanded_layout);
		expandedLayout = (RelativeLayout)view.findViewById(R.id.expanded_layout_best_offer);
		bestPriceText = (CustomFontTextView)unexpandedLayout.findViewById(R.id.best_price_text);
		couponCodeText = (CustomFontTextView)expandedLayout.findViewById(R.id.coupon_code_val);
	}

	private void updateDropDown() {
		// A blank price hides the header entirely and forces the panel open, since there is then
		// nothing to tap to collapse it.
		if (!StringHelper.isBlank(bestPrice)) {
			unexpandedLayout.setVisibility(View.VISIBLE);
			bestPriceText.setText(getResources().getString(R.string.label_Rs) + bestPrice);
			couponCodeText.setText(couponCode);
			CustomFontTextView voucherMessageText = (CustomFontTextView)expandedLayout.findViewById(R.id.voucher_message);
			voucherMessageText.setText(voucherText);

			unexpandedLayout.setOnClickListener(this);
			expandedLayout.setOnClickListener(this);

			// The caret drawable is chosen to match the flag before expandOffers or collapseOffers
			// is called. Those methods then see no change in state and skip the rotation, so the
			// first draw is not animated.
			if (arrowUp) {
				arrowUp = true;
				unexpandedLayout.findViewById(R.id.img_drop_down).setBackgroundResource(R.drawable.caret_up);
				expandOffers();
			} else {
				arrowUp = false;
				unexpandedLayout.findViewById(R.id.img_drop_down).setBackgroundResource(R.drawable.caret_down);
				collapseOffers();
			}
		} else {
			unexpandedLayout.setVisibility(View.GONE);
			expandOffers();
		}
	}

	private void expandOffers() {
		ImageView imgDropDown = (ImageView)unexpandedLayout.findViewById(R.id.img_drop_down);
		if (!arrowUp) {
			// Rotation is relative, so every open and close adds 180 degrees. Two toggles bring
			// the caret back to its starting angle.
			imgDropDown.animate().rotationBy(180).setDuration(100).setInterpolator(new LinearInterpolator()).start();
		}
		expandedLayout.setVisibility(View.VISIBLE);
		arrowUp = true;
	}

	private void collapseOffers() {
		expandedLayout.setVisibility(View.GONE);
		ImageView imgDropDown = (ImageView)unexpandedLayout.findViewById(R.id.img_drop_down);
		if (arrowUp) {
			imgDropDown.animate().rotationBy(180).setDuration(100).setInterpolator(new LinearInterpolator()).start();
		}
		arrowUp = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isArrowUp", arrowUp);
	}

	@Override
	public void onClick(View view) {
		// Views are told apart by id, so the two layouts must have different ids for the copy
		// branch and the toggle branch to stay separate.
		if (view.getId() == expandedLayout.getId()) {
			AppHelper.copyToClipboard(getActivity(), couponCode.toUpperCase());
			AppHelper.showToast(getActivity(), getString(R.string.voucher_code_prefix) + couponCode.toUpperCase() + getString(R.string.voucher_code_suffix));
		} else if (view.getId() == unexpandedLayout.getId()) {
			if (arrowUp) {
				collapseOffers();
			} else {
				expandOffers();
			}
		}
	}
}
