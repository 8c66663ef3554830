/*
 * Shows a dialog overlay after a product is added to the bag. On first creation it sends an
 * add-to-cart request for the product and size passed in through the setters, and all response
 * callbacks lead into handleCartResponse. When the response takes the success branch, the cart is
 * stored in CartDataHolder, the bag-count label is refreshed, the OrderListener is notified and
 * analytics are sent; otherwise the joined warnings are shown and the overlay closes. The view
 * also lists the explore links as tappable rows. Callers must call the setters before onCreate,
 * because fetchCart reads product and productId there.
 */
package com.valvavo.android.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.CartDataHolder;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.Link;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.callbacks.OrderListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AddToCartOverlayFragment2 extends BaseDialogFragment implements View.OnClickListener, RequestListener, ChainedRequest.ResultCallback2 {
	private FrameLayout overlayFrame;
	private TextView viewBagText,continueButton;
	private CartData cart;
	private ArrayList<Link> moreExploreItems;
	private Product2 product;
	private OrderListener overlayListener;
	/**
	 * Sent as simple_sku in the add-to-cart request and passed on to the AppsFlyer event.
	 */
	private String productId;
	private String sourceLabel;
	private String referrer;
	private String sourceScreen;
	private String cardLabel;

	/**
	 * Casts to TrackedRequest, so any other BaseRequest subtype passed here throws
	 * ClassCastException.
	 */
	@Override
	public void executeResult(BaseRequest result) {
		handleResult((TrackedRequest) result);
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setOverlayListener(OrderListener listener) {
		this.overlayListener = listener;
	}

	public void setProduct(Product2 product) {
		this.product = product;
	}

	public void setMoreExploreItems(ArrayList<Link> links) {
		this.moreExploreItems = links;
	}

	/**
	 * On restore, the state comes from the host activity instead of the setters, so the host must
	 * be a ProductDetailsActivity or the cast throws. The explore list is replaced by the product
	 * gallery, and the cart is read from the shared holder.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restoring Variables
		if(savedInstanceState!=null) {
			product = ((ProductDetailsActivity)getActivity()).getProduct();
			moreExploreItems = product.getGallery();
			cart = CartDataHolder.getInstance().getResponse();
			sourceScreen = ((ProductDetailsActivity)getActivity()).getSourceScreen();
		}

		return inflater.inflate(R.layout.fragment_add_to_cart_overlay_old, container, false);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AnalyticsTracker.trackEvent(null, "PDV", "Bag Card Shown");
        // The cart request is sent only on first creation; after a restore the cart is read from
        // CartDataHolder instead, so the item is not submitted twice.
        if(savedInstanceState==null)
            fetchCart();
    }

    /**
     * The progress dialog is removed here and in onStop, so a request still pending when the view
     * goes away leaves no dialog on screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
        removeProgressDialog();
	}

	/**
	 * Refreshing on every resume picks up bag-count changes made elsewhere while the overlay was
	 * hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateBagText();
	}

	/**
	 * Views are bound before listeners are set and rows are populated, because setClickListeners
	 * dereferences the bound fields. The root view is hidden when the host activity's onDone
	 * returns true.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		setClickListeners();
		populateMoreExplore(view);
		if(getActivity() instanceof ProductDetailsActivity){
			if(getView()!=null){
				if(((ProductDetailsActivity)getActivity()).onDone())
					getView().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	private void bindViews(View view) {
		viewBagText = (CustomFontTextView) view.findViewById(R.id.customFontTextView);
		continueButton = (CustomFontTextView) view.findViewById(R.id.btn_continue);
		overlayFrame = (FrameLayout) view.findViewById(R.id.frame_cart_overlay);
		View per = view.findViewById(R.id.relative_root_overlay);
		per.setOnClickListener(this);
	}

	private void setClickListeners() {
		viewBagText.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		overlayFrame.setOnClickListener(this);
	}

	/**
	 * Uses the first source that has a value. With a stored cart count of "3", the label reads
	 * "VIEW BAG (3 items)". A blank or missing count falls back to the session count when it is
	 * above zero, and otherwise the label shows no count.
	 */
	private void updateBagText(){
		// Need to set view bag text
		if (CartDataHolder.getInstance().getResponse() != null && !StringHelper.isBlank(CartDataHolder.getInstance().getResponse().getCount())) {
            viewBagText.setText("VIEW BAG (" + CartDataHolder.getInstance().getResponse().getCount() + " items)");
		} else if (Valvavo.sessionCount > 0) {
            viewBagText.setText("VIEW BAG (" + Valvavo.sessionCount + " items)");
		} else {
			viewBagText.setText("VIEW BAG");
		}
	}

	/**
	 * Adds one row per link, each followed by a divider, so a divider also follows the last row. A
	 * null or empty list hides the whole section.
	 */
	private void populateMoreExplore(View view){
		// Adding moreExplore views
		if (moreExploreItems != null && !moreExploreItems.isEmpty()) {
			View moreLayout = view.findViewById(R.id.linear_moreExplore);
			moreLayout.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_moreExplore);
			layout.setVisibility(View.VISIBLE);
			layout.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (Link item : moreExploreItems) {
				View topcategoryView = inflater.inflate(R.layout.more_to_explore_cart, null);
				if (topcategoryView != null) {
					CustomFontTextView textView = (CustomFontTextView) topcategoryView.findViewById( R.id.txtv_explore_name);
					textView.setText(item.getTitle());
					// The link is stored as the row's tag so the shared listener can recover which
					// link was tapped.
					topcategoryView.setTag(item);
					topcategoryView.setOnClickListener(new View.OnClickListener() {

						@Override public void onClick(View v) {
							Link link = (Link) v.getTag();
							if(link != null)
							{
								AnalyticsTracker.trackEvent(null,"PDV","Bag Card Clicked",link.getUrl(),null);
								NavigationHelper.openCategoryLink(getActivity(),link.getUrl(),link.getTitle(),0,null,null);
							}
						}
					});
					layout.addView(topcategoryView);
					layout.addView(createDivider());
				}
			}
		} else {
            View moreLayout = view.findViewById(R.id.linear_moreExplore);
            moreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives a full-width line, 2 pixels high.
	 */
	private View createDivider() {
		View view = new View(getActivity());
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2));
		view.setBackgroundColor(Color.parseColor("#e5e5e5"));
		return view;
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            // Tapping outside the card closes the overlay through the activity's back handling.
            case R.id.frame_cart_overlay:
                getActivity().onBackPressed();
                break;
            // Clears the cart source and notifies the listener through onFailed before the bag
            // screen opens. The overlay is then closed with a back press after startActivity.
            case R.id.customFontTextView:
                ((ProductDetailsActivity) getActivity()).setCartSource("");
                if (overlayListener != null)
                    overlayListener.onFailed();

                Intent intent = new Intent(getActivity(), CartWishListActivity.class);
                intent.putExtra("landing_on_for_cart", true);
                // Extras are added only when the inherited event listener is set.
                if(mynacoEventListener != null)
                    intent.putExtras(mynacoEventListener.createBundle(null));
                // clean up activity stack
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TOP with SINGLE_TOP reuses an existing bag activity in the task and drops
                // the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                AnalyticsTracker.trackEvent(null, "PDV","BagClicked","Card |"+cardLabel,null);
                getActivity().onBackPressed();
                break;
            case R.id.btn_continue:
                AnalyticsTracker.trackEvent(null, "PDV","Bag Card Clicked","Continue shopping",null);
                // Finishes the whole host activity, not just the overlay.
                getActivity().finish();
                break;
        }
	}


	/**
	 * Sends nothing when product is null, so the overlay then stays without a response and the
	 * progress dialog is never shown.
	 */
	private void fetchCart() {
        if (product != null) {
            showProgressDialog("Loading");
            // Page index 12 is what handleCartResponse checks; one piece of the chosen size.
            HashMap<String, String> params = new HashMap<>();
            params.put("sku", product.getId());
            params.put("simple_sku", productId);
            params.put("quantity", "1");
            params.put("brand", product.getDiscount());
            CacheRouter.getInstance().addToCart(getActivity(), params, getKeyForCommand()).setCallback(this)
                    .setRequestId(12).execute();
        }
	}

	/**
	 * Returns before touching views or dialogs when the host is going away. Responses whose page
	 * index is not 12 are ignored entirely, and the progress dialog then stays up.
	 */
	private void handleCartResponse(ResponseHolder result) {
		if (isFinishingOrDestroying()) {
			return;
		}
		removeProgressDialog();
		if (result != null && result.getPageIndex() == 12) {
			// Only a value of 6 takes this branch; every other value takes the warning branch
			// below.
			if (result.getMaxRetries() == 6) {
				// Saving first makes the bag count and the listener see the new cart;
				// updateBagText reads CartDataHolder, which saveCart fills only when the raw data is
				// non-null.
				saveCart(result);
				updateBagText();
				if (overlayListener != null)
					overlayListener.onLoaded(cart);

				// The warning event is sent only when the extra is a String array, the saved cart
				// has at least one warning, and product is set.
				Object obj = result.getExtra();
				if(obj!=null && obj instanceof String[]){
					String[] keys = (String[])obj;
					if(cart != null && cart.getWarnings() != null && cart.getWarnings().size() > 0) {
						if(product != null) {
                            BigDataEvents.sendAddToCart(getActivity(), product.getId(), product.getDiscount(), cart.getWarnings());
                        }
					}
				}
				if(product != null) {
                    // Title and subtitle fall back to empty strings when the product has no item
                    // details.
                    AppsFlyerEvents.trackAddToBag(getActivity().getApplicationContext(),
                            "af_add_to_cart",
                            product.getDiscount(),
                            product.getModel(),
                            product.getProductId(),
                            product.getItemDetails() != null ? product.getItemDetails().getTitle() : "",
                            product.getItemDetails() != null ? product.getItemDetails().getSubtitle() : "",
                            product.getId(),
                            product.getSizeGuide(),productId, getSourceLabel(), product.getPriceText());
                }
			} else{
				// Joins the warnings with no separator, so ["A","B"] becomes "AB". With no
				// warnings the message stays null.
				String warnings = null;
				if(result.getWarnings() != null && result.getWarnings().size() > 0) {
					for(int i = 0; i < result.getWarnings().size(); i++) {
						if (warnings == null) {
							warnings = result.getWarnings().get(i);
						} else {
							warnings = warnings + result.getWarnings().get(i);
						}
					}
				}
				// The error is shown only when the response has a callback, but the overlay is
				// closed in both cases.
				if (result.getCallback() != null) {
                    showCommonError(warnings);
                }
                getActivity().onBackPressed();
			}
		}
	}

	/**
	 * Bridges a tracked request to the shared response handler by unwrapping its ResponseHolder.
	 */
	public void handleResult(TrackedRequest result) {
		handleCartResponse(result.getResponse());
	}

	/**
	 * When the raw data is null, cart becomes null, the holder keeps its previous cart, and the
	 * listener then receives null.
	 */
	private void saveCart(ResponseHolder response) {
		cart = (CartData) response.getRawData();
		if (cart != null) {
			CartDataHolder resultHolder = CartDataHolder.getInstance();
			resultHolder.setResponse(cart);
		}
	}

	@Override
	public void executeResult(ChainedRequest result) {
		handleCartResponse(result.getResponse());
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getSourceLabel() {
		return sourceLabel;
	}

	public void setSourceLabel(String sourceLabel) {
		this.sourceLabel = sourceLabel;
	}
}
