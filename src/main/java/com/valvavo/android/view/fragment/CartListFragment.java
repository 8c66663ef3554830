/*
 * Runs the bag screen around one shared list of cart items: each action sends a CacheRouter
 * request tagged with a request code, and the result comes back through handleResult or
 * executeResult, which pass wish-list results to the base class and everything else to
 * onCartResponse. onCartResponse dispatches on the response's page index and treats a max-retries
 * value of 6 as success, after which showCart rebuilds the list, count, total and coupon text from
 * the returned cart. Every request raises the loading overlay through setLoadingVisible, which
 * also clears cartReady until a response or loading callback lowers it again. onCreateView must
 * run first, since showCart and the overlay use its views.
 */
package com.valvavo.android.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.CartDataHolder;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.cart.ApplyVoucherFragment;
import com.valvavo.android.model.response.voucher.ProductDetails;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ResponseItemList;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.model.response.voucher.VoucherList;
import com.valvavo.android.model.response.voucher.OptionItem;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.activity.BaseActivity;
import com.valvavo.android.view.activity.CheckOutActivity;
import com.valvavo.android.view.activity.callbacks.IndexedEventListener;
import com.valvavo.android.view.activity.callbacks.ItemActionListener;
import com.valvavo.android.view.adapter.CartListAdapter;
import com.valvavo.android.view.adapter.ItemTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bag page of CartWishListActivity: loads the cart, lists its items through CartListAdapter,
 * shows the totals, changes quantity or size, removes an item or moves it to the wish list, opens
 * the coupon screen and starts checkout. Requests are told apart by their retry count, which the
 * response carries back as its page index, and a max-retries value of 6 marks success.
 */
public class CartListFragment extends com.valvavo.android.cart.WishListFragment
        implements ItemActionListener, IndexedEventListener, ItemTouchListener, View.OnClickListener {

    /** What the hosting activity does for the bag and the screens stacked over it. */
    public interface HostCallback {
        void setToolbarVisible(boolean isVisible);
    }

    /**
     * Request codes passed to setRequestId and matched against the response's page index in
     * onCartResponse; they must stay clear of 29 and 100, which isWishListResult hands to the base
     * class.
     */
    static final int LOAD_CART = 40;
    static final int REMOVE_ITEM = 41;
    static final int UPDATE_ITEM = 42;
    static final int MOVE_TO_WISHLIST = 43;
    static final int LOAD_COUPONS = 44;
    static final int LOAD_ADDRESSES = 45;

    private View fragmentView;
    private RecyclerView cartList;
    private TextView totalText;
    private TextView countText;
    private TextView couponText;
    private View checkoutButton;
    private CartListAdapter adapter;
    private final ArrayList<ProductDetails> items = new ArrayList<>();
    private CartData cart;
    /**
     * True while no bag request is pending; setLoadingVisible keeps it the inverse of the overlay.
     */
    private boolean cartReady = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_cart_list, container, false);
        cartList = (RecyclerView) fragmentView.findViewById(R.id.cart_list);
        totalText = (TextView) fragmentView.findViewById(R.id.cart_total);
        countText = (TextView) fragmentView.findViewById(R.id.cart_count);
        couponText = (TextView) fragmentView.findViewById(R.id.cart_coupon);
        checkoutButton = fragmentView.findViewById(R.id.cart_checkout);
        checkoutButton.setOnClickListener(this);
        couponText.setOnClickListener(this);
        cartList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the same items list that showCart clears and refills, so the rows
        // always mirror the latest cart.
        adapter = new CartListAdapter(getActivity(), this, items, "Checkout-Cart");
        cartList.setAdapter(adapter);
        loadCart();
        return fragmentView;
    }

    public void loadCart() {
        // The overlay goes up before the request so the user cannot act on a stale cart while it
        // loads.
        setLoadingVisible(true);
        CacheRouter.getInstance().fetchCartList(getContext(), new HashMap<String, String>(), getKeyForCommand())
                .setCallback(this).setRequestId(LOAD_CART).execute();
    }

    /** The bag changed elsewhere (an item added from the wish list or a product page). */
    @Override
    public void onCartItemAdded() {
        // Before onCreateView there are no views to fill, so the reload is skipped; onCreateView
        // loads the cart itself.
        if (fragmentView != null) {
            loadCart();
        }
    }

    /** Back is left to the activity unless a bag request is under way. */
    public boolean isCartReady() {
        return cartReady;
    }

    /** Stores the gift-wrap flag read on return from the gift-wrap screen and reloads the bag. */
    public void saveGiftWrapFlag(String flag) {
        // A detached fragment has no context for the preferences, so the flag is dropped.
        if (getActivity() == null) {
            return;
        }
        // apply() stores the flag without waiting, and the reload that follows brings the cart up
        // to date with the gift-wrap choice.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString(getString(R.string.gift_wrap_activity_opened), flag).apply();
        onCartItemAdded();
    }

    @Override
    public void handleResult(TrackedRequest request) {
        // Both callback paths use the same routing, so a wish-list result goes to the base class
        // whichever way it arrives.
        if (isWishListResult(request.getResponse())) {
            super.handleResult(request);
        } else {
            onCartResponse(request.getResponse());
        }
    }

    @Override
    public void executeResult(ChainedRequest request) {
        if (isWishListResult(request.getResponse())) {
            super.executeResult(request);
        } else {
            onCartResponse(request.getResponse());
        }
    }

    /** Move-to-bag (100) and wish-list page (29) results belong to the base class. */
    private static boolean isWishListResult(ResponseHolder holder) {
        return holder != null && (holder.getPageIndex() == 100 || holder.getPageIndex() == 29);
    }

    private void onCartResponse(ResponseHolder holder) {
        // A response that arrives while the fragment is finishing, or a null one, is dropped
        // before the overlay is touched.
        if (isFinishingOrDestroying() || holder == null) {
            return;
        }
        setLoadingVisible(false);
        // Address and coupon responses are checked first because every other code here (load,
        // remove, update, move) answers with the cart itself.
        if (holder.getPageIndex() == LOAD_ADDRESSES) {
            if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof ResponseItemList) {
                // the checkout's address step gets the user's saved addresses
                startActivity(new Intent(getActivity(), CheckOutActivity.class)
                        .putExtra(AppConstants.shippingAddressKey, (ResponseItemList) holder.getRawData()));
            } else {
                showErrors(holder);
            }
        } else if (holder.getPageIndex() == LOAD_COUPONS) {
            if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof VoucherList) {
                showCoupons((VoucherList) holder.getRawData());
            } else {
                showErrors(holder);
            }
        } else if (holder.getMaxRetries() == 6 && holder.getRawData() instanceof CartData) {
            showCart((CartData) holder.getRawData());
            // A move also marks the wish list dirty and resyncs the tabs so the wish list reloads
            // when it is next shown.
            if (holder.getPageIndex() == MOVE_TO_WISHLIST && getActivity() != null) {
                ((com.valvavo.android.view.activity.CartWishListActivity) getActivity()).setWishListDirty(true);
                // the moved product (the request's tag) counts in the wishlist tab
                Valvavo.addPendingMessage(String.valueOf(holder.getExtra()));
                ((com.valvavo.android.view.activity.CartWishListActivity) getActivity()).syncTabSelection();
            }
        } else {
            showErrors(holder);
        }
    }

    private void showErrors(ResponseHolder holder) {
        String message = null;
        // Warnings are joined with single spaces: warnings "A" and "B" give "A B"; only when there
        // are none does the server message or the generic error text follow.
        if (holder.getWarnings() != null) {
            for (Object warning : holder.getWarnings()) {
                message = message == null ? String.valueOf(warning) : message + " " + warning;
            }
        }
        if (message == null) {
            // the server's own message for a refused request
            message = android.text.TextUtils.isEmpty(holder.getMessage()) ? getString(R.string.common_error_msg) : holder.getMessage();
        }
        showCommonError(message);
    }

    void showCart(CartData data) {
        // The cart is kept both here, for coupons and checkout, and in CartDataHolder, for screens
        // that read it from there.
        cart = data;
        CartDataHolder.getInstance().setResponse(data);
        items.clear();
        if (data.getItems() != null) {
            items.addAll(data.getItems());
        }
        adapter.setItems(items);
        boolean empty = items.isEmpty();
        fragmentView.findViewById(R.id.empty_view).setVisibility(empty ? View.VISIBLE : View.GONE);
        cartList.setVisibility(empty ? View.GONE : View.VISIBLE);
        checkoutButton.setEnabled(!empty);
        // The server's count string is preferred over the list size: a null count with 3 items
        // gives "(3)", and that same value becomes the session count saved to preferences.
        String count = data.getCount() == null ? String.valueOf(items.size()) : data.getCount();
        countText.setText(getString(R.string.shopping_cart) + " (" + count + ")");
        // the bag's count as the app keeps it (the bag tab and the bag badge read it)
        Valvavo.sessionCount = AppHelper.parseIntSafe(count);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(AppConstants.cartCountKey, Valvavo.sessionCount).apply();
        ((com.valvavo.android.view.activity.CartWishListActivity) getActivity()).syncTabSelection();
        String total = data.getOrderTotals() == null ? null : data.getOrderTotals().getPayableAmount();
        // No order totals leaves the total text empty rather than showing a bare rupee symbol.
        totalText.setText(total == null ? "" : getString(R.string.rupee_symbol) + total);
        // The coupon row shows the applied code, or the apply-coupon prompt when there is none.
        couponText.setText(android.text.TextUtils.isEmpty(data.getCouponCode()) ? getString(R.string.apply_coupon)
                : data.getCouponCode());
    }

    CartData getCart() {
        return cart;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cart_checkout) {
            startCheckout();
        } else if (v.getId() == R.id.cart_coupon) {
            openCoupons();
        }
    }

    private void startCheckout() {
        // A logged-in user first fetches the default address, and the checkout screen opens only
        // when that LOAD_ADDRESSES response succeeds; others are sent to the checkout login.
        if (AppHelper.isLoggedIn(getContext())) {
            send(CacheRouter.getInstance().fetchAddressDefault(getContext(), new HashMap<String, String>(), getKeyForCommand()), LOAD_ADDRESSES);
        } else {
            ((BaseActivity) getActivity()).openCheckoutLogin();
        }
    }

    /** The coupon screen gets the bag's coupons, fetched for this cart first. */
    private void openCoupons() {
        // Before any cart has loaded, the coupons are requested with an empty cart id.
        send(CacheRouter.getInstance().fetchVoucher(getContext(), cart == null ? "" : cart.getId(), 0, getKeyForCommand()), LOAD_COUPONS);
    }

    private void showCoupons(VoucherList coupons) {
        ApplyVoucherFragment fragment = new ApplyVoucherFragment();
        // With no cart, the coupon screen gets an empty total and an empty applied code.
        String total = cart == null || cart.getOrderTotals() == null ? "" : cart.getOrderTotals().getPayableAmount();
        fragment.setVoucherData(total, coupons, cart == null ? "" : cart.getCouponCode());
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, fragment, "apply_voucher").addToBackStack(null).commit();
    }

    /**
     * From CartListAdapter: 0 moves the item to the wish list, 1 changes its quantity, 2 its size,
     * anything else removes it.
     */
    @Override
    public void onIndexedEvent(int result, Object data) {
        // The adapter must pass the row's ProductDetails as the data; anything else fails this
        // cast.
        final ProductDetails item = (ProductDetails) data;
        switch (result) {
            case 0:
                HashMap<String, String> move = new HashMap<>();
                move.put("id", item.getProductId());
                move.put("skuId", item.getSku());
                move.put("itemId", item.getItemId());
                // The product id is also sent as the tag, which the move response carries back for
                // the pending message.
                move.put("tag", item.getProductId());
                send(CacheRouter.getInstance().moveToWishlist(getContext(), move, getKeyForCommand()), MOVE_TO_WISHLIST);
                break;
            case 1:
                // The dialog index maps straight into this array, so tapping the third row sends
                // quantity "3".
                final String[] quantities = {"1", "2", "3", "4", "5"};
                new AlertDialog.Builder(getActivity()).setTitle(R.string.select_quantity)
                        .setItems(quantities, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                updateItem(item, item.getSku(), quantities[which]);
                            }
                        }).show();
                break;
            case 2:
                // Missing sizes give an empty dialog; picking a size sends that size's sku while
                // keeping the item's current quantity.
                final ArrayList<OptionItem> sizes = item.getSizes() == null ? new ArrayList<OptionItem>() : item.getSizes();
                String[] labels = new String[sizes.size()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = sizes.get(i).getLabel();
                }
                new AlertDialog.Builder(getActivity()).setTitle(R.string.select_size)
                        .setItems(labels, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                updateItem(item, sizes.get(which).getSkuId(), item.getQuantity());
                            }
                        }).show();
                break;
            default:
                HashMap<String, String> remove = new HashMap<>();
                // Removal sends the item both as a JSON body built from its product, sku and item
                // ids and as separate simple_sku and brand fields.
                remove.put("body", AppHelper.buildItemJson(item.getProductId(), item.getSku(), item.getItemId()));
                remove.put("simple_sku", item.getSku());
                remove.put("brand", item.getProductId());
                send(CacheRouter.getInstance().removeProductFromCart(getContext(), remove, getKeyForCommand()), REMOVE_ITEM);
                break;
        }
    }

    /**
     * Quantity and size changes share this one update request: the product id goes as "sku" and
     * the chosen variant as "simple_sku".
     */
    private void updateItem(ProductDetails item, String skuId, String quantity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", item.getProductId());
        params.put("simple_sku", skuId);
        params.put("quantity", quantity);
        send(CacheRouter.getInstance().updateCart(getContext(), params, getKeyForCommand()), UPDATE_ITEM);
    }

    private void send(ChainedRequest request, int requestCode) {
        // The overlay is raised before the request runs, and the request code tags it so
        // onCartResponse can tell which action it answers.
        setLoadingVisible(true);
        request.setCallback(this).setRequestId(requestCode).execute();
    }

    private void setLoadingVisible(boolean loading) {
        // Back handling reads cartReady, so the overlay and this flag must change together.
        cartReady = !loading;
        if (fragmentView != null) {
            // Before the view exists only the flag changes.
            fragmentView.findViewById(R.id.interestial_view).setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    // ItemActionListener: the coupon and out-of-stock screens hand back the cart they changed.
    @Override
    public void onItemAdded(ResponseHolder holder, String source) {
        // A successful coupon or stock change redraws the cart first; a refused one leaves the
        // cart as shown and displays the server's message instead.
        onItemRemoved(holder);
        if (holder != null && holder.getMaxRetries() != 6) {
            // a coupon the server refused: its message
            showErrors(holder);
        }
    }

    @Override
    public void onItemRemoved(ResponseHolder holder) {
        // Only a successful response carrying a cart redraws the bag; anything else is ignored
        // here.
        if (holder != null && holder.getMaxRetries() == 6 && holder.getRawData() instanceof CartData) {
            showCart((CartData) holder.getRawData());
        }
    }

    @Override
    public void onBegin() {
        // Loading start and end from other screens drive the same overlay and ready flag as this
        // fragment's own requests.
        setLoadingVisible(true);
    }

    @Override
    public void onEnd() {
        setLoadingVisible(false);
    }

    @Override
    public void onResumed() {
        // Coming back to the screen clears any overlay left up by an earlier request.
        setLoadingVisible(false);
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        setLoadingVisible(loading);
    }

    @Override
    public void onRetry() {
        // A retry reloads the whole cart rather than repeating the failed action.
        loadCart();
    }

    // ItemTouchListener: the adapter hands over its footer row; its out-of-stock block lists the
    // bag's sold-out lines (the parser's saved items) and opens them.
    @Override
    public void onRowSelected(RecyclerView.ViewHolder item) {
        // Only the footer row with an out-of-stock block is handled; every other row is ignored.
        if (!(item instanceof CartListAdapter.FooterViewHolder) || ((CartListAdapter.FooterViewHolder) item).oosCommBlock == null) {
            return;
        }
        View block = ((CartListAdapter.FooterViewHolder) item).oosCommBlock;
        // The sold-out list comes from the cart's saved items, or is empty before any cart has
        // loaded; the click listener keeps the list as it was when the footer was bound.
        final ArrayList<ProductDetails> soldOut = cart == null ? new ArrayList<ProductDetails>() : cart.getSavedItems();
        // The block is hidden when nothing is sold out, and its label shows the count, for example
        // "(2)" for two saved items.
        block.setVisibility(soldOut.isEmpty() ? View.GONE : View.VISIBLE);
        if (block instanceof TextView) {
            ((TextView) block).setText(getString(R.string.oos_items) + " (" + soldOut.size() + ")");
        }
        block.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openOutOfStock(soldOut);
            }
        });
    }

    private void openOutOfStock(ArrayList<ProductDetails> soldOut) {
        OutOfStockFragment fragment = new OutOfStockFragment();
        Bundle args = new Bundle();
        // The list is copied into a new ArrayList for the arguments bundle before the fragment is
        // stacked over the bag.
        args.putParcelableArrayList("stock_out", new ArrayList<>(soldOut));
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, fragment, "out_of_stock").addToBackStack(null).commit();
    }

    @Override
    public void onRowClear(RecyclerView.ViewHolder item) {
    }
}
