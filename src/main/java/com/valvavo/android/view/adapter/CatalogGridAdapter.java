/*
 * Backs the catalog grid RecyclerView, where each list entry carries its own row type.
 * onCreateViewHolder inflates a product card, header, offer banner, spell-check line, visual
 * filter strip or sale campaign image to match that type. Product cards get their click,
 * shortlist, add-to-bag, show-more and long-press listeners once, when the holder is created. Each
 * listener finds its product through the ItemPosition tag that bindGridItem sets on every bind, so
 * a card must be bound before a tap on it can work. Shortlist, add-to-bag and peek actions share
 * one lastClickTime debounce and hand the work to the hosting CatalogActivity, to which the
 * context is cast. Offer and spell-check rows read the CatalogResponse given to the constructor,
 * while the sale and visual filter rows use values pushed in through setters.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DecodeFormat;
import com.google.android.instantapps.InstantApps;
import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.image.glide.GlideRequestOptions;
import com.valvavo.android.model.CartSummary;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.response.catalog.CatalogProduct;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;
import com.valvavo.android.peek.PeekAction;
import com.valvavo.android.peek.PeekItem;
import com.valvavo.android.peek.PeekViewFragment;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.android.view.activity.DeepLinkActivity;
import com.valvavo.android.view.activity.callbacks.ItemClickListener;
import com.valvavo.android.view.activity.callbacks.Tag;
import com.valvavo.android.view.activity.callbacks.ViewPositionListener;
import com.valvavo.android.view.widget.ProductImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the catalog product grid and its header, offer, spell checker, visual filter and sale campaign rows.
 */
public class CatalogGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VisualFilterAdapter.OnFilterOptionSelectedListener {
    /**
     * Row type codes returned by each CatalogProduct's getViewType and switched on in
     * onCreateViewHolder; STORE_OFFER and OFFER share one layout and holder.
     */
    private static final int SPELLCHECKER = 4;
    private static final int VISUAL_GUIDANCE = 5;
    private static final int SALE_CAMPAIGN = 6;
    private static final int OFFER = 2;
    private static final int STORE_OFFER = 3;
    private static final int NORMAL = 1;
    private static final int GRID_ITEM = 0;
    /**
     * Minimum gap in milliseconds between accepted taps, compared against
     * SystemClock.elapsedRealtime; shared by shortlist, add-to-bag and both peek actions through
     * lastClickTime.
     */
    private static final long TIME_THRESHOLD = 1200;
    /**
     * Backing list, kept by reference from setItems or appendItems, so removing a dismissed offer
     * row also changes the caller's list.
     */
    private List<CatalogProduct> items;
    private Context context;
    private ViewPositionListener shortlistListener;
    private ItemClickListener gridClickListener;
    /**
     * Elapsed-realtime time of the last accepted tap. It is one value for all debounced actions,
     * so a shortlist tap also blocks an add-to-bag tap that comes within 1200 ms.
     */
    private long lastClickTime;
    /**
     * Layout mode, not a row type: the value 1 makes product cards use the single-item layout.
     */
    private int viewType;
    /**
     * Image size in pixels from setItemSize; applied to the image in each new ProductViewHolder
     * and used to build the peek image URL.
     */
    private int itemWidth;
    private int itemHeight;
    private GlideRequestManager imageLoader;
    private CatalogResponse catalogResponse;
    private Tag filterListener;
    /**
     * Re-read from AppHelper on every long press before the peek is shown.
     */
    private boolean peekEnabled = false;
    /**
     * Category sent with the long-press and visual filter analytics events.
     */
    private String trackingCategory = "Catalog|Grid";
    private String featuredStoreUrl;
    /**
     * Read only when a product holder is created, so changing it affects just the holders inflated
     * afterwards.
     */
    private Boolean longPressEnabled = true;
    /**
     * Data for the visual filter row; when null, that row is bound hidden.
     */
    private CartSummary visualFilter;
    /**
     * Cleared once the first pulse animation starts, so the show-more coach plays on at most one
     * card per adapter instance.
     */
    private boolean pulseAnimationPending = true;
    private  String userId;

    /**
     * Stores the listeners and catalog data and gets the image request manager once for the
     * context. Items start null, so the grid is empty until setItems is called.
     */
    public CatalogGridAdapter(Context context, ItemClickListener itemClickListener, Tag filterListener,
                              CatalogResponse catalogResponseData, int mode, ViewPositionListener viewPositionListener) {
        this.viewType = mode;
        this.context = context;
        this.gridClickListener = itemClickListener;
        this.shortlistListener = viewPositionListener;
        this.filterListener = filterListener;
        this.catalogResponse = catalogResponseData;
        userId = AppHelper.getProductImageSize(this.context);
        imageLoader = ImageLoader2.requestManager(context);
    }

    /**
     * Product cards get their listeners here once per holder rather than on each bind; each
     * listener reads the current product from the view's tag. Row types outside the switch fall
     * through to return null.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case GRID_ITEM:
                // Mode 1, from the constructor or setViewType, picks the single-item card layout.
                View view = inflateLayout(parent, isSingleItemLayout() ? R.layout.row_grid_single_item : R.layout.row_grid_item);
                final ProductViewHolder holder = new ProductViewHolder(view, itemWidth, itemHeight);
                holder.shortlistContainer.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // In an instant app the tap asks the user to install instead. The deep
                        // link passed along carries the refine URL when one is set, or the base
                        // link when that URL is blank.
                        if (InstantApps.isInstantApp(context)) {
                            AppHelper.showInstallPrompt((CatalogActivity) context);
                            Intent intent = new Intent(context, DeepLinkActivity.class);
                            if (StringHelper.isBlank(catalogResponse.getRefineData().getUrl())) {
                                intent.setData(Uri.parse("catalogapp://in/"));
                            } else {
                                intent.setData(Uri.parse(AppHelper.appendPathSegments("catalogapp://in/c",
                                        new String[]{catalogResponse.getRefineData().getUrl()})));
                            }
                            InstantApps.showInstallPrompt((CatalogActivity) context, intent, 100, "");
                        } else  if (AppHelper.isNetworkConnected(context)) {
                            // The tag is set in bindGridItem; a missing tag, or one that does not
                            // wrap a CatalogProduct, makes the tap do nothing.
                            if (v.getTag() instanceof ItemPosition &&
                                    ((ItemPosition) v.getTag()).getItem() instanceof CatalogProduct) {
                                CatalogProduct cItem = (CatalogProduct) ((ItemPosition) v.getTag()).getItem();
                                if (!AppHelper.isLoggedIn(context)) {
                                    // Guests are debounced with a reset: a second tap inside the
                                    // window clears lastClickTime, so the third tap passes.
                                    // Example: taps at 5000, 5600 and 5900 ms. The tap at 5000 is
                                    // accepted; 5600 is only 600 ms later, so it is dropped and
                                    // the time is set to 0; 5900 is then 5900 ms from 0 and is
                                    // accepted.
                                    if (Math.abs(SystemClock.elapsedRealtime() - lastClickTime) < TIME_THRESHOLD) {
                                        lastClickTime = 0;
                                        return;
                                    } else {
                                        lastClickTime = SystemClock.elapsedRealtime();
                                    }
                                    // A guest at the local wishlist limit who taps a product not
                                    // yet saved is sent to login, and the product is parked on the
                                    // activity. Tapping an already saved product still toggles it.
                                    // Example: with a limit of 5 and 5 saved SKUs, a new SKU opens
                                    // login, while a saved one is removed.
                                    if (Valvavo.getPendingMessages().size() >= AppHelper
                                            .getWishlistLimit(context) && !Valvavo.getPendingMessages().contains
                                            (cItem.getSku())) {
                                        ((CatalogActivity) context).pendingWishlistProduct = cItem;
                                        AppHelper.openLoginWithMessage(context, context.getResources().
                                                getString(R.string.wish_list_max_limit_dia_text), false);
                                    } else {
                                        // The spinner is shown before toggling;
                                        // showShortlistProgress also marks the product, so later
                                        // binds keep the spinner.
                                        showShortlistProgress(v);
                                        ((CatalogActivity) context).toggleShortlist(cItem);
                                    }
                                } else {
                                    // Logged-in users skip both the debounce and the wishlist
                                    // limit check.
                                    showShortlistProgress(v);
                                    ((CatalogActivity) context).toggleShortlist(cItem);
                                }
                            }
                        } else {
                            Toast.makeText(context,
                                    "Internet not available. Please check your network settings.", Toast.LENGTH_SHORT).
                                    show();
                        }

                    }
                });
                // Only card layouts that contain the add-to-cart button get this listener.
                if (holder.addToCartButton != null) {
                    holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Taps within 1200 ms of the last accepted tap are dropped here
                            // without resetting the time.
                            if (Math.abs(SystemClock.elapsedRealtime() - lastClickTime) < TIME_THRESHOLD) {
                                return;
                            } else {
                                lastClickTime = SystemClock.elapsedRealtime();
                            }
                            if (AppHelper.isNetworkConnected(context)) {
                                CatalogProduct cItem = (CatalogProduct) ((ItemPosition) v.getTag()).getItem();
                                // Reports the card's item view and the product quantity to the
                                // position listener before the activity adds the product to the
                                // bag.
                                if (shortlistListener != null) {
                                    shortlistListener.onViewPosition(holder.itemView, cItem.getQuantity());
                                }
                                ((CatalogActivity) context).addToBag(cItem);
                            } else {
                                Toast.makeText(context,
                                        "Internet not available. Please check your network settings.", Toast.LENGTH_SHORT).
                                        show();
                            }
                        }
                    });
                }


                // Click on Image
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (gridClickListener != null) {
                            // Hides the offer badge through alpha rather than visibility;
                            // bindGridItem restores alpha 1 when the card is next bound with an
                            // offer.
                            if (holder.offerText.getVisibility() == View.VISIBLE)

                            {
                                holder.offerText.setAlpha(0);
                            }
                            CatalogProduct cItem = (CatalogProduct) ((ItemPosition) v.getTag()).getItem();

                            // The clicked item view is passed as the source view, with the NORMAL
                            // code as the last argument.
                            gridClickListener.onItemClick(v, cItem, cItem.getQuantity(), NORMAL);
                        }
                    }
                });

                // click on more
                holder.showMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (gridClickListener != null && v.getTag() instanceof ItemPosition &&
                                ((ItemPosition) v.getTag()).getItem() instanceof CatalogProduct) {
                            CatalogProduct cItem = (CatalogProduct) ((ItemPosition) v.getTag()).getItem();
                            // Records that show-more was tapped; bindGridItem checks this flag to
                            // stop offering the pulsing coach.
                            if (!AppPreferences.getInstance(context).getBoolean("tap_show_more")) {
                                AppPreferences.getInstance(context).setBoolean("tap_show_more", true);
                            }
                            AnalyticsEvents.sendEvent("showme_more", "sku_clicked", cItem.getSku());
                            AnalyticsTracker.trackEvent((Bundle) null, "showme_more", "sku_clicked", cItem.getSku());
                            // The product image, not the button, is passed as the source view,
                            // with 9 as the last argument.
                            gridClickListener.onItemClick(holder.productImage, cItem, cItem.getQuantity(), 9);
                        }
                    }
                });

                // No long press is attached on large screens, or when long press was disabled
                // before this holder was created.
                if (!Valvavo.isLargeScreen && longPressEnabled) {
                    //add long press to holder
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The shortlist container is passed along so the peek wishlist action
                            // can show the spinner on this card.
                            CatalogProduct cItem = (CatalogProduct) ((ItemPosition) v.getTag()).getItem();
                            showPeekPopup(v, cItem, holder.shortlistContainer, parent, holder);
                            // Returning true consumes the long press.
                            return true;
                        }
                    });
                }
                return holder;
            case NORMAL:
                View headerView = inflateLayout(parent, R.layout.row_catalog_header_layout);
                return new HeaderViewHolder(headerView);
            case STORE_OFFER:
            case OFFER:
                View offerView = inflateLayout(parent, R.layout.layout_offer_communication);
                return new OfferViewHolder(offerView);
            case SPELLCHECKER:
                View spellcheckerView = inflateLayout(parent, R.layout.layout_with_spell_checker);
                return new SpellCheckerViewHolder(spellcheckerView);
            case VISUAL_GUIDANCE:
                return new VisualFilterViewHolder(inflateLayout(parent, R.layout.assisted_visual_filter));
            case SALE_CAMPAIGN:
                View saleCmpgView = inflateLayout(parent, R.layout.layout_sale_cmpg);
                return new SaleCmpgViewHolder(saleCmpgView);
        }

        return null;
    }

    /**
     * Builds a peek fragment with Buy Now and wishlist actions for the pressed product, shows it
     * over the activity and reports the pressed view's position. Returns early when the product
     * has a variants list that is empty; a null variants list still shows the popup.
     */
    private void showPeekPopup(final View v, final CatalogProduct cItem, final View shortListIcon, ViewGroup
            parent, final ProductViewHolder holder) {
        if (cItem != null && cItem.getVariants() != null && cItem.getVariants().isEmpty()) {
            return;
        }
        // The action list is fixed when it is created, so the wishlist label reflects the
        // product's saved state at the moment of the long press.
        ArrayList<PeekItem> peekItems = new ArrayList<PeekItem>() {
            {
                add(createBuyNowItem(cItem));
                add(createWishlistItem(cItem, shortListIcon));
            }
        };
        peekEnabled = AppHelper.isPeekOffsetEnabled(context);
        PeekViewFragment peekViewFragment = new PeekViewFragment();
        // When the peek offset setting is on, the tooltip is shifted horizontally.
        if (peekEnabled)
            peekViewFragment.setTooltipXOffset(100);
        peekViewFragment.setPeekItems(peekItems);
        // The display image URL is built from the size given to setItemSize; the raw image URL is
        // passed alongside it.
        String imageUrl = AppHelper.buildImageUrl(context, cItem.getImageUrl(), itemHeight, itemWidth);
        peekViewFragment.setArguments(
                PeekViewFragment.newArguments(cItem.getBrand(), cItem.getName(), imageUrl, cItem.getImageUrl(),
                        cItem.getPrice(), cItem.getSpecialPrice(), cItem.getCurrencyCode()));
        // The parent's context must be a FragmentActivity for this cast, and an Activity for the
        // show call below.
        FragmentManager fragmentManager = ((FragmentActivity) parent.getContext()).getSupportFragmentManager();
        AnalyticsTracker
                .trackEvent(null, trackingCategory, "Long Press", "Product Display", null);
        peekViewFragment.show((Activity) parent.getContext(), fragmentManager, "PEEK_FRAGMENT");
        ViewPositionListener listener = shortlistListener;
        if (listener != null) {
            listener.onViewPosition(v, cItem.getQuantity());
        }
    }

    /**
     * Buy Now action: it logs the event before the debounce check, so even dropped taps are
     * tracked, then adds the product to the bag if the device is online.
     */
    private PeekItem createBuyNowItem(final CatalogProduct cItem) {
        return new PeekItem("Buy Now", R.drawable.btn_peek_cart, new PeekAction() {
            @Override
            public void perform() {
                AnalyticsTracker
                        .trackEvent(null, trackingCategory, "Long Press", "Add To Bag", null);
                if (Math.abs(SystemClock.elapsedRealtime() - lastClickTime) < TIME_THRESHOLD) {
                    return;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                }

                if (AppHelper.isNetworkConnected(context)) {
                    ((CatalogActivity) context).addToBag(cItem);

                } else {
                    Toast.makeText(context,
                            "Internet not available. Please check your network settings.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The label and icon are chosen when the peek opens: the remove wording and active icon are
     * used when the SKU is already in the saved set.
     */
    private PeekItem createWishlistItem(final CatalogProduct cItem, final View shortListIcon) {
        String text = "Add to wishlist";
        int image;
        if (Valvavo.getPendingMessages().contains(cItem.getSku())) {
            text = "Remove from Wishlist";
            image = R.drawable.btn_peek_wishlist_active;
        } else {
            image = R.drawable.btn_peek_wishlist;
        }

        return new PeekItem(text, image, new PeekAction() {
            @Override
            public void perform() {
                AnalyticsTracker
                        .trackEvent(null, trackingCategory, "Long Press", "Save For Later", null);
                if (AppHelper.isNetworkConnected(context)) {
                    // Follows the same guest debounce and limit rules as the card's shortlist tap,
                    // except that here the toggle runs before the spinner is shown.
                    if (!AppHelper.isLoggedIn(context)) {
                        if (Math.abs(SystemClock.elapsedRealtime() - lastClickTime) < TIME_THRESHOLD) {
                            lastClickTime = 0;
                            return;
                        } else {
                            lastClickTime = SystemClock.elapsedRealtime();
                        }
                        if (Valvavo.getPendingMessages().size() >= AppHelper
                                .getWishlistLimit(context) && !Valvavo.getPendingMessages().contains
                                (cItem.getSku())) {
                            ((CatalogActivity) context).pendingWishlistProduct = cItem;
                            AppHelper.openLoginWithMessage(context, context.getResources().
                                    getString(R.string.wish_list_max_limit_dia_text), false);
                        } else {
                            ((CatalogActivity) context).toggleShortlist(cItem);
                            showShortlistProgress(shortListIcon);
                        }
                    } else {
                        ((CatalogActivity) context).toggleShortlist(cItem);
                        showShortlistProgress(shortListIcon);
                    }
                } else {
                    Toast.makeText(context,
                            "Internet not available. Please check your network settings.", Toast.LENGTH_SHORT).
                            show();
                }

            }
        });
    }

    /**
     * Takes effect only for product holders created after the call.
     */
    public void setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
    }

    /**
     * Dispatches on the holder's class to the matching bind method; header holders get no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            bindGridItem(productViewHolder, position);
        } else if (holder instanceof OfferViewHolder || holder instanceof EmptyViewHolder) {
            bindOffer((OfferViewHolder) holder, position);
        } else if (holder instanceof SpellCheckerViewHolder) {
            bindSpellChecker((SpellCheckerViewHolder) holder);
        } else if (holder instanceof VisualFilterViewHolder) {
            bindVisualFilter((VisualFilterViewHolder) holder);
        } else if (holder instanceof SaleCmpgViewHolder) {
            bindSaleCmpg((SaleCmpgViewHolder) holder);
        }
    }

    /**
     * Null-safe: returns 0 before setItems has supplied a list.
     */
    @Override public int getItemCount() {
        if (items == null || items.size() == 0) {
            return 0;
        }
        return items.size();
    }

    /**
     * Each product carries its own row type, so headers and banners are ordinary list entries and
     * count toward positions.
     */
    @Override public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Fills a product card and refreshes the ItemPosition tags that the listeners from
     * onCreateViewHolder depend on. The adapter position is also written back into the product.
     */
    private void bindGridItem(final ProductViewHolder holder, int position) {
        final CatalogProduct cItem = items.get(position);
        cItem.setPosition(position);

        holder.brandName.setText(cItem.getBrand());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString src = new SpannableString(cItem.getName());
        // The name is wrapped in a custom typeface span that covers the whole string.
        src.setSpan(new CustomTypefaceSpan(3), 0, src.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(src);
        holder.itemName.setText(builder);

        bindPrice(holder.price, cItem);

        // A reveal price wins when present. Otherwise the guess-the-price prompt shows if both the
        // feature and the product allow it; in every other case both views are hidden.
        SpannableStringBuilder revealPriceText = buildRevealPrice(cItem);
        if (revealPriceText != null && !StringHelper.isBlank(revealPriceText.toString())) {
            holder.revealPrice.setText(revealPriceText);
            holder.revealPrice.setVisibility(View.VISIBLE);
        } else {
            if (AppHelper.isGuessThePriceEnabled(context) && cItem.isGuessThePrice()) {
                holder.revealPrice.setVisibility(View.VISIBLE);

                // The prompt title is set only when configured; if it is blank, the reveal view
                // keeps whatever text it last had.
                if (!StringHelper
                        .isBlank(AppHelper.getCommonDataValue(context, "gtp_catalog_title"))) {
                    holder.revealPrice.setText(
                            AppHelper.getCommonDataValue(context, "gtp_catalog_title"));
                }
                holder.guessPrice.setVisibility(View.VISIBLE);
            } else {
                holder.revealPrice.setVisibility(View.GONE);
                holder.guessPrice.setVisibility(View.GONE);
            }

        }

        // The reload is skipped when the holder already shows this URL, compared
        // case-insensitively, so rebinding the same product does not fetch the image again.
        holder.productImage.setTag(cItem.getImageUrl());
        if (!cItem.getImageUrl().equalsIgnoreCase(holder.productImage.getImageUrl())) {
            loadImage(AppHelper.buildCatalogImageUrl(cItem.getImageUrl(), holder.productImage, context), holder.productImage);
            holder.productImage.setImageUrl(cItem.getImageUrl());
        }

        // Alpha is reset to 1 because the item click listener fades the badge to 0.
        if (cItem.hasOffer() && !StringHelper.isBlank(cItem.getOfferText())) {
            holder.offerText.setAlpha(1);
            holder.offerText.setVisibility(View.VISIBLE);
            holder.offerText.setText(cItem.getOfferText().toUpperCase());
            holder.offerText.setBackgroundResource(R.drawable.offer_backgroud);
        } else {
            holder.offerText.setVisibility(View.GONE);
        }

        holder.showMoreButton.setTag(new ItemPosition(cItem, position));

        // The coach pulses only when all of these hold: the coach is enabled, show-more has never
        // been tapped, the launch count is below 3, and no earlier card has used the one-time
        // flag.
        if (context != null && pulseAnimationPending && AppHelper
                .isShowMoreCoachEnabled(context) && !AppPreferences.getInstance(
                context).getBoolean("tap_show_more")
                && (AppPreferences.getInstance(context)
                .getInt("launch_count") < 3)) {
            pulseAnimationPending = false;
            Animation pulse = AnimationUtils
                    .loadAnimation(context, R.anim.pulse);
            // The animation repeats 50 times after its first run; the listener keeps the coach
            // visible during repeats and hides it at the end.
            pulse.setRepeatCount(50);
            holder.showMoreCoach.startAnimation(pulse);
            pulse.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    holder.showMoreCoach.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.showMoreCoach.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    holder.showMoreCoach.setVisibility(View.VISIBLE);
                }
            });
        } else {
            holder.showMoreCoach.setVisibility(View.GONE);
        }
        // Shortlist and add-to-cart tags must be set on every bind, because recycled holders keep
        // the listeners attached at creation.
        holder.shortlistContainer.setTag(new ItemPosition(cItem, position));
        if(holder.addToCartButton != null ) {
             holder.addToCartButton.setTag(new ItemPosition(cItem, position));
        }
        // A product marked by showShortlistProgress keeps its spinner until its SKU appears in the
        // saved set. A product already in that set shows the icon even while it is still marked.
        if(cItem.getShortlistState() == AppConstants.defaultMode && !Valvavo.getPendingMessages()
                .contains(cItem.getSku())){
            holder.shortlistProgress.setVisibility(View.VISIBLE);
            holder.shortlistIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.shortlistIcon.setVisibility(View.VISIBLE);
            holder.shortlistProgress.setVisibility(View.GONE);
        }
        // Filled icon for saved SKUs, outline icon otherwise.
        if (Valvavo.getPendingMessages().contains(cItem.getSku())) {
            holder.shortlistIcon.setImageResource(R.drawable.ic_cat_wishlist_added);
        } else {
            holder.shortlistIcon.setImageResource(R.drawable.ic_cat_wishlist);
        }
        // Transition names include the position, so each card's image name is unique within the
        // grid.
        if (FeatureFlags.supportsTransitions()) {
            holder.productImage.setTransitionName("img" + position);
        }
        // Only interest levels 1 to 3 show an icon. The shown event is sent once per product
        // object, because the tracked flag is stored on the product itself.
        if (cItem.getInterestLevel() > 0 && cItem.getInterestLevel() < 4 && AppHelper.isInterestIndicatorEnabled(context)) {
            holder.sellingIndicator.setImageResource(AppHelper.getTrendingIcon(cItem.getInterestLevel(), true));
            holder.sellingIndicator.setVisibility(View.VISIBLE);
            if (!cItem.isIndicatorTracked()) {
                AnalyticsEvents.sendEvent("interest_indicator", "indicator_shown", cItem.getInterestLevel());
                cItem.setIndicatorTracked(true);
            }
        } else {
            holder.sellingIndicator.setVisibility(View.GONE);
        }

        // Item view tag, read by the click and long-press listeners.
        holder.itemView.setTag(new ItemPosition(cItem, position));
    }

    /**
     * Hides the coach when a holder is recycled, so a reused holder does not show it for another
     * product.
     */
    @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).showMoreCoach.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the campaign image when a featured store URL has been set and hides it otherwise;
     * ImageLoader2 is given the default sale drawable for this load.
     */
    private void bindSaleCmpg(final SaleCmpgViewHolder holder) {
        if (!StringHelper.isBlank(featuredStoreUrl)) {
            holder.image.setVisibility(View.VISIBLE);
            if (!StringHelper.isBlank(featuredStoreUrl)) {
                // A value that does not start with "http" is treated as a name under the
                // featured-store path. The result is kept in a local variable.
                String storeUrl = featuredStoreUrl;
                if (!storeUrl.toLowerCase().startsWith("http")) {
                    storeUrl =
                            "/cms/mobileApp/PLATFORM/RESOLUTION/featured_store/" + storeUrl;
                }
                String featuredStoreImageUrl =
                        AppHelper.buildImageUrlForView(storeUrl, holder.image, context);
                ImageLoader2.load(imageLoader, featuredStoreImageUrl, holder.image,
                        R.drawable.sale_cmpg_default);
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the offer banner from the catalog response. With a coupon code, the code is
     * highlighted between spaces with a scissor icon; without one, the plain offer text is shown.
     */
    private void bindOffer(OfferViewHolder holder, int position) {
        if (getCatalogData().hasCouponCode()) {
            holder.offerText.setText(AppHelper
                            .highlightTextWithIcon(context, getCatalogData().getOfferText(), " " + getCatalogData().getCouponCode() + " ",
                                    R.drawable.scissor, holder.offerText.getTextSize(), getCatalogData().getHighlightColor()),
                    TextView.BufferType.SPANNABLE);
        } else {
            holder.offerText.setText(getCatalogData().getOfferText());
        }
        holder.offerText.setTag(getCatalogData().getOfferText());
        // A custom movement method turns taps on the offer text into listener calls with 4 as the
        // last argument.
        holder.offerText.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                // Only finger-up is handled; other actions fall through to return false.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts the touch point from view coordinates to text layout coordinates by
                    // removing padding and adding scroll, then maps it to a character offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A color span at the tapped offset means the highlighted text was hit: the
                    // listener gets 0 and the touch is consumed. Any other tap passes 1 and
                    // returns false.
                    ForegroundColorSpan[] link =
                            buffer.getSpans(off, off, ForegroundColorSpan.class);

                    if (link.length != 0) {
                        if (link[0] instanceof ForegroundColorSpan) {
                            gridClickListener.onItemClick(widget, null, 0, 4);
                            return true;
                        } else {
                            gridClickListener.onItemClick(widget, null, 1, 4);
                            return false;
                        }
                    } else {
                        gridClickListener.onItemClick(widget, null, 1, 4);
                    }
                }
                return false;
            }
        });


        // The bind position is stored on the button; the full data-set change after a removal
        // rebinds every row, so the remaining tags are refreshed.
        holder.dismissButton.setTag(position);
        holder.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The cast to int makes this call List.remove(int), which removes by index, rather
                // than the remove(Object) overload.
                items.remove((int) v.getTag());
                gridClickListener.onItemClick(v, null, 0, 8);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns an empty string when there is no spell-check term. Otherwise it joins the term, the
     * search message and the corrected term. Example: term shoos, message not found and corrected
     * term shoes give "shoos not found  , Showing results for shoes".
     */
    private String buildSearchSummary() {
        StringBuilder textBuilder = new StringBuilder();
        if (getCatalogData().getSpellCheck() != null && !TextUtils
                .isEmpty(getCatalogData().getSpellCheck())) {
            String searchedTerm = getCatalogData().getSpellCheck();
            textBuilder = new StringBuilder(searchedTerm);
            textBuilder.append(" " + getCatalogData().getSearchMessage());
            textBuilder.append("  , Showing results for " + getCatalogData().getCorrectedTerm());
        }
        return textBuilder.toString();
    }

    private void bindSpellChecker(SpellCheckerViewHolder spellCheckerViewHolder) {
        String showingResultsText = buildSearchSummary();
        // Only the text before the first <br> is shown, rendered as HTML; an empty summary yields
        // one empty part, so the line is blank.
        String[] searchResults = showingResultsText.split("<br>");
        spellCheckerViewHolder.resultsText.setText(Html.fromHtml(searchResults[0]));
    }

    /**
     * Hides the row when no visual filter data was set. Otherwise it tracks the impression on each
     * bind, fills the title, and attaches a fresh option adapter that reports picks back through
     * this adapter.
     */
    private void bindVisualFilter(VisualFilterViewHolder holder) {
        if (visualFilter == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        AnalyticsTracker.trackEvent((Bundle) null, trackingCategory, "Visual Filter Shown", visualFilter
                .getTitle());
        AnalyticsEvents.sendEvent("visual_filters", "shown|" + visualFilter
                .getTitle(), catalogResponse.getTrackingLabel());
        // The title is replaced only when remote config supplies messages. In the template,
        // {FILTER} becomes "category" for the facet_category title, or the lowercased
        // shipping-info label otherwise. Example: the label Color with the default template gives
        // "Do you want help with color ?".
        if(context != null && RemoteConfig.getInstance(context) != null && RemoteConfig.getInstance(context).getMessages() != null
                && RemoteConfig.getInstance(context).getMessages().getCommonDataValue("vis_fltr_txt", "Do you want help with {FILTER} ?") != null) {
            String txt = RemoteConfig.getInstance(context).getMessages().getCommonDataValue("vis_fltr_txt", "Do you want help with {FILTER} ?");
            String filterType = visualFilter.getTitle().equals("facet_category") ? "category" : visualFilter.getShippingInfo().getLabel();
            txt = txt.replace("{FILTER}", filterType.toLowerCase());
            holder.title.setText(txt);
        }

        // A new adapter is built on each bind, with this adapter as its selection listener.
        VisualFilterAdapter visualFilterAdapter = new VisualFilterAdapter(visualFilter, context, this);
        holder.filterList.setAdapter(visualFilterAdapter);
        holder.filterList.setVisibility(View.VISIBLE);
        holder.knowMoreButton.setVisibility(View.GONE);
        holder.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gridClickListener != null) {
                    gridClickListener.onItemClick(visualFilter.getShippingInfo());
                }
            }
        });
    }

    /**
     * Forwards an option chosen in the visual filter list to the grid click listener.
     */
    @Override
    public void onFilterOptionSelected(RefineAttribute refineAttribute, FilterOption options){
        gridClickListener.onItemClick(refineAttribute, options);
    }

    /**
     * Loads the URL into the view with catdef as the error image. When enabled, RGB_565 decoding
     * uses two bytes per pixel instead of four.
     */
    private void loadImage(String url, ImageView img) {
        GlideRequestOptions requestOptions = ImageLoader2.createErrorOptions(R.drawable.catdef);
        if (AppHelper.isRgb565Enabled(context)) {
            requestOptions.format(DecodeFormat.PREFER_RGB_565);
        }
        ImageLoader2.load(imageLoader, img, requestOptions, url);
    }

    /**
     * Replaces the context used by binders and listeners; existing click handlers read this field
     * when they run, so they pick up the new value.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Changes the layout mode for holders created afterwards; existing cards keep the layout they
     * were inflated with.
     */
    public void setViewType(int mode) {
        this.viewType = mode;
    }

    private int getViewType() {
        return viewType;
    }

    /**
     * Must be called before product holders are created, because ProductViewHolder applies the
     * size in its constructor; until then both values are 0.
     */
    public void setItemSize(int viewHeight, int viewMeasuredWidth) {
        this.itemHeight = viewHeight;
        this.itemWidth = viewMeasuredWidth;
    }

    /**
     * Payload binds get no separate handling; the base class routes them to the two-argument
     * onBindViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void setItems(List<CatalogProduct> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Swaps in the full list and reports previousCount rows as inserted, ending at the end of the
     * list. Example: a 30-item list with previousCount 10 reports 10 insertions starting at
     * position 20.
     */
    public void appendItems(List<CatalogProduct> items, int previousCount) {
        this.items = items;
        notifyItemRangeInserted(items.size() - previousCount, previousCount);
    }

    /**
     * Inflates with attachToRoot false, so RecyclerView attaches the view itself while the layout
     * params still come from the parent.
     */
    private View inflateLayout(ViewGroup parent, int resId) {
        return LayoutInflater.from(parent.getContext())
                .inflate(resId, parent, false);
    }

    private boolean isSingleItemLayout() {
        return getViewType() == 1;
    }

    /**
     * Shows the spinner and hides the icon by looking both up in the tapped view's parent. It then
     * marks the product with the default shortlist state, so bindGridItem keeps the spinner on
     * rebind. The view's tag must be an ItemPosition wrapping a CatalogProduct.
     */
    private void showShortlistProgress(View view) {
        ((View) view.getParent())
                .findViewById(R.id.image_shortlist_progress_catalog).setVisibility(View.VISIBLE);
        ((View) view.getParent())
                .findViewById(R.id.addToShortListImgview).setVisibility(View.INVISIBLE);
        CatalogProduct product = (CatalogProduct) ((ItemPosition) view.getTag()).getItem();
        product.setShortlistState(AppConstants.defaultMode);
    }

    public CatalogResponse getCatalogData() {
        return catalogResponse;
    }


    /**
     * Builds the price line. When a special-price flag is set and is not "0", the special price is
     * shown large and dark, followed by the regular price struck through in gray. Otherwise the
     * regular price alone is shown large and dark. A currency code, if any, is appended in red.
     * Example: price 999, special price 699 and flag 1 give "Rs.699  Rs.999  ", with the second
     * price struck through.
     */
    private void bindPrice(final TextView priceTextView, CatalogProduct catalogProduct) {
        // Large screens use a smaller fixed pixel text size.
        if (Valvavo.isLargeScreen) {
            priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_12));
        }
        String price = catalogProduct.getPrice();
        String specialPrice = catalogProduct.getSpecialPrice();
        String currencyCode = catalogProduct.getCurrencyCode();

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        price = "Rs." + price;
        specialPrice = "Rs." + specialPrice;
        boolean isCurrency = false;

        if (!StringHelper.isBlank(specialPrice) && !StringHelper.isBlank(catalogProduct.getSpecialPriceFlag())
                && !catalogProduct.getSpecialPriceFlag().equalsIgnoreCase("0")) {
            SpannableString src = new SpannableString(specialPrice);
            src.setSpan(new CustomTypefaceSpan(2), 0, specialPrice.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            src.setSpan(
                    new ForegroundColorSpan(
                            context.getResources().getColor(R.color.text_color_22)), 0,
                    specialPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            src.setSpan(new AbsoluteSizeSpan(
                            context.getResources().getDimensionPixelSize(R.dimen.text_size_13)), 0,
                    specialPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Two spaces separate each part of the price line.
            builder.append(src).append("  ");
            isCurrency = true;
        }
        if (isCurrency && !StringHelper.isBlank(price)) {
            SpannableString src = new SpannableString(price);
            src.setSpan(new StrikethroughSpan(), 0, price.length(), 0);
            src.setSpan(new CustomTypefaceSpan(3), 0, price.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            src.setSpan(
                    new ForegroundColorSpan(
                            context.getResources().getColor(R.color.text_color_99)), 0,
                    price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(src).append("  ");
        } else if (isCurrency == false && !StringHelper.isBlank(price)) {
            SpannableString src = new SpannableString(price);
            src.setSpan(new CustomTypefaceSpan(2), 0, price.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            src.setSpan(
                    new ForegroundColorSpan(
                            context.getResources().getColor(R.color.text_color_22)), 0,
                    price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            src.setSpan(new AbsoluteSizeSpan(
            context.getResources().getDimensionPixelSize(R.dimen.text_size_13)), 0,
            price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(src).append("  ");
        }
        if (!StringHelper.isBlank(currencyCode)) {
            SpannableString src = new SpannableString(currencyCode);
            src.setSpan(new CustomTypefaceSpan(3), 0, currencyCode.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            src.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0,
                    currencyCode.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(src);
        }
        priceTextView.setText(builder);
    }

    /**
     * Returns null when the reveal price is not positive or the label is empty, which bindGridItem
     * treats as having no reveal price. Otherwise it returns the gray label, two spaces, then the
     * price in orange prefixed with "Rs. " and formatted by AppHelper.formatDouble.
     */
    private SpannableStringBuilder buildRevealPrice(CatalogProduct catalogProduct) {
        if (catalogProduct.getRevealPrice() <= 0d || TextUtils.isEmpty(catalogProduct.getRevealLabel())) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        SpannableString src = new SpannableString(catalogProduct.getRevealLabel());
        src.setSpan(new CustomTypefaceSpan(3), 0, catalogProduct.getRevealLabel().length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        src.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_99)),
                0, catalogProduct.getRevealLabel().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(src).append("  ");

        double revealPrice = catalogProduct.getRevealPrice();
        String revealPriceWithCurrency = "Rs. " + AppHelper.formatDouble(Double.valueOf(revealPrice));
        src = new SpannableString(revealPriceWithCurrency);
        src.setSpan(new CustomTypefaceSpan(1), 0, revealPriceWithCurrency.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        src.setSpan(
                new ForegroundColorSpan(
                        context.getResources().getColor(R.color.primary_orange)), 0,
                revealPriceWithCurrency.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(src);

        return builder;
    }

    /**
     * Takes effect at the next bind of the visual filter row; no change notification is sent here.
     */
    public void setVisualFilter(CartSummary visualFilter) {
        this.visualFilter = visualFilter;
    }
    /**
     * Takes effect at the next bind of the sale campaign row; no change notification is sent here.
     */
    public void setFeaturedStoreUrl(String featuredStoreUrl) {
        this.featuredStoreUrl = featuredStoreUrl;
    }

    /**
     * Holder for the visual filter row; its option list scrolls horizontally.
     */
    static class VisualFilterViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView filterList;
        private TextView title;
        private View knowMoreButton;
        private View filterButton;
        public VisualFilterViewHolder(View view) {
            super(view);
            filterList = (RecyclerView) view.findViewById(R.id.rc);
            title = (TextView) view.findViewById(R.id.title);
            filterList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false) );
            knowMoreButton = view.findViewById(R.id.btn_know_more);
            filterButton = view.findViewById(R.id.btn_filter);
        }
    }

    /**
     * Holder for the spell-check row; only resultsText is filled by bindSpellChecker.
     */
    static class SpellCheckerViewHolder extends RecyclerView.ViewHolder {
        public CustomFontTextView resultsText;
        public CustomFontTextView searchInsteadText;
        public View container;

        public SpellCheckerViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.spellchecker_container);
            resultsText = (CustomFontTextView) view
                    .findViewById(R.id.txtv_spell_checker_showing_result);
            searchInsteadText = (CustomFontTextView) view
                    .findViewById(R.id.txtv_spell_checker_search_instead);
        }
    }


    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        protected EmptyViewHolder() {
            super(null);
        }
    }

    /**
     * Holder for the sale campaign image row.
     */
    static class SaleCmpgViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public SaleCmpgViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.im_cmpg);
        }
    }


    /**
     * Holder for offer rows of both the OFFER and STORE_OFFER types.
     */
    static class OfferViewHolder extends RecyclerView.ViewHolder {
        public CustomFontTextView offerText;
        public ImageView dismissButton;

        public OfferViewHolder(View view) {
            super(view);
            offerText = (CustomFontTextView) view.findViewById(R.id.txtv_offer);
            dismissButton = (ImageView) view.findViewById(R.id.btn_dismiss);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    // view holder for grid_item
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public ProductImageView productImage;

        public CustomFontTextView brandName;

        public CustomFontTextView itemName;

        public CustomFontTextView price;

        public TextView revealPrice;

        public ImageView guessPrice;

        public ImageView shortlistIcon;

        public ProgressBar shortlistProgress;

        public CustomFontTextView offerText;

        public CustomFontButton addToCartButton;

        public ImageView sellingIndicator;

        public FrameLayout shortlistContainer;
        public View showMoreButton;
        public View showMoreCoach;
        /**
         * Sizes the product image to the width and height from setItemSize before any image loads.
         * The add-to-cart button is looked up by id and can be absent from a layout, which the
         * adapter checks for null.
         */
        public ProductViewHolder(View view, int width, int height) {
            super(view);
            brandName = (CustomFontTextView) view.findViewById(R.id.txtBrandName);
            itemName = (CustomFontTextView) view.findViewById(R.id.txtItemName);
            price = (CustomFontTextView) view.findViewById(R.id.txtPrice);
            productImage = (ProductImageView) view.findViewById(R.id.imgItemPic);
            revealPrice = (TextView) view.findViewById(R.id.txtRevealPrice);
            guessPrice = (ImageView) view.findViewById(R.id.txtGuessPrice);
            ViewGroup.LayoutParams params = productImage.getLayoutParams();
            params.height = height;
            params.width = width;
            productImage.setLayoutParams(params);
            shortlistIcon = (ImageView) view.findViewById(R.id.addToShortListImgview);
            shortlistProgress = (ProgressBar) view
                    .findViewById(R.id.image_shortlist_progress_catalog);
            offerText = (CustomFontTextView) view.findViewById(R.id.txtOffer);
            addToCartButton = (CustomFontButton) view.findViewById(R.id.btn_add_to_cart_catalog);
            sellingIndicator = (ImageView) view.findViewById(R.id.iv_sellingIndicator);
            shortlistContainer = (FrameLayout) view.findViewById(R.id.fl_shortList);
            showMoreButton = view.findViewById(R.id.bt_show_more);

            // The show-more button is visible only when remote config's isFeatureDisabled returns
            // true, and hidden otherwise.
            if (RemoteConfig.getInstance(view.getContext()).isFeatureDisabled()) {
                showMoreButton.setVisibility(View.VISIBLE);
            } else {
                showMoreButton.setVisibility(View.GONE);
            }

            showMoreCoach = view.findViewById(R.id.show_more_coach);
        }
    }


}
