/*
 * Shows one product card that the user swipes right or left to answer a friend's recommendation
 * request, then reports the answer and closes. Request id, SKU and sender name come from the
 * launching intent's extras, or from the extras bundle saved before the activity was recreated. If
 * the extras carry a product name, a placeholder card is built from them at once. A detail request
 * to the intent's url (request type 6) later puts the fetched product at the front of the card
 * list and shows the yes/no buttons. The buttons fling the top card through its listener, so taps
 * and swipes both end in the exit callbacks, which start SendRecommendationService and, for yes,
 * open ProductDetailsActivity.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.valvavo.android.R;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.details.Label;
import com.valvavo.android.model.response.productdetail.ImageList;
import com.valvavo.android.model.response.productdetail.ProductDetailData;
import com.valvavo.android.parser2.ProductDetailDataParser;
import com.valvavo.android.service.SendRecommendationService;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.adapter.ProductCardAdapter;
import com.valvavo.android.view.adapter.ProductGalleryAdapter;
import com.valvavo.android.view.adapter.ProductThumbnailAdapter;
import com.valvavo.android.view.widget.HorizontalListView;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.util.ArrayList;

public class RecordRecommendationActivity extends BaseActivity
		implements
			View.OnClickListener,
			Animation.AnimationListener,
			SwipeFlingAdapterView.onFlingListener{
	private SwipeFlingAdapterView swipeView;
	/**
	 * Backing list shared with cardAdapter; onNewIntent clears and reuses it, and handleResponse
	 * inserts the fetched product at index 0.
	 */
	private ArrayList<ProductDetailData> products;
	private ProductCardAdapter cardAdapter;
	private View yesButton;
	private View noButton;
	private String senderName;
	private Bundle extras;
	/**
	 * Current product: first the placeholder built from extras, then the fetched one; saveState
	 * and restoreState carry it across recreation, and hasData tests it.
	 */
	private ProductDetailData product;
	/**
	 * Index of the image selected in the gallery overlay; saved in view state and reset to 0 when
	 * back closes the overlay.
	 */
	private int position = 0;
	private String requestId;
	private String sku;
	private Animation hideAnimation;
	private Animation showAnimation;
	private boolean layoutReady;

	@Override
	public void executeResult(BaseRequest result) {
		// Every result is cast to TrackedRequest, so another BaseRequest subclass arriving here
		// would throw ClassCastException.
		handleTrackedResult((TrackedRequest) result);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the extras saved in onSaveInstanceState are used instead of the
		// intent's; both are read with the same keys below.
		if (savedInstanceState != null) {
			this.extras = savedInstanceState.getBundle(extrasKey);
		} else {
			this.extras = getIntent().getExtras();
		}
		// Extras must be non-null here; an intent with no extras gives null from getExtras and
		// these reads would throw.
		this.requestId = extras.getString("req_id");
		this.sku = extras.getString("sku");
		this.senderName = extras.getString("sender_name");

		if (savedInstanceState != null) {
			// On recreation the detail request is reissued before setupContent inflates the
			// layout, which is why loadFromIntent null-checks the loader view.
			loadFromIntent();
		}

		products = new ArrayList<>();
		// The adapter must exist before setupContent, because initViews attaches it to the swipe
		// view.
		cardAdapter = new ProductCardAdapter(this, products, this.extras.getString("heroViewTransitionName"), senderName);

		setupContent();
		initToolbar();

		// Runs after the layout exists so notifyDataSetChanged reaches an attached adapter; it
		// does nothing when a restored product is already present.
		loadProductFromExtras();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putBundle(extrasKey, extras);
		super.onSaveInstanceState(outState);
	}

	private final String extrasKey = "EXTRAS_KEY";

	private void setupListeners() {
		// A card tap opens the gallery overlay only while the interstitial is hidden, that is
		// after the placeholder phase has ended.
		swipeView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
			@Override
			public void onItemClicked(int position, Object dataObject) {
				if(!Valvavo.galleryDisabled){
					if (!(findViewById(R.id.interestial_view).getVisibility() == View.VISIBLE)) {
						// The galleries are rebuilt from the current product on every tap, and
						// both are reset to the first image below.
						setupGalleries();
						findViewById(R.id.layout_image_crousel).setVisibility(View.VISIBLE);
						((HorizontalListView) findViewById(R.id.gallery_image_crousel)).setSelection(0);
						((ViewPager) findViewById(R.id.view_pager)).setCurrentItem(0);
						findViewById(R.id.layout_grid).setVisibility(View.VISIBLE);
						findViewById(R.id.layout_grid).clearAnimation();
					}
				}
			}
		});
		swipeView.setFlingListener(this);

		((HorizontalListView) findViewById(R.id.gallery_image_crousel))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						((ViewPager) findViewById(R.id.view_pager)).setCurrentItem(position);
						// Selecting a thumbnail moves the pager; the page listener below moves the
						// thumbnail strip back, keeping the two in step both ways.
						RecordRecommendationActivity.this.position = position;
					}
				});

		((ViewPager) findViewById(R.id.view_pager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				((HorizontalListView) findViewById(R.id.gallery_image_crousel)).setSelection(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private void initViews() {
		swipeView = (SwipeFlingAdapterView) findViewById(R.id.swipeable_view);
		yesButton = findViewById(R.id.recommendation_yes);
		noButton = findViewById(R.id.recommendation_no);
		// The buttons stay hidden until handleResponse receives the fetched product.
		yesButton.setVisibility(View.INVISIBLE);
		noButton.setVisibility(View.INVISIBLE);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		swipeView.setAdapter(cardAdapter);

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void handleResponse(final ResponseHolder apiResponse) {
		hideLoader();
		// Only page index 6 is handled, the value requestData is called with from loadFromIntent.
		switch (apiResponse.getPageIndex()) {
			case 6:
				// A max-retries value of 1 shows the empty state, 6 adds the fetched product when
				// the callback is selected, and 5 marks the placeholder unavailable and shows the
				// warnings.
				if (apiResponse.getMaxRetries() == 1) {
					hideLoader();
					setEmptyViewState(null, "", true);
					setInterstitialVisible(null, false);
				} else if (apiResponse.getMaxRetries() == 6) {
					if (apiResponse.getCallback().isSelected()) {
						setContentVisible(null, true);
						yesButton.setVisibility(View.VISIBLE);
						noButton.setVisibility(View.VISIBLE);

						product = (ProductDetailData) apiResponse.getRawData();
						// The placeholder built in loadProductFromExtras has this flag set to
						// false.
						product.setCod(true);
						// Inserted at index 0 so the fetched card sits ahead of the placeholder:
						// [placeholder] becomes [fetched, placeholder].
						products.add(0, product);
						cardAdapter.notifyDataSetChanged();
					}
				} else if (apiResponse.getMaxRetries() == 5) {
					if (product != null) {
						product.setSku(AppConstants.UNAVAILABLE_SKU);
					}
					String errorMessage = null;
					// Warnings are joined with no separator, e.g. ["A", "B"] gives "AB"; with no
					// warnings showMessage receives null.
					if (apiResponse.getWarnings() != null && apiResponse.getWarnings().size() > 0) {
						for (int i = 0; i < apiResponse.getWarnings().size(); i++) {
							if (errorMessage == null) {
								errorMessage = apiResponse.getWarnings().get(i);
							} else {
								errorMessage = errorMessage + apiResponse.getWarnings().get(i);
							}
						}
					}

					showMessage(errorMessage);
					setInterstitialVisible(null, false);
				}
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because loadFromIntent reads the url from getIntent.
		setIntent(intent);
		this.extras = intent.getExtras();
		this.requestId = extras.getString("req_id");
		this.sku = extras.getString("sku");
		this.senderName = extras.getString("sender_name");
		// The same list object is cleared and wrapped in a new adapter, which setupContent then
		// attaches to the freshly inflated swipe view.
		products.clear();
		cardAdapter = new ProductCardAdapter(this, products, this.extras.getString("heroViewTransitionName"), senderName);
		setupContent();
		// Clearing product lets loadProductFromExtras build a new placeholder instead of skipping.
		product = null;
		loadProductFromExtras();
		loadFromIntent();
	}

	private void setupContent() {
		setContentView(R.layout.record_recommendation_layout);
		initToolbar();
		layoutReady = true;
		initViews();
		setupListeners();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!StringUtils.isEmpty(senderName)) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			setToolbarTitle(getResources().getString(R.string.recommend_to, senderName));
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			setToolbarSubtitle(null);
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The first back press closes the gallery overlay and resets the selection; only a press
		// with the overlay closed finishes the activity.
		if (findViewById(R.id.layout_image_crousel).getVisibility() == View.VISIBLE) {
			position = 0;
			findViewById(R.id.layout_image_crousel).setVisibility(View.GONE);
			super.supportInvalidateOptionsMenu();
		} else {
			finish();
		}
	}

	@Override
	protected void saveViewStates(Bundle bundle) {
		bundle.putInt("position", position);
		super.saveViewStates(bundle);
	}

	@Override
	protected void restoreViewStates(Bundle bundle) {
		position = bundle.getInt("position", position);
		super.restoreViewStates(bundle);
	}

	@Override
	protected Object saveState() {
		// The product is wrapped in a one-element list; restoreState reads it back from index 0.
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(product);
		return list;
	}

	@Override
	protected void restoreState(Object object) {
		product = (ProductDetailData) ((ArrayList) object).get(0);
	}

	@Override
	protected void onRequestResult(final int status, final Object objects) {
		super.onRequestResult(status, objects);
		// With the delayed-load flag on, the reload is deferred 50 ms by posting through a new
		// View.
		if (!FeatureFlags.isDelayedLoadEnabled()) {
			loadFromIntent();
		} else {
			View view = new View(RecordRecommendationActivity.this);
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadFromIntent();
				}
			}, 50);
		}
	}

	private void loadFromIntent() {
		View inPageLoaderView = findViewById(R.id.in_page_loader);
		// The in-page loader is shown only when the extras carry no product name; otherwise the
		// placeholder card and interstitial fill the screen.
		if (extras != null && extras.getString(AppConstants.EXTRA_PRODUCT_NAME) == null) {
			if (inPageLoaderView != null) {
				inPageLoaderView.setVisibility(View.VISIBLE);
			}
		} else {
			if (inPageLoaderView != null) {
				inPageLoaderView.setVisibility(View.GONE);
			}
		}

		String relativeUrl = getIntent().getStringExtra("url");

		if (relativeUrl != null) {
			// A relative url is joined to the base with exactly one slash: base "B/" and "//p/1"
			// give "B/p/1". The result is written back to the intent, so a repeat call skips the
			// rewrite.
			if (!(relativeUrl.contains(AppHelper.getBaseUrl()))) {
				relativeUrl = getIntent().getStringExtra("url");
				relativeUrl = AppHelper.getBaseUrl().replaceAll("/+$", "") + "/" + relativeUrl.replaceFirst("^/+", "");
				getIntent().putExtra("url", relativeUrl);
			}
			requestData(relativeUrl, 6);
			// The request is queued even when offline; in that case the interstitial is hidden
			// right after.
			if (!AppUtils.isNetworkAvailable(this)) {
				setInterstitialVisible(null, false);
			}
		}
	}

	private void requestData(String relativeUrl, int requestId) {
		// The requestId parameter is the request type given to setMethod, not the requestId field;
		// results return through setCallback(this) to executeResult.
		new TrackedRequest(this).createRequest(relativeUrl, getActivityKey()).setMethod(requestId)
				.setListener(new ProductDetailDataParser()).setCallback(this).execute();
	}

	@Override
	public void handleTrackedResult(final TrackedRequest request) {
		super.handleTrackedResult(request);
		// Responses that arrive after the activity is finishing or destroyed are dropped.
		if (!isFinishingOrDestroyed()) {
			handleResponse(request.getResponse());
		}
	}

	protected boolean hasData() {
		return product != null;
	}

	private void loadProductFromExtras() {
		final Bundle bundle = extras;
		// A placeholder is built only when no product exists yet and the extras carry a product
		// name.
		if (product == null && bundle != null && bundle.getString(AppConstants.EXTRA_PRODUCT_NAME) != null) {
			setInterstitialVisible(null, true);
			product = new ProductDetailData();
			product.setCod(false);
			product.setProductName(bundle.getString(AppConstants.EXTRA_PRODUCT_NAME));
			product.setSubCategory(bundle.getString(AppConstants.EXTRA_SUB_CATEGORY));
			product.setDiscount(bundle.getString(AppConstants.EXTRA_DISCOUNT));
			product.setSalePrice(bundle.getString(AppConstants.EXTRA_SALE_PRICE));
			product.setDeliveryTime(bundle.getString(AppConstants.EXTRA_DELIVERY_TIME));
			product.setReturnPolicy(bundle.getString(AppConstants.EXTRA_RETURN_POLICY));
			// The placeholder has a single image, taken from the extras image URL.
			ArrayList<ImageList> imageLists = new ArrayList<ImageList>();
			ImageList imageList = new ImageList();
			imageList.setImageUrl(bundle.getString(AppConstants.EXTRA_IMAGE_URL));
			imageLists.add(imageList);
			product.setImages(imageLists);
			products.add(product);
			cardAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A non-null field marks which animation has finished; after the hide, the thumbnail strip
		// is removed, and both fields are then cleared.
		if (hideAnimation != null) {
			findViewById(R.id.gallery_image_crousel).setVisibility(View.GONE);
			hideAnimation = null;
		}
		if (showAnimation != null) {
			showAnimation = null;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.trackScreenView(null, "AskFriend_GiveRecommendaton", this);
	}
	public void hideLoader() {
		hideProgressDialog();

		Bundle bundle = extras;
		// The in-page loader is hidden only in the case where loadFromIntent showed it, when the
		// extras carry no product name.
		if (bundle != null && bundle.getString(AppConstants.EXTRA_PRODUCT_NAME) == null) {
			findViewById(R.id.in_page_loader).setVisibility(View.GONE);
		}
	}
	private void setupGalleries() {
		if(!Valvavo.galleryDisabled){
			String url = extras.getString(AppConstants.EXTRA_IMAGE_URL);
			// product must be non-null here; the card-click path can reach this before any product
			// has been set.
			// Both galleries take the product's image URLs as labels.
			ArrayList<Label> images = new ArrayList<Label>();
			// The null check on the image list means a product without images gives two empty
			// galleries.
			for (int i = 0; product.getImages() != null && i < product.getImages().size(); i++) {
				Label image = new Label();
				image.setText(product.getImages().get(i).getImageUrl());
				images.add(image);
			}
			ProductThumbnailAdapter horizontalListViewAdapter = new ProductThumbnailAdapter(RecordRecommendationActivity.this, images);
			((HorizontalListView) findViewById(R.id.gallery_image_crousel)).setAdapter(horizontalListViewAdapter);
			horizontalListViewAdapter.loadPlaceholder(url);
			ProductGalleryAdapter detailPagerAdapter = new ProductGalleryAdapter(RecordRecommendationActivity.this, images);
			((ViewPager) findViewById(R.id.view_pager)).setAdapter(detailPagerAdapter);
			detailPagerAdapter.loadPlaceholder(url);
		}
	}

	@Override
	public void removeFirstObjectInAdapter() {

	}

	// Card swiped away as "no"
	@Override
	public void onLeftCardExit(Object dataObject) {
		// The activity finishes right after the answer is handed to the service.
		sendRecommendation("NO");
		finish();

	}

	// Card swiped away as "yes"
	@Override
	public void onRightCardExit(Object dataObject) {
		sendRecommendation("YES");
		// Details are opened before finish so that the new screen replaces this one.
		openProductDetails();
		finish();
	}

	private void openProductDetails() {
		Intent intent = new Intent(this, ProductDetailsActivity.class);
		// The cast selects the Parcelable overload of putExtra; a bare null would be ambiguous
		// between overloads.
		intent.putExtra("drawer", (Parcelable) null);
		intent.putExtra("req_id", requestId);
		intent.putExtra("sku", sku);
		intent.putExtra(AppConstants.EXTRA_PRODUCT_INFO, extras.getString(AppConstants.EXTRA_PRODUCT_INFO));
		intent.putExtra("GCM_PAYLOAD", extras.getBundle("GCM_PAYLOAD"));
		intent.putExtra("url", extras.getString("url"));
		intent.putExtra("source_activity", "RecordRecommedantionActivity");
		intent.putExtra("extra_source_activity", extras.getString("extra_source_activity"));
		startActivity(intent);
	}

	@Override
	public void onAdapterAboutToEmpty(int itemsInAdapter) {

	}

	private void sendRecommendation(String resposne) {
		// The answer goes to the service together with request id, SKU and A4pId, and the same
		// answer is logged as an analytics event.
		Intent intent = new Intent(this, SendRecommendationService.class);
		intent.putExtra("Response", resposne);
		intent.putExtra("RequestId", requestId);
		intent.putExtra("Sku", sku);
		intent.putExtra("A4pId", AppUtils.getA4pId(this));
		startService(intent);

		AnalyticsTracker.trackEvent(extras, "PDV", "Give_recommendation", resposne, null);

	}

	// Fades the yes/no indicators of the top card with the swipe progress
	@Override
	public void onScroll(float progress) {
		// A negative progress lights the right indicators and a positive one the left, each with
		// alpha equal to the size of progress: -0.4 gives right 0.4 and left 0.
		View targetedView = swipeView.getSelectedView();
		targetedView.findViewById(R.id.right_indicator).setAlpha(progress < 0 ? -progress : 0);
		targetedView.findViewById(R.id.left_indicator).setAlpha(progress > 0 ? progress : 0);
		targetedView.findViewById(R.id.left_msg_indicator).setAlpha(progress > 0 ? progress : 0);
		targetedView.findViewById(R.id.right_msg_indicator).setAlpha(progress < 0 ? -progress : 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.recommendation_yes :
				// The button is made unclickable before the fling so a second tap cannot start
				// another; the ±100 scroll drives the indicators to full.
				yesButton.setClickable(false);
				onScroll(-100);
				swipeView.getTopCardListener().selectRight();
				break;

			case R.id.recommendation_no :
				noButton.setClickable(false);
				onScroll(100);
				swipeView.getTopCardListener().selectLeft();
				break;
		}
	}
}
