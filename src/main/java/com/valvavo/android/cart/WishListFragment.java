/*
 * Shows the signed-in user's wishlist and moves its items into the shopping bag, as a base for
 * concrete fragments that must implement onCartItemAdded. Wishlist pages are fetched through
 * CacheRouter with request id 29, and move-to-bag calls are sent with request id 100. Both kinds
 * of reply come back through executeResult and are split by the switch in onItemRemoved. Paging
 * state (page index, loaded count, item ids, cart summary) is kept on the host
 * CartWishListActivity, which every such path casts getActivity() to, so the fragment must be
 * hosted by that activity. Size choice runs through a SingleChoiceDialog with request code 1007,
 * whose click is routed back into applySelectedSize or applyCartItemSize.
 */
package com.valvavo.android.cart;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.analytics.EcommerceTracker;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.CartDataHolder;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.bigdata.BigDataEvents;
import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.model.ShippingInfo;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.details.Option;
import com.valvavo.android.model.response.details.Product2;
import com.valvavo.android.model.response.menu.MenuEntry;
import com.valvavo.android.model.response.menu.MenuSection;
import com.valvavo.android.model.storage.ShortListStore;
import com.valvavo.android.service.ReturnManager;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.WebHelper;
import com.valvavo.android.view.activity.CartWishListActivity;
import com.valvavo.android.view.activity.callbacks.DismissNotifier;
import com.valvavo.android.view.adapter.SelectableItemAdapter;
import com.valvavo.android.view.dialog.SingleChoiceDialog;
import com.jalrafen.mynaco.builders.MynacoEventBuilder;
import com.jalrafen.mynaco.builders.MynacoWidgetBuilder;
import com.jalrafen.mynaco.builders.resultset.CustomData;
import com.jalrafen.mynaco.builders.resultset.DataSet;
import com.jalrafen.mynaco.builders.resultset.Entity;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.builders.resultset.SingleDataSet;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base fragment that also serves as the RequestListener and ChainedRequest callback for its own
 * network calls; subclasses get hooks through onResponseReceived, onWishListEmpty and
 * onCartItemAdded.
 */
public abstract class WishListFragment extends BaseDialogFragment implements RequestListener,
		ChainedRequest.ResultCallback2 {

	/**
	 * Told about every change to wishListItems: page loads, moves to the bag, local removals and
	 * failed moves. When it is null after a page load, onWishListEmpty runs instead.
	 */
	protected ItemsLoadedListener listener;
	/**
	 * Set just before a page request goes out and cleared when any reply reaches onItemRemoved,
	 * whether it succeeded or failed.
	 */
	protected boolean isLoading = false;
	/**
	 * When true, a size picked in the dialog is stored on the entry but no add-to-bag call
	 * follows.
	 */
	protected boolean suppressSizeDialog = false;

	/**
	 * Replies of the single-request kind arrive here; the cast means they must be TrackedRequest
	 * instances.
	 */
	@Override
	public void executeResult(BaseRequest request) {
		handleResult((TrackedRequest) request);

	}

	public void setListener(ItemsLoadedListener listener) {
		this.listener = listener;
	}

	/**
	 * Number of items asked for per wishlist page, sent as the "size" request parameter.
	 */
	private final int pageSize = 14;
	private ReturnManager wishListService;
	protected ArrayList<MenuEntry> wishListItems = new ArrayList<MenuEntry>();

	public ArrayList<MenuEntry> getWishListItems() {
		return wishListItems;
	}

	/**
	 * Swaps the list reference itself, so the listener and later page appends work on the list
	 * passed in.
	 */
	public void setWishListItems(ArrayList<MenuEntry> items) {
		wishListItems = items;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here and not earlier because it needs the context; loadSizesAndAddToBag relies on
		// it being set.
		wishListService = new ReturnManager(getContext());
	}

	/**
	 * With no network, the error is shown and nothing is fetched. A logged-out user gets the
	 * onWishListEmpty hook with no request sent. Otherwise paging restarts at index 0 and page 1
	 * is requested.
	 */
	public void refreshWishList(boolean clearIfPresent) {
		if (!AppHelper.isNetworkConnected(getActivity())) {
			showCommonError("Internet not available. Please check your network settings.");
			return;
		}
		if (AppHelper.isLoggedIn(getContext())) {
			((CartWishListActivity) getActivity()).setPageIndex(0);
			fetchWishListPage(clearIfPresent, 0, 1);
		} else {
			onWishListEmpty();
		}
	}

	public void fetchWishListPage(boolean clearIfPresent, int offset, int page) {
		// A page is fetched when this is the first page, when nothing has been counted yet, or
		// when fewer ids are held than the server count. Example: loaded count 30 and 28 ids held
		// gives a fetch; 30 ids held gives none.
		if (offset == 0 || ((CartWishListActivity) getActivity()).getLoadedCount() == 0
				|| ((CartWishListActivity) getActivity()).getItemIds().size()
				< (((CartWishListActivity) getActivity()).getLoadedCount())) {
			isLoading = true;
			HashMap<String, String> requestParams = new HashMap<>();
			// The page number, not the offset argument, is what goes into the "offset" parameter.
			requestParams.put("offset", "" + page);
			requestParams.put("size", String.valueOf(pageSize));
			// Request id 29 is what sends the reply to the page-load branch of onItemRemoved.
			CacheRouter.getInstance().fetchShortlist(getContext(), requestParams, getKeyForCommand()).setCallback(this).setRequestId(29).execute();
		}
	}

	/**
	 * Sends the add-to-cart promotion fields, an event and an AppsFlyer bag update for one
	 * wishlist entry, and does nothing for a null entry.
	 */
	public void trackAddToCart(MenuEntry entry, int status) {
		if (entry == null) {
			return;
		}
		AnalyticsTracker.onPromotion("addToCart", "productSKU", entry.getTitle3().toUpperCase());
		AnalyticsTracker.onPromotion("addToCart", "productBrand", entry.getBrand());
		AnalyticsTracker.onPromotion("addToCart", "productCategory", entry.getCategory());
		AnalyticsTracker.onPromotion("addToCart", "productPrice", entry.getPrice());
		AnalyticsTracker.onPromotion("addToCart", "currency", "INR");
		AnalyticsTracker.onPromotion("addToCart", "discount", (entry.getDiscount() + "%"));
		AnalyticsTracker.onPromotion("addToCart", "productQuantity", ("1"));
		AnalyticsTracker.onPromotion("addToCart", "location", "Wishlist");
		// The event and the AppsFlyer call need the activity's intent and application context, so
		// they are skipped once the fragment is detached.
		if(getActivity()!= null) {
			// The price text is parsed as a double and cut down to a long, e.g. "1499.99" becomes
			// 1499, so a non-numeric price throws NumberFormatException here.
			AnalyticsTracker.trackEvent(getActivity().getIntent().getExtras(), "quicklist",
					"MovetoCart", entry.getTitle3(), Long.valueOf((long) Double.parseDouble(entry.getPrice())));
			AppsFlyerEvents.trackBagUpdate(getActivity().getApplicationContext(), "af_add_to_cart", entry.getBrand(), entry.getItemName(), entry.getItemId(), entry.getCategory(),
					entry.getDiscountedPrice(), entry.getTitle3(), entry.getIconName(), entry.getPrice());
		}
	}

	public void handleResult(TrackedRequest request) {
		// Replies that arrive while the fragment is finishing or being destroyed are dropped, so
		// nothing touches the activity after that point.
		if (isFinishingOrDestroying()) {
			return;
		}
		ResponseHolder ro = request.getResponse();

		onItemRemoved(ro);
	}

	@Override
	public void executeResult(ChainedRequest request) {
		if (isFinishingOrDestroying()) {
			return;
		}
		ResponseHolder ro = request.getResponse();

		onItemRemoved(ro);
	}

	/**
	 * Runs for both request kinds. It always closes the progress dialogs and clears isLoading
	 * first, then picks the branch from the reply's page index: 100 or 29, the same numbers passed
	 * to setRequestId.
	 */
	private void onItemRemoved(ResponseHolder ro) {
		dismissInterestialProgressDialog();
		removeProgressDialog();
		isLoading = false;
		switch (ro.getPageIndex()) {
			// result of a move to bag request
			case 100:
				DismissNotifier.getInstance().notifyDismissed();
				setActivityLoading(false);

				// Only the value 6 here counts as success; any other value goes to the error
				// branch below.
				if (ro.getMaxRetries() == 6) {
					if (ro.getExtra() instanceof MenuEntry) {
						MenuEntry entry = (MenuEntry) ro.getExtra();
						Valvavo.removePendingMessage(entry.getItemId());
						// The item leaves the local shortlist store by its item id, and the store
						// is closed right after each use.
						ShortListStore store = ShortListStore.getInstance(getActivity().getApplicationContext());
						store.removeFromShortList(entry.getItemId());
						store.closeDatabase();
						((CartWishListActivity) getActivity()).setLoadedCount((((CartWishListActivity) getActivity()).getLoadedCount() - 1));
						((CartWishListActivity) getActivity()).getItemIds().remove(Integer.valueOf(AppHelper
								.parseIntSafe(entry.getItemId())));
						wishListItems.remove(entry);
						if (listener != null) {
							listener.onItemsLoaded(wishListItems);
						}
						onResponseReceived(ro);
						trackAddToCart(entry, ro.getPageIndex());
						AnalyticsEvents.sendEvent("wishlist", "move_to_bag", entry.getItemId());
						if(mynacoEventListener != null) {
							mynacoEventListener.track(buildMoveToCartEvent(entry));
						}
					} else if (ro.getExtra() instanceof ShippingInfo) {

						// A bag add that started from a ShippingInfo entry has no wishlist item to
						// remove, so only the subclass hook runs.
						onCartItemAdded();
					}
					// The session cart count goes up by one and is written with commit, so the new
					// value is on disk before the success message shows.
					SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefManager.edit();
					Valvavo.sessionCount++;
					editor.putInt(AppConstants.cartCountKey, Valvavo.sessionCount);
					editor.commit();
					showCommonError(getString(R.string.add_to_cart_success_message));
					((CartWishListActivity) getActivity()).setCartDirty(true);
					// The shared cart data is cleared before the activity is told to refresh the
					// cart and marked dirty.
					CartDataHolder.getInstance().clear();
					((CartWishListActivity) getActivity()).refreshCart();
				} else {
					// On a failed move the list is unchanged, but the listener and hook still run
					// so the screen leaves its loading state.
					showResponseError(ro);
					if (listener != null) {
						listener.onItemsLoaded(wishListItems);
					}
					onResponseReceived(ro);
				}
				break;
			// result of a wishlist page request
			case 29:
				if (ro.getMaxRetries() == 6) {

					((CartWishListActivity) getActivity()).setCartSummary((MenuSection) ro.getRawData());
					((CartWishListActivity) getActivity()).setRefreshing(false);

					// Page index 0 replaces the items and ids with this page's; any later page
					// appends to both.
					if (((CartWishListActivity) getActivity()).getPageIndex() == 0) {
						wishListItems = ((CartWishListActivity) getActivity()).getCartSummary().getEntries();
						((CartWishListActivity) getActivity()).setItemIds(((CartWishListActivity) getActivity())
								.getCartSummary().getIndexes());
					} else {
						wishListItems.addAll(((CartWishListActivity) getActivity()).getCartSummary().getEntries());
						((CartWishListActivity) getActivity()).getItemIds().addAll(((CartWishListActivity) getActivity())
								.getCartSummary().getIndexes());

					}
					// A count of 0 leaves the previous loaded count in place rather than resetting
					// it.
					if(((CartWishListActivity) getActivity()).getCartSummary().getCount() > 0)
						((CartWishListActivity) getActivity()).setLoadedCount(((CartWishListActivity) getActivity()).getCartSummary().getCount());

					if (listener != null) {
						listener.onItemsLoaded(wishListItems);
					} else {

						onWishListEmpty();
					}
					if(getContext() != null){
						BigDataEvents.sendWishlistDetails(getContext(), wishListItems);
					}

					sendScreenLoadEvent(wishListItems);
				} else {
					showResponseError(ro);
				}
				break;
		}
	}

	/**
	 * Joins all warnings with no separator, e.g. ["Out of stock", "Retry"] gives "Out of
	 * stockRetry". The message is shown only when the reply has a callback; with no warnings it
	 * passes null. Any exception here is swallowed so error display cannot crash the reply
	 * handling.
	 */
	private void showResponseError(ResponseHolder ro) {
		try {
			removeProgressDialog();
			String errors = null;
			if (ro != null && ro.getWarnings() != null && ro.getWarnings().size() > 0) {
				for (int i = 0; i < ro.getWarnings().size(); i++) {
					if (errors == null) {
						errors = (String) ro.getWarnings().get(i);
					} else {
						errors = errors + (String) ro.getWarnings().get(i);
					}
				}
			}

			if (ro != null && ro.getCallback() != null) {
				showCommonError(errors);
			}
		} catch (Exception ignored) {
		}
	}

	protected void setActivityLoading(boolean isLoading) {
		((CartWishListActivity) getActivity()).setLoading(isLoading);
	}

	/**
	 * Hook called after a move-to-bag reply, successful or not; empty by default.
	 */
	protected void onResponseReceived(ResponseHolder response) {

	}

	/**
	 * Hook for a logged-out user or a page load with no listener; empty by default.
	 */
	protected void onWishListEmpty() {
	}

	public abstract void onCartItemAdded();

	/**
	 * Builds the size dialog for a ShippingInfo entry from its options with stock above zero. A
	 * single "Free Size" or "Standard" option gives a message instead of a dialog, and no stocked
	 * option gives an out-of-stock toast. The "viewed" events are sent in every case.
	 */
	private void showCartItemSizeDialog(ShippingInfo entry) {
		DialogParams dialogData = new DialogParams(1007,
				getString(R.string.select_size_dialog_title), null, null, "");
		Bundle bundle = new Bundle();
		// The entry's SKU travels in the dialog arguments under "short_list_item_sku".
		bundle.putString("short_list_item_sku", entry.getPhone());
		dialogData.setArguments(bundle);
		dialogData.clearButtons();

		ArrayList<Option> dataList = new ArrayList<Option>();
		for (int i = 0; i < entry.getTrackingEvents().size(); i++) {
			if (((Option) entry.getTrackingEvents().get(i)).getQuantity() > 0) {
				dataList.add((Option) entry.getTrackingEvents().get(i));
			}
		}
		if (dataList.size() == 1 && (dataList.get(dataList.size() - 1).getLabel().equalsIgnoreCase("Free Size") ||
				dataList.get(dataList.size() - 1).getLabel().equalsIgnoreCase("Standard"))) {
			showCommonError("This is a " + dataList.get(dataList.size() - 1).getLabel() + " product");
		} else if (dataList.size() > 0) {
			dialogData.setAdapter(new SelectableItemAdapter(getActivity(), dataList));
			SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(dialogData);
			dialog.setTargetFragment(this, 0);
			// The entry is attached as the dialog's first extra; onDialogListItemClick reads it
			// back to choose which apply method runs.
			dialog.addExtra(entry);
			dialog.setRetainInstance(true);
			dialog.show(getFragmentManager(), dialogData.getDialogTag());
		} else {
			AppHelper.showToast(getContext(), getContext().getResources().getString(R.string.product_is_out_of_stock));
		}
		AnalyticsEvents.sendEvent("cart_fillers", "Add to Bag", "Viewed");
		AnalyticsTracker.trackEvent(null, "cart_fillers", "Add to Bag", "Viewed");

	}

	/**
	 * Same size dialog for a wishlist entry, carrying the entry's size note. When no option is in
	 * stock nothing is shown at all.
	 */
	protected void showSizeSelection(MenuEntry entry) {
		if (getActivity() == null)
			return;
		String msg = getActivity().getString(R.string.size_info);
		String sizeNote = entry.getSizeNote();
		DialogParams dialogData = new DialogParams(1007,
				getString(R.string.select_size_dialog_title), msg, null, sizeNote);
		Bundle bundle = new Bundle();
		bundle.putString("short_list_item_sku", entry.getItemId());
		dialogData.setArguments(bundle);
		dialogData.clearButtons();
		ArrayList<Option> dataList = new ArrayList<Option>();
		if (entry != null) {

			for (int i = 0; i < entry.getSizeOptions().size(); i++) {
				if (((Option) entry.getSizeOptions().get(i)).getQuantity() > 0) {
					dataList.add((Option) entry.getSizeOptions().get(i));
				}
			}

			if (dataList.size() == 1 && (dataList.get(dataList.size() - 1).getLabel().equalsIgnoreCase("Free Size") ||
					dataList.get(dataList.size() - 1).getLabel().equalsIgnoreCase("Standard"))) {
				showCommonError("This is a " + dataList.get(dataList.size() - 1).getLabel() + " product");
			} else if (dataList.size() > 0) {
				dialogData.setAdapter(new SelectableItemAdapter(getActivity(), dataList));
				SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(dialogData);
				dialog.setTargetFragment(this, 0);
				dialog.addExtra(entry);
				dialog.setRetainInstance(true);
				dialog.show(getFragmentManager(), dialogData.getDialogTag());
			}
		}
	}

	@Override
	public void onDialogListItemClick(int requestCode, android.support.v4.app.DialogFragment dialogFragment,
	                                  AdapterView<?> parent, View view,
									  int position, long id) {
		// Only the size dialog's code 1007 is handled here; every click is still passed on to the
		// superclass.
		if (requestCode == 1007) {
			SelectableItemAdapter adapter = (SelectableItemAdapter) parent.getAdapter();
			// The clicked row is marked selected in the adapter before its items are handed on, so
			// findDefaultSize can find the choice.
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
			Object dataObject = ((SingleChoiceDialog) dialogFragment).getExtras().get(0);
			if (dataObject instanceof ShippingInfo) {
				applyCartItemSize((ShippingInfo) dataObject, adapter.getItems());
			} else {
				applySelectedSize((MenuEntry) dataObject, adapter.getItems());
			}
		}
		super.onDialogListItemClick(requestCode, dialogFragment, parent, view, position, id);
	}

	/**
	 * Returns the first option marked selected, or null when none is, e.g. after an empty list.
	 */
	private Option findDefaultSize(ArrayList<Option> productSizes) {
		Option defaultSize = null;
		for (int i = 0; i < productSizes.size(); i++) {
			defaultSize = productSizes.get(i);
			if (defaultSize.isSelected()) {
				return defaultSize;
			}
		}
		return null;
	}

	/**
	 * Stores the options back on the entry and copies the chosen option's code into the title and
	 * its label into the icon name; with no choice these become "true" and "".
	 */
	public void applySelectedSize(MenuEntry entry,
								  ArrayList<Option> productSizes) {
		entry.setSizeOptions(productSizes);
		Option defaultSize = findDefaultSize(productSizes);
		if (defaultSize != null) {
			entry.setTitle(defaultSize.getCode());
			entry.setIconName(defaultSize.getLabel());
		} else {
			entry.setTitle("true");
			entry.setIconName("");
		}
		if (!suppressSizeDialog) {
			loadSizesAndAddToBag(entry);
		}
	}

	/**
	 * The chosen option's description becomes the entry's status; "true" marks that no size was
	 * picked, which addCartItemToBag reads as no size chosen.
	 */
	public void applyCartItemSize(ShippingInfo entry, ArrayList<Option> productSizes) {
		entry.setTrackingEvents(productSizes);
		Option defaultSize = findDefaultSize(productSizes);
		if (defaultSize != null) {
			entry.setStatus(defaultSize.getDescription());
		} else {
			entry.setStatus("true");
		}
		if (!suppressSizeDialog) {
			addCartItemToBag(entry);
		}
	}

	/**
	 * Copies the icon name (the chosen label) into the selected size before the parameters are
	 * built; the reply comes back under request 100.
	 */
	private void moveToCart(MenuEntry entry) {
		entry.setSelectedSize(entry.getIconName());
		EcommerceTracker.pushWishlistAddToCart(entry);
		HashMap<String, Object> params = AppHelper.buildMoveToCartParams(entry.getItemId(), entry.getTitle3(), entry);
		CacheRouter.getInstance().updateWishlist(getContext(), params, getKeyForCommand(), "movetocart").setCallback(this).setRequestId(100).execute();
	}

	private void moveCartItemToCart(ShippingInfo entry) {
		trackCartItemAdd(entry);
		// Adds the chosen size of the style to the bag; the answer comes back under request 100.
		HashMap<String, String> params = new HashMap<>();
		params.put("sku", entry.getPhone());
		params.put("simple_sku", entry.getStatus());
		CacheRouter.getInstance().addToCart(getContext(), params, "movetocart").setCallback(this).setRequestId(100).execute();
	}

	/**
	 * Copies the ShippingInfo fields into a Product2 only to feed the ecommerce and Mynaco
	 * add-to-cart tracking; nothing is sent to the cart here.
	 */
	private void trackCartItemAdd(ShippingInfo entry) {
		Product2 prodDetails = new Product2();
		prodDetails.setModel(entry.getName());
		prodDetails.setId(entry.getPhone());
		prodDetails.setDiscount(entry.getTrackingNumber());
		prodDetails.setLongDescription(entry.getStatus());
		prodDetails.setDeliveryInfo(entry.getCarrier());
		prodDetails.setPriceText("" + entry.getPriority());
		prodDetails.setSizeGuide("" + entry.getDaysToDeliver());

		EcommerceTracker.pushAddToCart(prodDetails);
		sendAnalyticsEvent(prodDetails ,entry.getStatus() );
	}

	private void sendAnalyticsEvent(Product2 prodDetails , String value) {
		MynacoEventTracker.sendAddToCart(prodDetails,mynacoEventListener.currentScreen(),getContext(),value);

	}

	/**
	 * Removes the entry locally using the first size option's code as its key. The activity's
	 * loaded count and id list are not touched here, unlike the request-100 success branch.
	 */
	private void removeFromWishList(MenuEntry entry) {
		Valvavo.removePendingMessage(((Option) entry.getSizeOptions().get(0)).getCode());
		ShortListStore store = ShortListStore.getInstance(getActivity().getApplicationContext());
		store.removeFromShortList(((Option) entry.getSizeOptions().get(0)).getCode());
		store.closeDatabase();
		wishListItems.remove(entry);
		if (listener != null) {
			listener.onItemsLoaded(wishListItems);
		}
	}

	/**
	 * A blank or "true" status means no size was picked: a lone "Free Size" or "Standard" option
	 * is added directly, and anything else opens the size dialog. With a status set, the item is
	 * added directly. Both add paths stop with a message when offline.
	 */
	protected void addCartItemToBag(ShippingInfo entry) {
		if (StringHelper.isBlank(entry.getStatus()) || entry.getStatus().equalsIgnoreCase("true")) {

			if (entry.getTrackingEvents().size() == 1 && (((Option) entry.getTrackingEvents().get(0)).getLabel().equalsIgnoreCase("Free Size") ||
					((Option) entry.getTrackingEvents().get(0)).getLabel().equalsIgnoreCase("Standard"))) {
				if (!AppHelper.isNetworkConnected(getActivity())) {
					showCommonError("Internet not available. Please check your network settings.");
					return;
				}
				setActivityLoading(true);
				showInterestialProgressDialog();
				moveCartItemToCart(entry);
				AnalyticsEvents.sendEvent("cart_fillers", "Add to Bag", "Added");
				AnalyticsEvents.sendEvent("cart_fillers", "Add to Bag", "Viewed");
				AnalyticsTracker.trackEvent(null, "cart_fillers", "Add to Bag", "Viewed");
				AnalyticsTracker.trackEvent(null, "cart_fillers", "Add to Bag", "Added");
				return;
			} else {
				showCartItemSizeDialog(entry);

			}
		} else {
			if (!AppHelper.isNetworkConnected(getActivity())) {
				showCommonError("Internet not available. Please check your network settings.");
				return;
			}
			setActivityLoading(true);
			showInterestialProgressDialog();
			moveCartItemToCart(entry);
			AnalyticsEvents.sendEvent("cart_fillers", "Add to Bag", "Added");
			AnalyticsTracker.trackEvent(null, "cart_fillers", "Add to Bag", "Added");

		}

	}

	/**
	 * Does nothing for an entry without size options. Otherwise it lets ReturnManager decide the
	 * route through one of the callbacks below.
	 */
	protected void loadSizesAndAddToBag(final MenuEntry entry) {
		if (entry == null || entry.getSizeOptions() == null || entry.getSizeOptions().size() <= 0) {
			return;
		}
		wishListService.checkAndLoad(0, new ReturnManager.ReturnCallback() {
			@Override public void onUserMigrated(int qty) {
				// A blank or "true" title3 means no SKU is chosen yet; a lone free-size or
				// standard option supplies its own code as the SKU, and anything else asks for a
				// size.
				if (StringHelper.isBlank(entry.getTitle3()) || entry.getTitle3().equalsIgnoreCase("true")) {
					if (entry.getSizeOptions().size() == 1 && (((Option) entry.getSizeOptions().get(0)).getLabel().equalsIgnoreCase("Free Size") ||
							((Option) entry.getSizeOptions().get(0)).getLabel().equalsIgnoreCase("Standard"))) {
						if (!AppHelper.isNetworkConnected(getActivity())) {
							showCommonError("Internet not available. Please check your network settings.");
							return;
						}
						ArrayList<String> skus = new ArrayList<String>();
						skus.add(((Option) entry.getSizeOptions().get(0)).getCode());
						String cartLink = ReturnManager.getAddToCartLink(getContext());

						// The entry leaves the local wishlist before the web cart opens. With no
						// cart link the flow falls through to onError, which adds through the
						// native request instead.
						removeFromWishList(entry);

						if (StringHelper.isBlank(cartLink)) {
							onError(qty);
						} else {
							WebHelper.openWebPageWithSkus(cartLink, "", skus, getContext());
						}
					} else {
						showSizeSelection(entry);
					}

				} else {
					if (!AppHelper.isNetworkConnected(getActivity())) {
						showCommonError("Internet not available. Please check your network settings.");
						return;
					}
					setActivityLoading(true);
					String cartLink = ReturnManager.getAddToCartLink(getContext());
					ArrayList<String> skus = new ArrayList<String>();
					// The already chosen SKU in title3 is what the web cart receives.
					skus.add(entry.getTitle3());
					removeFromWishList(entry);

					if (StringHelper.isBlank(cartLink)) {
						onError(qty);
					} else {
						WebHelper.openWebPageWithSkus(cartLink, "", skus, getContext());
					}
				}
			}

			// Native path: the same SKU checks decide between the size dialog and a moveToCart
			// request, whose reply arrives as request 100.
			@Override public void onError(int qty) {
				if (StringHelper.isBlank(entry.getTitle3()) || entry.getTitle3().equalsIgnoreCase("true")) {
					if (entry.getSizeOptions().size() == 1 && (((Option) entry.getSizeOptions().get(0)).getLabel().equalsIgnoreCase("Free Size") ||
							((Option) entry.getSizeOptions().get(0)).getLabel().equalsIgnoreCase("Standard"))) {
						if (!AppHelper.isNetworkConnected(getActivity())) {
							showCommonError("Internet not available. Please check your network settings.");
							return;
						}
						setActivityLoading(true);
						showInterestialProgressDialog();
						moveToCart(entry);
					} else {
						showSizeSelection(entry);
					}

				} else {
					if (!AppHelper.isNetworkConnected(getActivity())) {
						showCommonError("Internet not available. Please check your network settings.");
						return;
					}
					setActivityLoading(true);
					showInterestialProgressDialog();
					moveToCart(entry);
				}
			}

			// Closes the progress dialog when the check ends, unless the fragment is already going
			// away.
			@Override public void onLoadingFinished() {
				if (!isFinishingOrDestroying()) {
					removeProgressDialog();
				}
			}
		});

	}

	/**
	 * Builds the Mynaco "moveToCart" entity event. It sets the name, variant, type and data set on
	 * the Screen returned by currentScreen(), adds the product with its price, discounted price
	 * and SKU, and tags custom data with the user id.
	 */
	private MynacoEvent buildMoveToCartEvent(MenuEntry entry) {
		Map<String,Object> event = new HashMap<>();
		event.put("eventName", "moveToCart");
		event.put("event_payload_version", "1.1.0");
		event.put("eventType", "entity_event");
		event.put("event_meta_version", "1.3.0");

		Screen screen = mynacoEventListener.currentScreen();
		screen.screenName = "Collection/me/" + AppHelper.getUserId(getContext()) + "/wishlist";
		screen.variant = "native";
		screen.screenType = "add-to-cart-wishlist";

		SingleDataSet dataSet = new SingleDataSet();
		dataSet.entityId = "Wishlist";
		dataSet.entityType = "collection";
		dataSet.entityName = "Wishlist";
		screen.dataSet = dataSet;

		DataSet widgetDataSet = new DataSet();
		Map<String,Object> data = new HashMap<>();
		data.put("discountedPrice", entry.getDiscountedPrice());
		data.put("price", entry.getPrice());
		data.put("sku_id", entry.getTitle3());
		widgetDataSet.entities.add(new Entity(entry.getItemId(), entry.getItemName(),
				"product", data));

		return MynacoEventBuilder.with()
				.add(event)
				.addCustomData(new CustomData("Wishlist", AppHelper.getUserId(getActivity()), null, null, null))
				.addScreen(screen)
				.addWidgetItems(MynacoWidgetBuilder.with()
						.name("product_details")
						.addData(widgetDataSet)
						.build()).build();
	}

	/**
	 * Sends a screen-load event listing every loaded item. Discount is MRP minus sale price, and
	 * price is the sale price, unless the sale price is 0, in which case discount is 0 and price
	 * is the MRP. Example: MRP 2000 and sale 1500 give disc 500 and price 1500. Nothing is sent
	 * when no Mynaco listener is set.
	 */
	private void sendScreenLoadEvent(ArrayList<MenuEntry> wishListItems) {
		if(mynacoEventListener != null) {
			Map<String,Object> eventMeta = new HashMap<>();
			eventMeta.put("eventName", "ScreenLoad");
			eventMeta.put("event_payload_version", "1.1.0");
			eventMeta.put("eventType", "screen_load_event");
			eventMeta.put("event_meta_version", "1.3.0");

			Screen screen = mynacoEventListener.currentScreen();
			screen.screenName = "Collection/me/" + AppHelper.getUserId(getActivity()) + "/wishlist";
			screen.variant = "native";
			screen.url = ApiEndpoint.getShortlistApi.getApiUrl(getContext());
			screen.screenType = "ecommerce-screen-load";
			SingleDataSet dataSet = new SingleDataSet();
			dataSet.entityType = "collection";
			dataSet.entityName = "Wishlist";
			dataSet.entityId = "wishlist";
			screen.dataSet = dataSet;

			List<Entity> products = new ArrayList<Entity>();
			if (wishListItems != null && wishListItems.size() > 0) {
				for (MenuEntry entry : wishListItems) {
					HashMap<String,Object> product = new HashMap<>();
					float salePrice = AppHelper.parseFloatSafe(entry.getSalePrice());
					float mrp = AppHelper.parseFloatSafe(entry.getMrp());
					product.put("disc",salePrice == 0 ? 0 : (mrp - salePrice));
					product.put("inv_count", entry.getQuantity());
					product.put("mrp",mrp);
					product.put("price",salePrice == 0 ? mrp : salePrice);
					product.put("qty",entry.getQuantity());

					products.add(new Entity(entry.getItemId(),entry.getItemName(),"product",product));
				}
			}
			mynacoEventListener.track(MynacoEventBuilder.with().addScreen(screen).add(eventMeta)
					.addWidgetItems(MynacoWidgetBuilder.with()
							.addData(products)
							.build()).build());
		}

	}



}
