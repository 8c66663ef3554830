/*
 * Runs a full-screen tour in which a ViewPager of fragments from FavShopPagerAdapter sits beside a
 * shared illustration that changes whenever a page is selected. onPageSelected forwards to the
 * PageIndicator, relabels the skip button on the last page, and calls showPage. For positions 0 to
 * 3, showPage crossfades the container background through bgColor1 to bgColor4, swaps the
 * phone-screen image and plays short reveal or scale animations. currentBackground holds the last
 * colour shown, so each crossfade starts from it. The nested fragments share BaseTourFragment,
 * which sizes their background image and auto-scrolls their content; the last fragment leads to
 * the home screen.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.view.adapter.FavShopPagerAdapter;
import com.valvavo.android.view.widget.PageIndicator;

/**
 * Extends f and listens for both page changes and clicks. The skip button is the only view
 * registered with this click listener.
 */
public class FavShopTourActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
			View.OnClickListener {
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	private PageIndicator indicator;
	private CustomFontTextView skipTryButton;
	private int currentPage = 0;
	private View thumbImage, pointFingerImage, fingersImage;
	private View phonePage1;
	private View phonePage;
	private View phonePageBg;
	private View fabContainer, fab1Container;
	/**
	 * A reused two-slot array. crossfadeBackground overwrites both slots on each call before
	 * building a TransitionDrawable from it.
	 */
	private ColorDrawable[] backgroundColors = new ColorDrawable[2];
	/**
	 * bgColor1 to bgColor4 belong to pages 0 to 3. currentBackground is the colour most recently
	 * shown and starts as bgColor1.
	 */
	private ColorDrawable bgColor1, bgColor2, bgColor3, bgColor4, currentBackground;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		setContentView(R.layout.activity_favshop_tour);

		scaleImageHeight(findViewById(R.id.favshop_image_bg), R.drawable.favshop_tour_bg);

		bgColor1 = new ColorDrawable(getResources().getColor(R.color.favshop_tour_bg_1));
		bgColor2 = new ColorDrawable(getResources().getColor(R.color.favshop_tour_bg_2));
		bgColor3 = new ColorDrawable(getResources().getColor(R.color.favshop_tour_bg_3));
		bgColor4 = new ColorDrawable(getResources().getColor(R.color.favshop_tour_bg_4));

		thumbImage = findViewById(R.id.favshop_thumb_image);
		fingersImage = findViewById(R.id.favshop_fingers_image);
		pointFingerImage = findViewById(R.id.favshop_point_finger_image);
		phonePage = findViewById(R.id.favshop_phone_page);
		phonePage1 = findViewById(R.id.favshop_phone_page_1);
		phonePageBg = findViewById(R.id.favshop_phone_page_bg);
		fabContainer = findViewById(R.id.favshop_fab_container);
		fab1Container = findViewById(R.id.favshop_fab_1_container);

		// Because of this, the first showPage(0) crossfades from bgColor1 to itself, so the first
		// screen shows no visible colour change.
		currentBackground = bgColor1;
		pager = (ViewPager) findViewById(R.id.favshop_pager);
		skipTryButton = (CustomFontTextView) findViewById(R.id.favshop_skip_try);
		skipTryButton.setOnClickListener(this);

		indicator = (PageIndicator) findViewById(R.id.favshop_indicator);
		pagerAdapter = new FavShopPagerAdapter(getSupportFragmentManager());
		// The value from b() sets the indicator count. b() minus one is also the position that
		// onPageSelected and onClick treat as the last page.
		indicator.setIndicatorCount(pagerAdapter.getCount());
		indicator.setCurrentItem(currentPage);

		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(currentPage);
		pager.setAdapter(pagerAdapter);
		// Draws the illustration for the starting page directly.
		showPage(currentPage);
	}

	private void finishTour(final boolean isFromLast) {
		finish();
	}

	private void showFingerViews() {
		thumbImage.setVisibility(View.VISIBLE);
		fingersImage.setVisibility(View.VISIBLE);
		pointFingerImage.setVisibility(View.VISIBLE);
	}

	private void hideFingerViews() {
		thumbImage.setVisibility(View.GONE);
		fingersImage.setVisibility(View.GONE);
		pointFingerImage.setVisibility(View.GONE);
	}

	/**
	 * Resets the shared phone area first. Both screens are hidden and both fab containers are made
	 * INVISIBLE, which keeps their layout space. It then shows the requested screen, scaling it in
	 * horizontally from 0 to 1 over 150 ms after a 30 ms delay. Callers cast the returned view to
	 * ImageView, so favshop_phone_page must be an ImageView.
	 */
	private View showPhonePage(final int layoutId) {
		phonePage.setVisibility(View.GONE);
		phonePage1.setVisibility(View.GONE);
		fabContainer.setVisibility(View.INVISIBLE);
		fab1Container.setVisibility(View.INVISIBLE);
		// Clears the colour that page 3 paints, so moving away from page 3 removes it.
		phonePageBg.setBackgroundColor(0);

		View page = findViewById(layoutId);
		page.setVisibility(View.VISIBLE);
		page.setScaleX(0);
		page.animate().scaleX(1).setStartDelay(30).setDuration(150);
		return page;
	}

	/**
	 * Positions outside 0 to 3 change nothing in the illustration.
	 */
	private void showPage(final int pageNum) {
		switch (pageNum) {
			case 0:
				// Page 0 hides the finger images and shows the separate phone_page_1 screen, with
				// no image swap.
				hideFingerViews();
				transitionBackground(bgColor1);
				showPhonePage(R.id.favshop_phone_page_1);
				break;

			case 1: {
				showFingerViews();
				transitionBackground(bgColor2);
				ImageView pageImage = (ImageView) showPhonePage(R.id.favshop_phone_page);
				pageImage.setImageResource(R.drawable.favshop_tour_phone_page_2);
				fabContainer.setVisibility(View.VISIBLE);
				// The container must be made visible before the reveal, because showPhonePage just
				// left it INVISIBLE.
				FeatureFlags.playRevealAnimation(fabContainer);
			}
			break;

			case 2: {
				showFingerViews();
				transitionBackground(bgColor3);
				ImageView pageImage = (ImageView) showPhonePage(R.id.favshop_phone_page);
				pageImage.setImageResource(R.drawable.favshop_tour_phone_page_3);
				fab1Container.setVisibility(View.VISIBLE);
				FeatureFlags.playRevealAnimation(fab1Container);
			}
			break;

			case 3: {
				showFingerViews();
				transitionBackground(bgColor4);
				ImageView pageImage2 = (ImageView) showPhonePage(R.id.favshop_phone_page);
				pageImage2.setImageResource(R.drawable.favshop_tour_phone_page_4);

				// Page 3 grows phonePageBg from its left edge, since pivotX is 0, from scale 0 to
				// 1 over 600 ms. The 190 ms delay starts it after the 30 + 150 = 180 ms phone
				// scale-in has finished.
				View bgView = findViewById(R.id.favshop_phone_page_bg);
				bgView.setBackgroundColor(0xFFFF0000);
				bgView.setPivotX(0);
				bgView.setScaleX(0);
				bgView.animate().scaleX(1).setStartDelay(190).setDuration(600);
			}
			break;
		}
	}

	/**
	 * On phones only, sets the view's height to the screen width multiplied by the drawable's
	 * minimum height over its minimum width, keeping its aspect ratio. On tablets the layout
	 * height is kept.
	 */
	private void scaleImageHeight(final View imageView, final int drawable) {
		if (!Valvavo.isTablet) {
			Drawable mBackground = getResources().getDrawable(drawable);
			int imageWidth = mBackground.getMinimumWidth();
			int imageHeight = mBackground.getMinimumHeight();
			float ratio = (float) imageHeight / imageWidth;
			int newWidth = getScreenWidth();
			int newHeight = (int) (ratio * newWidth);

			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.height = newHeight;
			imageView.setLayoutParams(params);
		}
	}

	private void transitionBackground(final ColorDrawable newBackground) {
		// currentBackground must be updated after the crossfade so the next one starts from this
		// colour. For example, going from page 1 to page 2 fades bgColor2 into bgColor3.
		crossfadeBackground(R.id.favshop_image_container, currentBackground, newBackground, 500);
		currentBackground = newBackground;
	}

	private void crossfadeBackground(final int layoutId, final ColorDrawable firstColor, final ColorDrawable secondColor, final int duractionMS) {
		backgroundColors[0] = firstColor;
		backgroundColors[1] = secondColor;
		View bgView = findViewById(layoutId);
		// On JellyBean and later, a TransitionDrawable fades from the first colour to the second
		// over duractionMS, which is 500 ms from transitionBackground. Older versions jump
		// straight to the second colour; View.setBackground needs API 16.
		if (FeatureFlags.isJellyBeanOrAbove()) {
			TransitionDrawable trans = new TransitionDrawable(backgroundColors);

			bgView.setBackground(trans);
			trans.startTransition(duractionMS);
		} else {
			bgView.setBackgroundColor(backgroundColors[1].getColor());
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset,
							   final int positionOffsetPixels) {
		// The indicator gets the raw scroll offsets, so it can track a drag while it is in
		// progress.
		indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(final int position) {
		indicator.onPageSelected(position);

		// The label reads "try later" only at position b() minus one, and "skip" everywhere else.
		skipTryButton.setText(position == pagerAdapter.getCount() - 1 ?
										  getString(R.string.try_later) :
										  getString(R.string.skip));
		showPage(position);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		indicator.onPageScrollStateChanged(state);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.favshop_skip_try:
				// The analytics label is 1-based; for example, skipping on the second page sends
				// "Skip_2".
				AnalyticsTracker.trackEvent(getIntent().getExtras(), "FavShop", "Skip_" + (pager.getCurrentItem() + 1));
				// Skipping always closes the tour, whatever page is showing.
				finishTour(pager.getCurrentItem() == pagerAdapter.getCount() - 1);
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The pager position is saved under "com.valvavo.current". onRestoreInstanceState reads it
		// back into currentPage and keeps the existing value when the key is absent.
		outState.putInt("com.valvavo.current", pager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("com.valvavo.current", currentPage);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void setupWindow() {
		// Runs before setContentView in onCreate, so the window flags are in place before the
		// layout is inflated.
		setStatusBarTransparent();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (FeatureFlags.isKitKatOrAbove()) {
			// On KitKat and later, immersive mode keeps the status bar hidden. The layout flags
			// let content extend behind the system bars at a stable size.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	private void setStatusBarTransparent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Window window = getWindow();

			// FLAG_TRANSLUCENT_STATUS is cleared because setStatusBarColor has no effect while it
			// is set. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the transparent
			// colour.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.transparent));
		}
	}

	/**
	 * Shared base of the four tour fragments. onResume casts the fragment's root view to
	 * ScrollView, so every subclass layout must have a ScrollView root.
	 */
	public static abstract class BaseTourFragment extends Fragment {
		/**
		 * Applies the same sizing rule as the activity, using the hosting activity's display
		 * width. It therefore needs the fragment to be attached.
		 */
		protected void scaleImageHeight(final View imageView, final int drawable) {
			if (!Valvavo.isTablet) {
				Drawable mBackground = getResources().getDrawable(drawable);
				int imageWidth = mBackground.getMinimumWidth();
				int imageHeight = mBackground.getMinimumHeight();
				float ratio = (float) imageHeight / imageWidth;
				int newWidth = getScreenWidth();
				int newHeight = (int) (ratio * newWidth);

				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = newHeight;
				imageView.setLayoutParams(params);
			}
		}

		private int getScreenWidth() {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			return metrics.widthPixels;
		}

		protected void autoScrollToBottom(final ScrollView scroller) {
			// Once the fragment is in view, scroll to the bottom
			scroller.post(new Runnable() {
				@Override
				public void run() {
					// A ScrollView holds at most one child; with none there is nothing to measure.
					final View childView = scroller.getChildAt(0);
					if (childView == null)
						return;

					// Auto-scroll only if not full length shown
					if (scroller.getHeight() < childView.getHeight()
														+ scroller.getPaddingTop()
														+ scroller.getPaddingBottom()) {
						// Waits one second and re-checks that the fragment is still attached
						// before scrolling to the child's bottom edge.
						scroller.postDelayed(new Runnable() {
							@Override
							public void run() {
								// First check to see if we're active
								if (BaseTourFragment.this.isRemoving()
									|| BaseTourFragment.this.isDetached()) {
									return;
								}
								scroller.smoothScrollTo(0, childView.getBottom());
							}
						}, 1000);
					}
				}
			});
		}

		@Override
		public void onResume() {
			super.onResume();
			// Runs on every resume, so returning to a page scrolls it again.
			if (getView() != null) {
				autoScrollToBottom((ScrollView) getView());
			}
		}
	}

	/**
	 * The first step: the title and button are hidden and two message lines are shown.
	 */
	public static class TourMessagesFragment extends BaseTourFragment {
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
								 final Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.fragment_favshop_tour, container, false);
			scaleImageHeight((ImageView) view.findViewById(R.id.favshop_image_bg), R.drawable.favshop_tour_bg);
			view.findViewById(R.id.tour_title).setVisibility(View.GONE);
			view.findViewById(R.id.btn_tour_get_started).setVisibility(View.GONE);
			view.findViewById(R.id.tour_msg_1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tour_msg_2).setVisibility(View.VISIBLE);
			((CustomFontTextView) view.findViewById(R.id.tour_msg_1)).setText(getString(R.string.favshop_tour_msg_1));
			((CustomFontTextView) view.findViewById(R.id.tour_msg_2)).setText(getString(R.string.favshop_tour_msg_2));
			return view;
		}
	}

	/**
	 * Shows a title and one message; the second message line is hidden.
	 */
	public static class ChooseFiltersFragment extends BaseTourFragment {
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
								 final Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.fragment_favshop_tour, container, false);
			scaleImageHeight((ImageView) view.findViewById(R.id.favshop_image_bg), R.drawable.favshop_tour_bg);
			view.findViewById(R.id.tour_title).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_tour_get_started).setVisibility(View.GONE);
			view.findViewById(R.id.tour_msg_1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tour_msg_2).setVisibility(View.GONE);
			((CustomFontTextView) view.findViewById(R.id.tour_title)).setText(getString(R.string.choose_filters));
			((CustomFontTextView) view.findViewById(R.id.tour_msg_1)).setText(getString(R.string.favshop_tour_msg_3));
			return view;
		}
	}

	/**
	 * Same arrangement as ChooseFiltersFragment, with different title and message strings.
	 */
	public static class CreateFavshopFragment extends BaseTourFragment {
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
								 final Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.fragment_favshop_tour, container, false);
			scaleImageHeight((ImageView) view.findViewById(R.id.favshop_image_bg), R.drawable.favshop_tour_bg);
			view.findViewById(R.id.tour_title).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_tour_get_started).setVisibility(View.GONE);
			view.findViewById(R.id.tour_msg_1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tour_msg_2).setVisibility(View.GONE);
			((CustomFontTextView) view.findViewById(R.id.tour_title)).setText(getString(R.string.create_favshop));
			((CustomFontTextView) view.findViewById(R.id.tour_msg_1)).setText(getString(R.string.favshop_tour_msg_4));
			return view;
		}
	}

	/**
	 * The final step. It is the only fragment whose "get started" button is visible and handles
	 * that button's click.
	 */
	public static class TourGetStartedFragment extends BaseTourFragment implements
				View.OnClickListener {
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
								 final Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.fragment_favshop_tour, container, false);
			scaleImageHeight((ImageView) view.findViewById(R.id.favshop_image_bg), R.drawable.favshop_tour_bg);
			view.findViewById(R.id.tour_title).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_tour_get_started).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tour_msg_1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tour_msg_2).setVisibility(View.GONE);
			((CustomFontTextView) view.findViewById(R.id.tour_title)).setText(getString(R.string.access_favshops));
			((CustomFontTextView) view.findViewById(R.id.tour_msg_1)).setText(R.string.favshop_tour_msg_5);
			view.findViewById(R.id.btn_tour_get_started).setOnClickListener(this);
			return view;
		}

		private void openHomeScreen() {
			final Intent intent = new Intent(getActivity(), ValvavoMainActivity.class);
			// CLEAR_TOP removes any activities above an existing ValvavoMainActivity. SINGLE_TOP
			// then delivers this intent to that instance instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("move_to_home_screen", true);
			// The page extra is the lower-cased name of RenderActivity.Page.HOME.
			intent.putExtra("extra_page", RenderActivity.PageKey.HOME.name().toLowerCase());
			startActivity(intent);
			// The incoming screen slides up while the tour keeps its place.
			getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_as_is);
		}

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
				case R.id.btn_tour_get_started:
					AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "FavShop", "Get started");
					openHomeScreen();
					// The tour activity is finished after home has been started, so back does not
					// return to the tour.
					getActivity().finish();
					break;
			}
		}
	}
}
