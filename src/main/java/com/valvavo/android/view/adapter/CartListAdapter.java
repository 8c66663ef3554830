/*
 * Drives the cart's RecyclerView. Position 0 is a header row, positions 1 through items.size()
 * each show one ProductDetails, and the footer follows them. The header and footer holders are
 * handed to the host's ItemTouchListener to fill. onBindViewHolder fills each product row from its
 * item and chooses one of three layouts by the warehouse value's first letter: a static offer
 * layout, a plain product layout, or a product layout with a vendor offer line. Row taps,
 * long-press peeks and the overflow popup menu all report back through
 * IndexedEventListener.onIndexedEvent with an action code and the item, alongside analytics calls.
 * Because holders are recycled, many bind steps set views back to visible as well as hiding them,
 * so a row does not keep state left by another kind of row.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.voucher.ProductDetails;
import com.valvavo.android.peek.PeekAction;
import com.valvavo.android.peek.PeekItem;
import com.valvavo.android.peek.PeekViewFragment;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.CartFillerViewHolder;
import com.valvavo.android.view.activity.CatalogActivity;
import com.valvavo.android.view.activity.ProductDetailsActivity;
import com.valvavo.android.view.activity.callbacks.IndexedEventListener;
import com.valvavo.android.view.widget.CartPopupMenu;
import com.valvavo.android.view.widget.CustomInderminateOrangeProgressBar;

import java.util.ArrayList;

/**
 * CartList adapter
 */
public class CartListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives row actions as an action code plus the item. The codes used in this adapter are 0,
     * 1, 2 and 4, sent from the peek items and the popup menu.
     */
    private IndexedEventListener actions;
    /**
     * Created on the first overflow-menu tap and reused for every later one; only its tag changes
     * between shows.
     */
    private CartPopupMenu popupMenu;
    /**
     * The caller's list is kept as given. Adapter position p shows items.get(p - 1) because
     * position 0 is the header, so the list index and the adapter position always differ by one.
     */
    ArrayList<ProductDetails> items;
    final private String peekFragmentTag = "PEEK_FRAGMENT";
    private LayoutInflater inflater;
    private Activity activity;
    private String source;
    /**
     * The same object as actions, cast in the constructor. It receives the header and footer
     * holders so the host can fill them.
     */
    private ItemTouchListener listener;
    /**
     * While this is set, the next row tap only hides this view and clears the field instead of
     * opening the product page.
     */
    private View peekView;
    private String screenName;
    /**
     * Optional. When set, it is asked to create a bundle just before the catalog screen opens from
     * a vendor offer line.
     */
    private com.valvavo.android.view.activity.callbacks.AnalyticsTracker callback;
    /**
     * Glide request manager bound to the activity, shared by every image load in this adapter
     * through ImageLoader2.
     */
    private GlideRequestManager imageLoader;

    /**
     * The actions object must also implement ItemTouchListener, or the cast below throws
     * ClassCastException. setItems also calls notifyDataSetChanged, so building the adapter
     * already requests a full rebind. The image loader is obtained last, from the same activity.
     */
    public CartListAdapter(Activity activity,
            IndexedEventListener actions, ArrayList<ProductDetails> items, String screenName) {
        this.activity = activity;
        this.actions = actions;
        listener = (ItemTouchListener) actions;
        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        setItems(items);
        this.screenName=screenName;
        setScreenName(screenName);
        imageLoader = ImageLoader2.requestManager(activity);
    }

    /**
     * Replaces the backing list reference and redraws every row, header and footer included. A
     * null list would make getItemCount throw on the next layout pass.
     */
    public void setItems(ArrayList<ProductDetails> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setScreenName(String screenName){
        this.screenName=screenName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCallback(com.valvavo.android.view.activity.callbacks.AnalyticsTracker callback){
        this.callback=callback;
    }

    /**
     * There are two rows beyond the items: the header at 0 and the footer at items.size() + 1. An
     * empty cart still yields 2, so only the header and footer are shown.
     */
    @Override public int getItemCount() {
        return items.size() + 2;
    }

    /**
     * Inflates a layout for the type given by getItemViewType. The footer and header holders are
     * passed to the ItemTouchListener right after creation, through onRowSelected and onRowClear,
     * so the host can set them up. Type 1 and any unlisted value fall through to the product row
     * layout.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.card_list_footer, parent, false);
            FooterViewHolder footerViewHolder = new FooterViewHolder(view);
            listener.onRowSelected(footerViewHolder);
            return footerViewHolder;
        } else if (viewType == 0) {
            View view = inflater.inflate(R.layout.cart_list_static_offer_header, parent, false);
            StaticHeaderViewHolder staticHeaderViewHolder = new StaticHeaderViewHolder(view);
            listener.onRowClear(staticHeaderViewHolder);
            return staticHeaderViewHolder;
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.layout_cart_filler, parent, false);
            // Filler rows get their own holder, built with the parent's context.
            return new CartFillerViewHolder(view, parent.getContext());
        } else {
            View view = inflater.inflate(R.layout.single_row_cart, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    /**
     * Only the footer and product rows are bound here. The header holder is neither, so position 0
     * passes through both branches untouched.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == items.size() + 1) {
            // The footer goes to onRowSelected on every bind, as well as once at creation, so the
            // host sees it again each time it is rebound.
            ItemTouchListener listener = this.listener;
            if (listener != null) {
                listener.onRowSelected(holder);
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Both dividers are hidden first so a recycled holder starts from a known state. The
            // item divider is then shown on every product row except the last.
            itemViewHolder.cardDivider.setVisibility(View.GONE);
            itemViewHolder.itemDivider.setVisibility(View.GONE);

            // Position 1 maps to index 0. With three items, positions 1 to 3 are products, and
            // only position 3 hides the item divider.
            final ProductDetails item = items.get(position - 1);
            if (position == items.size()) {
                itemViewHolder.itemDivider.setVisibility(View.GONE);
            } else {
                itemViewHolder.itemDivider.setVisibility(View.VISIBLE);
            }

            // getWarehouse must not be null, because each branch calls startsWith on it. Rows
            // starting with "o" are static offers. Their click, long-click and menu listeners and
            // their tags are cleared, because a holder recycled from a product row would otherwise
            // keep them.
            if (item.getWarehouse().startsWith("o")) {
                itemViewHolder.itemParent.setOnClickListener(null);
                itemViewHolder.itemParent.setOnLongClickListener(null);
                itemViewHolder.itemParent.setTag(null);
                itemViewHolder.menuImage.setOnClickListener(null);
                itemViewHolder.menuImage.setTag(null);
                itemViewHolder.offerLayout.setVisibility(View.GONE);
                itemViewHolder.comboAppliedLayout.setVisibility(View.GONE);
                bindOfferRow(itemViewHolder, item);
            } else if (item.getWarehouse().startsWith("n")) {
                itemViewHolder.offerLayout.setVisibility(View.GONE);
                itemViewHolder.comboAppliedLayout.setVisibility(View.GONE);
                bindItemInteractions(itemViewHolder, item, position);

            } else {
                // Any other warehouse value gets the product bindings and, below them, an optional
                // vendor offer line.
                bindItemInteractions(itemViewHolder, item, position);

                // Check for vendor strings
                if (!StringHelper.isBlankOrNa(item.getVendor())) {

                    // The vendor value is rendered as HTML and coloured text_color_33. It is
                    // followed by a space and the view_offer label, drawn in the offer colour with
                    // font 2.
                    String offerText = item.getVendor();

                    SpannableStringBuilder mybuilder = new SpannableStringBuilder();
                    SpannableString part1 = new SpannableString(Html.fromHtml(offerText));
                    part1.setSpan(new ForegroundColorSpan(
                            activity.getResources().getColor(R.color.text_color_33)), 0, part1.length(), 0);

                    mybuilder.append(part1);

                    SpannableString part2 = new SpannableString(" " + activity.getString(R.string.view_offer));
                    part2.setSpan(new ForegroundColorSpan(
                            activity.getResources().getColor(R.color.offers_row_middle_text_color)), 0, part2.length(), 0);
                    part2.setSpan(new CustomTypefaceSpan(2), 0, part2.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    mybuilder.append(part2);

                    // The card divider above the offer appears only for an item that is both
                    // backordered and available and is not the first product row (position 1).
                    if (item.isBackorder() && item.isAvailable() && position != 1) {
                        itemViewHolder.cardDivider.setVisibility(View.VISIBLE);
                    }

                    itemViewHolder.offerMessageSecondary.setText(mybuilder, TextView.BufferType.SPANNABLE);

                    // isOnSale selects the combo_complete label with its background and colour.
                    // Otherwise the combo_incomplete label is used, with its own background and
                    // colour.
                    if (item.isOnSale()) {
                        itemViewHolder.specialOfferText.setBackgroundResource(R.drawable.complete_bundle_text_background);
                        itemViewHolder.specialOfferText.setText(activity.getString(R.string.combo_complete));
                        itemViewHolder.specialOfferText.setTextColor(activity.getResources().getColor(R.color.color_4AA301));
                    } else {
                        itemViewHolder.specialOfferText.setBackgroundResource(R.drawable.incomplete_bundle_text_background);
                        itemViewHolder.specialOfferText.setText(activity.getString(R.string.combo_incomplete));
                        itemViewHolder.specialOfferText.setTextColor(activity.getResources().getColor(R.color.color_d99706));
                    }

                    // Tapping the offer line opens CatalogActivity. getFit is passed both as the
                    // "url" extra and as the value under the frag_tag key, and the callback, if
                    // set, is told first.
                    itemViewHolder.offerMessageSecondary.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Intent intent_catalog = new Intent(activity, CatalogActivity.class);

                            if (callback != null)
                                callback.createBundle(null);

                            Bundle bundle = new Bundle();
                            bundle.putString(activity.getString(R.string.frag_tag), item.getFit());
                            intent_catalog.putExtra("url", item.getFit());
                            intent_catalog.putExtras(bundle);
                            activity.startActivity(intent_catalog);
                        }
                    });
                    // The offer block is shown only when the vendor value is neither blank nor NA.
                    // Otherwise it is hidden, so a recycled holder does not keep an old offer.
                    itemViewHolder.offerLayout.setVisibility(View.VISIBLE);
				} else {
                    itemViewHolder.offerLayout.setVisibility(View.GONE);
                }
            }

            // Outside "o" and "n" rows, the combo price appears only when shipping is null and the
            // fabric value parses to a number above 0. getPrefixBeforeDot drops the decimals, so a
            // fabric value of "199.00" is shown as " Rs.199".
            if (!item.getWarehouse().startsWith("o") && !item.getWarehouse().startsWith("n")
                    && item.getShipping() == null && !StringHelper.isBlankOrNa(item.getFabric()) && AppHelper
                    .parseFloatSafe(item.getFabric()) > 0) {
                itemViewHolder.comboAppliedLayout.setVisibility(View.VISIBLE);
                itemViewHolder.comboPriceText.setText(" Rs." + AppHelper.getPrefixBeforeDot(item.getFabric()));
            } else {
                itemViewHolder.comboAppliedLayout.setVisibility(View.GONE);
            }

            // Outside "o" rows, the low-stock note is shown when the size's stock (its inventory, as CartParser sets it) is at or
            // below the threshold that AppHelper reads for this activity. For example, with a threshold of 3
            // and a stock of 2, the row reads "only 2" followed by the stock_info text.
            if(!item.getWarehouse().startsWith("o") && item.getStock() <= AppHelper.getLowStockThreshold(activity)){
                itemViewHolder.stockLayout.setVisibility(View.VISIBLE);
                itemViewHolder.stockText.setText(activity.getString(R.string.only)+" "+
                        item.getStock()+" "+activity.getString(R.string.stock_info));
            } else {
                itemViewHolder.stockLayout.setVisibility(View.GONE);
            }

            // The discount info applies only to items outside "o" rows with sort order 512. If the config has no
            // ebd_count, the info is always shown. Otherwise it is shown only when the max
            // quantity is below the parsed ebd_count, which defaults to "0". A blank check is made
            // first because parseIntSafe would turn a blank value into the same 0.
            if (!item.getWarehouse().startsWith("o") && AppHelper.parseIntSafe(item.getSortOrder()) == 512) {
                if (StringHelper.isBlank(MobileAppsConfig.getMobileAppsStorage()
                        .getValue("configuration", "ebd_count", null))) {
                    itemViewHolder.discountInfoLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.discountInfoText.setText(item.getMaxQuantity()+" "+activity.getString(R.string.cart_discount_info));
                } else if (item.getMaxQuantity() < AppHelper.parseIntSafe(MobileAppsConfig.getMobileAppsStorage()
                        .getValue("configuration", "ebd_count",
                                "0"))) {

                    itemViewHolder.discountInfoLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.discountInfoText.setText(item.getMaxQuantity()+" "+activity.getString(R.string.cart_discount_info));
                } else {
                    itemViewHolder.discountInfoLayout.setVisibility(View.GONE);
                }

            } else {
                itemViewHolder.discountInfoLayout.setVisibility(View.GONE);
            }

            // isSpecialItem only checks isFeatured. Featured rows outside "o" show the care value,
            // trimmed by getPrefixBeforeDot the same way as the combo price.
            if (!item.getWarehouse().startsWith("o") && isSpecialItem(item)) {
                itemViewHolder.voucherAppliedLayout.setVisibility(View.VISIBLE);
                itemViewHolder.voucherPriceText.setText(" Rs." + AppHelper.getPrefixBeforeDot(item.getCare()));
            } else {
                itemViewHolder.voucherAppliedLayout.setVisibility(View.GONE);
            }

            // Evaluated for every product row, "o" rows included. The label shows when the item is
            // in stock and has a stock count above 0.
            if (hasComboOffer(item)) {
                itemViewHolder.giftwrappedText.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.giftwrappedText.setVisibility(View.GONE);
            }

            // The indicator needs a rating above 0 and below 4, and the feature enabled for this
            // activity. The analytics event is sent from the bind itself, so it fires again each
            // time the row is rebound, for example after scrolling back into view.
            if (( item.getRating() > 0 ) && ( item.getRating() < 4 )  &&  AppHelper.isSellingIndicatorEnabled(activity)) {
                itemViewHolder.sellingIndicatorText.setCompoundDrawablesWithIntrinsicBounds(
                        AppHelper.getTrendingIcon(item.getRating(), false), 0, 0, 0);
                itemViewHolder.sellingIndicatorText.setText(AppHelper.getTrendMessage(activity, item.getRating()));
                itemViewHolder.sellingIndicatorText.setVisibility(View.VISIBLE);
                AnalyticsEvents.sendEvent("interest_indicator", "indicator_shown", item.getRating());
            } else {
                itemViewHolder.sellingIndicatorText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * GIVES TYPE OF VIEW HOLDER
     */
    @Override public int getItemViewType(int position) {
        // Position 0 is the header (type 0), items.size() + 1 is the footer (type 2), and the
        // positions in between are product rows (type 1). With two items, positions 0 to 3 give
        // types 0, 1, 1, 2.
        if (position == 0) {
            return 0;
        } else if (position == items.size() + 2) {
            return 3;
        }
        if (position == items.size() + 1) {
            return 2;
        }
        return 1;
    }

    /**
     * CHECKS THAT ITEM IS FEATURED
     */
    private boolean isSpecialItem(final ProductDetails productDetail) {
        if (productDetail.isFeatured()) {
            return true;
        }
        return false;
    }

    /**
     * CHECKS THAT ITEM IS IN STOCK WITH UNITS LEFT
     */
    private boolean hasComboOffer(final ProductDetails productDetail) {
        // The combo label needs the item in stock with units left.
        if (productDetail.isInStock() && productDetail.getStock() > 0) {
            return true;
        }
        return false;
    }

    /**
     * HOLD ALL ITEM VIEWS AND BIND THEIR ACTIONS
     */
    private void bindItemInteractions(final ItemViewHolder holder, final ProductDetails item,
            final int position) {

        // A tap first dismisses any open peek view. Only a tap made while no peek view is recorded
        // goes on to the freebie toast or the product page.
        holder.itemParent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                if (peekView != null) {
                    peekView.setVisibility(View.GONE);
                    peekView = null;
                } else {
                    // An item whose free-item flag is "1", in any letter case, is a freebie and
                    // only shows a toast. A null flag counts as not free.
                    if (item.getPriceInfo().getFreeItem() != null && item.getPriceInfo().getFreeItem()
                            .equalsIgnoreCase("1")) {
                        AppHelper.showToast(activity,
                                activity.getResources().getString(R.string.product_is_freebie));
                    } else {
                        Intent intent = new Intent(activity, ProductDetailsActivity.class);
                        // With CLEAR_TOP, an existing ProductDetailsActivity in the task receives
                        // the intent and the activities above it are closed, instead of a new copy
                        // being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("url", item.getProductId());
                        // The selected size value is sent under pdpSizeSelected further down.
                        String brand = item.getSelectedSize().getValue();

                        intent.putExtra("source_activity", "CartListActivity");
                        intent.putExtra("extra_source_activity",
                                "SKU: " + item.getProductId());
                        // Percent off MRP, computed from the sale-to-MRP ratio and truncated by
                        // the int cast. A sale price of exactly 1 is treated as 100 percent off.
                        int discount = 0;
                        if(item.getPriceInfo().getSalePrice() == 1){
                            discount = 100;
                        } else {
                            discount = (int) (100 - ((item.getPriceInfo().getSalePrice()/item.getPriceInfo().getMrp()) * 100));
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.pdpCallerSku, item.getProductId());
                        bundle.putString(AppConstants.pdpCallerName, item.getOriginalPrice());
                        bundle.putString(AppConstants.pdpCallerBrand, item.getDiscount());
                        bundle.putString(AppConstants.pdpCallerPrice,AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getMrp())));

                        // A non-blank size chart value takes precedence and is sent as the
                        // max-save percent, together with the sale price. Otherwise the sale price
                        // and computed discount are sent only when that discount is above 0. At 0
                        // or below, neither key is set.
                        if (!StringHelper.isBlank(item.getSizeChart())) {
                            bundle.putString(AppConstants.pdpCallerMaxSavePercent, item.getSizeChart() + "");

                            bundle.putString(AppConstants.pdpCallerSplPrice,
                                    AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getSalePrice())));

                        } else if (discount > 0) {
                            bundle.putString(AppConstants.pdpCallerSplPrice,
                                    AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getSalePrice())));
                            bundle.putString(AppConstants.pdpCallerMaxSavePercent, discount + "");
                        }
                        // The image URL is built from the item name and the row's image view, the
                        // same way as the row's own image load, so the product page can open with
                        // the same picture.
                        bundle.putString(AppConstants.pdpCallerImage,
                                AppHelper.buildProductImageUrl(item.getName(),
                                        holder.productImage, activity));
                        bundle.putString(AppConstants.pdpSizeSelected, brand);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            }
        });

        // The long-click handler reads the item back from this tag instead of from the bind
        // arguments.
        holder.itemParent.setTag(item);

        // Peek on long-press is not set up on large screens. A long press that opens the peek is
        // consumed, so the click does not also open the product on release.
        if (!Valvavo.isLargeScreen) {
            holder.itemParent.setOnLongClickListener(new View.OnLongClickListener() {
                // Freebie rows return false and show no peek. Every other row opens the peek and
                // returns true.
                @Override public boolean onLongClick(View v) {
                    final ProductDetails cItem = (ProductDetails) v.getTag();
                    if (cItem.getPriceInfo().getFreeItem() == null || !cItem.getPriceInfo().getFreeItem()
                            .equalsIgnoreCase("1")) {
                        showPeekMenu(cItem,
                                AppHelper.buildProductImageUrl(item.getName(),
                                        holder.productImage, activity), activity);
                        return true;
                    }
                    return false;
                }
            });
        }

        // The menu reads its item from this tag at tap time, so the listener still points at the
        // right item after the holder is rebound.
        holder.menuImage.setTag(item);
        holder.menuImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                showItemMenu(view, (ProductDetails) view.getTag());
            }
        });
        // Text, prices and the image are filled after the listeners are attached.
        bindItemDetails(holder, item);
    }

    /**
     * CREATE WISHLIST ACTION
     */
    private PeekItem createWishlistAction(final ProductDetails productdDetails, final Context context) {
        // Sends event code 0, the same code the popup menu sends for its first entry.
        return new PeekItem("Add to wishlist", R.drawable.btn_peek_wishlist, new PeekAction() {
            @Override public void perform() {
                AnalyticsTracker.trackEvent(null, "cart",
                        "Long Press", "Save For Later", null);
                actions.onIndexedEvent(0, productdDetails);
            }
        });
    }

    /**
     * CREATE CHANGE SIZE ACTION
     */
    private PeekItem createChangeSizeAction(final ProductDetails productdDetails) {
        // Sends event code 2, the same code as the popup menu's third entry.
        return new PeekItem("Change Size", R.drawable.btn_peek_change_size, new PeekAction() {
            @Override public void perform() {
                AnalyticsTracker.trackEvent(null, "cart",
                        "Long Press", "Change Size", null);
                actions.onIndexedEvent(2, productdDetails);
            }
        });
    }

    /**
     * CREATE CHANGE QUANTITY ACTION
     */
    private PeekItem createChangeQuantityAction(final ProductDetails productdDetails) {
        // Sends event code 1, the same code as the popup menu's second entry.
        return new PeekItem("Change Quantity", R.drawable.btn_peek_change_quantity, new PeekAction() {
            @Override public void perform() {
                AnalyticsTracker.trackEvent(null, "cart",
                        "Long Press", "Change Quantity", null);
                actions.onIndexedEvent(1, productdDetails);
            }
        });
    }

    /**
     * CREATE PEEK MENU
     */
    private void showPeekMenu(final ProductDetails cItem, String url, final Context context) {

        // Both prices are trimmed with getPrefixBeforeDot before they are shown in the peek.
        String originalPrice = AppHelper.getPrefixBeforeDot(String.valueOf(cItem.getPriceInfo().getMrp()));
        String sellingPrice = AppHelper.getPrefixBeforeDot(String.valueOf(cItem.getPriceInfo().getSalePrice()));

        PeekViewFragment peek = new PeekViewFragment();
        // voucherPrice stays null unless both the size chart and shipping values are non-blank. A
        // size chart of "20" gives "-20% off" when shipping is "PERCENT", and "Rs.20 off" for any
        // other shipping value.
        String voucherPrice=null;
        if(!StringHelper.isBlank(cItem.getSizeChart()) && !StringHelper.isBlank(cItem.getShipping())){
            if(cItem.getShipping().equals("PERCENT")){
                voucherPrice = "-"+cItem.getSizeChart()+"% off";
            }else
                voucherPrice = "Rs."+cItem.getSizeChart()+" off";
        }

        peek.setArguments(
                PeekViewFragment.newArguments(cItem.getDiscount(), cItem.getOriginalPrice(), url, cItem.getName(),
                        originalPrice, sellingPrice,voucherPrice));
        // The peek actions appear in this order: change quantity, change size, add to wishlist.
        peek.setPeekItems(new ArrayList<PeekItem>() {
            {
                add(createChangeQuantityAction(cItem));
                add(createChangeSizeAction(cItem));
                add(createWishlistAction(cItem, context));
            }
        });

        // The context must be a FragmentActivity, or this cast throws. The fragment is then shown
        // under peekFragmentTag.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        AnalyticsTracker.trackEvent(null, "cart",
                "Long Press", "Product Display", null);
        peek.show(((Activity) context), fm, peekFragmentTag);
    }

    /**
     * ITEM DETAILS BINDING
     */
    private void bindItemDetails(final ItemViewHolder holder, final ProductDetails item) {

        // getDiscount must not be null, because toUpperCase is called on it. The first line is
        // that value in upper case, with font 4, colour text_color_33 and the cart_brand_size
        // pixel size. The second line is getOriginalPrice in font 3 and text_color_66.
        final SpannableStringBuilder sb =
                new SpannableStringBuilder(item.getDiscount().toUpperCase());
        sb.setSpan(new CustomTypefaceSpan(4), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(
                activity.getResources().getColor(R.color.text_color_33)), 0, sb.length(), 0);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.cart_brand_size);
        sb.setSpan(new AbsoluteSizeSpan(size), 0, sb.length(), 0);

        SpannableString price = new SpannableString(item.getOriginalPrice());
        price.setSpan(new CustomTypefaceSpan(3), 0, price.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        price.setSpan(new ForegroundColorSpan(
                activity.getResources().getColor(R.color.text_color_66)), 0, price.length(), 0);

        sb.append("\n").append(price);
        holder.brandText.setText(sb);
        holder.brandText.setVisibility(View.VISIBLE);
        // bindStaticOffers hides these views and the quantity separators, so they are shown again
        // here for a holder recycled from an offer row.
        holder.quantityText.setText(item.getQuantity());
        holder.quantityText.setVisibility(View.VISIBLE);
        holder.giftwrapText.setVisibility(View.VISIBLE);
        holder.itemDescription1.findViewById(R.id.q_sep_1).setVisibility(View.VISIBLE);
        holder.itemDescription1.findViewById(R.id.q_sep_2).setVisibility(View.VISIBLE);
        holder.itemDescription1.findViewById(R.id.txtv_cart_quantity_header).setVisibility(View.VISIBLE);
        holder.sizeText.setText(item.getSelectedSize().getValue());

        // The delivery line is the cart_delievery label in font 3, a space, and the currency value
        // in font 0. A blank currency hides the line.
        if (!StringHelper.isBlank(item.getCurrency())) {
            SpannableStringBuilder delivery =
                    new SpannableStringBuilder(activity.getString(R.string.cart_delievery));
            delivery.setSpan(new CustomTypefaceSpan(3), 0, delivery.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            SpannableString date = new SpannableString(item.getCurrency());
            date.setSpan(new CustomTypefaceSpan(0), 0, date.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            holder.deliveryText.setText(delivery.append(" ").append(date));
            holder.deliveryText.setVisibility(View.VISIBLE);
        } else {
            holder.deliveryText.setVisibility(View.GONE);
        }
        // The gift wrap text follows isInStock.
        if (item.isInStock()) {
            holder.giftwrapText.setText(activity.getString(R.string.gift_wrap_available));
        } else {
            holder.giftwrapText.setText(activity.getString(R.string.gift_wrap_unavailable));
        }
        // When MRP is above the sale price, the row shows the struck-through MRP, an off label and
        // the sale price. Otherwise only the single-price view is shown, holding the sale price.
        if (item.getPriceInfo().getMrp() > item.getPriceInfo().getSalePrice()) {
            holder.stashedPriceText.setVisibility(View.VISIBLE);
            holder.priceOffText.setVisibility(View.VISIBLE);
            holder.actualPriceText.setVisibility(View.VISIBLE);
            holder.singlePriceText.setVisibility(View.GONE);

            holder.stashedPriceText.setText(
                    "Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getMrp())));
            // The strike-through flag is added to the existing paint flags. In this adapter this
            // view is only ever shown with strike-through.
            holder.stashedPriceText
                    .setPaintFlags(holder.stashedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The off label uses the token when the sort order is 512 and the token is present.
            // Otherwise it uses the size chart value, as "N%" for PERCENT shipping or as "Rs.N
            // off". With neither, the label is hidden.
            if(AppHelper.parseIntSafe(item.getSortOrder()) == 512 && !StringHelper.isBlank(item.getToken())){
                holder.priceOffText.setText(item.getToken());
            } else if(!StringHelper.isBlank(item.getSizeChart()) && !StringHelper.isBlank(item.getShipping())){
                if(item.getShipping().equals("PERCENT"))
                holder.priceOffText.setText(item.getSizeChart() + "%");
                else
                    holder.priceOffText.setText("Rs."+ item.getSizeChart() + " off");
            } else
                holder.priceOffText.setVisibility(View.GONE);

            holder.actualPriceText
                    .setText("Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getSalePrice())));
        } else {
            holder.singlePriceText.setText("Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getSalePrice())));

            holder.stashedPriceText.setVisibility(View.GONE);
            holder.priceOffText.setVisibility(View.GONE);
            holder.actualPriceText.setVisibility(View.GONE);
            holder.singlePriceText.setVisibility(View.VISIBLE);

        }
        // New arrivals and freebies lose the menu, the single price and the off label. New
        // arrivals also get the disable overlay and blank view, while freebies show the free label
        // instead.
        if (item.isNewArrival() || (item.getPriceInfo().getFreeItem() != null && item.getPriceInfo().getFreeItem().equalsIgnoreCase("1"))) {
            holder.menuImage.setVisibility(View.GONE);
            holder.singlePriceText.setVisibility(View.GONE);
            holder.priceOffText.setVisibility(View.GONE);

            if (item.isNewArrival()) {
                holder.disableLayout.setVisibility(View.VISIBLE);
                holder.blankView.setVisibility(View.VISIBLE);
                holder.specialCaseText.setVisibility(View.GONE);
            } else {
                holder.specialCaseText.setVisibility(View.VISIBLE);
                holder.specialCaseText.setText(activity.getString(R.string.free));
                holder.disableLayout.setVisibility(View.GONE);
                holder.blankView.setVisibility(View.GONE);
            }

            // A freebie or new arrival without a markdown shows its sale price struck through,
            // with no actual price beside it.
            if (item.getPriceInfo().getMrp() > item.getPriceInfo().getSalePrice()) {
                holder.actualPriceText.setVisibility(View.VISIBLE);
                holder.stashedPriceText.setVisibility(View.VISIBLE);
                holder.stashedPriceText.setText(
                        "Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getMrp())));
                holder.stashedPriceText.setPaintFlags(
                        holder.stashedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.actualPriceText.setText("Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getSalePrice())));
            } else {
                holder.actualPriceText.setVisibility(View.GONE);
                holder.stashedPriceText.setVisibility(View.VISIBLE);
                holder.stashedPriceText.setText(
                        "Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getSalePrice())));
                holder.stashedPriceText.setPaintFlags(
                        holder.stashedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            holder.disableLayout.setVisibility(View.GONE);
            holder.specialCaseText.setVisibility(View.GONE);
            holder.blankView.setVisibility(View.GONE);
            holder.menuImage.setVisibility(View.VISIBLE);
        }

        // actualPriceText gets the sale price for every product row, whether or not it is visible.
        holder.actualPriceText.setText(
                "Rs." + AppHelper.getPrefixBeforeDot(String.valueOf(item.getPriceInfo().getSalePrice())));

        // A blank name leaves the previous image and tag in place on a recycled holder.
        if (!StringHelper.isBlank(item.getName())) {
            holder.productImage.setTag(item.getName());
            loadImage(AppHelper.buildProductImageUrl(item.getName(),
                    holder.productImage, activity), holder.productImage, true);
        }

        // Product rows show description blocks 1 and 3, while offer rows hide block 3.
        holder.itemDescription1.setVisibility(View.VISIBLE);
        holder.itemDescription2.setVisibility(View.GONE);
        holder.itemDescription3.setVisibility(View.VISIBLE);

    }

    /**
     * LOAD IMAGE USING GLIDE
     */
    private void loadImage(final String url, final ImageView targetView, boolean retry) {
        // retry selects the loader call that uses a placeholder. Both calls in this adapter pass
        // true.
        if (retry) {
            ImageLoader2.load(imageLoader, targetView, url);
        } else {
            ImageLoader2.loadWithoutPlaceholder(imageLoader, targetView, url);
        }
    }

    /**
     * BIND STATIC OFFERS
     */
    private void bindOfferRow(final ItemViewHolder holder, final ProductDetails item) {
        // Offer rows are bound entirely by bindStaticOffers.
        bindStaticOffers(holder, item);
    }

    /**
     * BINDS STATIC OFFERS
     */
    private void bindStaticOffers(final ItemViewHolder holder, final ProductDetails item) {

        // The heading is the thumbnail value in font 4. When the large-image value is not blank, a
        // space and that value in font 3 follow. A blank thumbnail hides the heading.
        if (!StringHelper.isBlank(item.getThumbnail())) {
            holder.brandText.setVisibility(View.VISIBLE);
            SpannableStringBuilder brandText = new SpannableStringBuilder(item.getThumbnail());
            brandText.setSpan(new CustomTypefaceSpan(4), 0, brandText.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            if (!StringHelper.isBlank(item.getLargeImage())) {
                SpannableString saveOff = new SpannableString(item.getLargeImage());
                saveOff.setSpan(new CustomTypefaceSpan(3), 0, saveOff.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                brandText.append(" ").append(saveOff);
            }
            holder.brandText.setText(brandText);
        } else {
            holder.brandText.setVisibility(View.GONE);
        }
        // Offer rows hide the product-only views, because a holder recycled from a product row
        // would otherwise still show them. onBindViewHolder then also keeps the stock, combo,
        // voucher and discount blocks hidden for "o" rows.
        holder.blankView.setVisibility(View.VISIBLE);
        holder.disableLayout.setVisibility(View.VISIBLE);
        holder.menuImage.setVisibility(View.VISIBLE);
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.sizeText.setText(item.getSelectedSize().getValue());
        holder.quantityText.setVisibility(View.GONE);
        holder.deliveryText.setVisibility(View.GONE);
        holder.giftwrapText.setVisibility(View.GONE);
        holder.voucherAppliedLayout.setVisibility(View.GONE);
        holder.comboAppliedLayout.setVisibility(View.GONE);
        holder.stockLayout.setVisibility(View.GONE);
        holder.discountInfoLayout.setVisibility(View.GONE);
        holder.stashedPriceText.setVisibility(View.GONE);
        holder.priceOffText.setVisibility(View.GONE);
        holder.cardDivider.setVisibility(View.GONE);
        holder.itemDescription1.setVisibility(View.VISIBLE);
        holder.itemDescription2.setVisibility(View.GONE);
        holder.itemDescription3.setVisibility(View.GONE);
        holder.itemDescription1.findViewById(R.id.q_sep_1).setVisibility(View.GONE);
        holder.itemDescription1.findViewById(R.id.q_sep_2).setVisibility(View.GONE);
        holder.itemDescription1.findViewById(R.id.txtv_cart_quantity_header).setVisibility(View.GONE);

        holder.actualPriceText.setVisibility(View.VISIBLE);
        // The price is "Rs." followed by the review URL value as it stands, without
        // getPrefixBeforeDot trimming.
        holder.actualPriceText.setText("Rs." + item.getReviewUrl());

        // The image comes from the share URL with its image name replaced by
        // AppConstants.mhrpiImageName. A blank share URL leaves the image untouched.
        if (!StringHelper.isBlank(item.getShareUrl())) {
            holder.productImage.setTag(item.getShareUrl());
            String imageUrl = AppHelper.withImageNameReplaced(item.getShareUrl(), AppConstants.mhrpiImageName);
            loadImage(imageUrl, holder.productImage, true);
        }
    }

    /**
     * SHOW ITEM MENU
     */
    private void showItemMenu(final View view, final ProductDetails productDetails) {
        // A single popup is created lazily and reused. Its tag is updated to the tapped item on
        // each show.
        if (popupMenu == null) {
            popupMenu = new CartPopupMenu(activity,
                    activity.getResources().getStringArray(R.array.cart_list_popup_menu_items));
        }
        popupMenu.setTag(productDetails);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // The popup is dismissed before the action is reported.
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                String title = ((TextView) v).getText().toString();
                // The item comes from the tapped entry's tag, not from the productDetails
                // argument.
                ProductDetails productDetail = (ProductDetails) v.getTag();
                // The title's index in cart_list_popup_menu_items picks the code: 0, 1 or 2 for
                // the first three entries, and 4 for any other title. The third entry also logs a
                // ChangeSize event with the SKU.
                int action = 0;
                if (title.equals(activity.getResources().getStringArray(
                        R.array.cart_list_popup_menu_items)[0])) {
                    // first menu entry keeps action 0
                } else if (title.equals(activity.getResources().getStringArray(
                        R.array.cart_list_popup_menu_items)[1])) {
                    action = 1;
                } else if (title.equals(activity.getResources().getStringArray(
                        R.array.cart_list_popup_menu_items)[2])) {
                    action = 2;
                    AnalyticsTracker.trackEvent(activity.getIntent().getExtras(), "cart",
                            "ChangeSize", productDetail.getPriceInfo().getSku(),null);
                } else {
                    action = 4;
                }

                // The analytics branch is chosen separately from the index mapping above, by
                // matching the title against the remove and save_for_later strings, ignoring case.
                if (title.equalsIgnoreCase(activity.getResources().getString(R.string.remove))) {
                    AnalyticsTracker.onPromotion("removeFromCart",
                            "productSKU",productDetail.getPriceInfo().getSku());
                    AnalyticsTracker.onPromotion("removeFromCart",
                            "productPrice", productDetail.getPriceInfo().getMrp()+"");

                    // quantityCart reports the number of rows in the list, not the sum of their
                    // quantities.
                    AnalyticsTracker.onPromotion("removeFromCart",
                            "quantityCart",items.size()+"");
                    AnalyticsTracker.trackEvent(activity.getIntent().getExtras(),
              "cart", "RemoveItem"
              , productDetail.getPriceInfo().getSku(), null);

                } else if (title.equalsIgnoreCase(activity.getResources().getString(R.string.save_for_later))) {

                    // Uses the same percent-off derivation as the row tap: the result is truncated
                    // to an int, and a sale price of 1 counts as 100.
                    int discount = 0;
                    if(productDetail.getPriceInfo().getSalePrice() == 1){
                        discount = 100;
                    } else {
                        discount = (int) (100 - ((productDetail.getPriceInfo().getSalePrice()/productDetail.getPriceInfo().getMrp()) * 100));
                    }

                    AnalyticsTracker.onPromotion("addToWL",
                            "productSKU",productDetail.getPriceInfo().getSku());
                    AnalyticsTracker.onPromotion("addToWL","productBrand",
                            productDetail.getDiscount());
                    AnalyticsTracker.onPromotion("addToWL","productPrice",
                            productDetail.getPriceInfo().getSalePrice()+"");
                    AnalyticsTracker.onPromotion("addToWL","currency",
            "INR");
                    AnalyticsTracker.onPromotion("addToWL","discount",
                            discount+"");
                    AnalyticsTracker.onPromotion("addToWL","location",
            "Cart");

                    AnalyticsTracker.trackEvent(activity.getIntent().getExtras(),
              "cart", "SaveForLater"
              , productDetail.getPriceInfo().getSku(), null);
                }
                // Every menu tap reports an action. A title that matches none of the known entries
                // sends code 4.
                actions.onIndexedEvent(action, productDetail);
            }
        };
        popupMenu.show(view, clickListener);
    }

    /**
     * Holds the views of one product or offer row. They are looked up once when the holder is
     * created, so each bind only sets their state.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layoutSummaryTop;
        public ImageView productImage;
        public TextView brandText;
        public TextView quantityText;
        public TextView actualPriceText;
        public TextView giftwrapText;
        public View offerLayout;
        public TextView sizeText;
        public TextView stashedPriceText;
        public TextView priceOffText;
        public CustomFontTextView offerMessageText;
        public ImageView menuImage;
        public TextView deliveryText;
        public TextView singlePriceText;
        public View cardDivider;
        public View itemDivider;
        public View disableLayout;
        public View blankView;
        public View itemParent;
        public LinearLayout discountInfoLayout;
        public CustomFontTextView discountInfoText;
        public View itemDescription1;
        public View itemDescription2;
        public View itemDescription3;
        public LinearLayout patchLayout;
        public LinearLayout voucherAppliedLayout;
        public LinearLayout comboAppliedLayout;
        public TextView voucherPriceText;
        public TextView comboPriceText;
        public CustomFontTextView giftwrappedText;
        public CustomFontTextView specialOfferText;
        public CustomFontTextView offerMessageTextAlt;
        public TextView sellingIndicatorText;
        public CustomFontTextView offerMessageSecondary;
        public TextView specialCaseText;
        public TextView stockText;
        public LinearLayout stockLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layoutSummaryTop = (RelativeLayout) itemView.findViewById(R.id.layout_summary_top);
            productImage = (ImageView) itemView.findViewById(R.id.img_product_cart);
            brandText = (TextView) itemView.findViewById(R.id.txtv_cart_brand);
            quantityText = (TextView) itemView.findViewById(R.id.txtv_cart_quantity);
            actualPriceText = (TextView) itemView.findViewById(R.id.txtv_price_actual);
            giftwrapText = (TextView) itemView.findViewById(R.id.txtv_cart_giftwrap);
            offerLayout = itemView.findViewById(R.id.layout_offer);
            sizeText = (TextView) itemView.findViewById(R.id.txtv_cart_size);
            stashedPriceText = (TextView) itemView.findViewById(R.id.txt_stashed_price);
            priceOffText = (TextView) itemView.findViewById(R.id.txtv_price_off);
            // offerMessageText, offerMessageSecondary and offerMessageTextAlt all look up
            // R.id.txtv_offer_msg, so they refer to the same view.
            offerMessageText = (CustomFontTextView) itemView.findViewById(R.id.txtv_offer_msg);
            offerMessageSecondary = (CustomFontTextView) itemView.findViewById(R.id.txtv_offer_msg);
            specialCaseText = (TextView) itemView.findViewById(R.id.txtv_special_case);
            menuImage = (ImageView) itemView.findViewById(R.id.img_menu);
            deliveryText = (TextView) itemView.findViewById(R.id.txtv_delivery);
            singlePriceText = (TextView) itemView.findViewById(R.id.txtv_price_single);
            cardDivider = itemView.findViewById(R.id.card_divider_view);
            itemDivider = itemView.findViewById(R.id.cart_item_divider);
            disableLayout = itemView.findViewById(R.id.disable_layout);
            blankView = itemView.findViewById(R.id.blank_view);
            itemParent = itemView.findViewById(R.id.cart_item_parent);
            discountInfoLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_discount_info);
            discountInfoText = (CustomFontTextView) itemView.findViewById(R.id.txtv_item_discount_info);
            itemDescription1 = itemView.findViewById(R.id.layout_item_des_1);
            itemDescription2 = itemView.findViewById(R.id.layout_item_des_2);
            itemDescription3 = itemView.findViewById(R.id.layout_item_des_3);

			this.patchLayout = (LinearLayout) itemView.findViewById(R.id.patch_layout);
            this.voucherAppliedLayout = (LinearLayout) itemView.findViewById(R.id.txt_isvoucherapplied);
            this.comboAppliedLayout = (LinearLayout) itemView.findViewById(R.id.txt_iscomboapplied);
            this.voucherPriceText = (CustomFontTextView) itemView.findViewById(R.id.txtv_voucher_price);
            this.comboPriceText = (CustomFontTextView) itemView.findViewById(R.id.txtv_combo_price);
            this.giftwrappedText = (CustomFontTextView) itemView.findViewById(R.id.txt_giftwrapped);
            this.specialOfferText = (CustomFontTextView) itemView.findViewById(R.id.txtv_special_offer);
            this.offerMessageTextAlt = (CustomFontTextView) itemView.findViewById(R.id.txtv_offer_msg);
            this.sellingIndicatorText = (TextView) itemView.findViewById(R.id.tv_sellingIndicator);
            this.stockText = (CustomFontTextView) itemView.findViewById(R.id.txtv_item_stock);
            this.stockLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_stock);
        }
    }

    /**
     * Holds the footer row views. The host fills them through ItemTouchListener.onRowSelected;
     * this adapter does not bind them.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public CustomFontTextView taxesConditionText;
        public ImageView giftwrapRightArrow;
        public ProgressBar inPageLoader;
        public CustomFontTextView applyGiftwrap;
        public CustomFontTextView giftwrapApplied;
        public RelativeLayout giftwrapCodeLayout;
        public CustomFontTextView applyVoucher;
        public ImageView voucherIcon;
        public ImageView voucherCrossIcon;
        public ImageView rightArrow;
        public RelativeLayout continueToCheckoutLayout;
        public RelativeLayout checkoutButton;
        public CustomFontTextView checkoutText;
        public RelativeLayout applyVoucherLayout;
        public CustomInderminateOrangeProgressBar checkoutProgressBar;
        public RelativeLayout applyGiftWrapLayout;
        public RelativeLayout staticOffersContainer;
        public CustomFontTextView staticOffersHeading;
        public ImageView caret;
        public LinearLayout staticOffersList;
        public LinearLayout staticOffers;
        public FrameLayout wishListContainer;
        public FrameLayout recommendationContainer;
        public int wishListFragmentId;
        public int recommendationFragmentId;
        public CustomFontTextView alsoLikeText;
        public LinearLayout collapsablePriceBlock;
        public LinearLayout hideDetails;
        public CustomFontTextView priceInclusiveText;
        public ProgressBar giftwrapPageLoader;
        public View giftVoucherDivider;
        public CustomFontTextView totalPriceText;
        public CustomFontTextView totalText;
        public View oosCommBlock;
        public View checkoutSpace;
        public LinearLayout earlyAccessLayout;
        public CustomFontTextView earlyAccessText;
        public LinearLayout earlyAccessTerms;

        public CartFillerViewHolder helper;

        public FooterViewHolder(View itemView) {
            super(itemView);
            taxesConditionText = (CustomFontTextView) itemView.findViewById(R.id.taxes_condition_text);
            giftwrapRightArrow = (ImageView) itemView.findViewById(R.id.giftwrap_right_arrow);
            inPageLoader = (ProgressBar) itemView.findViewById(R.id.giftwrap_in_page_loader);
            applyGiftwrap = (CustomFontTextView) itemView.findViewById(R.id.apply_giftwrap);
            giftwrapApplied = (CustomFontTextView) itemView.findViewById(R.id.giftwrap_applied);
            giftwrapCodeLayout = (RelativeLayout) itemView.findViewById(R.id.giftwrap_code_layout);
            applyVoucher = (CustomFontTextView) itemView.findViewById(R.id.apply_voucher);
            voucherIcon = (ImageView) itemView.findViewById(R.id.voucher_icon);
            voucherCrossIcon = (ImageView) itemView.findViewById(R.id.voucher_cross_icon);
            rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);
            // inPageLoader is looked up twice, and this second lookup of in_page_loader is the
            // value it keeps. giftwrapPageLoader below holds giftwrap_in_page_loader.
            inPageLoader = (ProgressBar) itemView.findViewById(R.id.in_page_loader);
            continueToCheckoutLayout = (RelativeLayout) itemView.findViewById(R.id.btn_continue_to_checkout);
            checkoutButton = (RelativeLayout) itemView.findViewById(R.id.btn_checkout);
            checkoutText = (CustomFontTextView) itemView.findViewById(R.id.text);
            applyGiftwrap = (CustomFontTextView) itemView.findViewById(R.id.apply_giftwrap);
            applyVoucherLayout = (RelativeLayout) itemView.findViewById(R.id.apply_layout_voucher);
            checkoutProgressBar = (CustomInderminateOrangeProgressBar) itemView.findViewById(R.id.btn_progress_bar);
            applyGiftWrapLayout = (RelativeLayout) itemView.findViewById(R.id.apply_layout_gift_wrap);
            staticOffersContainer=(RelativeLayout) itemView.findViewById(R.id.static_offers_container);
            staticOffersHeading=(CustomFontTextView) itemView.findViewById(R.id.static_offers_heading);
            caret=(ImageView) itemView.findViewById(R.id.caret);
            staticOffersList=(LinearLayout) itemView.findViewById(R.id.static_offers_list);
            staticOffers = (LinearLayout) itemView.findViewById(R.id.static_offers);
            wishListContainer = (FrameLayout) itemView.findViewById(R.id.wish_list_fragment_container);
            recommendationContainer = (FrameLayout) itemView.findViewById(R.id.recommdation_fragment_container);

            // These two are fragment resource ids, not views found in the layout.
            wishListFragmentId = R.id.wish_list_fragment;
            recommendationFragmentId = R.id.recommdation_fragment;
            alsoLikeText = (CustomFontTextView) itemView.findViewById(R.id.also_like);
            collapsablePriceBlock = (LinearLayout) itemView.findViewById(R.id.collapsable_price_block);
            hideDetails = (LinearLayout) itemView.findViewById(R.id.hide_details);
            priceInclusiveText = (CustomFontTextView) itemView.findViewById(R.id.price_inclusive);
            giftwrapPageLoader = (ProgressBar) itemView.findViewById(R.id.giftwrap_in_page_loader);
            giftVoucherDivider = itemView.findViewById(R.id.gift_voucher_divider);
            totalPriceText = (CustomFontTextView) itemView.findViewById(R.id.total_price);
            totalText = (CustomFontTextView) itemView.findViewById(R.id.total_text);
            oosCommBlock = itemView.findViewById(R.id.oos_comm_block_container);
            checkoutSpace = itemView.findViewById(R.id.checkout_space);
            earlyAccessLayout = (LinearLayout) itemView.findViewById(R.id.early_access_layout);
            earlyAccessText = (CustomFontTextView) itemView.findViewById(R.id.txtv_early_access);
            earlyAccessTerms = (LinearLayout) itemView.findViewById(R.id.early_access_terms);

            // A CartFillerViewHolder is built over the same footer view, so the footer's filler
            // views are reached through helper.
            helper = new CartFillerViewHolder(itemView, itemView.getContext());
        }
    }

    /**
     * Holds the header row views. onCreateViewHolder passes this holder to onRowClear, and
     * onBindViewHolder leaves it alone.
     */
    public class StaticHeaderViewHolder extends RecyclerView.ViewHolder {

        public CustomFontTextView staticCartHeaderDescription;
        public CustomFontTextView earlyAccessDescription;
        public ImageView earlyCartImage;
        public LinearLayout staticCartHeader;
        public LinearLayout earlyAccessCartHeader;

        public StaticHeaderViewHolder(View itemView) {
            super(itemView);
            staticCartHeaderDescription = (CustomFontTextView) itemView.findViewById(R.id.static_cart_header_long_description);
            earlyAccessDescription = (CustomFontTextView) itemView.findViewById(R.id.early_access_description);
            earlyCartImage = (ImageView) itemView.findViewById(R.id.img_early_cart);
            staticCartHeader = (LinearLayout) itemView.findViewById(R.id.static_cart_header);
            earlyAccessCartHeader = (LinearLayout) itemView.findViewById(R.id.early_access_cart_header);
        }
    }

}
